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
 * Extension of LinearLayout that represents timely information about an event
 *
 * it consists of:
 *         1.) a Switch with TextView that can activate/deactivate the event
 *         2.) a TextView which is either the starttime or the endtime of an event
 *         3.) a SeekBar
 *         4.) a LinearLayout which suggests that an event overlaps with another regarding either the start or the endtime
 */
public class TimeVisualization extends LinearLayout {

    private Context context;

    // variables necessary to show top interval line
    // if true a line at the top indicates a new day in the visualization of the event
    private boolean topGradientLine = false;

    // holds EventType that belongs to the TimeVisualization
    private ElveRixConst.EventType eventType;

    // whether SeekBars should be clickable
    private boolean seekBar1Clickable = true;

    // whether the hidden LinearLayout below the SeekBar should be visible (only if event has overlaps)
    private boolean hasInfoBoxToBeVisible = false;

    // whether event is currently active (Switch turned on) or not
    private boolean isEventActive = true;

    // switch to turn an event on or off
    private Switch eventSwitch;

    // holds the seekBars Drawable Reference
    private Drawable seekBar1Background;

    // holds the seekBars Background Drawable Reference if the event is not active
    private Drawable seekBar1BackgroundDisabled;

    // LinearLayout that is used to show the seekBars
    private LinearLayout seekBar1Layout;

    // holds Seekbars to show time periods
    private SeekBar seekBar1;

    //holds the starttTime value of an event that should Ne seekBar1 represent
    private float seekBar1_startValue;

    // TextView to show info of startime or endtime of an event
    private TextView seekBar1Text;

    // LinearLayout that can be hidden and shown, in which a line indicates inconsistencies in the chosen starttimes of an event.
    // belongs to seekBar1
    private LinearLayout infoBoxLayout;

    // Text that is shown in the infoBoxLayout to advice which events have that time of day.
    private TextView infoText;

    // listener that represents events that take place on the seekBar1
    private TimeSBChangeListener seekBar1ChangeListener;

    /**
     * Private and never used here. The public constructor is the only one that sets context, the
     * child views and the backgrounds the other methods depend on.
     */
    private TimeVisualization(Context context) {
        super(context);
    }

    /**
     *
     * @param context
     * @param eventType EventType this TimeVisualiisation object shall represent (already must be defined)
     * @param headerText text of the Switch that is shown above all other elements
     * @param seekBarBackground describes the seekBar Background when the Event is active (true)
     * @param seekBarBackgroundDisabled describes the seekBar Background when the Event is inactive (false)
     * @param maxWeight is used for the seekBars' MaxWeight
     * @param seekBar1StartValue start value that seekBar1 represents
     */
    public TimeVisualization(Context context, ElveRixConst.EventType eventType, String headerText, Drawable seekBarBackground, Drawable seekBarBackgroundDisabled, int maxWeight, float seekBar1StartValue){
        super(context);

        //set reference of context to local context
        this.context = context;

        //set eventType to local eventType
        this.eventType= eventType;

        // set backgrounds (the same for both seekBars)
        this.seekBar1Background = seekBarBackground;
        this.seekBar1BackgroundDisabled = seekBarBackgroundDisabled;

        // set local start values for EventSeekBars
        this.seekBar1_startValue = seekBar1StartValue;

        // set layout params of TimeVisualization object
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full width and wrapped height, so a parent LinearLayout stacks these views vertically at
        // their content height.
        setLayoutParams(layoutParams);

        // set orientation to vertical since all elements of TimeVisualizations shall be implemented into each other top to bottom
        setOrientation(VERTICAL);

        // Layout inflating service
        LayoutInflater layoutInflater= LayoutInflater.from(context);

        // 1.) Switch
        // is the "activation"- switch that is shown above all other elements of the timeVisualisation
        // inflate switch template, set text and layoutParams
        eventSwitch = (Switch) layoutInflater.inflate(R.layout.template_eventswitch, null);
        eventSwitch.setText(headerText);
        LinearLayout.LayoutParams eventSwitch_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 0.5 dp side margins keep the switch just inside the outer edges.
        eventSwitch_LayoutParams.setMargins( GUIHelper.dpToPixels(context, 0.5f), 0, GUIHelper.dpToPixels(context, 0.5f), 0);
        eventSwitch.setLayoutParams(eventSwitch_LayoutParams);
        // add switch to view
        addView(eventSwitch);

        // 2.) invisible layout to get side-margin
        LinearLayout smTimeVisualisationLayout = new LinearLayout(context);
        smTimeVisualisationLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        smTimeVisualisationLayout.setOrientation(LinearLayout.VERTICAL);
        // 5 dp side padding insets the text, SeekBar and info box, but not the switch above them.
        smTimeVisualisationLayout.setPadding(GUIHelper.dpToPixels(context, 5), 0, GUIHelper.dpToPixels(context, 5), 0);
        addView(smTimeVisualisationLayout);

        // 3.) Text
        // text is shown above the seekBar
        seekBar1Text = (TextView) layoutInflater.inflate(R.layout.template_contenttext, null);
        seekBar1Text.setGravity(Gravity.CENTER);
        seekBar1Text.setPadding(0,GUIHelper.dpToPixels(context, 5),0,0 );
        // add text view to view
        smTimeVisualisationLayout.addView(seekBar1Text);

        // 4.) Seekbar
        // Layout that holds the SeekBar and shows its background
        seekBar1Layout= new LinearLayout(context);
        seekBar1Layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar1Layout.setOrientation(LinearLayout.VERTICAL);
        // set seekBar LayoutBackground to custom drawable that was given as parameter
        seekBar1Layout.setBackground(seekBarBackground);
        smTimeVisualisationLayout.addView(seekBar1Layout);

        // add actual seekBars into seekBarLayouts root
        seekBar1= new SeekBar(context);
        seekBar1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar1Layout.addView(seekBar1);
        prepareSeekBar(seekBar1, maxWeight);

        // 5.) InfoBoxLayout
        // LinearLayout that is shown only if there are inconsistencies in the chosen timeframe
        infoBoxLayout = new LinearLayout(context);
        infoBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoBoxLayout.setOrientation(LinearLayout.VERTICAL);
        // infoBoxLayout is initially hide
        infoBoxLayout.setVisibility(View.GONE);
        smTimeVisualisationLayout.addView(infoBoxLayout);

        // 6.) adding infoBoxLayouts content
        // indicator for overlapping events
        //inflating infoLine_TemplateView
        View infoLine_TemplateView = layoutInflater.inflate(R.layout.template_dottedline, null);
        LinearLayout.LayoutParams infoLine_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Negative margins (-5 dp top, -8 dp bottom) pull the dotted line up into the space under
        // the SeekBar and tighten the gap to the info text.
        infoLine_LayoutParams.setMargins(0,GUIHelper.dpToPixels(context, -5),0,GUIHelper.dpToPixels(context, -8));
        infoLine_TemplateView.setLayoutParams(infoLine_LayoutParams);
        //adding it to the infoLayout
        infoBoxLayout.addView(infoLine_TemplateView);

        // infoText below the infoLine indicates which events overlap
        //inflating template_infoText
        infoText= (TextView) layoutInflater.inflate(R.layout.template_contenttext, null);
        infoText.setGravity(Gravity.LEFT);
        infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_alert,0,0,0);
        infoText.setCompoundDrawablePadding(GUIHelper.dpToPixels(context, 5));
        infoText.setPadding(0,0,0,0);
        //adding it to the infoLayout
        infoBoxLayout.addView(infoText);



        // add listener that handles the events that might happen at the Switches
        eventSwitch.setOnCheckedChangeListener(new TimeSwitchChangeListener(context, this));
    }


    /**
     * prepares a single Seekbar with special background that consists of a bachground bar and a progess Bar
     * Seekbar thumbs are set to enabled
     * @param seekbar
     * @param maxWeight
     */
    private void prepareSeekBar(SeekBar seekbar, int maxWeight){

        // The drawable resource must be a layer-list, or this cast throws ClassCastException.
        LayerDrawable layerDrawable= (LayerDrawable) getResources().getDrawable(R.drawable.seekbar_progress_bg);
        seekbar.setMax(maxWeight);
        // Secondary progress at max keeps the secondary layer across the whole track, whatever the
        // primary progress is.
        seekbar.setSecondaryProgress(maxWeight);
        seekbar.setProgressDrawable(layerDrawable);
        // set default thumbs
        setSeekBarThumbs(true, seekbar);
    }

    /**
     * sets SeekBar Thumbs to be a) disabled or b) enabled
     * is visually realized, although seekbars have the same "enabled" mode
     * @param enabled
     */
    private void setSeekBarThumbs(boolean enabled, SeekBar seekBar){
        // Only the thumb image changes here. Touches are blocked by the seekBarClickable listener,
        // not by this method.
        if(!enabled) {
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_thumb_disabled));
        }
        else {
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_thumb_normal));
        }

    }

    /**
     * method to show a line on top of this timevisualisation if desired
     * @param show
     */
    public void setTopGradientLine(boolean show){
        // The flag keeps repeated calls from adding a second line or removing a non-line child.
        // Showing when already shown, or hiding when already hidden, does nothing.
        if((!topGradientLine)&&(show==true)){
            // add gradline View if it is not here
            View gradientLineView= new View(context);
            LinearLayout.LayoutParams gradientLineView_Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            gradientLineView.setBackgroundColor(getResources().getColor(R.color.ACThemeColor));
            gradientLineView_Params.setMargins( 0, GUIHelper.dpToPixels(context,10), 0, 0);
            gradientLineView_Params.height = GUIHelper.dpToPixels(context, 2);
            gradientLineView.setLayoutParams(gradientLineView_Params);
            // Index 0 puts the line above the switch, which is otherwise the first child.
            addView( gradientLineView, 0);
            topGradientLine=true;
        }
        else if ((topGradientLine)&&(show==false)){
            // remove gradline View if it is here
            removeViewAt(0);
            topGradientLine=false;
        }
    }

    /**
     * method for changing the layout appearance when eventSwitch is activated
     */
    public void activateEvent(){
        isEventActive = true;

        // activate the seekbar within this view
        seekBar1.setOnTouchListener(new seekBarClickable(seekBar1Clickable));
        setSeekBarThumbs(seekBar1Clickable, seekBar1);
        seekBar1.setEnabled(true);
        eventSwitch.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationEnabled));
        seekBar1Layout.setBackground(seekBar1Background);
        seekBar1Text.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationEnabled));
        // Restores the info box only if the last setInfoBoxLayoutVisibility call asked for it.
        // deactivateEvent hides it without clearing that flag.
        if (hasInfoBoxToBeVisible){
            infoBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method for changing the layout appearance when eventSwitch gets turned off
     */
    public void deactivateEvent(){
        isEventActive = false;

        // make seekbar unclickable by setting Clickable to false on touch
        seekBar1.setOnTouchListener(new seekBarClickable(false));
        // show the seekbar as disabled by switching its thumbs-drawable to the one that looks "dimmed"
        setSeekBarThumbs(false, seekBar1);
        seekBar1.setEnabled(false);
        eventSwitch.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationDisabled));
        // style of switch should just be inactive
        eventSwitch.setSwitchTextAppearance(context, R.style.ACEventTitleSwitchDisabled);
        seekBar1Layout.setBackground(seekBar1BackgroundDisabled);
        seekBar1Text.setTextColor(context.getResources().getColor(R.color.ACProfileVisualisationDisabled));
        // the infobox gets hidden together with the event
        infoBoxLayout.setVisibility(View.GONE);
    }

    public void setSeekBar1Clickable(boolean clickable){
        Log.d(getClass().getSimpleName(),"setSeekBar1Clickable - clickable: "+ clickable +" isEventActive: "+ isEventActive);
        seekBar1Clickable= clickable;
        // While the event is inactive the value is only stored. activateEvent applies it later, so
        // an inactive bar stays blocked until the switch turns on.
        if (isEventActive){
            seekBar1.setOnTouchListener(new seekBarClickable(clickable));
            setSeekBarThumbs(clickable, seekBar1);
        }
    }

    public void setEventSwitchClickable(boolean clickable){
        eventSwitch.setClickable(clickable);
        eventSwitch.setEnabled(clickable);
        // Black is set first, and the text appearance chosen below then styles the switch text.
        eventSwitch.setTextColor(Color.BLACK);
        if(clickable)
            eventSwitch.setSwitchTextAppearance(context, R.style.ACEventTitleSwitchDisabled);
        else
            eventSwitch.setSwitchTextAppearance(context, R.style.ACEventTitleSwitchNotClickable);
    }


    public void setEventSwitchChecked(boolean isChecked){
        // Switch calls its checked-change listener only when the state differs, so setting the
        // current state again has no effect.
        eventSwitch.setChecked(isChecked);
    }

    public void setSeekBaar1Text(String seekBaar1Text){
        this.seekBar1Text.setText(seekBaar1Text);
    }

    public void setInfoBoxLayoutVisibility(boolean visibility){
        if(visibility)
            infoBoxLayout.setVisibility(VISIBLE);
        else
            infoBoxLayout.setVisibility(GONE);
        // Stored so activateEvent can show the box again after a deactivate/activate cycle.
        hasInfoBoxToBeVisible= visibility;
    }

    public void setInfoText (String text){
        infoText.setText(text);
    }

    /**
     * Sets listeners for seekbars according to specific type of seekbar within this eventVisualizationn
     */
    public void setSeekBar1ChangeListener(TimeSBChangeListener seekBar1ChangeListener) {
        this.seekBar1ChangeListener = seekBar1ChangeListener;
        // The listener must not be null: valueToProgress is called on it right after, and a null
        // one would throw there.
        this.seekBar1.setOnSeekBarChangeListener(this.seekBar1ChangeListener);
        // transform values into seekBar progress scale
        int seekBar1ProgressStartValue = this.seekBar1ChangeListener.valueToProgress(seekBar1_startValue);
        // if start progress = 0 then set progress manuelly because setProgress  seems not to call onProgressChange() listener method when new value is 0 already
        if (seekBar1ProgressStartValue==0){
            // setProgress(0) on a bar already at 0 fires no change callback, so the listener is
            // called directly with fromUser false to get the start value applied.
            this.seekBar1ChangeListener.onProgressChanged(seekBar1, seekBar1ProgressStartValue, false);
        }
        // set progress and call onStopTrackingTouch
        this.seekBar1.setProgress(seekBar1ProgressStartValue);
        // Called by hand so the listener treats the start value as a finished drag. This and the
        // calls above need the listener registered first, as done at the top of this method.
        this.seekBar1ChangeListener.onStopTrackingTouch(seekBar1);
    }

    public ElveRixConst.EventType getEventType() {
        return eventType;
    }

    public int getSeekBar1Progress() {
        // Returns raw progress in the range 0 to the maxWeight given at construction, not the
        // event value.
        return seekBar1.getProgress();
    }

    /**
     * returns whether parameter seekBar is the seekBar of this TimeVisualization object
     */
    public boolean isSeekBar1(SeekBar seekBar){
        // Compares references, so only this exact SeekBar instance matches, not an equal one.
        if (seekBar1== seekBar){
            return true;
        }
        else return false;
    }

    public TextView getSeekBar1Text() {
        return seekBar1Text;
    }

    public TimeSBChangeListener getSeekBar1ChangeListener() {
        return seekBar1ChangeListener;
    }

    private class seekBarClickable implements View.OnTouchListener{

        private boolean clickable;
        public seekBarClickable(boolean clickable){
            this.clickable= clickable;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //if current seekbar is clickable, then return false, otherwise (true) return true
            return !clickable;
        }
    }
}
