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
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigurationTest {

    @Test
    public void withoutWorkspaceConfigurationTheAppRunsOnTheServersAnswerForItsImei() throws Exception {
        AlarmServer server = AppHost.startServer();
        AppHost host = new AppHost();
        host.startApp();
        Context app = RuntimeEnvironment.getApplication();
        MobileConfiguration setting = new MobileConfiguration().LoadSharedPrefs(app);
        setting.setEmergencyIP("127.0.0.1:" + server.port());
        setting.SaveSharedPrefs(app);
        File workspace = new File(app.getFilesDir(), "WorkspaceConfiguration.xml");
        assertTrue(workspace.delete());
        AppHost.giveImei(AppHost.SERVER_DEVICE);

        host.startApp();

        MobileConfiguration running = new MobileConfiguration().LoadSharedPrefs(app);
        assertEquals("2.0.0", running.getVersionsNr());
        assertEquals("0791111113", running.getEmergencyTelNr());
        assertTrue(new String(Files.readAllBytes(workspace.toPath()), "UTF-8").contains("<EmergencyTelNr>0791111113</EmergencyTelNr>"));
        server.stop();
    }
}
