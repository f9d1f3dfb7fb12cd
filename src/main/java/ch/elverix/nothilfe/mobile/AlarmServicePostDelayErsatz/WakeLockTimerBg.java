/*
 * Wraps one partial wake lock, created on the first enable with the given tag. enableWakeLock
 * acquires it if it is not held, and disableWakeLock releases it if it is held.
 */
package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockTimerBg {


    private PowerManager.WakeLock wakeLock = null;
    private Context _context = null;
    private String _tag = null;

    public WakeLockTimerBg(Context context, String tag){
        _context = context;
        _tag = tag;
    }

    public void enableWakeLock(){
        if(wakeLock == null){
            //create new
            PowerManager powerManager = (PowerManager)this._context.getSystemService(this._context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, _tag);
            // With reference counting off, any number of acquire calls are undone by a single
            // release.
            wakeLock.setReferenceCounted(false);
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }else{

            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    public void disableWakeLock(){
        releaseWakeLock();
    }

    private void releaseWakeLock(){

        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }
}
