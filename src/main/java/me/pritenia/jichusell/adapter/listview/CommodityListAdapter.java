/*
 * Lists commodities in rows showing an image, name, monthly sales, a description, price per unit,
 * stock and a delisted label. Each row reuses a Holder from the view tag. Every bind sets each
 * field, including colours and visibility, because a recycled row still carries the previous
 * item's state. Unlike the grid adapter, these rows attach no click handling.
 */
package me.pritenia.jichusell.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.net.MyURL;

public class CommodityListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Commodity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CommodityListAdapter(Context context, List<Commodity> list) {
		super();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			// The row is inflated only when none is being recycled. Its seven child views are
			// looked up once and kept in the Holder.
			convertView = inflater.inflate(R.layout.commodity_list_item, null);
			holder = new Holder();

			holder.commodity_list_item_img_iv = (ImageView) convertView
					.findViewById(R.id.commodity_list_item_img_iv);
			holder.commodity_list_item_name_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_name_tv);
			holder.commodity_list_item_monthCount_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_monthCount_tv);
			holder.commodity_list_item_market_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_market_tv);
			holder.commodity_list_item_cost_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_cost_tv);
			holder.commodity_list_item_count_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_count_tv);
			holder.commodity_list_item_show_com_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_show_com_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 赋值
		Commodity cd = list.get(position);
		// The img field is turned into a loadable address by MyURL.getImgUrl and loaded with the
		// shared AppConstant.options.
		imageLoader.displayImage(MyURL.getImgUrl(cd.getImg()),
				holder.commodity_list_item_img_iv, AppConstant.options);

		holder.commodity_list_item_name_tv.setText(cd.getName());
		holder.commodity_list_item_monthCount_tv.setText("本月销量:"
				+ cd.getMonthCount());
		// This view shows the instro field of the commodity.
		holder.commodity_list_item_market_tv.setText(cd.getInstro());
		holder.commodity_list_item_cost_tv
				.setText(AppConstant.nformat.format(cd.getCost())
						+ "元/" + cd.getUnit());

		// The low-stock threshold is 10: a count of 9 shows in red, 10 or more in the dark colour.
		// Both branches must set the colour because rows are recycled.
		if (cd.getCount() < 10) {
			holder.commodity_list_item_count_tv.setText("库存:" + cd.getCount());
			holder.commodity_list_item_count_tv.setTextColor(context
					.getResources().getColor(R.color.red));
		} else {
			holder.commodity_list_item_count_tv.setText("库存:" + cd.getCount());
			holder.commodity_list_item_count_tv.setTextColor(context
					.getResources().getColor(R.color.text_dark));
		}

		// A show_com of 0 marks the item as delisted and shows the 已下架 label. Any other value
		// hides the label with INVISIBLE, which keeps its space in the layout, unlike GONE.
		if (cd.getShow_com() == 0) {
			holder.commodity_list_item_show_com_tv.setVisibility(View.VISIBLE);
			holder.commodity_list_item_show_com_tv.setText("已下架");
		} else {
			holder.commodity_list_item_show_com_tv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class Holder {
		protected TextView commodity_list_item_name_tv;
		protected ImageView commodity_list_item_img_iv;
		protected TextView commodity_list_item_monthCount_tv;
		protected TextView commodity_list_item_market_tv;
		protected TextView commodity_list_item_cost_tv;
		protected TextView commodity_list_item_count_tv;
		protected TextView commodity_list_item_show_com_tv;
	}
}
