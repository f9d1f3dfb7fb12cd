/*
 * Feeds resting accelerometer readings with one peak of 40. The alarm is expected on the emergency
 * screen, with an event text starting "I: " and the pre-alarm stage.
 */
package ch.elverix.nothilfe.mobile.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.EmergencyActivity;

@RunWith(RobolectricTestRunner.class)
public class ImpactAlarmTest {

    @Test
    public void impactStartsTheAlarmOnTheCurrentScreenWithTheImpactText() {
        Sensor accelerometer = AppHost.addAccelerometer();
        AppHost host = new AppHost();
        host.startApp();
        // The peak is 40 − 9.81 = 30.19 above rest, over the configured 20.
        for (float y : new float[] {9.81f, 9.81f, 9.81f, 40f, 9.81f}) host.accelerate(accelerometer, 0, y, 0);
        // 3000 gives the detection and the alarm time to start before the checks.
        host.run(3000);

        assertEquals(EmergencyActivity.class, host.front.getClass());
        assertTrue(host.alarmEventText(), host.alarmEventText().startsWith("I: "));
        assertTrue(host.stageText(), host.stageText().startsWith("Voralarm"));
    }
}
