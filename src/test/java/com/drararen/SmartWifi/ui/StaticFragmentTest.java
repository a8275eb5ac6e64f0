/*
 * Tests the statistics screen inside MainActivity. It seeds connected records at several ages and
 * other records through RecordProvider, then reads the seven counters as one digit string for each
 * period chosen in the spinner. A record inserted after launch must show up without relaunching,
 * and the ad view must have started loading.
 */
package com.drararen.SmartWifi.ui;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.db.RecordProvider;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StaticFragmentTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The seven counts in screen order: connected, available, searches, off by app, off by user, on by app, on by user. */
    private static String counts(Activity activity) {
        StringBuilder counts = new StringBuilder();
        for (int id : new int[]{R.id.ncView, R.id.nfView, R.id.nsView, R.id.nOffApp, R.id.nOffUser, R.id.nOnApp, R.id.nOnUser})
            counts.append(((TextView) activity.findViewById(id)).getText());
        return counts.toString();
    }

    @Test
    public void statisticCountsEachPeriodAndFollowsNewRecords() {
        wifi(false, null);
        RecordProvider provider = new RecordProvider();
        // Connected rows aged 1, 5, 20 and 200, with no network name.
        for (int daysAgo : new int[]{1, 5, 20, 200}) row(daysAgo, RecordProvider.ACTION_CONNECTED, RecordProvider.ACTOR_SYS, null);
        provider.insertRecord(RecordProvider.ACTION_SWITCH_ON, RecordProvider.ACTOR_APP, app());
        provider.insertRecord(RecordProvider.ACTION_AVAILABLE, RecordProvider.ACTOR_APP, app());
        provider.insertRecord(RecordProvider.ACTION_SWITCH_OFF, RecordProvider.ACTOR_APP, app());
        controller = launch(1);
        Activity activity = controller.get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.statistic_spinner);
        assertEquals(5, spinner.getCount());
        // The default period counts none of the aged connected rows, and five of the other
        // counters read 1.
        assertEquals("0111110", counts(activity));
        // Index 0 is unused. Periods 1 to 4 take in 1, 2, 3 and then all 4 aged rows, while every
        // other counter reads 0.
        String[] connectedByPeriod = {"0", "1", "2", "3", "4"};
        for (int period = 1; period < 5; period++) {
            spinner.setSelection(period);
            // Lets the reload started by the selection finish before the counters are read.
            idle();
            assertEquals(connectedByPeriod[period] + "000000", counts(activity));
        }
        spinner.setSelection(0);
        idle();
        // The spinner is back on period 0, so a user switch-on must raise only the last counter.
        provider.insertSwitchOn(RecordProvider.ACTOR_USER, app());
        idle();
        assertEquals("0111111", counts(activity));
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }
}
