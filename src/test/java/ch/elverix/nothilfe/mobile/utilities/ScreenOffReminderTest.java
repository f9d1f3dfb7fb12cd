/*
 * Clicks btnNotrufAppVerlassen and btnNotrufRegisterWechsel, runs a minute, starts the app again
 * with the screen check on and sends a screen-off broadcast. The reminder notification with id
 * 9999 must be absent four seconds later and present two seconds after that.
 */
package ch.elverix.nothilfe.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffReminderTest {

    @Test
    public void aScreenOffAfterTheAppWasEndedAndOpenedAgainPostsTheReminder() {
        AppHost host = new AppHost();
        host.startApp();
        host.click(R.id.btnNotrufAppVerlassen);
        host.click(R.id.btnNotrufRegisterWechsel);
        host.run(60000);
        host.startApp();
        host.reopen(configuration -> configuration.setIsScreenCheck(true));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run(4000);
        // Absent at 4 s and present after the next 2000 ms, so the reminder must be posted between
        // 4 and 6 s after screen off.
        assertNull(shadowOf(notifications).getNotification(9999));
        host.run(2000);

        assertEquals("Bildschirm einschalten", shadowOf(shadowOf(notifications).getNotification(9999)).getContentText().toString());
    }
}
