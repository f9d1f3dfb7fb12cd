/*
 * Handles the broadcast that ServiceBase.postDelayedService schedules through AlarmManager and
 * turns it into a run of the matching delayed job. While the application is going down it does
 * nothing. Otherwise it takes a static wake lock through WakefulIntentService, passes the intent's
 * "id" extra to the ExecuteRunnable of each listed service class, and then calls
 * completeWakefulIntent. Only a stored job whose id equals that extra and that has not yet been
 * delivered is run, so handing the same id to every class is harmless.
 */
package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.emergency.EmergencyModeService;
import ch.elverix.nothilfe.mobile.services.ServiceBLE;
import ch.elverix.nothilfe.mobile.services.ServiceGPS;
import ch.elverix.nothilfe.mobile.services.ServiceGSM;
import ch.elverix.nothilfe.mobile.services.ServiceNachalarm;
import ch.elverix.nothilfe.mobile.services.ServicePhoneStarter;
import ch.elverix.nothilfe.mobile.services.ServiceVorarlarm;
import ch.elverix.nothilfe.mobile.services.ServiceWait;
import ch.elverix.nothilfe.mobile.services.ServiceWiFi;

public class AlarmReceiverService extends  WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ElveRixStartApplication.isAppGoingDown()){
            return;
        }
        WakefulIntentService.acquireStaticLock(context);
        StartTasks(context, intent);

        // The completion is signalled with a new intent that names AlarmService, not with the
        // intent that was received.
        completeWakefulIntent(new Intent(context, AlarmService.class));

    }

    public void StartTasks(Context context, Intent intent){
        if ( ElveRixStartApplication.isAppGoingDown()) {
            return;
        }
        // postDelayedService always puts an "id" extra. An intent with no extras would throw here,
        // outside the try blocks below.
        Bundle bundle = intent.getExtras() ;
        String id = bundle.getString("id");
        //ServiceSensorMeasurement
        try {
            // Each call has its own try block, so an exception from one service class does not
            // stop the rest from being asked.
            EmergencyModeService.ExecuteRunnable(id, "Sensor");
        }catch(Exception ex){
        }
        try {
            ServiceWait.ExecuteRunnable(id, "Wait");
        }catch(Exception ex){
        }
        try {
            ServiceVorarlarm.ExecuteRunnable(id, "Voralarm");
        }catch(Exception ex){
        }
        try {
            ServicePhoneStarter.ExecuteRunnable(id, "PhoneStarter");
        }catch(Exception ex){
        }
        try {
            ServiceGPS.ExecuteRunnable(id, "Gps");
        }catch(Exception ex){
        }
        try {
            ServiceGSM.ExecuteRunnable(id, "Gsm");
        }catch(Exception ex){
        }
        try {
            ServiceNachalarm.ExecuteRunnable(id, "Nachalarm");
        }catch(Exception ex){
        }
        try {
            ServiceWiFi.ExecuteRunnable(id, "WiFi");
        }catch(Exception ex){
        }
        try {
            ServiceBLE.ExecuteRunnable(id, "Ble");
        }catch(Exception ex){
        }
    }
}
