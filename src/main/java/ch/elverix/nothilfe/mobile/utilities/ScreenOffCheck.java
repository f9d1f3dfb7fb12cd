/*
 * Watches screen-off and screen-on broadcasts. While the screen stays off, it repeatedly posts an
 * alarm-style notification asking the user to switch the screen on. Screen off records the state
 * in the app data and schedules a Runnable after 5 s, which notifies and reschedules itself every
 * 20 s. Screen on cancels the pending Runnable. Each run first reloads the stored configuration
 * and calls stop when it reports that the app is finished. start and stop share one static
 * Handler: while it is non-null, the receiver counts as registered.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

public class ScreenOffCheck extends Application {

    private static MobileConfiguration _configuration;
    private static Context _context;
    private static Handler _activityScreenOffHandler;

    /**
     * The receiver is static, so the registration made in start and the unregistration in stop
     * refer to the same instance.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                ElveRixStartApplication.GetData().setScreenOff(true);
                // The first reminder comes 5 s after the screen goes off, and the Runnable then
                // repeats by itself.
                _activityScreenOffHandler.postDelayed(notificationActivityScreenOff, 5000);
            }

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                ElveRixStartApplication.GetData().setScreenOff(false);
                // Removing the callback cancels both the initial 5 s delay and any pending 20 s
                // repeat.
                _activityScreenOffHandler.removeCallbacks(notificationActivityScreenOff);
            }
        }
    };

    /**
     * Starting from screen off at 0 s, notifications fire at 5 s, 25 s, 45 s and so on, until the
     * screen comes on or the app is finished.
     */
    private static Runnable notificationActivityScreenOff = new Runnable() {
        @Override
        public void run() {

            if (TerminateService()) {
                stop();
                return;
            }

            notifyApp();
            _activityScreenOffHandler.postDelayed(notificationActivityScreenOff, 20000);
        }
    };

    /**
     * The shared preferences are reloaded on each run, so a finish flag written elsewhere takes
     * effect at the next reminder. The call also creates _configuration, which notifyApp depends
     * on.
     */
    private static Boolean TerminateService() {
        if (_configuration == null) {
            _configuration = new MobileConfiguration();
        }

        _configuration.LoadSharedPrefs(_context);

        if (_configuration.getIsAppFinish()) {
            return true;
        }

        return false;
    }

    public static void start(Context context){
        _context = context;

        try {
            // Checking the handler for null keeps repeated start calls from registering the
            // receiver more than once.
            if(_activityScreenOffHandler == null) {
                // new Handler() binds to the Looper of the calling thread, so start must be called
                // on a thread that has one.
                _activityScreenOffHandler = new Handler();

                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                _context.registerReceiver(mReceiver, filter);
            }

        } catch (Exception ex) { }
    }

    /**
     * stop cancels pending reminders and unregisters the receiver. Clearing the handler allows a
     * later start to register again.
     */
    public static void stop() {
        try
        {
            if(_activityScreenOffHandler != null) {
                _activityScreenOffHandler.removeCallbacks(notificationActivityScreenOff);
                _context.unregisterReceiver(mReceiver);
                // start() registers the receiver again when the app is opened anew.
                _activityScreenOffHandler = null;
            }
        } catch (Exception ex) { }
    }

    private static void notifyApp() {
        // _configuration is non-null here because the Runnable calls TerminateService before
        // notifyApp.
        if (_configuration.getIsScreenCheck() == false) {
            return;
        }

        try
        {
            Intent notificationIntent = new Intent();

            PendingIntent pIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);

            NotificationManager nm = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification noti;
            // In silent mode the notification only vibrates. Otherwise it also plays the raw
            // alarmsound resource from this package.
            if (ElveRixStartApplication.GetData().isSilentModeActive()) {

                noti = new NotificationCompat.Builder(_context) .setAutoCancel(true)
                        .setColor(Color.RED)
                        .setContentTitle("Nothilfe")
                        .setContentText("Bildschirm einschalten")
                        .setContentIntent(pIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .build();
            } else {
                noti = new NotificationCompat.Builder(_context) .setAutoCancel(true)
                        .setColor(Color.RED)
                        .setContentTitle("Nothilfe")
                        .setContentText("Bildschirm einschalten")
                        .setContentIntent(pIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/raw/alarmsound"))
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .build();
            }

            // The LED blinks 300 ms on and 3000 ms off.
            noti.ledARGB = 0xFFFF00FF;
            noti.ledOnMS = 300;
            noti.ledOffMS = 3000;

            // FLAG_INSISTENT repeats the sound until the notification is handled, and NO_CLEAR
            // together with ONGOING_EVENT keep it from being swiped away.
            noti.flags = noti.flags | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

            // A fixed id makes each 20 s reminder replace the previous notification instead of
            // adding a new one.
            nm.notify(9999, noti);

        } catch (Exception ex) { }
    }
}
