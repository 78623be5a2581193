/*
 * Animates ViewPager pages with shrinking, Y rotation and a sideways shift. Pages beyond one page
 * away sit at half scale, rotated 30 degrees and shifted a quarter of their width toward the
 * centre. Inside [-1,1] these values move linearly to full size, no rotation and no shift at
 * position 0.
 */
package me.pritenia.jichusell.adapter.viewpager.config;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ThreeDPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.5f;
	private static final float MIN_angle = 30;

	@Override
	public void transformPage(View view, float position) {

		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.

			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);

			// 旋转角度
			view.setRotationY(MIN_angle);

			// 位移
			view.setTranslationX(pageWidth / 4);

		} else if (position <= 0) { // [-1,0]
			// pageWidth / 4 is integer division done before the float multiply, so a 1081-pixel
			// page shifts by 270 * |position|. At -0.5 that is 135 pixels, with scale 0.75.
			view.setTranslationX(pageWidth / 4 * Math.abs(position));
			view.setScaleX(0.5f + (1 - Math.abs(position)) * (0.5f));
			view.setScaleY(0.5f + (1 - Math.abs(position)) * (0.5f));
			view.setRotationY(MIN_angle * Math.abs(position));

		} else if (position <= 1) { // (0,1]
			view.setScaleX((1 - position) * (1 - MIN_SCALE) + MIN_SCALE);
			view.setScaleY((1 - position) * (1 - MIN_SCALE) + MIN_SCALE);
			view.setTranslationX(-pageWidth / 4 * Math.abs(position));
			view.setRotationY(Math.abs(position) * -MIN_angle);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.

			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);
			view.setRotationY(-MIN_angle);
			view.setTranslationX(-pageWidth / 4);
		}
	}
	
}
