/*
 * Stops the alarm server once the settings tab is open, then taps protect. The tap must return
 * within 20 s and leave a toast containing "nicht erreichbar".
 */
package ch.elverix.nothilfe.mobile.Zeitalarm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmServerDownTest {

    @Test
    public void aTimeAlarmThatTheServerCannotTakeIsReportedAtOnce() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> { });
        host.changeTab(R.id.button_settings);
        // The server is stopped only now, so the app starts and opens the tab against a live
        // server.
        server.stop();

        long start = System.nanoTime();
        host.click(R.id.btn_protect);

        // Nanoseconds divided by 1000000 give milliseconds; for example, 3500000000 ns becomes
        // 3500 ms.
        long millis = (System.nanoTime() - start) / 1000000;
        assertTrue(millis + " ms", millis < 20000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("nicht erreichbar"));
    }
}
