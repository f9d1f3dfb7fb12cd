/*
 * Runs a pre-alarm countdown and then raises the emergency or test activity, unless the alert is
 * reset first. onStartCommand clears the static state and calls Invoke, which runs worker. worker
 * picks a duration from the configuration and the test/button flags. It then raises the activity
 * at once, plays sound and vibration before scheduling timerMethod, or steps through intervals
 * with preAlertIntervalWorkerHandler. Meanwhile resetAlarm polls the shared EmergencyModeService
 * state every second and ends the service once no alert is active or a reset flag is set. Most
 * state is static, and Stop cancels the runnables posted here, releases the wake lock and calls
 * stopSelf.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.DataModel.DmPhoneState;
import ch.elverix.nothilfe.mobile.DataModel.DmPreAlertInterval;
import ch.elverix.nothilfe.mobile.DataModel.DmSms;
import ch.elverix.nothilfe.mobile.DataModel.DmZeitalarm;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

public class ServiceVorarlarm extends ServiceBase
{
	/**
	 * Loaded from shared prefs in worker. Several runnables recreate it when it is null, because
	 * Stop sets it to null.
	 */
	private static MobileConfiguration _configuration;
	/**
	 * Static so StopSound can stop whatever player or vibrator PreAlertSound started.
	 */
	private static MediaPlayer player;
	private static Vibrator v;
	/**
	 * Acquired in worker and released in Stop, or in onStartCommand when a previous run left it
	 * set.
	 */
	private static PowerManager.WakeLock wakeLock=null;
	/**
	 * Set to 0 on start and on Stop. worker and each resetAlarm tick switch it between -1 and 1,
	 * so a caller polling getRunState sees it change while the loop runs.
	 */
	private static int _runState = 0;
	/**
	 * Countdown length in milliseconds, chosen in worker. It is also the vibration length.
	 */
	private static int _preAlarmDuration=0;	
	private static int _preAlarmDurationSet=0;
	private static int _preAlarmDurationButtonSet=0;
	private static int _preAlarmDurationTestSet=0;
	private static int _preAlarmDurationTestButtonSet=0;
	/**
	 * Launches left in RaiseActivity. Set back to 6 in onCreate, Invoke and onStartCommand.
	 */
	private static int _ensureSmsRetries=6;
	private static Boolean _isTest=false;
	private static Boolean _isButtonAlarm=false;
	private static DmZeitalarm _zeitalarm=null;
	private static DmSms _smsState=null;
	private static DmPreAlertInterval preAlertInterval=null;
	/**
	 * Delay in milliseconds until the next interval step. It defaults to 10000 and is cut to the
	 * remaining budget on the last step.
	 */
	private static int preAlertIntervalUnit=10000;
	/**
	 * Remaining interval budget in milliseconds. Each step subtracts one full interval, so it can
	 * go below zero.
	 */
	private static int preAlertIntervallAvailableTime=0;
	public static synchronized int getPreAlertTime()
	{
		return preAlertIntervallAvailableTime;
	}
	/**
	 * Switches on each interval step between a sound phase (false) and a reset window (true).
	 */
	private static Boolean _isNextTimerReset=false;
	
    /**
     * Static stop request, set by stopService() or by a runnable after a final reset or launch.
     * Every runnable checks it and calls Stop. Cleared in onStartCommand and onDestroy.
     */
    private static boolean _stopService=false;
    /**
     * When true, the code never lifts the sensor-measurement suspension.
     */
    private boolean isImpactAlert=false;
    public static synchronized void stopService()
    	{
    	  _stopService=true;
    	}
    private boolean isStopService()
    {
	return _stopService;
    }
    public static synchronized int getRunState()
	{   
        return _runState;
	}
    private static synchronized void setRunState(int value)
	{
        _runState = value;
	}
    /**
     * Starts interval mode by marking the pre-alert active and taking the step length from the
     * data model. The budget is set to the full duration, and the first step runs after 1 s.
     */
    public void preAlertInterval()
	{
    	preAlertInterval.Refresh();
    	preAlertInterval.setIsPreAlert(true);
    	preAlertIntervalUnit=preAlertInterval.getPreAlertInterval();
    	preAlertIntervallAvailableTime=_preAlarmDuration;
    	postDelayedService(preAlertIntervalWorkerHandler,1000,ServiceVorarlarm.this);
	}
    
    public void worker()
	{		
    	
    	// The time-alarm model is created lazily and kept across runs; onStartCommand does not
    	// clear it.
    	if (_zeitalarm==null){_zeitalarm = new DmZeitalarm(getApplicationContext());}
    	_zeitalarm.Refresh();
    	

    	if (getRunState() >= 0)
    	{
			setRunState(-1);
		}
    	else
    	{
			setRunState(1);
		}
    	
    	// An impact alert or a user alert in progress both count as impact here. In any other case
    	// sensor measurement is suspended for the countdown.
    	isImpactAlert=EmergencyModeService.getState().IsImpactAlert;
    	if (isImpactAlert!=true){isImpactAlert=EmergencyModeService.getState().IsUserAlertInProgress();}
    	if (isImpactAlert!=true){EmergencyModeService.getState().SetSensorMeasurementSuspended(true);}
    	
    	// Pending timer and reset callbacks are cancelled before resetAlarm is posted again, so a
    	// repeated Invoke does not leave two polling loops.
    	stopHandler();
    	stopResetHandler();
    	postDelayedService(resetAlarm,1000,ServiceVorarlarm.this);
    	wakeLock = MobileCommunication.AcquireWakeLok(getBaseContext(), wakeLock);
    	_configuration = new MobileConfiguration();
    	_configuration.LoadSharedPrefs(getApplicationContext());
    	// With the pre-alarm off, RaiseActivity is posted after 1 s with no countdown. If posting
    	// throws, the service stops.
    	if (_configuration.preAlarmOn != true) {
    		try 
    		{
    			ActivateActivity();
    		}
    		catch (Exception ex) { Stop(); }
    		
    		return;
    	}
    	
    	
    	_preAlarmDurationSet = _configuration.getPreAlarmDurationSet();
    	_preAlarmDurationButtonSet = _configuration.getPreAlarmDurationButtonSet();
    	_preAlarmDurationTestSet = _configuration.getPreAlarmDurationTestSet();
    	_preAlarmDurationTestButtonSet = _configuration.getPreAlarmDurationTestButtonSet();
    	// Example: test and button gives the test-button duration, while neither flag gives the
    	// plain duration.
    	if (_isTest == true) 
    	{
    		if (_isButtonAlarm == true) 
    		{
    			_preAlarmDuration=_preAlarmDurationTestButtonSet;
    		}
    		else 
    		{
    			_preAlarmDuration= _preAlarmDurationTestSet;
    		}
    	}
    	else 
    	{
    		if (_isButtonAlarm == true) 
    		{
    			_preAlarmDuration=_preAlarmDurationButtonSet;
    		}
    		else 
    		{
    			_preAlarmDuration=_preAlarmDurationSet;
    		}
    	}
    	// Silent mode forces 1000 ms before the zero check, so a silent run never takes the
    	// immediate branch.
    	if (ElveRixStartApplication.GetData().isSilentModeActive()) 
    	{
    		_preAlarmDuration=1000;
    	}
    	
    	
    	// A zero duration skips the countdown and raises the activity.
    	if (_preAlarmDuration ==0){
    		try 
    		{
    			ActivateActivity();
    		}
    		catch (Exception ex) 
    		{
    			Stop();
    		}
    	}
    	else 
    	{
	    	// A set time alarm replaces the duration with its minutes, for example 2 minutes
	    	// becomes 2*60*1000 = 120000 ms.
	    	if(_zeitalarm.getTimeSet())
	    	{
	    		_preAlarmDuration=_zeitalarm.getVoralarmMinuten()*60*1000;
	        	_zeitalarm.setVoralarmAktiv(true);
	    	}  
    	
    
	       	if (preAlertInterval==null)
	    	{
	    		preAlertInterval=new DmPreAlertInterval(getApplicationContext());
	    	}
	    	preAlertInterval.Refresh();
	    	
	    	// Interval mode steps through the budget. Otherwise the sound starts once and
	    	// timerMethod fires after the whole duration.
	    	if (preAlertInterval.getIsPreAlertInterval()==true)
	    	{
	    		_isNextTimerReset=false;
	    		preAlertIntervalUnit=preAlertInterval.getPreAlertInterval();
	    		preAlertInterval.Reset();
	    		preAlertInterval();
	    	}
	    	else
	    	{
	    		PreAlertSound();
	    		postDelayedService(timerMethod,_preAlarmDuration,ServiceVorarlarm.this);
	    	}
	    	
	    	
    	}

		return;
	}
    
	/**
	 * Static and not cleared by onStartCommand. It must be called before the service starts, and
	 * the values carry over to later runs.
	 */
	public static void SetAlarmType(Boolean isTest,Boolean isButtonAlarm)
	{
		_isTest = isTest;
		_isButtonAlarm = isButtonAlarm;
	}
	public void Invoke()
	{
		_ensureSmsRetries=6;
    	worker();
	}
	/**
	 * Each step has its own try, so one failure does not skip the rest. Sound is stopped before
	 * the callbacks are cancelled, and the wake lock is released last. _stopService is left as it
	 * is.
	 */
	public void Stop()
 	{
		setRunState(0);
		if (preAlertInterval != null) preAlertInterval.setIsPreAlert(false);
		try{StopSound();}catch (Exception ex) { }
		try
		{
			stopRaiseActivityHandler();
			stopHandler();
			stopResetHandler();
			stopVibrationHandler();
			stopVibrationResetHandler();
			cancelDelayedService(preAlertIntervalWorkerHandler,ServiceVorarlarm.this);
			cancelDelayedService(setResetPossible,ServiceVorarlarm.this);
		}
		catch (Exception ex) { }
		
		try{binder=null;_configuration=null;player=null;v=null;}catch (Exception ex) { }
		try{stopSelf();}catch (Exception ex) { }
		
		try{wakeLock = MobileCommunication.ReleaseWakeLock(wakeLock);}catch (Exception ex) { }
		
		
    }
	public class InnerBinderVorarlarm extends Binder 
	{
    
    /**
     * Bound Voralarm service instance to access service's public API 
     * 
     * @return Voralarm service instance
     */
    
		public ServiceVorarlarm getService() 
		{
			return ServiceVorarlarm.this;
		}
	}

	private IBinder binder = new InnerBinderVorarlarm();
	@Override
	public IBinder onBind(Intent intent) {
	  return binder;
	}

@Override
public boolean onUnbind(Intent intent) {
  return super.onUnbind(intent);
}
	
	 
	 /**
	  * A terminate event from the base class ends the running service through
	  * TerminateRunningService.
	  */
	 @Override
	     public void onCreate() 
	 {
		 _ensureSmsRetries=6;
		 	super.onCreate();
		 	super.setTerminateListener(new ITerminateListener() {
				
				@Override
				public void onTerminate(String exceptionMsg) {
					Log.i("TerminateEvent","ServiceVoralarm");
					TerminateRunningService();
						
				}
			});
	 }  
	 /**
	  * This helper and the four below each cancel one posted runnable and swallow any exception,
	  * so Stop and worker can call them even when nothing is pending.
	  */
	 private void stopResetHandler()
		{	
			try
			{
				cancelDelayedService(resetAlarm,ServiceVorarlarm.this);
			}
			catch (Exception ex) { }
		}
	 
	private void stopRaiseActivityHandler()
	{	
		try
		{
			cancelDelayedService(RaiseActivity,ServiceVorarlarm.this);
		}
		catch (Exception ex) { }
	}
	
	private void stopHandler()
	{	
		try
		{
			cancelDelayedService(timerMethod,ServiceVorarlarm.this);
		}
		catch (Exception ex) { }
	}
	
	private void stopVibrationHandler()
	{	
		try
		{
			cancelDelayedService(vibrationAlert,ServiceVorarlarm.this);
		}
		catch (Exception ex) { }
	}
	
	private void stopVibrationResetHandler()
	{	
		try
		{
			cancelDelayedService(vibrationResetAlert,ServiceVorarlarm.this);
		}
		catch (Exception ex) { }
	}	
	
	/**
	 * RaiseActivity is posted with a 1 s delay instead of being run inline.
	 */
	private void ActivateActivity()
	{
		postDelayedService(RaiseActivity,1000,ServiceVorarlarm.this);
	}
	/**
	 * Posted 2 s after a reset window opens, to mark a reset as possible.
	 */
	private Runnable setResetPossible =new Runnable() 
	{
		
		public void run() 
		{
			preAlertInterval.setIsPreAlertResetPossible(true);
			if (isStopService()) { Stop(); return;	}
		}
	};
	/**
	 * One interval step. Example with a 25000 ms duration and a 10000 ms interval: the budget goes
	 * 25000→15000 and 15000→5000, each with a 10000 ms wait. Next, 5000 is below 10000, so the
	 * wait is cut to 5000 and the budget becomes -5000. The following step sees a budget of 0 or
	 * less and posts timerMethod.
	 */
	private Runnable preAlertIntervalWorkerHandler =new Runnable() 
	{
		public void run() 
		{
			Boolean waitingforResetPossible = false;
						
			StopSound();
			preAlertInterval.Refresh();
			// When no alert is active any more, measurement restarts and sound stops. Ending the
			// service is left to resetAlarm.
			if ((EmergencyModeService.getState().IsAngleAlert()!=true)&&(EmergencyModeService.getState().IsMovementAlert()!=true)&&(EmergencyModeService.getState().IsUserAlertInProgress()!=true)&&(EmergencyModeService.getState().IsImpactAlert!=true))
			{
				EmergencyModeService.getState().ReStartSensorMeasurement();
				StopSound();
				
			}
			
			if ((EmergencyModeService.getState().IsResetAngle()==true)
				||(EmergencyModeService.getState().IsResetMovement()==true)
				||(EmergencyModeService.getState().IsResetUser()==true))
			{
				EmergencyModeService.getState().ReStartSensorMeasurement();
				StopSound();
			}
			
			// A non-breakable pre-alert ends the service at once.
			if ( EmergencyModeService.getState().IsNonBreakablePreAlert())
			{	
				_stopService=true;	
				Stop();
				return;	
			}
			
			if (IsAppFinish)
			{	
				Stop(); 
				return;	
			}
			
			if (isStopService()) 
			{	
				Stop(); 
				return;	
			}
			
			// Reset window: this blocks the calling thread for 15 × 100 ms. It then lifts the
			// sensor suspension unless an impact alert is active, and posts setResetPossible.
			if (_isNextTimerReset)
			{
				waitingforResetPossible =false;
				try {
					for (int i = 0; i < 15; i++)
					{
						Thread.currentThread().sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (isImpactAlert!=true)
				{
					EmergencyModeService.getState().SetSensorMeasurementSuspended(false);
				}
				postDelayedService(setResetPossible,2000,ServiceVorarlarm.this);
			}
			else
			{
				// Sound phase: sensors are suspended and a reset is marked not possible while the
				// sound plays again.
				EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
				waitingforResetPossible =true;
				preAlertInterval.setIsPreAlertResetPossible(false);
			}
			
			
			
			if (waitingforResetPossible)
			{
				_isNextTimerReset=true;
				PreAlertSound();
			}
			else
			{
				_isNextTimerReset=false;
			}
			
			
			// Once the budget is used up, the countdown ends through timerMethod after 1 s.
			if (preAlertIntervallAvailableTime<=0)
			{
				StopSound();
				preAlertInterval.setIsPreAlertResetPossible(false);
				postDelayedService(timerMethod,1000,ServiceVorarlarm.this);
			}
			else
			{ 	
				if (preAlertIntervallAvailableTime<preAlertInterval.getPreAlertInterval())
				{
					preAlertIntervalUnit=preAlertIntervallAvailableTime;
				}
				preAlertIntervallAvailableTime=preAlertIntervallAvailableTime-preAlertInterval.getPreAlertInterval();		
				postDelayedService(preAlertIntervalWorkerHandler,preAlertIntervalUnit,ServiceVorarlarm.this);
				Log.i("PREALERT",String.valueOf(preAlertIntervallAvailableTime));		
			}
			
			
		}
		
	};
	
	/**
	 * Delayed vibration. It saves the motion-reset-over-angle flag, vibrates for the pre-alarm
	 * duration and posts vibrationResetAlert if the configured reset time is positive. Any
	 * exception is swallowed.
	 */
	private Runnable vibrationAlert =new Runnable() 
	{
		

		public void run() 
		{
			
			if (isStopService()) { Stop(); return;	}
			
			try


			{
				_configuration.LoadSharedPrefs(getApplicationContext());
				
				_configuration.setMotionResetOverAngle(true);
				_configuration.SaveSharedPrefs(getApplicationContext());
					
				v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(_preAlarmDuration);
				if (_configuration.getMotionResetVibrationAngleTime()>0)
				{
					postDelayedService(vibrationResetAlert,_configuration.getMotionResetVibrationAngleTime(),ServiceVorarlarm.this);
				}
			}

		catch (Exception ex)
		{
			
		}
			
		}
		
	};
	
	/**
	 * Clears the saved motion-reset-over-angle flag set by vibrationAlert.
	 */
	private Runnable vibrationResetAlert =new Runnable() {
		
		

		public void run() {
			try
			{
				
				_configuration.LoadSharedPrefs(getApplicationContext());
				_configuration.setMotionResetOverAngle(false);
				_configuration.SaveSharedPrefs(getApplicationContext());
				
				
				if (isStopService()) { Stop(); return;	}
				
			}
			catch (Exception ex) { }
			
		}
		
	};
	
	/**
	 * End of the countdown. It stops the player, or cancels vibration if stopping the player
	 * throws, then clears the pre-alert flag and raises the activity. When IsAppFinish is set it
	 * returns without stopping the service.
	 */
	private Runnable timerMethod =new Runnable() {

	

	public void run() 
	{
		if (IsAppFinish==true) {return;}
		
		try 
		{
			if (player!=null){player.stop();}
		}
		catch (Exception ex) 
		{
			if (v!=null){v.cancel();}
		}
		try
		{
			if (isStopService()) { Stop(); return;}
			
			preAlertInterval.setIsPreAlert(false);
		    ActivateActivity();
		}
		catch (Exception ex) { }
		
	}
	
	};
	/**
	 * Polls once per second until a reset or a stop ends the run. Exceptions are swallowed, so the
	 * loop re-posts itself after a failure.
	 */
	private Runnable resetAlarm =new Runnable() {
		
		

		public void run() 
		{
			
			
			
			
			try
			{
				if (isStopService()) { Stop(); return;	}
				
				Context context=getApplicationContext();
				
				// Set by DoActivateActivity, so once the activity has been launched, a later reset
				// is no longer honored.
				if (EmergencyModeService.getState().IsNonBreakableAlert) 
				{ 
					_stopService=true; 
					Stop();
					return;
				}
				// No alert active: a "Reset" event goes to the emergency or test activity, chosen
				// by the transient emergency flag. Phone and SMS state are cleared if a pre-alarm
				// reset was requested, and then the service stops.
				if ((EmergencyModeService.getState().IsAngleAlert()!=true)
						&&(EmergencyModeService.getState().IsMovementAlert()!=true)
						&&(EmergencyModeService.getState().IsUserAlertInProgress()!=true)
						&&(EmergencyModeService.getState().IsImpactAlert!=true))	
				{
					EmergencyModeService.getState().ReStartSensorMeasurement();
					if (_configuration==null)
		    		{
						_configuration = new MobileConfiguration();
		    		}
		    		_configuration.LoadSharedPrefs(context);
		    		if (_configuration.getTransientIsEmergency())
					{
						context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, EmergencyActivity.class),"Vorarlarm","Reset",""));
					}
					else
					{
						context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, TestModeActivity.class),"Vorarlarm","Reset",""));
					} 
		    		
		    		if(_smsState==null){_smsState=new DmSms(getApplicationContext());}
		    		if (isImpactAlert!=true)
					{
		    			EmergencyModeService.getState().SetSensorMeasurementSuspended(false);
					}
		    		if (_smsState.getResetVoralarm())
		    		{
		    			DmPhoneState phoneState = new DmPhoneState(getApplicationContext(), getApplicationContext());
		    			phoneState.Reset();
		    			_smsState.Reset();
		    			_smsState.setResetVoralarm(false);
		    		}
					
					_stopService=true;
					
					Stop();
					return;
				}
				// A reset flag is set: the same handling, plus clearing of the flag that caused
				// it.
				if ((EmergencyModeService.getState().IsResetAngle()==true)
						||(EmergencyModeService.getState().IsResetMovement()==true)
						||(EmergencyModeService.getState().IsResetUser()==true))
				{
					//Inside AlertTimer Reset !!!
					preAlertInterval.setIsPreAlert(false);
					EmergencyModeService.getState().ReStartSensorMeasurement();
					if (_configuration==null)
		    		{
						_configuration = new MobileConfiguration();
		    		}
		    		_configuration.LoadSharedPrefs(context);
		    		if (_configuration.getTransientIsEmergency())
					{
						context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, ch.elverix.nothilfe.mobile.EmergencyActivity.class),"Vorarlarm","Reset",""));
					}
					else
					{
						context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, ch.elverix.nothilfe.mobile.test.TestModeActivity.class),"Vorarlarm","Reset",""));
					} 
		    		
		    		if(_smsState==null){_smsState=new DmSms(getApplicationContext());}
		    		if (isImpactAlert!=true)
					{
		    			EmergencyModeService.getState().SetSensorMeasurementSuspended(false);
					}
		    		if (_smsState.getResetVoralarm())
		    		{
		    			DmPhoneState phoneState = new DmPhoneState(getApplicationContext(), getApplicationContext());
		    			phoneState.Reset();
		    			_smsState.Reset();
		    			_smsState.setResetVoralarm(false);
		    		}
		    		
		    		// Priority is user, then angle, then movement. Only one flag is cleared, and a
		    		// user reset restarts both start times.
		    		if (EmergencyModeService.getState().IsResetUser())
					{
		    			EmergencyModeService.getState().ResetMovementStartTime();
		    			EmergencyModeService.getState().ResetAngleStartTime();
		    			EmergencyModeService.getState().ClearUserReset();
		    		}
		    		else if (EmergencyModeService.getState().IsResetAngle())
					{
		    			EmergencyModeService.getState().ResetAngleStartTime();
		    			EmergencyModeService.getState().ClearAngleReset();
		    		}
		    		else if (EmergencyModeService.getState().IsResetMovement())
					{
		    			EmergencyModeService.getState().ResetMovementStartTime();
		    			EmergencyModeService.getState().ClearMovementReset();
		    		}
		    		
					_stopService=true;
					
					Stop();
					return;
				}
				
			}
			catch (Exception ex) { }
			
			 if ( getRunState() >=0) 
		    { 
		    	setRunState(-1);
		    }
		    else
		    {
		     setRunState(1);
		    }
			postDelayedService(resetAlarm,1000,ServiceVorarlarm.this);
		
		}
		
	};	
	/**
	 * Tries to raise the activity. A set time alarm clears phone and SMS state, launches the
	 * protect activity and stops. Otherwise a delivered SMS start stops the service. A reset
	 * request launches once and stops. Any other case launches again every 20 s while retries
	 * remain, so 6 retries give up to 6 launches.
	 */
	private Runnable RaiseActivity=new Runnable() {
		
		
		
		public void run() 
		{
			Context context=getApplicationContext();
			
			if (_zeitalarm==null){_zeitalarm = new DmZeitalarm(context);}
	    	_zeitalarm.Refresh();
			
			if(_zeitalarm.getTimeSet())
			{
	
			 if(_smsState==null){_smsState=new DmSms(context);}
			 
			
			DmPhoneState phoneState = new DmPhoneState(getApplicationContext(), getApplicationContext());
			phoneState.Reset();
			_smsState.Reset();
			_smsState.setResetVoralarm(false);
			
			DoActivateProtectActivity(); 
			
			
			_stopService=true;
		    	Stop();
		    	return;	
			}
			else
			{  
			   if(_smsState==null){_smsState=new DmSms(context);}
			   _smsState.Refresh();
			   if(_smsState.getSmsStartDelivered())
			   {
				   
				   Stop();
				   _stopService=true;
				   return;	
			   }
			}
			
		    
		    // _smsState is non-null here, because both branches above create it.
		    if (_smsState.getResetVoralarm() == true) 
		    {
		    	DmPhoneState phoneState = new DmPhoneState(getApplicationContext(), getApplicationContext());
		    	phoneState.Reset();
		    	_smsState.Reset();
		    	_smsState.setResetVoralarm(false);
		    	
		    	DoActivateActivity();
		    	
		    	_stopService=true;
		    	
		    	Stop();
		    	return;
		    }
		    
		    if (isStopService()) { Stop(); return;	}
		    
		    if (_ensureSmsRetries > 0)
		    	{
		    		DoActivateActivity();
		    		_ensureSmsRetries--;
		    		postDelayedService(RaiseActivity,20000,ServiceVorarlarm.this); 
		    	}
		    	else 
		    	{
		    		// With retries used up, only the reset flag is cleared. Nothing is re-posted,
		    		// so the service waits for resetAlarm or stopService.
		    		if(_smsState==null){_smsState=new DmSms(context);}
		    		
		    		_smsState.setResetVoralarm(false);
		    	}
		}

	};
	
	/**
	 * Acts only while an alert is active. Sound plays unless silent mode is on. Vibration, if
	 * enabled, depends on the motion settings.
	 */
	private void PreAlertSound()
	{
	    StopSound();
		if ((EmergencyModeService.getState().IsAngleAlert()==true)||(EmergencyModeService.getState().IsMovementAlert()==true)||(EmergencyModeService.getState().IsUserAlertInProgress()==true)||(EmergencyModeService.getState().IsImpactAlert==true))
		{
			// The configuration is loaded only when it is null; an existing one is used as already
			// loaded.
			if (_configuration==null)
    		{
				_configuration = new MobileConfiguration();
				_configuration.LoadSharedPrefs(getApplicationContext());
    		}
			if (_configuration.getPreAlarmSoundOn() && (ElveRixStartApplication.GetData().isSilentModeActive() != true)) 
			{
				try
				{
					
					AudioManager amanager=(AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
					// Voice-call and music volumes are raised to maximum with the speaker on, both
					// before and after the looping sound starts.
					amanager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, amanager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
					amanager.setStreamVolume(AudioManager.STREAM_MUSIC, amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					amanager.setSpeakerphoneOn(true);
					   
				player = MediaPlayer.create(getApplicationContext(), R.raw.pre_alarmsound);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setLooping(true);
				player.setVolume(1f, 1f);
				player.start();
				
				amanager.setSpeakerphoneOn(true);
				amanager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, amanager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
				amanager.setStreamVolume(AudioManager.STREAM_MUSIC, amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
				
				}catch (Exception ex) { }
			}
			
			
			try
			{
				
				if (_configuration.getPreAlarmSoundVibrationOn())
				{	
					if (_configuration.getMotionAlert())
					{
						// Both mode strings are checked on their own. Any other mode with motion
						// alert on gives no vibration.
						if (_configuration.getMotionResetMode().equals("MotionResetVibraOnDelayed"))
			    		{
							if (_configuration.getMotionResetVibrationDelayed()>0)
							{
								postDelayedService(vibrationAlert,_configuration.getMotionResetVibrationDelayed(),this);	
							} 
							else
							{
								//immediately
								v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(_preAlarmDuration);
							}
			    		}
			    		
						if (_configuration.getMotionResetMode().equals("MotionResetVibraOn"))
			    		{
							v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(_preAlarmDuration);
			    		}
					}
					else
					{
						v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(_preAlarmDuration);
					}
	
				
				}
			}catch (Exception ex) { }
			
			
				
				
		
		}
	}
	/**
	 * The vibrator and the player are handled in separate tries. The player is also released and
	 * set to null, so a new one can be created.
	 */
	private void StopSound()
	{
		
		
		
		try 
		{
			if (v!=null){v.cancel();}
		}catch (Exception ex) { }
		
		try 
		{
			if (player!=null){player.stop();player.release();player=null;}
		}catch (Exception ex) { }
		
		
	}
	/**
	 * Marks the alert non-breakable and suspends sensors before launching with event "Vorarlarm".
	 * The flag makes resetAlarm stop the service on its next tick.
	 */
	private void DoActivateActivity()
	{
		try
		{
			EmergencyModeService.getState().IsNonBreakableAlert=true;
			EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
		
			Context context=getApplicationContext();
			if (_configuration==null)
    		{
				_configuration = new MobileConfiguration();
    		}
    		_configuration.LoadSharedPrefs(context);
			
			if (_configuration.getTransientIsEmergency())
			{
				context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, ch.elverix.nothilfe.mobile.EmergencyActivity.class),"Vorarlarm","",""));
			}
			else
			{
				context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, ch.elverix.nothilfe.mobile.test.TestModeActivity.class),"Vorarlarm","",""));
			}
			
		}catch (Exception ex) { }
	}
/**
 * Same as DoActivateActivity but with event "Zeitalarm", used when a time alarm is set.
 */
private void DoActivateProtectActivity()
{
	try
	{
		EmergencyModeService.getState().IsNonBreakableAlert=true;
		EmergencyModeService.getState().SetSensorMeasurementSuspended(true);
	
		Context context=getApplicationContext();
		if (_configuration==null)
		{
			_configuration = new MobileConfiguration();
		}
		_configuration.LoadSharedPrefs(context);
		
		if (_configuration.getTransientIsEmergency())
		{
			context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, ch.elverix.nothilfe.mobile.EmergencyActivity.class),"Zeitalarm","",""));
		}
		else
		{
			context.startActivity(MobileCommunication.PrepareActivityEvent(new Intent(context, ch.elverix.nothilfe.mobile.test.TestModeActivity.class),"Zeitalarm","",""));
		}
	}
	catch (Exception ex) { }
}
	
	/**
	 * Each start clears every static field except the alarm-type flags and the time-alarm model,
	 * then runs Invoke and posts checkForTerminate after 15 s. START_NOT_STICKY keeps Android from
	 * recreating the service after it is killed.
	 */
	@Override
    public int onStartCommand(Intent intent,
	 	  final int flags,
	 	  int startId)
		{
		
	
			Log.i("TerminateEvent","Voralarmstart");
			
			setRunState(0);
	
		    IsCancelPossible=true;
			_ensureSmsRetries=6;
			player=null;	
			v=null;	
			try
			{
				if (wakeLock!=null)	{MobileCommunication.ReleaseWakeLock(wakeLock);}
				wakeLock=null;
			}
			catch (Exception ex)  {  }
			_preAlarmDurationSet = 0;
			_preAlarmDurationButtonSet = 0;
			_preAlarmDurationTestSet = 0;
			_preAlarmDurationTestButtonSet = 0;	
			_preAlarmDuration=0;
			_smsState=null;
			preAlertInterval=null;
			_configuration=null;
			preAlertIntervalUnit=10000;
			preAlertIntervallAvailableTime=0;
			_isNextTimerReset=false;
			isImpactAlert=false;
		    _stopService=false;
		   
			Invoke();
			
			postDelayedService(checkForTerminate,15000,ServiceVorarlarm.this);
			return START_NOT_STICKY;
		}
	
	/**
	 * Only the stop flag is cleared here. The other static fields keep their values until the next
	 * onStartCommand.
	 */
	@Override
public void onDestroy() 
{
	
		
		_stopService=false;
		Log.i("TerminateEvent","Destroy ServiceVoralarm");
	
	super.onDestroy();
	
	

}
}
