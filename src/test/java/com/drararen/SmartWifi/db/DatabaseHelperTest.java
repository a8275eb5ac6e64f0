/*
 * Checks DatabaseHelper's counts over rows stamped by Host.row, and that the first open of the
 * database writes rows for the current Wi-Fi state.
 */
package com.drararen.SmartWifi.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void firstOpenSeedsTheCurrentWifiState() {
        wifi(true, "Home");
        // Reading records opens the database, so the seed reflects the state set just before: 1/1,
        // then a 3/3 row marked with the quoted SSID.
        assertEquals(Arrays.asList("1/1", "3/3/\"Home\""), records());
    }

    @Test
    public void countsTodayOrTheDaysBeforeTodayByActionAndActor() {
        wifi(false, null);
        app().getContentResolver().delete(RecordProvider.RECORDS_URI, null, null);
        row(0, 3, 3, "\"Home\"");
        row(1, 3, 3, "\"Home\"");
        row(7, 3, 3, "\"Work\"");
        row(8, 3, 3, "\"Work\"");
        row(0, 5, 2, "\"Home\"");
        row(0, 6, 2, null);
        row(1, 6, 2, null);
        row(0, 1, 2, null);
        row(1, 1, 1, null);
        DatabaseHelper helper = new DatabaseHelper(app());
        // Traced over the action-3 rows at days 0, 1, 7 and 8. An argument of 1 counts today,
        // which is one row. An argument n above 1 counts the n−1 days before today, so 2 covers
        // day 1, 8 covers days 1 and 7, and 31 covers days 1, 7 and 8.
        assertEquals("1", helper.getCount(1, 3));
        assertEquals("1", helper.getCount(2, 3));
        assertEquals("2", helper.getCount(8, 3));
        assertEquals("3", helper.getCount(31, 3));
        // The action-5 and action-6 rows number two today and one yesterday, which matches these
        // counts.
        assertEquals("2", helper.searchCount(1));
        assertEquals("1", helper.searchCount(2));
        // A third argument must match the user too: today's action-1 row has user 2, and
        // yesterday's has user 1.
        assertEquals("1", helper.getCount(1, 1, 2));
        assertEquals("0", helper.getCount(1, 1, 1));
        assertEquals("1", helper.getCount(2, 1, 1));
        assertEquals("0", helper.getCount(2, 1, 2));
    }

    @Test
    public void networkHistoryCountsEveryRowWithTheSsidAndGivesTheNewestDay() {
        wifi(false, null);
        row(3, 3, 3, "\"Home\"");
        row(1, 5, 2, "\"Home\"");
        row(0, 3, 3, "\"Work\"");
        DatabaseHelper helper = new DatabaseHelper(app());
        // Both Home rows count, whatever their action. getLastTime gives the start of the local
        // day of the newest one (yesterday) and null for an SSID that was never recorded.
        assertEquals(2, helper.getConnectedCount("\"Home\""));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTime(), helper.getLastTime("\"Home\""));
        assertNull(helper.getLastTime("\"Cafe\""));
    }
}
