/*
 * Presses start with the pre-alarm off and compares the alarm SMS with what AlarmServer received.
 * The server records every MobileAlarm body in its alerts list; two posts are expected, each
 * carrying the SMS text as its message and the device's phone number.
 */
package ch.elverix.nothilfe.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class AlertToServerTest {

    @Test
    public void theAlertOfAnAlarmReachesBothServersWithTheAlertText() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> configuration.setPreAlarmOn(false));

        host.click(R.id.btnNotrufStart);
        host.run(2000);

        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms, sms.contains("#EM#") && sms.contains("#I#356938035643809#"));
        // Two entries although only one AlarmServer runs, so both alert posts the app makes arrive
        // at this same port.
        assertEquals(2, server.alerts.size());
        for (java.util.Map<String, String> alert : server.alerts) {
            assertEquals(sms, alert.get("AlarmMessage"));
            assertEquals("0790000004", alert.get("TelNrGeraet"));
        }
        server.stop();
    }
}
