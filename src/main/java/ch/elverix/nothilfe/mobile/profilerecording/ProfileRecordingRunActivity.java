/*
 * Shows the countdown of a running recording and ends the recording when time runs out or the user
 * confirms a stop. onCreate reads the profile name, start time and duration that the start screen
 * committed to shared preferences. It turns them into an absolute end time and runs a one-second
 * CountDownTimer over the time left. The end time is kept in the saved instance state, so a
 * rebuilt screen resumes the countdown instead of starting the full duration again. stopRecording
 * stops RecordingService, stores the stop time, opens the finish screen and closes this one.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.gui.CustomDialogFragment;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

import java.util.concurrent.TimeUnit;

public class ProfileRecordingRunActivity extends LayoutBaseActivity implements CustomDialogFragment.CustomDialogFragmentClickListener {

    /**
     * Request codes handed to CustomDialogFragment and passed back to onPositiveClick, so the
     * listener can tell which dialog was answered.
     */
    private static final int PROFILERECORDINGRUN_HELP_CODE = 20;
    private static final int PROFILERECORDINGRUN_STOP_CODE = 21;
    private static final int PROFILERECORDINGRUN_STOPALERT_CODE = 22;
    /**
     * Added to the remaining time before the timer starts. onTick subtracts a full second before
     * printing, so with five minutes left the first tick shows 300000 + 600 - 1000 = 299600 ms,
     * which is 00:04:59.
     */
    private static final int TIME_OFFSET_MS = 600;

    private String profileName;
    /**
     * Holds the configured duration from preferences at first, then the milliseconds left that
     * onTick counts down and formats.
     */
    private long timeDuration;
    private long startTime;
    /**
     * Absolute wall-clock end in milliseconds; zero means it is not yet known.
     */
    private long endTime;
    private CountDownTimer countDownTimer;
    private final long countdownInterval = 1000;

    private MobileConfiguration _configuration = new MobileConfiguration();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_recording_run);
        showHideTabs();

        SharedPreferences sharedPref = getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);

        profileName = sharedPref.getString("profileName", "");
        timeDuration = sharedPref.getLong("recordTimeDuration", 0);
        startTime = sharedPref.getLong("recordStartTime", 0);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.profile) + ": " + profileName);

        final TextView recordingCountdown = (TextView) findViewById(R.id.timer);

        if (savedInstanceState != null) {
            endTime = savedInstanceState.getLong("recordEndTime");
            Log.d(getClass().getSimpleName(), "EndTime: " + endTime);
        }
        // Zero means a fresh start, so the deadline is the start time plus the duration. A
        // restored deadline that is already past ends the recording at once, and no timer is
        // created.
        if (endTime == 0) {
            endTime = startTime + timeDuration;
        }
        else if (0 >= (endTime - System.currentTimeMillis())) {
            stopRecording();
            return;
        }

        // Measured against the current clock, so a restored screen shows only the time that
        // remains.
        timeDuration = endTime - System.currentTimeMillis() + TIME_OFFSET_MS;

        countDownTimer = new CountDownTimer(timeDuration, countdownInterval) {

            // millisUntilFinished is ignored; the display comes from timeDuration, reduced by one
            // second per tick to match countdownInterval.
            public void onTick(long millisUntilFinished) {
                timeDuration -= 1000;
                // Splits milliseconds into hours, minutes within the hour and seconds within the
                // minute: 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, shown as
                // 01:02:05.
                recordingCountdown.setText("" + String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(timeDuration),
                        TimeUnit.MILLISECONDS.toMinutes(timeDuration) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDuration)),
                        TimeUnit.MILLISECONDS.toSeconds(timeDuration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeDuration))));
            }

            public void onFinish() {
                stopRecording();
            }
        };
        countDownTimer.start();
    }

    /**
     * Hides each bottom tab whose visibility flag is off, after reloading the flags from shared
     * preferences.
     */
    private void showHideTabs() {
        _configuration.LoadSharedPrefs(getApplicationContext());
        if (!_configuration.getTabRecordingVisible()) {
            ((LinearLayout) findViewById(R.id.button_profileRecord)).setVisibility(View.GONE);
        }
        if (!_configuration.gettTabEmergencyVisible()) {
            ((LinearLayout) findViewById(R.id.button_emergency)).setVisibility(View.GONE);
        }
        if (!_configuration.getTabInfoVisible()) {
            ((LinearLayout) findViewById(R.id.button_information)).setVisibility(View.GONE);
        }
        if (!_configuration.getTabSettingsVisible()) {
            ((LinearLayout) findViewById(R.id.button_settings)).setVisibility(View.GONE);
        }
        if (!_configuration.getTabTestVisible()) {
            ((LinearLayout) findViewById(R.id.button_testmode)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy() called - isFinishing(): " + isFinishing());
        // Cancelling keeps onFinish from calling stopRecording after the screen is gone. The null
        // check covers the path where onCreate returned before it created the timer.
        if (countDownTimer != null) countDownTimer.cancel();
        isFinishing();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_recording_run, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_recordingrun_help) {
            CustomDialogFragment _helpDialog = CustomDialogFragment.newInstance(
                    PROFILERECORDINGRUN_HELP_CODE,
                    getResources().getString(R.string.close),
                    null,
                    R.drawable.ic_dialog_help,
                    getResources().getString(R.string.recordingRun_helpTitle),
                    getResources().getString(R.string.recordingRun_helpText),
                    true);
            _helpDialog.show(getSupportFragmentManager(), "profileRecordingRun_helpdialog");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "Saves endTime: " + endTime);
        savedInstanceState.putLong("recordEndTime", endTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Only asks for confirmation; the stop itself happens in onPositiveClick when yes is pressed.
     */
    public void buttonRecordStop(View v) {
        CustomDialogFragment _stopDialog = CustomDialogFragment.newInstance(
                PROFILERECORDINGRUN_STOP_CODE,
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                R.drawable.ic_dialog_alert,
                getResources().getString(R.string.recordingRun_stopTitle),
                getResources().getString(R.string.recordingRun_stopText),
                true);
        _stopDialog.show(getSupportFragmentManager(), "alertDialog");
    }

    /**
     * Reached from the timer, from onCreate and from the confirmed dialog. commit() writes the
     * stop time synchronously before the finish screen starts.
     */
    public void stopRecording() {
        Intent intent = new Intent(this, RecordingService.class);
        stopService(intent);

        SharedPreferences sharedPref = getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("recordEndTime", System.currentTimeMillis());
        editor.commit();

        Intent intentFinish = new Intent(this, ProfileRecordingFinishActivity.class);
        startActivity(intentFinish);
        finish();
    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == PROFILERECORDINGRUN_STOP_CODE) {
            stopRecording();
        }
    }

    /**
     * Answering no leaves the recording and the timer running.
     */
    @Override
    public void onNegativeClick(int requestCode) {

    }

    @Override
    public void onBackPressed() {
        //prevent going back during recording
        showStopAlertDialog();
    }

    /**
     * Has only an OK button, so the stop button is the only way to end the recording from this
     * screen.
     */
    private void showStopAlertDialog() {
        CustomDialogFragment _stopAlertDialog = CustomDialogFragment.newInstance(
                PROFILERECORDINGRUN_STOPALERT_CODE,
                getResources().getString(android.R.string.ok),
                null,
                R.drawable.ic_dialog_alert,
                getResources().getString(R.string.recordingRun_stopAlertTitle),
                getResources().getString(R.string.recordingRun_stopAlertText),
                true);
        _stopAlertDialog.show(getSupportFragmentManager(), "stop_alertDialog");
    }

    /**
     * While recording, these navigation buttons show the warning instead of leaving.
     */
    @Override
    public void buttonEmergency(View v) {
        showStopAlertDialog();
    }

    @Override
    public void buttonSettings(View v) {
        showStopAlertDialog();
    }

    @Override
    public void buttonInformation(View v) {
        showStopAlertDialog();
    }
}
