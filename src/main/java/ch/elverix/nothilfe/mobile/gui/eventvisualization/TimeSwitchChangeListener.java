/*
 * Ties a switch to turning a TimeVisualization event on or off. Each toggle logs the new state. It
 * then sends the event type's name to ManageConfiguration, with -1 for both numbers and the
 * checked flag. Only after that is the event activated or deactivated.
 */
package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.content.Context;
import android.util.Log;
import android.widget.CompoundButton;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

public class TimeSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
	private Context context;
	private static ManageConfiguration _manage = new ManageConfiguration();
	/**
	 * Static, so all instances use the configuration loaded by the last listener constructed.
	 */
	private static MobileConfiguration _configuration;
	private TimeVisualization event;
	
	public TimeSwitchChangeListener(Context context, TimeVisualization ev) {
		this.context = context;
		event = ev;
		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(context);
	}
	
	/* Called when the checked state of the Switch has changed. */
	@Override
	public void onCheckedChanged(CompoundButton element, boolean isChecked) {
		
		Log.d(getClass().getSimpleName(), "Update activated: " + isChecked);
		_manage.TransferEventToConfiguration(_configuration, context,
				event.getEventType().toString(), -1, -1.0f, isChecked);
	

		// Runs after the transfer, so the event changes state only once
		// TransferEventToConfiguration has returned.
		if(isChecked) {
			event.activateEvent();
		} else {
			event.deactivateEvent();
		}
	}

}
