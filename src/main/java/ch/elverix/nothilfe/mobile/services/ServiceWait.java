/*
 * Runs a wait-then-escalate sequence as a bound service. onStartCommand clears the static flags,
 * prepares a looping alarm sound and holds a wake lock. Invoke then plays the pre-alarm sound and
 * schedules timerMethod ten seconds later. From there RaiseActivateActivity calls
 * DoActivateActivity once a second, and again every 20 seconds until the SMS model reports the
 * phone start sequence delivered or the retries run out. A launch also posts RaiseWait, which
 * sends an "SMSWait" event and sets the static stop flag, so the next retry ends in Stop.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.DataModel.DmSms;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

public class ServiceWait extends ServiceBase {

    /**
     * Shared by every instance and created lazily; it is reloaded from shared preferences before
     * each read, so it reflects the last save by any component.
     */
    private static MobileConfiguration _configuration;
    // Binder given to clients
    private IBinder binder = new InnerBinderWait();
    /**
     * 0 while idle or stopped; Invoke flips it between -1 and 1. It is static, so other classes
     * can poll it through getRunState.
     */
    private static int _runState;
    /**
     * Static stop request set by stopService. onStartCommand and onDestroy clear it, and every
     * runnable below checks it first.
     */
    private static boolean _stopService;
    private MediaPlayer player;
    /**
     * Built lazily and set back to null by onStartCommand, so each start reads fresh SMS state.
     */
    private static DmSms _smsState;
    private Handler _ensurePhoneStartHandler = new Handler();
    /**
     * Counts the remaining launch attempts. Starting at 6 allows at most six DoActivateActivity
     * calls per start, 20 seconds apart; onStartCommand resets it.
     */
    private static int _ensurePhoneStartRetries = 6;
    /**
     * The MobileCommunication helpers take this handle and return the one to keep, so every call
     * stores their result back here.
     */
    private static PowerManager.WakeLock wakeLock;

    public class InnerBinderWait extends Binder {
        public ServiceWait getService() {
            return ServiceWait.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private boolean isStopService() {
        return _stopService;
    }

    public synchronized static void stopService() {
        _stopService = true;
    }

    public synchronized static int getRunState() {
        return _runState;
    }

    private synchronized static void setRunState(int i){
        _runState = i;
    }

    /**
     * Zero counts as non-negative. After onStartCommand sets 0, the first Invoke gives -1, the
     * second 1 and the third -1 again.
     */
    private synchronized static void alternatingRunState(){

        if (_runState>=0){
            _runState = -1;
        }else{
            _runState = 1;
        }
    }

    @Override
    public void onCreate(){

        // The player is only created here, not started. In silent mode it stays null, and the
        // later null checks skip it.
        if (!ElveRixStartApplication.GetData().isSilentModeActive()) {
            try {
                player = MediaPlayer.create(
                        ServiceWait.this, R.raw.alarmsound);
                player.setLooping(true);
            } catch (Exception ex) {
            }
        }

        wakeLock = MobileCommunication.AcquireWakeLok(this.getBaseContext(), wakeLock);
        super.onCreate();

        // Sends termination requests from ServiceBase to TerminateRunningService.
        super.setTerminateListener(new ServiceBase.ITerminateListener() {
        @Override
        public void onTerminate(String message) {
            Log.i("TerminateEvent", "ServiceWait");
            TerminateRunningService();
        }
    });
    }

    /**
     * Releases the wake lock, resets the run state, then stops the sound and the service. The
     * player teardown has its own try, so a failing player cannot keep stopSelf from running.
     */
    public void Stop(){

        wakeLock = MobileCommunication.ReleaseWakeLock(wakeLock);
        setRunState(0);

        try{
            if (player !=null) {
                player.stop();
                player.release();
            }
        } catch (Exception ex) {
        }

        try {
            player = null;
            // After this, a later onBind hands out null.
            binder = null;
            ServiceWait.this.stopSelf();
        } catch (Exception ex) {}
    }

    /**
     * Replaces the current player with the looping pre-alarm sound. The ten-second delay before
     * timerMethod is the window in which stopService can still cancel the escalation.
     */
    public void Invoke(){


        alternatingRunState();
        wakeLock = MobileCommunication.AcquireWakeLok(this.getBaseContext(), wakeLock);

        if (! ElveRixStartApplication.GetData().isSilentModeActive()) {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(
                    ServiceWait.this, R.raw.pre_alarmsound);
            player.setLooping(true);

            if (!ElveRixStartApplication.GetData().isSilentModeActive()) {
                player.start();
            }
        }

        // Nachrichtenverzögerung beginnt
        this.postDelayedService(timerMethod, 10000, this);

    }

    /**
     * Returns early only when the app is finishing. Otherwise Stop runs on every path: after a
     * stop request, after ActivateActivity has scheduled the launch, or after an exception.
     */
    private Runnable timerMethod = new Runnable() {
        @Override
        public void run() {
            try {

                if (IsAppFinish) {
                    return;
                }

                if (isStopService()) {
                    Stop();
                    return;
                } else {
                    ActivateActivity();
                }

            }catch (Exception ex){}
            Stop();
        }
    };

    /**
     * Follows a launch by one second. An emergency with the Emergency tab reopens
     * EmergencyActivity, and a non-emergency with the Test tab reopens TestModeActivity. Any other
     * combination launches nothing but still stops.
     */
    private Runnable RaiseWait = new Runnable() {
        @Override
        public void run() {

            if (isStopService()){
                Stop();
                return;
            }

            Context theContext = getApplicationContext();

            if (_configuration == null){
                _configuration = new MobileConfiguration();
            }
            _configuration.LoadSharedPrefs(theContext);

            String theTab = _configuration.getCurrentTab();

            if (_configuration.getTransientIsEmergency()){
                if (theTab.equals("Emergency")) {
                    Intent activity = new Intent(theContext, EmergencyActivity.class);
                    Intent discription = MobileCommunication.PrepareActivityEvent(activity, "SMSWait", "", "");
                    theContext.startActivity(discription);
                }
            }else{
                if (theTab.equals("Test")) {
                    Intent activity = new Intent(theContext, TestModeActivity.class);
                    Intent discription = MobileCommunication.PrepareActivityEvent(activity, "SMSWait", "", "");
                    theContext.startActivity(discription);
                }
            }
            // The stop flag is set before Stop so that any RaiseActivateActivity retry still
            // pending sees it and ends instead of launching again.
            stopService();
            Stop();
        }
    };

    /**
     * Retries the launch until the SMS model reports the phone start sequence delivered.
     */
    private Runnable RaiseActivateActivity = new Runnable() {
        @Override
        public void run() {

            if (isStopService()){
                Stop();
                return;
            }

            if (_smsState==null) {
                _smsState= new DmSms(getApplicationContext());
            }

            _smsState.Refresh();

            // Once delivered, the chain ends without rescheduling and without calling Stop.
            if (_smsState.getPhoneStartSequenceStartDelivered()){
                return;
            }

            // When the counter reaches 0 nothing more is posted, so the chain simply ends.
            if (_ensurePhoneStartRetries>0) {
                DoActivateActivity();
                _ensurePhoneStartRetries--;
                postDelayedService(RaiseActivateActivity, 20000, ServiceWait.this);
            }

        }
    };


    /**
     * Static fields outlive a service instance, so everything left from an earlier run is reset
     * here before the new player and wake lock are set up.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IsCancelPossible = true;

        _stopService = false;
        setRunState(0);

        try{
            if (wakeLock!=null){
                wakeLock = MobileCommunication.ReleaseWakeLock(wakeLock);
            }
            wakeLock = null;
        }catch(Exception ex){}
        if (player != null) {
            player.release();
        }
        player = null;
        _smsState = null;
        _ensurePhoneStartRetries = 6;

        if (! ElveRixStartApplication.GetData().isSilentModeActive()) {
            try{
                player = MediaPlayer.create(
                        ServiceWait.this, R.raw.alarmsound);
                player.setLooping(true);
            } catch (Exception ex) {

            }
        }

        try{
            wakeLock = MobileCommunication.AcquireWakeLok(this.getBaseContext(), wakeLock);
        }catch(Exception ex){}

        this.postDelayedService(checkForTerminate, 15000, this);

        // Without a new start request, the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * The one-second delay lets timerMethod finish before the first launch attempt runs.
     */
    private void ActivateActivity(){

        // Nachricht kann später ausgelöst werden
        this.postDelayedService(RaiseActivateActivity, 1000, this);
    }

    /**
     * Only the Emergency and Test tabs lead to a launch and a following RaiseWait. Any other tab,
     * or the Emergency tab while hidden outside an emergency, does nothing here.
     */
    private void DoActivateActivity(){

        if (isStopService()){
            Stop();
            return;
        }
        Context theContext = getApplicationContext();
        if (_configuration == null){
            _configuration = new MobileConfiguration();
        }
        _configuration.LoadSharedPrefs(theContext);

        String theTab = _configuration.getCurrentTab();

        // The intent is built without a component. Only a matching tab gives it one, so a null
        // component below means there is no target.
        Intent broadcastIntent = new Intent();

        if (theTab.equals("Emergency")) {
            // The Emergency screen opens only if its tab is visible or the app data is already in
            // an emergency.
            if (_configuration.gettTabEmergencyVisible() || ElveRixStartApplication.GetData().getEmergency()) {
                broadcastIntent.setClass(theContext, EmergencyActivity.class);
            }
        }else{
            if (theTab.equals("Test")) {
                broadcastIntent.setClass(theContext, TestModeActivity.class);
            }
        }

        if ((theTab.equals("Emergency") || theTab.equals("Test")) && broadcastIntent.getComponent() != null) {
            // A new task is needed because the activity is started from the application context
            // rather than an activity.
            broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            broadcastIntent.setAction("Activate");
            broadcastIntent.putExtra("EXTRA", "Activate");
            broadcastIntent.putExtra("P1", "Activate vom SMS Wait");
            broadcastIntent.putExtra("P2", "");
            broadcastIntent.putExtra("P3", "");

            // Saved before the launch so the activity reads the flag as false.
            _configuration.setTransientIsTriggeredFromBroadcast(false);
            _configuration.SaveSharedPrefs(theContext);
            theContext.startActivity(broadcastIntent);

            // Queues the SMSWait follow-up, which also ends the retry chain.
            postDelayedService(RaiseWait,1000,ServiceWait.this);
        }
    }

    @Override
    public void onDestroy(){

        // The static flag would otherwise carry a stop request over to the next instance.
        _stopService = false;
        Log.i("TerminateEvent", "Destroy erviceWait");
        super.onDestroy();
    }

}
