/*
 * Opens the emergency start screen, stops it and opens it again with the same intent. The second
 * opening must show the start button and hide the stop button.
 */
package ch.elverix.nothilfe.mobile.emergency;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class EmergencyStartScreenTest {

    @Test
    public void afterAStopTheScreenOpensAgainWithItsStartButton() {
        AppHost host = new AppHost();
        host.startApp();
        Intent screen = new Intent(RuntimeEnvironment.getApplication(), EmergencyStartActivity.class);
        // The app is started first, so this screen opens on top of a running app.
        host.open(screen);
        host.click(R.id.button_stop);
        // Lets the stop take effect before the screen is opened again.
        host.run(1000);

        host.open(screen);

        assertEquals(View.VISIBLE, host.front.findViewById(R.id.button_start).getVisibility());
        assertEquals(View.GONE, host.front.findViewById(R.id.button_stop).getVisibility());
    }
}
