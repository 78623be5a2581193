/*
 * Shows the order screen: a header avatar, five tab text views and a ViewPager holding five
 * order-list fragments. Tab clicks and pager swipes both go through selectPage, which moves the
 * pager and highlights the matching tab, so the tabs and pages stay in step. The start page is
 * picked at creation from PushReceiver.PUSH_NAME. Separately, getIndentList loads pages of orders
 * from IndentEngine.findIndentList into list, which backs an IndentsListAdapter, and onItemClick
 * opens IndentInfoActivity for a tapped order.
 */
package me.pritenia.jichusell.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.fragment.second.FS_Achieve;
import me.pritenia.jichusell.activity.fragment.second.FS_Finish;
import me.pritenia.jichusell.activity.fragment.second.FS_Non_Payment;
import me.pritenia.jichusell.activity.fragment.second.FS_Not_Receipt;
import me.pritenia.jichusell.activity.fragment.second.FS_all;
import me.pritenia.jichusell.activity.indent.IndentInfoActivity;
import me.pritenia.jichusell.adapter.listview.IndentsListAdapter;
import me.pritenia.jichusell.adapter.viewpager.SeViewPager;
import me.pritenia.jichusell.bean.Indent;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.IndentEngine;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.L;
import me.pritenia.jichusell.util.T;

/**
 * 订单
 */
public class IndentFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener  {
    /**
     * Header avatar, loaded from the current user's face URL at creation and again in
     * onUserDataChang.
     */
    private ImageView titlebar_head_img;
    private IndentsListAdapter adapter;
    /**
     * pager is the page number the next findIndentList call asks for, starting at 1; pagerCount is
     * the page total from the last reply, or 0 after a null reply.
     */
    private int pager =1,pagerCount;
    private FrameLayout commodity_dialog_frame;
    /**
     * The adapter is given this same instance, so the code only clears and appends to it and never
     * reassigns it; a new list would leave the adapter showing the old rows.
     */
    private List<Indent> list=new ArrayList<>();
    private RadioGroup commodity_list_status_rg;
    private int selectStatusItem;
    private PullToRefreshListView indent_list_lv;     //订单下拉刷新的listview
    private TextView mTextView1, mTextView2, mTextView3, mTextView4, mTextView5;
    private ViewPager mPager;//页卡内容
    private List<Fragment> fragments;// Tab页面列表
    private View view;
    /**
     * initLocation always sets sta_index and vp_index to the same value: sta_index picks the
     * pager's first page and vp_index picks the highlighted tab.
     */
    private int sta_index=0;//初始页卡：0待付款 1待收货 2已完成 3退货
    private int vp_index=0;//初始选中的标签

    /**
     * Order matters. initLocation sets the start page before InitViewPager reads it. initView
     * finds the tab views that initListener and selectPage use. InitViewPager creates mPager
     * before setMyViewPager highlights a tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_orders_list, null);
        initLocation();
        initView();
        initListener();
        InitViewPager();
        // The pager already shows sta_index by now, but no tab is colored yet, because
        // InitViewPager sets the page before it attaches its page listener.
        setMyViewPager();
        return this.view;
    }

    private void setMyViewPager() {
        this.selectPage(vp_index);
    }

    /**
     * Maps the push name to a start index: 待付款 gives 0, 待收货 gives 1, 已完成 gives 2 and 退货 gives 3;
     * an empty or null name gives 0, and any other name leaves both indices unchanged.
     */
    private void initLocation() {
        // This fragment only reads the static value and never clears it, so the same name picks
        // the start page again each time the view is created.
        String pushName = PushReceiver.PUSH_NAME;
        if(TextUtils.isEmpty(pushName)) {
            sta_index = 0;
            vp_index = 0;
        }
        else if(pushName.equals("待付款")) {
            sta_index = 0;
            vp_index = 0;
        }
        else if(pushName.equals("待收货")) {
            sta_index = 1;
            vp_index = 1;
        }
        else if(pushName.equals("已完成")) {
            sta_index = 2;
            vp_index = 2;
        }
        else if(pushName.equals("退货")) {
            sta_index = 3;
            vp_index = 3;
        }
    }

    /**
     * All five tabs share this fragment as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initListener() {
        this.mTextView1.setOnClickListener(this);
        this.mTextView2.setOnClickListener(this);
        this.mTextView3.setOnClickListener(this);
        this.mTextView4.setOnClickListener(this);
        this.mTextView5.setOnClickListener(this);
    }

    private void initView() {
        this.mTextView1 = (TextView) view.findViewById(R.id.orders_status_rb_qb);
        this.mTextView2 = (TextView) view.findViewById(R.id.orders_status_rb_wfk);
        this.mTextView3 = (TextView) view.findViewById(R.id.orders_status_rb_yfk);
        this.mTextView4 = (TextView) view.findViewById(R.id.orders_status_rb_ywc);
        this.mTextView5 = (TextView) view.findViewById(R.id.orders_status_rb_ysx);
        view.findViewById(R.id.empty_view);
        titlebar_head_img= (ImageView) view.findViewById(R.id.titlebar_head_img);
        adapter = new IndentsListAdapter(getActivity(), this.list);
        // Uses the inherited imageLoader with AppConstant.options; AppState's user must already be
        // non-null or getUserface throws.
        imageLoader.displayImage(MyURL.getImgUrl(AppState.getInstance().user.getUserface()), titlebar_head_img, AppConstant.options);
        // Requests the first page here, because pager is still 1 when the views are created.
        getIndentList();
    }

    /**
     * Requests page pager and merges the reply into list. Example: with pagecount 3 and pager 1,
     * list is cleared, page 1 is appended and pager becomes 2; the next call appends page 2 and
     * sets pager to 3; then 3 < 3 fails, so pager stays 3 and only the log line runs.
     */
    private void getIndentList(){
        IndentEngine.findIndentList(pager, new CallBack<Paging<List<Indent>>>() {
            @Override
            public void onSuccess(Paging<List<Indent>> t) {
               // A null reply empties list and sets pagerCount to 0; pager is at least 1, so the
               // first test below fails and t.getData() is never read.
               if(t==null){
                   pagerCount=0;
                   list.clear();
               }else{
                   pagerCount=t.getPagecount();
                   // Only a first-page reply replaces the rows; replies for later pages are
                   // appended.
                   if(pager<=1){
                       list.clear();
                   }
                   list.addAll(t.getData());
               }
                // Paging stops at the last page, or as soon as a page comes back empty.
                if (pager < pagerCount && t.getData().size() != 0) {
                    pager += 1;
                }else{
                    L.e("上拉不可用");
                }
                // Runs on both branches, because list was changed in place and the adapter has to
                // redraw.
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(int code, String str) {
               // An error only shows a toast; pager and list keep their values, so the next call
               // asks for the same page.
               T.show(getActivity(),str);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Passes the order's dno as the "dno" extra; the row position is shifted down by one, so
     * position 1 reads list item 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(getActivity(), IndentInfoActivity.class).putExtra("dno",list.get(position-1).getDno()));
    }

    /**
     * Reloads the header avatar in the same way as initView, so it follows changes to the user's
     * data.
     */
    @Override
    public void onUserDataChang() {
        imageLoader.displayImage(MyURL.getImgUrl(AppState.getInstance().user.getUserface()), titlebar_head_img, AppConstant.options);
    }

    /**
     * Maps the tab ids to page indices in this order: qb 0, wfk 1, yfk 2, ywc 3, ysx 4; any other
     * id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.orders_status_rb_qb:
                selectPage(0);
                break;
            case R.id.orders_status_rb_wfk:
                selectPage(1);
                break;
            case R.id.orders_status_rb_yfk:
                selectPage(2);
                break;
            case R.id.orders_status_rb_ywc:
                selectPage(3);
                break;
            case R.id.orders_status_rb_ysx:
                selectPage(4);
                break;
        }
    }
    /**
     * Moves the pager to page i, colors mTextView(i+1) with theme_color and sets the other four to
     * white, so exactly one tab is highlighted. Any value outside 0 to 4 does nothing. Calls come
     * from onClick, onPageSelected and setMyViewPager.
     */
    private void selectPage(int i){
        switch (i){
            case 0:
                mPager.setCurrentItem(i);
                //2.设置重置时的背景颜色
                this.mTextView1.setBackgroundResource(R.color.theme_color);
                this.mTextView2.setBackgroundResource(R.color.white);
                this.mTextView3.setBackgroundResource(R.color.white);
                this.mTextView4.setBackgroundResource(R.color.white);
                this.mTextView5.setBackgroundResource(R.color.white);
                break;
            case 1:
                mPager.setCurrentItem(i);
                //2.设置重置时的背景颜色
                this.mTextView2.setBackgroundResource(R.color.theme_color);
                this.mTextView1.setBackgroundResource(R.color.white);
                this.mTextView3.setBackgroundResource(R.color.white);
                this.mTextView4.setBackgroundResource(R.color.white);
                this.mTextView5.setBackgroundResource(R.color.white);
                break;
            case 2:
                mPager.setCurrentItem(i);
                this.mTextView3.setBackgroundResource(R.color.theme_color);
                //2.设置重置时的背景颜色
                this.mTextView2.setBackgroundResource(R.color.white);
                this.mTextView1.setBackgroundResource(R.color.white);
                this.mTextView4.setBackgroundResource(R.color.white);
                this.mTextView5.setBackgroundResource(R.color.white);
                break;
            case 3:
                mPager.setCurrentItem(i);
                this.mTextView4.setBackgroundResource(R.color.theme_color);
                //2.设置重置时的背景颜色
                this.mTextView2.setBackgroundResource(R.color.white);
                this.mTextView3.setBackgroundResource(R.color.white);
                this.mTextView1.setBackgroundResource(R.color.white);
                this.mTextView5.setBackgroundResource(R.color.white);
                break;
            case 4:
                mPager.setCurrentItem(i);
                this.mTextView5.setBackgroundResource(R.color.theme_color);
                //2.设置重置时的背景颜色
                this.mTextView2.setBackgroundResource(R.color.white);
                this.mTextView3.setBackgroundResource(R.color.white);
                this.mTextView4.setBackgroundResource(R.color.white);
                this.mTextView1.setBackgroundResource(R.color.white);
                break;
        }
    }

    private void InitViewPager() {
        this.mPager = (ViewPager) this.view.findViewById(R.id.vPager);
        this.fragments = new ArrayList<>();
        // List order fixes the page indices used by sta_index and selectPage: 0 FS_Non_Payment, 1
        // FS_Not_Receipt, 2 FS_Achieve, 3 FS_Finish, 4 FS_all.
        this.fragments.add(new FS_Non_Payment());
        this.fragments.add(new FS_Not_Receipt());
        this.fragments.add(new FS_Achieve());
        this.fragments.add(new FS_Finish());
        this.fragments.add(new FS_all());
        // Uses the child fragment manager, because the pages are fragments nested inside this
        // fragment.
        SeViewPager myPagerAdapter = new SeViewPager(getChildFragmentManager(), this.fragments,getActivity());
        this.mPager.setAdapter(myPagerAdapter);
        // Sets the start page before the listener below is attached, so this call does not reach
        // selectPage.
        this.mPager.setCurrentItem(sta_index);
        this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // A swipe lands here and updates the tab colors; selectPage then sets the page that is
            // already current, which ViewPager does not report as a new selection, so the two
            // calls do not loop.
            public void onPageSelected(int index) {
                L.i("vvvvvvvvvvvvvvvvvvvv"+index);
                selectPage(index);
            }
        });
    }


}
