/*
 * Watches signal strength through a GSMListener registered with the telephony service.
 * onStartCommand unregisters any old listener, replaces the shared data object, posts
 * checkForTerminate after 15 s and calls Invoke. Invoke re-posts checkForTerminate at 20 s and
 * registers a listener only if none is held. onDestroy unregisters it.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.utilities.GSMListener;

public class ServiceGSM extends ServiceBase
{

    private static ServiceGsmData _data=new ServiceGsmData();
    private GSMListener gsmListener;
    private TelephonyManager telManager;
    /**
     * onStartCommand swaps _data, so a reference kept from an earlier call may no longer be the
     * current one.
     */
    public static synchronized ServiceGsmData GetData()
        {
            return _data;
        }

    @Override
    public void onDestroy()
    {
        // Any failure here, such as no manager yet, is swallowed, so shutdown continues.
        try {	telManager.listen(gsmListener, PhoneStateListener.LISTEN_NONE);}catch(Exception ex){}
        Log.i("TerminateEvent", "Destroy ServiceGSM");
        super.onDestroy();
    }

    public ServiceGSM(){}
    private IBinder binder=new InnerBinderGSM();
    public class InnerBinderGSM extends Binder
    {
        public ServiceGSM getService()
        {
            return ServiceGSM.this;
        }
    }
    @Override
    public IBinder onBind(Intent arg0)
    {
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        super.setTerminateListener(new ITerminateListener()
        {
            @Override
            public void onTerminate(String reason)
            {
                Log.i("TerminateEvent", "ServiceGsm");
                TerminateRunningService();

            }
        });


    }
   public void Invoke()
	{
        try
        {
            // Does nothing once the app is finishing.
            if (IsAppFinish) return;
            try
            {
                // Cancelled before reposting so repeated Invoke calls do not pile up checks; the
                // separate tries let a failed cancel still post.
                cancelDelayedService(checkForTerminate, ServiceGSM.this);
            } catch (Exception ex) {}
            try
            {
                postDelayedService(checkForTerminate, (long) 20 * 1000, ServiceGSM.this);
            } catch (Exception ex) {}
            if(gsmListener==null)gsmListener= new GSMListener(getApplicationContext());
            // Registration happens only when no manager is held, so the listener is registered
            // once per start.
            if(telManager==null) {
                telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telManager.listen(gsmListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
            } catch(Exception ex){}
	}

	@Override
    public int onStartCommand(Intent intent,int flags, int startId)
    {
        // Clearing both fields after unregistering forces Invoke to build and register a fresh
        // listener.
        if(telManager!=null&&gsmListener!=null) telManager.listen(gsmListener, PhoneStateListener.LISTEN_NONE);
        gsmListener=null;
        telManager=null;
        _data=new ServiceGsmData();
        postDelayedService(checkForTerminate,15*1000,ServiceGSM.this);
        Invoke();
		return START_NOT_STICKY;
	}
	public void Stop()
	{}

	}
