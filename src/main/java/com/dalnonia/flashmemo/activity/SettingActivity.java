/*
 * Builds the settings screen from an XML preference resource, filling it from the shared FMContext
 * application object and writing changes back to it. Each change to the Wi-Fi sync checkbox or the
 * sync interval list updates FMContext and then calls commit on it. A change of interval also
 * broadcasts DaemonService.SYNC_UPDATE to MainActivity.SyncReceiver. The Back key and the action
 * bar Up button both start MainActivity and finish this screen. The account entry calls
 * changeAutoLoginFile, sets the current page to 1 and moves to LoginActivity.
 */
package com.dalnonia.flashmemo.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.function.ButtonPreference;
import com.dalnonia.flashmemo.function.FMContext;
import com.dalnonia.flashmemo.function.UpdateApp;
import com.dalnonia.flashmemo.function.UserInfoPref;
import com.dalnonia.flashmemo.service.DaemonService;

@SuppressLint("NewApi")
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
																	Preference.OnPreferenceClickListener {
	private CheckBoxPreference autoSyncWithWifiPref;
	private ListPreference syncIntervalPref;
	private ButtonPreference accountPref;
	private Preference appVersion;
	private String wifiKey, intervalKey;
	private FMContext context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
		actionBar.setTitle(R.string.settings);
		addPreferencesFromResource(R.xml.flashmemo_preference);
		
		// The cast needs the application class to be FMContext; every later read and write of
		// settings goes through this object.
		context = (FMContext)getApplicationContext();

		UserInfoPref info = context.getUserInfoPref();
		
		accountPref = (ButtonPreference)findPreference(getResources().getString(R.string.accountInfo));
		accountPref.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.changeAutoLoginFile();
				context.setCurrentPage(1);
				Intent itent = new Intent();
				itent.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(itent);
				SettingActivity.this.finish();
				
				SettingActivity.this.getCacheDir();
			}
		});
		String account = "";
		String accountTitle = "";
		
		// "2001" is a Sina Weibo account, "2002" a Tencent QQ account
		String accountType = info.getAccountType();
		if ("2001".equals(accountType)) {
			account = info.getNickName();
			accountTitle = "新浪微博账号";
		} 
		else if ("2002".equals(accountType)) {
			account = info.getNickName();
			accountTitle = "腾讯QQ账号";
		} 
		else {
			account = info.getEmail();
			// For other account types the email is shown as the title, and the summary text from
			// the XML is kept as the label.
			accountTitle = accountPref.getSummary().toString();
		}
		
		accountPref.setTitle(account);
		accountPref.setSummary(accountTitle);
		
		wifiKey = getResources().getString(R.string.autoSync);
		autoSyncWithWifiPref = (CheckBoxPreference)findPreference(wifiKey);
		autoSyncWithWifiPref.setOnPreferenceChangeListener(this);
		autoSyncWithWifiPref.setChecked(context.isAutoSyncWithWifi());
		
		intervalKey = getResources().getString(R.string.syncInterval);
		syncIntervalPref = (ListPreference)findPreference(intervalKey);
		syncIntervalPref.setOnPreferenceChangeListener(this);
		// The stored interval is an index into the list entries, not a list value.
		int val = context.getAutoSyncInterval();
				
		// The stored index must lie inside the entries array; for example, 1 shows the second
		// entry.
		syncIntervalPref.setSummary(syncIntervalPref.getEntries()[val].toString());
		
		appVersion = findPreference("appVersion");
		appVersion.setSummary(context.getAppVersion());
		appVersion.setOnPreferenceClickListener(this);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent itent = new Intent();
			itent.setClass(SettingActivity.this, MainActivity.class);
			startActivity(itent);
			SettingActivity.this.finish();


			break;
		}
		// True is returned for every menu item, so no item reaches the default handling.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to a fresh MainActivity rather than plain back-stack navigation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent itent = new Intent();
			itent.setClass(SettingActivity.this, MainActivity.class);
			startActivity(itent);
			SettingActivity.this.finish();

			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String currentPref = preference.getKey();
		
		if (wifiKey.equals(currentPref)) {
			autoSyncWithWifiPref.setChecked(!autoSyncWithWifiPref.isChecked());
			// The new value is read through its string form, so "true" gives true and any other
			// text gives false.
			context.setAutoSyncWithWifi(new Boolean(newValue.toString()));
		}
		else if (intervalKey.equals(currentPref)) {
			// findIndexOfValue gives -1 when the value is not among the list values, and that -1
			// would be stored.
			int val = syncIntervalPref.findIndexOfValue(newValue.toString());
			context.setAutoSyncInterval(val);
			
			// The summary index comes from parsing the value itself, so the list values must be
			// the numbers "0", "1" and so on; a value of "2" shows the third entry.
			syncIntervalPref.setSummary(syncIntervalPref.getEntries()[Integer.parseInt(newValue.toString())].toString());

			Intent intent = new Intent(DaemonService.SYNC_UPDATE);
			// The explicit class makes the broadcast reach only the receiver inside MainActivity.
			intent.setClass(this, MainActivity.SyncReceiver.class);
			this.sendBroadcast(intent);
		}
		
		//把在内存中生成的上次设置记录在文件中 
		context.commit();
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		if (preference == appVersion) {
			// The helper comes from MainActivity's static instance, so a MainActivity must already
			// exist when the version entry is tapped.
			UpdateApp app = new UpdateApp(this, MainActivity.getInstance().getHelper(), context.getTicket(), 
						context.getAppVersion(),false);
			app.checkUpdate();
		}
		
		return true;
	}

	
}
