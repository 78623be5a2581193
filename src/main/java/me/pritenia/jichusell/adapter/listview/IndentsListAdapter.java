/*
 * Turns a list of Indent orders into list rows showing order number, status, user name and total
 * cost. It uses the same inflate-once, tag-cached Holder pattern as the other list adapters. The
 * status is turned into display text by a lookup in the IndentStatus map, and the total goes
 * through the shared number formatter.
 */
package me.pritenia.jichusell.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.Indent;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.IndentStatus;

public class IndentsListAdapter extends BaseAdapter {
	private Context context;
	private List<Indent> list;
	private LayoutInflater inflater;

	public IndentsListAdapter(Context context, List<Indent> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh inflate looks up the four TextViews. Recycled rows take them from the tag
		// that is set here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.orders_list_item, null);
			holder = new Holder();
			holder.indent_list_item_dno_tv = (TextView) convertView.findViewById(R.id.indent_list_item_dno_tv);
			holder.indent_list_item_state_tv = (TextView) convertView.findViewById(R.id.indent_list_item_state_tv);
			holder.indent_list_item_seller_tv = (TextView) convertView.findViewById(R.id.indent_list_item_seller_tv);
			holder.indent_list_item_cost_tv = (TextView) convertView.findViewById(R.id.indent_list_item_cost_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Indent indent = list.get(position);
		holder.indent_list_item_dno_tv.setText("订单编号:"+indent.getDno());
		// The status is converted to an Integer key for the map lookup. A status missing from the
		// map yields null, which TextView shows as empty text.
		holder.indent_list_item_state_tv.setText(IndentStatus.map.get(Integer.valueOf(indent.getStatus())));
		holder.indent_list_item_seller_tv.setText("买家:"+indent.getUsername());
		// Only the total cost is formatted; the order number and user name are concatenated after
		// their fixed labels as returned.
		holder.indent_list_item_cost_tv.setText("订单总价:"+AppConstant.nformat.format(indent.getMarketcost()));
		return convertView;
	}

	/**
	 * Caches the row's four TextViews between getView calls.
	 */
	private class Holder {
		TextView indent_list_item_dno_tv;
		TextView indent_list_item_state_tv;
		TextView indent_list_item_seller_tv;
		TextView indent_list_item_cost_tv;
	}
}
