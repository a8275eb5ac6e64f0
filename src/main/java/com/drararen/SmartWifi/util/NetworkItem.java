/*
 * Pairs a saved Wi-Fi configuration with its last connection time and its connected count, both
 * read from DatabaseHelper by SSID when the item is built, and gives a label for its security
 * type.
 */
package com.drararen.SmartWifi.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.drararen.SmartWifi.db.DatabaseHelper;

import java.util.Date;

public class NetworkItem {

    public Date lastTime;

    public int count;

    public WifiConfiguration wifiConfiguration;

    public NetworkItem(WifiConfiguration wifiConfiguration, Context context) {
        this.wifiConfiguration = wifiConfiguration;
        // Each lookup creates its own DatabaseHelper, and both lookups query by the same SSID.
        this.lastTime = new DatabaseHelper(context).getLastTime(wifiConfiguration.SSID);
        this.count = new DatabaseHelper(context).getConnectedCount(wifiConfiguration.SSID);
    }

    /**
     * Checks the key-management flags in a fixed order and returns the first match, so 802.1X wins
     * over WPA flags. WEP is inferred from a non-null first WEP key, and null means nothing
     * matched.
     */
    public String security() {
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
            return "802.1x EAP";
        else if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))
            return "WPA EAP";
        else if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return "WPA/WAP2 PSK";
        else if (wifiConfiguration.wepKeys[0] != null)
            return "WEP";
        else
            return null;
    }

}
