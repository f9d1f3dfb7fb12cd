/*
 * Base activity for screens with the bottom navigation. Each buttonX(View) handler either calls
 * the matching buttonXPressed hook and then starts the target activity, or, when navigation is
 * disabled, calls the buttonAskXPressed hook unless an alarm is pending. The hooks are empty here
 * so that subclasses can override them. The changeToX methods start the same activities with no
 * checks at all.
 */
package ch.elverix.nothilfe.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ch.elverix.nothilfe.mobile.Zeitalarm.PopupZeitalarmActivity;
import ch.elverix.nothilfe.mobile.gui.BottomNavigation;
import ch.elverix.nothilfe.mobile.information.InformationActivity;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileRecordingStartActivity;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;

@SuppressLint("Registered")
public class LayoutBaseActivity extends FragmentActivity implements BottomNavigation {

    /**
     * The defaults are navigation enabled and no alarm pending. Both are boxed, so setting null
     * makes the handlers throw on unboxing.
     */
    private Boolean isNavigationEnabled = true;
    private Boolean isAlarmPending = false;

    public void buttonTestModePressed() {
    }

    public void buttonAskTestModePressed() {
    }

    public void buttonEmergencyPressed() {
    }

    public void buttonAskEmergencyPressed() {
    }

    public void buttonSettingsPressed() {
    }

    public void buttonAskSettingsPressed() {
    }

    public void buttonProfilePressed() {
    }

    public void buttonAskProfilePressed() {
    }

    public void buttonInformationPressed() {
    }

    public Boolean getIsAlarmPending() {
        return isAlarmPending;
    }

    public void setIsAlarmPending(Boolean isAlarmPending) {
        this.isAlarmPending = isAlarmPending;
    }

    /**
     * Handlers of this shape take a View, which matches the signature of an android:onClick
     * attribute.
     */
    public void buttonProfileRecord(View view) {
        if (this.getIsNavigationEnabled()) {
            buttonProfilePressed();
            startActivity(new Intent(this, ProfileRecordingStartActivity.class));
        } else {
            // When navigation is disabled and an alarm is pending, the tap does nothing at all.
            if (!this.isAlarmPending) {
                buttonAskProfilePressed();
            }
        }
    }


    public Boolean getIsNavigationEnabled() {
        return isNavigationEnabled;
    }

    public void setIsNavigationEnabled(Boolean isNavigationEnabled) {
        this.isNavigationEnabled = isNavigationEnabled;
    }

    public void buttonEmergency(View view) {
        if (this.getIsNavigationEnabled()) {
            buttonEmergencyPressed();
            startActivity(new Intent(this, EmergencyActivity.class));
        } else {
            if (!this.isAlarmPending) {
                buttonAskEmergencyPressed();
            }
        }
    }

    /**
     * The Settings button opens PopupZeitalarmActivity.
     */
    public void buttonSettings(View view) {
        if (this.getIsNavigationEnabled()) {
            buttonSettingsPressed();
            startActivity(new Intent(this, PopupZeitalarmActivity.class));
        } else {
            if (!this.isAlarmPending) {
                buttonAskSettingsPressed();
            }
        }
    }

    public void buttonInformation(View view) {
        if (this.getIsNavigationEnabled()) {
            buttonInformationPressed();
            startActivity(new Intent(this, InformationActivity.class));
        } else {
            if (!this.isAlarmPending) {
                buttonAskInformationPressed();
            }
        }
    }

    public void buttonAskInformationPressed() {
    }

    public void buttonTestMode(View view) {
        if (this.getIsNavigationEnabled()) {
            buttonTestModePressed();
            startActivity(new Intent(this, TestModeActivity.class));
        } else {
            if (!this.isAlarmPending) {
                buttonAskTestModePressed();
            }
        }
    }

    /**
     * These methods skip both the navigation check and the alarm check, so the caller must decide
     * whether switching screens is allowed.
     */
    public void changeToTestMode() {
        Intent intent = new Intent(this, TestModeActivity.class);
        startActivity(intent);
    }

    public void changeToInformation() {
        Intent intent = new Intent(this, InformationActivity.class);
        startActivity(intent);
    }

    public void changeToProfile() {
        Intent intent = new Intent(this, ProfileRecordingStartActivity.class);
        startActivity(intent);
    }

    public void changeToSettings() {
        Intent intent = new Intent(this, PopupZeitalarmActivity.class);
        startActivity(intent);
    }

    public void changeToEmergency() {
        Intent intent = new Intent(this, EmergencyActivity.class);
        startActivity(intent);
    }

    /**
     * Both menu overrides only delegate to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (super.onOptionsItemSelected(item));
    }

}
