/*
 * Binds each commodity line of an order into a reusable row view for a list. getView inflates the
 * row layout once, caches its child views in a Holder stored as the view's tag, and on every call
 * fills them from the GoodsCommodity at that position. The image is loaded asynchronously through
 * the shared ImageLoader singleton, using a URL built from the item's image field. Price and
 * quantity are both shown with the item's unit appended.
 */
package me.pritenia.jichusell.adapter.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.jsonbean.GoodsCommodity;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.net.MyURL;

public class IndentsCommodityListAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsCommodity> list;
	private LayoutInflater inflater;
	/**
	 * ImageLoader.getInstance returns the library's single shared instance, so this adapter shares
	 * its cache and configuration with any other user of the loader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public IndentsCommodityListAdapter(Context context,
			List<GoodsCommodity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows the backing list directly, so changes to that list only show after
		// notifyDataSetChanged.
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
		// A null convertView means no recycled row is available. Otherwise the Holder tag saved
		// when that row was first inflated is reused, which avoids repeating the findViewById
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.indent_commodity_item, null);
			holder = new Holder();
			holder.indent_commodity_item_img_iv = (ImageView) convertView
					.findViewById(R.id.indent_commodity_item_img_iv);
			holder.indent_commodity_item_name_tv = (TextView) convertView
					.findViewById(R.id.indent_commodity_item_name_tv);
			holder.indent_commodity_item_cost_tv = (TextView) convertView
					.findViewById(R.id.indent_commodity_item_cost_tv);
			holder.indent_commodity_item_num_tv = (TextView) convertView
					.findViewById(R.id.indent_commodity_item_num_tv);
			holder.indent_info_leave_message_tv = (TextView) convertView
					.findViewById(R.id.indent_info_leave_message_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GoodsCommodity cd = list.get(position);
		// Every bind sets the image, texts and message again, because a recycled row still shows
		// the previous item's values.
		imageLoader.displayImage(MyURL.getImgUrl(cd.getGoodsimg()), holder.indent_commodity_item_img_iv, AppConstant.options);
		holder.indent_commodity_item_name_tv.setText(cd.getGoodsname());
		// Cost goes through the shared number format before the unit is appended. The quantity on
		// the next line is concatenated raw, so a num of 2 with unit "kg" shows "2kg".
		holder.indent_commodity_item_cost_tv.setText(AppConstant.nformat.format(cd.getGoodscost())+cd.getGoodsunit());
		holder.indent_commodity_item_num_tv.setText(cd.getGoodsnum()+cd.getGoodsunit());
		String temp_leave_message = cd.getGoodscomment();
		// TextUtils.isEmpty treats both null and "" as empty, so either case shows the fixed
		// no-message text instead of the prefixed comment.
		if (TextUtils.isEmpty(temp_leave_message)) {
			holder.indent_info_leave_message_tv.setText("买家没有留言");
		} else {
			holder.indent_info_leave_message_tv.setText("买家留言：\n"+cd.getGoodscomment());
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row can be rebound without searching its view
	 * hierarchy again.
	 */
	private class Holder {
		ImageView indent_commodity_item_img_iv;
		TextView indent_commodity_item_name_tv;
		TextView indent_commodity_item_cost_tv;
		TextView indent_commodity_item_num_tv;
		TextView indent_info_leave_message_tv;
	}
}
