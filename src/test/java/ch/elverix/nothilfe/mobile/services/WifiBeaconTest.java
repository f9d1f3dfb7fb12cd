/*
 * Feeds three Wi-Fi scan results to the shadow WifiManager before the app starts, turns on the
 * Wi-Fi check with "B1" as the first SSID, and checks that the alarm SMS names the matching
 * network in its beacon segment.
 */
package ch.elverix.nothilfe.mobile.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class WifiBeaconTest {

    /**
     * Only SSID, BSSID and level are set; every other ScanResult field keeps its default.
     */
    private static ScanResult beacon(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    @Test
    public void aFedWifiScanPutsItsBeaconSegmentInTheAlertText() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Of the three, only "B1-Halle" has an SSID beginning with "B1"; "Gast" does not, and the
        // third has no SSID at all.
        shadowOf(wifi).setScanResults(Arrays.asList(beacon("B1-Halle", "00:00:00:00:00:11", 80), beacon("Gast", "00:00:00:00:00:22", 90),
                beacon("", "b1:00:00:00:00:33", 70))); // a hidden beacon, found by its BSSID
        AppHost host = new AppHost();
        host.startApp();
        host.reopen(configuration -> {
            configuration.setWiFiCheckOn(true);
            configuration.setWiFiSetOnEveryTime(true);
            configuration.setWiFiSSID1("B1");
            configuration.setPreAlarmOn(false);
        });
        // Five seconds for the app to scan and keep the result before the alarm is started.
        host.run(5000);

        host.click(R.id.btnNotrufStart);
        host.run(2000);
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The segment must hold B1-Halle directly followed by a dot.
        assertTrue(sms, sms.contains("#GID#_BEACONS_B1-Halle."));
    }
}
