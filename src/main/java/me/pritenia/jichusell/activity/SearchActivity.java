/*
 * Searches commodities by keyword and shows them in a pull-to-refresh list that loads one page of
 * results at a time. A search button or a pull-down starts again from page 1, and a pull-up loads
 * the next page. The server's page count decides whether pull-up stays enabled. If a push message
 * is pending when the screen opens, its name fills the search box and is searched at once.
 */
package me.pritenia.jichusell.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.adapter.listview.CommodityListAdapter;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.CommodityEngine;
import me.pritenia.jichusell.util.T;

public class SearchActivity extends BaseActivity {

	private PullToRefreshListView search_listview;
	private List<Commodity> list = new ArrayList<Commodity>();
	private CommodityListAdapter adapter;
	/**
	 * The next page to request; it is advanced only after a page loads and more pages remain.
	 */
	private int page = 1;
	/**
	 * Total page count from the last successful reply.
	 */
	private int pagerCount = 1;
	private EditText search_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		if (!TextUtils.isEmpty(PushReceiver.PUSH_ID)) {
			search_et.setText(PushReceiver.PUSH_NAME);
			// Runs before page is changed, so the first page is requested, with no wait dialog.
			// Clearing the push fields keeps the push from being applied again.
			search(search_et.getText().toString(), false);
			PushReceiver.PUSH_ID = null;
			PushReceiver.PUSH_NAME = null;
		}
	}

	private void initView() {
		search_et = (EditText) findViewById(R.id.search_et);
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		search_listview.setMode(Mode.BOTH);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
		search_listview.getRefreshableView().setEmptyView(view);
		adapter = new CommodityListAdapter(this, list);
		search_listview.setAdapter(adapter);

		search_listview.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down resets to the first page; pull-up reuses page, which the last success
				// already advanced.
				page = 1;
				search(search_et.getText().toString(), false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				search(search_et.getText().toString(), false);
			}

		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			page = 1;
			search(search_et.getText().toString(), true);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The 200 ms delay runs on a pool thread, and the keyboard is shown from the main thread
		// afterwards.
		delayedExecute(200, new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) search_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_et, 0);
			}
		});
	}

	/**
	 * isShow controls the blocking wait dialog and is only true for the search button, since a
	 * pull already shows its own indicator.
	 */
	private void search(String keyword, final boolean isShow) {
		// An empty keyword clears the results without sending a request and ends a pull.
		if (TextUtils.isEmpty(keyword)) {
			list.clear();
			adapter.notifyDataSetChanged();
			search_listview.onRefreshComplete();
		} else {
			if (isShow) {
				showWaitDialog("请稍等...");
			}
			CommodityEngine.findCommodityList(page, 1, 10, 10, keyword, new CallBack<Paging<List<Commodity>>>() {

				@Override
				public void onSuccess(Paging<List<Commodity>> data) {
					if (isShow) {
						closeWaitDialog();
					}
					if (data != null && data.getData() != null) {
						pagerCount = data.getPagecount();
						// Page 1 replaces the list and later pages append to it; a null reply or
						// missing data clears it.
						if (page <= 1) {
							list.clear();
						}
						list.addAll(data.getData());
					} else {
						list.clear();
					}
					// Keeps pull-up enabled only while pages remain and the last page was
					// non-empty. With a page count of 3: page 1 loads and page becomes 2, page 2
					// loads and page becomes 3, and when page 3 loads, 3 < 3 fails, so only
					// pull-down remains.
					if (page < pagerCount && data != null && data.getData() != null && data.getData().size() != 0) {
						search_listview.setMode(Mode.BOTH);
						page++;
					} else {
						search_listview.setMode(Mode.PULL_FROM_START);
					}
					adapter.notifyDataSetChanged();
					search_listview.onRefreshComplete();
				}

				@Override
				public void onError(int code, String message) {
					// Shows the error text and ends the pull; the list and page are left
					// unchanged.
					T.show(getContext(), message);
					search_listview.onRefreshComplete();
					if (isShow) {
						closeWaitDialog();
					}
				}
			});
		}

	}
}
