/*
 * Checks SmartAlarm's arming rules. The off alarm arms only while Wi-Fi is on and the reconnect
 * alarm only while it is off. A second start leaves a single alarm, and stop clears it.
 */
package com.drararen.SmartWifi.alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.drararen.SmartWifi.Host.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmartAlarmTest {

    @Test
    public void offAlarmArmsOnlyWhileWifiIsOnAndASecondStartReplacesTheFirst() {
        wifi(false, null);
        SmartAlarm.startOffAlarm(app(), 3);
        assertEquals(Collections.emptyList(), alarms());
        wifi(true, null);
        SmartAlarm.startOffAlarm(app(), 3);
        SmartAlarm.startOffAlarm(app(), 5);
        assertEquals(Collections.singletonList(OFF), alarms());
        // The later start wins: 5 × 60 × 1000 = 300000 ms remain, not the 3 minutes of the first
        // start.
        assertEquals(5 * 60 * 1000, untilAlarm());
        SmartAlarm.stopOffAlarm(app());
        assertEquals(Collections.emptyList(), alarms());
    }

    @Test
    public void reconnectAlarmArmsOnlyWhileWifiIsOff() {
        wifi(true, null);
        SmartAlarm.startReconnectAlarm(app(), 10);
        assertEquals(Collections.emptyList(), alarms());
        wifi(false, null);
        SmartAlarm.startReconnectAlarm(app(), 10);
        assertEquals(Collections.singletonList(RECONNECT), alarms());
        SmartAlarm.stopReconnectAlarm(app());
        assertEquals(Collections.emptyList(), alarms());
    }
}
