package ch.elverix.nothilfe.mobile.gui;

import android.view.View;

/**
 * BottomNavigation interface defines methods for the usage of the bottom navigation bar
 */

public interface BottomNavigation {
    /**
     * Each method takes the tapped view, matching the signature of a layout onClick handler.
     */
    void buttonProfileRecord(View view);
    void buttonEmergency(View view);
    void buttonTestMode(View view);
    void buttonSettings(View view);
    void buttonInformation(View view);
}
