package com.dalnonia.flashmemo.function;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar of the used share of the account's space.
 */
public class FMProgressBar extends ProgressBar {
	public FMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
