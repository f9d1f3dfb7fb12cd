/*
 * Receives sensor readings and routes them to SimpleSensorModeEventHandler for angle, movement and
 * impact checks. The constructor loads the configuration and the pre-alert interval into static
 * fields shared by all instances. Each reading is filtered by magnitude and stamped into
 * EmergencyModeService state. It is then dropped while a non-breakable, user or impact alert is
 * active or silent mode is on. Otherwise it becomes a gravity vector and a vector length, passed
 * to whichever checks the application data enables.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmPreAlertInterval;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

public class EmergencyModeHandler extends Handler implements SensorEventListener {
    /**
     * These fields are static, so each new instance overwrites the context, configuration and
     * interval state for all instances.
     */
    private static Context _context;
    private static Handler _MovementHandler = new Handler();
    private static MobileConfiguration _configuration;
    private static Boolean _intervalMode = false;
    private static DmPreAlertInterval _dmPreAlertIntervall;
    private SimpleSensorModeEventHandler _simpleSensorModeEventHandler;
    private boolean isRunning = false;

    public EmergencyModeHandler(Context context, Looper looper, int movementDiffThreshold, int movementBase, int movementImpactThreshold, Context applicationContext) {
        // Messages posted to this handler run on the given looper.
        super(looper);
        _context = applicationContext;

        _configuration = new MobileConfiguration();
        _configuration.LoadSharedPrefs(_context);

        _intervalMode = false;
        // The interval object is created once per process and refreshed on every construction.
        if (_dmPreAlertIntervall == null) _dmPreAlertIntervall = new DmPreAlertInterval(_context);
        _dmPreAlertIntervall.Refresh();
        if (_dmPreAlertIntervall.getIsPreAlertInterval()) {
            _intervalMode = true;
        }

        _simpleSensorModeEventHandler = new SimpleSensorModeEventHandler(context, applicationContext);
        isRunning = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Ignore events whose summed absolute values are (almost) 0 or above 100
        float absoluteSum = Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(event.values[2]);
        // Drops readings whose summed absolute components are near 0 or exceed 100.
        if (absoluteSum < 0.001f || absoluteSum > 100) {
            // Example: components (0.0001, 0, 0) sum to 0.0001 and are dropped; (9.8, 0.2, 0.1)
            // sum to 10.1 and pass.
            return;
        }

        // Recorded before the alert and silent-mode checks, so the state sees every reading that
        // passes the magnitude filter, even while the checks are paused.
        EmergencyModeService.getState().setSensorEvent(event.timestamp);

        if (isRunning) {
            // Once one of these alerts is raised, later readings are not evaluated until the state
            // clears it.
            if (EmergencyModeService.getState().IsNonBreakableAlert
                    || EmergencyModeService.getState().IsUserAlert
                    || EmergencyModeService.getState().IsImpactAlert) {
                return;
            } else if (ElveRixStartApplication.GetData().isSilentModeActive()) {
                return;
            }
            else {
                if (ElveRixStartApplication.GetData().get_isAngle()
                        || ElveRixStartApplication.GetData().get_isMovement()
                        || ElveRixStartApplication.GetData().get_isImpact()) {
                    MeasurementResult accelerationVector = new MeasurementResult();
                    accelerationVector = SensorMeasurement.GetGravityByAccelerometer(event);

                    // The length of the gravity vector, shared by all three checks.
                    float f = SensorMeasurement.GetAbsoluteVector(accelerationVector);
                    // Angle and movement get this wall-clock time in milliseconds, while impact
                    // gets the sensor event timestamp, which Android gives in nanoseconds.
                    long now = System.currentTimeMillis();

                    // Sent for every reading that reaches this point, before any single check
                    // runs.
                    _simpleSensorModeEventHandler.acceleratorOnlySendInfo(f, accelerationVector,  event.timestamp);
                    if (ElveRixStartApplication.GetData().get_isAngle())
                        _simpleSensorModeEventHandler.acceleratorOnlyHandleAngle(event, f, accelerationVector, now);
                    if (ElveRixStartApplication.GetData().get_isMovement())
                        _simpleSensorModeEventHandler.acceleratorOnlyHandleMovement(event, f, accelerationVector, now);
                    if (ElveRixStartApplication.GetData().get_isImpact()) {
                        _simpleSensorModeEventHandler.acceleratorOnlyHandleImpact(event, f, accelerationVector, event.timestamp);

                    }
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored; only readings drive the checks.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
