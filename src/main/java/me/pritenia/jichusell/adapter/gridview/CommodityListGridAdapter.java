/*
 * Feeds a grid of commodities: for each position it inflates or recycles a cell, then fills the
 * image, name, price per unit and stock from the caller's Commodity list. Tapping the image opens
 * a detail screen for that item. Cells are reused through a Holder stored in the view tag, so
 * every bind must reset each field it changes.
 */
package me.pritenia.jichusell.adapter.gridview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.commodity.CommodityInfoActivity;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.net.MyURL;

public class CommodityListGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, not copied. getCount and getView read it live, so it
	 * must not be null.
	 */
	private List<Commodity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CommodityListGridAdapter(Context context, List<Commodity> list) {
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
		// A null convertView means no cell is being recycled. The cell is inflated and its child
		// views are cached in a Holder in the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commodity_list_grid_item,
					null);
			holder = new Holder();

			holder.commodity_list_item_img_iv = (ImageView) convertView
					.findViewById(R.id.commodity_list_item_img_iv);
			holder.commodity_list_item_name_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_name_tv);
			holder.commodity_list_item_cost_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_cost_tv);
			holder.commodity_list_item_count_tv = (TextView) convertView
					.findViewById(R.id.commodity_list_item_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 赋值
		Commodity cd = list.get(position);
		imageLoader.displayImage(MyURL.getImgUrl(cd.getImg()),
				holder.commodity_list_item_img_iv, AppConstant.options);

		holder.commodity_list_item_name_tv.setText(cd.getName());
		holder.commodity_list_item_cost_tv
				.setText(AppConstant.nformat.format(cd.getCost())
						+ "元/" + cd.getUnit());

		// The low-stock threshold is 10: a count of 9 shows in red, 10 or more in the dark colour.
		// Both branches set the colour because a recycled cell would otherwise keep the previous
		// item's colour.
		if (cd.getCount() < 10) {
			holder.commodity_list_item_count_tv.setText("库存:" + cd.getCount());
			holder.commodity_list_item_count_tv.setTextColor(context
					.getResources().getColor(R.color.red));
		} else {
			holder.commodity_list_item_count_tv.setText("库存:" + cd.getCount());
			holder.commodity_list_item_count_tv.setTextColor(context
					.getResources().getColor(R.color.text_dark));
		}

		// A new listener replaces the one left from the cell's earlier position on every bind. At
		// click time it reads list.get(position) and sends that id under the key id.
		holder.commodity_list_item_img_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						CommodityInfoActivity.class).putExtra("id",
						list.get(position).getId()));

			}
		});
		return convertView;
	}

	private class Holder {
		protected TextView commodity_list_item_name_tv;
		protected ImageView commodity_list_item_img_iv;
		protected TextView commodity_list_item_cost_tv;
		protected TextView commodity_list_item_count_tv;
	}
}
