package com.drararen.SmartWifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.db.RecordProvider;

/**
 * broadcast reciever to monitor wifi state change event.
 * dynamic reciever
 */
public class StateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //get state
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        if(state == WifiManager.WIFI_STATE_ENABLED){
            //on
            //stop reconnect alarm
            SmartAlarm.stopReconnectAlarm(context);
            //insert on event to db
            new RecordProvider().insertSwitchOn(RecordProvider.ACTOR_USER, context);
            // With auto switch-off on, the off countdown starts on every enable, including one
            // made by the reconnect alarm.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi_auto_switch_off", true)) {
                //start off alarm
                int offMinute = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_auto_switch_off_time", "3"));
                SmartAlarm.startOffAlarm(context, offMinute);
            }
            //scan
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wm.startScan();
        }
        if(state == WifiManager.WIFI_STATE_DISABLED){
            //off
            //stop off alarm
            SmartAlarm.stopOffAlarm(context);
            //isnert off event to db
            new RecordProvider().insertSwitchOff(RecordProvider.ACTOR_USER, context);
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi_reconnect", true)) {
                //start reconnect alarm
                int reconnectMinute = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_reconnect_time", "10"));
                // wifi_reconnect_time is a string preference that defaults to "10" minutes.
                SmartAlarm.startReconnectAlarm(context, reconnectMinute);
            }
        }
        // TODO: on offing unkown
    }
}
