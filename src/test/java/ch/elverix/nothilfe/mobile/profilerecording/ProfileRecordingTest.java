/*
 * Drives a full profile recording through ProfileRecorder, then checks what it left behind: the
 * activity in front, the rows in SensorDataStorage, the limit text on the finish screen and the
 * notifications posted on the way. The recorder feeds three linear-acceleration samples and sixty
 * accelerometer and magnetic pairs, and the row counts below are measured against those feeds.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.SensorEvent;

@RunWith(RobolectricTestRunner.class)
public class ProfileRecordingTest {

    @Test
    public void aRecordingOfFedEventsEndsWithSensorRowsAndLimitsOnTheFinishScreen() throws Exception {
        AppHost host = new AppHost();
        ProfileRecorder.record(host);

        assertEquals(ProfileRecordingFinishActivity.class, host.front.getClass());
        SensorDataStorage rows = new SensorDataStorage(host.front);
        // Three rows, matching the three linear-acceleration samples of (-10, 10, 0) that the
        // recorder sends.
        assertEquals(3, rows.getEvents("Impact", "Master").size());
        for (SensorEvent row : rows.getEvents("Impact", "Master")) {
            assertEquals(-10f, row.getX(), 0f); // buffered and direct rows keep the sign
        }
        // The sixty resting samples are expected to end up as a single angle row.
        assertEquals(1, rows.getEvents("Angle", "Master").size());
        assertTrue(AppHost.visibleTexts(host.front).toString(), AppHost.visibleTexts(host.front).contains("14.2 m/s2"));
        List<String> posted = new ArrayList<>();
        // Gathers the content text of the notifications the shadow manager holds; both the running
        // and the finished message must be among them, in any order.
        for (Notification n : shadowOf((NotificationManager) host.front.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            posted.add(shadowOf(n).getContentText().toString());
        }
        assertTrue(posted.toString(), posted.containsAll(Arrays.asList("Aufzeichnung läuft", "Aufzeichnung beendet")));
    }
}
