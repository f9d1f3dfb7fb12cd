package ch.elverix.nothilfe.mobile.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TrackingSwitchTest {

    private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    private long fixTime = System.currentTimeMillis() - 60000;

    @Test
    public void whileTrackingIsOnTheGuardingAppSendsItsPositionsToTheServer() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> {
            configuration.setBleSilentAlarmOn(true);
            configuration.setGpsIntervall(1000); // the location service's cycle, by the wall clock
        });
        host.runUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 120000);
        position(47.3769);
        host.changeTab(R.id.button_information);
        assertEquals(InformationActivity.class, host.front.getClass());

        InformationTexts.button(host.front, "Tracking einschalten").performClick();
        host.runUntil(() -> Boolean.TRUE.equals(server.tracking.get(AppHost.SERVER_DEVICE)), 10000);
        host.run(1000);
        assertTrue(ElveRixStartApplication.GetData().isTrackingOn());
        host.click(R.id.button_information);
        assertTrue(AppHost.visibleTexts(host.front).contains("Tracking ausschalten"));

        host.click(R.id.button_emergency);
        host.runUntil(() -> server.positions.containsKey(AppHost.SERVER_DEVICE), 10000);
        List<String> sent = server.positions.get(AppHost.SERVER_DEVICE);
        position(47.3869); // about 1.1 km to the north
        host.runUntil(() -> sent.size() == 2, 20000);
        assertTrue(sent.toString(), sent.get(0).startsWith("47.3769,8.5417,") && sent.get(1).startsWith("47.3869,8.5417,"));

        host.changeTab(R.id.button_information);
        InformationTexts.button(host.front, "Tracking ausschalten").performClick();
        host.click(R.id.button_emergency);
        position(47.3969);
        host.run(15000);
        assertEquals(sent.toString(), 2, sent.size());
        server.stop();
    }

    private void position(double latitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(8.5417);
        here.setAccuracy(5);
        here.setTime(fixTime += 20000); // a fix every 20 s, past the app's minimum time between updates
        shadowOf(locations).simulateLocation(here);
    }
}
