package ch.elverix.nothilfe.mobile.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TrackingSwitchTest {

    @Test
    public void theTrackingSwitchAsksTheServerAndShowsTheStateItAnswers() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> configuration.setBleSilentAlarmOn(true));
        host.changeTab(R.id.button_information);
        assertEquals(InformationActivity.class, host.front.getClass());

        Button tracking = InformationTexts.button(host.front, "Tracking einschalten");
        tracking.performClick();
        host.runUntil(() -> Boolean.TRUE.equals(server.tracking.get(AppHost.SERVER_DEVICE)), 10000);
        host.run(1000);

        assertTrue(ElveRixStartApplication.GetData().isTrackingOn());
        host.click(R.id.button_information);
        assertTrue(AppHost.visibleTexts(host.front).contains("Tracking ausschalten"));
        server.stop();
    }
}
