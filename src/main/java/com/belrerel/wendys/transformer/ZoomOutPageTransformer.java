package com.belrerel.wendys.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they move away from the centre: the page in view is at full size, a
 * page one full width away at MIN_SCALE and MIN_ALPHA, and pages further off are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// Only alpha is set; scale and translation keep their last values until the page
			// returns to range.
			page.setAlpha(0f);
			return;
		}
		float offset = Math.abs(position);
		// E.g. position 0.5: scale 0.925, alpha 0.75.
		float scale = 1 - (1 - MIN_SCALE) * offset;
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Pull the shrunk page back toward the centre, so the gap between pages stays small.
		page.setTranslationX(-position * page.getWidth() * (1 - scale) / 2);
		page.setAlpha(1 - (1 - MIN_ALPHA) * offset);
	}
}
