/*
 * Tracks the start and end of phone calls from phone-state broadcasts. It keeps a shared
 * DmPhoneState and two static latch flags, which other code polls and clears with ResetStates.
 * Each broadcast reloads the configuration. When the transient phone-message setting is on, only
 * PHONE_STATE actions count: ringing is a start, and idle or off-hook is an end. With the setting
 * off, off-hook is a start and idle is an internal end. Both of these end cases restore the ringer
 * by the app's silent mode and save the hang-up flag.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmPhoneState;
import ch.elverix.nothilfe.mobile.utilities.SilentMode;

public class SystemPhoneBroadcastReceiver extends BroadcastReceiver {

    private MobileConfiguration _configuration;
    /**
     * Static, so the call state survives between broadcasts and is shared by every receiver
     * instance.
     */
    private static DmPhoneState _phoneState;
    private static Context _context;
    private static Context _receiverContext;
    private Handler audioHandler = new Handler();

    /**
     * Latches: once set true here they stay true until ResetStates clears them.
     */
    private static Boolean _phoneCallStarted = false;
    private static Boolean _phoneCallEnded = false;

    public static Boolean IsPhoneCallStarted(){
        return _phoneCallStarted;
    }

    public static Boolean IsPhoneCallEnded(){
        return  _phoneCallEnded;
    }

    public static void ResetStates(){
        _phoneCallStarted = false;
        _phoneCallEnded = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Silent mode is applied before any state is read, for every broadcast.
        if (ElveRixStartApplication.GetData().isSilentModeActive()) {
            SilentMode.SetSilent(context);
        }

        if (context==null){
            _context = context;
        }

        if (_phoneState==null) {
            _phoneState = new DmPhoneState();
        }

        try{
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            _configuration = new MobileConfiguration();
            _configuration.LoadSharedPrefs(context);

            // Chooses between the two handling modes. The return at the end of this block keeps
            // the second mode from also running.
            if (_configuration.getTransientPhoneMsgEnabled()){

                if (action == "android.intent.action.PHONE_STATE") {

                    // In this mode the start time is reset for every phone-state broadcast,
                    // including the idle one that ends a call.
                    _phoneState.setStartTime();
                    if (bundle != null) {
                        String state = bundle.getString(TelephonyManager.EXTRA_STATE);

                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            _phoneState.setPhoneCallStarted(true);
                            _phoneCallStarted = true;
                        }else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) ||
                                state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                            if (ElveRixStartApplication.GetData().isSilentModeActive()) {
                                SilentMode.SetSilent(context);
                            }else{
                                SilentMode.SetLoud(context);
                            }
                            // In this mode an end is recorded as not internal, unlike the idle
                            // case further down.
                            _phoneState.setPhoneCallInternalEnded(false);
                            _phoneState.setPhoneCallEnded(true);

                            // Off-hook marks DmPhoneState ended but leaves the static ended flag
                            // unchanged; only idle sets it.
                            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                                _phoneCallEnded = true;
                            }

                            _configuration = new MobileConfiguration();
                            _configuration.LoadSharedPrefs(context);
                            _configuration.setTransientIsHangUp(true);
                            _configuration.SaveSharedPrefs(context);

                        } else {
                            // Any other state marks the call ended without touching the ringer or
                            // the hang-up flag.
                            _phoneState.setPhoneCallEnded(true);
                            _phoneCallEnded = true;
                        }


                    }

                }
                return;
            }

            // With no extras bundle this throws. The catch swallows it, so nothing is recorded.
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);

            // In this mode, picking up the call counts as the start and also resets the start
            // time.
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) ||
                    state.equals(2)){
                if (ElveRixStartApplication.GetData().isSilentModeActive()) {
                    SilentMode.SetSilent(context);
                }else{
                    SilentMode.SetLoud(context);
                }
                _phoneState.setStartTime();
                _phoneState.setPhoneCallStarted(true);
                _phoneCallStarted = true;
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                if (ElveRixStartApplication.GetData().isSilentModeActive()) {
                    SilentMode.SetSilent(context);
                }else{
                    SilentMode.SetLoud(context);
                }
                // Only the internal-ended mark is set here; setPhoneCallEnded is not called in
                // this mode.
                _phoneState.setPhoneCallInternalEnded(true);
                _phoneCallEnded = true;

                _configuration = new MobileConfiguration();
                _configuration.LoadSharedPrefs(context);
                _configuration.setTransientIsHangUp(true);
                _configuration.SaveSharedPrefs(context);
            }
        }catch(Exception e){

        }
    }
}
