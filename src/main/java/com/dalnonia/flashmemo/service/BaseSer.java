package com.dalnonia.flashmemo.service;

import android.database.sqlite.SQLiteDatabase;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;

/**
 * Base of the server-side services: the helper, its writable database and a log tag.
 */
public class BaseSer {
	protected final String TAG = getClass().getName();
	protected DatabaseOpenHelper helper;
	protected SQLiteDatabase db;

	public BaseSer(DatabaseOpenHelper helper) {
		this.helper = helper;
		this.db = helper.getWritableDatabase();
	}
}
