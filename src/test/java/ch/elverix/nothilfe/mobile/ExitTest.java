package ch.elverix.nothilfe.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void theTwoStepExitLeadsThroughTheFinishScreenAndClosesTheAppWithItsServices() {
        AppHost host = new AppHost();
        host.startApp();
        assertTrue(EmergencyModeService.isRunning());

        host.click(R.id.btnNotrufAppVerlassen);
        host.click(R.id.btnNotrufRegisterWechsel);
        assertEquals(FinishScreenActivity.class, host.front.getClass());
        host.run(60000);

        assertTrue(host.front.isFinishing());
        assertFalse(ElveRixStartApplication.isAppRunning());
        assertFalse(EmergencyModeService.isRunning());
    }
}
