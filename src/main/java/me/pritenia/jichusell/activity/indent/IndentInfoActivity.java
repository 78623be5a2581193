/*
 * Shows the details of one order, named by the "dno" intent extra. With no id the screen shows a
 * toast and closes. Otherwise initView binds the views and getData fetches the order. On success
 * setData fills the fields and the goods list. The indent field is shared by setData and
 * onItemClick. Rows only exist once setData has set the adapter, so a tap always finds indent
 * loaded. On a fetch error the message is shown and the screen closes.
 */
package me.pritenia.jichusell.activity.indent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.activity.commodity.CommodityInfoActivity;
import me.pritenia.jichusell.adapter.listview.IndentsCommodityListAdapter;
import me.pritenia.jichusell.bean.Indent;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.IndentStatus;
import me.pritenia.jichusell.engine.IndentEngine;
import me.pritenia.jichusell.util.T;

//订单详情
public class IndentInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView home_user_defult_address_tv;//无地址
	private String dno;//订单id
	private Indent indent;
	private TextView indent_info_dno_tv;//订单id
	private TextView indent_info_name_tv;//用户名
	private TextView indent_info_addtime_tv;//订单时间
	private TextView indent_info_market_tv;//铺号
	private TextView indent_info_status_tv;//订单状态
	private TextView indent_info_cost_lv;//金额
	private TextView indent_info_addressname_tv;//收件人
	private TextView indent_info_phone_tv;//电话
	private TextView indent_info_address_tv;//收货地址
	private ListView indent_info_commodity_list_lv;//商品详情
	private ScrollView indent_info_sl;//容器
	private TextView indent_info_leave_message_tv;//商家留言
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indent_info);
		dno=getIntent().getStringExtra("dno");
		// The return stops initView, and with it the request, from running without an order id.
		if(TextUtils.isEmpty(dno)){
			T.show(getContext(), "订单不存在");
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		setMyTitle("订单详情");
		indent_info_commodity_list_lv = (ListView) findViewById(R.id.indent_info_commodity_list_lv);
		indent_info_sl = (ScrollView) findViewById(R.id.indent_info_sl);
		home_user_defult_address_tv = (TextView) findViewById(R.id.home_user_defult_address_tv);
		indent_info_dno_tv = (TextView) findViewById(R.id.indent_info_dno_tv);
		indent_info_name_tv = (TextView) findViewById(R.id.indent_info_name_tv);
		indent_info_addtime_tv = (TextView) findViewById(R.id.indent_info_addtime_tv);
		indent_info_market_tv = (TextView) findViewById(R.id.indent_info_market_tv);
		indent_info_status_tv = (TextView) findViewById(R.id.indent_info_status_tv);
		indent_info_cost_lv = (TextView) findViewById(R.id.indent_info_cost_lv);
		indent_info_addressname_tv = (TextView) findViewById(R.id.indent_info_addressname_tv);
		indent_info_phone_tv = (TextView) findViewById(R.id.indent_info_phone_tv);
		indent_info_address_tv = (TextView) findViewById(R.id.indent_info_address_tv);
		indent_info_leave_message_tv = (TextView) findViewById(R.id.indent_info_leave_message_tv);
		// The fetch starts only after every view is bound, because setData writes to all of them.
		getData();
	}
	
	
	private void getData(){
		showWaitDialog("请稍等...");
		IndentEngine.findIndentInfo(dno, new CallBack<Indent>() {

			@Override
			public void onSuccess(Indent result) {
				indent = result;
				setData();
				closeWaitDialog();
			}

			@Override
			public void onError(int code, String msg) {
				T.show(getContext(), msg);
				closeWaitDialog();
				// The screen closes on error because it has no order to show.
				finish();
			}
		});
	}

	private void setData() {
		indent_info_dno_tv.setText(indent.getDno());//订单id
		indent_info_name_tv.setText(indent.getUsername());//用户名
		// The time is multiplied by 1000L to give milliseconds for Date, with the product computed
		// as a long; for example, 1500000000 becomes 1500000000000.
		indent_info_addtime_tv.setText(AppConstant.sdf.format(new Date(indent.getAddtime()*1000L)));//订单时间
		indent_info_market_tv.setText(indent.getShopaddress());//铺号
		// The status code is turned into its display label through the IndentStatus map.
		indent_info_status_tv.setText(IndentStatus.map.get(indent.getStatus()));//订单状态
		indent_info_cost_lv.setText(AppConstant.nformat.format(indent.getMarketcost()));//金额
		indent_info_addressname_tv.setText(indent.getBuyername());//收件人
		indent_info_phone_tv.setText(indent.getBuyerphone());//电话
		indent_info_address_tv.setText(indent.getBuyeraddress());//收货地址
		// The adapter uses the order's goodsinfo list, and onItemClick indexes that same list by
		// row position.
		IndentsCommodityListAdapter adapter = new IndentsCommodityListAdapter(IndentInfoActivity.this, indent.getGoodsinfo());
		indent_info_commodity_list_lv.setAdapter(adapter);
		indent_info_commodity_list_lv.setOnItemClickListener(this);
		// Returns the scroll container to the top once the content has been filled in.
		indent_info_sl.scrollTo(0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into goodsinfo, since the list holds only adapter rows; the
		// goods id is passed as the "id" extra.
		startActivity(new Intent(this, CommodityInfoActivity.class).putExtra("id", indent.getGoodsinfo().get(position).getGoodsid()));
	}
}
