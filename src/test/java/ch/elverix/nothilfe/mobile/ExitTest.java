/*
 * Exits the app in two taps and checks that the finish screen closes it together with its
 * emergency-mode service. A boot broadcast after that clean exit must start the app straight onto
 * the emergency screen. A second two-step exit must then close it again without the restart notice
 * that follows an unclean end. The order matters, because the boot part relies on the state the
 * first exit left behind.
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

import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void theTwoStepExitLeadsThroughTheFinishScreenAndClosesTheAppWithItsServices() {
        AppHost host = new AppHost();
        host.startApp();
        assertTrue(EmergencyModeService.isRunning());

        // Both taps are needed; only after the second is the finish screen in front.
        host.click(R.id.btnNotrufAppVerlassen);
        host.click(R.id.btnNotrufRegisterWechsel);
        assertEquals(FinishScreenActivity.class, host.front.getClass());
        // 60000 lets the finish screen run its course before the checks on closing.
        host.run(60000);

        assertTrue(host.front.isFinishing());
        assertFalse(ElveRixStartApplication.isAppRunning());
        assertFalse(EmergencyModeService.isRunning());

        // a boot after the clean exit starts the app normally, and the next exit ends it again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(3000);
        assertEquals(EmergencyActivity.class, host.front.getClass());
        host.click(R.id.btnNotrufAppVerlassen);
        host.click(R.id.btnNotrufRegisterWechsel);
        // No restart notice appears here, since this exit follows a normal start.
        assertFalse(AppHost.visibleTexts(host.front).contains("Die App wird neu gestartet …"));
        host.run(60000);
        assertTrue(host.front.isFinishing());
        assertFalse(ElveRixStartApplication.isAppRunning());
    }
}
