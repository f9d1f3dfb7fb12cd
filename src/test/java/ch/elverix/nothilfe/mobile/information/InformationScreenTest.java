/*
 * Opens the information tab with the freefall time set to 3000 and checks for its "Allgemein"
 * text. It then taps "Konfigurationsparameter" and checks the values shown for the emergency
 * phone, the test SMS and freefall.
 */
package ch.elverix.nothilfe.mobile.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class InformationScreenTest {

    @Test
    public void theInformationScreenOpensWithItsValues() {
        AppHost host = new AppHost();
        host.startApp(configuration -> configuration.setFreefallTimeSet(3000));
        host.changeTab(R.id.button_information);
        assertEquals(InformationActivity.class, host.front.getClass());
        assertTrue(AppHost.visibleTexts(host.front).contains("Allgemein"));

        InformationTexts.view(host.front, "Konfigurationsparameter").performClick();
        host.run(500);

        String values = AppHost.visibleTexts(host.front).toString();
        // Phone numbers appear only by their last three digits, as "... 003".
        assertTrue(values, values.contains("Notfall Telefon: ... 003"));
        assertTrue(values, values.contains("Test SMS: ... 002"));
        // The 3000 set above shows as 3 seconds: 3000 / 1000 = 3, hence "3 S.".
        assertTrue(values, values.contains("Freifall: Aus / 3 S. / 2 G"));
    }
}
