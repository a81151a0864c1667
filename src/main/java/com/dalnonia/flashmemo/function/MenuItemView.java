package com.dalnonia.flashmemo.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the buttons of the radial create menu at one corner (1 left top, 2 right top, 3 left
 * bottom, 4 right bottom). Open, they stand on a quarter circle of the radius around that corner;
 * closed, they are hidden.
 */
public class MenuItemView extends ViewGroup {
	private int position = 3;
	private float radius = 130.0F;
	boolean open = false;

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** The button's centre offset from the corner, x to the right and y downwards. */
	float[] getOffset(int index) {
		double angle = getChildCount() < 2 ? 0 : Math.PI / 2 * index / (getChildCount() - 1);
		float dx = (float) (radius * Math.cos(angle));
		float dy = (float) (radius * Math.sin(angle));
		boolean right = position == 2 || position == 4;
		boolean bottom = position == 3 || position == 4;
		return new float[] { right ? -dx : dx, bottom ? -dy : dy };
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		float[] corner = { (position == 2 || position == 4) ? r - l : 0, (position == 3 || position == 4) ? b - t : 0 };
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float[] offset = getOffset(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int cx = (int) (corner[0] + offset[0]), cy = (int) (corner[1] + offset[1]);
			int left = Math.max(0, Math.min(cx - w / 2, r - l - w));
			int top = Math.max(0, Math.min(cy - h / 2, b - t - h));
			child.layout(left, top, left + w, top + h);
			child.setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}
}
