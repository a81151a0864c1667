package com.dalnonia.flashmemo.function;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The animations of the radial create menu.
 */
public class MyAnimations {
	/** 按钮自身中心旋转 */
	public static void getRotateAnimation(View view, float from, float to, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		view.startAnimation(rotate);
	}

	/**
	 * Opens the menu, moving each button out from the corner to its place on the quarter circle,
	 * or closes it when it is open. A tap on button i calls listener.onclick(i) and closes the
	 * menu.
	 */
	public static void startAnimations(final OnItemClickListener listener, final MenuItemView menu,
			final int durationMillis) {
		menu.open = !menu.open;
		for (int i = 0; i < menu.getChildCount(); i++) {
			final int index = i;
			View child = menu.getChildAt(i);
			float[] offset = menu.getOffset(i);
			child.setVisibility(menu.open ? View.VISIBLE : View.GONE);
			if (menu.open) {
				TranslateAnimation move = new TranslateAnimation(-offset[0], 0, -offset[1], 0);
				move.setDuration(durationMillis);
				child.startAnimation(move);
			}
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAnimations(listener, menu, durationMillis);
					listener.onclick(index);
				}
			});
		}
		menu.requestLayout();
	}
}
