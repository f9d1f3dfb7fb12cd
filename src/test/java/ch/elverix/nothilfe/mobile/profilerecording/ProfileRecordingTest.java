package ch.elverix.nothilfe.mobile.profilerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ProfileRecordingTest {

    @Test
    public void aRecordingOfFedEventsEndsWithSensorRowsAndLimitsOnTheFinishScreen() throws Exception {
        AppHost host = new AppHost();
        ProfileRecorder.record(host);

        assertEquals(ProfileRecordingFinishActivity.class, host.front.getClass());
        SensorDataStorage rows = new SensorDataStorage(host.front);
        assertEquals(3, rows.getEvents("Impact", "Master").size());
        assertEquals(1, rows.getEvents("Angle", "Master").size());
        assertTrue(AppHost.visibleTexts(host.front).toString(), AppHost.visibleTexts(host.front).contains("14.2 m/s2"));
    }
}
