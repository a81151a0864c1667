package com.dalnonia.flashmemo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalnonia.flashmemo.function.FMContext;

/**
 * Keeps the automatic sync going: it broadcasts SYNC_START every sync interval chosen in the
 * settings. SYNC_UPDATE asks the bound service to schedule again after the interval changed.
 */
public class DaemonService extends Service {
	public static final String SYNC_START = "com.dalnonia.flashmemo.SYNC_START";
	public static final String SYNC_UPDATE = "com.dalnonia.flashmemo.SYNC_UPDATE";
	/** Minutes of each entry of R.array.sync_interval, in the same order. */
	private static final int[] INTERVAL_MINUTES = { 15, 30, 60, 120, 240 };

	private final IBinder binder = new DaemonBinder();

	public class DaemonBinder extends Binder {
		public DaemonService getService() {
			return DaemonService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** (重新)安排自动同步 */
	public void autoSync() {
		int position = ((FMContext) getApplicationContext()).getAutoSyncInterval();
		long interval = INTERVAL_MINUTES[position] * 60000L;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(SYNC_START), 0);
		alarmManager.cancel(pending);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pending);
	}
}
