/*
 * Drives MainActivity through Host.launch and real drawer clicks. It checks the fragment shown,
 * the toolbar title, the drawer state and the screen name the analytics tracker last received. The
 * drawer animates, so each open or close is followed by settle before it is checked. tearDown uses
 * controller, so every test must assign it.
 */
package com.drararen.SmartWifi.ui;

import android.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;

import com.drararen.SmartWifi.Host;
import com.drararen.SmartWifi.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle after each test; this throws if controller was never set.
        controller.pause().stop().destroy();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as frames would step it. */
    private void settle(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Forty steps of 20 ms move the clock 800 ms. computeScroll after each step advances the
        // drawer's slide, which no frames would drive here.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** Clicks drawer row and returns the fragment then shown. */
    private Fragment pick(MainActivity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.drawerList)).getChildAt(row).performClick();
        // getChildAt indexes the laid-out rows, so row must be a visible one. settle lets the
        // drawer close and the fragment change finish.
        settle(activity);
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void drawerRowsShowTheirScreensAndBackOpensThenFinishes() {
        controller = Host.launch(0);
        MainActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawerList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Statistic", ((TextView) list.getChildAt(1).findViewById(R.id.drawerName)).getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof RecordFragment);
        // "&cd" is the screen name field that trackScreen sets through setScreenName, so it holds
        // the last screen reported.
        assertEquals("Usage", MyApplication.getTracker().get("&cd"));

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // With the drawer closed, Back opens the drawer instead of leaving.
        activity.onBackPressed();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("drawer", MyApplication.getTracker().get("&cd"));

        assertTrue(pick(activity, 1) instanceof StaticFragment);
        assertEquals("Statistic", title(activity));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("Statistic", MyApplication.getTracker().get("&cd"));
        assertTrue(pick(activity, 2) instanceof PowerSettingFragment);
        assertEquals("Power setting", title(activity));

        // After recreate, the restored activity shows the same screen rather than row 0's.
        controller.recreate();
        Host.idle();
        activity = controller.get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof PowerSettingFragment);
        assertTrue(pick(activity, 0) instanceof RecordFragment);

        // The first Back opens the drawer, and the second finishes the activity.
        activity.onBackPressed();
        settle(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
