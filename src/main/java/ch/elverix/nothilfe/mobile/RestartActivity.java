/*
 * During a restart, suspends sensor measurement and marks the app finished, both in the
 * application data and in the loaded configuration. After 30 seconds it relaunches the package's
 * launch activity with CLEAR_TOP.
 */
package ch.elverix.nothilfe.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

public class RestartActivity extends Activity {
    MobileConfiguration _configuration = new MobileConfiguration();
    /**
     * The static Handler is not tied to this instance, so the posted runnable fires after 30 s
     * even if this activity has been finished by then.
     */
    private static Handler _terminateHandlerWaitForFinish = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //only to be shure stop recovere if it is running.
        EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
        setContentView(R.layout.activity_restart);
        ElveRixStartApplication.GetData().setIsAppFinish(true);

        _configuration.LoadSharedPrefs(getApplicationContext());
        _configuration.setIsAppFinish(true);
        _terminateHandlerWaitForFinish.postDelayed(waitForFinish, 30 * 1000);

    }


    private Runnable waitForFinish = new Runnable() {
        @Override
        public void run() {
            try {
                // getLaunchIntentForPackage can return null. The resulting exception is caught,
                // and in that case nothing is relaunched.
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RestartActivity.this.startActivity(i);
            } catch (Exception ex) {
            }
        }
    };

}
