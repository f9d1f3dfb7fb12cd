/*
 * Turns angle seek bar progress into degree values in steps of 5, starting at 5. On every progress
 * change it runs the base thumb update, shows the value through a format string and writes it to
 * the mobile configuration under "Angle". valueToProgressHelper maps a stored value back to a
 * progress position.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

/**
 * Angle90SBChangeListener class to define the change listener of the seekbar for
 * the angle event
 */

public class Angle90SBChangeListener
        extends BasicSBChangeListener {
    /**
     * Static, so every instance shares the configuration loaded by the most recently built
     * listener.
     */
    private static MobileConfiguration _configuration;
    private static ManageConfiguration _manage = new ManageConfiguration();
    private TextView displayTextView;
    private String displayText;
    private Context _context;

    public Angle90SBChangeListener(Activity activity,
                                   EventVisualization event,
                                   float min,
                                   int recomMin,
                                   int recomMax,
                                   float step,
                                   TextView displayTextView,
                                   String displayText) {
        super(activity, event, min, recomMin, recomMax, step);
        this.displayTextView = displayTextView;
        this.displayText = displayText;
        this._context = activity;
        this._configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(activity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        super.onProgressChanged(seekBar, progressValue, fromUser);
        // Example: progress 3 gives 3 * 5 + 5 = 20.
        float value = (progressValue * 5f) + 5f; // stepsize = 5
        setChosenGValue(displayTextView, (long) value, displayText);
        _manage.TransferEventToConfiguration(_configuration,
                _context,
                "Angle",
                0,
                value,
                true);
    }

    @Override
    public int valueToProgress(float value) {
        return valueToProgressHelper(value);
    }

    /**
     * Inverse of the progress mapping, rounding up between steps. Example: 22 gives ceil(17 / 5) =
     * 4, which shows as 25.
     */
    public static int valueToProgressHelper(float value) {
        return (int) Math.ceil((value - 5) / 5);
    }

    /**
     * str needs one integer placeholder such as %d, because value is passed as a long.
     */
    public void setChosenGValue(TextView textView, long value, String str) {
        textView.setText(String.format(str, value));
    }
}
