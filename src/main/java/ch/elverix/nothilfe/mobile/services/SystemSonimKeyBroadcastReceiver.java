/*
 * Handles Sonim key broadcasts and turns an SOS key press into an emergency or test alarm in two
 * delayed steps. onReceive first checks that the red button may raise an alert, then saves it as
 * not possible, checks the app-finish flag and marks the shared data as an emergency. It then
 * posts the first runnable after 500 ms. That runnable opens the test or emergency screen with an
 * "Activate" intent and posts the second runnable after 1000 ms, which sends an "SOSButton" intent
 * to the same screen. The static handlers, configuration and pending marker are shared by all
 * instances, while the runnables use the context from the most recent onReceive.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;

/**
 * This class receives the Sonim key broadcast events.
 *
 */
public class SystemSonimKeyBroadcastReceiver extends BroadcastReceiver
{
    /*
        Key actions broadcast by Sonim devices
    */
    private static final String SosKeyDown = "com.sonim.intent.action.SOS_KEY_DOWN";
    private static final String YellowKeyDown = "com.sonim.intent.action.YELLOW_KEY_DOWN";

    /**
     * Created with the no-argument Handler constructor, so both handlers post to the looper of the
     * thread that first loads this class.
     */
    private static Handler handlerMain = new Handler();
    private static Handler handlerAlert = new Handler();
    /**
     * Shared by onReceive and both runnables, and reloaded from shared preferences before each
     * read so it reflects what other screens saved.
     */
    private static MobileConfiguration _configuration = new MobileConfiguration();
    /**
     * Set by the first runnable and consumed by the second, so each "Activate" step allows at most
     * one "SOSButton" step.
     */
    private static boolean alarmPending = false;

    /**
     * Replaced on every broadcast; the delayed runnables read it when they run, not when they were
     * posted.
     */
    Context _context;

    
    /*
        Logging hook, currently writes nothing
    */

    private void Log(String str) {
        if (_context == null) {
            return;
        }
    }

    /**
     * Reloads preferences on every call, so the app-finish flag saved elsewhere is seen at once,
     * and recreates the configuration if it was cleared.
     */
    private Boolean IsTerminated() {
        if (_configuration == null) {
            _configuration = new MobileConfiguration();
        }

        _configuration.LoadSharedPrefs(_context);
        if (_configuration.getIsAppFinish()) return true;

        return false;
    }

    private Boolean IsRedButtonClickable() {
        if (ElveRixStartApplication.RedButton().getAlertButtonPossible()) return true;
        return false;
    }

    /*
        Receive broadcast
        Check if the red button may raise an alarm and schedule the activation on SOS key down.
    */

    public void onReceive(Context context, Intent intent) {
        _context = context;

        Log("Enter");
        // The red button is saved as not possible before any further check, so a repeated
        // broadcast returns here even when the later checks stop this one.
        if (!IsRedButtonClickable()) return;
        ElveRixStartApplication.RedButton().Save(false);

        Log("IsTerminated");
        if (IsTerminated()) return;

        Log("IsTerminated");
        // Both emergency flags are set for every received action, before the action is compared.
        ElveRixStartApplication.GetData().setEmergency(true);
        ElveRixStartApplication.GetData().setEmergncyTab(true);

        String action = intent.getAction();

        Log("Execute Possible");

        // Only the SOS key-down action schedules the alarm; any other action stops after setting
        // the flags above.
        if (action.equals(SosKeyDown)) {
            Log("Timer Raise Execute Ok");
            handlerMain.postDelayed(timerMethodNotfallRegister, 500);
        }
    }


    /*
        Opens the test or emergency screen and schedules the SOS alarm
    */

    private Runnable timerMethodNotfallRegister = new Runnable()
    {
        public void run()
        {
            try {
                _configuration.LoadSharedPrefs(_context);
                // This gate reads the saved alarm-possible flag; it is cleared just below and
                // persisted with the tab choice, so a second scheduled run returns here.
                if (!_configuration.getIsAlarmPossible()) return;

                EmergencyModeService.getState().SetDeliveredTime();

                _configuration.setIsAlarmPossible(false);

                Intent i = new Intent();

                // The saved tab decides both the persisted transient flags and which activity
                // receives the intent; any other tab name takes the emergency branch.
                if (IsTestTab()) {
                    _configuration.setTransientIsEmergency(false);
                    _configuration.setCurrentTab("Test");
                    _configuration.setTransientIsTriggeredFromBroadcast(false);
                    _configuration.SaveSharedPrefs(_context);

                    i.setClass(_context, TestModeActivity.class);
                } else {
                    _configuration.setTransientIsEmergency(true);
                    _configuration.setCurrentTab("Emergency");
                    _configuration.setTransientIsTriggeredFromBroadcast(false);
                    _configuration.SaveSharedPrefs(_context);

                    i.setClass(_context, EmergencyActivity.class);
                }

                // NEW_TASK is required to start an activity from a receiver context, and
                // SINGLE_TOP lets an instance already on top take the intent through onNewIntent.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setAction("Activate");
                i.putExtra("EXTRA", "Activate");
                i.putExtra("P1", "Activate on Red Button");
                i.putExtra("P2", "Red Button");
                i.putExtra("P3", "");

                _context.startActivity(i);

                // The alarm follows 1000 ms after the screen and is gated on the pending
                // marker set here, since the alarm-possible flag was saved as false above.
                alarmPending = true;
                handlerAlert.postDelayed(timerMethodAlert, 1000);
            }
            catch (Exception e) {
            }
        }
    };

    private Runnable timerMethodAlert = new Runnable()
    {
        public void run()
        {
            try {
                _configuration.LoadSharedPrefs(_context);
                // Returns without launching anything unless the first runnable set the marker
                // since the last alert.
                if (!alarmPending) return;
                alarmPending = false;

                _configuration.setIsAlarmPossible(false);

                _configuration.SaveSharedPrefs(_context);

                Intent i = new Intent();

                if (IsTestTab()) {
                    i.setClass(_context, TestModeActivity.class);
                } else {
                    i.setClass(_context, EmergencyActivity.class);
                }

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setAction("SOSButton");
                i.putExtra("EXTRA", "SOSButton");
                i.putExtra("P1", "Alarm");
                i.putExtra("P2", "SOS Button");
                i.putExtra("P3", "");

                // The broadcast flag is saved before startActivity so the target screen can read
                // it when it handles the "SOSButton" intent.
                _configuration.setTransientIsTriggeredFromBroadcast(true);
                _configuration.SaveSharedPrefs(_context);

                _context.startActivity(i);
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * Uses the tab from the configuration loaded last, which is the value read at the start of the
     * running runnable.
     */
    private Boolean IsTestTab() {
        if (_configuration.getCurrentTab().equals("Test")) return true;
        return false;
    }
}
