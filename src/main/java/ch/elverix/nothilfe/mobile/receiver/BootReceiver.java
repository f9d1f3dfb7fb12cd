package ch.elverix.nothilfe.mobile.receiver;

import android.content.Context;
import android.content.Intent;

import ch.elverix.nothilfe.mobile.services.SystemStartupReceiver;

/**
 * Receives BOOT_COMPLETED. It marks the start as a boot, so that the splash screen leads through
 * the restart screen of FinishScreenActivity, and then opens the splash like SystemStartupReceiver.
 */
public class BootReceiver extends SystemStartupReceiver {

    public static boolean isBoot = false;
    public static boolean isBootInProgress = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        isBoot = true;
        isBootInProgress = true;
        super.onReceive(context, intent);
    }
}
