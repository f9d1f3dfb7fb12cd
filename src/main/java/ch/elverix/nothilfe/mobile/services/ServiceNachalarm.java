/*
 * Runs a post-alarm as a service. Invoke calls worker, which takes a wake lock and loads the
 * configuration. If the post-alarm is off or its duration is zero, worker opens the activity at
 * once and stops. Otherwise worker may register a phone-state receiver and schedule the
 * NachalarmSound loop. It then schedules timerMethod after the configured duration, and
 * timerMethod opens the emergency or test activity through ActivateActivity. All state is static
 * and shared. Every step checks the stop flag, and Stop releases the player, vibration and wake
 * lock. onStartCommand resets the static state and schedules checkForTerminate after 15000.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

public class ServiceNachalarm extends ServiceBase 
{
    /**
     * Static and final, so the same receiver object is unregistered and registered again on each
     * run. This avoids a duplicate registration.
     */
    private static final SystemPhoneBroadcastReceiver _phoneReceiver = new SystemPhoneBroadcastReceiver();
	/**
	 * Set to 0 on create, on Stop and on destroy. alternatingRunState turns 0 or 1 into -1 and -1
	 * into 1. The value therefore keeps changing while Invoke and the runnables run, and
	 * getRunState exposes it.
	 */
	private static int _runState;
	private static boolean _stopService;
	/**
	 * Stays false until the first pass of NachalarmSound starts sound and vibration.
	 * onStartCommand clears it again.
	 */
	private static Boolean _soundStarted = false;
	private static Boolean _phoneCallStarted = false;
	private static PowerManager.WakeLock _wakeLock;
	private static MobileConfiguration _configuration;
	private static MediaPlayer player;
	private static Vibrator v;

	private boolean isStopService() { return _stopService; }
	public static synchronized void stopService() 
	{ 
		_stopService = true; 
	}
	
	public static synchronized int getRunState() { return _runState; }
	private static synchronized void setRunState(int value) { _runState = value; }
	private static synchronized void alternatingRunState() { if (_runState >= 0) _runState = -1; else _runState = 1; }

	/**
	 * Stop sets this to null, so onBind returns null after a stop.
	 */
	private IBinder binder = new InnerBinderNachalarm();

	public void worker()  
	{
		// The wake lock is held until Stop releases it.
		_wakeLock = MobileCommunication.AcquireWakeLok(getBaseContext(), _wakeLock);

		// Load Config
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(getApplicationContext());

		// Nachalarm ist deaktiviert
		if (!_configuration.postAlarmOn)
		{
			// Exceptions from opening the activity are swallowed, so Stop still runs.
			try
			{
				ActivateActivity();
			}
			catch (Exception e) 
			{
			}
			Stop();
			return;
		}

		// Keine Nachalarm-Zeit gesetzt
		if (_configuration.postAlarmDurationSet == 0)
		{
			try
			{
				ActivateActivity();
			}
			catch (Exception e) 
			{
			}
			Stop();
			return;
		}

		if (_configuration == null) 
		{
			_configuration = new MobileConfiguration();
			_configuration.LoadSharedPrefs(getApplicationContext());
		}
        if (_configuration.getPostAlarmSoundOn()) 
        {
        	// Clears call states left from an earlier run before listening again.
        	SystemPhoneBroadcastReceiver.ResetStates();
        	
    		try
    		{
    			// always remove 
    			if (_phoneReceiver != null) unregisterReceiver(_phoneReceiver);
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
    		try
    		{
    			registerReceiver(_phoneReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
        	
        	postDelayedService(NachalarmSound,1000, this);
        }

		postDelayedService(timerMethod, _configuration.postAlarmDurationSet, this);
	}
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }

    @Override
	public boolean onUnbind(Intent intent) 
	{
        return super.onUnbind(intent);
	}
    
	@Override
	public void onCreate()
	{
		setRunState(0);

		super.onCreate();
		
        super.setTerminateListener(new ITerminateListener()
        {
            @Override
            public void onTerminate(String value)
            {
                Log.i("TerminateEvent", "ServiceNachalarm");
                // This runs when the base class reports termination.
                TerminateRunningService();
            }
        });
	}
 
    @Override
    public void onDestroy() 
    {
    	try 
    	{
    		setRunState(0);	// Allways force STOP
    		
    		// Wrapped in the try because the receiver may never have been registered.
    		if (_phoneReceiver != null) unregisterReceiver(_phoneReceiver);
      	  
    	} 
    	catch (Exception e) {}

        // Cleared so that the next start of the service is not stopped right away.
        _stopService = false;
        Log.i("TerminateEvent", "Destroy ServiceNachalarm");
		
        super.onDestroy();
    }

	public class InnerBinderNachalarm extends Binder 
	{
        public ServiceNachalarm getService() 
        {
            return ServiceNachalarm.this;
        }
    }

	public void Invoke()
    {
		// Flips the run state before worker, so a caller can see a changed value.
		alternatingRunState();
    	worker();
    }

	public void Stop() 
	{
		_wakeLock = MobileCommunication.ReleaseWakeLock(_wakeLock);

		setRunState(0);	// Allways force STOP
		try
		{
			
	        if (player != null)
	        {
	            player.stop();
	            player.release();
	        }
	        if (v != null)
	        {
	            v.cancel();
	        }
	 
	        binder = null;

 			// We at least have to reload the configuration
			_configuration = null;

			player = null;
			v = null;

			stopSelf();
		}
		catch (Exception e)
		{
		}
	}	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	IsCancelPossible = true;
    	_stopService = false;
    	try
    	{
    		if (player != null)
    		{
    			player.stop();
    			player.release();
    		}
    	}
    	catch (Exception e) {}
    	player = null;
    	v = null;
    	try
    	{
    		// The return value is ignored; the field is cleared on the next line instead.
    		if (_wakeLock != null) MobileCommunication.ReleaseWakeLock(_wakeLock);
    		_wakeLock = null;
    	}
    	catch (Exception e) {}
    	_soundStarted = false;
    	_phoneCallStarted = false;
    	_configuration = null;
    	postDelayedService(checkForTerminate, 15000, this);
    	// START_NOT_STICKY means the system does not recreate the service after killing it.
    	return START_NOT_STICKY;
    }

    private Runnable NachalarmSound = new Runnable()
    {
      public void run() 
      {
    	  try
    	  {
    			// Each three-second pass flips the run state, then stops the service if the app is
    			// finishing or a stop was requested.
    			alternatingRunState();

  	    	  if (ElveRixStartApplication.GetData().getIsAppFinish()) 
    	    	  {
	    	    	  Stop();
    	    		  return;
    	    	  }

    	    	  if (isStopService())
    	    	  {
    	    		  Stop();
    	    		  return;
    	    	  }

    	    	  // Anruf läuft
    	    	  if ( SystemPhoneBroadcastReceiver.IsPhoneCallStarted() && !SystemPhoneBroadcastReceiver.IsPhoneCallEnded())
    	    	  {
    	    		  // While a call is in progress, the player is stopped but not released and
    	    		  // vibration is cancelled.
    	    		  _phoneCallStarted = true;
    	    		  try
 					  {
	    	    		  if (player != null)
	    		          {
	    		            player.stop();
	    		          }
	    	    	  }
 					  catch (Exception e)
 					  {
 					  }
  	    			  try
 					  {
	    	    		  if (v != null) 
	    	    	      {
	    	    			  v.cancel();
	    	    	      }
 					  }
 					  catch (Exception e)
 					  { 					
 					  }

 					  if (isStopService())
 				      {
	    	    		  Stop();
    	    			  return;
 				      }
    	    		  
 					  _phoneCallStarted = true;
    	    		  	
    	    			// The early return keeps the bottom reschedule from adding a second
    	    			// pending pass.
    	    			postDelayedService(NachalarmSound, 3000,  ServiceNachalarm.this);
    	    			return;
    	    	  }

    	    	  // This branch runs on the first pass and after the receiver reports a call end.
    	    	  // It releases any old player and starts sound and vibration again.
    	    	  if (SystemPhoneBroadcastReceiver.IsPhoneCallEnded() || !_soundStarted)
    	    	  {
	    	    	  try
					  {
	    	    		  if (player != null)
	    		          {
	    		            player.stop();
	    		            player.release();
	    		            player = null;
	    		          }
					  }
					  catch (Exception e)
					  {
					  }
					  try
					  {
						  if (v != null) 
				          {
						     v.cancel();
				          }
					  }
					  catch (Exception e)
					  { 					
					  }

 					  if (isStopService())
    			      {
    		    		  Stop();
 	    	    		  return;
    			      }
    		          
					  // Silent mode skips the sound only; vibration below still starts.
					  if (!ElveRixStartApplication.GetData().isSilentModeActive())
					  {
						  try
						  {
								AudioManager audio = (AudioManager)ServiceNachalarm.this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
							    // Voice and music streams are set to maximum and the speaker is
							    // turned on, both before and after the looping player starts.
							    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
							    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
							    audio.setSpeakerphoneOn(true);

								player = MediaPlayer.create(ServiceNachalarm.this.getApplicationContext(), R.raw.post_alarmsound);
								player.setAudioStreamType(AudioManager.STREAM_MUSIC);
								player.setLooping(true);
	  							player.setVolume(1.0f, 1.0f);
							    player.start();
					    		 
							    audio.setSpeakerphoneOn(true);
							    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
							    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						  }
						  catch (Exception e)
						  {
						  }
					  }

					  try
					  {
						  v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						  v.vibrate(_configuration.postAlarmDurationSet);
					  }
					  catch (Exception e)
					  { 					
					  }
					  _soundStarted = true;

		    		  // Once sound has restarted, the receiver states and the call flag are
		    		  // cleared.
		    		  SystemPhoneBroadcastReceiver.ResetStates();
            		  _phoneCallStarted = false;					  
    	    	  }
    	  }
    	  catch (Exception e)
    	  {
		  }

		  // Reached after the restart branch, after a pass with nothing to do, and after any
		  // swallowed exception, so the loop continues until Stop is reached through one of the
		  // early returns.
		  postDelayedService(NachalarmSound, 3000, ServiceNachalarm.this);
      }
    };

    private Runnable timerMethod = new Runnable()
    {
      public void run() 
      {
    	  try
    	  {
		    	  alternatingRunState();

		    	  // This returns without calling Stop, leaving the sound loop running.
		    	  if (IsAppFinish) return;

 		    	  if (isStopService())
    	    	  {
  		    		 Stop();
   	    	    	 return;
    	    	  }

 		          // Stop is not called here. After the duration, NachalarmSound keeps running
 		          // until the stop flag is set or the app finishes.
 		          ActivateActivity();
    	  }
  	  	  catch (Exception e)
  	  	  {
  	  	  }
      }
    };
	
    private void ActivateActivity()
	{
    	// 1. Activity starten
       	Context context = getApplicationContext();
		if (_configuration == null)
    	{
			_configuration = new MobileConfiguration();
    	}
		// Preferences are reloaded on every call, so the current tab is read fresh.
		_configuration.LoadSharedPrefs(context);

		// Get CurrentTab and make Intent and init
		String tab = _configuration.getCurrentTab();
		Intent intent = new Intent();

		if (tab.equals("Emergency"))
		{
			// If the emergency tab is hidden and no emergency is flagged, the intent gets no
			// target class.
			if (_configuration.gettTabEmergencyVisible() || ElveRixStartApplication.GetData().getEmergency())
			{
				intent.setClass(context, EmergencyActivity.class);
			}
		}
		else if (tab.equals("Test"))
		{
			// Test
			intent.setClass(context, TestModeActivity.class);
		}
		
		// Only the two known tabs lead to starting an activity and scheduling RaiseNahOrtung.
		if (tab.equals("Emergency") || tab.equals("Test"))
		{	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("Activate");
			// Pass extras
			intent.putExtra("EXTRA", "Activate");
			intent.putExtra("P1", "Activate vom Vorlarm");
			intent.putExtra("P2", "");
			intent.putExtra("P3", "");

			// The flag is saved before the activity starts, so the activity reads the new value.
			_configuration.setTransientIsTriggeredFromBroadcast(false);
			_configuration.SaveSharedPrefs(context);

			context.startActivity(intent);
			
			// only if started
			postDelayedService(RaiseNahOrtung, 1000, this);
		}

	}
	
    private Runnable RaiseNahOrtung= new Runnable()
    {
    	public void run()
    	{
        	Context context = getApplicationContext();
    		if (_configuration == null) _configuration = new MobileConfiguration();
	  		_configuration.LoadSharedPrefs(context);
	
	  		// Get CurrentTab and make Intent
	  		String tab = _configuration.getCurrentTab();
	  		
	  		// The stored emergency flag chooses the target. The current tab must match it, or
	  		// nothing is started.
	  		if (_configuration.getTransientIsEmergency())
	  		{
	    		if (tab.equals("Emergency"))
	    		{	
		  		  Intent emergencyActivity = new Intent(context, EmergencyActivity.class);
		  		  emergencyActivity = MobileCommunication.PrepareActivityEvent(emergencyActivity, "Nahortung", "", "");
		  		  context.startActivity(emergencyActivity);
	    	  	}
	  		}
	  		else
	  		{
	    		if (tab.equals("Test"))
	    		{	
			  	  Intent testActivity = new Intent(context, TestModeActivity.class);
				  testActivity = MobileCommunication.PrepareActivityEvent(testActivity, "Nahortung", "", "");
				  context.startActivity(testActivity);
	    	  	}
    		}
    	}
    };
}
