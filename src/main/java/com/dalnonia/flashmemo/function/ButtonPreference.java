/*
 * Preference row whose bound view contains a button with id logout_pref; the click listener is
 * stored first and attached each time the row is bound.
 */
package com.dalnonia.flashmemo.function;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dalnonia.flashmemo.R;

public class ButtonPreference extends Preference {
	private Button button;
	private Context context;
	private View.OnClickListener clickListener;

	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ButtonPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		button = (Button) view.findViewById(R.id.logout_pref);

		// A listener set after binding only reaches the button on the next bind, and a null one
		// leaves it without a handler.
		button.setOnClickListener(clickListener);

	}
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}


}
