package com.dalnonia.flashmemo.conservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the older plain "flashmemo.db" so copyData can read its rows; it never creates or changes
 * tables.
 */
class DatabaseOldOpenHelper extends SQLiteOpenHelper {

	public DatabaseOldOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
