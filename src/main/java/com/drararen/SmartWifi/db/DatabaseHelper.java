/*
 * Owns the SQLite "record" table that logs Wi-Fi events, and answers statistics and lookup queries
 * over it. When the table is first created it is seeded with one or two rows that describe the
 * current Wi-Fi state, so it is not empty afterwards unless rows are deleted; lastRecord depends
 * on that. The counting methods filter rows by action code, and optionally by actor, over a window
 * of local dates, and return the count as a string. Each query method closes its cursor and then
 * the database before it returns.
 */
package com.drararen.SmartWifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "smartWiFi";
    public static final String RECORD_TABLE = "record";
    private static final int DATABASE_VERSION = 2;
    /**
     * Kept for system-service lookups in onCreate, which runs on the first getReadableDatabase or
     * getWritableDatabase call, not in the constructor.
     */
    Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UTC_DATETIME has no declared type and defaults to SQLite's datetime('now'), a UTC text
        // timestamp; action and user hold RecordProvider's ACTION_ and ACTOR_ codes; mark holds an
        // SSID.
        db.execSQL("CREATE TABLE " + RECORD_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "UTC_DATETIME DEFAULT (DATETIME('now')), action INTEGER NOT NULL, " +
                "user INTEGER, mark TEXT)");
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        // Seeding: if Wi-Fi is enabled, a user SWITCH_ON row is written, plus a system CONNECTED
        // row with the SSID if Wi-Fi is connected; if disabled, a single user SWITCH_OFF row.
        if (wifiManager.isWifiEnabled()) {
            ContentValues value = new ContentValues();
            value.put("action", RecordProvider.ACTION_SWITCH_ON);
            value.put("user", RecordProvider.ACTOR_USER);
            db.insert(RECORD_TABLE, null, value);
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnected()) {
                // The same ContentValues is reused; action and user are overwritten and mark is
                // added, so this insert writes a second, separate row.
                value.put("action", RecordProvider.ACTION_CONNECTED);
                value.put("user", RecordProvider.ACTOR_SYS);
                value.put("mark", wifiManager.getConnectionInfo().getSSID());
                db.insert(RECORD_TABLE, null, value);
            }
        }else {
            ContentValues value = new ContentValues();
            value.put("action", RecordProvider.ACTION_SWITCH_OFF);
            value.put("user", RecordProvider.ACTOR_USER);
            db.insert(RECORD_TABLE, null, value);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 drops the table and rebuilds it through onCreate, discarding
        // every earlier row; any other old version is left as it is.
        switch (oldVersion) {
            case 1:
                db.execSQL("drop table " + RECORD_TABLE);
                onCreate(db);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the row with the highest _id as Integer values under "_id", "action" and "user",
     * plus a String "mark" when one is present. The table must hold at least one row, which the
     * seeding in onCreate provides.
     */
    public Hashtable lastRecord() {
        Hashtable result = new Hashtable();
        SQLiteDatabase db = getReadableDatabase();
        Cursor record = db.query(RECORD_TABLE, new String[]{
                "_id", "action", "user", "mark"}, null, null, null,
                null, "_id DESC", "1"
        );
        record.moveToFirst();
        result.put("_id", record.getInt(0));
        result.put("action", record.getInt(1));
        result.put("user", record.getInt(2));
        // The "mark" key is left out rather than set to null because Hashtable rejects null
        // values; callers must handle the key being absent.
        if (record.getString(3) != null) {
            result.put("mark", record.getString(3));
        }
        record.close();
        db.close();
        return result;
    }

    /**
     * Counts rows with the given action. With day 1 the window is today's local date only;
     * otherwise it is the day-1 whole days before today. For example, day 7 covers the local dates
     * from six days ago through yesterday, and leaves out today. The day value is joined into the
     * SQL text, while the action is passed as a bound argument.
     */
    public String getCount(int day, int action) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor record;
        if (day == 1) {
            // date(UTC_DATETIME,'localtime') converts the stored UTC time to the device's local
            // date before comparing, so rows near midnight are counted on the local day.
            record = db.query(RECORD_TABLE, null, "ACTION=? AND " +
                    "date(UTC_DATETIME,'localtime') = date('now','localtime') ",
                    new String[]{action + ""}, null, null, null);
        } else {
            record = db.query(RECORD_TABLE, null, "ACTION=? AND " +
                    "date(UTC_DATETIME,'localtime') > " +
                    "date('now','localtime','-" + day + " day') AND " +
                    "date(UTC_DATETIME,'localtime')<=date('now', 'localtime','-1 day')",
                    new String[]{action + ""}, null, null, null);
        }
        // The cursor loads whole rows only to give their number, which is returned as a decimal
        // string.
        String result = record.getCount() + "";
        record.close();
        db.close();
        return result;
    }

    /**
     * Same windows as the two-argument overload, with an extra filter on the actor stored in the
     * user column.
     */
    public String getCount(int day, int action, int user) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor record;
        if (day == 1) {
            record = db.query(RECORD_TABLE, null, "ACTION=? AND user=? AND " +
                            "date(UTC_DATETIME,'localtime') = date('now','localtime') ",
                    new String[]{action + "", user + ""}, null, null, null);
        } else {
            record = db.query(RECORD_TABLE, null, "ACTION=? AND user=? AND " +
                            "date(UTC_DATETIME,'localtime') > date('now','localtime','-" + day
                            + " day') AND date(UTC_DATETIME,'localtime')<=date('now', 'localtime'," +
                            "'-1 day')",
                    new String[]{action + "", user + ""}, null, null, null);
        }
        String result = record.getCount() + "";
        record.close();
        db.close();
        return result;
    }

    /**
     * Counts AVAILABLE and UNAVAILABLE rows together over the same window rules as getCount.
     */
    public String searchCount(int day) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor record;
        if (day == 1) {
            record = db.query(RECORD_TABLE, null, "(ACTION=? OR ACTION=? )AND " +
                    "date(UTC_DATETIME,'localtime') = date('now','localtime') ",
                    new String[]{RecordProvider.ACTION_AVAILABLE + "",
                            RecordProvider.ACTION_UNAVAILABLE + ""}, null, null, null);
        } else {
            record = db.query(RECORD_TABLE, null, "(ACTION=? OR ACTION=? )AND date" +
                            "(UTC_DATETIME,'localtime') > date('now'," +
                            "'localtime','-" + day + " day') AND " +
                            "date(UTC_DATETIME,'localtime')<=date('now', 'localtime','-1 day')",
                    new String[]{RecordProvider.ACTION_AVAILABLE + "",
                            RecordProvider.ACTION_UNAVAILABLE + ""}, null, null, null);
        }
        String result = record.getCount() + "";
        record.close();
        db.close();
        return result;
    }

    public void dailyTimeCount(int day) {
        getReadableDatabase();
    }

    /**
     * Finds the newest row whose mark equals name and returns its local date as a Date at midnight
     * in the default time zone. It returns null when no row matches or the text does not parse.
     * Ordering by the UTC_DATETIME text is chronological because SQLite's datetime format has
     * fixed width.
     */
    public Date getLastTime(String name) {
        Date result = null;
        SQLiteDatabase db = getReadableDatabase();
        // This time is localtime;

        Cursor record = db.query(RECORD_TABLE, new String[]{
                        "date(UTC_DATETIME,'localtime')", "mark"}, "mark=?",
                new String[]{name}, null, null, "UTC_DATETIME DESC", "1"
        );
        if (record.getCount() != 0) {
            record.moveToFirst();
            String time = record.getString(0);
            // Closing before parsing is possible because the date text has already been copied out
            // of the cursor.
            record.close();
            db.close();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                result = sdf.parse(time);
            } catch (ParseException ignored) {
            }
        } else {
            record.close();
            db.close();
        }
        return result;
    }

    /**
     * Counts every row whose mark is name, whatever its action, so CONNECTED, AVAILABLE and seeded
     * rows all add to the total.
     */
    public int getConnectedCount(String name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor record = db.query(RECORD_TABLE, new String[]{"mark"},
                "mark=?", new String[]{name}, null, null, null);
        int result = record.getCount();
        record.close();
        db.close();
        return result;
    }


}
