package com.dalnonia.flashmemo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.dalnonia.flashmemo.function.Callback;

/**
 * Finds where the device is. The Baidu location SDK is not to be had here, so the platform's
 * LocationManager does the work: its freshest last known fix goes to callback.onComplete as text.
 */
public class BaiDuLocation {
	private Context context;
	private Callback callback;

	public BaiDuLocation(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void requstLocation() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (Exception ex) {
			Log.e("BaiDuLocation", "requstLocation error", ex);
		}
		callback.onComplete(best == null ? "无法获取位置"
				: best.getLatitude() + "," + best.getLongitude());
	}
}
