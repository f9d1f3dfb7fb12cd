/*
 * Taps the GSM line, then feeds 40 resting accelerometer readings and waits for the server to hold
 * at least four impact records. Exactly four must arrive. The first must carry the host's device
 * id under "ImeiNr" and an "Info" text that starts with the resting reading.
 */
package ch.elverix.nothilfe.mobile.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeModeTest {

    @Test
    public void aTapOnTheGsmLineSendsTheNextImpactDataToTheServer() {
        AlarmServer server = AppHost.startServer();
        Sensor accelerometer = AppHost.addAccelerometer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> { });

        host.click(R.id.gsm);
        // Each call feeds one reading of x 0, y 9.81, z 0, 40 in all.
        for (int i = 0; i < 40; i++) host.accelerate(accelerometer, 0, 9.81f, 0);
        // the sensor events come on the main thread, which does not wait for the sends
        host.runUntil(() -> server.impacts.size() >= 4, 60000);

        assertEquals(4, server.impacts.size());
        assertEquals(AppHost.SERVER_DEVICE, server.impacts.get(0).get("ImeiNr"));
        // The y reading of 9.81 appears with three decimals, hence "#9.810;".
        assertTrue(server.impacts.get(0).get("Info"), server.impacts.get(0).get("Info").startsWith("#9.810;"));
        server.stop();
    }
}
