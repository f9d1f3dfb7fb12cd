/*
 * Checks two cases where a shake must not raise the impact alarm: a peak below the configured
 * force, and a strong peak after the impact check is switched off. After each, the stage text must
 * still start with "Bereit".
 */
package ch.elverix.nothilfe.mobile.emergency;

import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DetectionRulesTest {

    /**
     * Three resting readings, one peak on y and one more resting reading, then 3000 so the
     * detection can react.
     */
    private static void shake(AppHost host, Sensor accelerometer, float peak) {
        for (float y : new float[] {9.81f, 9.81f, 9.81f, peak, 9.81f}) host.accelerate(accelerometer, 0, y, 0);
        host.run(3000);
    }

    @Test
    public void noImpactAlarmBelowTheConfiguredForceNorWithTheCheckSwitchedOff() {
        Sensor accelerometer = AppHost.addAccelerometer();
        AppHost host = new AppHost();
        host.startApp();
        shake(host, accelerometer, 25f); // a drop of 15 m/s² against the configured 20
        assertTrue(host.stageText(), host.stageText().startsWith("Bereit"));

        host.reopen(configuration -> configuration.setImpactCheckOn(false));
        // A peak of 40 is 30.19 above rest, over the 20, so only the switched-off check keeps the
        // alarm back.
        shake(host, accelerometer, 40f);
        assertTrue(host.stageText(), host.stageText().startsWith("Bereit"));
    }
}
