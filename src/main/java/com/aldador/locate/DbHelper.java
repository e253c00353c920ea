package com.aldador.locate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the location cache database that LocationCache reads and writes: one row per cell or
 * Wi-Fi key with its position, accuracy, time and type.
 */
class DbHelper extends SQLiteOpenHelper {
	DbHelper(Context context) {
		super(context, "bd_net_lat_lng.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists bd_net_lat_lng(name text primary key, lat real, lng real, accu real, tm integer, dtype integer, ctype integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
