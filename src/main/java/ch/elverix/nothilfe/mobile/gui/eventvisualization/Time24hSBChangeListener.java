/*
 * Maps seek bar positions to a duration in milliseconds on three scales and shows it as hours,
 * minutes and seconds. The steps are 15 s up to 10 minutes, 1 minute up to an hour and 15 minutes
 * after that. Changes made by the user are passed on as a "Motionless" entry.
 * valueToProgressHelper and progressToValue undo each other at step boundaries, so adjustValue
 * snaps any duration up to the next reachable one.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

import java.util.concurrent.TimeUnit;

public class Time24hSBChangeListener extends BasicSBChangeListener {
	private TextView displayTextView;
	private String displayText;
	
	private static ManageConfiguration _manage = new ManageConfiguration();
	/**
	 * Static, shared by all instances and replaced on each construction.
	 */
	private static MobileConfiguration _configuration;
	private static Context _context;

	public Time24hSBChangeListener(Activity context, EventVisualization event, 
			float scale, int max, int initialProgress,  float threshold,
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

		long t = progressToValue(progress);
		if(fromUser) {
			_manage.TransferEventToConfiguration(_configuration, _context,
					"Motionless", (int) t, 0.0f, false);
		}

		setChosenTime(displayTextView, t, displayText);
	}

	public int valueToProgress(float value) {
    	return valueToProgressHelper(value);
    }
    
    public long progressToTValue(int progress) {
    	return progressToValue(progress);
	}
    
	public static int adjustValue(float time) {
		return (int) progressToValue(valueToProgressHelper(time));
	}

	/**
	 * Each branch adds the number of positions used by the earlier ranges: 7200000 ms gives
	 * 3600000 / 900000 = 4, plus 90 = 94, and then 93 after the shift below.
	 */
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
		// Position 38 gives 585000 ms (9:45) and 39 gives exactly 10 minutes. Position 89 gives
		// one hour and 93 gives two hours. Position 0 gives 15 s.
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
		// Prints the hours, the minutes left within the hour and the seconds left within the
		// minute, so 585000 shows 0, 9 and 45; displayText needs three long arguments.
		tv.setText(String.format(displayText, 
				TimeUnit.MILLISECONDS.toHours(time),
				TimeUnit.MILLISECONDS.toMinutes(time) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
				TimeUnit.MILLISECONDS.toSeconds(time) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
	}

}
