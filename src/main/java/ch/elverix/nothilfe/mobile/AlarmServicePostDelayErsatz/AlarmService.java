package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

import android.content.Intent;

/**
 * Started by the Application after the static wake lock is taken. An intent that carries the
 * "id" of a scheduled runnable is dispatched like an alarm of AlarmReceiverService; the wake lock
 * is released when the work is done.
 */
public class AlarmService extends WakefulIntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if (intent != null && intent.hasExtra("id")) {
            new AlarmReceiverService().StartTasks(this, intent);
        }
    }
}
