/*
 * Turns on the shadow GPS provider, waits until the app listens, feeds one position and checks it
 * both on the GPS status line and in the alarm SMS.
 */
package ch.elverix.nothilfe.mobile.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {

    @Test
    public void aSimulatedLocationShowsOnTheGpsLineAndInTheAlertText() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabled before startApp; the test then waits for a registered listener, since a position
        // sent before one exists would reach no one.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost host = new AppHost();
        host.startApp();
        host.runUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 120000);
        AppHost.locate(47.3769, 8.5417);
        host.run(5000);
        String gpsLine = ((TextView) host.front.findViewById(R.id.gps)).getText().toString();
        // The status line shows each coordinate rounded to three decimals, while the SMS checked
        // below keeps the four that were fed.
        assertTrue(gpsLine, gpsLine.startsWith("GPS: 47.377,8.542,"));
        // The pre-alarm is turned off only after the screen check, so the start button below sends
        // the SMS without that stage.
        host.reopen(configuration -> configuration.setPreAlarmOn(false));
        host.click(R.id.btnNotrufStart);
        host.run(2000);
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms, sms.contains("#N#47.3769#E#8.5417#"));
    }
}
