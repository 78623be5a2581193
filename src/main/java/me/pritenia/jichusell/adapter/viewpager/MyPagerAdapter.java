/*
 * Pages through a fixed list of prebuilt views in a ViewPager. A page's view is added when the
 * pager needs it and removed when the page is destroyed, and the view itself serves as the page
 * key.
 */
package me.pritenia.jichusell.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private List<View> lisViews;
	private Context context;

	public MyPagerAdapter(List<View> lisViews, Context context) {
		this.lisViews = lisViews;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lisViews.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(lisViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(lisViews.get(position), 0);
		// Returning the view itself lets isViewFromObject match pages by identity.
		return lisViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
