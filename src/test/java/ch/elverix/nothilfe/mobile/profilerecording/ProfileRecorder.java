package ch.elverix.nothilfe.mobile.profilerecording;

import android.content.DialogInterface;
import android.hardware.Sensor;

import org.robolectric.shadows.ShadowAlertDialog;

import ch.elverix.nothilfe.mobile.AppHost;
import ch.elverix.nothilfe.mobile.R;

/**
 * Records a 5-minute profile from the bottom bar, fed with impacts and a lying phone, and stops it
 * with its stop button.
 */
public class ProfileRecorder {

    public static void record(AppHost host) throws InterruptedException {
        Sensor accelerometer = AppHost.addAccelerometer();
        Sensor linear = AppHost.addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor magnetic = AppHost.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        host.startApp();
        host.changeTab(R.id.button_profileRecord);
        host.front.findViewById(R.id.duration5).performClick();
        ((ProfileRecordingStartActivity) host.front).buttonRecordStart(null);
        host.run(1000);
        for (int i = 0; i < 3; i++) {
            AppHost.sense(linear, -10, 10, 0);
            Thread.sleep(5);
        }
        for (int i = 0; i < 60; i++) {
            AppHost.sense(accelerometer, 0.5f, 0.5f, 9.5f);
            AppHost.sense(magnetic, 20, 0, -40);
            Thread.sleep(2);
        }
        host.run(1000);
        ((ProfileRecordingRunActivity) host.front).buttonRecordStop(null);
        host.run(500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(3000);
    }

    /** Records a profile and opens the settings with the finish screen's "edit profile". */
    public static void recordAndEdit(AppHost host) throws InterruptedException {
        record(host);
        ((ProfileRecordingFinishActivity) host.front).buttonEditProfile(null);
        host.run(1000);
    }
}
