/*
 * Runs when the device finishes booting. It logs a boot event and enables the connection-change
 * and Wi-Fi-state receivers, which ShutDownReceiver disables at shutdown. It then clears both the
 * off and reconnect alarms and starts one chosen from the current Wi-Fi state. If Wi-Fi is on but
 * not connected, the off alarm starts with the configured delay. If Wi-Fi is connected, the SSID
 * is logged instead. If Wi-Fi is off, the reconnect alarm starts with a delay of 0.
 */
package com.drararen.SmartWifi.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.db.RecordProvider;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //insert boot event to db
        RecordProvider recordProvider = new RecordProvider();
        recordProvider.insertRecord(RecordProvider.ACTION_BOOT, RecordProvider.ACTOR_USER, context);
        //start connectionChangeReceiver
        ComponentName cn = new ComponentName(context, ConnectionChangeReceiver.class);
        // DONT_KILL_APP keeps the app's running process alive while the component state changes,
        // so this broadcast can finish the steps below.
        context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        //start statechangereceiver
        cn = new ComponentName(context, StateChangedReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        //stop offalarm,reconnectalarm
        SmartAlarm.stopOffAlarm(context);
        SmartAlarm.stopReconnectAlarm(context);
        //start off alarm
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            // Wi-Fi that is already on at boot was not switched on by the app, so the switch-on is
            // logged with the user as actor.
            recordProvider.insertSwitchOn(RecordProvider.ACTOR_USER, context);
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!mWifi.isConnected()) {
                //disconnected when boot , start off alarm
                int offMinute = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_auto_switch_off_time", "3"));
                SmartAlarm.startOffAlarm(context, offMinute);
            } else {
                //connected when boot , insert connected event
                recordProvider.insertConnected(wifi.getConnectionInfo().getSSID(), context);
            }
        }
        else {
            //wifi is off ,start reconnect alarm
            SmartAlarm.startReconnectAlarm(context, 0);
        }
    }
}
