/*
 * Watches phone signal strength, records each reading via ServiceGSM and MobileGSMHandling, and
 * raises a sounding notification when the signal stays below a configured percentage for long
 * enough. Each reading updates the shared _strengthInPercent and the moment the signal first fell
 * below the threshold. A 10-second check loop, started by the constructor, passes that value to
 * HandleNotify. HandleNotify suppresses warnings when the app is finished, an alarm is set or the
 * screen is off. Notify shows notification 8888, plays a sound at maximum volume, and schedules
 * checkAndStopSound and delayed cancels. Nearly all state is static, so instances share it and the
 * last constructor's context.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceGSM;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class GSMListener extends PhoneStateListener{

    /**
     * Defaults to 30 s and is replaced by the configured value in the constructor.
     */
    private static int AlertWaitTimeInMilliseconds = 1000 * 30;
    /**
     * Minimum gap of five minutes between two warnings, enforced by IsNotifyPossible.
     */
    private static int PlayerIntervallInMilliseconds = 1000 * 60 * 5;

    private static MobileConfiguration _configuration = new MobileConfiguration();
    private static Context _context;
    private static long _lastPlayerTimeInMillis;
    private static long _lastLostGsmTimeInMillis;
    /**
     * Set while a warning is active. It blocks a new Notify from HandleNotify until
     * checkAndStopSound clears it.
     */
    private static boolean _isAlert;
    private static Handler _handler = new Handler();
    private static Handler _handlerCanceled = new Handler();
    private static MediaPlayer player;

    private static Handler _handlerCheckForGsm = new Handler();
    private static int _strengthInPercent = 100;
    private static int _minStrengthPercent = 10;

    private static Handler _stopSoundHandler = new Handler();
    /**
     * Counts the 2-second polls after a warning. Reaching 10 ends the warning cycle.
     */
    private static int _stopSoundCounter = 10;

    private String strenghInPercent = "unbekannt";
    private String gsmTime = "";

    public GSMListener(Context context) {

        _context = context;
        //initialize configured data
        if (_configuration == null) {
            _configuration = new MobileConfiguration();
        }
        _configuration.LoadSharedPrefs(_context);
        AlertWaitTimeInMilliseconds = _configuration.getGsmSignalTimeMin();
        _minStrengthPercent = _configuration.getGsmSignalStrengthPercent(); //Prozent

        _isAlert = false;
        // Back-dated so that the five-minute gap runs out 30 s after construction: now - 300,000 +
        // 30,000 ms.
        _lastPlayerTimeInMillis = Calendar.getInstance().getTimeInMillis() - PlayerIntervallInMilliseconds;
        _lastPlayerTimeInMillis += 30000;


        _lastLostGsmTimeInMillis = 0;
        // Returns false under the back-dating above, unless an alarm is active. In that case it
        // zeroes the timer, and the next call starts a full five-minute wait.
        IsNotifyPossible();


        //Startet das signal bei variabel schlechtem empfang
        _handlerCheckForGsm.postDelayed(checkSignalStrength, 10000);

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);
        if (TerminateService()){
            return;
        }
        try
        {
            // The GSM value is an ASU reading from 0 to 31, with 99 meaning unknown. For example,
            // 15 gives 15 / 31 * 100 = 48.39, stored as 48 and shown as "48.39%". The decimal
            // separator follows the default locale.
            int dbm = signalStrength.getGsmSignalStrength();
            if (dbm == 99) {
                dbm = 0;
                strenghInPercent = "0%";
            }else {
                double p = (double)dbm / (double)31 * 100.0;
                dbm = (int)p;
                strenghInPercent = String.format("%.2f", p) + "%";
            }


            _strengthInPercent = dbm; //prozent
            Calendar calendar = Calendar.getInstance();
            // Keeps the first moment the signal fell below the threshold. The timer is reset as
            // soon as a reading recovers.
            if (_strengthInPercent < _minStrengthPercent) {
                if (_lastLostGsmTimeInMillis == 0) {
                    _lastLostGsmTimeInMillis =  calendar.getTimeInMillis();
                }
            }else {
                _lastLostGsmTimeInMillis = 0;
            }

            Date date = calendar.getTime();
            SimpleDateFormat dtf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            gsmTime = dtf.format(date);

            //Save value
            ServiceGSM.GetData().Save(
                    strenghInPercent,
                    gsmTime);

            //Create datagramm
            MobileGSMHandling mobileGSMHandling = new MobileGSMHandling(_context);
            mobileGSMHandling.ChangeSignal(date, dbm);

        }catch(Exception ex) {
            Log.e("GSMListener", "Signal data could not be saved or sent", ex);
        }
    }

    /**
     * Runs every 10 s from checkSignalStrength and first cancels any shown warning. A finished
     * app, an active alarm or screen-off also drops pending cancels.
     */
    private void HandleNotify(int dbm){
        CancelNotify();

        _configuration.LoadSharedPrefs(_context);
        if (_configuration.getIsAppFinish()){
            ResetNotifyHandlers();
            return;
        }
        if (_configuration.getIsAlarm()){
            ResetNotifyHandlers();
            return;
        }
        if (_configuration.getScreenOff()){
            ResetNotifyHandlers();
            return;
        }


        //check for check_on
        if (!_configuration.getGsmCheckOn()){
            // With the check switched off, the value is forced to 100, so it never falls below the
            // threshold.
            dbm = 100; //.always ok
        }

        // A warning needs a weak signal, a loss lasting at least the wait time, and no active
        // warning. Afterwards the loss time is reset to now, so the next warning needs another
        // full wait, even if Notify stayed silent because of the five-minute gap.
        if (dbm < _minStrengthPercent) {
            if (IsAlertPossible()){
                long millis = Calendar.getInstance().getTimeInMillis() - _lastLostGsmTimeInMillis;
                if (millis > _configuration.getGsmSignalTimeMin()){
                    if (!_isAlert) {
                        Notify();
                        _lastLostGsmTimeInMillis = Calendar.getInstance().getTimeInMillis();
                        _handler.postDelayed(notify, 3000);
                    }
                }
            }
        }
    }

    //cancel the notification twice
    private Runnable notify = new Runnable()
    {
        // Cancels the warning 3 s after Notify and schedules one more cancel 10 s later.
        public void run() {
            try {
                CancelNotify();
                _handlerCanceled.postDelayed(notifyCanceled, 10000);
            }catch (Exception e){

            }

        }
    };
    private Runnable notifyCanceled = new Runnable()
    {
        public void run() {
            try {
                CancelNotify();
            }catch (Exception e){

            }
        }
    };
    ///////////////////////////////////////////// CheckSIgnalStrength
    private Runnable checkSignalStrength = new Runnable()
    {
        // Reposts itself every 10 s. Once the app is finished it is not reposted, so the loop
        // stops for good.
        public void run() {
            if (TerminateService()){
                return;
            }
            HandleNotify(_strengthInPercent);
            //call again - 10 sec
            _handlerCheckForGsm.postDelayed(checkSignalStrength, 10000);
        }
    };
    private Runnable checkAndStopSound = new Runnable()
    {
        // Notify sets the counter to 1 and first runs this after 1 s. Each run adds 1 and reposts
        // after 2 s, so the counter reaches 10 at 17 s and the cycle ends at 19 s. An alarm,
        // pre-alarm or finished app stops the sound at once. Otherwise, at the end the timer is
        // zeroed and IsNotifyPossible restarts the five-minute gap from now.
        public void run() {
            if (ElveRixStartApplication.GetData().getAlarm()
                    || ElveRixStartApplication.GetData().getVoralarm()
                    || TerminateService()){
                if (player != null) {
                    try {
                        player.stop();
                    } catch (Exception e) {

                    }
                }
                _stopSoundCounter = 10;
                _isAlert = false;
                return;
            }

            if (_stopSoundCounter >= 10){
                _lastPlayerTimeInMillis = 0;
                IsNotifyPossible();
                _isAlert = false;
                return;
            }
            _stopSoundCounter++;
            _stopSoundHandler.postDelayed(checkAndStopSound, 2000);
        }
    };

    /**
     * Only the first delayed cancel is removed. The warning itself is then cancelled at once.
     */
    private void ResetNotifyHandlers(){
        try {
            _handler.removeCallbacks(notify);
        }catch (Exception ex){

        }

        CancelNotify();
    }

    /**
     * Returns silently unless the five-minute gap has passed and no alarm is active.
     */
    private void Notify(){
        if (!IsNotifyPossible()){
            return;
        }
        _isAlert = true;
        try {
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, 0);

            NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(_context)
                    .setAutoCancel(true)
                    .setColor(0xffff0000)
                    .setContentTitle("Nothilfe")
                    .setContentText("GMS/GPS Warnung")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();

            notification.ledARGB = 0xffff00ff;
            notification.ledOnMS = 300;
            notification.ledOffMS = 3000;
            // Insistent repeats the sound until the notification is cancelled. No-clear keeps it
            // from being swiped away. ID 8888 is the same one CancelNotify removes.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;
            nm.notify(8888, notification);
        }catch (Exception e) {
        }

        try {
            _stopSoundCounter = 1;
            _stopSoundHandler.postDelayed(checkAndStopSound, 1000);
            // The stop check is scheduled even in silent mode, so _isAlert is still cleared after
            // the cycle.
            if (!ElveRixStartApplication.GetData().isSilentModeActive()) {

                //set max vulume
                AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                audioManager.setSpeakerphoneOn(true);

                // The previous player is released before a new one is created, so only one is held
                // in the static field.
                if (player != null) {
                    player.release();
                }
                player = MediaPlayer.create(_context, R.raw.gsm_warnung);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setLooping(false);

                player.setVolume(1.0f, 1.0f);
                player.start();
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

            }
        }catch (Exception e) {
        }
    }

    private void CancelNotify() {
        try {
            NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(8888);
        }catch (Exception ex) {
        }
    }

    /**
     * False while no loss is recorded. Otherwise it is true once the time since the loss, taken as
     * an absolute value, reaches AlertWaitTimeInMilliseconds.
     */
    private Boolean IsAlertPossible() {
        if (_lastLostGsmTimeInMillis == 0){
            return false;
        }

        long timeInMillis = Math.abs(Calendar.getInstance().getTimeInMillis() - _lastLostGsmTimeInMillis);

        if (timeInMillis >= AlertWaitTimeInMilliseconds){
            return true;
        }

        return false;

    }

    /**
     * Rate limiter with side effects. During an alarm it zeroes the timer and refuses. A zero
     * timer is set to now, so the gap restarts from the first check after a reset. It returns true
     * once five minutes have passed and zeroes the timer, so the following call starts a new gap.
     */
    private Boolean IsNotifyPossible() {
        if (ElveRixStartApplication.GetData().getAlarm()
                || ElveRixStartApplication.GetData().getVoralarm()){
            //no warning during an alarm
            _lastPlayerTimeInMillis = 0;
            return false;
        }

        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (_lastPlayerTimeInMillis == 0){
            _lastPlayerTimeInMillis = timeInMillis;
        }

        if (Math.abs(timeInMillis - _lastPlayerTimeInMillis) >= PlayerIntervallInMilliseconds) {
            _lastPlayerTimeInMillis = 0;
            return true;
        }

        return false;
    }

    /**
     * Same rule as the GPS listener. It returns true when the app is finished or when reading the
     * preferences throws.
     */
    private Boolean TerminateService() {
        try {

            if (_configuration == null) {
                _configuration = new MobileConfiguration();
            }
            _configuration.LoadSharedPrefs(_context);
            if (_configuration.getIsAppFinish()){
                return true;
            }

            return false;
        }catch (Exception e) {
            return true;
        }
    }



}
