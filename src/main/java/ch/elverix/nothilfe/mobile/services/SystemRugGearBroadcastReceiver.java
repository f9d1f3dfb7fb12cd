/*
 * Turns an SOS key broadcast into opening the Emergency or Test screen. onReceive runs only while
 * the red-button flag allows it, and it disables that flag so repeated presses are ignored. It
 * then marks the app data as in an emergency and, for either SOS action, posts
 * timerMethodNotfallRegister half a second later. That runnable, gated by the stored
 * IsAlarmPossible flag, saves the chosen tab and emergency state and opens the matching activity
 * with an "Activate" event. One second later timerMethodAlert opens it again with an "SOSButton"
 * event, but only if the stored flag allows.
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

public class SystemRugGearBroadcastReceiver extends BroadcastReceiver{

    private static final String SosKeyDown = "android.intent.action.SOS.down";
    private static final String SosLongPressKeyDown = "android.intent.action.SOS_BUTTON";
    /**
     * handlerMain runs the registration step and handlerAlert the follow-up alert.
     */
    private static Handler handlerMain = new Handler();
    private static Handler handlerAlert = new Handler();
    /**
     * Kept static because the delayed runnables use it after onReceive has returned; each
     * broadcast replaces it.
     */
    private static Context _context;
    /**
     * One configuration object is shared by both runnables and reloaded from preferences before
     * each use.
     */
    private static MobileConfiguration _configuration = new MobileConfiguration();

    private Runnable timerMethodNotfallRegister = new Runnable() {
        @Override
        public void run() {

            try {
                _configuration.LoadSharedPrefs(_context);

                if (!_configuration.getIsAlarmPossible()) {
                    return;
                }

                // The delivered time is recorded before the alarm flag is cleared, so it is set
                // only when an alarm actually goes ahead.
                EmergencyModeService.getState().SetDeliveredTime();

                // Written to preferences by the SaveSharedPrefs call in whichever branch follows.
                _configuration.setIsAlarmPossible(false);

                Intent broadcastIntent = new Intent();

                // The Test tab stays in test mode; any other tab is switched to Emergency.
                if (IsTestTab()){

                    _configuration.setTransientIsEmergency(false);
                    _configuration.setCurrentTab("Test");
                    _configuration.setTransientIsTriggeredFromBroadcast(false);
                    _configuration.SaveSharedPrefs(_context);
                    broadcastIntent.setClass(_context, TestModeActivity.class);

                }else{

                    _configuration.setTransientIsEmergency(true);
                    _configuration.setCurrentTab("Emergency");
                    _configuration.setTransientIsTriggeredFromBroadcast(false);
                    _configuration.SaveSharedPrefs(_context);
                    broadcastIntent.setClass(_context, EmergencyActivity.class);

                }

                // A new task is needed because the receiver's context is not an activity.
                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                broadcastIntent.addFlags(536870912);
                broadcastIntent.setAction("Activate");
                broadcastIntent.putExtra("EXTRA", "Activate");
                broadcastIntent.putExtra("P1", "Activate on Red Button");
                broadcastIntent.putExtra("P2", "Red Button");
                broadcastIntent.putExtra("P3", "");

                _context.startActivity(broadcastIntent);

                handlerAlert.postDelayed(timerMethodAlert, 1000);

            }catch(Exception ex){}

        }
    };

    private Boolean IsTestTab(){

        String theTab = _configuration.getCurrentTab();

        if (theTab.equals("Test")){
            return true;
        }

        return false;
    }



    private Runnable timerMethodAlert = new Runnable() {
        @Override
        public void run() {

            try {
                _configuration.LoadSharedPrefs(_context);

                // The registration step has already saved this flag as false, so the alert goes on
                // only if the stored flag has been set true again in the meantime.
                if (!_configuration.getIsAlarmPossible()) {
                    return;
                }

                _configuration.setIsAlarmPossible(false);
                _configuration.SaveSharedPrefs(_context);

                Intent broadcastIntent = new Intent();

                if (IsTestTab()){
                    broadcastIntent.setClass(_context, TestModeActivity.class);
                }else{
                    broadcastIntent.setClass(_context, EmergencyActivity.class);
                }

                broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                broadcastIntent.addFlags(536870912);
                broadcastIntent.setAction("SOSButton");
                broadcastIntent.putExtra("EXTRA", "SOSButton");
                broadcastIntent.putExtra("P1", "Alarm");
                broadcastIntent.putExtra("P2", "SOS Button");
                broadcastIntent.putExtra("P3", "");

                // Unlike the registration step, the triggered-from-broadcast flag is saved as true
                // before the launch.
                _configuration.setTransientIsTriggeredFromBroadcast(true);
                _configuration.SaveSharedPrefs(_context);

                _context.startActivity(broadcastIntent);

            }catch(Exception ex){}

        }
    };

    /**
     * True when the stored preferences mark the app as finished.
     */
    private Boolean IsTerminated(){
        if (_configuration==null){
            _configuration = new MobileConfiguration();
        }
        _configuration.LoadSharedPrefs(_context);

        if (_configuration.getIsAppFinish()){
            return true;
        }
        return false;
    }



    private Boolean IsRedButtonClickable(){

        return ElveRixStartApplication.RedButton().getAlertButtonPossible();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        _context = context;

        if (!IsRedButtonClickable()) {
            return;
        }

        // The button is disabled before the finished check, so it stays disabled even when the app
        // is finished and nothing is launched.
        ElveRixStartApplication.RedButton().Save(false);

        if (IsTerminated()){
            return;
        }

        // These flags are set for any action that gets this far, even one that matches neither SOS
        // action below.
        ElveRixStartApplication.GetData().setEmergency(true);
        ElveRixStartApplication.GetData().setEmergncyTab(true);

        String thAction = intent.getAction();

        // Both SOS actions are handled the same way; one broadcast can match at most one of them.
        if (thAction.equals(SosKeyDown)) {
            handlerMain.postDelayed(timerMethodNotfallRegister, 500);
        }

        if (thAction.equals(SosLongPressKeyDown)) {
            handlerMain.postDelayed(timerMethodNotfallRegister, 500);
        }

    }

}
