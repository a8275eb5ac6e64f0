/*
 * Tests the usage history list in two ways. One test works inside MainActivity, inserting records
 * through RecordProvider and checking that the list follows them. The other drives RecordAdapter
 * over a MatrixCursor to fix where ad items go and how list positions map to cursor rows and ids.
 * Two helpers read a row's text and the drawable resource an ImageView was created from.
 */
package com.drararen.SmartWifi.ui;

import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.db.RecordProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId is Robolectric's record of the resource id the drawable was loaded
        // from, so the icon can be compared with an R.drawable constant.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void usageListsEachRecordNewestFirstWithAdsAndFollowsNewRecords() {
        wifi(false, null);
        RecordProvider provider = new RecordProvider();
        for (int i = 0; i < 19; i++) provider.insertRecord(RecordProvider.ACTION_BOOT, RecordProvider.ACTOR_USER, app());
        controller = launch(0);
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.record_list);
        // With a group of 20 records, the list holds 21 items and its single ad closes the list at
        // position 20.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(RecordAdapter.ITEM_TYPE_AD, list.getAdapter().getItemViewType(20));

        // Two more records make 22. Ads follow each group of 20 counted from the end, so there are
        // 2 + 1 + 20 + 1 = 24 items, with ads at positions 2 and 23.
        provider.insertSwitchOn(RecordProvider.ACTOR_USER, app());
        provider.insertConnected("\"Home\"", app());
        idle();
        assertEquals(24, list.getAdapter().getItemCount());
        // Newest first, so the connected record inserted last is at position 0.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Connected to \"Home\"", text(row, R.id.record_action));
        assertEquals("System", text(row, R.id.record_actor));
        // The time is shown as two-digit hours, minutes and seconds.
        assertTrue(text(row, R.id.record_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.ic_network_wifi_grey600_48dp, icon(row, R.id.record_icon));
        assertEquals(R.drawable.ic_phone_circle_grey600_48dp, icon(row, R.id.record_avator));
        row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Wi-Fi switched on", text(row, R.id.record_action));
        assertEquals("User", text(row, R.id.record_actor));
        assertEquals(R.drawable.ic_account_circle_grey600_48dp, icon(row, R.id.record_avator));
        assertEquals(RecordAdapter.ITEM_TYPE_AD, list.getAdapter().getItemViewType(2));
        assertEquals(RecordAdapter.ITEM_TYPE_AD, list.getAdapter().getItemViewType(23));
    }

    @Test
    public void adapterPutsAnAdAfterEveryTwentyRecordsCountedFromTheEnd() {
        RecordAdapter adapter = new RecordAdapter(app());
        // Before any cursor is set the adapter shows only an ad, but an empty cursor shows
        // nothing.
        assertEquals(1, adapter.getItemCount());
        assertEquals(RecordAdapter.ITEM_TYPE_AD, adapter.getItemViewType(0));
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        adapter.swapCursor(cursor);
        assertEquals(0, adapter.getItemCount());
        // Rows get ids 100 down to 61, so there are 40 rows in two groups of 20, with ads at
        // positions 20 and 41.
        for (int id = 100; id > 60; id--) cursor.addRow(new Object[]{id});
        // The same cursor instance is swapped in again after rows were added, so the adapter
        // recounts it.
        adapter.swapCursor(cursor);
        assertEquals(42, adapter.getItemCount());
        assertEquals(RecordAdapter.ITEM_TYPE_AD, adapter.getItemViewType(20));
        assertEquals(RecordAdapter.ITEM_TYPE_AD, adapter.getItemViewType(41));
        assertEquals(0, adapter.positionInCursor(0));
        assertEquals(20, adapter.positionInCursor(21));
        assertEquals(39, adapter.positionInCursor(40));
        // Position 21 maps to cursor row 20, whose id is 100 - 20 = 80. Ad items get negative ids,
        // -2 for the first ad here and -1 for the last.
        assertEquals(80, adapter.getItemId(21));
        assertEquals(-2, adapter.getItemId(20));
        assertEquals(-1, adapter.getItemId(41));

        // A 41st row makes the leading group a single row, so an ad now sits at position 1 and the
        // cursor rows after it shift by one.
        cursor.addRow(new Object[]{60});
        adapter.swapCursor(cursor);
        assertEquals(44, adapter.getItemCount());
        assertEquals(RecordAdapter.ITEM_TYPE_AD, adapter.getItemViewType(1));
        assertEquals(1, adapter.positionInCursor(2));

        // A one-element array lets the anonymous observer add to a count the test can read.
        final int[] removed = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        adapter.swapCursor(null);
        // The count left after swapping in null must match the removals the adapter reported.
        assertEquals(44 - removed[0], adapter.getItemCount());
    }
}
