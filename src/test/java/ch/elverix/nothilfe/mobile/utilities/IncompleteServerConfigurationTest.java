/*
 * Serves a copy of the server data without any EmergencySMSNr property and starts the app without
 * a workspace configuration, expecting it to keep its built-in version 1.0.0 rather than take the
 * server's answer.
 */
package ch.elverix.nothilfe.mobile.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Drops every line containing ".EmergencySMSNr=", so GeraeteKonfiguration answers with the
        // rest of the device's config section but without that member.
        Files.write(data, Files.readAllLines(Paths.get("stubs/data/server.properties")).stream()
                .filter(line -> !line.contains(".EmergencySMSNr=")).collect(Collectors.toList()));
        // Port 0 picks a free port, read back below through port(); the constructor only binds, so
        // start() must come before the app connects.
        AlarmServer server = new AlarmServer(0, data);
        server.start();
        AppHost host = new AppHost();
        host.startWithoutWorkspace("127.0.0.1:" + server.port());
        Context app = RuntimeEnvironment.getApplication();

        assertEquals("1.0.0", new MobileConfiguration().LoadSharedPrefs(app).getVersionsNr());
        server.stop();
    }
}
