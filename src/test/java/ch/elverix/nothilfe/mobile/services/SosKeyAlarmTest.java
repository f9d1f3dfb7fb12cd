/*
 * Sends another device family's SOS-key broadcast action and expects the stage text to begin with
 * the pre-alarm after four seconds, the configuration being left at its defaults.
 */
package ch.elverix.nothilfe.mobile.services;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.elverix.nothilfe.mobile.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SosKeyAlarmTest {

    @Test
    public void rugGearSosKeyStartsTheAlarm() {
        AppHost host = new AppHost();
        host.startApp();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SOS.down"));
        host.run(4000);
        assertTrue(host.stageText(), host.stageText().startsWith("Voralarm"));
    }
}
