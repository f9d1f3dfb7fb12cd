package ch.elverix.nothilfe.mobile.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

import java.util.concurrent.TimeUnit;

/**
 * Listener for the pre alarm time set in the settings of the app
 *
 */
public class PreAlarmTimeSBChangeListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * These are static, so every listener saves with the configuration and context of the most
     * recently constructed one.
     */
    private static MobileConfiguration _configuration;
    private static ManageConfiguration _manage = new ManageConfiguration();

    private TextView displayTextView;
    private String displayText;

    private static Context _context;

    public PreAlarmTimeSBChangeListener(final Activity activity, final TextView displayTextView, final String displayText) {
        this.displayTextView = displayTextView;
        this.displayText = displayText;

        _configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(activity);
        _context = activity.getApplicationContext();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Saves on every change, including changes not made by the user, because fromUser is not
        // checked.
        final int result = progressToValue(progress);
        setChosenTime(displayTextView, result, displayText);
        _configuration.setPreAlarmDurationSet(result);
        _configuration.SaveSharedPrefs(_context);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Maps a duration to the progress value of the SeekBar
     * @param progress the duration in milliseconds
     * @return the SeekBar progress value
     */
    public int valueToProgress(float progress) {
        return valueToProgressHelper(progress);
    }

    /**
     * sets the chosen duration with the given value to the definded textview
     *
     * @param tv text view to set the value to
     * @param millis the mapped duration
     * @param displayTime the text to display
     */
    public void setChosenTime(final TextView tv, final long millis, final String displayTime) {
        // displayTime needs two integer placeholders, minutes and then remaining seconds. For
        // example, 95000 ms gives 1 and 35.
        tv.setText(String.format(displayTime,
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    /*
     * static methods
     */

    /**
     * provide a value to adjust the duration to the SeekBar update steps
     *
     * @param value value to check
     * @return the adjusted value
     */
    public static int adjustValue(final float value) {
        // Rounds up to the next step, so 7000 ms gives progress 2, which maps back to 10000 ms.
        return progressToValue(valueToProgressHelper(value));
    }

    public static int valueToProgressHelper(float progress) {
        // Progress 60 is 5 min and progress 80 is 10 min. For example, 420000 ms gives 60 +
        // ceil(120000 / 15000) = 68.
        if(progress <= 300000)        { // 0-5min in 5sec steps
            return (int) Math.ceil(progress / 5000);
        } else if(progress <= 600000) { // 5-10min in 15sec steps
            return 60 + (int) Math.ceil((progress-300000) / 15000);
        } else {                        // 10- ... in 1 min steps
            return 80 + (int) Math.ceil((progress-600000) / 60000);
        }
    }

    /**
     * This is the inverse of valueToProgressHelper. For example, progress 85 gives 600000 + 5 *
     * 60000 = 900000 ms.
     */
    private static int progressToValue(int progress) {
        if(progress < 60)       // 0-5min in 5sec steps
            return progress * 5 * 1000;
        else if(progress < 80)  // 5-10min in 15sec steps
            return 300000 + (progress-60) * 15 * 1000;
        else                    // 10- ... in 1 min steps
            return 600000 + (progress-80) * 60 * 1000;
    }

}
