/*
 * Runs a self-rescheduling timer that keeps GPS and network location listeners registered.
 * onStartCommand drops any existing listeners and calls Invoke. Invoke loads the interval and
 * minimum update time from configuration and posts timerMethod after one second. Each run
 * throttles itself through IsTimeCycle, decides which providers to use, asks existing listeners to
 * resend a location, registers missing listeners on the main looper and posts itself again.
 * Listeners, location manager and last-run time are static, so they persist across service
 * instances in the process; onDestroy unregisters the listeners.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.utilities.GPSLocationListener;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ServiceGPS	 extends ServiceBase
{

    /**
     * Shared data object handed out by GetData; this class never replaces it.
     */
    static ServiceGpsData _data=new ServiceGpsData();
    private static GPSLocationListener locationListener;
    private static LocationManager locManager;
    private static Date _lastDate;
    private static GPSLocationListener networkLocationListener;
    private static MobileConfiguration _configuration;
    public static synchronized ServiceGpsData GetData()
    {
        return _data;
    }
    /**
     * Minimum update time passed to requestLocationUpdates; loaded from configuration in Invoke.
     */
    private int minTime=0;
    private Context _context;
    /**
     * Period in milliseconds between timer runs; zero until Invoke loads it.
     */
    private int intervallTime=0;
    public ServiceGPS(){}
    private IBinder binder=new InnerBinderGPS();
    /**
     * Local binder that hands bound clients the running service instance.
     */
    public class InnerBinderGPS extends Binder
    {
       public ServiceGPS getService()
        {
            return ServiceGPS.this;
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

            // Logs and stops through TerminateRunningService when the registered terminate
            // listener fires.
            super.setTerminateListener(new ITerminateListener()
            {
                @Override
                public void onTerminate(String reason)
                {
                    Log.i("TerminateEvent", "ServiceGps");
                    TerminateRunningService();
                }
            });


    }

    /**
     * Returns true when more whole seconds than miliseconds/1000 have passed since the last true
     * result, and moves the mark to now. While _lastDate is null the subtraction throws, and the
     * catch starts the clock and returns true. Example: 30000 gives a limit of 30 s; 30999 ms
     * elapsed truncates to 30 s and returns false, while 31000 ms returns true.
     */
    private Boolean IsTimeCycle(int miliseconds)
    {
        try
        {
            Date current = Calendar.getInstance().getTime();

            long diff = current.getTime() - _lastDate.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            if (seconds > miliseconds / 1000)
            {
                _lastDate = current;
                return true;

            }
        } catch (Exception ex)
        {
            // first call: no previous timestamp yet
            _lastDate = Calendar.getInstance().getTime();
            return true;
        }
        return false;
    }

    /**
     * Asks each existing listener whose provider is enabled to send its timeout location;
     * listeners not yet created are skipped, and any exception is swallowed.
     */
    private void RefreshLastLocation(Boolean  isGps,Boolean  isNetwork)
    {
        try
        {
            if(isNetwork && networkLocationListener!=null)
            {
                networkLocationListener.SendTimeoutLoaction();
            }
            if(isGps && locationListener!=null)
                {
                    locationListener.SendTimeoutLoaction();

                }
        }
        catch (Exception ex){}
    }
    private Runnable timerMethod = new Runnable()
    {
        // Fields of the runnable, so they keep the previous run's value when isProviderEnabled
        // throws.
        private boolean gps_enabled;
        private boolean network_enabled;

        @Override
        public void run()
        {
            try
            {
                // Returning without reposting ends the loop for good.
                if (IsAppFinish) return;
                 // Too early: reschedule and try again after another interval.
                 if(!IsTimeCycle(intervallTime))
                 {
                     postDelayedService(timerMethod, intervallTime,ServiceGPS.this);
                     return;
                 }
                try
                {
                    gps_enabled=locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
                catch (Exception ex){}
                try
                {
                    network_enabled=locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }catch (Exception ex){}

                // When the configuration's getGpsSetOnEveryTime is false, both providers are
                // forced off and the run only reschedules.
                if (!_configuration.getGpsSetOnEveryTime())
                {
                    network_enabled = false;
                }
                if (!_configuration.getGpsSetOnEveryTime())
                {
                    gps_enabled = false;
                }
                // Network location counts only while some network is connected.
                if(network_enabled)
                {
                    if (!isNetworkOnline())network_enabled=false;
                }
                if(!gps_enabled &&  !network_enabled)
                {
                    // Set Timer for next Try
                    postDelayedService(timerMethod, intervallTime,ServiceGPS.this);
                    return;
                }
                //Teste ab ob evtl. last Location
                RefreshLastLocation(gps_enabled,network_enabled);
                // Listeners are created once and then kept; later runs reach them only through
                // RefreshLastLocation. Each new listener is registered with minTime, a distance of
                // 0 and the main looper for callbacks.
                if (gps_enabled)
                {
                    try
                    {
                        if (locationListener == null)
                        {

                            locationListener = new GPSLocationListener(locManager, _context);
                            locationListener.setIsGpsLocationListener(true);
                            // A new GPS listener sends its timeout location at once, before it is
                            // registered.
                            locationListener.SendTimeoutLoaction();
                            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    minTime, 0, locationListener, Looper.getMainLooper());

                        }
                    }
                    catch(Exception ex){}
                    // Outside the GPS try, so a failed GPS registration still lets the network
                    // listener register.
                    if (network_enabled && networkLocationListener == null)
                    {
                        networkLocationListener = new GPSLocationListener(locManager,_context);
                        networkLocationListener.setIsGpsLocationListener(false);
                        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                minTime, 0, networkLocationListener, Looper.getMainLooper());
                    }
                }
                else        //Nur Netzwerk Ermittlung
                {
                    if (network_enabled && network_enabled && networkLocationListener == null)
                    {
                        networkLocationListener = new GPSLocationListener(locManager, _context);
                        networkLocationListener.setIsGpsLocationListener(false);
                        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                minTime, 0, networkLocationListener, Looper.getMainLooper());
                    }
                }

            } catch (Exception ex) {}
            // Reached after a normal run and after any exception, which keeps the timer alive.
            postDelayedService(timerMethod, intervallTime,ServiceGPS.this);
        }
    };
    @Override
    public void onDestroy()
    {

        removeLocationListeners();
        Log.i("TerminateEvent", "Destroy ServiceGPS");
        super.onDestroy();
    }

    /**
     * Each listener is stopped and unregistered in its own try, so a failure with one does not
     * skip the other; the references stay set until onStartCommand clears them.
     */
    private void removeLocationListeners()
    {
        try
        {
            if (networkLocationListener != null)
            {
                networkLocationListener.StopLocationManager();
                locManager.removeUpdates(networkLocationListener);
            }
        }
        catch(Exception ex){}
        try
        {
            if (locationListener != null)
            {
                locationListener.StopLocationManager();
                locManager.removeUpdates(locationListener);
            }
        }
        catch (Exception ex){}
    }
    /**
     * True if any entry from getAllNetworkInfo is CONNECTED. Any exception yields false.
     */
    public boolean isNetworkOnline()
    {
        boolean status = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo netInfo : cm.getAllNetworkInfo())
            {
                if (netInfo != null && netInfo.getState().equals(NetworkInfo.State.CONNECTED))
                {
                    status = true;  break;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            status=false;
        }
        return status;
    }

    /**
     * The configuration is read in its own try, so a failure there still lets the timer start with
     * the previous or zero intervals; checkForTerminate is posted after 10 s.
     */
    public void Invoke()
    {
        try {
            if (_configuration == null) _configuration = new MobileConfiguration();
            _configuration.LoadSharedPrefs(getApplicationContext());
            intervallTime = _configuration.getGpsIntervall();
            minTime = _configuration.getGpsMinTime();
            postDelayedService(checkForTerminate,10*1000,ServiceGPS.this);
        } catch(Exception ex){}
        try
        {
            _context=this.getApplicationContext();
            // Fetched only when cleared, which onStartCommand does just before calling Invoke.
            if(locManager==null)locManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The first run comes after one second, and IsTimeCycle lets it through when no
            // earlier run time is stored.
            postDelayedService(timerMethod, (long)1 * 1000,ServiceGPS.this);
        }
        catch (Exception ex){}

    }
    @Override
	public int onStartCommand(Intent intent,int flags, int startId)
    {
        // Unregisters before dropping the references, or the old listeners could no longer be
        // removed; checkForTerminate is posted here at 15 s and again at 10 s inside Invoke.
        removeLocationListeners();
    	locManager=null;
        locationListener=null;
        networkLocationListener=null;
        postDelayedService(checkForTerminate,15*1000,ServiceGPS.this);
		Invoke();
		// The system is not asked to recreate the service if it is killed.
		return START_NOT_STICKY;
	}
	public void Stop()
	{
	}
		
}
