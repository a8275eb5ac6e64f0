/*
 * Tests the power settings screen inside MainActivity by writing default shared preferences
 * directly. For each change it checks the preference summaries, the alarm the Host helpers report
 * and its delay. It also checks that the toolbar's restore item resets the values and that every
 * changed key is reported as an analytics "setting" event. The controller and fragment are fields
 * so that tearDown can close the activity.
 */
package com.drararen.SmartWifi.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import com.drararen.SmartWifi.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerSettingFragmentTest {
    private ActivityController<MainActivity> controller;
    private PowerSettingFragment fragment;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String summary(String key) {
        // The key must name a preference of this fragment that has a summary set.
        return fragment.findPreference(key).getSummary().toString();
    }

    /** Waits for analytics' own thread to log, in dry run, a "setting" event for each key. */
    private static boolean sent(String... keys) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about five seconds. It rebuilds the whole log
        // text each round because lines may arrive between polls, and returns false if any key is
        // still missing after that.
        for (int i = 0; i < 100; i++) {
            StringBuilder log = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) log.append(item.msg).append('\n');
            boolean all = true;
            // The trailing comma keeps a key from matching a longer one: "el=wifi_reconnect," does
            // not match "el=wifi_reconnect_time,".
            for (String key : keys) all &= log.toString().contains("ec=setting, el=" + key + ",");
            if (all) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void powerSettingShowsMinutesArmsAlarmsRestoresDefaultsAndReportsEachChange() throws Exception {
        // Dry run keeps analytics hits from being sent.
        GoogleAnalytics.getInstance(app()).setDryRun(true);
        wifi(true, null);
        controller = launch(2);
        // launch(2) must open the screen whose fragment in main_container is PowerSettingFragment.
        fragment = (PowerSettingFragment) controller.get().getFragmentManager().findFragmentById(R.id.main_container);
        assertEquals("1 minute", summary("wifi_auto_switch_off_time"));
        assertEquals("10 minutes", summary("wifi_reconnect_time"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

        // commit() rather than apply(), so the write and its change listeners finish before the
        // asserts run.
        prefs.edit().putString("wifi_auto_switch_off_time", "5").commit();
        assertEquals("5 minutes", summary("wifi_auto_switch_off_time"));
        assertEquals(Collections.singletonList(OFF), alarms());
        // 5 minutes is 300000 ms.
        assertEquals(5 * 60 * 1000, untilAlarm());
        prefs.edit().putBoolean("wifi_auto_switch_off", false).commit();
        assertEquals(Collections.emptyList(), alarms());

        wifi(false, null);
        // Writing false and then true makes two real changes, so the listener reacts even if
        // reconnect was already true.
        prefs.edit().putBoolean("wifi_reconnect", false).commit();
        prefs.edit().putBoolean("wifi_reconnect", true).commit();
        assertEquals(Collections.singletonList(RECONNECT), alarms());
        assertEquals(10 * 60 * 1000, untilAlarm());
        prefs.edit().putString("wifi_reconnect_time", "3").commit();
        assertEquals("3 minutes", summary("wifi_reconnect_time"));
        // 3 minutes is 180000 ms, so changing the time must reschedule the pending reconnect
        // alarm.
        assertEquals(3 * 60 * 1000, untilAlarm());

        // Lets the toolbar menu be set up before it is read.
        idle();
        assertEquals("Restore defaults", ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.default_setting).getTitle());
        shadowOf(controller.get()).clickMenuItem(R.id.default_setting);
        assertEquals("1 minute", summary("wifi_auto_switch_off_time"));
        // Wi-Fi is still off, so the pending alarm must be the reconnect one, back at its
        // 10-minute default.
        assertEquals(10 * 60 * 1000, untilAlarm());
        assertTrue(prefs.getBoolean("wifi_auto_switch_off", false));
        assertTrue(sent("wifi_auto_switch_off_time", "wifi_auto_switch_off", "wifi_reconnect", "wifi_reconnect_time"));
    }
}
