/*
 * Shows the comments for one item as a pull-to-refresh list loaded page by page. The item id comes
 * from the launching intent, and `pager` holds the next page to request. Pulling down restarts at
 * page 1 and replaces the list, while pulling up appends the next page. Once the last page or an
 * empty page arrives, pull-up is switched off until the next refresh.
 */
package me.pritenia.jichusell.activity.commodity;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.adapter.listview.CommentListAdapter;
import me.pritenia.jichusell.bean.Comment;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.CommodityEngine;
import me.pritenia.jichusell.util.T;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity {

	private PullToRefreshListView comment_list_lv;
	private List<Comment> list = new ArrayList<>();
	private CommentListAdapter adapter;
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Missing extra defaults to 0, which is still sent as the item id.
		id = getIntent().getLongExtra("id", 0);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		setMyTitle("评论");

		comment_list_lv = (PullToRefreshListView) findViewById(R.id.comment_list_lv);
		comment_list_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new CommentListAdapter(this, list);
		comment_list_lv.setAdapter(adapter);
		View empty_view = findViewById(R.id.empty_view);
		comment_list_lv.getRefreshableView().setEmptyView(empty_view);
		comment_list_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Restarting at page 1 makes the success handler clear the old comments before
				// adding the new ones.
				pager = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getData();
			}
		});

		getData();
	}

	/**
	 * Total page count reported by the latest response, compared with `pager` to decide whether
	 * more pages exist.
	 */
	private int pagerCount;
	private int pager = 1;

	/**
	 * 获取数据
	 */
	private void getData() {
		CommodityEngine.findCommentList(id, pager, new CallBack<Paging<List<Comment>>>() {

			@Override
			public void onSuccess(Paging<List<Comment>> result) {
				pagerCount = result.getPagecount();
				comment_list_lv.onRefreshComplete();
				if (pager <= 1) {
					list.clear();
				}
				list.addAll(result.getData());
				// Example: with 3 pages, loading page 1 moves `pager` to 2 and keeps both pull
				// modes; loading page 3 fails `3 < 3`, so only pull-down remains.
				if (pager < pagerCount && result.getData().size() != 0) {
					comment_list_lv.setMode(PullToRefreshBase.Mode.BOTH);
					pager++;
				} else {
					comment_list_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int error_code, String message) {
				T.show(getContext(), message);
				comment_list_lv.onRefreshComplete();
			}
		});
	}
}
