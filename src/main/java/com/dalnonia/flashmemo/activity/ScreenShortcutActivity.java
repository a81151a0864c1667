package com.dalnonia.flashmemo.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalnonia.flashmemo.R;

/**
 * Configuration screen for the shortcut widget; it makes a tap on the widget's text open
 * EditAssetActivity.
 */
public class ScreenShortcutActivity extends Activity {
	int mAppWidgetId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		RemoteViews view = new RemoteViews(getPackageName(), R.layout.shortcut_screen);
		Log.i("widget", "start");
		// Cancelled is reported first, so the host drops the widget if this screen closes without
		// a widget id; once the widget is updated the result turns to OK.
		setResult(RESULT_CANCELED);
		
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if (extra != null) {
			// Without extras the id stays 0, which equals INVALID_APPWIDGET_ID.
			mAppWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
			finish();
			return;
		}
		
		Intent newMemo = new Intent(this, EditAssetActivity.class);
		PendingIntent pending = PendingIntent.getActivity(this, 0, newMemo, 0);
		view.setOnClickPendingIntent(R.id.text, pending);
		
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(mAppWidgetId, view);
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
		finish();
		
	}
}
