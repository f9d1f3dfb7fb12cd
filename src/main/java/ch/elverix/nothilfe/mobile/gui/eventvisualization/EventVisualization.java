package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.R;
import ch.elverix.nothilfe.mobile.gui.GUIHelper;

/**
 *  Visualizes on LinearLayout containing: Title, Switch, 2 SeekBars, 2 Text Views with Start and End Value
 */

public class EventVisualization extends LinearLayout
{
    /**
     * The line this flag tracks is always inserted at child index 0, so it can be removed by index
     * later.
     */
    private boolean topGradientLine = false;                // if true, there is already a gradient upper line

    private boolean hasSeekBar1ToBeVisible = true;          // if true, the first SeekBar shall be visible
    private boolean hasSeekBar2ToBeVisible = true;          // if true, the second SeekBar shall be visible

    private boolean seekBar1Clickable = true;               // defines state of SeekBar 1 clickability if event is active
    private boolean seekBar2Clickable = true;               // defines state of SeekBar 2 clickability if event is active

    private boolean hasInfoBoxToBeVisible = false;          // if true, the Info Box shall be visible
    private boolean hasAlarmBoxToBeVisible = false;         // if true, the Alarm Box shall be visible

    /**
     * Starts true, so clickability and alarm-box changes made before any deactivateEvent() take
     * effect at once.
     */
    private boolean isEventActive = true;                   // saves information, when calling deativate or activate method

    private Context context;                                // context of instanciating activity

    private ElveRixConst.EventType eventType;               // Type of Event (defined in ElveRixConst.java)

    /**
     * The recommendation-band insets are computed against this width. The band lines up with
     * recMin..recMax only when the bar is actually drawn 274 dp wide.
     */
    private final float SEEKBAR_WIDTH = 274f;               // width of a SeekBar in dp
    private int seekBar1_recMin;                            // recommendation Min Value of SeekBar 1 (progress)
    private int seekBar1_recMax;                            // recommendation Max Value of SeekBar 1 (progress)
    private int seekBar2_recMin;                            // recommendation Min Value of SeekBar 2 (progress)
    private int seekBar2_recMax;                            // recommendation Max Value of SeekBar 2 (progress)

    private Drawable seekBar1Background;                    // Background of SeekBar 1 if the event is on
    private Drawable seekBar1BackgroundDisabled;            // Background of SeekBar 1 if the event is off
    private Drawable seekBar2Background;                    // Backgorund of SeekBar 2
    private Drawable seekBar2BackgroundDisabled;            // Background of SeekBar 2 if the event is off

    private float seekBar1_startValue;                      // start value of SeekBar 1
    private float seekBar2_startValue;                      // start value of SeekBar 2

    private Switch eventSwitch;                             // eventSwitch

    private LinearLayout seekBar1OverallLayout;             // layout of SeekBar 1 including Text View
    private TextView seekBar1Text;                          // Text View containing start and end value of SeekBar1
    private LinearLayout seekBar1Layout;                    // layout containing SeekBar 1
    private SeekBar seekBar1;                               // SeekBar 1

    private View seekBarSeparator;                          // Line between SeekBar 1 and SeekBar2

    private LinearLayout seekBar2OverallLayout;             // layout of SeekBar 2 including Text View
    private TextView seekBar2Text;                          // Text View containing start and end value of SeekBar2
    private LinearLayout seekBar2Layout;                    // layout containing SeekBar 2
    private SeekBar seekBar2;                               // SeekBar 2

    private LinearLayout infoBoxLayout;                      // Layout of Info Box containing a line and the info text
    private TextView infoText;                               // Text View containing information
    private LinearLayout alarmBoxLayout;                    // Layout of Alarm Box containing a line and the alarm text
    private TextView alarmText;                             // Text View containing information


    private BasicSBChangeListener seekBar1ChangeListener;
    private BasicSBChangeListener seekBar2ChangeListener;

    private EventVisualization(Context c)
    {
        super(c);
    }

    /**
     * Builds the whole view tree in a fixed child order: switch, then one padded column holding
     * SeekBar 1 block, separator, SeekBar 2 block, info box and alarm box. The info and alarm
     * boxes start GONE, matching their false visibility flags.
     */
    public EventVisualization(Context c, ElveRixConst.EventType eventType, String switchText,
                              Drawable seekBar1Background, Drawable seekBar1BackgroundDisabled,
                              int seekBar1_maxValue, float seekBar1_startValue,
                              int seekBar1_recMin, int seekBar1_recMax, Drawable seekBar2Background,
                              Drawable seekBar2BackgroundDisabled, int seekBar2_maxValue,
                              float seekBar2_startValue, int seekBar2_recMin, int seekBar2_recMax)
    {
        super(c);
        this.context = c;

        this.eventType = eventType;

        this.seekBar1_recMin = seekBar1_recMin;
        this.seekBar1_recMax = seekBar1_recMax;
        this.seekBar2_recMin = seekBar2_recMin;
        this.seekBar2_recMax = seekBar2_recMax;

        this.seekBar1Background = seekBar1Background;
        this.seekBar1BackgroundDisabled = seekBar1BackgroundDisabled;
        this.seekBar2Background = seekBar2Background;
        this.seekBar2BackgroundDisabled = seekBar2BackgroundDisabled;

        this.seekBar1_startValue = seekBar1_startValue;
        this.seekBar2_startValue = seekBar2_startValue;

        // set the layout parameters of the complete layout
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);

        // create a switch containing the switch text and add it to the super layout
        LayoutInflater inflater = LayoutInflater.from(c);
        // Inflated with a null root, so any layout_ attributes on the template root are dropped.
        // That is why layout params are set explicitly right after.
        eventSwitch = (Switch) inflater.inflate(R.layout.template_eventswitch, null);
        eventSwitch.setText(switchText);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.ACContent_marginRightLeft), 0, getResources().getDimensionPixelSize(R.dimen.ACContent_marginRightLeft), 0); // left, top, right, bottom
        eventSwitch.setLayoutParams(layoutParams);

        this.addView(eventSwitch);

        LinearLayout overallLayout = new LinearLayout(c);
        overallLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        overallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0, getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0);
        this.addView(overallLayout);

        seekBar1OverallLayout = new LinearLayout(c);
        seekBar1OverallLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar1OverallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.addView(seekBar1OverallLayout);

        // create a text view with background and add it to the super layout
        seekBar1Text = (TextView) inflater.inflate(R.layout.template_contenttext, null);
        // The two gravity flags use distinct bits, so adding them equals OR-ing them.
        seekBar1Text.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        seekBar1Text.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0, 0);
        seekBar1OverallLayout.addView(seekBar1Text);

        // create a layout for the following SeekBar
        seekBar1Layout = new LinearLayout(c);
        seekBar1Layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar1Layout.setOrientation(LinearLayout.VERTICAL);
        seekBar1Layout.setBackground(this.seekBar1Background);
        seekBar1OverallLayout.addView(seekBar1Layout);

        // create a seek bar

        seekBar1 = new SeekBar(c);
        seekBar1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar1Layout.addView(seekBar1);

        prepareSeekBar(seekBar1, seekBar1_maxValue, this.seekBar1_recMin, this.seekBar1_recMax);

        seekBarSeparator = inflater.inflate(R.layout.template_dottedline, null);
        // These params are shared by the separator and both box top lines. Changing them changes
        // all three.
        LayoutParams layoutParamsPath = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The negative margins pull the dotted line up 5 dp into the bar above and pull the next
        // block up 8 dp.
        layoutParamsPath.setMargins(0, GUIHelper.dpToPixels(c, -5f), 0, GUIHelper.dpToPixels(c, -8f)); // left, top, right, bottom
        seekBarSeparator.setLayoutParams(layoutParamsPath);
        overallLayout.addView(seekBarSeparator);

        seekBar2OverallLayout = new LinearLayout(c);
        seekBar2OverallLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar2OverallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.addView(seekBar2OverallLayout);

        // create a text view with background and add it to the super layout
        seekBar2Text = (TextView) inflater.inflate(R.layout.template_contenttext, null);
        seekBar2Text.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        seekBar2Text.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ACContent_std_borderSpace), 0, 0);
        seekBar2OverallLayout.addView(seekBar2Text);

        // create a layout for the following SeekBar
        seekBar2Layout = new LinearLayout(c);
        seekBar2Layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar2Layout.setOrientation(LinearLayout.VERTICAL);
        seekBar2Layout.setBackground(this.seekBar2Background);
        seekBar2OverallLayout.addView(seekBar2Layout);

        // create a seek bar

        seekBar2 = new SeekBar(c);
        seekBar2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar2Layout.addView(seekBar2);

        prepareSeekBar(seekBar2, seekBar2_maxValue, this.seekBar2_recMin, this.seekBar2_recMax);

        // create info box layout (with the top line visible)
        infoBoxLayout = new LinearLayout(c);
        infoBoxLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoBoxLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden until setInfoBoxLayoutVisibility or activateEvent shows it.
        infoBoxLayout.setVisibility(View.GONE);
        overallLayout.addView(infoBoxLayout);

        View infoboxTopLine = inflater.inflate(R.layout.template_dottedline, null);
        infoboxTopLine.setLayoutParams(layoutParamsPath);
        infoBoxLayout.addView(infoboxTopLine);

        // create a text view with background and add it to the super layout
        infoText = (TextView) inflater.inflate(R.layout.template_contenttext, null);
        infoText.setGravity(Gravity.CENTER_VERTICAL);
        infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_info,0,0,0);
        infoText.setCompoundDrawablePadding(GUIHelper.dpToPixels(c, 5f));
        infoText.setPadding(0,0,0,0);
        infoBoxLayout.addView(infoText);

        // create an alarm box layout (with the top line visible)
        alarmBoxLayout = new LinearLayout(c);
        alarmBoxLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        alarmBoxLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden until shown; while the event is inactive it stays hidden even if requested.
        alarmBoxLayout.setVisibility(View.GONE);
        overallLayout.addView(alarmBoxLayout);

        View alarmboxTopLine = inflater.inflate(R.layout.template_dottedline, null);
        alarmboxTopLine.setLayoutParams(layoutParamsPath);
        alarmBoxLayout.addView(alarmboxTopLine);

        // create a text view with background and add it to the super layout
        alarmText = (TextView) inflater.inflate(R.layout.template_contenttext, null);
        alarmText.setGravity(Gravity.CENTER_VERTICAL);
        alarmText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_alert,0,0,0);
        alarmText.setCompoundDrawablePadding(GUIHelper.dpToPixels(c, 5f));
        alarmText.setPadding(0,0,0,0);
        alarmBoxLayout.addView(alarmText);

        // create a listener of the switch
        eventSwitch.setOnCheckedChangeListener(new EventSwitchChangeListener(c, this));
    }

    /**
     * Prepares a given SeekBar
     * @param seekBar given SeekBar
     * @param seekBar_maxValue set the seek bar maximum progress value
     * @param seekBar_recMin set the seek bar recommendation minimum progress value
     * @param seekBar_recMax set the seek bar recommendation maximum progress value
     */
    private void prepareSeekBar(SeekBar seekBar, int seekBar_maxValue, int seekBar_recMin, int seekBar_recMax)
    {
        // The max must be positive. Example with max 100, recMin 20, recMax 80: unit = 2.74 dp,
        // left inset = 54.8 dp, right inset = 274 - 219.2 = 54.8 dp.
        float frequentRangeUnitPixel = SEEKBAR_WIDTH / seekBar_maxValue;  // unit in dp for one point of seekBar
        float valueLeft = seekBar_recMin * frequentRangeUnitPixel;
        // Measured from the right edge, so the band ends at the recMax position rather than
        // spanning recMax units.
        float valueRight = SEEKBAR_WIDTH - (frequentRangeUnitPixel * seekBar_recMax);
        LayerDrawable layer = (LayerDrawable) getResources().getDrawable(R.drawable.seekbar_seconday_progress_bg);
        // Only the third layer of the drawable is inset, so just that layer is narrowed to the
        // recommended range. Top and bottom are trimmed by 2 dp each.
        layer.setLayerInset(2, GUIHelper.dpToPixels(context, valueLeft), GUIHelper.dpToPixels(context, 2f), GUIHelper.dpToPixels(context, valueRight), GUIHelper.dpToPixels(context, 2f)); // left, top, right, bottom
        seekBar.setMax(seekBar_maxValue);
        // Secondary progress is pinned to the maximum and carries no value of its own. The layer's
        // visible extent comes from the insets alone.
        seekBar.setSecondaryProgress(seekBar_maxValue);
        seekBar.setProgressDrawable(layer);
        // Progress is still 0 here, so the initial thumb reflects whether 0 lies inside
        // recMin..recMax.
        setSeekBarThumbs(true, seekBar, seekBar_recMin, seekBar_recMax);
    }

    /**
     * Chooses one of four thumbs: enabled or disabled look, each with an in-range and an
     * out-of-range variant. Both bounds are inclusive.
     */
    private void setSeekBarThumbs(boolean clickable, SeekBar seekBar, int seekBar_recMin, int seekBar_recMax)
    {
        if(!clickable)
        {
            if(seekBar.getProgress() >= seekBar_recMin && seekBar.getProgress() <= seekBar_recMax)
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_thumb_disabled));
            else
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_thumb_disabled2));
        }
        else
        {
            if(seekBar.getProgress() >= seekBar_recMin && seekBar.getProgress() <= seekBar_recMax)
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_thumb_normal));
            else
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_thumb_normal2));
        }
    }

    /**
     * Idempotent. Repeated calls with the same value change nothing.
     */
    public void setTopGradientLine(boolean topLine)
    {
        // topGradientLine | topLine | actions
        //-----------------+---------+--------
        //  false          | true    | draw line
        //  true           | false   | remove line
        //  true           | true    | do nothing
        //  false          | false   | do nothing

        if(!topGradientLine && topLine)
        {
            final View view = new View(context);
            view.setBackgroundColor(getResources().getColor(R.color.ACThemeColor));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, GUIHelper.dpToPixels(context, 10f), 0, 0);
            layoutParams.height = GUIHelper.dpToPixels(context, 2f);
            view.setLayoutParams(layoutParams);
            // Index 0 places the line above the switch. Removal relies on it staying first.
            this.addView(view, 0);
            topGradientLine = true;
        }
        else if(topGradientLine && !topLine)
        {
            // Assumes no other view has been inserted at index 0 since the line was added.
            this.removeViewAt(0);
            topGradientLine = false;
        }
    }


    /**
     * Changes the visualization that the event is activated (e.g. if event switch becomes ON)
     * Sets the SeekBars clickable as configured and shows the requested layouts
     */
    public void activateEvent()
    {
        // The stored clickability flags are reapplied here, so settings made while inactive take
        // effect now.
        isEventActive = true;

        /**
         * touch listener which consumes all touch events of a seek bar that is not clickable
         * (so the slider cannot be influenced by the user)
         */
        Log.d(getClass().getSimpleName(), "activateEvent" + "seekBar1Clickable: " + seekBar1Clickable + "seekBar2Clickable: " + seekBar2Clickable);
        // A new touch listener replaces the previous one. Enabling the bar alone does not make it
        // draggable if its flag is false.
        seekBar1.setOnTouchListener(new seekBarClickable(seekBar1Clickable));
        setSeekBarThumbs(seekBar1Clickable, seekBar1, seekBar1_recMin, seekBar1_recMax);
        seekBar2.setOnTouchListener(new seekBarClickable(seekBar2Clickable));
        setSeekBarThumbs(seekBar2Clickable, seekBar2, seekBar2_recMin, seekBar2_recMax);

        // enable both seek bars
        seekBar1.setEnabled(true);
        seekBar2.setEnabled(true);

        // set color of event switch to the enabled color
        eventSwitch.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationEnabled));

        // set background of seek bar 1 and 2 to normal range background
        seekBar1Layout.setBackground(seekBar1Background);
        seekBar2Layout.setBackground(seekBar2Background);

        // set color of seek bar 1 & 2 text to the enabled color
        seekBar1Text.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationEnabled));
        seekBar2Text.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationEnabled));

        // Only flagged layouts are switched on. Unflagged ones keep their current visibility
        // rather than being forced GONE.
        if(hasSeekBar1ToBeVisible) seekBar1Layout.setVisibility(View.VISIBLE);
        if(hasSeekBar2ToBeVisible) seekBar2Layout.setVisibility(View.VISIBLE);
        if(hasInfoBoxToBeVisible) infoBoxLayout.setVisibility(View.VISIBLE);
        if(hasAlarmBoxToBeVisible) alarmBoxLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the visualization that the event is deactivated (e.g. if event switch becomes OFF)
     * Sets the SeekBars unclickable and hides the info and alarm boxes
     */
    public void deactivateEvent()
    {
        // The per-bar clickability flags and box flags are left untouched, so the next
        // activateEvent restores them.
        isEventActive = false;

        // Blocks touches without changing seekBar1Clickable.
        seekBar1.setOnTouchListener(new seekBarClickable(false));
        setSeekBarThumbs(false, seekBar1, seekBar1_recMin, seekBar1_recMax);
        seekBar2.setOnTouchListener(new seekBarClickable(false));
        setSeekBarThumbs(false, seekBar2, seekBar2_recMin, seekBar2_recMax);

        // Disable the Seekbars
        seekBar1.setEnabled(false);
        seekBar2.setEnabled(false);

        // set color of event switch to the disabled color
        eventSwitch.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationDisabled));
        eventSwitch.setSwitchTextAppearance(context, R.style.ACEventTitleSwitchDisabled);

        // set background of seek bar 1
        seekBar1Layout.setBackground(seekBar1BackgroundDisabled);
        // set background of seek bar 2
        seekBar2Layout.setBackground(seekBar2BackgroundDisabled);

        // set color of seek bar 1 & 2 text to the disabled color
        seekBar1Text.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationDisabled));
        seekBar2Text.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationDisabled));

        // make the information boxes invisible
        infoBoxLayout.setVisibility(View.GONE);
        alarmBoxLayout.setVisibility(View.GONE);
    }

    /**
     * sets seekBar clickable (mostly used as disabled when the corresponding event is off)
     * @param clickable clickable yes or no
     */
    public void setSeekBar1Clickable(boolean clickable)
    {
        Log.d(getClass().getSimpleName(), "setSeekBar1Clickable" + " - clickable: " + clickable + " isEventActive: " + isEventActive);

        // Always remembered. While the event is inactive it is only applied at the next
        // activateEvent.
        seekBar1Clickable = clickable;

        // change the SeekBars
        if(isEventActive)
        {
            seekBar1.setOnTouchListener(new seekBarClickable(clickable));
            setSeekBarThumbs(clickable, seekBar1, this.seekBar1_recMin, this.seekBar1_recMax);
        }
    }

    /**
     * sets seekBar clickable (mostly used as disabled when the corresponding event is off)
     * @param clickable clickable yes or no
     */
    public void setSeekBar2Clickable(boolean clickable)
    {
        Log.d(getClass().getSimpleName(), "setSeekBar2Clickable" + " - clickable: " + clickable + " isEventActive: " + isEventActive);

        seekBar2Clickable = clickable;

        // change the SeekBars
        if(isEventActive)
        {
            seekBar2.setOnTouchListener(new seekBarClickable(clickable));
            setSeekBarThumbs(clickable, seekBar2, this.seekBar2_recMin, this.seekBar2_recMax);
        }
    }

    /**
     * sets switch clickable (mostly used as unclickable when event controlled by other event
     * which has a higher priority)
     * @param clickable clickable yes or no
     */
    public void setEventSwitchClickable(boolean clickable)
    {
        // Both are set so taps are ignored and the widget also shows its disabled state.
        eventSwitch.setClickable(clickable);
        eventSwitch.setEnabled(clickable);
        eventSwitch.setTextColor(Color.BLACK);

        if(clickable)
            eventSwitch.setSwitchTextAppearance(context, R.style.ACEventTitleSwitchDisabled);
        else
            eventSwitch.setSwitchTextAppearance(context, R.style.ACEventTitleSwitchNotClickable);
    }

    /**
     * sets the state of the switch
     * @param checked if True -> switch is on; if False -> switch is off
     */
    public void setEventSwitchChecked(boolean checked)
    {
        // The checked-change listener fires only if this actually changes the state.
        eventSwitch.setChecked(checked);
    }

    /**
     * sets the text of the first seek bar text
     * @param text this will shown
     */
    public void setSeekBaar1Text(String text)
    {
        seekBar1Text.setText(text);
    }

    /**
     * sets the text of the second seek bar text
     * @param text this will shown
     */
    public void setSeekBaar2Text(String text)
    {
        seekBar2Text.setText(text);
    }

    /**
     * sets the visibility of the info box layout
     * @param visible set this true if you want to show it or false if you want to hide it
     */
    public void setInfoBoxLayoutVisibility(boolean visible)
    {
        // Applied immediately even while the event is inactive, unlike the alarm box.
        if(visible)
            infoBoxLayout.setVisibility(View.VISIBLE);
        else
            infoBoxLayout.setVisibility(View.GONE);

        hasInfoBoxToBeVisible = visible;
    }

    /**
     * sets the visibility of the alarm box layout
     * @param visible set this true if you want to show it or false if you want to hide it
     */
    public void setAlarmBoxLayoutVisibility(boolean visible)
    {
        // While inactive only the flag changes, and activateEvent shows the box later.
        if(isEventActive)
        {
            if(visible)
                alarmBoxLayout.setVisibility(View.VISIBLE);
            else
                alarmBoxLayout.setVisibility(View.GONE);
        }

        hasAlarmBoxToBeVisible = visible;
    }

    /**
     * sets the visibility of the first slide bar with text on top
     * @param visible set this true if you want to show it or false if you want to hide it
     */
    public void setSeekBar1Visibility(boolean visible)
    {
        // Hides the text and the bar together. The flag is the one activateEvent reads.
        seekBar1OverallLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        hasSeekBar1ToBeVisible = visible;
    }

    /**
     * sets the visibility of the second slide bar with text on top
     * @param visible set this true if you want to show it or false if you want to hide it
     */
    public void setSeekBar2Visibility(boolean visible)
    {
        seekBar2OverallLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        hasSeekBar2ToBeVisible = visible;
    }

    /**
     * sets the visibility of the seekbar separator
     * @param visible set this true if you want to show it or false if you want to hide it
     */
    public void setSeekBarSeparatorVisibility(boolean visible)
    {
        seekBarSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * sets the text of the info event
     * @param text the text which shall be shown
     */
    public void setInfoText(String text)
    {
        infoText.setText(text);
    }

    /**
     * sets the text of the alarm event
     * @param text the text which shall be shown
     */
    public void setAlarmText(String text)
    {
        alarmText.setText(text);
    }

    /**
     * Sets the SeekBar change listener for the first seek bar
     * @param seekBarChangeListener the SeekBar change listener
     */
    public void setSeekBar1ChangeListener(BasicSBChangeListener seekBarChangeListener)
    {
        // The listener is registered first so that the setProgress below reaches it.
        this.seekBar1ChangeListener = seekBarChangeListener;
        seekBar1.setOnSeekBarChangeListener(seekBar1ChangeListener);
        int progress = seekBar1ChangeListener.valueToProgress(seekBar1_startValue);
        // SeekBar notifies only when progress changes. A fresh bar is already at 0, so a start
        // value mapping to 0 would otherwise never update the text. fromUser is false, so the G
        // listeners below do not save this value.
        if(progress == 0) seekBar1ChangeListener.onProgressChanged(seekBar1, progress,false);
        seekBar1.setProgress(progress);
        // Runs the end-of-drag handling once for the start value, as if the user had released the
        // thumb.
        seekBar1ChangeListener.onStopTrackingTouch(seekBar1); // do also stop tracking
    }

    /**
     * Sets the SeekBar change listener for the second seek bar
     * @param seekBarChangeListener the SeekBar change listener
     */
    public void setSeekBar2ChangeListener(BasicSBChangeListener seekBarChangeListener)
    {
        this.seekBar2ChangeListener = seekBarChangeListener;
        seekBar2.setOnSeekBarChangeListener(seekBar2ChangeListener);
        int progress = seekBar2ChangeListener.valueToProgress(seekBar2_startValue);
        // Same reason as for SeekBar 1: progress 0 would not trigger a change callback by itself.
        if(progress == 0) seekBar2ChangeListener.onProgressChanged(seekBar2, progress,false);
        seekBar2.setProgress(progress);
        seekBar2ChangeListener.onStopTrackingTouch(seekBar2); // do also stop tracking
    }

    /**
     * Returns the Event type of this
     * @return event type
     */
    public ElveRixConst.EventType getEventType()
    {
        return eventType;
    }

    /**
     * Returns the progress of the first SeekBar
     * @return progress of the of the first SeekBar
     */
    public int getSeekBar1Progress()
    {
        return seekBar1.getProgress();
    }

    /**
     * Returns the progress of the second SeekBar
     * @return progress of the of the second SeekBar
     */
    public int getSeekBar2Progress()
    {
        return seekBar2.getProgress();
    }

    /**
     * Compares the SeekBar1 object of this with a given SeekBar.
     * @param seekBar seek bar which will be compared with this first seek bar
     * @return true for same object; false if not
     */
    public boolean isSeekBar1(SeekBar seekBar)
    {
        // Identity comparison, letting a shared listener tell which bar fired.
        return (seekBar1 == seekBar);
    }

    /**
     * Compares the SeekBar2 object of this with a given SeekBar.
     * @param seekBar seek bar which will be compared with this second seek bar
     * @return true for same object; false if not
     */
    public boolean isSeekBar2(SeekBar seekBar)
    {
        return (seekBar2 == seekBar);
    }

    /**
     * Returns the text view of SeekBar1
     * @return text view of Seek Bar1
     */
    public TextView getSeekBar1Text()
    {
        return this.seekBar1Text;
    }

    /**
     * Returns the text view of SeekBar2
     * @return text view of Seek Bar2
     */
    public TextView getSeekBar2Text()
    {
        return this.seekBar2Text;
    }

    public int getSeekBar1_recMax()
    {
        return seekBar1_recMax;
    }

    public int getSeekBar1_recMin()
    {
        return seekBar1_recMin;
    }

    public int getSeekBar2_recMax()
    {
        return seekBar2_recMax;
    }

    public int getSeekBar2_recMin()
    {
        return seekBar2_recMin;
    }

    public BasicSBChangeListener getSeekBar1ChangeListener()
    {
        return seekBar1ChangeListener;
    }

    public BasicSBChangeListener getSeekBar2ChangeListener()
    {
        return seekBar2ChangeListener;
    }

    /**
     * This listener consumes all the touch events of a seek bar when it is not clickable, so that it cannot be clicked or dragged anymore
     */
    private class seekBarClickable implements View.OnTouchListener
    {
        private boolean clickable;

        public seekBarClickable(boolean clickable)
        {
            this.clickable = clickable;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Returning true consumes the event before the SeekBar's own touch handling runs, so
            // the thumb cannot be moved. False passes the event on unchanged.
            return !clickable;
        }
    }
}
