/*
 * Records a profile and accepts it on the finish screen. The settings screen must then be in front
 * and the impact limit must be in the saved configuration.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AcceptProfileTest {

    @Test
    public void acceptingTheProfileWritesItsLimitsIntoTheConfiguration() throws Exception {
        AppHost host = new AppHost();
        ProfileRecorder.record(host);

        ((ProfileRecordingFinishActivity) host.front).buttonAcceptProfile(null);
        // The accept handler, called above with a null view, is followed by 1000 so the switch to
        // settings can take place.
        host.run(1000);

        assertEquals(SettingsActivity.class, host.front.getClass());
        // The stored value must be 14.2 within 0.01, so 14.195 passes and 14.22 fails.
        assertEquals(14.2f, new MobileConfiguration().LoadSharedPrefs(host.front).getImpactGravSet(), 0.01f);
    }
}
