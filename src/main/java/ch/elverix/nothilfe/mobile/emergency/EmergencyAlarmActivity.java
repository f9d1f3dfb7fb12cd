/*
 * Shows the emergency-alarm screen. On creation it hides footer tabs that the stored
 * MobileConfiguration turns off, marks an alarm as possible, saves that back, and reads the
 * profile name from shared preferences. The restart button returns to EmergencyStartActivity. Each
 * footer button calls the LayoutBaseActivity handler and then finishes this activity, so the alarm
 * screen is not left on the back stack.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

public class EmergencyAlarmActivity extends LayoutBaseActivity {

    private String profileName;
    private MobileConfiguration _configuration;

    /**
     * Created empty at construction; its values only reflect stored settings after
     * LoadSharedPrefs, which showHideTabs and onCreate both call.
     */
    public EmergencyAlarmActivity(){
        _configuration = new MobileConfiguration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before showHideTabs, because findViewById only finds the footer layouts once
        // the content view is set.
        setContentView(R.layout.activity_emergency_alarm);

        //Initialize buttons
        showHideTabs();

        // Loading first means the save writes the stored settings back together with the changed
        // alarm flag.
        _configuration.LoadSharedPrefs(getApplicationContext());
        _configuration.setIsAlarmPossible(true);
        _configuration.SaveSharedPrefs(getApplicationContext());

        //Initialize data
        TextView rescueView = (TextView)findViewById(R.id.rescueChainText);

        String rescueText = getResources().getString(R.string.emergencyAlarm_rescueChain);

        // The name defaults to an empty string when no profile has been stored.
        SharedPreferences sharedPref = getSharedPreferences("ch.elverix.nothilfe.mobile", MODE_PRIVATE);
        profileName = sharedPref.getString("profileName", "");
    }

    /**
     * Reloads the configuration and sets each disabled tab's layout to GONE; tabs that are enabled
     * keep the visibility given in the layout file.
     */
    private void showHideTabs() {
        _configuration.LoadSharedPrefs(getApplicationContext());

        if (!_configuration.getTabRecordingVisible()) {
            LinearLayout profileRecordLayout = (LinearLayout) findViewById(R.id.button_profileRecord);
            profileRecordLayout.setVisibility(View.GONE);
        }

        if (!_configuration.gettTabEmergencyVisible()) {
            LinearLayout emergencyBtnLayout = (LinearLayout) findViewById(R.id.button_emergency);
            emergencyBtnLayout.setVisibility(View.GONE);
        }

        if (!_configuration.getTabInfoVisible()) {
            LinearLayout informationLayout = (LinearLayout) findViewById(R.id.button_information);
            informationLayout.setVisibility(View.GONE);
        }

        if (!_configuration.getTabSettingsVisible()) {
            LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.button_settings);
            settingsLayout.setVisibility(View.GONE);
        }

        if (!_configuration.getTabTestVisible()) {
            LinearLayout testmodeLayout = (LinearLayout) findViewById(R.id.button_testmode);
            testmodeLayout.setVisibility(View.GONE);
        }
    }

    // Restart Button
    public void buttonEmergencyRestart(View view) {
        Intent intentEmergencyStart = new Intent(this, EmergencyStartActivity.class);
        startActivity(intentEmergencyStart);
        finish();
    }

    // Bearbeiten Button
    public void buttonChangeSettings(View view) {
         // Goes through the overridden buttonSettings, so this activity also finishes after the
         // settings screen starts.
         buttonSettings(view);
    }

    // Set event text
    public void setEventToText(TextView textView, String event, String textSource) {
        // textSource is used as a format pattern with event as its only argument; a pattern that
        // does not fit makes String.format throw.
        textView.setText(String.format(textSource, event));
    }

    // Footer functions
    // Rufen die Implementation der übergeordneten Klasse auf und schließen dann die aktuelle Activity
    @Override
    public void buttonProfileRecord(View view) {
        // The parent starts the target screen first, and finish then removes this one.
        super.buttonProfileRecord(view);
        finish();
    }

    @Override
    public void buttonEmergency(View view) {
        super.buttonEmergency(view);
        finish();
    }

    @Override
    public void buttonSettings(View view) {
        super.buttonSettings(view);
        finish();
    }

    @Override
    public void buttonInformation(View view) {
        super.buttonInformation(view);
        finish();
    }
}
