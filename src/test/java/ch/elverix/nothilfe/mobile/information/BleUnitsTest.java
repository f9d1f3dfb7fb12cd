/*
 * Starts the app against the alarm server with the BLE check on, opens the information tab and
 * taps "BLE Komponenten laden". Within 1000 a dialog must report "3 BLE Einheiten eingelesen".
 */
package ch.elverix.nothilfe.mobile.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class BleUnitsTest {

    @Test
    public void loadingTheBleUnitsFetchesThemAndShowsTheirCount() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> configuration.setBleCheckOn(true));
        host.changeTab(R.id.button_information);

        // The button is added in code, so it is found by its text instead of an id.
        InformationTexts.button(host.front, "BLE Komponenten laden").performClick();
        host.run(1000);

        // getLatestAlertDialog takes the newest dialog, so any dialog shown after the load would
        // be read instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3 BLE Einheiten eingelesen", shadowOf(dialog).getMessage().toString());
        server.stop();
    }
}
