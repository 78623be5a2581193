/*
 * Shows withdrawal records for orders in one of three modes, chosen by the type string passed at
 * construction. "allow" rows carry a checkbox for choosing orders to withdraw, "have" rows show a
 * processing status with an icon, and "wait" rows show the withdrawal time. Selection is tracked
 * in isSelected, keyed by order number, where the presence of a key means the order is selected.
 * Each checkbox click updates that map and hands it to the registered OnCheckListener.
 * checkBox_map links each order number to the CheckBox last bound for it, so the click handler can
 * read that box's current state.
 */
package me.pritenia.jichusell.adapter.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.Indent2;
import me.pritenia.jichusell.constant.AppConstant;

public class TakeMoneyAdapter extends BaseAdapter {
	private Context context;
	private List<Indent2> list;
	// 用来存放CheckBox对象的Map集合
	private Map<String, CheckBox> checkBox_map = new HashMap<String, CheckBox>();

	// 是否选择的集合
	private HashMap<String, Boolean> isSelected;
	private LayoutInflater inflater = null;
	/**
	 * Fixed for the adapter's lifetime, which matters because checkbox visibility is decided only
	 * when a row is first inflated.
	 */
	private String type;

	public TakeMoneyAdapter(List<Indent2> list, Context context, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<String, Boolean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tackmoney_already, null);
			holder.tv_order_number = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.take_money_status_tv = (TextView) convertView
					.findViewById(R.id.take_money_status_tv);
			holder.tv_serve_price = (TextView) convertView
					.findViewById(R.id.tv_serve_price);
			holder.tv_take_money_price = (TextView) convertView
					.findViewById(R.id.tv_take_money_price);
			holder.ck_takemoney = (CheckBox) convertView
					.findViewById(R.id.ck_takemoney);

			// Visibility is set only on inflate. Because type never changes, recycled rows keep
			// the right visibility.
			if (!("allow".equals(type))) {
				holder.ck_takemoney.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// checkBox_map is refreshed on every bind, so a recycled row's checkbox is registered
		// again under the order number it now shows.
		Indent2 indent2 = list.get(position);

		// 把CheckBox存储到MAp集合中去，key是将要提现的订单编号
		checkBox_map.put(indent2.getDno(), holder.ck_takemoney);

		holder.tv_order_number.setText(indent2.getDno());
		// The price and service fee are set as returned; only the withdrawal amount goes through
		// the shared number formatter.
		holder.tv_price.setText(indent2.getPricecount());
		holder.tv_serve_price.setText(indent2.getServicemoney());
		holder.tv_take_money_price.setText(AppConstant.nformat.format(indent2
				.getMoney()));
		if ("allow".equals(type)) {

			// The checked state is restored from isSelected on every bind, because a recycled
			// CheckBox keeps whatever state the previous order left on it.
			if (isSelected.containsKey(indent2.getDno())) {
				holder.ck_takemoney.setChecked(true);
			} else {
				holder.ck_takemoney.setChecked(false);
			}
			
			 // A click listener does not fire for the setChecked calls just above. Each bind
			 // replaces any earlier listener on a recycled box and captures this row's position.
			 holder.ck_takemoney.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
			 // By the time onClick runs the box has already toggled. A checked box adds its order
			 // number with the value true, and an unchecked box removes the key. The listener
			 // receives the live map itself.
			 if (checkBox_map.get(list.get(position).getDno()).isChecked()) {
			 isSelected.put(list.get(position).getDno(), true);
			 } else {
			 isSelected.remove(list.get(position).getDno());
			 }
			 if (onCheckListener != null) {
			 onCheckListener.onCheckChange(isSelected);
			 }
			 }
			 });

		} else if ("have".equals(type)) {
			// 设置订单状态
			String statusStr = "";
			// Only statuses 0 and 1 set text and an icon; any other value leaves statusStr empty.
			switch (indent2.getStatus()) {
			case 0:
				statusStr = "[未处理]";
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.indent_daichuli);
				// setCompoundDrawables draws nothing for a drawable without bounds, so its bounds
				// are first set to its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.take_money_status_tv.setCompoundDrawables(drawable,
						null, null, null);
				break;

			case 1:
				statusStr = "[已完成]" + indent2.getFinishtime();
				Drawable drawable2 = context.getResources().getDrawable(
						R.drawable.indent_wancheng);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
				holder.take_money_status_tv.setCompoundDrawables(drawable2,
						null, null, null);
				
				break;
			}
			holder.take_money_status_tv.setText(statusStr);
		} else if ("wait".equals(type)) {
			holder.take_money_status_tv.setText("提现时间:" + indent2.getTaketime());
		}
		return convertView;
	}

	/**
	 * Returns the live selection map, so changes made by later clicks show up in it.
	 */
	public HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	private OnCheckListener onCheckListener;

	/**
	 * Called after every checkbox click in "allow" mode, with the full current selection.
	 */
	public interface OnCheckListener {
		public void onCheckChange(HashMap<String, Boolean> isSelected);
	}

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	class ViewHolder {
		TextView tv_order_number;
		TextView tv_price;
		TextView tv_serve_price;
		TextView tv_take_money_price;
		TextView take_money_status_tv;
		CheckBox ck_takemoney;
	}
}
