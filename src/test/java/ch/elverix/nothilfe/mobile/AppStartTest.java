/*
 * Checks where the app's start leads and which screens open on their own. Each test starts the app
 * through AppHost, which returns the activity in front. The first expects the emergency screen
 * with its two buttons and tab texts. The second hides the emergency tab in the saved
 * configuration first and expects the test-mode screen instead. Both read the current tab back
 * from shared preferences, so the screen in front must have stored it. The third opens screens
 * directly by intent and requires each to stay open.
 */
package ch.elverix.nothilfe.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ch.elverix.nothilfe.mobile.emergency.EmergencyAlarmActivity;
import ch.elverix.nothilfe.mobile.emergency.EmergencyPreAlarmActivity;
import ch.elverix.nothilfe.mobile.emergency.EmergencyStartActivity;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashThenEmergencyScreenWithItsControls() {
        Activity screen = new AppHost().startApp();

        assertEquals(EmergencyActivity.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNotrufStart).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNotrufAppVerlassen).getVisibility());
        List<String> texts = AppHost.visibleTexts(screen);
        // Passing the whole list as the message shows every visible text when one is missing.
        assertTrue(texts.toString(), texts.contains("Start"));
        assertTrue(texts.toString(), texts.contains("Notfall"));
        assertTrue(texts.toString(), texts.contains("Info"));
        assertEquals("Emergency", new MobileConfiguration().LoadSharedPrefs(screen).getCurrentTab());
    }

    @Test
    public void withEmergencyTabHiddenSplashOpensTestMode() {
        // The setting must be saved before startApp, since the app reads the configuration at
        // start to choose the next screen.
        MobileConfiguration configuration = new MobileConfiguration().LoadSharedPrefs(RuntimeEnvironment.getApplication());
        configuration.settTabEmergencyVisible(false);
        configuration.SaveSharedPrefs(RuntimeEnvironment.getApplication());

        Activity screen = new AppHost().startApp();

        assertEquals(TestModeActivity.class, screen.getClass());
        assertEquals("Test", new MobileConfiguration().LoadSharedPrefs(screen).getCurrentTab());
    }

    @Test
    public void screensThatNothingRoutesToOpenWhenStarted() {
        AppHost host = new AppHost();
        // One host opens all five screens in turn; isFinishing being false means none of them
        // closed itself while being created.
        for (Class<?> screen : new Class<?>[] {RestartActivity.class, ForbiddenActivity.class,
                EmergencyStartActivity.class, EmergencyPreAlarmActivity.class, EmergencyAlarmActivity.class}) {
            Activity activity = host.open(new Intent(RuntimeEnvironment.getApplication(), screen));
            assertEquals(screen, activity.getClass());
            assertFalse(screen.getName(), activity.isFinishing());
        }
    }
}
