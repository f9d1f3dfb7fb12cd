/*
 * Follows a phone restart while the app was running: the boot broadcast leads to the finish screen
 * with its restart notice, and the app then comes back to the emergency screen. At the end the app
 * counts as running again and the receiver's boot flag is cleared.
 */
package ch.elverix.nothilfe.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootRestartTest {

    @Test
    public void aBootBroadcastLeadsThroughTheRestartScreenToTheAlarmScreen() {
        AppHost host = new AppHost();
        host.startApp(); // running when the phone goes down, so not ended cleanly
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Three seconds after the broadcast the restart notice is in front; the emergency screen
        // follows later, so the wait below allows up to 120000.
        host.run(3000);
        assertEquals(FinishScreenActivity.class, host.front.getClass());
        assertTrue(AppHost.visibleTexts(host.front).contains("Die App wird neu gestartet …"));

        host.runUntil(() -> host.front instanceof EmergencyActivity, 120000);

        assertTrue(ElveRixStartApplication.isAppRunning());
        assertFalse(ch.elverix.nothilfe.mobile.receiver.BootReceiver.isBootInProgress);
    }
}
