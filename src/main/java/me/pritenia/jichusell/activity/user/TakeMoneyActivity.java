/*
 * Shows a settlement screen with three swipeable pages of orders, one for each fund type: "allow"
 * (can be settled), "wait" (being settled) and "have" (settled). Each page has its own list,
 * adapter, page counter and pull-to-refresh view. getData fetches one page for a type through
 * IndentEngine, and its callback either replaces or appends that type's list and decides whether
 * pull-up loading stays enabled. Only the "allow" page supports selection: the adapter's selection
 * map drives the total and the select-all box through onCheckChange. The settle button sends the
 * selected order numbers joined with "-" and then reloads the "allow" and "have" lists.
 * InitViewPager must run before initListener and getData, because both use the views it finds, and
 * the title's right button opens account binding or account info depending on the last response.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.activity.indent.IndentInfoActivity;
import me.pritenia.jichusell.adapter.listview.TakeMoneyAdapter;
import me.pritenia.jichusell.adapter.listview.TakeMoneyAdapter.OnCheckListener;
import me.pritenia.jichusell.adapter.viewpager.MyPagerAdapter;
import me.pritenia.jichusell.bean.Indent2;
import me.pritenia.jichusell.bean.Paging2;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.engine.IndentEngine;
import me.pritenia.jichusell.util.T;

public class TakeMoneyActivity extends BaseActivity implements OnClickListener,OnPageChangeListener,OnCheckListener{

	private ViewPager viewPager;
	private List<View> listViews; // Tab页面列表
	private Button  btn_Settlement;
	private RadioGroup btn_page_indicator_rb;
	PullToRefreshListView lv_TakeMoney_already1,lv_TakeMoney_already2,lv_TakeMoney_already3;
	private TakeMoneyAdapter takeMoneyAdapter1,takeMoneyAdapter2,takeMoneyAdapter3;
	private List<Indent2>  lists1 =new ArrayList<Indent2>();
	private List<Indent2>  lists2=new ArrayList<Indent2>();
	private List<Indent2>  lists3=new ArrayList<Indent2>();
	private MyPagerAdapter myPagerAdapter;
	private CheckBox subBox;
	private TextView tv_sum_price;
	/**
	 * Total page count reported by the last successful response for each type; compared with
	 * page1..3 to decide whether more pages can be loaded.
	 */
	private int pageCount1;
	private int pageCount2;
	private int pageCount3;
	private boolean isAddAccount=false;//标记是否添加了提现账户
	/**
	 * Next page to request for each type. A value of 1 means a fresh load that clears the list
	 * first; the value is incremented after each successful load while more pages remain.
	 */
	private int page1=1,page2=1,page3=1;
	/**
	 * Static flag that UpdateTakeAccountActivity sets after binding an account; onStart reads it
	 * and clears it.
	 */
	public static boolean isNeedUpdate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_money2);
		setMyTitle("结算");
		TextView title_bar_tv = (TextView) findViewById(R.id.title_bar_right_text);
		if (null != title_bar_tv) {
			Drawable drawable = getResources().getDrawable(R.drawable.card_ic);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			title_bar_tv.setCompoundDrawables(drawable, null, null, null);
			title_bar_tv.setCompoundDrawablePadding(10);
		}
		InitViewPager();
		initListener();
		// Only the "allow" request shows the wait dialog; the three requests run independently,
		// and whichever callback arrives updates the right-button label.
		getData(true,"allow");
		getData(false,"wait");
		getData(false,"have");
	}
	private void initListener() {
		btn_Settlement.setOnClickListener(TakeMoneyActivity.this);
		subBox.setOnClickListener(TakeMoneyActivity.this);
		viewPager.setOnPageChangeListener(TakeMoneyActivity.this);
	}

	/**
	 * 查询结算信息   type   资金类型   allow可结算 wait正在结算  have已结算
	 * @param isShowDialog
	 * @param type
	 */
	private void getData(final boolean isShowDialog,final String  type) {
		if(isShowDialog){showWaitDialog("请稍等...");}
		// An unrecognised type falls back to requesting page 1.
		int getPage=1;
		if("allow".equals(type)){
			getPage=page1;
		}else if("wait".equals(type)){
			getPage=page2;
		}else if("have".equals(type)){
			getPage=page3;
		}
		IndentEngine.findIndent2List(getPage, type, new CallBack<Paging2<List<Indent2>>>() {

			@Override
			public void onSuccess(Paging2<List<Indent2>> t) {
				if(isShowDialog){closeWaitDialog();}
				// A null response closes the whole screen rather than only leaving one page empty.
				if(t==null){
					finish();
					T.show(getContext(), "数据异常");
				}else{
					// Every response, whatever its type, rewrites the right-button text;
					// isAddAccount is only ever set to true here, never back to false.
					if(t.getAccount()==1){
						setMyRightBtn("已绑定");
						isAddAccount=true;
					}else {
						setMyRightBtn("未绑定");
					}
					// Each "allow" response, including a pull-up append, drops every selection and
					// resets the total and select-all box, so the shown sum always starts from
					// 0.00 after new data arrives.
					if("allow".equals(type)){//刷新全选按钮
						takeMoneyAdapter1.getIsSelected().clear();
						tv_sum_price.setText("0.00");
						subBox.setChecked(false);
					}
					if(t!=null&&t.getData()!=null){
						if(type.equals("allow")){
							lv_TakeMoney_already1.onRefreshComplete();
							pageCount1=t.getPagecount();
							// A page counter of 1 or less marks a fresh load, so the old rows are
							// replaced; a higher counter appends to them.
							if(page1<=1){
								lists1.clear();
							}
							lists1.addAll(t.getData());
							// Example: pagecount 3 and page1 1 gives mode BOTH and page1 2 after
							// this load; after page 3 loads, 3<3 is false, so the mode becomes
							// PULL_FROM_START and pull-up stops. An empty page also stops paging.
							if(page1<pageCount1&&t.getData().size()!=0){
								lv_TakeMoney_already1.setMode(Mode.BOTH);
								page1++;
							}else{
								lv_TakeMoney_already1.setMode(Mode.PULL_FROM_START);
							}
							takeMoneyAdapter1.notifyDataSetChanged();
						}else if(type.equals("wait")){
							lv_TakeMoney_already2.onRefreshComplete();
							pageCount2=t.getPagecount();
							if(page2<=1){
								lists2.clear();
							}
							lists2.addAll(t.getData());
							if(page2<pageCount2&&t.getData().size()!=0){
								lv_TakeMoney_already2.setMode(Mode.BOTH);
								page2++;
							}else{
								lv_TakeMoney_already2.setMode(Mode.PULL_FROM_START);
							}
							takeMoneyAdapter2.notifyDataSetChanged();
						}else if(type.equals("have")){
							lv_TakeMoney_already3.onRefreshComplete();
							pageCount3=t.getPagecount();
							if(page3<=1){
								lists3.clear();
							}
							lists3.addAll(t.getData());
							if(page3<pageCount3&&t.getData().size()!=0){
								lv_TakeMoney_already3.setMode(Mode.BOTH);
								page3++;
							}else{
								lv_TakeMoney_already3.setMode(Mode.PULL_FROM_START);
							}

							takeMoneyAdapter3.notifyDataSetChanged();
						}
					}else{
						// With no data in the response, that type's list is emptied completely,
						// even during a pull-up load.
						if(type.equals("allow")){
							lists1.clear();
							takeMoneyAdapter1.notifyDataSetChanged();
							lv_TakeMoney_already1.onRefreshComplete();
						}else if(type.equals("wait")){
							lists2.clear();
							takeMoneyAdapter2.notifyDataSetChanged();
							lv_TakeMoney_already2.onRefreshComplete();
						}else if(type.equals("have")){
							lists3.clear();
							takeMoneyAdapter3.notifyDataSetChanged();
							lv_TakeMoney_already3.onRefreshComplete();
						}
					}

				}
				

			}

			@Override
			public void onError(int code, String message) {
				T.show(getContext(), message);
				if(isShowDialog){closeWaitDialog();}
				// Errors leave the lists and page counters untouched and only end the refresh
				// animation, so the user can pull again.
				if(type.equals("allow")){
					lv_TakeMoney_already1.onRefreshComplete();
				}else if(type.equals("wait")){
					lv_TakeMoney_already2.onRefreshComplete();
				}else if(type.equals("have")){
					lv_TakeMoney_already3.onRefreshComplete();
				}
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Set by UpdateTakeAccountActivity after binding an account: reload once to show it.
		if (isNeedUpdate) {
			// Only the "allow" request is repeated; its callback is enough to refresh the
			// bound/unbound label and isAddAccount.
			getData(true,"allow");
			isNeedUpdate = false;
		}
	}

	@Override
	public void onActionOperateClick(View view) {
		super.onActionOperateClick(view);
		// isAddAccount stays false until some response reports account == 1.
		if(!isAddAccount){
			startActivity(new Intent(getContext(),UpdateTakeAccountActivity.class));
		}else{
			startActivity(new Intent(getContext(),TackAccountInfoActivity.class));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_not:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_page_wait:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_page_already:
			viewPager.setCurrentItem(2);
			break;
		case R.id.cb_sum:
			// The select-all box rebuilds the total from lists1. For example, with orders of 10.5
			// and 4.5 it marks both order numbers true and formats 15.0. Unchecking it empties the
			// map and shows zero.
			double count=0;
			if(subBox.isChecked()){
				HashMap<String, Boolean> isSelected =takeMoneyAdapter1.getIsSelected();
				for (Indent2 indent  : lists1) {
					isSelected.put(indent.getDno(), true);
					count=count+indent.getMoney();
				}
			}else{
				HashMap<String, Boolean> isSelected =takeMoneyAdapter1.getIsSelected();
				isSelected.clear();
				count=0;
			}
			tv_sum_price.setText(AppConstant.nformat.format(count));
			takeMoneyAdapter1.notifyDataSetChanged();
			break;

		case R.id.btn_Settlement:
			// Any key present in the map counts as selected, whatever its Boolean value;
			// onCheckChange uses the same key-presence rule.
			HashMap<String, Boolean> selected = takeMoneyAdapter1.getIsSelected();
			Set<String> keySet = selected.keySet();
			if(keySet.size()>0){//有选择的结算
				StringBuffer sb = new StringBuffer("");
				for (String key : keySet) {
					sb.append("-");
					sb.append(key);
				}
				// Removes the leading "-". For example, keys a and b build "-a-b", which becomes
				// "a-b". The size check above guarantees the buffer is not empty here.
				sb.deleteCharAt(0);
				String ordersno =sb.toString();
				showWaitDialog("请稍等...");
				IndentEngine.takeMoney_status(ordersno, new CallBack() {
					@Override
					public void onSuccess(Object t) {
						closeWaitDialog();
						T.show(TakeMoneyActivity.this, "申请成功");
						// Resetting both counters to 1 makes the "allow" and "have" callbacks
						// replace their lists instead of appending; the "wait" list is not
						// reloaded here.
						page1=1;
						page3=1;
						getData(true, "allow");
						getData(false,"have");
					}
					
					@Override
					public void onError(int code, String message) {
						closeWaitDialog();
						T.show(TakeMoneyActivity.this, message);
						
					}
				});
				
			} else{
				T.show(getContext(), "请选择需要申请提现的订单");
			}
			
			
			break;

		}
	}
	
	/**
	 * viewPager初始化
	 */
	private void InitViewPager() {
		btn_page_indicator_rb = (RadioGroup) findViewById(R.id.btn_page_indicator_rb);
		viewPager = (ViewPager) findViewById(R.id.Pager_tixian_Withdraw_deposit);
		listViews = new ArrayList<View>();
		View view;
		
		//可结算
		view = LayoutInflater.from(this).inflate(R.layout.listview_already, null);
		// The settle button, select-all box and total live inside the first page's inflated
		// layout, not the activity layout, so these fields stay null until this method runs.
		btn_Settlement = (Button) view.findViewById(R.id.btn_Settlement);
		subBox = (CheckBox) view.findViewById(R.id.cb_sum);
		tv_sum_price = (TextView) view.findViewById(R.id.tv_sum_price);
		takeMoneyAdapter1 = new TakeMoneyAdapter(lists1, TakeMoneyActivity.this,"allow");
		lv_TakeMoney_already1 = (PullToRefreshListView) view.findViewById(R.id.lv_TakeMoney_already);
		lv_TakeMoney_already1.setAdapter(takeMoneyAdapter1);
		// The empty placeholder is added to the list's parent so it is in the view hierarchy and
		// can be shown when the list has no rows.
		View view_temp = LayoutInflater.from(this).inflate(R.layout.temp_view, null);
		((ViewGroup) lv_TakeMoney_already1.getParent()).addView(view_temp);
		lv_TakeMoney_already1.setEmptyView(view_temp);
		takeMoneyAdapter1.setOnCheckListener(this);
		listViews.add(view);
		
		//正在结算
		view = LayoutInflater.from(this).inflate(R.layout.listview_not, null);
		lv_TakeMoney_already2 = (PullToRefreshListView) view.findViewById(R.id.lv_TakeMoney_not);
		takeMoneyAdapter2 = new TakeMoneyAdapter(lists2, TakeMoneyActivity.this,"wait");
		lv_TakeMoney_already2.setAdapter(takeMoneyAdapter2);
		View view_temp2 = LayoutInflater.from(this).inflate(R.layout.temp_view, null);
		((ViewGroup) lv_TakeMoney_already2.getParent()).addView(view_temp2);
		lv_TakeMoney_already2.setEmptyView(view_temp2);
		listViews.add(view);
		
		//已结算
		view = LayoutInflater.from(this).inflate(R.layout.listview_not, null);
		lv_TakeMoney_already3 = (PullToRefreshListView) view.findViewById(R.id.lv_TakeMoney_not);
		takeMoneyAdapter3 = new TakeMoneyAdapter(lists3, TakeMoneyActivity.this,"have");
		lv_TakeMoney_already3.setAdapter(takeMoneyAdapter3);
		View view_temp3 = LayoutInflater.from(this).inflate(R.layout.temp_view, null);
		((ViewGroup) lv_TakeMoney_already3.getParent()).addView(view_temp3);
		lv_TakeMoney_already3.setEmptyView(view_temp3);
		listViews.add(view);
		
		
		
		myPagerAdapter = new MyPagerAdapter(listViews,TakeMoneyActivity.this);
		viewPager.setAdapter(myPagerAdapter);
		
		//添加PullToRefresh监听
		lv_TakeMoney_already1.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down resets the counter so the callback clears the list and reloads page 1.
				// Pull-up keeps the counter, which the previous success has already advanced to
				// the next page.
				page1=1;
				getData(false,"allow");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getData(false,"allow");
			}
		});
		lv_TakeMoney_already2.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page2=1;
				getData(false,"wait");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getData(false,"wait");
			}
		});
		
		lv_TakeMoney_already3.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page3=1;
				getData(false,"have");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			getData(false,"have");
			}
		});
		lv_TakeMoney_already1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions include the pull-to-refresh header row, so one is subtracted to
				// index lists1.
				startActivity(new Intent(getContext(),IndentInfoActivity.class).putExtra("dno", lists1.get(position-1).getDno()));
			}
		});
		
		lv_TakeMoney_already2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getContext(),IndentInfoActivity.class).putExtra("dno", lists2.get(position-1).getDno()));
			}
		});
		
		lv_TakeMoney_already3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getContext(),IndentInfoActivity.class).putExtra("dno", lists3.get(position-1).getDno()));
			}
		});
	}
	
	/**
	 * 监听页面变换，显示指示点
	 * @param position
	 */
	@Override
	public void onPageSelected(int position) {
		// Page indices 0, 1 and 2 map to the same indicator ids that onClick maps back to pages,
		// keeping the swipe and the buttons in step.
		switch (position) {
		case 0:
			btn_page_indicator_rb.check(R.id.btn_page_not);
			break;
		case 1:
			btn_page_indicator_rb.check(R.id.btn_page_wait);
			break;
		case 2:
			btn_page_indicator_rb.check(R.id.btn_page_already);
			break;
		}
	}
	//监听页面滑动状态
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onCheckChange(HashMap<String, Boolean> map) {
		// Recomputes from scratch instead of tracking changes. Each order in lists1 either adds
		// its money or clears isAllSelect. Example: three orders with only 5 and 7 selected show
		// 12 and leave the box unchecked. An empty lists1 shows zero with the box checked.
		boolean isAllSelect=true;
		double tempSum=0;
		for (Indent2 indent : lists1) {
			if(!map.containsKey(indent.getDno())){
				isAllSelect=false;
			}else{
				tempSum=tempSum+indent.getMoney();
			}
		}
		tv_sum_price.setText(AppConstant.nformat.format(tempSum));
		subBox.setChecked(isAllSelect);
		
	}


}
