/*
 * Follows the home-screen widget from the app's provider declaration, through the configuration
 * screen, to a tap on its text that opens the note editor. With nobody signed in, the editor hands
 * over to the login screen. A configuration screen started without a widget id ends cancelled.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalnonia.flashmemo.activity.EditAssetActivity;
import com.dalnonia.flashmemo.activity.LoginActivity;
import com.dalnonia.flashmemo.activity.ScreenShortcutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetTest extends AppTestBase {

	@Test
	public void configuringTheWidgetEndsWithOkAndItsTextOpensTheEditor() throws Exception {
		// get(0) needs the app to declare at least one receiver for widget updates. Its metadata
		// must name the shortcut widget's provider XML.
		ResolveInfo provider = app().getPackageManager().queryBroadcastReceivers(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName()),
				PackageManager.GET_META_DATA).get(0);
		assertEquals(R.xml.shortcutwidgtprovider, provider.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		// The shadow manager builds the widget's view from R.layout.shortcut_screen, and
		// getViewFor(widgetId) returns that view further down.
		int widgetId = shadowOf(manager).createWidget(AppWidgetProvider.class, R.layout.shortcut_screen);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ScreenShortcutActivity screen = Robolectric.buildActivity(ScreenShortcutActivity.class, configure).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result must carry back the id it was configured for; -1 stands for a missing extra.
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		shadowOf(manager).getViewFor(widgetId).findViewById(R.id.text).performClick();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(EditAssetActivity.class.getName(), opened.getComponent().getClassName());
		assertFalse(opened.hasExtra("id"));
		// Nobody has signed in yet: the editor hands over to the login screen.
		EditAssetActivity editor = Robolectric.buildActivity(EditAssetActivity.class, opened).setup().get();
		assertTrue(editor.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		// Started with no extras, the screen has no widget id to confirm.
		ScreenShortcutActivity withoutId = Robolectric.buildActivity(ScreenShortcutActivity.class).setup().get();
		assertTrue(withoutId.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(withoutId).getResultCode());
	}
}
