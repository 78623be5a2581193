/*
 * Gives a ViewPager a fixed list of fragments by position. FragmentPagerAdapter keeps each created
 * fragment in the FragmentManager, so the list order must match the page order.
 */
package me.pritenia.jichusell.adapter.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The order pager: pages through a fixed list of fragments.
 */
public class SeViewPager extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public SeViewPager(FragmentManager fm, List<Fragment> fragments, Context context) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the manager holds no fragment for this position yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
