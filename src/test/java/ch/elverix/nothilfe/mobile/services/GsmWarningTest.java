/*
 * Cuts the minimum weak-signal time, sets a GSM signal with RSSI -109 on the shadow telephony
 * manager, and lets the app run until it posts the warning notification with id 8888. Then it
 * checks that notification's text and the GSM percentage shown on the status line.
 */
package ch.elverix.nothilfe.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class GsmWarningTest {

    @Test
    public void aWeakSignalPastItsTimeBringsTheWarning() throws Exception {
        AppHost host = new AppHost();
        host.startApp();
        // Reopened with the low minimum before the weak signal is set, so the new value is in
        // force when the listener starts timing.
        host.reopen(configuration -> configuration.setGsmSignalTimeMin(1000));
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-109).setBer(0).build())).build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener times the lost signal and its first warning by the wall clock (30 s).
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(notifications).getNotification(8888) == null && System.currentTimeMillis() < end) host.run(1000);

        assertEquals("GMS/GPS Warnung", shadowOf(shadowOf(notifications).getNotification(8888)).getContentText().toString());
        // The percentage is what the app derives from the RSSI -109 set above.
        assertEquals("GSM: 6.45%", ((TextView) host.front.findViewById(R.id.gsm)).getText().toString());
    }
}
