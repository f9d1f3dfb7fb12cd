/*
 * Starts the app with no workspace configuration and a running AlarmServer, then checks that the
 * configuration answered for the device's IMEI is both in force and written to
 * WorkspaceConfiguration.xml in the files directory. Finally an alarm is started, and the first
 * alert the server gets must carry that IMEI.
 */
package ch.elverix.nothilfe.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigurationTest {

    @Test
    public void withoutWorkspaceConfigurationTheAppRunsOnTheServersAnswerForItsImeiAndKeepsTheServer() throws Exception {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startWithoutWorkspace("127.0.0.1:" + server.port());
        Context app = RuntimeEnvironment.getApplication();
        File workspace = new File(app.getFilesDir(), "WorkspaceConfiguration.xml");

        // Version 2.0.0 instead of the built-in 1.0.0 that the unreachable and incomplete cases
        // keep shows that the server's answer was taken.
        MobileConfiguration running = new MobileConfiguration().LoadSharedPrefs(app);
        assertEquals("2.0.0", running.getVersionsNr());
        assertEquals("0791111113", running.getEmergencyTelNr());
        // The file is read as UTF-8 text and searched for the XML elements, not parsed.
        String written = new String(Files.readAllBytes(workspace.toPath()), "UTF-8");
        assertTrue(written.contains("<EmergencyTelNr>0791111113</EmergencyTelNr>"));
        assertTrue(running.getPostAlarmOn()); // the server gives the follow-up stage without its sound
        assertTrue(written, written.contains("<PostAlarmOn>yes</PostAlarmOn>") && written.contains("<PostAlarmSoundOn>no</PostAlarmSoundOn>"));

        host.click(R.id.btnNotrufStart);
        // No pre-alarm setting is changed here, unlike the other alarm tests, so up to 120 s are
        // allowed for the first alert to arrive.
        host.runUntil(() -> !server.alerts.isEmpty(), 120000);
        assertEquals(AppHost.SERVER_DEVICE, server.alerts.get(0).get("ImeiNr"));
        server.stop();
    }
}
