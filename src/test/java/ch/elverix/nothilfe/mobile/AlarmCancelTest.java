/*
 * Starts the alarm, cancels it during the pre-alarm, then checks that the start screen is back and
 * that neither an SMS nor a call went out.
 */
package ch.elverix.nothilfe.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmCancelTest {

    @Test
    public void cancelDuringThePreAlarmBringsBackTheStartScreenAndSendsNothing() {
        AppHost host = new AppHost();
        host.startApp();
        host.click(R.id.btnNotrufStart);
        // Three seconds bring the alarm into its pre-alarm stage before the cancel.
        host.run(3000);
        assertTrue(host.stageText(), host.stageText().startsWith("Voralarm"));

        host.click(R.id.btnNotrufAbbruch);
        // Runs a minute on, so that anything the cancel failed to stop would have time to send or
        // dial.
        host.run(60000);

        assertEquals(View.VISIBLE, host.front.findViewById(R.id.btnNotrufStart).getVisibility());
        assertTrue(host.stageText(), host.stageText().startsWith("Bereit"));
        // Null means the SMS shadow recorded no sent text.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The host keeps every ACTION_CALL intent, so an empty list means nothing was dialled.
        assertTrue(host.calls.isEmpty());
    }
}
