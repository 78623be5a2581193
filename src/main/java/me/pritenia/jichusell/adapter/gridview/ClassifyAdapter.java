/*
 * Backs a grid of subcategory names, with one centred TextView 40dp tall for each Classify2. The
 * cell whose id equals the static ClassifyDialogView.checkClassifyId gets white text on the theme
 * colour, and every other cell gets gray text on white. The list is held as given, so changes to
 * it show after notifyDataSetChanged.
 */
package me.pritenia.jichusell.adapter.gridview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.Classify2;
import me.pritenia.jichusell.util.DensityUtils;
import me.pritenia.jichusell.view.ClassifyDialogView;

/**
 * The subcategory grid: one text cell a subcategory, the checked one in the theme colour.
 */
public class ClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<Classify2> list;

	public ClassifyAdapter(Context context, List<Classify2> list) {
		this.context = context;
		this.list = list;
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells arrive as convertView; only a new cell needs gravity and layout params,
		// since a recycled view keeps them.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 40)));
		}
		Classify2 classify = list.get(position);
		tv.setText(classify.getName());
		// Both branches set text colour and background, because a recycled cell may still carry
		// the checked look from another position.
		if (ClassifyDialogView.checkClassifyId.equals(classify.getId())) {
			tv.setTextColor(context.getResources().getColor(R.color.white));
			tv.setBackgroundResource(R.color.theme_color);
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.gray_text));
			tv.setBackgroundResource(R.color.white);
		}
		return tv;
	}
}
