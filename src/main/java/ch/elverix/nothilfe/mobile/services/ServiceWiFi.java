/*
 * Periodically broadcasts a WiFi wake-up event carrying the configured WiFi SSID. onStartCommand
 * schedules the base class's termination check after 15 seconds and calls Invoke. Invoke loads the
 * configuration and starts timerMethod one second later. timerMethod sends the event and reposts
 * itself every 30 seconds until IsAppFinish is set.
 */
package ch.elverix.nothilfe.mobile.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz.ServiceBase;
import ch.elverix.nothilfe.mobile.utilities.MobileCommunication;

public class ServiceWiFi extends ServiceBase {

    // Binder given to clients
    private IBinder binder = new InnerBinderWiFi();
    private static MobileConfiguration _configuration;

    /**
     * Filled from getWiFiSSID1 in Invoke and sent with each broadcast; it is empty until then.
     */
    private String searchBSSID = "";

    @Override
    public void onCreate(){
        super.onCreate();

        super.setTerminateListener(new ServiceBase.ITerminateListener() {
            @Override
            public void onTerminate(String message) {
                Log.i("TerminateEvent", "ServiceWiFi");
                TerminateRunningService();
            }
        });
    }

    public class InnerBinderWiFi extends Binder {
        public ServiceWiFi getService() {
            return ServiceWiFi.this;
        }
    }

    /**
     * Only stops the service. Any timerMethod already posted is left as it is.
     */
    public void Stop(){
        ServiceWiFi.this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);


    }

    /**
     * The IsAppFinish return is the only way the loop ends. An exception while sending still falls
     * through to the repost, so one failed broadcast does not stop the timer.
     */
    private Runnable timerMethod = new Runnable() {
        @Override
        public void run() {

            try{

                if (IsAppFinish) {
                    return;
                }
                Intent weakUpIntent = MobileCommunication.PrepareBroadcastEvent("ch.elverix.nothilfe.mobile.services.SystemWifiBroadcastReceiver", "WiFi", searchBSSID, "");
                sendBroadcast(weakUpIntent);

            }catch(Exception ex){

            }

            ServiceWiFi.this.postDelayedService(timerMethod, 30000, ServiceWiFi.this);
        }
    };

    /**
     * Builds a new configuration on every call, so the SSID follows the latest saved preferences.
     * Each call posts another timerMethod.
     */
    public void Invoke(Intent intent){

        try {
            _configuration = new MobileConfiguration();
            _configuration.LoadSharedPrefs(getApplicationContext());
            searchBSSID = _configuration.getWiFiSSID1();

            ServiceWiFi.this.postDelayedService(timerMethod, 1000, ServiceWiFi.this);
        }catch(Exception ex){}

        if (IsAppFinish){
            return;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.postDelayedService(checkForTerminate, 15000, this);

        Invoke(intent);
        return START_NOT_STICKY;
    }
}
