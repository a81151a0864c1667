/*
 * Process-wide singleton that builds services by reflection, calling the constructor that takes a
 * single DatabaseOpenHelper; a class without such a constructor, or one whose constructor throws,
 * yields null after the error is logged.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import java.lang.reflect.Constructor;

final class ServiceFactory {

	private static ServiceFactory _instance = new ServiceFactory();

	public static ServiceFactory get_instance() {
		return _instance;
	}

	private ServiceFactory() {
	}

	public <TService> TService getService(Class<TService> serviceClass,DatabaseOpenHelper databaseOpenHelper) {
		TService t = null;
		try {
			Constructor<TService> ct = serviceClass.getDeclaredConstructor(DatabaseOpenHelper.class);
			t = ct.newInstance(databaseOpenHelper);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Error:", e);
		}
		return t;
	}
}
