/*
 * Handles a seek bar for a TimeVisualization on the same three-scale duration mapping as the
 * 24-hour listener, but implements the seek bar callbacks itself instead of extending the base
 * listener. While the thumb is dragged, changes made by the user are sent as "TIME" when the event
 * type's name contains that text, and as "Motionless" otherwise. When a drag ends, the value is
 * sent again under the event type's own name. The first stop after construction is the exception:
 * it only clears the initialize flag.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

import java.util.concurrent.TimeUnit;

public class TimeSBChangeListener implements SeekBar.OnSeekBarChangeListener
{
	private TextView displayTextView;
	private String displayText;
	/**
	 * Unlike _context, which each instance keeps for itself, this field is shared.
	 */
	private static MobileConfiguration _configuration;
	private static ManageConfiguration _manage = new ManageConfiguration();
	private Context _context;
	/**
	 * All static fields are replaced by each new listener, so every instance uses the last
	 * constructed configuration.
	 */
	private TimeVisualization _event;
	/**
	 * Starts true so the first onStopTrackingTouch sends nothing.
	 */
	private boolean initialize = true;

	/* Called when the user starts moving the SeekBar thumb */
	@Override
	public void onStartTrackingTouch(SeekBar sb) {	}

	/* Called (constantly) when the user is moving the SeekBar thumb */
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

		long t = progressToValue(progress);      

		// Picks the entry name by substring, so any event type whose name contains "TIME" is sent
		// as "TIME".
		if(_event.getEventType().toString().contains("TIME")) {
			if(fromUser) {	
				_manage.TransferEventToConfiguration(_configuration, _context,
						"TIME", (int) t, 0.0f, false);
			}
		} else if(fromUser) {		
			_manage.TransferEventToConfiguration(_configuration, _context,
					"Motionless",  (int) t, 0.0f, false);
		}
		setChosenTime(displayTextView, t, displayText);
	}

	public TimeSBChangeListener(Activity context, TimeVisualization event, 
			TextView displayTextView, String displayText) {
		
		_context = context;
		this.displayTextView = displayTextView;
		this.displayText = displayText;
		_event = event;
		
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(context);
	}
	
	/* Called when the user stops moving the SeekBar thumb */
	@Override
	public void onStopTrackingTouch(SeekBar sb) {
		if(!initialize) {
			// Reads the bar's current position rather than the last callback value, so the sent
			// duration matches where the thumb came to rest.
			long t = progressToTValue(sb.getProgress());      
			

			_manage.TransferEventToConfiguration(_configuration, _context,
					_event.getEventType().toString(), (int) t, 0.0f, false);		 

		} else {
			initialize = false;
		}
	}

    public int valueToProgress(float value) {
    	return valueToProgressHelper(value);
    }

 
	public long progressToTValue(int progress) {
    	return progressToValue(progress);
	}
    
	/**
	 * Snaps a duration up to a reachable step: 650000 gives position 40, which maps back to
	 * 660000, or 11 minutes.
	 */
	public static int adjustValue(float time) {
		return (int) progressToValue(valueToProgressHelper(time));
	}

	
	public static int valueToProgressHelper(float time) {
		int progress;
		if(time <= 600000) {
			progress = (int) Math.ceil(time / 15000);
		} else if(time <= 3600000){
			progress = (int) Math.ceil((time-600000) / 60000) + 40;
		} else {
			progress = (int) Math.ceil((time-3600000) / 900000) + 90;
		}
		return (progress != 0) ? progress-1 : progress; // so the progress wraps around 
	}
	
	private static long progressToValue(int progress)  {
		long value;
		int adjustedProgress = progress+1; // so the progress wraps around
		// Position 0 gives 15 s, 39 gives 10 minutes and 90 gives one hour and 15 minutes.
		if(adjustedProgress < 40) {
			value = adjustedProgress * 15 * 1000;
		} else if(adjustedProgress < 90) {
			value = 10 * 60 * 1000 + (adjustedProgress-40) * 60 * 1000;
		} else {
			value = 60 * 60 * 1000 + (adjustedProgress-90) * 15 * 60 * 1000;
		}
		return value;
	}

	public void setChosenTime(TextView tv, long time, String displayText) {
		// displayText needs three long arguments: hours, minutes within the hour and seconds
		// within the minute.
		tv.setText(String.format(displayText, 
				TimeUnit.MILLISECONDS.toHours(time),
				TimeUnit.MILLISECONDS.toMinutes(time) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
				TimeUnit.MILLISECONDS.toSeconds(time) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
	}
}
