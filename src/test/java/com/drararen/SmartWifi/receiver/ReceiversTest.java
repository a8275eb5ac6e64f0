/*
 * Drives the app's broadcast receivers end to end. Each test sets the Wi-Fi state through Host and
 * sends a system broadcast or fires an armed alarm. It then checks the records, the armed alarms,
 * the component enabled states, the Wi-Fi switch and the notifications. send and fire both idle
 * the main looper, so receiver work is done when the asserts run. The first read of records opens
 * the database and seeds rows for the state at that moment, which is why several tests read
 * lastRecord before changing Wi-Fi.
 */
package com.drararen.SmartWifi.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.drararen.SmartWifi.alarm.SmartAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    private static void wifiState(int state) {
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    private static void network(NetworkInfo.State state) {
        // The broadcast carries a Wi-Fi NetworkInfo in the given state. The WifiManager's
        // connection info stays whatever Host.wifi last set.
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void saved(String ssid, boolean inRange) {
        // The saved config holds the quoted SSID, while the single scan result holds the bare
        // name, or "Neighbour" when the network is out of range.
        save(ssid);
        ScanResult result = new ScanResult();
        result.SSID = inRange ? ssid : "Neighbour";
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(result));
    }

    @Test
    public void bootRecordsEnablesReceiversAndArmsOffAlarmWhileNotConnected() {
        wifi(true, null);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With Wi-Fi on and no network, 8/1 and then another 1/1 follow the first 1/1.
        assertEquals(Arrays.asList("1/1", "8/1", "1/1"), records());
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, enabled(ConnectionChangeReceiver.class));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, enabled(StateChangedReceiver.class));
        // Wi-Fi is enabled but not connected, so the off alarm is armed.
        assertEquals(Collections.singletonList(OFF), alarms());
    }

    @Test
    public void bootWhileConnectedRecordsTheNetworkAndArmsNoAlarm() {
        wifi(true, "Home");
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("3/3/\"Home\"", lastRecord());
        assertEquals(Collections.emptyList(), alarms());
    }

    @Test
    public void bootWithWifiOffArmsReconnectAlarm() {
        wifi(false, null);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With Wi-Fi off, only 8/1 follows the 2/1.
        assertEquals(Arrays.asList("2/1", "8/1"), records());
        assertEquals(Collections.singletonList(RECONNECT), alarms());
    }

    @Test
    public void shutdownCancelsAlarmsRecordsAndDisablesReceivers() {
        wifi(true, null);
        // The off alarm arms only while Wi-Fi is on and the reconnect alarm only while it is off,
        // so the state is switched between the two starts to get both armed.
        SmartAlarm.startOffAlarm(app(), 3);
        wifi(false, null);
        SmartAlarm.startReconnectAlarm(app(), 10);
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(Collections.emptyList(), alarms());
        assertEquals("7/1", lastRecord());
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, enabled(ConnectionChangeReceiver.class));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, enabled(StateChangedReceiver.class));
    }

    @Test
    public void wifiSwitchedOnRecordsArmsOffAlarmAndScans() {
        // ScanComplatedReceiver starts disabled; Robolectric registers it anyway, so it is taken off.
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof ScanComplatedReceiver) app().unregisterReceiver(w.broadcastReceiver);
        wifi(false, null);
        saved("Home", true);
        final boolean[] scanned = {false};
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanned[0] = true;
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Read before switching on, so the seeded row is 2/1 and not 1/1.
        assertEquals("2/1", lastRecord());
        wifi(true, null);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(Arrays.asList("2/1", "1/1"), records());
        assertEquals(Collections.singletonList(OFF), alarms());
        // Only the receiver registered above sets scanned, so true means a scan-results broadcast
        // followed the switch-on.
        assertTrue(scanned[0]);
    }

    @Test
    public void wifiSwitchedOffRecordsAndArmsReconnectAlarmUnlessReconnectIsOff() {
        wifi(true, null);
        assertEquals("1/1", lastRecord());
        SmartAlarm.startOffAlarm(app(), 3);
        wifi(false, null);
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        // The off alarm started above is gone, and only the reconnect alarm remains.
        assertEquals(Arrays.asList("1/1", "2/1"), records());
        assertEquals(Collections.singletonList(RECONNECT), alarms());

        SmartAlarm.stopReconnectAlarm(app());
        // commit writes the preference at once, so the next broadcast sees wifi_reconnect as false
        // and arms nothing.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("wifi_reconnect", false).commit();
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(Collections.emptyList(), alarms());
    }

    @Test
    public void connectRecordsQuotedSsidAndCancelsOffAlarmThenDropArmsItOnce() {
        wifi(true, null);
        SmartAlarm.startOffAlarm(app(), 3);
        // The WifiManager must report Home before the CONNECTED broadcast, and the record stores
        // the quoted form that WifiInfo gives.
        wifi(true, "Home");
        network(NetworkInfo.State.CONNECTED);
        assertEquals(Arrays.asList("1/1", "3/3/\"Home\""), records());
        assertEquals(Collections.emptyList(), alarms());

        // Cleared again, so the manager reports no SSID when the drop arrives.
        wifi(true, null);
        network(NetworkInfo.State.DISCONNECTED);
        assertEquals("4/3", lastRecord());
        assertEquals(Collections.singletonList(OFF), alarms());
        SmartAlarm.stopOffAlarm(app());
        // A second drop, with the off alarm stopped, re-arms nothing and adds no 4/3, leaving
        // three rows.
        network(NetworkInfo.State.DISCONNECTED);
        assertEquals(Collections.emptyList(), alarms());
        assertEquals(3, records().size());
    }

    @Test
    public void offAlarmSwitchesWifiOffRecordsAndNotifies() {
        giveSound();
        wifi(true, null);
        assertEquals("1/1", lastRecord());
        // A one-minute off alarm, fired at once, turns Wi-Fi off, records 2/2, shows one
        // notification and vibrates for 500 ms.
        SmartAlarm.startOffAlarm(app(), 1);
        fire(OFF);
        assertFalse(wifiOn());
        assertEquals(Arrays.asList("1/1", "2/2"), records());
        assertEquals(1, notifications().size());
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void offAlarmAfterAppSwitchOnLeavesWifiOnAndRearms() {
        wifi(false, null);
        assertEquals("2/1", lastRecord());
        SmartAlarm.startReconnectAlarm(app(), 1);
        fire(RECONNECT);
        // The reconnect alarm switched Wi-Fi on and recorded 1/2. The off alarm that follows
        // leaves Wi-Fi on and arms itself again.
        assertEquals("1/2", lastRecord());
        SmartAlarm.startOffAlarm(app(), 1);
        fire(OFF);
        assertTrue(wifiOn());
        assertEquals(Collections.singletonList(OFF), alarms());
    }

    @Test
    public void reconnectFindsSavedNetworkRecordsAvailableAndNotifies() {
        giveSound();
        wifi(false, null);
        assertEquals("2/1", lastRecord());
        saved("Home", true);
        SmartAlarm.startReconnectAlarm(app(), 10);
        // Firing the reconnect alarm turns Wi-Fi on, writes 1/2 and enables ScanComplatedReceiver.
        fire(RECONNECT);
        assertTrue(wifiOn());
        assertEquals(Arrays.asList("2/1", "1/2"), records());
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, enabled(ScanComplatedReceiver.class));

        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The results broadcast disables the receiver again. With Home in range, it records 5/2
        // with the mark and notifies once, and Wi-Fi stays on.
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, enabled(ScanComplatedReceiver.class));
        assertEquals(Arrays.asList("2/1", "1/2", "5/2/\"Home\""), records());
        assertEquals(1, notifications().size());
        assertTrue(wifiOn());
    }

    @Test
    public void reconnectWithNoSavedNetworkInRangeRecordsUnavailableAndSwitchesOff() {
        wifi(false, null);
        assertEquals("2/1", lastRecord());
        saved("Home", false);
        SmartAlarm.startReconnectAlarm(app(), 10);
        fire(RECONNECT);
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Only "Neighbour" is in range, so the 1/2 row becomes 6/2 in place, Wi-Fi goes off and
        // nothing is notified.
        assertEquals(Arrays.asList("2/1", "6/2"), records());
        assertFalse(wifiOn());
        assertEquals(Collections.emptyList(), notifications());
    }
}
