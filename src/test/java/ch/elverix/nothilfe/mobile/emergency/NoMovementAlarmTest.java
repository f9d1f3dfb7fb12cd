/*
 * Lets the phone lie still until the no-movement alarm starts. The motion time is set to 2000 and
 * saved before the app starts, then the same reading is fed 30 times with real pauses. The
 * emergency screen must then show an event starting "B: " and the pre-alarm. lieStill holds these
 * steps so the tilted case can reuse them with another pose.
 */
package ch.elverix.nothilfe.mobile.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class NoMovementAlarmTest {

    @Test
    public void noMovementForTheConfiguredTimeStartsTheAlarmWithItsText() throws Exception {
        lieStill(0, 9.81f, 0);
    }

    /** The phone lies still in the given pose until the no-movement alarm has started. */
    static void lieStill(float x, float y, float z) throws Exception {
        MobileConfiguration configuration = new MobileConfiguration().LoadSharedPrefs(RuntimeEnvironment.getApplication());
        // Saved before startApp, so the running app uses this short motion time.
        configuration.setMotionTimeSet(2000);
        configuration.SaveSharedPrefs(RuntimeEnvironment.getApplication());
        Sensor accelerometer = AppHost.addAccelerometer();
        AppHost host = new AppHost();
        host.startApp();
        // the detection times no-movement by the wall clock
        for (int i = 0; i < 30; i++) {
            host.accelerate(accelerometer, x, y, z);
            // 30 readings 100 ms apart span about 3 s of real time, more than the 2000 set above.
            Thread.sleep(100);
        }
        host.run(3000);

        assertEquals(EmergencyActivity.class, host.front.getClass());
        assertTrue(host.alarmEventText(), host.alarmEventText().startsWith("B: "));
        assertTrue(host.stageText(), host.stageText().startsWith("Voralarm"));
    }
}
