/*
 * Plain JUnit, with no Robolectric, for MyWiFiNetwork's ordering: entries of equal rank compare as
 * 0 both ways, and sorting ranks state above signal level.
 */
package com.drararen.SmartWifi.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.drararen.SmartWifi.util.MyWiFiNetwork.*;
import static org.junit.Assert.assertEquals;

public class MyWiFiNetworkTest {
    private static MyWiFiNetwork network(String ssid, int state, int level) {
        // Security is always open and the SSID fills both string arguments, so entries differ only
        // in state and level.
        return new MyWiFiNetwork(ssid, state, SECURITY_OPEN, level, ssid);
    }

    @Test
    public void entriesOfEqualRankCompareEqualAndSortConnectedFirstThenByLevel() {
        MyWiFiNetwork connected = network("connected", STATE_CONNECTED, -80);
        MyWiFiNetwork connecting = network("connecting", STATE_CONNECTING, -60);
        MyWiFiNetwork authorising = network("authorising", STATE_AUTHORISING, -70);
        MyWiFiNetwork problem = network("problem", STATE_AUTHORISED_PROBLEM, -90);
        MyWiFiNetwork strong = network("strong", STATE_SCAN, -40);
        MyWiFiNetwork saved = network("saved", STATE_SAVED, -40);
        MyWiFiNetwork weak = network("weak", STATE_DISCONNECTED, -85);
        // Scan and saved entries at the same level -40 compare as 0. Connecting at -60 and
        // authorising at -70 also compare as 0, so for those two states level does not decide.
        assertEquals(0, strong.compareTo(saved));
        assertEquals(0, saved.compareTo(strong));
        assertEquals(0, connecting.compareTo(authorising));
        assertEquals(0, authorising.compareTo(connecting));

        List<MyWiFiNetwork> list = new ArrayList<>(Arrays.asList(weak, strong, problem, connecting, connected));
        Collections.sort(list);
        // Connected at -80 comes before connecting at -60, and the -90 problem entry before the
        // -40 scan entry, so state outranks level. Strong at -40 comes before weak at -85.
        assertEquals(Arrays.asList(connected, connecting, problem, strong, weak), list);
    }
}
