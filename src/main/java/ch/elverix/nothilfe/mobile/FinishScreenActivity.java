/*
 * Shutdown screen that stops the alarm-phase services and then runs a chain of delayed steps that
 * set ElveRixStartApplication's teardown flags. Timed from onCreate, the steps run as follows. At
 * 1 s it suspends sensors and sets the cleanup flag. At 9 s it marks the app finished in memory
 * and in prefs and deletes the cache. At 23 s it sets going-down, and at 37 s it sets the
 * cleanup-after flag. At 42 s it stores the terminate state and either finishes the task or,
 * during a boot restart, restarts the app at 45 s.
 */
package ch.elverix.nothilfe.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import ch.elverix.nothilfe.mobile.DataModel.DmAppStart;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.receiver.BootReceiver;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceNachalarm;
import ch.elverix.nothilfe.mobile.services.ServicePhoneStarter;
import ch.elverix.nothilfe.mobile.services.ServiceVorarlarm;
import ch.elverix.nothilfe.mobile.services.ServiceWait;

import java.io.File;

public class FinishScreenActivity extends Activity {
	/**
	 * Static handlers keep the chain alive across instances; onDestroy clears them only when the
	 * configuration changes.
	 */
	private static Handler _terminateHandlerWaitForFinish = new Handler();
    private static Handler _terminateHandlerWaitForCleanup = new Handler();
    private static Handler _resetHandler = new Handler();
    private static MobileConfiguration _configuration;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // During a boot restart a restart layout is shown instead of the finish layout.
        if(BootReceiver.isBootInProgress){
            setContentView(R.layout.activity_restart);
        }else{
            setContentView(R.layout.activity_finish_screen);
        }

		// All four stops share one try, so an exception in one skips the stops after it.
		try {
			ServiceVorarlarm.stopService();
			ServiceWait.stopService();
			ServicePhoneStarter.stopService();
			ServiceNachalarm.stopService();
		} catch (Exception ignored) {}
        
		_terminateHandlerWaitForCleanup.postDelayed(cleanUp, 1000); //Start timer
	}

    @Override
    protected void onDestroy() {
        // A recreated screen starts the chain again in onCreate, so this one's steps are dropped.
        // Left by back or finish, the chain runs on.
        if (isChangingConfigurations()) {
            _terminateHandlerWaitForCleanup.removeCallbacksAndMessages(null);
            _terminateHandlerWaitForFinish.removeCallbacksAndMessages(null);
            _resetHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
	
    private Runnable cleanUp = new Runnable() {
        @Override
        public void run() {
        	EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
        	// Picked up by the ElveRixStartApplication terminate poll within its 6 s interval.
        	ElveRixStartApplication.setCleanUp();
        	_terminateHandlerWaitForCleanup.postDelayed(waitForCleanUp, 8000);
        }
    };  
    
    private Runnable waitForCleanUp = new Runnable() {
	   	@Override
	    public void run() {
	   		ElveRixStartApplication.GetData().setIsAppFinish(true);
	   		ElveRixStartApplication.setIsAppRunning(false);
	       	_configuration = new MobileConfiguration();
	       	// The prefs are reloaded before the finish flag is set, so the save keeps the other
	       	// stored values.
	       	_configuration.LoadSharedPrefs(FinishScreenActivity.this.getApplicationContext());
	       	_configuration.setIsAppFinish(true);
	       	_configuration.SaveSharedPrefs(FinishScreenActivity.this.getApplicationContext());
	       	deleteCache(getApplicationContext());
	       	_terminateHandlerWaitForFinish.postDelayed(appIsGoingDown, 14000);
	    }
    };  
    
    private Runnable appIsGoingDown = new Runnable() {
	   	@Override
	    public void run() {
	   		ElveRixStartApplication.setAppGoingDown();
	   		_terminateHandlerWaitForFinish.postDelayed(waitForCleanupAfter, 14000);
	    }
    };  
    
    private Runnable waitForCleanupAfter = new Runnable() {
	   	@Override
	    public void run() {
	   		// CleanUpAfter polls every 2 s, so the services stop within about 2 s of this step,
	   		// before waitForFinish runs 5 s later.
	   		ElveRixStartApplication.setCleanUpAfter();
	   		_terminateHandlerWaitForFinish.postDelayed(waitForFinish, 5000);
	    }
    };  
    private Runnable waitForFinish = new Runnable() {
	   	@Override
	    public void run() {
	   		try{
	   			new DmAppStart(getApplicationContext()).SaveTerminateState(true);
	   		}catch (Exception ignored) {
				
			}
	   		// The boot flag is cleared only after restart returns, and restart acts only while the
	   		// flag is set, so this order is required.
	   		boolean bootInProgressValue = BootReceiver.isBootInProgress;
	   		try{
		   		if(bootInProgressValue){
		   			_resetHandler.postDelayed(restart, 3000);
		   		}else{
		   			// Closes this activity and the ones below it in the task that share its
		   			// affinity.
		   			finishAffinity();
		   		}
	   		}catch (Exception ignored) {
				
			}
	    }
    };

	private Runnable restart = new Runnable() {
		@Override
		public void run() {
			try{
				ElveRixStartApplication.restart();
				BootReceiver.isBootInProgress = false;
			}catch (Exception ignored) {
				
			}
		}
	};
  
    /**
     * Depth-first delete: children go first, and the first failure returns false and leaves the
     * remaining entries. A null or missing path returns false. For a directory holding one file,
     * the file is deleted and then the directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    
    /**
     * The cache directory itself is passed, so on success it is removed and not just emptied;
     * errors are ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {}
    }
}
