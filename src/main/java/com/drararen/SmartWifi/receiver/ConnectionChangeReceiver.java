/*
 * Handles connectivity broadcasts that carry a NetworkInfo. On a disconnect it logs the event and
 * may start the off alarm. On a connect it checks the SSID, logs it and stops the off alarm. The
 * shared preference "connected" holds the last state seen. Because of it, the off alarm starts
 * only when the state moves from connected to disconnected, and a run of disconnect broadcasts
 * does not restart the alarm each time.
 */
package com.drararen.SmartWifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.db.RecordProvider;

/**
 * broadcast reciever to monitor network connection change status.
 * dynamic reciever
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //get current state
        NetworkInfo.State state = ((NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)).getState();
        String ST = state.toString();
        SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(context);
        // States are compared by their enum names. Any state other than DISCONNECTED or CONNECTED,
        // such as CONNECTING, falls through and does nothing.
        if(ST.equals("DISCONNECTED")){
            //disconnected
            new RecordProvider().insertDisconnected(context);
            // The default is true, so the first disconnect seen before any value is stored still
            // starts the off alarm.
            if(sharedPreferences.getBoolean("connected", true)) {
                //start off alarm
                int offMinute = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_auto_switch_off_time", "3"));
                SmartAlarm.startOffAlarm(context, offMinute);
            }
            //update status
            sharedPreferences.edit().putBoolean("connected", false).commit();
        }else if(ST.equals("CONNECTED")) {
            //get ssid
            String ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            // On API 17 and above, a valid SSID comes back wrapped in double quotes, for example
            // "\"Home\"". A value without a quote is skipped and nothing is logged.
            if (Build.VERSION.SDK_INT >= 17) {
                if (!ssid.contains("\"")) {
                    //不合法SSID，取消
                    return;
                }
            } else {
                // Below API 17, a null SSID ends the handling. Any other value gets quotes added
                // so it is stored in the same form as on newer versions, for example Home becomes
                // "\"Home\"".
                if (ssid == null) {
                    return;
                } else {
                    //android 4.2以上版本获得的SSID，外层会自动加双引号，4.1以下版本要加上双引号
                    ssid = "\"" + ssid + "\"";
                }
            }
            //connected
            new RecordProvider().insertConnected(ssid, context);
            //update status
            sharedPreferences.edit().putBoolean("connected",true).commit();
            //stop off alarm
            SmartAlarm.stopOffAlarm(context);
        }
    }

}
