package com.drararen.SmartWifi.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.alarm.SmartNotification;
import com.drararen.SmartWifi.db.DatabaseHelper;
import com.drararen.SmartWifi.db.RecordProvider;

import java.util.Hashtable;

/**
 * broadcast reciever to monitor alarm infomation.
 * static reciever
 */
public class SmartWiFiReceiver extends BroadcastReceiver {
    /**
     * Handles the off and reconnect alarm actions. Any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //get alarm information
        String action = intent.getAction();
        if (action.equals("com.drararen.SmartWifi.Off")) {
            //off
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            Hashtable last = databaseHelper.lastRecord();
            // equals matches only Integer values in the record. When the last record is a
            // switch-on by the app, Wi-Fi is left on: the reconnect alarm is set with 1 and the
            // off alarm restarts with the configured delay.
            if(last.get("action").equals(RecordProvider.ACTION_SWITCH_ON) && last.get("user").equals(RecordProvider.ACTOR_APP)){
                //off the plan
                SmartAlarm.startReconnectAlarm(context, 1);
                int offMinute = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_auto_switch_off_time", "3"));
                SmartAlarm.startOffAlarm(context, offMinute);
            }else {
                //close wifi
                boolean switched = wifi.setWifiEnabled(false);
                // If setWifiEnabled refuses, nothing is recorded and the off alarm retries after 1
                // minute.
                if (switched) {
                    //insert off event to db
                    RecordProvider recordProvider = new RecordProvider();
                    recordProvider.insertSwitchOff(RecordProvider.ACTOR_APP, context);
                    //offnotification
                    SmartNotification.offNotification(context);
                } else {
                    //retry one minute late
                    SmartAlarm.startOffAlarm(context, 1);
                }
            }
        } else if (action.equals("com.drararen.SmartWifi.Reconnect")) {
            //reconnect
            //open wifi
            boolean switched = wifi.setWifiEnabled(true);
            if (switched) {
                //insert connect event to db
                RecordProvider recordProvider = new RecordProvider();
                recordProvider.insertSwitchOn(RecordProvider.ACTOR_APP, context);
                //enable monitor wifi scan complated
                ComponentName cn = new ComponentName(context, ScanComplatedReceiver.class);
                // ScanComplatedReceiver judges the next scan result and then disables itself, so
                // it is enabled only for this reconnect attempt.
                context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                //retry one minute late
                SmartAlarm.startReconnectAlarm(context, 1);
            }
        }
    }
}
