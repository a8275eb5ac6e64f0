/*
 * Exposes the record table through a ContentProvider and adds helper methods that turn Wi-Fi
 * events into rows while keeping the log consistent. Each event helper reads the newest row
 * through DatabaseHelper.lastRecord and, depending on its action and actor, inserts a row,
 * rewrites that row in place, or does nothing. All writes go through the ContentResolver, so the
 * provider's insert and update send change notifications. The Uri argument never selects a table;
 * every provider call works on the single record table.
 */
package com.drararen.SmartWifi.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drararen.SmartWifi.alarm.SmartNotification;

import java.util.Hashtable;

public class RecordProvider extends ContentProvider {

    private final static String AUTHORITY = "com.drararen.SmartWifi.provider";
    private final static String RECORD_PATH = "records";
    public static final Uri RECORDS_URI =
            Uri.parse("content://" + AUTHORITY + "/" + RECORD_PATH);

    /**
     * Must equal DatabaseHelper.RECORD_TABLE, since both name the one table created there.
     */
    public static final String RECORD_TABLE = "record";
    // define the log action
    public final static int ACTION_SWITCH_ON = 1;
    /**
     * Stored in the action column and compared by DatabaseHelper's counting queries and the
     * helpers below, so changing a value would change the meaning of rows already saved.
     */
    public final static int ACTION_SWITCH_OFF = 2;
    public final static int ACTION_CONNECTED = 3;
    public final static int ACTION_DISCONNECTED = 4;
    public final static int ACTION_AVAILABLE = 5;
    public final static int ACTION_UNAVAILABLE = 6;
    public final static int ACTION_SHUTDOWN = 7;
    public final static int ACTION_BOOT = 8;

    // define the actor
    public final static int ACTOR_USER = 1;
    /**
     * Actor codes are stored in the user column; the helpers below relabel rows between ACTOR_USER
     * and ACTOR_APP.
     */
    public final static int ACTOR_APP = 2;
    public final static int ACTOR_SYS = 3;


    /**
     * Set in onCreate and reused by every provider call; the event helpers build their own
     * DatabaseHelper for lastRecord instead.
     */
    DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The returned cursor stays open on this database, so the database is not closed here; the
        // caller closes the cursor.
        return db.query(RECORD_TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, and that id would then be appended to the
        // returned Uri.
        long rowID = db.insert(RECORD_TABLE, null, contentValues);
        // Notifies observers of the Uri the caller passed, so observers registered on RECORDS_URI
        // see each change.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(RECORDS_URI, rowID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.delete(RECORD_TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.update(RECORD_TABLE, contentValues, selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * insert action only
     *
     * @param action
     * @param actor
     * @param context
     */
    public void insertRecord(int action, int actor, Context context) {
        // Writes the row with no check on the newest row and no mark; the timestamp comes from the
        // column default.
        ContentValues contentValues = new ContentValues();
        contentValues.put("action", action);
        contentValues.put("user", actor);
        context.getContentResolver().insert(RECORDS_URI, contentValues);
    }

    /**
     * switch on
     *
     * @param actor
     * @param context
     */
    public void insertSwitchOn(int actor, Context context) {
        ContentValues contentValues = new ContentValues();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        // lastRecord stores Integer values, and equals against an int constant autoboxes it, so
        // these checks compare numbers by value.
        Hashtable recordHash = dbHelper.lastRecord();
        Object action = recordHash.get("action");
        // A new SWITCH_ON row is added only after a boot, switch-off or unavailable row; if Wi-Fi
        // is already logged as on, repeated switch-on events add nothing.
        if (action.equals(ACTION_BOOT) || action.equals(ACTION_SWITCH_OFF)
                || action.equals(ACTION_UNAVAILABLE)) {
            contentValues.put("action", ACTION_SWITCH_ON);
            contentValues.put("user", actor);
            context.getContentResolver().insert(RECORDS_URI, contentValues);
        }

        // When the newest row is a user switch-on and the app now reports the same switch-on, that
        // row is relabelled as app-made instead of a second row being added.
        if (action.equals(ACTION_SWITCH_ON)
                && recordHash.get("user").equals(ACTOR_USER) && actor == ACTOR_APP) {
            contentValues.put("action", ACTION_SWITCH_ON);
            contentValues.put("user", actor);
            context.getContentResolver().update(RECORDS_URI, contentValues,
                    "_id=?", new String[]{recordHash.get("_id").toString()});

        }
    }

    /**
     * switch off
     *
     * @param actor
     * @param context
     */
    public void insertSwitchOff(int actor, Context context) {
        ContentValues contentValues = new ContentValues();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        // recordHash is read once, before the DISCONNECTED insert below; for example, a newest
        // CONNECTED row leads to a DISCONNECTED row and then a SWITCH_OFF row.
        Hashtable recordHash = dbHelper.lastRecord();
        Object action = recordHash.get("action");
        if (action.equals(ACTION_CONNECTED)) {
            insertDisconnected(context);
        }
        // No new row is added if the log already shows Wi-Fi off, unavailable or shut down.
        if (!(action.equals(ACTION_UNAVAILABLE) || action.equals(ACTION_SWITCH_OFF)
                || action.equals(ACTION_SHUTDOWN))) {

            contentValues.put("action", ACTION_SWITCH_OFF);
            contentValues.put("user", actor);
            context.getContentResolver().insert(RECORDS_URI, contentValues);
        }
        // Same in-place relabelling as in insertSwitchOn, for a user switch-off that the app
        // reports again.
        if (action.equals(ACTION_SWITCH_OFF) && recordHash.get("user").equals(ACTOR_USER)
                && actor == ACTOR_APP) {
            contentValues.put("action", ACTION_SWITCH_OFF);
            contentValues.put("user", actor);
            context.getContentResolver().update(RECORDS_URI, contentValues,
                    "_id=?", new String[]{recordHash.get("_id").toString()});
        }

    }

    /**
     * disconnected
     *
     * @param context
     */
    public void insertDisconnected(Context context) {
        ContentValues contentValues = new ContentValues();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        Hashtable recordHash = dbHelper.lastRecord();
        Object action_disconnected = recordHash.get("action");
        // A DISCONNECTED row is written only right after a CONNECTED row, and it is always
        // credited to the system.
        if (action_disconnected.equals(ACTION_CONNECTED)) {
            contentValues.put("action", ACTION_DISCONNECTED);
            contentValues.put("user", ACTOR_SYS);
            context.getContentResolver().insert(RECORDS_URI, contentValues);
        }
    }

    /**
     * Turns the last record into an app-made unavailable record
     * if it is a switch on.
     *
     * @param context
     */
    public void insertUnavailable(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Hashtable recordHash = dbHelper.lastRecord();
        Object action = recordHash.get("action");

        // The row is overwritten rather than followed by a new one, so this period keeps no
        // SWITCH_ON row; insertSwitchOn later treats an UNAVAILABLE row like an off row.
        if (action.equals(ACTION_SWITCH_ON)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("action", ACTION_UNAVAILABLE);
            contentValues.put("user", ACTOR_APP);
            context.getContentResolver().update(RECORDS_URI,
                    contentValues, "_id=?", new String[]{recordHash.get("_id").toString()});
        }
    }

    /**
     * If the last record is a switch on, marks it as made by the app,
     * records the network as available and shows the notification.
     *
     * @param mark
     * @param context
     */
    public void insertAvailable(String mark, Context context) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Hashtable recordHash = dbHelper.lastRecord();
        Object action = recordHash.get("action");
        if (action.equals(ACTION_SWITCH_ON)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("action", ACTION_SWITCH_ON);
            contentValues.put("user", ACTOR_APP);
            // lastRecord is read a second time, and the row it returns is the one rewritten.
            recordHash = new DatabaseHelper(context).lastRecord();
            context.getContentResolver().update(RECORDS_URI,
                    contentValues, "_id=?", new String[]{recordHash.get("_id").toString()});
            contentValues = new ContentValues();
            contentValues.put("mark", mark);
            contentValues.put("user", ACTOR_APP);
            contentValues.put("action", ACTION_AVAILABLE);
            // The AVAILABLE row carries the SSID in mark, so getLastTime and getConnectedCount
            // match it by name.
            context.getContentResolver().insert(RECORDS_URI, contentValues);

            SmartNotification.connectedNotification(context, mark);


        }

    }

    /**
     * connected
     *
     * @param mark
     * @param context
     */
    public void insertConnected(String mark, Context context) {
        ContentValues contentValues = new ContentValues();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        Hashtable recordHash = dbHelper.lastRecord();
        Object action_connect = recordHash.get("action");

        // When the newest row is an app-made switch-on, the work passes to insertAvailable, which
        // writes an AVAILABLE row and shows the notification; no CONNECTED row is written.
        if (action_connect.equals(ACTION_SWITCH_ON)
                && recordHash.get("user").equals(ACTOR_APP)) {
            insertAvailable(mark, context);
            return;
        }
        // Otherwise a system CONNECTED row with the SSID follows a switch-on, available or
        // disconnected row; after an off, unavailable, shutdown or boot row nothing is written.
        if (action_connect.equals(ACTION_SWITCH_ON) ||
                action_connect.equals(ACTION_AVAILABLE) ||
                action_connect.equals(ACTION_DISCONNECTED)) {
            contentValues.put("action", ACTION_CONNECTED);
            contentValues.put("mark", mark);
            contentValues.put("user", ACTOR_SYS);
            context.getContentResolver().insert(RECORDS_URI, contentValues);
        } else if (action_connect.equals(ACTION_CONNECTED)
                && (!recordHash.get("mark").equals(mark))) {
            contentValues.put("action", ACTION_CONNECTED);
            contentValues.put("mark", mark);
            contentValues.put("user", ACTOR_SYS);
            context.getContentResolver().insert(RECORDS_URI, contentValues);
        }
    }


}
