/*
 * Shows a paged, pull-to-refresh list of orders fetched through IndentEngine with an empty status
 * filter. onCreateView resets the paging state, binds the list and its listener, and then requests
 * page 1. Each successful reply for page 1 replaces the rows and builds a new adapter. A reply for
 * any later page appends its rows and notifies the existing adapter. Every success then advances
 * pager. Pull-down sets pager back to 1 before fetching, and pull-up fetches whatever page pager
 * already points at.
 */
package me.pritenia.jichusell.activity.fragment.second;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.fragment.BaseFragment;
import me.pritenia.jichusell.adapter.listview.IndentListAdapter;
import me.pritenia.jichusell.bean.Indent3;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.IndentEngine;

public class FS_all extends BaseFragment {
	/**
	 * Next page to request; starts at 1 and rises by one after every successful reply, so after
	 * pages 1 and 2 have loaded it holds 3.
	 */
	private int pager ;
	private PullToRefreshListView listViews;
	private IndentListAdapter adapter;
	/**
	 * Backing list handed to the adapter; a page-1 reply swaps in a new list, which is why the
	 * adapter is rebuilt in that case.
	 */
	private List<Indent3> lists;
	private String status;//状态
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on every view creation so a recreated view starts again from page 1 with no
		// filter.
		pager = 1;
		status = "";
		lists = new ArrayList<>();
		view=inflater.inflate(R.layout.vp_non_payment, null);	
		initView();
		initListener();
		// temp_view is what the list shows while the adapter has no rows, including before the
		// first reply.
		View empty_view = LayoutInflater.from(getActivity()).inflate(R.layout.temp_view, null);
		listViews.setEmptyView(empty_view);		
		// Closed in both callbacks of getMessage, so it stays up only until the first request
		// ends.
		showWaitDialog("请等待。。。");
		getMessage();
		return view;
	}

	private void getMessage() {
		IndentEngine.getIndentListing(pager ,status, new CallBack<Paging<List<Indent3>>>() {
			
			@Override
			public void onSuccess(Paging<List<Indent3>> result) {
				closeWaitDialog();
				// Ends the pull animation for both outcomes, so the list never stays stuck in its
				// refreshing state.
				listViews.onRefreshComplete();
				// A first-page reply drops the earlier rows; any later page is added after them.
				if(pager==1){
					lists = new ArrayList<>();
				}
				lists.addAll(result.getData());
				// Page 1 needs a new adapter bound to the new list, while later pages only refresh
				// the adapter already bound.
				if (pager == 1) {
					// The list's context stays set when the reply comes after the screen is gone.
					adapter = new IndentListAdapter(listViews.getContext(), lists);
					listViews.setAdapter(adapter);
					pager++;
				} else {
					adapter.notifyDataSetChanged();
					pager++;
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// pager is left unchanged on error, so the next pull-up asks for the same page
				// again.
				closeWaitDialog();
				listViews.onRefreshComplete();
			}
		});
		
	}

	private void initView() {
		listViews = (PullToRefreshListView) view.findViewById(R.id.vp_listing_listview);
		
		// BOTH turns on the two pull directions that initListener maps to reload and load-more.
		listViews.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListener() {
		listViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset before fetching so the reply is treated as page 1 and replaces the rows.
				pager = 1;
				getMessage();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses pager as already advanced by the last success, which fetches the page after
				// the last one loaded.
				getMessage();
			}
		});
	}

	@Override
	public void onUserDataChang() {
	}

}
