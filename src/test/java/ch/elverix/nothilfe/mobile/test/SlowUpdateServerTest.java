/*
 * Points the app at a local socket that accepts connections but never answers, and times the
 * switch to the test tab, which must reach TestModeActivity in under 20 s.
 */
package ch.elverix.nothilfe.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class SlowUpdateServerTest {

    @Test
    public void aServerThatDoesNotAnswerTheUpdateCheckDoesNotHoldTheTestScreen() throws Exception {
        // Port 0 lets the system pick a free port; the socket stays open, sending nothing, until
        // the try block ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppHost host = new AppHost();
            host.startApp(configuration -> configuration.setEmergencyIP("127.0.0.1:" + silent.getLocalPort()));
            AppHost.giveImei(AppHost.SERVER_DEVICE);

            long start = System.nanoTime();
            host.changeTab(R.id.button_testmode);

            assertEquals(TestModeActivity.class, host.front.getClass());
            // 20000000000 ns is 20 s; the message shows the elapsed time in milliseconds.
            assertTrue((System.nanoTime() - start) / 1000000 + " ms", System.nanoTime() - start < 20000000000L);
        }
    }
}
