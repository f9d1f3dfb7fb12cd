package ch.elverix.nothilfe.mobile.gui.eventvisualization;

import android.content.Context;
import android.util.Log;
import android.widget.CompoundButton;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

/**
 * EventSwitchChangeListener class to define the change listener of the
 * switch of an event
 */

public class EventSwitchChangeListener
        implements CompoundButton.OnCheckedChangeListener {
    private EventVisualization event;
    private static MobileConfiguration _configuration;
    private static ManageConfiguration _manage = new ManageConfiguration();
    private static Context _context;
    /**
     * Constructor
     *
     * @param context context used to load the configuration
     * @param event corresponding eventvisualization
     */
    public EventSwitchChangeListener(Context context, EventVisualization event) {
        this.event = event;
        this._context = context.getApplicationContext();
        this._configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(_context);
    }

    /**
     * Stores the switch state in the configuration and activates or deactivates the event.
     *
     * @param buttonView buttonView which value changed
     * @param isChecked  whether the switch is on
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(getClass().getSimpleName(), "isChecked: " + isChecked);

        // Passes -1 for both values, while the seek bars pass 0 for the value they do not set. The
        // state is stored before the event is activated or deactivated.
        _manage.TransferEventToConfiguration(_configuration,
                _context,
                event.getEventType().toString(),
                -1,
                -1,
                isChecked);
        if (isChecked) {
            event.activateEvent();
        } else {
            event.deactivateEvent();
        }
    }
}
