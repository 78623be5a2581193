/*
 * Shows one commodity, fetched by the id passed in the intent, and lets the user edit it, delete
 * it, toggle whether it is listed, or open its comments. onCreate reads the id and calls initView,
 * which binds the views, prepares the image pager and calls getData. On success, getData stores
 * the commodity and calls setData, which fills the text views, puts three image URLs into the
 * shared list and starts a timer. The timer posts a message every five seconds, and the handler
 * then moves the pager on, wrapping back to the first page. Setting the public static isNeedUpdate
 * makes the next onStart reload the data.
 */
package me.pritenia.jichusell.activity.commodity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.activity.fragment.HomeFragment;
import me.pritenia.jichusell.adapter.viewpager.ImagePagerAdapter;
import me.pritenia.jichusell.adapter.viewpager.config.ThreeDPageTransformer;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.engine.CommodityEngine;
import me.pritenia.jichusell.util.T;
import me.pritenia.jichusell.view.CirclePageIndicator;

public class CommodityInfoActivity extends BaseActivity {

	/**
	 * Defaults to 0 when the intent carries no "id" extra, and 0 is then passed to every engine
	 * call unchanged.
	 */
	private long id;
	/**
	 * Static, so it is shared by all instances; onStart reads it and clears it.
	 */
	public static boolean isNeedUpdate = false;

	// 控件
	private Button commodity_delete_btn;
	private Button commodity_edit_btn;
	private Button commodity_sold_out_btn;
	private TextView commodity_info_name_tv;
	private TextView commodity_info_cost_tv;
	private TextView commodity_info_count_tv;
	private TextView commodity_info_instro_tv;
	private TextView commodity_info_market_tv;
	private TextView commodity_info_monthCount_tv;
	private TextView commodity_info_show_com_tv;
	private TextView commodity_info_createtime_tv;
	private ViewPager commodity_info_vp;
	private CirclePageIndicator commodity_viewpager_indicator;

	// data
	private Commodity commodity;

	/**
	 * setData clears and refills this same list object rather than replacing it, since it is the
	 * one passed to the adapter's constructor.
	 */
	private List<String> urls = new ArrayList<String>();
	private Timer timer;
	private TimerTask task;
	private ImagePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_info);
		id = getIntent().getLongExtra("id", 0);
		initView();
	}

	private ThreeDPageTransformer threeDPageTransformer;

	private void initView() {
		setMyTitle("商品详情");
		commodity_viewpager_indicator = (CirclePageIndicator) findViewById(R.id.commodity_viewpager_indicator);
		commodity_delete_btn = (Button) findViewById(R.id.commodity_delete_btn);
		commodity_edit_btn = (Button) findViewById(R.id.commodity_edit_btn);
		commodity_sold_out_btn = (Button) findViewById(R.id.commodity_sold_out_btn);
		commodity_info_name_tv = (TextView) findViewById(R.id.commodity_info_name_tv);
		commodity_info_cost_tv = (TextView) findViewById(R.id.commodity_info_cost_tv);
		commodity_info_count_tv = (TextView) findViewById(R.id.commodity_info_count_tv);
		commodity_info_instro_tv = (TextView) findViewById(R.id.commodity_info_instro_tv);
		commodity_info_market_tv = (TextView) findViewById(R.id.commodity_info_market_tv);
		commodity_info_monthCount_tv = (TextView) findViewById(R.id.commodity_info_monthCount_tv);
		commodity_info_show_com_tv = (TextView) findViewById(R.id.commodity_info_show_com_tv);
		commodity_info_createtime_tv = (TextView) findViewById(R.id.commodity_info_createtime_tv);
		commodity_info_vp = (ViewPager) findViewById(R.id.commodity_info_vp);
		adapter = new ImagePagerAdapter(CommodityInfoActivity.this, urls);
		threeDPageTransformer = new ThreeDPageTransformer();
		commodity_info_vp.setPageTransformer(true, threeDPageTransformer);
		// Keeps pages within three of the current one alive, so with three images every page stays
		// built.
		commodity_info_vp.setOffscreenPageLimit(3);
		// Runs only after the adapter exists, because setData installs that adapter on the pager.
		getData();
	}

	/**
	 * Dispatches on the clicked view's id. commodity stays null until getData succeeds, so the
	 * sold-out and comment branches rely on the load having finished.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commodity_edit_btn:
			startActivity(new Intent(getContext(), AddActivity.class).putExtra("commodity", commodity));
			break;
		case R.id.commodity_delete_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("删除商品");
			builder.setMessage("是否删除该商品?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		case R.id.commodity_sold_out_btn:
			showWaitDialog("请稍等...");
			// Sends the opposite state: show_com 1 becomes (1+1)%2 = 0, and 0 becomes 1. The local
			// copy changes only in onSuccess, so a failed request leaves the screen as it was.
			CommodityEngine.commodityShow(id, ((commodity.getShow_com() + 1) % 2), new CallBack() {
				@Override
				public void onSuccess(Object data) {
					closeWaitDialog();
					commodity.setShow_com((commodity.getShow_com() + 1) % 2);
					if (commodity.getShow_com() == 1) {
						T.show(getContext(), "已上架");
					} else {
						T.show(getContext(), "已下架");
					}
					// Marks the home list as stale so it reloads with the new listed state.
					HomeFragment.isNeedUpdate = true;
					setData();
				}

				@Override
				public void onError(int code, String message) {
					closeWaitDialog();
					T.show(getContext(), message);
				}
			});
			break;
		case R.id.commodity_comment_ll:
			startActivity(new Intent(getContext(), CommentActivity.class).putExtra("id", commodity.getId()));
			break;
		default:
			break;
		}
	}

	private void delete() {
		showWaitDialog("请稍等...");
		CommodityEngine.commodityDelete(id, new CallBack() {
			@Override
			public void onSuccess(Object data) {
				closeWaitDialog();
				T.show(getContext(), "删除成功");
				HomeFragment.isNeedUpdate = true;
				// Closes the screen because the commodity it shows no longer exists.
				CommodityInfoActivity.this.finish();
			}

			@Override
			public void onError(int code, String message) {
				closeWaitDialog();
				T.show(getContext(), message);
			}
		});
	}

	private void getData() {
		showWaitDialog("请稍等...");
		CommodityEngine.findCommodityInfo(id, new CallBack<Commodity>() {
			@Override
			public void onSuccess(Commodity data) {
				commodity = data;
				closeWaitDialog();
				setData();
			}

			@Override
			public void onError(int code, String message) {
				T.show(getContext(), message);
				closeWaitDialog();
				// Closes on a failed load, since setData needs a non-null commodity.
				CommodityInfoActivity.this.finish();
			}
		});
	}

	private void setData() {
		commodity_info_name_tv.setText(commodity.getName());
		commodity_info_cost_tv.setText(commodity.getCost() + "元/" + commodity.getUnit());
		commodity_info_count_tv.setText(commodity.getCount() + commodity.getUnit());
		commodity_info_instro_tv.setText(commodity.getInstro());
		commodity_info_market_tv.setText(commodity.getAddress());
		commodity_info_monthCount_tv.setText(commodity.getMonthCount() + commodity.getUnit());
		commodity_info_show_com_tv.setText(commodity.getShow_com() == 1 ? "已上架" : "已下架");
		commodity_sold_out_btn.setText(commodity.getShow_com() == 1 ? "下架" : "上架");
		// createtime is taken as seconds and multiplied by 1000L in long arithmetic to get
		// milliseconds, e.g. 1500000000 becomes 1500000000000.
		commodity_info_createtime_tv.setText(AppConstant.sdf_time.format(new Date(commodity.getCreatetime() * 1000L)));

		// Clearing first keeps the list at exactly three entries on every reload instead of
		// letting it grow.
		urls.clear();
		urls.add(commodity.getImg());
		urls.add(commodity.getImg2());
		urls.add(commodity.getImg3());

		// Setting the adapter again after the list changes makes the pager rebuild its pages from
		// the new URLs.
		commodity_info_vp.setAdapter(adapter);
		commodity_viewpager_indicator.setViewPager(commodity_info_vp);
		// Restarts the carousel each time the data is shown.
		startTimer();
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs there, and the pager can be changed from it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAGER_AOTU:
				if (commodity_info_vp != null) {
					int item = commodity_info_vp.getCurrentItem();
					// Wraps around: with three pages, item 2 goes to 0 and any other item goes to
					// item + 1.
					if (item == adapter.getCount() - 1) {
						commodity_info_vp.setCurrentItem(0);
					} else {
						commodity_info_vp.setCurrentItem(item + 1);
					}
				}
				break;
			}
		}
	};
	private static final int PAGER_AOTU = 4;

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads only when flagged, then clears the flag so later onStart calls do not fetch
		// again.
		if (isNeedUpdate) {
			getData();
			isNeedUpdate = false;
		}
	}

	private void startTimer() {
		// Cancels the previous task and timer so repeated setData calls leave one timer ticking;
		// otherwise each extra timer would advance the pages again.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = PAGER_AOTU;
				handler.sendMessage(msg);
			}
		};
		// First fires after 5000 ms and then every 5000 ms on the timer's own thread, which is why
		// it posts to the handler instead of touching the pager directly.
		timer.schedule(task, 5000, 5000);
	}
}
