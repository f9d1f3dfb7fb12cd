/*
 * Sets a time alarm on the settings tab, cancels it, and checks the alarm server and the screen
 * after each step. After protect, the server holds an entry under the device and the cancel area
 * shows. After unprotect, the entry is gone and the area is hidden.
 */
package ch.elverix.nothilfe.mobile.Zeitalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmProtectTest {

    @Test
    public void settingATimeAlarmSendsProtectAndCancellingItSendsUnprotect() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        // The empty lambda leaves the host's configuration unchanged.
        host.startAppWith(server, configuration -> { });
        host.changeTab(R.id.button_settings);
        host.click(R.id.btn_protect);
        host.run(1000);
        assertTrue(server.timeAlarms.containsKey(AppHost.SERVER_DEVICE));
        assertEquals(View.VISIBLE, host.front.findViewById(R.id.Unprotect).getVisibility());

        // The checks follow at once without running the host, so the removal and the hiding must
        // already be done when the click returns.
        host.click(R.id.btnUnprotect);

        assertFalse(server.timeAlarms.containsKey(AppHost.SERVER_DEVICE));
        assertEquals(View.GONE, host.front.findViewById(R.id.Unprotect).getVisibility());
        server.stop();
    }
}
