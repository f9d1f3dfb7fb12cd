/*
 * Maps seek bar positions to a duration in milliseconds on two scales, 20 ms steps up to 2 s and
 * 160 ms steps beyond that, and shows it as seconds plus milliseconds. Changes made by the user
 * are passed on as a "Freefall" entry, with the duration cast to an int. The static helpers turn
 * stored durations back into positions, so a caller can set the bar from a saved value or snap a
 * value to a reachable step with adjustValue.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

import java.util.concurrent.TimeUnit;

public class Time10sSBChangeListener extends BasicSBChangeListener {
	private TextView displayTextView;
	private String displayText;
	private static ManageConfiguration _manage = new ManageConfiguration();
	private static MobileConfiguration _configuration;
	private static Context _context;

	public Time10sSBChangeListener(Activity context, EventVisualization event, 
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

		// Computed before the fromUser check so the transfer and the label use the same duration.
		long t = progressToValue(progress);
		if(fromUser) {
			_manage.TransferEventToConfiguration(_configuration, _context,
					"Freefall", (int) t, 0.0f, false);
		}
		
		setChosenTime(displayTextView, t, displayText);		
	}	
	
	public long progressToTValue(int progress) {
    	return progressToValue(progress);
    }
     
	/**
	 * Snaps a duration up to a reachable step: 2100 gives position 100, which maps back to 2160,
	 * and 0 gives position 0, which maps to 20.
	 */
	public static int adjustValue(float time) {
		return (int) progressToValue(valueToProgressHelper(time));
	}
	
    public int valueToProgress(float time) {
    	return valueToProgressHelper(time);
    }

	public static int valueToProgressHelper(float time) {
		int progress;
		if(time <= 2000) {
			progress = (int) Math.ceil(time / 20);
		} else {
			// Past 2000 ms each step is 160 ms, offset by the first 100 steps: 2100 gives
			// ceil(0.625) + 100 = 101.
			progress = (int) Math.ceil((time-2000) / 160) + 100;
		}
		return (progress != 0) ? progress-1 : progress; // so the progress wraps around 
	}


	private static long progressToValue(int progress) {
		long value;
		int adjustedProgress = progress+1; // so the progress wraps around
		// Position 98 gives 1980 ms, 99 gives 2000 and 100 gives 2160; position 0 gives 20, so the
		// bar never reaches zero.
		if(adjustedProgress < 100) {
			value = adjustedProgress * 20;
		} else {
			value = 2000 + (adjustedProgress-100) * 160;
		}
		return value;
	}
	
	public void setChosenTime(TextView tv, long time, String displayText) {
		// Splits the total into whole seconds and leftover milliseconds, so 2160 becomes 2 and
		// 160; displayText needs two long arguments.
		tv.setText(String.format(displayText, 
				TimeUnit.MILLISECONDS.toSeconds(time),
				time - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(time))));
	}

}
