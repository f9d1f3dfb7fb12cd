package ch.elverix.nothilfe.mobile.profilerecording;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers the sensors in ElveRixConst.SENSORS for RECORDING_DURATION seconds and holds a partial
 * wake lock meanwhile. The handler is built on a background HandlerThread.
 */
public class RecordingService extends Service {

    /**
     * Shared with RecordingHandler, which resets it on construction and increments it per saved
     * row.
     */
    public static int countNumberOfEntries;

    private boolean isRunning = false;

    private RecordingHandler recordingHandler;

    private ArrayList<Integer> sensors;

    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private SensorManager sensorManager;

    @Override
    public void onCreate() {

        // run in seperate thread
        HandlerThread thread = new HandlerThread("ElveRixBackgroundRecording", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // get sensors which should be activated
        sensors = new ArrayList<>(Arrays.asList(ElveRixConst.SENSORS));

        // run recordingHandler in seperate thread
        Looper serviceLooper = thread.getLooper();
        recordingHandler = new RecordingHandler(this, serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // get instance of sensor manager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // register each sensor
        for (int sensor : sensors) {
            // Rate 0 is SensorManager.SENSOR_DELAY_FASTEST. The events arrive on the handler's
            // background thread.
            sensorManager.registerListener(recordingHandler, sensorManager.getDefaultSensor(sensor), 0, recordingHandler);
        }

        Message msg = recordingHandler.obtainMessage();
        msg.arg1 = startId;
        // Duration in seconds; 300 when the extra is absent.
        msg.arg2 = intent.getIntExtra("RECORDING_DURATION", 300);

        recordingHandler.sendMessage(msg);
        isRunning = true;

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is released in
        // onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ElveRixBackgroundWakeLock");

        // keep running if device goes to sleep
        wakeLock.acquire();

        // Set a timer that will tun out if the recording done
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread once the duration has passed. With the default of
                // 300 s that is 300 * 1000 = 300000 ms. stopSelf leads to onDestroy.
                stopSelf();
                isRunning = false;
            }
        }, intent.getIntExtra("RECORDING_DURATION", 300) * 1000);

        // recording started
        showRecordingNoti();

        // Not restarted if the system kills the process, so an interrupted recording is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {

        wakeLock.release();
        isRunning = false;

        // Recording is switched off before unregistering, so events that arrive in between are not
        // written.
        recordingHandler.stopRecording();
        sensorManager.unregisterListener(recordingHandler);

        sendRecordingFinishedNoti();
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    private void showRecordingNoti() {

        // create intent for notification bar
        Intent runRecording = new Intent(this, ProfileRecordingRunActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, runRecording, 2);

        // set notification content etc.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_service_recording)
                .setTicker(getString(R.string.recording_started))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.recording_running))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .build();

        // dont close notification when pushed once
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // shown while the service runs, which keeps the recording from being killed
        startForeground(R.string.recording_running, notification);
    }

    private void sendRecordingFinishedNoti() {

        // create intent for notification bar
        Intent runRecording = new Intent(this, ProfileRecordingFinishActivity.class);
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses the
        // activity if it is already on top.
        runRecording.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, runRecording, PendingIntent.FLAG_UPDATE_CURRENT);

        // set notification content etc.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.recording_finished))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(R.string.recording_finished, notification);
    }

}
