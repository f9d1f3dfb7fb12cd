/*
 * Reaches SettingsActivity through a profile recording and its edit button, changes one switch and
 * one text field, saves and opens the settings anew, then checks the values both on the new screen
 * and in the MobileConfiguration loaded from shared preferences.
 */
package ch.elverix.nothilfe.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileRecorder;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aChangeOnTheSettingsScreenIsThereWhenTheScreenIsOpenedAgain() throws Exception {
        AppHost host = new AppHost();
        ProfileRecorder.recordAndEdit(host);
        assertEquals(SettingsActivity.class, host.front.getClass());

        ((Switch) host.front.findViewById(R.id.TragRichtungVertikal)).setChecked(false);
        ((EditText) host.front.findViewById(R.id.PreAlarmDurationSet)).setText("42000");
        // The assertions below rely on this save happening before the screen is opened again.
        host.click(R.id.btnSave);
        host.open(new Intent(host.front, SettingsActivity.class));

        assertFalse(((Switch) host.front.findViewById(R.id.TragRichtungVertikal)).isChecked());
        assertEquals("42000", ((EditText) host.front.findViewById(R.id.PreAlarmDurationSet)).getText().toString());
        // Loading through LoadSharedPrefs shows that the values were stored, not only left in the
        // reopened views; the text 42000 comes back as the number 42000.
        MobileConfiguration configuration = new MobileConfiguration().LoadSharedPrefs(host.front);
        assertFalse(configuration.getTragRichtungVertikal());
        assertEquals(42000, configuration.getPreAlarmDurationSet());
    }
}
