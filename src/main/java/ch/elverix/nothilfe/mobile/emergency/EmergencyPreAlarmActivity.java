/*
 * Shows a pre-alarm countdown and closes itself when the time runs out. onCreate turns the end
 * time and total length from the launching intent into remaining seconds, then a one-second
 * CountDownTimer lowers a progress bar and a minutes:seconds text until zero. The back key and the
 * navigation buttons show an info dialog that the service is running instead of leaving. The
 * trigger-alarm and acknowledge buttons ask for yes or no, and a yes to either one stops the
 * countdown and closes the screen.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.LayoutBaseActivity;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.gui.CustomDialogFragment;

import java.util.concurrent.TimeUnit;

public class EmergencyPreAlarmActivity extends LayoutBaseActivity implements CustomDialogFragment.CustomDialogFragmentClickListener {

    /**
     * Request codes that tell onPositiveClick which dialog was answered.
     */
    private final static int EMERGENCYPREALARM_TRIGGERALARM_CODE = 52;
    private final static int EMERGENCYPREALARM_ACK_CODE = 51;
    private final static int EMERGENCYPREALARM_SERVICEISRUNNING_CODE = 53;

    private CountDownTimer countDownTimer;
    private final long countdownInterval = 1000L; // 1 sec.

    /**
     * Holds the absolute end time from the intent first, then the milliseconds left.
     */
    private long endAlarmTime;
    private String profileName;
    /**
     * Total pre-alarm length in whole seconds.
     */
    private int durationAlarmTime;
    /**
     * Seconds left; it is the progress bar value and drops by one on each tick.
     */
    private int progress;

    private TextView reasonText;
    private TextView timeLeftText;
    private ProgressBar timeLeftBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergency_pre_alarm);

        // get the permanent profileName
        SharedPreferences settings = getSharedPreferences("ch.elverix.nothilfe.mobile", 0);
        // Falls back to an empty name when none has been stored.
        profileName = settings.getString("profileName", "");

        // Both extras default to 0 when the intent does not carry them.
        this.endAlarmTime = getIntent().getLongExtra("PREALARM_END", 0);
        // The extra is in milliseconds; dividing by 1000 gives seconds, so 60000 ms becomes 60.
        this.durationAlarmTime = getIntent().getIntExtra("PREALARM_DURATION", 0) / 1000;

        this.endAlarmTime = this.endAlarmTime - System.currentTimeMillis();

        this.timeLeftText = (TextView) findViewById(R.id.timeLeftText);
        this.timeLeftBar = (ProgressBar) findViewById(R.id.timeLeftBar);

        // Gives the whole seconds left: with 60 s total and 45000 ms left, (60000 - 45000) / 1000
        // = 15 have passed, so progress = 60 - 15 = 45.
        this.progress = durationAlarmTime - (int) ((durationAlarmTime * 1000 - this.endAlarmTime) / 1000);

        // Max and progress are both in seconds, so the bar empties as time runs out.
        timeLeftBar.setMax(durationAlarmTime);
        timeLeftBar.setProgress(progress);

        setChosenTime(timeLeftText, progress * 1000, getResources().getString(R.string.emergencyPreAlarm_timeLeftText));
        // Runs for the seconds left and ticks once a second.
        this.countDownTimer = new CountDownTimer(progress * 1000, countdownInterval) {
            public void onTick(long millisUntilFinished) {
                // Counts its own seconds instead of reading millisUntilFinished, so bar and text
                // move one step per tick.
                progress--;
                timeLeftBar.setProgress(progress);
                setChosenTime(timeLeftText, progress * 1000, getResources().getString(R.string.emergencyPreAlarm_timeLeftText));
            }

            public void onFinish() {
                timeLeftBar.setProgress(0);
                setChosenTime(timeLeftText, 0, getResources().getString(R.string.emergencyPreAlarm_timeLeftText));
                // Closing at zero ends the screen without any button press.
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        Log.d(this.getClass().getSimpleName(), "onDestroy() called - isFinishing?: " + isFinishing());
        // Stops the timer so no tick touches views after the activity is gone.
        this.countDownTimer.cancel();
        if (this.isFinishing()) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, so back shows the dialog instead of leaving the
        // screen.
        this.showServiceIsRunningDialog();
    }


    @Override
    public void buttonEmergency(View view) {

    }

    @Override
    public void buttonProfileRecord(View view) {
        this.showServiceIsRunningDialog();
    }

    @Override
    public void buttonSettings(View view) {
        this.showServiceIsRunningDialog();
    }

    @Override
    public void buttonInformation(View view) {
        this.showServiceIsRunningDialog();
    }

    /**
     * Info dialog with a single OK button; onPositiveClick takes no action for its code.
     */
    private void showServiceIsRunningDialog() {
        CustomDialogFragment.newInstance(EMERGENCYPREALARM_SERVICEISRUNNING_CODE,
                        getResources().getString(android.R.string.ok),
                        null,
                        R.drawable.ic_dialog_info,
                        getResources().getString(R.string.emergency_serviceIsRunningTitle),
                        getResources().getString(R.string.emergency_serviceIsRunningText),
                        true
                ).show(getSupportFragmentManager(), "serviceIsRunning_Dialog"
        );
    }

    /**
     * Asks for confirmation; only a yes reaches onPositiveClick with the trigger code.
     */
    public void buttonTriggerAlarm(View view) {
        CustomDialogFragment.newInstance(EMERGENCYPREALARM_TRIGGERALARM_CODE,
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        R.drawable.ic_dialog_alert,
                        getResources().getString(R.string.emergencyPreAlarm_triggerAlarmTitle),
                        getResources().getString(R.string.emergencyPreAlarm_triggerAlarmText),
                        true
                ).show(getSupportFragmentManager(), "triggerAlarm_Dialog"
        );
    }

    public void buttonAckPreAlarm(View view) {
        CustomDialogFragment.newInstance(EMERGENCYPREALARM_ACK_CODE,
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        R.drawable.ic_dialog_alert,
                        getResources().getString(R.string.emergencyPreAlarm_ackTitle),
                        getResources().getString(R.string.emergencyPreAlarm_ackText),
                        true
                ).show(getSupportFragmentManager(), "ackPreAlarm_Dialog"
        );
    }

    /**
     * The format string gets minutes and the seconds left over: 125000 ms gives 2 minutes and 125
     * - 120 = 5 seconds.
     */
    public void setChosenTime(TextView currentTextController, long duration, String text) {
        currentTextController.setText(String.format(text,
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
    }

    /**
     * A no answer leaves the countdown running.
     */
    @Override
    public void onNegativeClick(int requestCode) {

    }

    @Override
    public void onPositiveClick(int requestCode) {
        // A yes to trigger or to acknowledge cancels the timer first, so onFinish does not run
        // after the screen closes.
        if (requestCode == EMERGENCYPREALARM_TRIGGERALARM_CODE) {
            this.countDownTimer.cancel();
            this.finish();
        }
        else if (requestCode == EMERGENCYPREALARM_ACK_CODE) {
            this.countDownTimer.cancel();
            this.finish();
        }
    }
}
