/*
 * Runs after a Wi-Fi scan completes. SmartWiFiReceiver enables it after switching Wi-Fi back on.
 * The receiver disables itself first, so it reacts to one scan per enable. It then looks for a
 * scan result that matches a saved network. On a match it logs the network as available. Otherwise
 * it logs the network as unavailable, turns Wi-Fi off, and if that call fails, retries through the
 * off alarm with a delay of 0.
 */
package com.drararen.SmartWifi.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;
import com.drararen.SmartWifi.db.RecordProvider;

import java.util.List;

/**
 * broadcast reciever to monitor scan complated event.
 * static reciever
 */
public class ScanComplatedReceiver extends BroadcastReceiver {

    /**
     * judge wifi availability
     * @param context
     * @return first available ssid, quoted as the app stores it. null while not available
     */
    public static String wifiAvailable(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //get wifilist
        List<WifiConfiguration> wifiConfiguration = wm.getConfiguredNetworks();
        List<ScanResult> wifiList = wm.getScanResults();
        // If either list is null, the result is null, which the caller treats the same as no saved
        // network being in range.
        if (wifiList == null || wifiConfiguration == null) return null;
        // The outer loop follows scan-result order and the inner loop follows saved-configuration
        // order. The first pair that matches and enables successfully wins.
        for (int i = 0; i < wifiList.size(); i++) {
            String wifiSSID = wifiList.get(i).SSID;
            for (int j = 0; j < wifiConfiguration.size(); j++) {
                // Saved SSIDs are kept in quotes while scan SSIDs are plain, so the scan value is
                // wrapped before comparing. For example, a scan result Cafe matches the saved
                // "\"Cafe\"".
                if (wifiConfiguration.get(j).SSID.equals("\"" + wifiSSID + "\"")) {
                    // enableNetwork is called with disableOthers set to false. If it returns
                    // false, the search moves on to the next candidate instead of returning.
                    if(wm.enableNetwork(wifiConfiguration.get(j).networkId, false)){
                        return wifiConfiguration.get(j).SSID;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //disable monitor
        ComponentName cn = new ComponentName(context, ScanComplatedReceiver.class);
        // Disabling happens before any other work, so later scan broadcasts are ignored until the
        // component is enabled again.
        context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        String ssid = wifiAvailable(context);
        if(ssid != null){
            //available
            new RecordProvider().insertAvailable(ssid,context);
        }else{
            //unavailable
            new RecordProvider().insertUnavailable(context);
            //close wifi
            boolean switched = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            // When setWifiEnabled returns false, the off alarm is set with a delay of 0 so the
            // switch-off is tried again.
            if (!switched){
                //retry
                SmartAlarm.startOffAlarm(context,0);
            }

        }
    }
}
