/*
 * Shows the user's commodities as a pull-to-refresh list or grid, loaded page by page from
 * CommodityEngine, and lets the user filter, search, add and quickly edit items. Both views share
 * one list of commodities and use the pager, pagerCount, count and show_com fields. Each filter or
 * refresh change resets or advances pager, then calls getCommodityList, which clears or extends
 * that list and notifies both adapters. Tapping a grid item opens an edit dialog whose confirmed
 * values go through updateCommodity and change the shared Commodity in place. Tapping a list item
 * opens the commodity's detail screen.
 */
package me.pritenia.jichusell.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.SearchActivity;
import me.pritenia.jichusell.activity.commodity.AddActivity;
import me.pritenia.jichusell.activity.commodity.CommodityInfoActivity;
import me.pritenia.jichusell.adapter.gridview.CommodityListGridAdapter;
import me.pritenia.jichusell.adapter.listview.CommodityListAdapter;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.CommodityEngine;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.T;
import me.pritenia.jichusell.view.dialog.pullselect.StringDialogView;

public class HomeFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener,OnCheckedChangeListener {

	/**
	 * Root layout inflated in onCreateView; initView and every later lookup read from it, so
	 * onCreateView must set it first.
	 */
	private View view;
	private PullToRefreshListView commondity_list_lv;
	private PullToRefreshGridView commondity_list_gv;

	private CommodityListAdapter adapter;
	private CommodityListGridAdapter adapter_grid;
	/**
	 * One backing list shared by both adapters, so each change must notify both adapter and
	 * adapter_grid.
	 */
	private List<Commodity> list = new ArrayList<Commodity>();

	/**
	 * Next page to request. It is reset to 1 for any new filter or pull-down, and advanced only
	 * after a successful load that leaves more pages.
	 */
	private int pager = 1;
	/**
	 * Page total from the last successful response; compared with pager to decide whether pull-up
	 * loading stays enabled.
	 */
	private int pagerCount;

	/**
	 * Stock filter passed to findCommodityList. It starts at 0, and the count dialog sets it to
	 * checkedId + 1, so the values are 1 to 4.
	 */
	private int count = 0;
	/**
	 * Listing filter, used as the index into selectlist2; the initial 1 matches the first dialog's
	 * preselected index of count + 1 = 1.
	 */
	private int show_com = 1;

	/**
	 * Host for at most one filter dialog at a time; onClick adds or removes the dialogs here.
	 */
	private FrameLayout commodity_dialog_frame;

	private ImageView titlebar_head_img;

	private TextView commodity_list_show_com_tv;

	private TextView commodity_list_count_tv;

	private CheckBox home_commodity_list_type_btn;

	private StringDialogView stringDialogView;

	private StringDialogView stringDialogView2;


	/**
	 * Static flag that any code can set to make the next onStart reload page 1 without the wait
	 * dialog.
	 */
	public static boolean isNeedUpdate = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_commodity_list, null);
		initView();
		return view;
	}

	private void initView() {
		view.findViewById(R.id.commodity_list_count_btn).setOnClickListener(
				this);
		view.findViewById(R.id.commodity_list_show_com_btn)
				.setOnClickListener(this);

		view.findViewById(R.id.title_bar_add_btn).setOnClickListener(this);
		view.findViewById(R.id.home_search_btn).setOnClickListener(this);

		commodity_list_show_com_tv = (TextView) view.findViewById(R.id.commodity_list_show_com_tv);
		commodity_list_count_tv = (TextView) view.findViewById(R.id.commodity_list_count_tv);
		
		home_commodity_list_type_btn = (CheckBox) view.findViewById(R.id.home_commodity_list_type_btn);
		home_commodity_list_type_btn.setOnCheckedChangeListener(this);
		
		commondity_list_lv = (PullToRefreshListView) view
				.findViewById(R.id.commondity_list_lv);
		
		commondity_list_gv = (PullToRefreshGridView) view
				.findViewById(R.id.commondity_list_gv);
		
		commondity_list_lv.setMode(Mode.BOTH);
		commondity_list_gv.setMode(Mode.BOTH);
		
		// Only the grid is visible at first; onCheckedChanged swaps the two views later.
		commondity_list_lv.setVisibility(View.GONE);

		commodity_dialog_frame = (FrameLayout) view
				.findViewById(R.id.commodity_dialog_frame);

		final List<String> selectlist2 = new ArrayList<String>();
		selectlist2.add("已下架");
		selectlist2.add("已上架");
		selectlist2.add("所有商品");

		// The preselected index is computed while count is still 0, so it is 1.
		stringDialogView = new StringDialogView(getActivity(), selectlist2, count+1);
		stringDialogView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is used directly as an index into selectlist2 and stored as show_com,
				// so the label and the request filter stay in step.
				commodity_list_show_com_tv.setText(selectlist2.get(checkedId));
				show_com = checkedId;
				// A new filter must restart at page 1 so that onSuccess clears the old items
				// instead of appending to them.
				pager = 1;
				getCommodityList(true, count, show_com, "");
			}
		});
		

		final List<String> selectlist = new ArrayList<String>();
		selectlist.add("小于10");
		selectlist.add("小于50");
		selectlist.add("小于100");
		selectlist.add("全部");
		// count 0 lists all goods, as 全部 does
		stringDialogView2 = new StringDialogView(getActivity(), selectlist,
				selectlist.indexOf("全部"));
		stringDialogView2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the picked index to the request value, so index 0 sends count 1 and index 3
				// (全部) sends count 4.
				count = checkedId + 1;
				pager = 1;
				getCommodityList(true, count, show_com, "");
				commodity_list_count_tv.setText(selectlist.get(checkedId));
			}
		});

		View empty_view = view.findViewById(R.id.empty_view);
		// Only the list view gets the empty view; the grid shows nothing when the list is empty.
		commondity_list_lv.getRefreshableView().setEmptyView(empty_view);

		// These labels only change the pull-up (end) loading layout of the list view, not the
		// grid's.
		ILoadingLayout layoutProxy = commondity_list_lv.getLoadingLayoutProxy(
				false, true);
		layoutProxy.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		layoutProxy.setRefreshingLabel("正在载入...");// 刷新时
		layoutProxy.setReleaseLabel("放开以加载更多");// 上拉达到一定距离时，显示的提示

		titlebar_head_img = (ImageView) view
				.findViewById(R.id.titlebar_head_img);

		adapter = new CommodityListAdapter(getActivity(), list);
		adapter_grid = new CommodityListGridAdapter(getActivity(), list);
		commondity_list_lv.getRefreshableView().setAdapter(adapter);
		commondity_list_gv.getRefreshableView().setAdapter(adapter_grid);

		commondity_list_lv.getRefreshableView().setOnItemClickListener(this);
		
		commondity_list_gv.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid positions index the list directly, unlike the list view handler in
				// onItemClick.
				inputTitleDialog(list.get(position));
			}
		});
		
		
		OnRefreshListener2 onRefreshListener2 = new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always reloads from page 1, and onSuccess then replaces the list.
				pager = 1;
				getCommodityList(false, count, show_com, "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up uses pager as it stands, which onSuccess already advanced after the
				// previous page, so this fetches the next page.
				getCommodityList(false, count, show_com, "");
			}
		};

		commondity_list_lv.setOnRefreshListener(onRefreshListener2);
		commondity_list_gv.setOnRefreshListener(onRefreshListener2);

		imageLoader.displayImage(
				MyURL.getImgUrl(AppState.getInstance().user.getUserface()),
				titlebar_head_img, AppConstant.options);

		// The first load shows the wait dialog; refresh-driven loads pass false because the pull
		// view shows its own progress.
		getCommodityList(true, count, show_com, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_add_btn:
			startActivity(new Intent(getActivity(), AddActivity.class));
			break;
		case R.id.home_search_btn:
			startActivity(new Intent(getActivity(),SearchActivity.class));
			break;
		case R.id.commodity_list_show_com_btn:
			// Either filter button closes whatever dialog is open. Only when the frame is empty
			// does it open its own dialog, so opening the other one takes two taps.
			if (commodity_dialog_frame.getChildCount()==0) {
				commodity_dialog_frame.addView(stringDialogView);
			}else {
				commodity_dialog_frame.removeAllViews();
			}
			break;
		case R.id.commodity_list_count_btn:
			if (commodity_dialog_frame.getChildCount()==0) {
				commodity_dialog_frame.removeAllViews();
				commodity_dialog_frame.addView(stringDialogView2);
			}else {
				commodity_dialog_frame.removeAllViews();
			}
			break;

		}
	}
	
	/**
	 * 显示popwindow
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_window, null);
		TextView tv10 = (TextView) contentView.findViewById(R.id.tv10);
		TextView tv50 = (TextView) contentView.findViewById(R.id.tv50);
		TextView tv100 = (TextView) contentView.findViewById(R.id.tv100);
		tv10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				T.show(getActivity(), "asd");
				count = 1;
				getCommodityList(false, count, show_com, "");
			}
		});

		tv50.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				count = 2;
				getCommodityList(false, count, show_com, "");
			}
		});

		tv100.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				count = 3;
				getCommodityList(false, count, show_com, "");
			}
		});
		PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("devlog", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.classify_menu_bg_n));

		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is cleared before loading, so one request to update causes one reload.
		if (isNeedUpdate) {
			isNeedUpdate = false;
			pager = 1;
			getCommodityList(false, count, show_com, "");
		}
	}
	
	@SuppressLint("NewApi")
	private void inputTitleDialog(final Commodity commodity) {
		View update_dialog_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_commodity_dialog_layout, null);
		final EditText home_commodity_dialog_cost_et = (EditText) update_dialog_view
				.findViewById(R.id.home_commodity_dialog_cost_et);
		final EditText home_commodity_dialog_name_et = (EditText) update_dialog_view
				.findViewById(R.id.home_commodity_dialog_name_et);
		final TextView home_commodity_dialog_unit_et = (TextView) update_dialog_view
				.findViewById(R.id.home_commodity_dialog_unit_et);
		final EditText home_commodity_dialog_count_et = (EditText) update_dialog_view
				.findViewById(R.id.home_commodity_dialog_count_et);
		
		// The price is shown through AppConstant.nformat, so the text the user edits may be
		// formatted differently from the raw double.
		home_commodity_dialog_cost_et.setText(AppConstant.nformat.format(commodity.getCost()));
		home_commodity_dialog_name_et.setText(commodity.getName());
		// The unit is shown for reference only; it is not read back on confirm, and
		// updateCommodity sends the commodity's existing unit.
		home_commodity_dialog_unit_et.setText("元/" + commodity.getUnit());
		home_commodity_dialog_count_et
				.setText(String.valueOf(commodity.getCount()));

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(commodity.getName()).setView(update_dialog_view)
				.setNegativeButton("取消", null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String name_str = home_commodity_dialog_name_et
						.getText().toString();
				String cost_str = home_commodity_dialog_cost_et.getText()
						.toString();
				String count_str = home_commodity_dialog_count_et.getText()
						.toString();

				if (TextUtils.isEmpty(cost_str)) {
					T.show(getActivity(), "请输入单价");
				} else if (TextUtils.isEmpty(count_str)) {
					T.show(getActivity(), "请输入库存");
				} else {

					final Double cost;
					// This local count shadows the count field, so the edit never changes the list
					// filter.
					final int count;
					try {
						cost = Double.valueOf(cost_str);
						count = Integer.valueOf(count_str);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						T.show(getActivity(), "请输入正确的数字");
						// The return skips the update, and the AlertDialog still closes as its
						// buttons do by default, so the user must reopen it to retry.
						return;
					}

					updateCommodity(commodity,name_str,cost,count);
				}
			}
		});
		builder.show();
	}

	/**
	 * 修改商品信息
	 * @param commodity
	 * @param name
	 * @param cost
	 * @param count
	 */
	private void updateCommodity(final Commodity commodity, final String name,
			final double cost, final int count) {
		// Saves through addCommodity with the existing id, sending the new name, price and stock
		// and the commodity's current type, description and listing state.
		showWaitDialog("请稍等...");
		CommodityEngine.addCommodity(commodity.getId(), name,
				commodity.getTypeid(), String.valueOf(count), cost,
				commodity.getUnit(), commodity.getInstro(),
				commodity.getShow_com(), null, new CallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						closeWaitDialog();
						// The shared Commodity is changed only after the server reports success,
						// so a failed save leaves the shown values as they were.
						commodity.setName(name);
						commodity.setCost(cost);
						commodity.setCount(count);
						T.show(getActivity(), "修改成功!");
						adapter.notifyDataSetChanged();
						adapter_grid.notifyDataSetChanged();
					}

					@Override
					public void onError(int code, String str) {
						closeWaitDialog();
						T.show(getActivity(), str);
					}
				});
	}

	/**
	 * Requests page pager with the given filters. The count and show_com parameters shadow the
	 * fields of the same names, so callers choose which values are sent.
	 */
	private void getCommodityList(final boolean dialog, int count, int show_com,
			String scan_name) {
		if (dialog) {
			showWaitDialog("请稍等...");
		}
		CommodityEngine.findCommodityList(pager, 0, count, show_com, scan_name,
				new CallBack<Paging<List<Commodity>>>() {

					@Override
					public void onSuccess(Paging<List<Commodity>> t) {
						// Both views end their refresh whichever one triggered the load, since
						// only one of them is visible.
						commondity_list_lv.onRefreshComplete();
						commondity_list_gv.onRefreshComplete();
						if (dialog) {
							closeWaitDialog();
						}
						// A null page clears the list, and the check below then disables pull-up.
						if (t==null) {
							list.clear();
						}else {
							pagerCount = t.getPagecount();
							// Page 1 replaces the old items, and later pages append to them.
							if (pager<=1) {
								list.clear();
							}
							list.addAll(t.getData());
						}
						
						// Example: with pagecount 3, loading page 1 sets pager to 2 and keeps both
						// directions on. Once page 3 loads, pager 3 >= 3 switches both views to
						// pull-down only, and pager stays at 3.
						if (t == null || pager >= pagerCount || t.getData().size() == 0) {
							commondity_list_lv.setMode(Mode.PULL_FROM_START);
							commondity_list_gv.setMode(Mode.PULL_FROM_START);
						} else {
							commondity_list_lv.setMode(Mode.BOTH);
							commondity_list_gv.setMode(Mode.BOTH);
							pager++;
						}
						adapter.notifyDataSetChanged();
						adapter_grid.notifyDataSetChanged();
					}

					@Override
					public void onError(int code, String str) {
						if (dialog) {
							closeWaitDialog();
						}
						// On error, the list, pager and refresh modes keep their earlier values.
						T.show(getActivity(), str);
						commondity_list_lv.onRefreshComplete();
						commondity_list_gv.onRefreshComplete();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the list view are one higher than list indexes, so position 1 opens
		// list.get(0).
		startActivity(new Intent(getActivity(),CommodityInfoActivity.class).putExtra("id",list.get(position-1).getId()));
	}
	
	@Override
	public void onUserDataChang() {
		// Reloads the title-bar avatar the same way initView does, using the current user's face
		// image.
		imageLoader.displayImage(
				MyURL.getImgUrl(AppState.getInstance().user.getUserface()),
				titlebar_head_img, AppConstant.options);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the grid and unchecked shows the list; both keep the same data, so
		// switching needs no reload.
		if (isChecked) {
			commondity_list_gv.setVisibility(View.VISIBLE);
			commondity_list_lv.setVisibility(View.GONE);
		}else {
			commondity_list_gv.setVisibility(View.GONE);
			commondity_list_lv.setVisibility(View.VISIBLE);
		}
		
	}
}
