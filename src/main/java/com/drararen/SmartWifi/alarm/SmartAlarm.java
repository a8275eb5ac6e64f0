/*
 * Schedules and cancels one-shot broadcasts that fire a given number of minutes later: one carries
 * the "Off" action and one the "Reconnect" action. Each start method first checks the Wi-Fi radio,
 * so the off alarm is set only while Wi-Fi is enabled and the reconnect alarm only while it is
 * disabled. Each stop method rebuilds a PendingIntent with the same action and request code 0,
 * which AlarmManager treats as the same alarm and cancels.
 */
package com.drararen.SmartWifi.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

public class SmartAlarm {
    public final static int off = 1;
    public final static int reconnect = 2;

    public static void startOffAlarm(Context context, int minute) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()){
            PendingIntent offPendingIntent;
            AlarmManager am;
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call,
            // so a second start replaces the pending off alarm rather than adding another.
            offPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                            "com.drararen.SmartWifi.Off"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The delay is in milliseconds on the elapsed-realtime clock, so changing the wall
            // clock does not move it; for example, minute 5 gives 300000 ms. The product uses int
            // arithmetic and wraps for minute above 35791.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + (60 * 1000 * minute), offPendingIntent);
        }
    }

    public static void startReconnectAlarm(Context context, int minute) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Mirror of the off alarm: reconnect is scheduled only while Wi-Fi is currently disabled.
        if (!wifiManager.isWifiEnabled()){
            PendingIntent reconnectPendingIntent;
            AlarmManager am;
            reconnectPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                            "com.drararen.SmartWifi.Reconnect"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + (60 * 1000 * minute), reconnectPendingIntent);
        }
    }

    public static void stopOffAlarm(Context context) {
        PendingIntent offPendingIntent;
        // Cancelling works only because this action string and request code match the ones used in
        // startOffAlarm.
        offPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                        "com.drararen.SmartWifi.Off"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(offPendingIntent);
    }

    public static void stopReconnectAlarm(Context context) {
        PendingIntent reconnectPendingIntent;
        // Must match the action and request code built in startReconnectAlarm, or cancel finds
        // nothing.
        reconnectPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                        "com.drararen.SmartWifi.Reconnect"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(reconnectPendingIntent);

    }
}
