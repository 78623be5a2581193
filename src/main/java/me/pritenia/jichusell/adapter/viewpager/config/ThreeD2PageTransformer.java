/*
 * Animates ViewPager pages by their position. Pages more than one page away sit at scale 1.4,
 * alpha 0.4 and a 30-degree Y rotation, positive on the left and negative on the right. Pages in
 * [-1,1] move linearly from those values toward scale 1, alpha 1 and no rotation at position 0.
 */
package me.pritenia.jichusell.adapter.viewpager.config;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ThreeD2PageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 1.4f;
	private static final float MIN_alpha = 0.4f;
	private static final float MIN_angle = 30;

	@Override
	public void transformPage(View view, float position) {

		view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.

			view.setAlpha(1);

			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);

			// 旋转角度
			view.setRotationY(MIN_angle);

			view.setAlpha(MIN_alpha);
		} else if (position <= 0) { // [-1,0]
			// At position -0.5 the scale is 0.5 * (1 - 1.4) + 1.4 = 1.2, the rotation is 30 * 0.5
			// = 15 degrees and the alpha is 0.4 + 0.6 * 0.5 = 0.7.
			view.setScaleX((1 - (-position)) * (1 - MIN_SCALE) + MIN_SCALE);
			view.setScaleY(MIN_SCALE + (1 - (-position)) * (1 - MIN_SCALE));
			view.setRotationY(MIN_angle * Math.abs(position));

			view.setAlpha(MIN_alpha + (0.6f * (1 - (-position))));
		} else if (position <= 1) { // (0,1]
			// Fade the page out.
			view.setScaleX((1 - position) * (1 - MIN_SCALE) + MIN_SCALE);
			view.setScaleY((1 - position) * (1 - MIN_SCALE) + MIN_SCALE);
			view.setRotationY(Math.abs(position) * -MIN_angle);

			view.setAlpha(MIN_alpha + (0.6f * (1 - position)));
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.

			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);
			view.setRotationY(-MIN_angle);
			view.setAlpha(MIN_alpha);
		}
	}
}
