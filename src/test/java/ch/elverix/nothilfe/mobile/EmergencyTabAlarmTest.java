/*
 * Runs a whole alarm from the emergency button. The pre-alarm starts, the call is made to connect
 * and end, and the test waits up to 180000 for the "Alarm beendet" stage. It then checks the last
 * SMS, including its destination and "#EM#" marker, and the number of the first call placed.
 */
package ch.elverix.nothilfe.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTabAlarmTest {

    @Test
    public void alarmOnTheEmergencyTabRunsToItsEndWithTheEmergencyNumbers() {
        AppHost host = new AppHost();
        host.startApp();
        assertEquals(EmergencyActivity.class, host.front.getClass());
        host.click(R.id.btnNotrufStart);
        assertTrue(host.stageText(), host.stageText().startsWith("Voralarm 15 ")); // the emergency button's pre-alarm

        // The call connects and ends here, while the alarm is still in its pre-alarm and before
        // the wait for the end stage.
        host.callConnectsAndEnds();
        host.runUntil(() -> host.stageText().equals("Alarm beendet"), 180000);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0790000004", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains("#EM#"));
        // calls holds the recorded dial intents; index 0 is the first call.
        assertEquals("tel:0790000003", host.calls.get(0).getDataString());
    }
}
