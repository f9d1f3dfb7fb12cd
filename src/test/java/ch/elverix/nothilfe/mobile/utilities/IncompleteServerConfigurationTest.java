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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import alarmserver.AlarmServer;
import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class IncompleteServerConfigurationTest {

    @Test
    public void aServerAnswerWithoutItsSmsNumberIsRejectedForTheBuiltInConfiguration() throws Exception {
        Path data = Files.createTempFile("server", ".properties");
        Files.write(data, Files.readAllLines(Paths.get("stubs/data/server.properties")).stream()
                .filter(line -> !line.contains(".EmergencySMSNr=")).collect(Collectors.toList()));
        AlarmServer server = new AlarmServer(0, data);
        server.start();
        AppHost host = new AppHost();
        host.startApp();
        Context app = RuntimeEnvironment.getApplication();
        MobileConfiguration setting = new MobileConfiguration().LoadSharedPrefs(app);
        setting.setEmergencyIP("127.0.0.1:" + server.port());
        setting.SaveSharedPrefs(app);
        assertTrue(new File(app.getFilesDir(), "WorkspaceConfiguration.xml").delete());
        AppHost.giveImei(AppHost.SERVER_DEVICE);

        host.startApp();

        assertEquals("1.0.0", new MobileConfiguration().LoadSharedPrefs(app).getVersionsNr());
        server.stop();
    }
}
