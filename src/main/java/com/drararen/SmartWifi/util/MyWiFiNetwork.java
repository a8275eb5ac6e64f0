/*
 * Holds one Wi-Fi network's ssid, connection state, security type, level and mac, plus an extra
 * string reached through getExp and setExp. compareTo gives list order: connected first, then
 * connecting or authorising, then authorisation problems, then the remaining states ranked by
 * level.
 */
package com.drararen.SmartWifi.util;

public class MyWiFiNetwork implements Comparable<MyWiFiNetwork> {
    /**
     * compareTo compares these values with < and >=, so their order matters: values below
     * STATE_AUTHORISED_PROBLEM count as in progress, and values above it are ranked only by level.
     */
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_AUTHORISING = 2;
    public static final int STATE_AUTHORISED_PROBLEM = 3;
    public static final int STATE_DISCONNECTED = 4;
    public static final int STATE_SAVED = 5;
    public static final int STATE_SCAN = 6;


    public static final int SECURITY_OPEN = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_WPA = 2;
    public static final int SECURITY_WPA2 = 3;
    public static final int SECURITY_WPA_WPA2 = 4;
    public static final int SECURITY_UNKNOWN = -1;

    public String ssid;
    public int security;
    public int level;
    public int state;
    public String mac;
    private String exp;

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public MyWiFiNetwork(String ssid, int state, int security, int level, String mac) {
        this.ssid = ssid;
        this.state = state;
        this.security = security;
        this.level = level;
        this.mac = mac;
    }

    /**
     * The copy is built through the constructor, so exp is not carried over and is null in the
     * clone.
     */
    @Override
    public MyWiFiNetwork clone() {
        return new MyWiFiNetwork(ssid, state, security, level, mac);
    }

    @Override
    public String toString() {
        return "MyWiFiNetwork{" +
                ", ssid='" + ssid + '\'' +
                ", security=" + security +
                ", level=" + level +
                ", state=" + state +
                ", mac=" + mac +
                '}';
    }

    /**
     * Order: CONNECTED, then CONNECTING or AUTHORISING, then AUTHORISED_PROBLEM, then
     * DISCONNECTED, SAVED and SCAN mixed together by level.
     */
    @Override
    public int compareTo(MyWiFiNetwork w) {
        // this大于参数，就返回大于0的数。
        // this小于参数，就返回小于0的数。
        // this等于参数，就返回0。
        if (state == STATE_CONNECTED) return w.state == STATE_CONNECTED ? 0 : -1;
        if (w.state == STATE_CONNECTED) return 1;

        // For example, a SAVED entry at level -50 against a SCAN entry at level -70 returns -1, so
        // the SAVED entry sorts first even though its state differs.
        if (state >= STATE_AUTHORISED_PROBLEM) {
            if (w.state < STATE_AUTHORISED_PROBLEM) return 1;
            if (state == STATE_AUTHORISED_PROBLEM) return w.state == STATE_AUTHORISED_PROBLEM ? 0 : -1;
            if (w.state == STATE_AUTHORISED_PROBLEM) return 1;

            // Among those, the higher level comes first. Equal levels return 0.
            if (level > w.level) return -1;
            else return level < w.level ? 1 : 0;
        }
        // A connecting or authorising entry sorts before any entry that is not connected, and
        // equal to another connecting or authorising entry.
        return w.state < STATE_AUTHORISED_PROBLEM ? 0 : -1;
    }
}
