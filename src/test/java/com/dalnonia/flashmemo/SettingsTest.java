/*
 * Tests SettingActivity: the account entry for email and Weibo users, the Wi-Fi-only box and sync
 * interval saved into the app's preferences, the repeating sync alarm and its broadcast, and the
 * ways back to main or out to login. Preferences are found through their string-resource keys, and
 * the alarm is read with ShadowAlarmManager's peekNextScheduledAlarm, which leaves it scheduled.
 * The preference listeners are called directly, and each check then reads both the preference and
 * the app's stored value.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;

import com.dalnonia.flashmemo.activity.LoginActivity;
import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.activity.SettingActivity;
import com.dalnonia.flashmemo.function.ButtonPreference;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	static SettingActivity openSettings(MainActivity main) throws Exception {
		// Opens the settings from main's options menu and returns the SettingActivity that was
		// started.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		return next(main, SettingActivity.class);
	}

	@SuppressWarnings("deprecation")
	static Preference pref(SettingActivity settings, int key) {
		return settings.findPreference(settings.getString(key));
	}

	static ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void settingsShowTheAccountAndSaveTheWifiBoxAndTheInterval() throws Exception {
		MainActivity main = newUser();
		// The alarm is scheduled asynchronously after login. Its default repeat is 30 minutes,
		// which is 1,800,000 ms.
		waitFor(() -> alarm() != null);
		assertEquals(30 * 60000L, alarm().interval);
		SettingActivity settings = openSettings(main);
		assertEquals(app().getUserInfoPref().getEmail(), pref(settings, R.string.accountInfo).getTitle().toString());
		CheckBoxPreference wifi = (CheckBoxPreference) pref(settings, R.string.autoSync);
		ListPreference interval = (ListPreference) pref(settings, R.string.syncInterval);
		assertTrue(wifi.isChecked());
		assertEquals("30分钟", interval.getSummary().toString());

		// Calls the listener directly instead of clicking, so the box only shows false if the
		// listener sets it, as the asserts check.
		wifi.getOnPreferenceChangeListener().onPreferenceChange(wifi, false);
		assertFalse(wifi.isChecked());
		assertFalse(app().isAutoSyncWithWifi());

		// List value "3" stands for 2 hours. It is stored as 3, and the alarm moves to 120
		// minutes, which is 7,200,000 ms.
		interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "3");
		assertEquals("2小时", interval.getSummary().toString());
		assertEquals(3, (int) app().getAutoSyncInterval());
		// Rescheduling is asynchronous, hence the wait.
		waitFor(() -> alarm().interval == 120 * 60000L);
	}

	@Test
	public void aWeiboAccountShowsItsNickname() throws Exception {
		LoginActivity login = openLogin();
		// Logging in with the Weibo button makes a Weibo account, shown with its nickname instead
		// of an email.
		click(login, R.id.sinaweibologin);
		SettingActivity settings = openSettings(next(login, MainActivity.class));
		assertEquals(app().getUserInfoPref().getNickName(), pref(settings, R.string.accountInfo).getTitle().toString());
		assertEquals("新浪微博账号", pref(settings, R.string.accountInfo).getSummary().toString());
	}

	@Test
	public void theIntervalsBroadcastSyncsOnlyOnWifiWhenWifiOnlyIsOn() throws Exception {
		newUser();
		waitFor(() -> alarm() != null);
		// The first sync is due no sooner than about one interval from now.
		assertTrue(alarm().triggerAtTime > System.currentTimeMillis() + 29 * 60000L);
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Clears earlier toasts, so a null below means this broadcast showed none.
		ShadowToast.reset();
		// Fires the alarm's PendingIntent as the system would.
		alarm().operation.send();
		waitFor(() -> true);
		// Waits, sleeps, then waits again to give a sync every chance to report. On mobile data
		// with Wi-Fi only on, none may.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(null, SyncTest.toastText());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		alarm().operation.send();
		// On Wi-Fi the same broadcast syncs and shows the success toast.
		waitFor(() -> "同步成功".equals(SyncTest.toastText()));
	}

	@Test
	public void theAccountEntryLogsOutAndUpAndBackReturnToMain() throws Exception {
		MainActivity main = newUser();
		SettingActivity settings = openSettings(main);
		// Up from the action bar finishes settings and starts MainActivity.
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
		next(settings, MainActivity.class);

		settings = openSettings(main);
		// The back key does the same as up.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		next(settings, MainActivity.class);

		settings = openSettings(main);
		ButtonPreference account = (ButtonPreference) pref(settings, R.string.accountInfo);
		// Inflates the account row on its own, so its logout button can be clicked.
		View row = account.getView(null, null);
		row.findViewById(R.id.logout_pref).performClick();
		assertTrue(settings.isFinishing());
		LoginActivity login = next(settings, LoginActivity.class);
		// The login screen is shown with its sign-in button.
		assertNotEquals(null, login.findViewById(R.id.sign_in_button));
	}
}
