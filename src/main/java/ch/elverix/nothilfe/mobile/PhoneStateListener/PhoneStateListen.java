/*
 * Keeps the call flags in the app-wide DmAppData up to date from two sources: a TelephonyManager
 * call-state listener and a receiver for outgoing-call broadcasts. Both are created once in the
 * constructor and kept for the lifetime of this object. start registers both with the context
 * given to the constructor, and stop removes both. stop needs a prior start, since tm is assigned
 * only in start and unregistering a receiver that was never registered throws.
 */
package ch.elverix.nothilfe.mobile.PhoneStateListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmAppData;

public class PhoneStateListen
{
    private Context ctx;
    private CallStateListener callStateListener;
    private OutgoingReceiver outgoingReceiver;
    private TelephonyManager tm;

    public PhoneStateListen(Context ctx)
    {
        this.ctx = ctx;
        callStateListener = new CallStateListener();
        outgoingReceiver = new OutgoingReceiver();
    }

    public void start()
    {
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        ctx.registerReceiver(outgoingReceiver, intentFilter);
    }

    public void stop()
    {
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        ctx.unregisterReceiver(outgoingReceiver);
    }

    /**
     * Sets the call and outgoing flags as soon as the outgoing-call broadcast arrives, which is
     * before the call state turns off-hook.
     */
    public class OutgoingReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");

            ElveRixStartApplication.GetData().setPhoneCall(true);
            ElveRixStartApplication.GetData().setPhoneCallOutgoing(true);
        }
    }

    /**
     * Ringing sets the call and incoming flags and leaves the outgoing flag as it is. Idle clears
     * all three flags. Off-hook sets the call flag and clears the incoming and outgoing flags. Any
     * other state changes nothing.
     */
    private class CallStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            DmAppData _data = ElveRixStartApplication.GetData();

            switch (state)
            {
            case TelephonyManager.CALL_STATE_IDLE:
                _data.setPhoneCall(false);
                _data.setPhoneCallIncomming(false);
                _data.setPhoneCallOutgoing(false);
                break;

            // An outgoing call first sets the outgoing flag through OutgoingReceiver; when the
            // state then turns off-hook, this branch clears that flag again while keeping the call
            // flag set.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                _data.setPhoneCall(true);
                _data.setPhoneCallIncomming(false);
                _data.setPhoneCallOutgoing(false);
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                _data.setPhoneCall(true);
                _data.setPhoneCallIncomming(true);
                break;

            default:
                break;
            }
        }
    }
}
