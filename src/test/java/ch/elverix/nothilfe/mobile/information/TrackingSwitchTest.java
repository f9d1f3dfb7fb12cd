/*
 * Switches tracking on from the information tab and checks that positions reach the server only
 * while it is on. GPS is enabled before the app starts, and the test waits until the app listens
 * for locations before placing the first fix. While tracking is on, positions at a start point and
 * at a point about 1.1 km north must be sent. After it is switched off, a third point must not be.
 */
package ch.elverix.nothilfe.mobile.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TrackingSwitchTest {

    private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void whileTrackingIsOnTheGuardingAppSendsItsPositionsToTheServer() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> {
            configuration.setBleSilentAlarmOn(true);
            configuration.setGpsIntervall(1000); // the location service's cycle, by the wall clock
        });
        // Fixes given before a listener exists would reach nobody, hence this wait.
        host.runUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 120000);
        AppHost.locate(47.3769, 8.5417);
        host.changeTab(R.id.button_information);
        assertEquals(InformationActivity.class, host.front.getClass());

        InformationTexts.button(host.front, "Tracking einschalten").performClick();
        // Waits until the server has the switch, then another 1000 before the app's own flag is
        // read.
        host.runUntil(() -> Boolean.TRUE.equals(server.tracking.get(AppHost.SERVER_DEVICE)), 10000);
        host.run(1000);
        assertTrue(ElveRixStartApplication.GetData().isTrackingOn());
        // Tapping the tab again shows the button's new label.
        host.click(R.id.button_information);
        assertTrue(AppHost.visibleTexts(host.front).contains("Tracking ausschalten"));

        host.click(R.id.button_emergency);
        host.runUntil(() -> sent(server).contains("47.3769,8.5417,"), 10000);
        stayAt(host, 47.3869); // about 1.1 km to the north
        assertTrue(sent(server), sent(server).contains("47.3869,8.5417,"));

        host.changeTab(R.id.button_information);
        InformationTexts.button(host.front, "Tracking ausschalten").performClick();
        host.click(R.id.button_emergency);
        stayAt(host, 47.3969);
        assertFalse(sent(server), sent(server).contains("47.3969"));
        server.stop();
    }

    /** The positions that the stand-in received from this device. */
    private static String sent(AlarmServer server) {
        // String.valueOf turns a missing entry into "null", so the contains checks still work when
        // nothing was sent.
        return String.valueOf(server.positions.get(AppHost.SERVER_DEVICE));
    }

    /** GPS fixes at one place, one every 10 s (the app's minimum time between updates) for 30 s. */
    private void stayAt(AppHost host, double latitude) {
        // Three fixes 10000 apart, 30 s at one place.
        for (int i = 0; i < 3; i++) {
            AppHost.locate(latitude, 8.5417);
            host.run(10000);
        }
    }
}
