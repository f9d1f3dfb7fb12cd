/*
 * Starts an alarm from the test tab, lets the simulated call connect and end, and waits up to
 * three minutes for the stage "Alarm beendet". Then it checks the last SMS for its target and the
 * "#TE#" marker, and the number of the first recorded call.
 */
package ch.elverix.nothilfe.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class TestTabAlarmTest {

    @Test
    public void testAlarmOnTheTestTabRunsToItsEnd() {
        AppHost host = new AppHost();
        host.startApp();
        host.changeTab(R.id.button_testmode);
        assertEquals(TestModeActivity.class, host.front.getClass());
        host.click(R.id.btnNotrufStart);

        host.callConnectsAndEnds();
        host.runUntil(() -> host.stageText().equals("Alarm beendet"), 180000);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0790000002", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains("#TE#"));
        assertEquals("tel:0790000001", host.calls.get(0).getDataString());
    }
}
