/*
 * Shows one pull-to-refresh list of orders, requested with status "5". onCreateView shows a wait
 * dialog and loads page 1. Pulling down reloads from page 1 and pulling up loads the next page.
 * All three paths go through getMessage, which fills lists and binds it to an IndentListAdapter.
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

/**
 * 交易完成(退货)
 */
public class FS_Finish extends BaseFragment {
    private PullToRefreshListView listViews;
    private IndentListAdapter adapter;
    private View view;
    /**
     * Page number for the next request: set to 1 at creation and on pull-down, and raised by one
     * after every successful reply.
     */
    private int pager;
    /**
     * Replaced on page 1 and appended to for later pages; the current adapter reads this instance.
     */
    private List<Indent3> lists;
    /**
     * Set once at creation and sent with every request to choose which orders the server returns.
     */
    private String status;


    @Override
    public void onUserDataChang() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = 1;
        status = "5";
        lists = new ArrayList<>();
        view = inflater.inflate(R.layout.vp_non_payment, null);
        initView();
        initListener();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.temp_view, null);
        // The list shows this view while the adapter has no rows.
        listViews.setEmptyView(v);
        // Both callbacks in getMessage close this dialog.
        showWaitDialog("请等待。。。");
        getMessage();
        return view;
    }

    /**
     * Requests page pager. Example: the first load, with pager 1, builds a new list and adapter
     * and sets pager to 2; a pull-up appends page 2 and sets pager to 3; a pull-down sets pager
     * back to 1 and starts over with a new list and adapter.
     */
    private void getMessage() {
        IndentEngine.getIndentListing(pager, status, new CallBack<Paging<List<Indent3>>>() {
            @Override
            public void onSuccess(Paging<List<Indent3>> t) {
                closeWaitDialog();
                // Ends the pull animation whether the request came from a pull or from
                // onCreateView.
                listViews.onRefreshComplete();
                // Makes a fresh list rather than calling clear(), so the adapter built below gets
                // a new list and the old adapter is dropped.
                if (pager == 1) {
                    lists = new ArrayList<>();
                }
                lists.addAll(t.getData());
                if (pager == 1) {
                    // The list's context stays set when the reply comes after the screen is gone.
                    adapter = new IndentListAdapter(listViews.getContext(), lists);
                    listViews.setAdapter(adapter);
                    // pager rises even when the page is empty, so a later pull-up asks for the
                    // following page.
                    pager = pager + 1;
                } else {
                    adapter.notifyDataSetChanged();
                    pager = pager + 1;
                }
            }

            @Override
            public void onError(int code, String str) {
                // pager is left unchanged on error, so the next pull-up asks for the same page
                // again.
                closeWaitDialog();
                listViews.onRefreshComplete();
            }
        });
    }

    private void initListener() {
        listViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pager = 1;
                getMessage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMessage();
            }
        });
    }

    private void initView() {
        listViews = (PullToRefreshListView) view.findViewById(R.id.vp_listing_listview);
        // BOTH enables pull-down and pull-up, which call the two handlers in initListener.
        listViews.setMode(PullToRefreshBase.Mode.BOTH);
    }
}
