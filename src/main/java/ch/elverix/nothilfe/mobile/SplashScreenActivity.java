package ch.elverix.nothilfe.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import ch.elverix.nothilfe.mobile.DataModel.DmAppStart;
import ch.elverix.nothilfe.mobile.emergency.EmergencyLogDataStorage;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.information.InformationActivity;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileRecordingStartActivity;
import ch.elverix.nothilfe.mobile.receiver.BootReceiver;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.settings.SettingsActivity;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

/**
 * Entry screen. It first checks CheckFreischaltung, resets stored data, and after two seconds
 * opens the start screen.
 */
public class SplashScreenActivity extends Activity {
    private MobileConfiguration _configuration = new MobileConfiguration();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Log.i("TerminateEvent", "Splash");
        //only to be shure stop recovere if it is running.
        EmergencyModeService.getState().SetSensorMeasurementSuspended(true);

        if(MobileCommunication.CheckFreischaltung(this.getApplicationContext())==false){
            Intent fstint = new Intent(this.getApplicationContext(), ForbiddenActivity.class);
            fstint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fstint.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Start the  Intent
            startActivity(fstint);
            // Returning here skips the prefs reset, the log cleanup and the delayed screen switch;
            // only ForbiddenActivity is started.
            return;
        }

        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("GeoLocation", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears accessPointContainer on every start. commit() writes synchronously, so the value
        // is empty before the configuration loads.
        editor.putString("accessPointContainer", "");
        editor.commit();
        // Load the configuration from the shared preferences
        _configuration.LoadSharedPrefs(this.getApplicationContext());
        // Make sure that old entries in the log do not accumulate
        EmergencyLogDataStorage storage = new EmergencyLogDataStorage(this);
        // Old log entries are removed on each start, so the log does not grow without bound.
        storage.deleteOldEntries();
        // Switch to default screen after the specified delay
        android.os.Handler handler = new android.os.Handler();
        // 2000 ms keeps the splash visible for two seconds before switching.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // establish if terminate occured after bootup
                DmAppStart appstartContainer = new DmAppStart(getApplicationContext());
                // After a boot, with no terminate state recorded, FinishScreenActivity is shown
                // instead of the normal start screen. isBoot is then reset so the next start takes
                // the normal path.
                if (!appstartContainer.GetTerminateState() && BootReceiver.isBoot == true)
                {
                    Intent emergencyIntent = new Intent(SplashScreenActivity.this, FinishScreenActivity.class);
                    startActivity(emergencyIntent);
                    BootReceiver.isBoot = false;
                } else {
                    // The terminate state is reset so a later boot is again judged from a fresh
                    // value. A boot that takes this normal path leaves no boot state behind.
                    appstartContainer.SaveTerminateState(false);
                    BootReceiver.isBoot = false;
                    BootReceiver.isBootInProgress = false;
                    Intent emergencyIntent = null;
                    // Whatever this chain picks is replaced below. The screen actually started
                    // depends only on whether the emergency tab is visible.
                    if ( _configuration.getTabRecordingVisible() ) {
                        emergencyIntent = new Intent(SplashScreenActivity.this, ProfileRecordingStartActivity.class);
                    } else if ( _configuration.gettTabEmergencyVisible() ) {
                        emergencyIntent = new Intent(SplashScreenActivity.this, EmergencyActivity.class);
                    } else if (_configuration.getTabTestVisible() ) {
                        emergencyIntent = new Intent(SplashScreenActivity.this, TestModeActivity.class);
                    } else if (_configuration.getTabSettingsVisible() ) {
                        emergencyIntent = new Intent(SplashScreenActivity.this, SettingsActivity.class);
                    } else if (_configuration.getTabInfoVisible() ) {
                        emergencyIntent = new Intent(SplashScreenActivity.this, InformationActivity.class);
                    }
                    // check if default should be testmode if built in configuration is used.
                    if ( IsBuiltInConfiguration())
                    {
                        emergencyIntent = new Intent(SplashScreenActivity.this, TestModeActivity.class);
                        startActivity(emergencyIntent);
                    }
                    else {
                        emergencyIntent = new Intent(SplashScreenActivity.this, EmergencyActivity.class);
                        startActivity(emergencyIntent);
                    }
                }
                // Finishing removes the splash from the back stack. The transition override must
                // follow finish() to apply the fade animations.
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            }
        }, 2000);

    }

    //Indicates whether the built in configuration is used, i.e. the emergency tab is not visible
    private boolean IsBuiltInConfiguration(){
            if ( !_configuration.gettTabEmergencyVisible())
            {
                return true;
            }
            return false;
    }


}
