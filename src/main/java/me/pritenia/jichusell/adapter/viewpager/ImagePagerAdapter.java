/*
 * Feeds a ViewPager one centre-cropped, full-size ImageView for each picture path. MyURL.getImgUrl
 * turns each path into a URL, and the shared ImageLoader loads it asynchronously with
 * AppConstant.options. Views are built when the pager asks for a page and removed when it drops
 * one.
 */
package me.pritenia.jichusell.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.net.MyURL;

/**
 * The picture pager: one ImageView a picture path, loaded through the image loader.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> list;

	public ImagePagerAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(MyURL.getImgUrl(list.get(position)), imageView, AppConstant.options);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pairs with the addView in instantiateItem, so the container keeps no page the pager has
		// let go.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
