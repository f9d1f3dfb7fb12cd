/*
 * Drives a seek bar that picks an acceleration in steps of 0.1 and shows it with a squared unit
 * suffix. On each change the base listener runs first. Only moves made by the user are then passed
 * to ManageConfiguration as a "Motionless" entry. The label is refreshed for every change,
 * including ones set from code.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

public class G5SBChangeListener extends BasicSBChangeListener {
	private TextView displayTextView;
	private String displayText;
	private static ManageConfiguration _manage = new ManageConfiguration();
	/**
	 * Static, so each new instance replaces the configuration that every instance writes through.
	 */
	private static MobileConfiguration _configuration;
	private static Context _context;
	
	public G5SBChangeListener(Activity context, EventVisualization event, 
			float scale, int max, int initialProgress,  float threshold, 
			TextView displayTextView, String displayText) {	
		super(context, event, scale, max, initialProgress, threshold);

		this.displayTextView = displayTextView;
		this.displayText = displayText;		
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(context);
		// Stores the application context, not the Activity, in the shared static field.
		_context = context.getApplicationContext();
	}	
	
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		super.onProgressChanged(sb, progress, fromUser);

		if(fromUser) {
			_manage.TransferEventToConfiguration(_configuration, _context,
					"Motionless", 0, progress*0.1f, true);
		}
		
		setChosenGValue(displayTextView, progress*0.1f, displayText);
	}
	
    public int valueToProgress(float value) {
    	return valueToProgressHelper(value);
    }
    
	public static int valueToProgressHelper(float value) {
		// Rounds up to the next step: 0.25 gives about 2.5, ceil gives 3, which is shown as 0.3.
		return (int) Math.ceil(value / 0.1f);
	}
	
	public void setChosenGValue(TextView tv, float acc, String displayText) {
		// The appended tag renders a superscript 2 after the formatted value, so displayText must
		// take one float argument.
		tv.setText(Html.fromHtml(String.format(displayText, acc) + "<sup><small>2</small></sup>"));
	}

}
