/*
 * Starts the app against an AlarmServer, opens the test tab and waits for the update dialog, then
 * checks its title and message. AlarmServer answers IsUpdateAvailable with every
 * "update."-prefixed property, prefix removed, so the dialog text comes from the server's data
 * file.
 */
package ch.elverix.nothilfe.mobile.test;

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
public class UpdateCheckTest {

    @Test
    public void aMandatoryUpdateShowsItsTitleAndMessageWhenTheTestScreenOpens() {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startAppWith(server, configuration -> { });
        host.changeTab(R.id.button_testmode);
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000); // the check runs beside the UI thread

        assertEquals(TestModeActivity.class, host.front.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update verfügbar", shadowOf(dialog).getTitle().toString());
        assertEquals("Bitte die neue Version installieren.", shadowOf(dialog).getMessage().toString());
        server.stop();
    }
}
