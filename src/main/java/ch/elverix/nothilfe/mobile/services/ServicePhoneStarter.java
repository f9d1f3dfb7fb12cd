/*
 * Runs as an Android service that watches a phone call and drives the emergency or test screen
 * through its phases. Invoke takes a wake lock and schedules timerMethod and phoneDialed;
 * timerMethod schedules WaitForPhoneCall, which polls DmPhoneState and either re-posts itself or
 * hands off to ActivateActivity, ActivateWaitActivity or ActivateResetActivity, depending on
 * whether the call started, ended or never began. Those build an Activate intent for the tab
 * stored in MobileConfiguration and post RaisePhoneEnd, RaisePhoneStart or RaiseReset one second
 * later, which send a follow-up event to the same screen. RaiseReset also turns the audio down and
 * stops the service. Configuration, phone state, retry counters, the stop flag and the wake lock
 * live in static fields shared by all runnables, and onStartCommand and Invoke reset them.
 */
package ch.elverix.nothilfe.mobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.DataModel.DmPhoneState;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

/**
 * Scheduling goes through postDelayedService and cancelDelayedService from ServiceBase. Stop
 * cancels steps by passing the same Runnable references, so each step is held in a final field.
 */
public class ServicePhoneStarter extends ServiceBase {

    /**
     * Handed out by onBind so that a bound client can call getService and reach Invoke or Stop
     * directly.
     */
    private IBinder binder = new InnerBinderPhoneStarter();

    /**
     * 0 means idle and is set in onCreate and Stop. While a run is active, most steps toggle the
     * value between -1 and 1.
     */
    private static int _runState;

    /**
     * Reloaded from shared preferences before each use. timerMethod and phoneDialed always replace
     * it, while the other steps create it only when it is null.
     */
    private static MobileConfiguration _configuration;
    /**
     * Set by stopService and RaiseReset. The Raise runnables check it first and stop instead of
     * acting. onStartCommand and onDestroy clear it again.
     */
    private static boolean _stopService;

    /**
     * Created lazily by WaitForPhoneCall or ActivateResetActivity. onStartCommand sets it to null
     * so that a new start builds a fresh instance.
     */
    private static DmPhoneState _phoneState = null;
    /**
     * Acquired in Invoke and released in Stop and at the beginning of onStartCommand.
     */
    private static PowerManager.WakeLock wakeLock;


    public synchronized static int getRunState() {
        return _runState;
    }

    private synchronized static void setRunState(int mode) {
        _runState = mode;
    }

    /**
     * Any value of 0 or more goes to -1 and any negative value goes to 1. From idle the sequence
     * is 0, -1, 1, -1, and only setRunState brings it back to 0.
     */
    private synchronized static void alternatingRunState() {
        if (_runState>=0){
            _runState=-1;
        }else{
            _runState=1;
        }
    }

    /**
     * Runs 5 s after Invoke and sets the transient phone message flag in preferences. It is
     * skipped when IsAppFinish is set, and failures while loading or saving are ignored.
     */
    private final Runnable phoneDialed = new Runnable() {
        public void run() {
            if(IsAppFinish) {
                return;
            }
            try
            {
                _configuration = new MobileConfiguration();
                _configuration.LoadSharedPrefs(getApplicationContext());
                _configuration.setTransientPhoneMsgEnabled(true);
                _configuration.SaveSharedPrefs(getApplicationContext());
            }catch(Exception ex) {
            }
        }
    };

    /**
     * Runs 1 s after Invoke and starts the polling loop. The first WaitForPhoneCall check happens
     * 20 s later, about 21 s after Invoke.
     */
    private final Runnable timerMethod = new Runnable() {
        public void run() {

            _configuration = new MobileConfiguration();
            _configuration.LoadSharedPrefs(getApplicationContext());

            alternatingRunState();

            try {
                postDelayedService(WaitForPhoneCall, 20000, ServicePhoneStarter.this);
                _configuration.getTransientIsHangUp().booleanValue();
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Core polling step. It refreshes the phone state, then branches on internal end, normal end,
     * call started and call not started, each with its own retry budget.
     */
    private final Runnable WaitForPhoneCall = new Runnable() {
        public void run() {
            alternatingRunState();

            Context context = getApplicationContext();

            if (_phoneState == null) {
                _phoneState = new DmPhoneState(context, getApplicationContext());
            }
            _phoneState.Refresh();

            //
            // Beenden der letzten Aktion Warte auf Reset ?
            //----------------------------------------------
            if (_phoneState.getPhoneCallInternalEnded()) {
                // An internally ended call goes straight to reset, and ActivateResetActivity
                // clears that flag.
                ActivateResetActivity();
                return;
            } else if (_phoneState.getPhoneCallEnded()) {
                if (IsAppFinish) {
                    return;
                }
                // No return follows, so in the same pass the started and not-started checks below
                // still run after ActivateActivity has queued RaisePhoneEnd.
                ActivateActivity();
            }
            //-------------------------------------------------------------

            //
            // P H O N E   C A L L   S T A R T E D ...
            //------------------------------------------
            if (_phoneState.getPhoneCallStarted()) {
                if (IsAppFinish) {
                    return;
                }
                // While the call is still active the loop re-checks every 15 s. Sixty retries make
                // about 15 minutes before the service resets.
                if (_waitforPhoneEndedRetries <= 0) {
                    ActivateResetActivity();
                    return;
                } else {
                    _waitforPhoneEndedRetries--;
                    // Wenn noch laeuft warte 15 Sec.
                    postDelayedService(WaitForPhoneCall, 15000, ServicePhoneStarter.this);
                }
            } else {
                if (IsAppFinish) {
                    return;
                }
                // ... nicht gestartet, zurücksetzen
                //---------------------------------------------
                if (_waitforPhoneCallRetries <= 0) {
                    // After the single no-call retry is used, up to 6 more checks 20 s apart
                    // (about 2 minutes) wait for a hang-up. When this counter is also 0, nothing
                    // is posted and the loop ends.
                    if (_waitforPhoneCallHangupRetrieseties > 0) {

                        _waitforPhoneCallHangupRetrieseties--;

                        _phoneState.Refresh();
                        // When the phone state reports Nahortung, the service stops at once
                        // instead of showing the wait screen.
                        if (_phoneState.getNahortung()) {
                            try {
                                Stop();
                            } catch (Exception ex) {
                            }
                        } else {
                            // Wenn in 2 Min. nichts passiert zurücksetzen
                            ActivateWaitActivity();
                            postDelayedService(WaitForPhoneCall, 20000, ServicePhoneStarter.this);
                        }
                    }
                    return;
                } else {
                    // Wenn noch kein Anruf gestartet wurde, zurücksetzen...
                    _waitforPhoneCallRetries--;
                    // On the first pass with no started call, the only retry is used (1 to 0) and
                    // a reset follows. RaiseReset then sets the stop flag and stops the service.
                    ActivateResetActivity();

                }
            }
            //-------------------------------------------
        }
    };

    /**
     * Retry budgets for WaitForPhoneCall. They are static, and Invoke and onStartCommand both
     * restore these same values.
     */
    private static int _waitforPhoneCallHangupRetrieseties = 6;
    private static int _waitforPhoneCallRetries = 1;
    private static int _waitforPhoneEndedRetries = 60;

    /**
     * Posted 1 s after ActivateActivity. It sends a PHONE_STATE event to EmergencyActivity when an
     * emergency is active and the Emergency tab is current, or to TestModeActivity when no
     * emergency is active and Test is current. In every case it then stops the service.
     */
    private final Runnable RaisePhoneEnd = new Runnable() {
        public void run() {
            if (isStopService()) {
                Stop();
                return;
            }

            alternatingRunState();

            Context context = getApplicationContext();

            if (_configuration == null) {
                _configuration = new MobileConfiguration();
            }
            _configuration.LoadSharedPrefs(context);
            String strTab = _configuration.getCurrentTab();
            if (_configuration.getTransientIsEmergency()){
                if (strTab.equals("Emergency")) {
                    context.startActivity(
                            MobileCommunication.PrepareActivityEvent(
                                    new Intent(context,EmergencyActivity.class),
                                    "android.intent.action.PHONE_STATE", "", ""));
                }
            }else {
                if (strTab.equals("Test")) {
                    context.startActivity(
                            MobileCommunication.PrepareActivityEvent(
                                    new Intent(context, TestModeActivity.class),
                                    "android.intent.action.PHONE_STATE", "", ""));
                }
            }
            try{
                Stop();
            }catch(Exception ex)
            {}
        }
    };

    /**
     * Posted 1 s after ActivateWaitActivity. It uses the same routing as RaisePhoneEnd but sends
     * the PHONE_WAIT event, and it does not stop the service, so WaitForPhoneCall keeps polling.
     */
    private final Runnable RaisePhoneStart = new Runnable() {
        public void run() {
            if (isStopService()) {
                Stop();
                return;
            }
            alternatingRunState();

            Context context = getApplicationContext();

            if (_configuration == null) {
                _configuration = new MobileConfiguration();
            }
            _configuration.LoadSharedPrefs(context);
            String strTab = _configuration.getCurrentTab();
            if (_configuration.getTransientIsEmergency()){
                if (strTab.equals("Emergency")) {
                    context.startActivity(
                            MobileCommunication.PrepareActivityEvent(
                                    new Intent(context,EmergencyActivity.class),
                                    "PHONE_WAIT", "", ""));
                }
            }else{
                if (strTab.equals("Test")) {
                    context.startActivity(
                            MobileCommunication.PrepareActivityEvent(
                                    new Intent(context,TestModeActivity.class),
                                    "PHONE_WAIT", "", ""));
                }
            }
        }
    };

    /**
     * Posted 1 s after ActivateResetActivity. It restarts sensor measurement, sends a Reset event
     * using the same tab rules, lowers the audio, and ends the run.
     */
    private final Runnable RaiseReset = new Runnable() {
        public void run() {
            if (isStopService()){
                Stop();
                return;
            }
            Context context = getApplicationContext();
            if (_configuration == null) {
                _configuration = new MobileConfiguration();
            }
            _configuration.LoadSharedPrefs(context);
            String strTab = _configuration.getCurrentTab();

            EmergencyModeService.getState().StartSensorMeasurement();

            if (_configuration.getTransientIsEmergency()){
                if (strTab.equals("Emergency")) {
                    context.startActivity(
                            MobileCommunication.PrepareActivityEvent(
                                    new Intent(context,EmergencyActivity.class),
                                    "Reset", "", ""));
                }
            }else{
                if (strTab.equals("Test")) {
                    context.startActivity(
                            MobileCommunication.PrepareActivityEvent(
                                    new Intent(context, TestModeActivity.class),
                                    "Reset", "", ""));
                }
            }

            try {
                // Flag 0 on setStreamVolume changes the volume without showing any volume UI.
                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                // In silent mode the music, ring and voice-call volumes go to 0 and the ringer is
                // silenced, with each volume change in its own try so that one failure does not
                // skip the rest. Otherwise the audio mode switches to in-call and only the
                // voice-call and music volumes are zeroed.
                if(ElveRixStartApplication.GetData().isSilentModeActive()){
                    // settings all sound to 0 - no Backup
                    try {
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        audio.setSpeakerphoneOn(false);
                    } catch (Exception ex) {
                    }
                    try {
                        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                        audio.setSpeakerphoneOn(false);
                    } catch (Exception ex) {
                    }
                    //---------------
                    try {
                        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
                        audio.setSpeakerphoneOn(false);
                    } catch (Exception ex) {
                    }
                    //---------------
                    audio.setSpeakerphoneOn(false);

                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                    audio.setSpeakerphoneOn(false);
                }else {


                    audio.setSpeakerphoneOn(false);
                    audio.setMode(AudioManager.MODE_IN_CALL);
                    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    audio.setSpeakerphoneOn(false);
                }

            } catch (Exception exe) {
            }

            // Set before Stop, so any Raise runnable that is still queued only calls Stop when it
            // fires.
            _stopService=true;
            try{
                Stop();
            }catch(Exception ex)
            {}


        }
    };

    private boolean isStopService(){
        return _stopService;
    }
    /**
     * Lets other code end a run: the next Raise runnable to fire calls Stop instead of acting.
     * WaitForPhoneCall does not read this flag.
     */
    public static synchronized void stopService(){
        _stopService=true;
    }

    @Override
    public void onCreate(){
        // Marks the service idle before the base class initialises.
        setRunState(0);
        super.onCreate();
        // When ServiceBase raises a terminate event, the running service is shut down through
        // TerminateRunningService.
        super.setTerminateListener(new ITerminateListener() {
            @Override
            public void onTerminate(final String msg) {
                Log.i("TerminateEvent", "ServicePhoneStarter");
                TerminateRunningService();
            }
        });

    }

    /**
     * Returns the service to idle. It releases the wake lock, cancels the three steps scheduled
     * from Invoke, and stops the service. The Raise runnables are not cancelled here, so one that
     * is already queued still runs. Exceptions are ignored.
     */
    public void Stop() {
        try {
            setRunState(0);
            wakeLock = MobileCommunication.ReleaseWakeLock(wakeLock);
            cancelDelayedService(timerMethod, this);
            cancelDelayedService(phoneDialed, this);
            cancelDelayedService(WaitForPhoneCall, this);
            stopSelf();
        } catch (Exception ex) {
        }
    }

    /**
     * Starts one monitoring run. It toggles the run state, takes a wake lock, restores the retry
     * budgets (6, 1, 60), then schedules timerMethod at 1 s and phoneDialed at 5 s.
     */
    public void Invoke() {
        alternatingRunState();
        wakeLock = MobileCommunication.AcquireWakeLok(this.getBaseContext(), wakeLock);
        // Tell Service, wenn in 2 min. Hangup receiver zu reset
        _waitforPhoneCallHangupRetrieseties = 6;
        // Tell Service, wenn Anruf gestartet nicht gefunden zu reset
        _waitforPhoneCallRetries = 1;
        // Tell Service, wenn in 15 min. Anruf beendet nicht gefunden zu reset
        _waitforPhoneEndedRetries = 60;

        postDelayedService(timerMethod, 1000, ServicePhoneStarter.this);
        //Dialed
        postDelayedService(phoneDialed, 5000, ServicePhoneStarter.this);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Prepares a run but does not start polling; Invoke does that. It clears the stop flag,
        // drops any earlier wake lock and phone state, and restores the retry budgets.
        IsCancelPossible = true;
        _stopService=false;
        try {
            if (wakeLock != null) {
                MobileCommunication.ReleaseWakeLock(wakeLock);
            }
            wakeLock = null;
        } catch (Exception ex) {
        }

        _phoneState = null;

        // Tell Service, wenn in 2 Min. Hangup receiver zu reset
        _waitforPhoneCallHangupRetrieseties = 6;
        // Tell Service, wenn Anruf gestartet nicht gefunden zu reset
        _waitforPhoneCallRetries = 1;

        // Tell Service, wenn in 15 min. Anruf beendet nicht gefunden zu reset
        _waitforPhoneEndedRetries = 60;

        // Schedules checkForTerminate from ServiceBase 15 s after each start.
        postDelayedService(checkForTerminate, 15000, ServicePhoneStarter.this);

        // START_NOT_STICKY means Android does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }


    /**
     * Brings the current tab's screen forward and queues RaisePhoneStart. Only the Emergency and
     * Test tabs qualify. Emergency gets a target class only when its tab is visible or an
     * emergency is active.
     */
    private void ActivateWaitActivity() {

        Context context = getApplicationContext();

        if (_configuration == null) {
            _configuration = new MobileConfiguration();
        }
        _configuration.LoadSharedPrefs(context);
        String strTab = _configuration.getCurrentTab();

        Intent i = new Intent();
        if (strTab.equals("Emergency")) {
            if (_configuration.gettTabEmergencyVisible() || ElveRixStartApplication.GetData().getEmergency()) {
                i.setClass(context, EmergencyActivity.class);
            }
        } else if (strTab.equals("Test")) {
            i.setClass(context, TestModeActivity.class);
        }

        if (strTab.equals("Emergency") || strTab.equals("Test")) {
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service
            // context rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction("Activate");
            i.putExtra("EXTRA", "Activate");
            i.putExtra("P1", "Activate vom Vorlarm");
            i.putExtra("P2", "");
            i.putExtra("P3", "");

            _configuration.setTransientIsTriggeredFromBroadcast(false);
            _configuration.SaveSharedPrefs(context);

            // Without a target class the activity start is skipped, but the preferences are still
            // saved and the follow-up is still posted.
            if (i.getComponent() != null) {
                context.startActivity(i);
            }

            postDelayedService(RaisePhoneStart, 1000, this);
        }
        //---------------------------------------------------------------------------
    }

    /**
     * Performs the same activation as ActivateWaitActivity but follows up with RaisePhoneEnd,
     * which stops the service.
     */
    private void ActivateActivity() {
        //---------------------------------------------------------------------------
        Context context = getApplicationContext();
        if (_configuration == null) {
            _configuration = new MobileConfiguration();
        }
        _configuration.LoadSharedPrefs(context);
        String strTab = _configuration.getCurrentTab();

        Intent i = new Intent();
        if (strTab.equals("Emergency")) {
            if (_configuration.gettTabEmergencyVisible() || ElveRixStartApplication.GetData().getEmergency()) {
                i.setClass(context, EmergencyActivity.class);
            }
        } else if (strTab.equals("Test")) {
            i.setClass(context, TestModeActivity.class);
        }

        if (strTab.equals("Emergency") || strTab.equals("Test")) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction("Activate");
            i.putExtra("EXTRA", "Activate");
            i.putExtra("P1", "Activate vom Vorlarm");
            i.putExtra("P2", "");
            i.putExtra("P3", "");

            _configuration.setTransientIsTriggeredFromBroadcast(false);
            _configuration.SaveSharedPrefs(context);

            if (i.getComponent() != null) {
                context.startActivity(i);
            }

            postDelayedService(RaisePhoneEnd, 1000, this);
        }
    }

    /**
     * Activates the screen with a reset message after clearing the internal-ended flag on the
     * phone state and restarting sensor measurement.
     */
    private void ActivateResetActivity() {
        Context context = getApplicationContext();

        if (_phoneState == null) {
            _phoneState = new DmPhoneState(context, getApplicationContext());
        }
        _phoneState.setPhoneCallInternalEnded(false);

        if (_configuration == null) {
            _configuration = new MobileConfiguration();
        }

        EmergencyModeService.getState().StartSensorMeasurement();

        _configuration.LoadSharedPrefs(context);
        String strTab = _configuration.getCurrentTab();

        Intent i = new Intent();
        if (strTab.equals("Emergency")) {
            if (_configuration.gettTabEmergencyVisible()|| ElveRixStartApplication.GetData().getEmergency()) {
                i.setClass(context, EmergencyActivity.class);
            }
        } else if (strTab.equals("Test")) {
            i.setClass(context, TestModeActivity.class);
        }

        if (strTab.equals("Emergency") || strTab.equals("Test")) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction("Activate");
            i.putExtra("EXTRA", "Activate");
            i.putExtra("P1", "Activate Phonestater Reset");
            i.putExtra("P2", "");
            i.putExtra("P3", "");

            _configuration.setTransientIsTriggeredFromBroadcast(false);
            _configuration.SaveSharedPrefs(context);

            if (i.getComponent() != null) {
                context.startActivity(i);
            }
        }
        // Unlike the other activation methods, this method queues RaiseReset whatever the tab, so
        // the audio change and stop happen even when no screen is shown.
        postDelayedService(RaiseReset, 1000, this);
    }


    @Override
    public void onDestroy() {
        // _stopService is static, so it is cleared here to keep it from carrying into a later
        // instance of the service.
        _stopService=false;
        Log.i("TerminateEvent", "Destroy ServicePhoneStarter");
        super.onDestroy();
    }

    /**
     * getService returns the running instance, so bound clients call its public methods directly.
     */
    public class InnerBinderPhoneStarter extends Binder {
        public ServicePhoneStarter getService() {
            return ServicePhoneStarter.this;
        }
    }

}
