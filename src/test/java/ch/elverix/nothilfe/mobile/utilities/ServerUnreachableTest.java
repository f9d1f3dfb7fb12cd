/*
 * Starts the app without a workspace configuration against a local port that nothing listens on,
 * and expects EmergencyActivity on the built-in version 1.0.0, with the unreachable address kept
 * as EmergencyIP.
 */
package ch.elverix.nothilfe.mobile.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ServerUnreachableTest {

    @Test
    public void withTheServerUnreachableTheAppStartsOnTheBuiltInConfiguration() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago and now
        // has no listener, so the app's connection attempts there fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppHost host = new AppHost();
        host.startWithoutWorkspace("127.0.0.1:" + closedPort);
        Context app = RuntimeEnvironment.getApplication();

        assertEquals(EmergencyActivity.class, host.front.getClass());
        assertEquals("1.0.0", new MobileConfiguration().LoadSharedPrefs(app).getVersionsNr());
        assertEquals("127.0.0.1:" + closedPort, new MobileConfiguration().LoadSharedPrefs(app).getEmergencyIP());
    }
}
