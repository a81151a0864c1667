/*
 * Application-wide session holder backed by a SharedPreferences file whose name starts with "s_"
 * in the app's shared_prefs folder. onCreate calls init with no key to reopen such a file, and
 * init with one id creates it instead. Setters buffer values in one shared editor that only commit
 * applies, while most getters return the in-memory field first and fall back to the stored value.
 * User id and app id are mirrored into static PublicVariable fields, and the category ids and
 * current page live only in memory.
 */
package com.dalnonia.flashmemo.function;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dalnonia.flashmemo.publiceObject.PublicVariable;

import java.io.File;

// 供全局存储用户信息的类
public class FMContext extends Application {
	private String deviceID = null;
	/**
	 * autoLogin, autoSyncWithWifi and autoSyncInterval are written by their setters, but
	 * isAutoLogin, isAutoSyncWithWifi and getAutoSyncInterval read only the preferences, so a new
	 * value shows there only after commit has applied it.
	 */
	private Boolean autoLogin = false;
	private Integer id; // 数据库保存的id号，可以用于创建文件名
	/**
	 * Set only by init; setters need the editor from that same call, and getters such as getOpenId
	 * and getAutoSyncInterval read this directly, so init must have found or created a file first.
	 */
	private SharedPreferences sPreference;
	private SharedPreferences.Editor editor;
	private UserInfoPref userInfo;
	private String openId;
	private Long expireTime;
	private String token;
	private String password;
	private String ticket;
	private String currentPrimaryCategoryId = "";
	private String currentSelectedCategoryId = "";
	private String defaultCategoryId ="";
	private Boolean autoSyncWithWifi;
	private Integer autoSyncInterval = 1;
	private Integer currentPage = 1;
	private String recycleCategoryId = "";
	private Boolean primary = false;
	private static String TAG = FMContext.class.getSimpleName();
	private String appVersion;
	private FMHandler publicHandler;

	public FMHandler getPublicHandler() {
		return publicHandler;
	}

	public void setPublicHandler(FMHandler publicHandler) {
		this.publicHandler = publicHandler;
	}

	public UserInfoPref getUserInfoPref() {
		return userInfo;
	}

	public FMContext() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		deviceID = Build.SERIAL;
		init();
		PackageManager manager = getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to a fixed version string when the package lookup fails, so appVersion
			// still gets a value.
			appVersion = "1.1.101";
		}
		Log.d(TAG, "设备号:" + deviceID + "\n版本号:" + appVersion);
	}

	public void init(Integer... key) {
		// The scan opens the first file whose name begins with s_, stripping the extension, so
		// s_42_pref.xml opens the preferences named s_42_pref; dir.exists skips the listing when
		// the folder is not there yet.
		File dir = new File(getPrefDir());
		if (dir.exists()) {
			String[] files = dir.list();
			for (String fileName : files) {
				if (fileName.startsWith("s_")) {
					String authanticationFileName = fileName.substring(0,
							fileName.lastIndexOf("."));
					sPreference = getSharedPreferences(authanticationFileName,
							MODE_MULTI_PROCESS);
					primary = true;
					break;
				}
			}
		}
		// With no key and a file found, the session is restored, with id defaulting to 0 and
		// PublicVariable.userId then set to "0"; with no file found nothing loads and editor stays
		// unset.
		if (key.length == 0 && sPreference != null) {
			autoLogin = sPreference.getBoolean("autoLogin", false);
			id = sPreference.getInt("id", 0);
			String uInfo = sPreference.getString("userInfo", "");
			userInfo = new UserInfoPref(uInfo);
			PublicVariable.userId = id.toString();
			PublicVariable.appId = userInfo.getCurrentAppid();
			editor = sPreference.edit();
		} else if (key.length == 1) {
			Integer id = key[0];
			sPreference = getSharedPreferences("s_" + id + "_pref",
					MODE_PRIVATE);
			editor = sPreference.edit();
			setPrimary(true);
			setAutoSyncWithWifi(true);
			setId(id);
			this.commit();
		}
	}

	/**
	 * Applies all buffered edits asynchronously and returns this for chaining, as in
	 * setToken(t).setTicket(x).commit(); with no preferences open nothing is written.
	 */
	public FMContext commit() {
		if (sPreference != null)
			editor.apply();
		return this;
	}

	public SharedPreferences getPreferences() {
		return this.sPreference;
	}

	public FMContext setId(Integer id) {
		this.id = id;
		PublicVariable.userId = id.toString();
		editor.putInt("id", id);
		return this;
	}

	public Integer getId() {
		if (id == null) {
			id = sPreference.getInt("id", 0);
		}
		return id;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public FMContext setUserInfoPref(UserInfoPref userInfo) {
		this.userInfo = userInfo;
		PublicVariable.userId = userInfo.getUid().toString();
		PublicVariable.appId = userInfo.getCurrentAppid();
		// init passes this string back to new UserInfoPref on the next start.
		editor.putString("userInfo", userInfo.toString());
		return this;
	}

	/** The app's shared preferences folder, which init and changeAutoLoginFile scan for "s_" files. */
	public String getPrefDir() {
		return new File(getApplicationInfo().dataDir, "shared_prefs").getAbsolutePath();
	}

	public Boolean isAutoLogin() {
		return sPreference != null && sPreference.getBoolean("autoLogin", false);
	}

	public FMContext setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
		editor.putBoolean("autoLogin", autoLogin);
		return this;
	}

	public boolean isPrimary() {
		return primary;
	}

	public FMContext setPrimary(boolean primary) {
		this.primary = primary;
		return this;
	}

	public String getOpenId() {
		return openId == null ? sPreference.getString("openId", "") : openId;
	}

	public FMContext setOpenId(String openId) {
		this.openId = openId;
		editor.putString("openId", openId);
		return this;
	}

	public Long getExpireTime() {
		return expireTime == null ? sPreference.getLong("expireTime", 0)
				: expireTime;
	}

	public FMContext setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
		editor.putLong("expireTime", expireTime);
		return this;
	}

	public String getToken() {
		return token == null ? sPreference.getString("token", "") : token;
	}

	public FMContext setToken(String token) {
		this.token = token;
		editor.putString("token", token);
		return this;
	}

	public String getPassword() {
		return password == null ? sPreference.getString("password", "")
				: password;
	}

	public FMContext setPassword(String password) {
		this.password = password;
		editor.putString("password", password);
		return this;
	}

	public String getTicket() {
		// Unlike getToken, this tolerates a missing preferences file: with no field and no file it
		// returns null rather than an empty string.
		return ticket == null && sPreference != null ? sPreference.getString(
				"ticket", "") : ticket;
	}

	public FMContext setTicket(String ticket) {
		this.ticket = ticket;
		editor.putString("ticket", ticket);
		return this;
	}

	public boolean isAutoSyncWithWifi() {
		return sPreference
				.getBoolean("autoSyncWithWifi", false);
	}

	public FMContext setAutoSyncWithWifi(boolean autoSyncWithWifi) {
		this.autoSyncWithWifi = autoSyncWithWifi;
		editor.putBoolean("autoSyncWithWifi", autoSyncWithWifi);
		return this;
	}

	public Integer getAutoSyncInterval() {
		return sPreference.getInt("autoSyncInterval", 1);
	}

	public FMContext setAutoSyncInterval(Integer autoSyncInterval) {
		this.autoSyncInterval = autoSyncInterval;
		editor.putInt("autoSyncInterval", autoSyncInterval);
		return this;
	}

	public boolean changeAutoLoginFile() {
		boolean result = false;
		try {
			File dir = new File(getPrefDir());
			// Each s_ file is renamed without its prefix, e.g. s_42_pref.xml to 42_pref.xml, so
			// the next init scan skips it; the open editor is then cleared and written
			// synchronously. The result is true whenever no exception occurs, even with no s_ file
			// present.
			if (dir.isDirectory() && dir.list().length > 0) {
				String[] toDelete = dir.list();
				for (String name : toDelete) {
					if (name.startsWith("s_")) {
						File preFile = new File(dir, name);
						String fileName = preFile.getName();
						String newName = fileName.substring(2);
						preFile.renameTo(new File(dir, newName));
						editor.clear().commit();
						deleteFile(fileName);
						preFile.delete();
					}
				}
			}
			setPrimary(false);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Utils", "Error", e);
		}
		return result;
	}

	public boolean isOpened() {
		// This flag lives in a preferences file apart from the per-user one, so it does not depend
		// on init having run.
		SharedPreferences sp = getSharedPreferences("", MODE_PRIVATE);
		if (sp != null) {
			return sp.getBoolean("isOpened", false);
		}
		return false;
	}

	public void setOpened() {
		SharedPreferences sp = getSharedPreferences("", MODE_PRIVATE);
		sp.edit().putBoolean("isOpened", true).commit();
	}

	public String getCurrentPrimaryCategoryId() {
		return currentPrimaryCategoryId;
	}

	public void setCurrentPrimaryCategoryId(String currentPrimaryCategoryId) {
		this.currentPrimaryCategoryId = currentPrimaryCategoryId;
	}

	public String getCurrentSelectedCategoryId() {
		return currentSelectedCategoryId;
	}

	public void setCurrentSelectedCategoryId(String currentSelectedCategoryId) {
		this.currentSelectedCategoryId = currentSelectedCategoryId;
	}

	public String getRecycleCategoryId() {
		return recycleCategoryId;
	}

	public void setRecycleCategoryId(String recycleCategoryId) {
		this.recycleCategoryId = recycleCategoryId;
	}

	public String getDefaultCategoryId() {
		return defaultCategoryId;
	}

	public void setDefaultCategoryId(String defaultCategoryId) {
		this.defaultCategoryId = defaultCategoryId;
	}

	/**
	 * volatile makes a flag set on one thread visible to reads on other threads without locking.
	 */
	private volatile boolean iSynced = false;
	public boolean iSynced() {return iSynced;}
	public void setSynced(boolean synced) {iSynced = synced;}
	public Integer getCurrentPage() {return currentPage;}
	public void setCurrentPage(Integer currentPage) {this.currentPage = currentPage;}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String version) {
		this.appVersion = version;
	}

	public boolean initState = false;
}
