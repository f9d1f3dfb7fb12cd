/*
 * Replaces Handler.postDelayed with AlarmManager alarms. postDelayedService records the runnable
 * in a static list under a fresh id and a request code, then schedules a broadcast to
 * AlarmReceiverService that carries that id. When the broadcast arrives, ExecuteRunnable finds the
 * undelivered entry with that id and runs its runnable on a new thread. Posting the same runnable
 * again reuses its list entry and request code, so the alarm is replaced rather than added. The
 * list, the AlarmManager and the state object are static and shared by every instance.
 * checkForTerminate reposts itself every 12 seconds for as long as the app is running.
 */
package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public abstract class ServiceBase extends Service {


    /**
     * checkForTerminate calls this with "Finished" once the app is no longer running.
     */
    public interface ITerminateListener {
        void onTerminate(String state);
    }




    private Context _Servicecontext;
    /**
     * Once IsAppFinish is true, AddRunnable refuses new entries, so postDelayedService schedules
     * nothing more. IsCancelPossible allows checkForTerminate to stop the service when the stored
     * cancel flag is set.
     */
    public boolean IsAppFinish = false;
    public boolean IsCancelPossible = false;

    private static AlarmManager alarmManager;
    /**
     * Every access is guarded by synchronized(runnableItems). No method here removes an entry, so
     * each distinct runnable keeps its slot and its request code for the life of the process.
     */
    private static ArrayList<AlarmServiceRunItem> runnableItems = new ArrayList<AlarmServiceRunItem>();
    private static AlarmServiceState _serviceState = new AlarmServiceState();
    /**
     * Returns the single state object that all instances share.
     */
    public static synchronized AlarmServiceState getServiceState() {
        return _serviceState;
    }






    public void setTerminateListener(ITerminateListener listener) {
        terminateListener = listener;
    }

    protected ITerminateListener terminateListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Any exception from stopSelf is swallowed, so a failed stop does not break the
     * checkForTerminate loop.
     */
    private void StopSelf() {
        try {
            this.stopSelf();
        } catch (Exception ex) {

        }
    }

    /**
     * IsAppFinish is set before stopping the service so that no alarm is scheduled after this
     * point.
     */
    public void TerminateRunningService() {
        try {
            this.IsAppFinish = true;
        } catch (Exception ex) {

        }
        try {
            this.stopSelf();
        } catch (Exception ex) {

        }
    }

    /**
     * The binder hands bound clients this instance, which lets them call setTerminateListener and
     * postDelayedService.
     */
    private IBinder binder = new InnerBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class InnerBinder extends Binder{
        public ServiceBase getService(){
            return ServiceBase.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }

    /**
     * Performs the same dispatch as AlarmReceiverService.StartTasks, by the intent's "id" extra.
     */
    public void StartTasks(Context context, Intent intent){
        if ( ElveRixStartApplication.isAppGoingDown()) {
            return;
        }
        Bundle bundle = intent.getExtras() ;
        String id = bundle.getString("id");
        //ServiceSensorMeasurement
        try {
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
    /**
     * Looks up the entry by its runnable and cancels that entry's alarm. To match the scheduled
     * PendingIntent it rebuilds one with the same target and request code; extras play no part in
     * that match. The entry stays in the list. An unknown runnable returns at once, and every
     * exception is swallowed.
     */
    public void cancelDelayedService(Runnable r, Context context){
        try {
            AlarmServiceRunItem runItem = null;
            synchronized (runnableItems) {
                for (AlarmServiceRunItem it : runnableItems) {
                    // Entries are matched with Runnable.equals, which for an anonymous runnable
                    // means the same object.
                    if (it.r.equals(r)) {
                        runItem = it;
                        break;
                    }
                }
            }
            if (runItem == null) {
                return;
            }
            try {
                // we should not trigger the receiver because it would execute the run method... we only want to stop the live of r
                Intent intent = new Intent(context, AlarmReceiverService.class);

                PendingIntent senderRemove = PendingIntent.getBroadcast(context, runItem.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The AlarmManager is fetched lazily and stored in the static field.
                if (this.alarmManager == null) {
                    this.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                }
                this.alarmManager.cancel(senderRemove);
            } catch (Exception ex) {
                Log.e("AlarmManager cancel", ex.getMessage());
            }
        }catch ( Exception ex )
        {

        }
    }
    /**
     * ensures that every caller to postdelayed starts a delayed job with a unique id.
     * if there allreay is a postdeloayed job it will be canceld and rescheduled in this case.
     * runnable: what the callback will execute
     * milliseconds: what is the delay for the execution
     */
    public void postDelayedService(Runnable r, long milliseconds, Context context){
        // The context is kept so that checkForTerminate can repost itself later without being
        // given one.
        this._Servicecontext = context;

        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        }
        try {
            // The earlier alarm for this runnable is cancelled first, so that the rescheduled
            // alarm is the only one pending.
            cancelDelayedService(r,context);
        } catch (Exception ex) {

        }
        AlarmServiceRunItem runItem = new AlarmServiceRunItem();
        // A new UUID is made on every call and AddRunnable copies it into an existing entry. A
        // broadcast still in flight with the old id then matches nothing and runs nothing.
        runItem.id = UUID.randomUUID().toString();
        runItem.r = r;
        runItem.milliseconds = milliseconds;
        // AddRunnable returns null once IsAppFinish is set, and in that case nothing is scheduled.
        AlarmServiceRunItem it = AddRunnable(runItem);
        if (it == null){
            return;
        }


        Intent intent = new Intent(context, AlarmReceiverService.class);

        intent.putExtra("id", it.id);
        // The request code keeps one PendingIntent per runnable. FLAG_UPDATE_CURRENT writes the
        // new id into an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, it.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // The calendar is used only on the pre-KitKat path. The int cast wraps delays above
        // Integer.MAX_VALUE ms, which is about 24.8 days.
        calendar.add(Calendar.MILLISECOND, (int)milliseconds);
        // This is wall-clock time, as the RTC_WAKEUP alarms below require.
        long futureInMillis = System.currentTimeMillis() + milliseconds;
        // From KitKat on, set() is inexact, so setExact is used; from M on it may also fire during
        // Doze. RTC_WAKEUP wakes the device when the alarm fires.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            this.alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);

        }
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            this.alarmManager.setExact( AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);

        }
        else {
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        }
    }



    /**
     * Under the list lock, an existing entry for the same runnable has its id and delay updated
     * and its delivered flag reset, while its request code is kept. Otherwise the new item is
     * added with the next request code. Returns null when IsAppFinish is set.
     */
    private AlarmServiceRunItem AddRunnable( AlarmServiceRunItem runItem){

        AlarmServiceRunItem foundItem = null;
        if ( this.IsAppFinish ) {
            return foundItem;
        }
        synchronized (runnableItems) {
            // Starts at 1 and goes up once for each entry passed. Example: with two entries and no
            // match, the loop leaves it at 3, so the new item gets request code 3. Because entries
            // are never removed, the codes stay distinct for each runnable.
            int countThreads = 1;

            // check if the there is already a runnable for a started alarm
            for (AlarmServiceRunItem it : runnableItems ) {

                if(it.r.equals(runItem.r) ){
                    it.IsDelivered = false;
                    it.id = runItem.id;
                    it.milliseconds = runItem.milliseconds;
                    foundItem = it;
                    break;
                }
                countThreads++;
            }
            // if there is not delayed post for the same job add a new one.
            if ( foundItem == null ) {
                runItem.IsDelivered = false;
                runItem.requestCode = countThreads;
                runnableItems.add(runItem);

                foundItem = runItem;
            }
        }

        return foundItem;
    }


    /**
     * Static and shared. An entry is marked delivered before its thread starts, so a repeated
     * broadcast with the same id does not run it twice. The runnable runs on a new thread, not on
     * the caller's.
     */
    public static void ExecuteRunnable( String runnabeleItemId, String name){
        synchronized (runnableItems) {
            for (AlarmServiceRunItem it : runnableItems ) {
                // IsDelivered is never null here, because AddRunnable sets it to false before an
                // entry enters the list.
                if (it.id.equals(runnabeleItemId) && !it.IsDelivered){
                    it.IsDelivered = true;
                    Thread t = new Thread(it.r);
                    t.start();
                }
            }
        }
    }
    /**
     * A self-reposting check. If the app is no longer running, it marks the service finished and
     * notifies the listener, but only when a listener is set, and returns without reposting, which
     * ends the loop. Otherwise it may stop the service and then reposts itself in 12 s.
     */
    public Runnable checkForTerminate = new Runnable() {
        @Override
        public void run() {
            if (!ElveRixStartApplication.isAppRunning() ) {
                try {
                    if (terminateListener != null ) {
                        IsAppFinish = true;

                        terminateListener.onTerminate("Finished");
                    }
                }
                catch(Exception ex){

                }
                return;
            }
            //establish if we have to quit the running service
            try {
                // All three conditions must hold for the service to be stopped. Even then the
                // repost below still runs.
                if (IsAppFinish == false && IsCancelPossible == true && ElveRixStartApplication.GetData().getAlarmServiceCance() == true) {
                    StopSelf();
                }
            } catch (Exception ex) {

            }

            // Because the same runnable object is posted each time, AddRunnable reuses its entry
            // and request code. This relies on an earlier postDelayedService call having set
            // _Servicecontext.
            postDelayedService(checkForTerminate, 12000, _Servicecontext);
        }
    };
}
