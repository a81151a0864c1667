/*
 * Holds one app platform entry (app id, platform name, authorization flag) filled from JSON.
 * LoginHelper registers a platform from each entry.
 */
package com.dalnonia.flashmemo.function;

import android.util.Log;

import com.dalnonia.simpleFunction.Common;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public class ShipyardPref {
	private String appid;
	private String appPlatformName;
	/**
	 * Defaults to false, so an entry without that key reads as unauthorized.
	 */
	private Boolean isAuthorized = false;

	public ShipyardPref() {

	}

	// Each JSON key is applied through its matching setter via reflection
	public ShipyardPref(JSONObject json) {
		try {
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String methodName = Common.setterMethodName(key);
				Object obj = json.get(key);
				// A null value leaves its field unset.
				if (JSONObject.NULL.equals(obj)) continue;
				// getMethod matches the value's runtime class exactly, so a JSON string reaches a
				// String setter and a JSON boolean a Boolean setter. A key without such a setter
				// throws, and the catch ends the loop, leaving later keys unapplied.
				Method method = this.getClass().getMethod(methodName,obj.getClass());
				method.invoke(this, obj);

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getName(), "ERROR", e);
		}
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public Boolean isAuthorized() {
		return isAuthorized;
	}

	public void setIsAuthorized(Boolean isAuthorized) {
		this.isAuthorized = isAuthorized;
	}

	public String getAppPlatformName() {
		return appPlatformName;
	}

	public void setAppPlatformName(String appPlatformName) {
		this.appPlatformName = appPlatformName;
	}
}
