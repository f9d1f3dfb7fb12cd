/*
 * Maps seek bar positions linearly to milliseconds in 20 ms steps with no offset, so position 0
 * means 0 ms. Changes made by the user are passed on as an "Impact" entry carrying the duration,
 * and the label is redrawn for every change. adjustValue rounds a duration up to the next multiple
 * of 20 through the same helper that positions the bar.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

public class Time500msSBChangeListener extends BasicSBChangeListener {
	private TextView displayTextView;
	private String displayText;

	private static ManageConfiguration _manage = new ManageConfiguration();
	private static MobileConfiguration _configuration;
	private static Context _context;

    public Time500msSBChangeListener(Activity context, EventVisualization event, 
			float scale, int max, int initialProgress, float threshold, 
			TextView displayTextView, String displayText) {
    	super(context, event, scale, max, initialProgress, threshold);
    	
        this.displayTextView = displayTextView;
        this.displayText = displayText;		
        _configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(context);
		_context = context;
	}

    @Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {    
    	super.onProgressChanged(sb, progress, fromUser);
    	      
        if(fromUser) {
        	// The cast applies to progress before the multiplication, so position 7 sends 140.
        	_manage.TransferEventToConfiguration(_configuration, _context,
        			"Impact", (int) progress*20, 0.0f, false);
        }

        setChosenTime(displayTextView, progress*20, displayText);
	}

    public int valueToProgress(float value) {
    	return valueToProgressHelper(value);
    }
    
	public static int adjustValue(float time) {
		// The rounding happens in the helper: 130 gives 6.5, ceil gives 7, and 7 * 20 gives 140.
		return valueToProgressHelper(time) * 20;
	}

	public static int valueToProgressHelper(float time) {
		return (int) Math.ceil(time / 20.0f);
	}
	
	public void setChosenTime(TextView tv, long time, String displayText) {
		// displayText takes the raw millisecond count as its single argument.
		tv.setText(String.format(displayText, time));
	}
}
