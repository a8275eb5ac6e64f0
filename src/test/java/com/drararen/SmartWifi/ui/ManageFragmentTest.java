/*
 * Tests the saved-network management screen under Robolectric, with three tests. One drives a live
 * fragment from Wi-Fi off to on, then expands a row, toggles its auto-on switch and deletes it.
 * One checks ManageAdapter's order directly, and one checks NetworkItem's security label. Each
 * step that posts work or sends a broadcast is followed by idle() before the asserts. Wi-Fi state,
 * saved configurations, record rows and default shared preferences all come from the Host helpers
 * and are shared within a test.
 */
package com.drararen.SmartWifi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.drararen.SmartWifi.R;
import com.drararen.SmartWifi.db.RecordProvider;
import com.drararen.SmartWifi.util.NetworkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManageFragmentTest {

    /**
     * Reads only the child views the RecyclerView has attached, in screen order, so it lists just
     * the rows laid out on screen.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.network_name)).getText().toString());
        return names;
    }

    /** Robolectric draws no frames: the arrow's turn is run to its end as frames would run it. */
    private static void turn(View arrow) {
        long now = SystemClock.uptimeMillis();
        // The first sample starts the animation at now. The second, 1000 ms later, moves it past
        // its end as long as it lasts at most a second, so its end state and end listener apply.
        // idle() then drains what they post.
        arrow.getAnimation().getTransformation(now, new Transformation());
        arrow.getAnimation().getTransformation(now + 1000, new Transformation());
        idle();
    }

    @Test
    public void manageListsSavedNetworksByLastUseExpandsSwitchesAutoOnAndDeletes() {
        // With Wi-Fi off, the fragment must show the info view and keep the list hidden.
        wifi(false, null);
        save("Home");
        save("Work");
        // Home's connected record has age 3 and Work's has age 0, so Work counts as the later use
        // and must be listed first.
        row(3, RecordProvider.ACTION_CONNECTED, RecordProvider.ACTOR_SYS, "\"Home\"");
        row(0, RecordProvider.ACTION_CONNECTED, RecordProvider.ACTOR_SYS, "\"Work\"");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The fragment is added to a plain Activity's content view, so only the fragment's own
        // views are on screen.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, ManageFragment.getInstance()).commit();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manage_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.manage_list).getVisibility());

        // The stub is switched on before the broadcast, so the fragment sees Wi-Fi on when the
        // broadcast makes it reload.
        wifi(true, null);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.manage_list);
        assertEquals(View.GONE, activity.findViewById(R.id.manage_info).getVisibility());
        assertEquals(Arrays.asList("Work", "Home"), names(list));

        // Row 1 is Home. Clicking its name starts the arrow turn, and turn() must finish it before
        // the detail view is checked.
        list.getChildAt(1).findViewById(R.id.network_name).performClick();
        turn(list.getChildAt(1).findViewById(R.id.network_expand));
        View home = list.getChildAt(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.network_detail).getVisibility());
        // Home has exactly one connected record, so its count reads 1.
        assertEquals("Found or connected 1 times", ((TextView) home.findViewById(R.id.network_count)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.network_lasttime)).getText().toString().startsWith("Last time: "));

        // Turning off auto-on for Work (row 0) must store its quoted SSID as the only entry of the
        // "notOn" set and change the row's description.
        list.getChildAt(0).findViewById(R.id.auto_on).performClick();
        idle();
        assertEquals(Collections.singleton("\"Work\""),
                PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("notOn", null));
        assertEquals("Not switched on automatically",
                ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());

        // Deleting Home must drop it from the list and from WifiManager's configured networks,
        // leaving only Work.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(Collections.singletonList("Work"), names(list));
        assertEquals(1, ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void networksSortNewestUseFirstThenUnusedByName() {
        wifi(false, null);
        row(3, RecordProvider.ACTION_CONNECTED, RecordProvider.ACTOR_SYS, "\"Home\"");
        row(0, RecordProvider.ACTION_CONNECTED, RecordProvider.ACTOR_SYS, "\"Work\"");
        // Home and Work get connected records but Zoo and Bar get none.
        ManageAdapter adapter = new ManageAdapter(app());
        WifiConfiguration[] saved = {save("Zoo"), save("Home"), save("Bar"), save("Work")};
        adapter.swapList(Arrays.asList(saved));
        // Indices into saved: Work (age 0), then Home (age 3), then the unused Bar and Zoo by
        // name. getItemId must return each network's networkId.
        int[] order = {3, 1, 2, 0};
        for (int i = 0; i < order.length; i++) assertEquals(saved[order[i]].networkId, adapter.getItemId(i));
    }

    @Test
    public void securityNamesTheFirstMatchingKeyManagement() {
        // Each step sets one more key-management bit and keeps the earlier ones. The label changes
        // every time, so WEP loses to PSK, PSK to WPA EAP, and that to 802.1x.
        WifiConfiguration config = save("Home");
        NetworkItem item = new NetworkItem(config, app());
        assertNull(item.security());
        config.wepKeys[0] = "\"key\"";
        assertEquals("WEP", item.security());
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        assertEquals("WPA/WAP2 PSK", item.security());
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        assertEquals("WPA EAP", item.security());
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        assertEquals("802.1x EAP", item.security());
    }
}
