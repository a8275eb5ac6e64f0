/*
 * Exercises RecordProvider through the ContentResolver and through its insert methods for switch
 * and connection events. Each case sets a known last row with table and reads the whole history
 * back with records. Depending on the row before it, an event either appends a row, rewrites the
 * last row, or is dropped.
 */
package com.drararen.SmartWifi.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordProviderTest {
    /**
     * Not attached to a context: each insert method is handed app(), and its rows show up through
     * the resolver.
     */
    private final RecordProvider provider = new RecordProvider();

    /** Empties the record table and writes rows given as "action/user" or "action/user/mark". */
    private static void table(String... rows) {
        // These rows get no UTC_DATETIME, and a mark is put only when a third field is given, so
        // "2/1" stores a null mark.
        app().getContentResolver().delete(RecordProvider.RECORDS_URI, null, null);
        for (String row : rows) {
            String[] f = row.split("/");
            ContentValues values = new ContentValues();
            values.put("action", Integer.parseInt(f[0]));
            values.put("user", Integer.parseInt(f[1]));
            if (f.length > 2) values.put("mark", f[2]);
            app().getContentResolver().insert(RecordProvider.RECORDS_URI, values);
        }
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesRecordsWithNotifications() {
        ContentResolver resolver = app().getContentResolver();
        final List<Uri> changes = new ArrayList<>();
        // The observer collects every changed URI; the idle before the count delivers pending
        // notifications.
        resolver.registerContentObserver(RecordProvider.RECORDS_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        ContentValues values = new ContentValues();
        values.put("action", RecordProvider.ACTION_CONNECTED);
        values.put("user", RecordProvider.ACTOR_SYS);
        values.put("mark", "\"Home\"");
        Uri row = resolver.insert(RecordProvider.RECORDS_URI, values);
        String id = row.getLastPathSegment();

        Cursor cursor = resolver.query(RecordProvider.RECORDS_URI, new String[]{"mark"}, "_id=?", new String[]{id}, null);
        cursor.moveToFirst();
        assertEquals("\"Home\"", cursor.getString(0));
        cursor.close();

        values.put("mark", "\"Work\"");
        assertEquals(1, resolver.update(RecordProvider.RECORDS_URI, values, "_id=?", new String[]{id}));
        assertEquals("3/3/\"Work\"", lastRecord());
        assertEquals(1, resolver.delete(RecordProvider.RECORDS_URI, "_id=?", new String[]{id}));
        idle();
        // Three changes come in, one each for the insert, the update and the delete; the reads add
        // none. The insert reports the table URI itself.
        assertEquals(3, changes.size());
        assertEquals(RecordProvider.RECORDS_URI, changes.get(0));
    }

    @Test
    public void switchOnFollowsOffBootOrUnavailableRelabelsUserRowForAppAndIsDroppedOtherwise() {
        for (String last : new String[]{"2/1", "8/1", "6/2"}) {
            // After a last row of 2/1, 8/1 or 6/2, a user switch-on appends 1/1.
            table(last);
            provider.insertSwitchOn(RecordProvider.ACTOR_USER, app());
            assertEquals(Arrays.asList(last, "1/1"), records());
        }
        table("1/1");
        // An app switch-on right after 1/1 rewrites that row's user to 2 instead of appending a
        // row.
        provider.insertSwitchOn(RecordProvider.ACTOR_APP, app());
        assertEquals(Arrays.asList("1/2"), records());
        table("3/3/\"Home\"");
        // With a 3/3 row last, a user switch-on adds nothing.
        provider.insertSwitchOn(RecordProvider.ACTOR_USER, app());
        assertEquals(Arrays.asList("3/3/\"Home\""), records());
    }

    @Test
    public void switchOffClosesConnectionSkipsWhenAlreadyOffAndRelabelsUserRowForApp() {
        table("3/3/\"Home\"");
        // With a 3/3 row last, a user switch-off first appends 4/3 and then 2/1.
        provider.insertSwitchOff(RecordProvider.ACTOR_USER, app());
        assertEquals(Arrays.asList("3/3/\"Home\"", "4/3", "2/1"), records());
        for (String last : new String[]{"6/2", "7/1", "2/2"}) {
            table(last);
            // After 6/2, 7/1 or 2/2, an app switch-off adds nothing.
            provider.insertSwitchOff(RecordProvider.ACTOR_APP, app());
            assertEquals(Arrays.asList(last), records());
        }
        table("2/1");
        // After 2/1, an app switch-off relabels that row as 2/2.
        provider.insertSwitchOff(RecordProvider.ACTOR_APP, app());
        assertEquals(Arrays.asList("2/2"), records());
    }

    @Test
    public void connectedFollowsOnAvailableOrDisconnectedAndRepeatsOnlyForAnotherNetwork() {
        for (String last : new String[]{"1/1", "5/2/\"Home\"", "4/3"}) {
            table(last);
            // After 1/1, 5/2/Home or 4/3, a connection appends 3/3 with the mark.
            provider.insertConnected("\"Home\"", app());
            assertEquals(Arrays.asList(last, "3/3/\"Home\""), records());
        }
        table("3/3/\"Home\"");
        provider.insertConnected("\"Home\"", app());
        // The repeat for Home is dropped, while Work differs from the last mark and is appended.
        provider.insertConnected("\"Work\"", app());
        assertEquals(Arrays.asList("3/3/\"Home\"", "3/3/\"Work\""), records());
        table("2/1");
        provider.insertConnected("\"Home\"", app());
        assertEquals(Arrays.asList("2/1"), records());
    }

    @Test
    public void afterAppSwitchOnAConnectionIsLoggedAsAvailable() {
        giveSound();
        table("1/2");
        // After 1/2, the connection is written as 5/2 instead of 3/3.
        provider.insertConnected("\"Home\"", app());
        assertEquals(Arrays.asList("1/2", "5/2/\"Home\""), records());
    }

    @Test
    public void disconnectedFollowsOnlyConnectedAndUnavailableRewritesOnlySwitchOn() {
        table("1/1");
        // After 1/1 there is no 3/3 row to close, so no 4/3 is added.
        provider.insertDisconnected(app());
        assertEquals(Arrays.asList("1/1"), records());
        // insertUnavailable rewrites 1/1 as 6/2 in place, and running it again on 6/2 changes
        // nothing.
        provider.insertUnavailable(app());
        assertEquals(Arrays.asList("6/2"), records());
        provider.insertUnavailable(app());
        assertEquals(Arrays.asList("6/2"), records());
        table("3/3/\"Home\"");
        provider.insertDisconnected(app());
        assertEquals(Arrays.asList("3/3/\"Home\"", "4/3"), records());
    }
}
