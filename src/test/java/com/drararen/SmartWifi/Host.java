/*
 * Static helpers for the Robolectric tests. They put the simulated device into a Wi-Fi, connection
 * or saved-network state, add rows to the records table, and read back the records, armed alarms
 * and component states the app leaves. Rows are given and returned as "action/user" or
 * "action/user/mark" strings, so a test can compare a whole history as one list. Broadcast and
 * fragment work only finishes once idle runs the main looper, and fire and launch call idle
 * themselves.
 */
package com.drararen.SmartWifi;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.drararen.SmartWifi.db.RecordProvider;
import com.drararen.SmartWifi.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Sets the Robolectric device's Wi-Fi as a test needs it and reads back what the app did. */
public final class Host {
    /**
     * Actions of the two alarm intents; alarms and fire match scheduled alarms against these
     * strings.
     */
    public static final String OFF = "com.drararen.SmartWifi.Off";
    public static final String RECONNECT = "com.drararen.SmartWifi.Reconnect";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi on or off; connected to ssid when it is set (WifiInfo gives it quoted). */
    public static void wifi(boolean on, String ssid) {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // A fresh WifiInfo is made on each call, so a null ssid carries no SSID over from an
        // earlier call.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The connection state follows ssid alone, not on, so wifi(true, null) reports Wi-Fi
        // enabled but DISCONNECTED.
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Saves a network as the device keeps it, with its SSID quoted. */
    public static WifiConfiguration save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // The id from addNetwork is written back, so the returned config matches the saved entry.
        config.networkId = ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
        return config;
    }

    public static boolean wifiOn() {
        return ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /** Every record, oldest first, as "action/user" or "action/user/mark". */
    public static List<String> records() {
        List<String> rows = new ArrayList<>();
        // Sorting by _id gives insert order. A null mark yields two fields, so a row with action
        // 2, user 1 and no mark reads "2/1".
        Cursor c = app().getContentResolver().query(RecordProvider.RECORDS_URI,
                new String[]{"action", "user", "mark"}, null, null, "_id");
        while (c.moveToNext()) rows.add(c.getInt(0) + "/" + c.getInt(1) + (c.isNull(2) ? "" : "/" + c.getString(2)));
        c.close();
        return rows;
    }

    /** Adds a record stamped daysAgo days before now, in UTC as the table keeps it. */
    public static void row(int daysAgo, int action, int user, String mark) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues values = new ContentValues();
        // The L makes the product a long; as an int, daysAgo * 86400000 overflows from daysAgo 25
        // on, since 25 × 86,400,000 = 2,160,000,000 exceeds 2,147,483,647. The format matches what
        // SQLite's date functions parse, as in RecordFragment's date(UTC_DATETIME,'localtime').
        values.put("UTC_DATETIME", utc.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        values.put("action", action);
        values.put("user", user);
        values.put("mark", mark);
        app().getContentResolver().insert(RecordProvider.RECORDS_URI, values);
    }

    public static String lastRecord() {
        // An empty table makes rows.get(-1) throw, so callers need at least one row.
        List<String> rows = records();
        return rows.get(rows.size() - 1);
    }

    /** The actions of the armed alarms. */
    public static List<String> alarms() {
        // Takes the action of the intent saved in each alarm's PendingIntent; an empty list means
        // nothing is armed.
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms())
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        return actions;
    }

    /** Fires the armed alarm as AlarmManager would. */
    public static void fire(String action) {
        // Every armed alarm with that action fires. idle then runs the receivers its broadcast
        // reaches, so callers can assert straight away.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) alarmManager().fireAlarm(alarm);
        idle();
    }

    /** Milliseconds until the next armed alarm goes off. */
    public static long untilAlarm() {
        // Measured against elapsedRealtime, so while the clock has not moved since arming, this is
        // the full delay: 300000 for a five-minute alarm.
        return alarmManager().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    public static int enabled(Class<?> component) {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), component));
    }

    /** The Robolectric device has no notification sound; this gives it one that plays. */
    public static void giveSound() {
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app().getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        // The provider returns default media info for any data source, so a player given this
        // sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Starts MainActivity by its launcher intent and picks drawer row. */
    public static ActivityController<MainActivity> launch(int row) {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // drawerClick is called directly with no view, and idle runs the fragment change it queues
        // before the controller is returned.
        controller.get().drawerClick(null, row);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
