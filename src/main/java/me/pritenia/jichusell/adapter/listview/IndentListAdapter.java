/*
 * Lists orders (Indent3), each row showing the order number, a coloured status label, its goods,
 * the order time, a goods count and a total. A row has two goods layouts: a single-item block with
 * name, price, unit, quantity and image, or a horizontal strip rebuilt with one small view per
 * item when the order has several. Either layout opens an order detail screen for that row's dno.
 * Rows are recycled through a ViewHolder in the tag.
 */
package me.pritenia.jichusell.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.indent.IndentInfoActivity;
import me.pritenia.jichusell.bean.Indent3;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.L;

public class IndentListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Indent3> lists;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds whichever order was bound last and is shared by all rows. Click handlers therefore
	 * read lists.get(position) instead of this field.
	 */
	private Indent3 cd;
	public final static int stat = View.GONE;
	public final static int stat2 = View.VISIBLE;

	public IndentListAdapter(Context context, List<Indent3> lists) {
		super();
		this.context = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A fresh inflation looks up each cached child once. The strip's inner LinearLayout is not
		// cached and is found again on every bind.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_vp_all, null);
			vh.rl = (RelativeLayout) convertView.findViewById(R.id.rlayout);
			vh.hs = (HorizontalScrollView) convertView
					.findViewById(R.id.hscrollView_goods);
			vh.indent_tv_order_number = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			vh.indent_tv_ps_condition = (TextView) convertView
					.findViewById(R.id.tv_ps_condition);
			vh.indent_tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			vh.indent_tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			vh.indent_tv_goods_unit = (TextView) convertView
					.findViewById(R.id.tv_goods_unit);
			vh.indent_tv_goods_num = (TextView) convertView
					.findViewById(R.id.tv_goods_num);
			vh.indent_tv_order_time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			vh.indent_tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
			vh.indent_tv_sum_price = (TextView) convertView
					.findViewById(R.id.tv_sum_price);
			vh.indent_commodity_item_img_iv = (ImageView) convertView
					.findViewById(R.id.iv_goods_iamges);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		cd = lists.get(position);
		vh.indent_tv_order_number.setText(cd.getDno());

		String statusStr = "";

		// Status codes 0 to 5 map to a label and a colour; for example, 2 gives 待收货 in yellow. Any
		// other code leaves the label empty and keeps whatever text colour the recycled row last
		// had.
		switch (cd.getStatus()) {
		case 0:
			statusStr = "已失效";
			vh.indent_tv_ps_condition.setTextColor(context.getResources()
					.getColor(R.color.gray_text));
			break;
		case 1:
			statusStr = "待付款";
			vh.indent_tv_ps_condition.setTextColor(context.getResources()
					.getColor(R.color.red));
			break;
		case 2:
			statusStr = "待收货";
			vh.indent_tv_ps_condition.setTextColor(context.getResources()
					.getColor(R.color.yellow));
			break;
		case 3:
			statusStr = "待评论";
			vh.indent_tv_ps_condition.setTextColor(context.getResources()
					.getColor(R.color.pinglun));
			break;
		case 4:
			statusStr = "已完成";
			vh.indent_tv_ps_condition.setTextColor(context.getResources()
					.getColor(R.color.blue));
			break;
		case 5:
			statusStr = "退货";
			vh.indent_tv_ps_condition.setTextColor(context.getResources()
					.getColor(R.color.red));
			break;
		default:
			break;
		}
		vh.indent_tv_ps_condition.setText(statusStr);

		System.out.println(cd.getGoods().size() + "------------->");
		// With exactly one item, the fixed block is shown and the strip hidden. Both visibilities
		// are set because a recycled row may come from a multi-item order. With no goods, neither
		// branch runs and both layouts keep their earlier visibility.
		if (cd.getGoods().size() == 1) {
			vh.hs.setVisibility(View.GONE);
			vh.rl.setVisibility(View.VISIBLE);
			vh.indent_tv_goods_name.setText(cd.getGoods().get(0).getName());
			// The cost is shown by plain string concatenation, without AppConstant.nformat.
			vh.indent_tv_goods_price.setText(cd.getGoods().get(0).getCost()
					+ "");
			vh.indent_tv_goods_unit.setText("元/" + cd.getGoods().get(0).getUnit());
			// Quantity reads X, then num, then the unit: for example, num 3 with unit 斤 gives X3斤.
			vh.indent_tv_goods_num.setText("X"
					+ cd.getGoods().get(0).getNum() + cd.getGoods().get(0).getUnit());
			imageLoader.displayImage(
					MyURL.getImgUrl(cd.getGoods().get(0).getImg()),
					vh.indent_commodity_item_img_iv, AppConstant.options);

			// The listener is replaced on each bind and looks up dno at click time, so it matches
			// the row's current position.
			vh.rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,
							IndentInfoActivity.class).putExtra("dno",
							lists.get(position).getDno()));
				}
			});

		} else if (cd.getGoods().size() > 1) {
			vh.hs.setVisibility(View.VISIBLE);
			vh.rl.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.scroll_llayout);
			// The strip must be cleared first. A recycled row may already hold another order's
			// item views, and new ones would otherwise be appended after them.
			ll.removeAllViews();
			for (int i = 0; i < cd.getGoods().size(); i++) {
				View viewScroll = inflater
						.inflate(R.layout.item_scrollview, null);
				TextView tv_goods_more_name = (TextView) viewScroll
						.findViewById(R.id.tv_goods_more_name);
				ImageView tv_goods_more_image = (ImageView) viewScroll
						.findViewById(R.id.tv_goods_more_image);
				tv_goods_more_name.setText(cd.getGoods().get(i).getName());
				imageLoader.displayImage(MyURL.getImgUrl(cd.getGoods().get(i).getImg()),
						 tv_goods_more_image, AppConstant.options);
				ll.addView(viewScroll);
			}

			// For multi-item orders, the detail launcher is attached to the inner LinearLayout
			// rather than to the single-item block.
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,
							IndentInfoActivity.class).putExtra("dno",
							lists.get(position).getDno()));
				}
			});
		}

		// addtime is in seconds. Multiplying by 1000L gives milliseconds as a long before
		// AppConstant.sdf formats it.
		vh.indent_tv_order_time.setText("" + AppConstant.sdf.format(new Date(cd.getAddtime() * 1000L)));
		L.i("========>" + cd.getAddtime());
		// The count is the number of goods entries, not the sum of their quantities.
		vh.indent_tv_num.setText(cd.getGoods().size() + "");
		vh.indent_tv_sum_price.setText(cd.getMarketcost() + "");

		return convertView;
	}

	public class ViewHolder {
		RelativeLayout rl;

		TextView indent_tv_order_number;
		TextView indent_tv_ps_condition;
		TextView indent_tv_goods_name;
		TextView indent_tv_goods_price;
		TextView indent_tv_goods_unit;
		TextView indent_tv_goods_num;
		TextView indent_tv_order_time;
		TextView indent_tv_num;
		TextView indent_tv_sum_price;

		HorizontalScrollView hs;

		ImageView indent_commodity_item_img_iv;
	}
}
