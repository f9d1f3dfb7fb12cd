package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

/**
 * Listener which visualizes G values in a sliding/seek bar using html text and saves them in the
 * configuration class. I.e. the shown value is the value coming from the seek bar by the user
 */

public class G51SBChangeListener extends BasicSBChangeListener
{
    private TextView displayTextView;
    private String displayText;

    // ManageConfiguration instance
    private static ManageConfiguration _manage = new ManageConfiguration();
    /**
     * Static, like _context: the most recent constructor's values are used by all instances.
     */
    private static MobileConfiguration _configuration;
    private static Context _context = null;

    /**
     * Standard constructor of a SeekBar Change Listener
     * @param activity parent from which this SeekBar Change Listener is called
     * @param eventVisualization the corresponding seek bar visualization
     * @param scaleG defines the scale of this listener (e.g. if it is normal g or x10g)
     * @param progressMax defines the max dimension of this seek bar
     * @param progressMaRec defines the recommendation max dimension of this seek bar
     * @param startValue defines the start value of this seek bar
     * @param displayTextView text view containing the seek bar value
     * @param displayText text which should be shown in the given text view
     */
    public G51SBChangeListener(Activity activity, EventVisualization eventVisualization,
                               float scaleG, int progressMax, int progressMaRec, float startValue,
                                TextView displayTextView, String displayText)
    {
        super(activity, eventVisualization, scaleG, progressMax, progressMaRec, startValue);

        this.displayTextView = displayTextView;
        this.displayText = displayText;

        _configuration=new MobileConfiguration();
        _configuration.LoadSharedPrefs(activity);
        _context = activity.getApplicationContext();
    }

    /**
     * Called, when progressbar value is changed. The function calculates g-value (depending
     * on previously defined progress of seek bar), saves it if changed by the user and then
     * displays the value in text view
     * @param seekBar seek bar which changes its value - in this class
     * @param progress current progress of the seek bar
     * @param fromUser user interaction
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
        super.onProgressChanged(seekBar, progress, fromUser);

        // Only user drags are persisted. The scale is offset by 13 with 0.2 per step: progress 0
        // gives 13, and progress 10 gives 15.
        if(fromUser) _manage.TransferEventToConfiguration(_configuration, _context, "Impact", 0, progress*0.2f+13f, true);

        setChosenGValue(this.displayTextView, progress*0.2f+13f, this.displayText);
    }

    /**
     * sets the g value of a given text view
     * @param gTextView text view containing some text and the g value
     * @param gValue g Value which shall be shown in the text view
     * @param gText text which shall be shown in the g text view
     */
    public void setChosenGValue(TextView gTextView, float gValue, String gText)
    {
        // gText must be a format string taking one float. A superscript 2 is appended after it.
        gTextView.setText(Html.fromHtml(String.format(gText, gValue) + "<sup><small>2</small></sup>"));
    }

    /**
     * Converts the g value to the corresponding progress value of the seek bar
     * @param gValue g-value of the event
     * @return progress which has to be set in seek bar
     */
    public @Override
    int valueToProgress(float gValue)
    {
        return valueToProgressHelper(gValue);
    }

    /**
     * Converts the g value to the corresponding progress value of the seek bar
     * @param gValue g-value of the event
     * @return progress which has to be set in seek bar
     */
    public static int valueToProgressHelper(float gValue)
    {
        // Inverse of progress*0.2+13, rounded up to the next step. For example 14.1 gives
        // ceil(5.5) = 6, which is shown back as 14.2.
        return (int)Math.ceil((gValue-13f)/0.2f);
    }
}
