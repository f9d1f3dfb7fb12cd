/*
 * Application object that builds and tears down the app's background machinery through static
 * state shared with other classes. doCreate resets the data models and the stored configuration,
 * starts phone-state detection, screen-off checks and the alarm and sensor services, and registers
 * broadcast receivers. It then starts the GPS and GSM services, plus WiFi and BLE when their
 * checks are on, and schedules the terminate poll. That poll rechecks isCleanUp every 6 s; once it
 * is set, TerminateApp unregisters and unbinds everything, and CleanUpAfter polls isCleanupAfter
 * every 2 s before stopping the started services. Every splash-screen start after the first one
 * reruns the setup through onStart.
 */
package ch.elverix.nothilfe.mobile;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.AlarmService;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.WakefulIntentService;
import ch.elverix.nothilfe.mobile.DataModel.DmAlertButton;
import ch.elverix.nothilfe.mobile.DataModel.DmAppData;
import ch.elverix.nothilfe.mobile.DataModel.DmLog;
import ch.elverix.nothilfe.mobile.DataModel.DmPhoneState;
import ch.elverix.nothilfe.mobile.DataModel.DmPreAlertInterval;
import ch.elverix.nothilfe.mobile.DataModel.DmSms;
import ch.elverix.nothilfe.mobile.DataModel.DmTrackingInfo;
import ch.elverix.nothilfe.mobile.DataModel.DmZeitalarm;
import ch.elverix.nothilfe.mobile.PhoneStateListener.PhoneStateDetectService;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.receiver.BootReceiver;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceBLE;
import ch.elverix.nothilfe.mobile.services.ServiceBLEAuswertung;
import ch.elverix.nothilfe.mobile.services.ServiceBroadcastReceiver;
import ch.elverix.nothilfe.mobile.services.ServiceGPS;
import ch.elverix.nothilfe.mobile.services.ServiceGSM;
import ch.elverix.nothilfe.mobile.services.ServiceWiFi;
import ch.elverix.nothilfe.mobile.services.SystemWifiBroadcastReceiver;
import ch.elverix.nothilfe.mobile.utilities.ForegroundCheck;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;
import ch.elverix.nothilfe.mobile.utilities.ScreenOffCheck;

public class ElveRixStartApplication extends Application implements Application.ActivityLifecycleCallbacks{
	
    /**
     * Application context, set in onCreate and onStart; doCreate and the runnables use it, so
     * onCreate must run before any of them.
     */
    public static Context _context;
    private static Application _appl;
    
    /**
     * Set true by doCreate and set false during shutdown through setIsAppRunning.
     */
    public static boolean isAppRunning = true;
    /**
     * Read by the terminate poll; once true, the next poll tears the app down.
     */
    public static boolean isCleanUp = false;
    /**
     * Read by CleanUpAfter; once true, its next run stops the started services.
     */
    public static boolean isCleanupAfter = false;
    private static boolean _isAppGoingDown = false;
    private static boolean isAppCreated = false;
    private static boolean isInterestingActivityVisible; 
    
    private static MobileConfiguration _configuration;
	public final int timerRate = 500;  
    private static final long REFRESH_TIME = 0;
    
    /**
     * Kept so CleanUpAfter can stop the same services that doCreate started; _intentWiFi and
     * _intentBle are assigned only when their checks are on.
     */
    private static Intent _intentScreenWatchDog;
    private static Intent _intentSensorAlarm;
    private static Intent _intentGPS;
    private static Intent _intentGSM;
    private static Intent _intentBle;
    private static Intent _intentWiFi;
    
    /**
     * Bound service instances, set by the connection callbacks below and cleared on disconnect.
     */
    private static ServiceGPS _serviceGps             = null;
    private static ServiceGSM _serviceGsm             = null;
    private static ServiceBLE _serviceBle             = null;
    private static ServiceWiFi _serviceWiFi             = null;
    
    /**
     * Each receiver is final and outlives restarts, so TerminateApp unregisters the same objects
     * that doCreate registered.
     */
    private final static ServiceBroadcastReceiver _serviceReceiverGSM	    = new ServiceBroadcastReceiver();
    private final static ServiceBroadcastReceiver _serviceReceiverGPS	    = new ServiceBroadcastReceiver();
    private final static SystemWifiBroadcastReceiver _serviceWiFiReceiver	    = new SystemWifiBroadcastReceiver();
	private final static ServiceBroadcastReceiver _serviceReceiverSosButton	                = new ServiceBroadcastReceiver();
	private final static ServiceBroadcastReceiver _serviceReceiverSensor	    = new ServiceBroadcastReceiver();
	private final static ServiceBroadcastReceiver _serviceReceiverBle	    = new ServiceBroadcastReceiver();
	
    /**
     * Created when the class loads, on that thread's looper; doCreate cancels their pending
     * runnables and replaces them.
     */
    private static Handler _terminateHandler = new Handler();
    private static Handler _cleanupAfterHandler = new Handler();
    
    private static DmAlertButton _redButton = new DmAlertButton();
    public static synchronized DmAlertButton RedButton() { return _redButton;}; 
    
    /**
     * doCreate replaces this object, so callers should fetch it through GetData each time rather
     * than keep a reference.
     */
    private static DmAppData _data = new DmAppData(); 
    public static synchronized void setAppGoingDown() {_isAppGoingDown = true;};
    public static synchronized boolean isAppGoingDown() {return _isAppGoingDown;};
    public static synchronized DmAppData GetData() { return _data;};
    public static synchronized void setIsAppRunning(boolean b) { isAppRunning = b;}
    public static synchronized boolean isAppRunning() {return isAppRunning;}
    
    public static synchronized void setCleanUp() { isCleanUp = true;}
    public static synchronized void setCleanUpAfter() { isCleanupAfter = true;}

    /**
     * Called from onActivityStarted for the splash screen, not by the framework. On the first
     * start isAppCreated is still false, because it is set after this call, so the setup from
     * onCreate stands; every later splash start resets and rebuilds.
     */
    public synchronized void onStart() {
    	_appl = this;
    	_context = this.getApplicationContext();
    	if (isAppCreated) {
       		// App zumachen und wieder neu starten:
       		doReset();
        	doCreate();
    	}
    }
    
    /**
     * Restarts sensor measurement in the emergency service state; doCreate then rebuilds the rest.
     */
    public static void doReset() {
		EmergencyModeService.getState().StartSensorMeasurement();
    }
    
    /**
     * The lifecycle callbacks must be registered so that splash-screen starts reach onStart. _appl
     * and _context are set before doCreate because it uses both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        _appl = this;
        _context = this.getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        doCreate();
    }
  
    /**
     * Acts only while a boot restart is flagged. It rebuilds the app and brings EmergencyActivity
     * forward. NEW_TASK is required because an application context starts the activity. SINGLE_TOP
     * reuses an instance that is already on top.
     */
    public static void restart(){
    	if(BootReceiver.isBootInProgress){
    		doReset();
        	doCreate();
    	    Intent intent1 = new Intent(_appl, EmergencyActivity.class);
    	    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    _appl.startActivity(intent1);
    	}
    }
    
    public static void doCreate() {
        // Fresh models, so values from an earlier run do not carry over.
        _data = new DmAppData(); 
        _redButton = new DmAlertButton();
        Log.i("TerminateEvent","Start Application");
        
        // The shutdown flags are cleared first, so the new terminate poll does not tear down the
        // new run straight away.
        isAppRunning = true;
        isCleanupAfter = false;
        isCleanUp = false;
        _isAppGoingDown = false;
        GetData().SetIsOnCreateEmergencyDone(false);
        GetData().SetIsOnCreateTestDone(false);
        try {
        	// Pending terminate or CleanUpAfter runnables from an earlier run are cancelled before
        	// the handlers are replaced; otherwise the old handlers would still fire them.
        	_terminateHandler.removeCallbacks(terminate);
        } catch (Exception ignored) {
        	
        }
        try {
        	_cleanupAfterHandler.removeCallbacks(CleanUpAfter);
        } catch (Exception ignored) {
        	
        }
        _terminateHandler = new Handler();
        _cleanupAfterHandler = new Handler();


        MobileCommunication.ResetFinish(); //(Re-)Reset Finish Stack-Management
        
        new DmZeitalarm(_context);
        
        new DmLog(_context).Reset();
        new DmSms(_context).Reset();

        new DmPhoneState(_context, _context).Reset();
        RedButton().Reset();
        
        // The pre-alert interval is cleared and then enabled with the value 4000.
        DmPreAlertInterval interval = new DmPreAlertInterval(_context);
        interval.Scratch();
        interval.setIsPreAlertInterval(true);
        interval.setPreAlertInterval(4000);
        
        ForegroundCheck.init(_appl);
        ScreenOffCheck.start(_context);
        setPhoneCallDetectEnabled(true);
        
    	// ---- Configuration code: ---------------
    	new ManageConfiguration().GetConfiguration(_context).SaveSharedPrefs(_context);
    	// Configuration from ManageConfiguration is written to shared prefs first and then
    	// reloaded here, so the setters below start from that stored state.
    	_configuration = new MobileConfiguration();
    	_configuration.LoadSharedPrefs(_context);
    	
    	//Activities aufraeumen:
    	_configuration.setIsAppFinish(false);
    	_data.set_isAngle(_configuration.getAngleCheckOn());
    	_data.set_isMovement(_configuration.getMotionCheckOn());
    	_data.set_isImpact(_configuration.getImpactCheckOn());
    	GetData().setIsAppFinish(false);
   	    
    	// Per-run alarm and tab state is reset and then saved once at the end of this block.
    	_configuration.setAlarm(false);
    	_configuration.setAlarmCanceled(false); //Defaultwert: noch nicht killed (nicht leer lassen)
    	_configuration.setCurrentTab("Emergency"); //Aktiver Tab = Emergency ...
    	_configuration.setTransientIsAlert(true);
    	_configuration.setTransientIsTriggeredFromBroadcast(false);
    	_configuration.setIsAlarmPossible(true);
    	
        _configuration.setTransientIsEmergency(true);
        
    	_configuration.SaveSharedPrefs(_context); //Abspeichern...
    	DmTrackingInfo.setConfiguration(_context, _configuration.getTrackingMilliseconds(), _configuration.getTrackingMetersDiff());
    	//---- Configuration code end) ---------------
        
        if (!MobileCommunication.CheckFreischaltung(_context)) {
        	// If the activation check fails, setup stops here: no receivers, sensor, GPS, GSM,
        	// WiFi or BLE services start and no terminate poll is scheduled. ScreenOffCheck,
        	// phone-state detection and the saved configuration from above stay in place.
        	return;
        }
        //Smartphone Lifecycle pruefen:
        GetData().setStartupModeOn(_configuration.getStartupModeOn());
        
        
        //Bluetooth initialisieren: 
        GetData().setIsBleOn(false);
        // BLE is launched when either the BLE check or the silent alarm is on. getDefaultAdapter
        // returns null on devices without Bluetooth, and the NPE that follows is swallowed, so BLE
        // is still marked on.
        boolean isLaunchBle = false;
        if (_configuration.getBleCheckOn() || _configuration.getBleSilentAlarmOn()) {
            try {
        		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        		if (!bluetooth.isEnabled()) {
        			bluetooth.enable();
        		}
            } catch (Exception ignored) {
            	
            }
        	GetData().setIsBleOn(true);
        	isLaunchBle = true;
        	GetData().setBleSilentAlarmOn( _configuration.getBleSilentAlarmOn());
        } 
        
        // A static wake lock is taken before AlarmService is started.
        WakefulIntentService.acquireStaticLock(_context);
        _context.startService(new Intent(_context, AlarmService.class));
            	
        //Broadcast Receiver starten:
		MobileCommunication.RegisterBroadcastServiceReceiver(_appl, "SOSButton", _serviceReceiverSosButton);
		MobileCommunication.RegisterBroadcastServiceReceiver(_appl, "Sensor", _serviceReceiverSensor);
		MobileCommunication.RegisterBroadcastServiceReceiver(_appl, "GPS", _serviceReceiverGPS);
		MobileCommunication.RegisterBroadcastServiceReceiver(_appl, "GSM", _serviceReceiverGSM);
		MobileCommunication.RegisterBroadcastServiceReceiver(_appl, "BLE", _serviceReceiverBle);
		
		//Sensoren starten:
		_intentSensorAlarm = new Intent(_context, EmergencyModeService.class);
		MobileCommunication.StartService(_appl, _intentSensorAlarm );
		EmergencyModeService.getState().SetSensorMeasurementDelayed();
		
		//Services starten
        _intentGPS = new Intent(_context, ServiceGPS.class);
        // When StartService returns false, an instance bound earlier is invoked directly. On a
        // fresh bind, connectionGPS calls Invoke itself.
        if (!MobileCommunication .StartService(_context, _intentGPS, connectionGPS, ServiceGPS.class.getName(), "", "")) {
        	if (_serviceGps != null)
        		_serviceGps.Invoke();
        }

        _intentGSM = new Intent(_context, ServiceGSM.class);
        if (!MobileCommunication.StartService(_context, _intentGSM, connectionGSM, ServiceGSM.class.getName(), "", "")) {
        	if (_serviceGsm != null)
            		_serviceGsm.Invoke();
        }      

        // The WiFi beacons: ServiceWiFi scans and hands its results to the "WiFi" receiver.
        if (_configuration.getWiFiCheckOn()) {
        	MobileCommunication.RegisterBroadcastServiceReceiver(_appl, "WiFi", _serviceWiFiReceiver);
        	_intentWiFi = new Intent(_context, ServiceWiFi.class);
        	MobileCommunication.StartService(_context, _intentWiFi, connectionWiFi, ServiceWiFi.class.getName(), "", "");
        }
        
        // The check interval is set both before and after the service is started, and each
        // attempt's exception is ignored.
        if (isLaunchBle) {
        	try {
        		ServiceBLEAuswertung _s = ServiceBLE.get();
        		_s.SetBleCheckInterval(_configuration.getBleCheckInterval());
        	} catch (Exception ignored) {
        		
        	}
            _intentBle = new Intent(_context, ServiceBLE.class);
            if (!MobileCommunication .StartService(_context, _intentBle, connectionBle, ServiceBLE.class.getName(), "", "")) {
            	if (_serviceBle != null)
            		_serviceBle.StartService();
            }
        	try {
        		ServiceBLEAuswertung _s = ServiceBLE.get();
        		_s.SetBleCheckInterval(_configuration.getBleCheckInterval());
        	} catch (Exception ignored) {
        		
        	}
        }

        
        // Runs even when BLE is off, and outside any try. The first terminate poll follows 1 s
        // later.
        ServiceBLE.get().Reset();
        _terminateHandler.postDelayed(terminate, 1000);
    }
    
    /**
     * First run about 1 s after doCreate, then every 6 s while isCleanUp is false. Once it is
     * true, the app is torn down, CleanUpAfter is scheduled 1 s later, and the poll stops
     * reposting.
     */
    private static Runnable terminate = new Runnable() {
        @Override
        public void run() {
        	if(isCleanUp) {
    			Log.i("TerminateEvent","Cleanup ElverixStartApplication");
    			TerminateApp();
        		_cleanupAfterHandler.postDelayed(CleanUpAfter, 1000);
        	} else {
            	_terminateHandler.postDelayed(this, 6000);
        	}
        }
    };  
    
    // Starts or stops the phone state detect service
    private static void setPhoneCallDetectEnabled(boolean enabled) {
        // _appl names the component and _context starts or stops it, so both must be set.
        Intent intent = new Intent(_appl, PhoneStateDetectService.class);
        if (enabled) {
        	_context.startService(intent);
        } else {
        	_context.stopService(intent);
        }
    }

    /**
     * Polls every 2 s until isCleanupAfter is set, then stops the five services once. Each stop
     * sits in its own try, so one failure does not skip the rest.
     */
    public static Runnable CleanUpAfter = new Runnable() {
        @Override
        public void run() {
	        if(isCleanupAfter) {
	        	Log.i("TerminateEvent","After Cleanup ElverixStartApplication");
	          	//Services beenden:
				try {_context.stopService(_intentBle);} catch (Exception ignored) {}
				try {_context.stopService(_intentGPS);} catch (Exception ignored) {}
				try {_context.stopService(_intentGSM);} catch (Exception ignored) {}
				try {_context.stopService(_intentWiFi);} catch (Exception ignored) {}
				try {_context.stopService(_intentSensorAlarm);} catch (Exception ignored) {}
	        } else {
	        	_cleanupAfterHandler.postDelayed(CleanUpAfter, 2000);
	        }
        }
    };  
    
    /**
     * Each step has its own try, so unbinding a service that was never bound, which throws
     * IllegalArgumentException, does not stop the later steps.
     */
    public static void TerminateApp() {
        try {ScreenOffCheck.stop();} catch (Exception ignored) {}
        try {setPhoneCallDetectEnabled(false);} catch (Exception ignored) {}
    	//Receiver deregistrieren
         try {MobileCommunication.UnregisterBroadcastServiceReceiver(_appl, _serviceReceiverSosButton);} catch(Exception ignored) {}
         try {MobileCommunication.UnregisterBroadcastServiceReceiver(_appl, _serviceReceiverSensor);} catch(Exception ignored) {}
         try {MobileCommunication.UnregisterBroadcastServiceReceiver(_appl, _serviceReceiverGPS);} catch(Exception ignored) {}
         try {MobileCommunication.UnregisterBroadcastServiceReceiver(_appl, _serviceReceiverGSM);} catch(Exception ignored) {}
         try {MobileCommunication.UnregisterBroadcastServiceReceiver(_appl, _serviceWiFiReceiver);} catch(Exception ignored) {}
         try {MobileCommunication.UnregisterBroadcastServiceReceiver(_appl, _serviceReceiverBle);} catch(Exception ignored) {}
		
         try {_context.unbindService(connectionGPS);} catch (Exception ignored) {}
         try {_context.unbindService(connectionGSM);} catch (Exception ignored) {}
         try {_context.unbindService(connectionBle);} catch (Exception ignored) {}
         try {_context.unbindService(connectionWiFi);} catch (Exception ignored) {}
    }

    /**
     * Of the four connections, only GPS calls Invoke on connect; the others only store the
     * instance.
     */
    public static ServiceConnection connectionGPS = new ServiceConnection() {
		public void onServiceConnected(ComponentName namePackage,  IBinder binder) {
			_serviceGps               = ((ServiceGPS.InnerBinderGPS) binder).getService();
        	if (_serviceGps != null)
        		_serviceGps.Invoke();
		}
		public void onServiceDisconnected(ComponentName name) {
			_serviceGps  = null;
		}		
	};
 
    public static ServiceConnection connectionBle = new ServiceConnection() {
		public void onServiceConnected(ComponentName namePackage,  IBinder binder) {
			_serviceBle               = ((ServiceBLE.InnerBinderBLE) binder).getService();
		}
		public void onServiceDisconnected(ComponentName name) {
			_serviceBle  = null;
		}		
	};
	
    public static ServiceConnection connectionWiFi = new ServiceConnection() {
		public void onServiceConnected(ComponentName namePackage,  IBinder binder) {
			_serviceWiFi               = ((ServiceWiFi.InnerBinderWiFi) binder).getService();
		}
		public void onServiceDisconnected(ComponentName name) {
			_serviceWiFi  = null;
		}
	};

    public static ServiceConnection connectionGSM = new ServiceConnection() {
		public void onServiceConnected(ComponentName namePackage,  IBinder binder) {
			_serviceGsm               = ((ServiceGSM.InnerBinderGSM) binder).getService();
		}
		public void onServiceDisconnected(ComponentName name) {
			_serviceGsm  = null;
		}		
	};
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){
    	
    }

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {	
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Matched by the class name string, so renaming or moving SplashScreenActivity would stop
		// onStart from ever running.
		if (activity.getComponentName().getClassName().equals("ch.elverix.nothilfe.mobile.SplashScreenActivity")){
	    	onStart(); //Start Application-Logic
	    	isAppCreated = true;
    	}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}
	
}
