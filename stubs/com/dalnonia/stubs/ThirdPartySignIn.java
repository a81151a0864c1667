package com.dalnonia.stubs;

import android.app.Activity;

import com.dalnonia.simpleFunction.Common;

/**
 * Stand-in for the Sina Weibo and Tencent QQ sign-in SDKs, which are not rebuilt here: it
 * authorizes at once and hands back an access token of that platform for this device.
 */
public class ThirdPartySignIn {
	public static String getAccessToken(Activity activity, String platform) {
		return platform + "-" + Common.getDeviceId();
	}
}
