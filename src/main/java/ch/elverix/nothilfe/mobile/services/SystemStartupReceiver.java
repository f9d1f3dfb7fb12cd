package ch.elverix.nothilfe.mobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.elverix.nothilfe.mobile.SplashScreenActivity;

/**
 * This class receives the startup event.
 *
 * Upon receiving a start up broadcast event this reciever invokes the splash screen.
 */
public class SystemStartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, SplashScreenActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
