/*
 * Stores one cached position per name in the SQLite table bd_net_lat_lng, using a writable
 * database that open() obtains from DbHelper and close() releases. Reads and writes do nothing
 * until open() has run, and query() then returns null. save() and upsert() look the name up with
 * query() first, then insert a new row or update the existing one.
 */
package com.aldador.locate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class LocationCache {

    DbHelper dbHelper = null;
    SQLiteDatabase database = null;
    Context context;

    public LocationCache(Context context) {
        this.context = context;
        dbHelper = new DbHelper(this.context);
    }

    /**
     * Once the field is null, further calls return at once; open() relies on this to release any
     * earlier handle.
     */
    void close() {
        if (null == database) return;
        database.close();
        database = null;
    }

    /**
     * Returns a point only when exactly one row matches; zero rows, or duplicate rows for a name,
     * give null.
     */
    CachedPoint query(String key) {
        if (null == database) return null;
        // the name is passed as a bound argument, not put into the SQL text
        String sql = String.format("select * from %s where name=?", "bd_net_lat_lng");
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(key)});
        if (null == c) {
            return null;
        }

        CachedPoint point = null;
        if (1 == c.getCount()) {
            // A new cursor sits before the first row, so it must be moved once before any column
            // is read.
            c.moveToNext();
            String name = c.getString(c.getColumnIndex("name"));
            double lat = c.getDouble(c.getColumnIndex("lat"));
            double lng = c.getDouble(c.getColumnIndex("lng"));
            double accuracy = c.getDouble(c.getColumnIndex("accu"));
            long age = c.getLong(c.getColumnIndex("tm"));
            int type = c.getInt(c.getColumnIndex("dtype"));

            point = new CachedPoint(name, lat, lng, accuracy, age, type);
        }
        c.close();

        return point;
    }

    /**
     * Closing first means a second open() replaces the earlier handle instead of leaving two open.
     */
    void open() {
        close();
        database = dbHelper.getWritableDatabase();
    }

    public void save(CachedPoint point) {
        if (null == point) return;
        upsert(point.key, point.latitude, point.longitude, point.accuracy, point.time, point.type);
    }

    // inserts the row for the name, or updates it when it already exists
    public void upsert(String name, double latitude, double longitude, double accuracy, long time, int type) {
        if (null == database) return;
        CachedPoint info = query(name);
        String sql;
        if (null == info) {
            // Locale.US keeps a dot as the decimal separator in the %f values, which SQL needs; %f
            // also rounds to six decimals, so 31.1234567 is written as 31.123457.
            sql = String.format(Locale.US,
                    "insert into %s(name, lat, lng, accu, tm, dtype, ctype) values(?, %f, %f, %f, %d, %d, 0)",
                    "bd_net_lat_lng", latitude, longitude, accuracy, time, type);
        } else {
            sql = String.format(Locale.US,
                    "update %s set lat=%f, lng=%f, accu=%f, tm=%d, dtype=%d where name=?",
                    "bd_net_lat_lng", latitude, longitude, accuracy, time, type);
        }
        database.execSQL(sql, new Object[]{String.valueOf(name)});
    }

}
