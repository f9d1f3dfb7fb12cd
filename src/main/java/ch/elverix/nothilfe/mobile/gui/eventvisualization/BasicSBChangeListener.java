package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.SeekBar;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.settings.FalseAlarmAnalysis;
import ch.elverix.nothilfe.mobile.settings.FalseAlarmData;
import ch.elverix.nothilfe.mobile.settings.SettingsActivity;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

/**
 * BasicSBChangeListener implements the OnSeekBarChangeListener interface.
 * After every change of a seekbar the according thumb gets its color back.
 */

public abstract class BasicSBChangeListener implements SeekBar.OnSeekBarChangeListener {

    /** minimal value of the seek bar */
    private float min;

    /** recommended minimum */
    private int recMin;

    /** recommended maximum */
    private int recMax;

    /** stepsize for increments between the min, recMin, recMax, max */
    private float step1;

    /** event of BasicSBChangeListener */
    private EventVisualization event;

    /** activity of BasicSBChangeListener */
    private Activity activity;

    /** whether or not the current value of the seek bar is in the recommended range */
    private boolean inRecRange;
    /**
     * The first onStopTrackingTouch call only clears this flag and writes nothing to the
     * configuration. Every later call writes.
     */
    private boolean initialize = true;
    private boolean falseAlarmAnalysis = false;
    /**
     * During a drag, true means the in-range pressed thumb is shown. onStopTrackingTouch sets it
     * opposite to the range it ends in, so the next onStartTrackingTouch always swaps in the
     * matching pressed thumb.
     */
    private boolean thumbCheckStatus;
    private static MobileConfiguration _configuration;
    private static ManageConfiguration _manage = new ManageConfiguration();
    /**
     * Constructor
     * @param activity parent activity
     * @param event corresponding event
     * @param min minimal value
     * @param recMin left border of recommendation range
     * @param recMax right border of recommendation range
     * @param step1 stepsize for increments between min, recMin, recMax, max
     */
    public BasicSBChangeListener(Activity activity,
                                 EventVisualization event,
                                 float min,
                                 int recMin,
                                 int recMax,
                                 float step1) {
        this.min = min;
        this.recMin = recMin;
        this.recMax = recMax;
        this.step1 = step1;
        this.activity = activity;
        this.event = event;
        // Starts as in range, so showAccurateInfoBox treats a bar that was never released as
        // inside the recommendation.
        inRecRange = true;
        _configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(this.activity);
    }

    /**
     * Sets the thumbs of the seekbars to the corresponding thumb state after a change of a seekbar.
     * @param seekBar seek bar which value changed
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        // update thumb
        int progress = seekBar.getProgress();
        // recMin and recMax are compared with the raw progress, not the converted value, so both
        // are given in progress steps.
        if (progress >= recMin && progress <= recMax) {
            inRecRange = true;
            int originalThumb = R.drawable.seek_thumb_normal;
            thumbCheckStatus = false;
            Drawable thumb = this.activity.getResources().getDrawable(originalThumb);
            seekBar.setThumb(thumb);
            showAccurateInfoBox();
        } else {
            inRecRange = false;
            int warningThumb = R.drawable.seek_thumb_normal2;
            thumbCheckStatus = true;
            Drawable thumb = activity.getResources().getDrawable(warningThumb);
            seekBar.setThumb(thumb);
            // The box is made visible here. The following showAccurateInfoBox call only picks its
            // text, since this bar is out of range.
            event.setInfoBoxLayoutVisibility(true);
            showAccurateInfoBox();
        }
        // Runs on every release with both bars' current progress, before this bar's value is
        // written to the configuration.
        if (falseAlarmAnalysis) {
            doFalseAlarmAnalysis();
        }
        if (initialize != true) {
            // Seek bar 1 stores a float g value with time 0. Any other bar stores a whole time
            // value with g 0.
            if (event.isSeekBar1(seekBar)) {
                float gValue = progressToGValue(progress);
                // update event with chosen value
                Log.d(getClass().getSimpleName(), "Update gValue: " + Float.toString(gValue));
                _manage.TransferEventToConfiguration(_configuration,
                        activity,
                        event.getEventType().name,
                        0,
                        gValue,
                        true);
            } else {
                // Narrowed to int for the configuration call.
                long tValue = progressToTValue(progress);
                Log.d(getClass().getSimpleName(), "Update tValue: " + Long.toString(tValue));
                _manage.TransferEventToConfiguration(_configuration,
                        activity,
                        event.getEventType().name,
                        (int) tValue,
                        0,
                        false);
            }
        }
        else{
            initialize=false;
        }
    }

    /**
     * Sets the thumb of this seek bar to the correct pressed thumb.
     * @param seekBar the pressed seekBar
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // update thumb
        int progress = seekBar.getProgress();
        Drawable thumb;
        if (progress >= recMin && progress <= recMax) {
            // The drawable is replaced only when the flag shows the other variant, so repeated
            // calls within the same range change nothing.
            if (!thumbCheckStatus) {
                int originalThumb = R.drawable.seek_thumb_pressed;
                thumb = this.activity.getResources().getDrawable(originalThumb);
                seekBar.setThumb(thumb);
                thumbCheckStatus = true;
            }

        } else {
            if (thumbCheckStatus) {
                int warningThumb = R.drawable.seek_thumb_pressed2;
                thumb = this.activity.getResources().getDrawable(warningThumb);
                seekBar.setThumb(thumb);
                thumbCheckStatus = false;
            }
        }
    }

    /**
     * Same thumb swap as onStartTrackingTouch, so crossing a range border while dragging changes
     * the pressed image at once. It reads the bar's progress, not progressValue.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        // update thumb
        int progress = seekBar.getProgress();
        Drawable thumb;

        if (progress >= recMin && progress <= recMax) {
            if (!thumbCheckStatus) {
                int originalThumb = R.drawable.seek_thumb_pressed;
                thumb = this.activity.getResources().getDrawable(originalThumb);
                seekBar.setThumb(thumb);
                thumbCheckStatus = true;
            }

        } else {
            if (thumbCheckStatus) {
                int warningThumb = R.drawable.seek_thumb_pressed2;
                thumb = this.activity.getResources().getDrawable(warningThumb);
                seekBar.setThumb(thumb);
                thumbCheckStatus = false;
            }
        }
    }

    /**
     * Starts a false alarm analysis with the current values of both seek bars of the event
     */
    private void doFalseAlarmAnalysis() {
        // Needs both listeners, because the analysis combines bar 1's g value with bar 2's time.
        // Otherwise nothing runs.
        if (event.getSeekBar1ChangeListener() != null &&
                event.getSeekBar2ChangeListener() != null) {
            float gValue = event.getSeekBar1ChangeListener().progressToGValue(event.getSeekBar1Progress());
            long tValue = event.getSeekBar2ChangeListener().progressToTValue(event.getSeekBar2Progress());
            Log.d(getClass().getSimpleName(), "gValue: " + Float.toString(gValue));
            Log.d(getClass().getSimpleName(), "tValue: " + Long.toString(tValue));
            FalseAlarmData falseAlarmData = new FalseAlarmData(event.getEventType(), gValue, tValue);
            // The hosting activity must be a SettingsActivity, or this cast throws.
            new FalseAlarmAnalysis((SettingsActivity) activity,
                    activity.getResources().getString(R.string.falseAlarmAnalysis)).execute(
                    falseAlarmData);
        }
    }

    /**
     * Displays the correct info about the current events
     */
    private void showAccurateInfoBox() {
        // With either listener missing, the info box is left unchanged.
        if (event.getSeekBar1ChangeListener() != null &&
                event.getSeekBar2ChangeListener() != null) {
            if (event.getSeekBar1ChangeListener().getInRecRange()
                    && event.getSeekBar2ChangeListener().getInRecRange()) {
                // disappear if all seek bars are inside recommendation range
                event.setInfoBoxLayoutVisibility(false);
            } else if (!event.getSeekBar1ChangeListener().getInRecRange()
                    && !event.getSeekBar2ChangeListener().getInRecRange()) {
                if (event.getEventType() == ElveRixConst.EventType.ANGLE) {
                    // displayed for the angle
                    event.setInfoText(activity.getResources().getString(R.string.infoATOutOfRecommendation));
                } else {
                    // displayed for g and t value
                    event.setInfoText(activity.getResources().getString(R.string.infoGTOutOfRecommendation));
                }
            } else if (!event.getSeekBar1ChangeListener().getInRecRange()) {
                if (event.getEventType() == ElveRixConst.EventType.ANGLE) {
                    // displayed for the angle to give more specific information about the event
                    event.setInfoText(activity.getResources().getString(R.string.infoAOutOfRecommendation));
                } else {
                    // displayed for g value
                    event.setInfoText(activity.getResources().getString(R.string.infoGOutOfRecommendation));
                }
            } else if (!event.getSeekBar2ChangeListener().getInRecRange()) {
                // displayed for t value
                event.setInfoText(activity.getResources().getString(R.string.infoTOutOfRecommendation));
            }
        }
    }

    public  boolean getInRecRange() {
        return inRecRange;
    }

    public EventVisualization getEvent() {
        return event;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Gets the stepsize for the seek bar.
     */
    public float getStep1() {
        return step1;
    }

    /**
     * Returns true if FalseAlarmAnalysis for this seekBar should be called.
     * @return true for FalseAlarmAnalysis
     */
    public boolean getFalseAlarmAnalysis() {
        return falseAlarmAnalysis;
    }

    /**
     * Setter
     * @param falseAlarmAnalysis true for doFalseAlarmAnalysis(), false else
     */
    public void setFalseAlarmAnalysis(boolean falseAlarmAnalysis) {
        // Enabling runs one analysis immediately, before the flag is stored. After that it runs on
        // each release of the bar.
        if (falseAlarmAnalysis) {
            doFalseAlarmAnalysis();
        }
        this.falseAlarmAnalysis = falseAlarmAnalysis;
    }

    /**
     * Converts the progress of one seek bar to its represented value.
     * @param progress progress of seek bar
     * @return converted value
     */
    public float progressToGValue(int progress) {
        // Rounds to one decimal. For example, progress 3, step 0.1 and min 0.5 give 0.8.
        return (float) Math.round((progress * step1 + min)*10) / 10;
    }

    /**
     * Converts the progress of one seek bar to its represented value.
     * @param progress progress of seek bar
     * @return converted value
     */
    public long progressToTValue(int progress) {
        // step1 is truncated to an int before multiplying. For example, min 1000, step 500.7 and
        // progress 4 give 1000 + 4 * 500 = 3000.
        return (long) min + progress * (int) step1;
    }

    /**
     * Subclasses map a stored value back to a progress position using their own step rule.
     */
    public abstract int valueToProgress(float value);
}
