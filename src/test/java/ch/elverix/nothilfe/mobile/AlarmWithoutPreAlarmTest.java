/*
 * Turns the pre-alarm off in the saved settings, starts the alarm, and checks that an SMS is sent
 * within one second.
 */
package ch.elverix.nothilfe.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class AlarmWithoutPreAlarmTest {

    @Test
    public void withThePreAlarmOffTheAlarmGoesStraightToTheSms() {
        AppHost host = new AppHost();
        host.startApp();
        // The setting is changed and saved before the click, so the alarm reads it when it starts.
        MobileConfiguration configuration = new MobileConfiguration().LoadSharedPrefs(host.front);
        configuration.setPreAlarmOn(false);
        configuration.SaveSharedPrefs(host.front);

        host.click(R.id.btnNotrufStart);
        // With a pre-alarm the SMS could not come this soon, so one second tells the two paths
        // apart.
        host.run(1000);

        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
