/*
 * Started service that owns one PhoneStateListen and ties its registrations to the service's own
 * lifetime; binding is refused by returning null.
 */
package ch.elverix.nothilfe.mobile.PhoneStateListener;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PhoneStateDetectService extends Service
{
    private PhoneStateListen listen;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A repeated start command stops the previous listener first, so its registrations are
        // removed before a fresh one replaces it.
        if (listen != null)
        {
            listen.stop();
        }
        listen = new PhoneStateListen(this);

        int result = super.onStartCommand(intent, flags, startId);
        listen.start();

        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        listen.stop();
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
}
