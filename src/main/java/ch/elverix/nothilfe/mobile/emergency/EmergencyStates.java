/*
 * Holds the shared alarm state of the emergency sensors: which alert source (impact, angle,
 * movement or user) is flagged, whether a source was just reset, the timing values and the status
 * text. Each Set*Alert method refuses while a competing source is flagged. Non-breakable, impact
 * and user alerts mask the query methods, so that angle and movement state reads as inactive
 * beneath them. Reset methods clear a source, mark it as reset and lift the measurement
 * suspension, and those reset markers later turn a suspend request into a resume. The boxed flags
 * start as null, so StartSensorMeasurement should run first; until then most methods land in their
 * catch blocks and return false or change nothing.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.util.Log;

public class EmergencyStates {
    /**
     * Start times of the angle and movement checks, in whatever unit the caller stores; every
     * reset path in this class sets them back to zero.
     */
    public long AngleAlertStartTime      = 0;
    public long MovementAlertStartTime   = 0;
    public long MovementAlertCheckTime   = 0;

    /**
     * Reset markers, set by the reset methods and cleared by any newly accepted alert, by the
     * Clear*Reset methods or by a restart. While one is visible,
     * SetSensorMeasurementSuspended(true) resumes measuring instead of suspending.
     */
    private boolean IsMovementReset      = false;
    private boolean IsUserReset          = false;
    private boolean IsAngleReset         = false;
    /**
     * These boxed flags are null until StartSensorMeasurement or a setter assigns them; reading a
     * null one unboxes and throws, which the catch blocks turn into false. IsAppFinished is only
     * ever assigned from outside.
     */
    public Boolean IsMovementAlert;
    public Boolean IsImpactAlert;
    public Boolean IsAngleAlert;
    public Boolean IsUserAlert;
    public Boolean IsMeasumentSuspended;
    public Boolean IsPreAlert;
    public Boolean IsAlarmDelivered;
    public Boolean IsAppFinished;
    public Boolean IsNonBreakableAlert;
    private boolean IsMeasurementDelayed = false;

    /**
     * Epoch seconds of the last sensor reading and keep-alive; zero means unset, and
     * getKeepAlifeAge treats zero as now.
     */
    private int _sensorDateSeconds = 0;
    private int _keepAlifeDateSeconds = 0;

    /**
     * Epoch seconds from getCurrentTime; both being nonzero counts as alarm activity in
     * IsAlarmActivityActivInProgress.
     */
    public int AlarmRequestedTime;
    public int AlarmDeliveredTime;

    private String SensortAlertMessage = "";
    private String SensorTimeMessage = "";

    /**
     * Source of the most recently accepted alert. Restart and timer reset use it to choose which
     * state to clear, and no reset sets it back.
     */
    private EmergencyAlertSources lastAlertSource = EmergencyAlertSources.None;


    private long _lastEventTimestamp;
    private long _eventTimestamp;

    public void setSensorEvent(long timestamp) {
        // Shifts the previous timestamp into _lastEventTimestamp, so getSensorEventDifference
        // always compares the two latest events.
        _lastEventTimestamp =  _eventTimestamp;
        _eventTimestamp = timestamp;

    }

    public long getSensorEventDifference() {
        // Divides by one million, so nanosecond timestamps give milliseconds: events at
        // 5,000,000,000 and 5,020,000,000 give 20. Before a second event the older value is 0, so
        // the result is the whole first timestamp scaled down.
        return (_eventTimestamp - _lastEventTimestamp) / 1000000;
    }

    public void ResetMovementStartTime() {
        MovementAlertCheckTime = 0;
        MovementAlertStartTime = 0;
    }

    public void ResetAngleStartTime() {
        AngleAlertStartTime = 0;

    }

    /**
     * The delayed mark stays set until a resume through SetSensorMeasurementSuspended clears it;
     * StartSensorMeasurement leaves it unchanged.
     */
    public void SetSensorMeasurementDelayed() {
        try {
            IsMeasurementDelayed = true;
        } catch (Exception ex) {

        }
    }

    public Boolean IsSensorMeasurementDelayed() {
        try {
            return this.IsMeasurementDelayed;
        } catch (Exception ex) {

        }
        return false;
    }

    public void SetSensorMeasurementSuspended(Boolean suspended) {
        // After a reset marker is visible, a suspend request becomes a resume: both suspended and
        // delayed are cleared, so measuring continues. A plain resume with false also clears the
        // delayed mark.
        if (suspended && (IsResetAngle() || IsResetUser() || IsResetMovement())) {
            IsMeasurementDelayed = false;
            IsMeasumentSuspended = false;
            return;
        }
        try {
            this.IsMeasumentSuspended = suspended;
            if (!suspended) {
                IsMeasurementDelayed = false;
            }
        } catch (Exception ex) {

        }
    }

    public Boolean IsSensorMeasurementSuspended() {
        try {
            // A finished app or a non-breakable alert always counts as suspended; if either flag
            // is still null, the throw ends in the catch and the method returns false.
            if (this.IsAppFinished) {
                return true;
            }
            if (this.IsNonBreakableAlert) {
                return true;
            }
            return this.IsMeasumentSuspended;
        } catch (Exception ex) {
        }
        return false; //Wenn nicht definiert stzopen wir besser nicht
    }

    public Boolean IsAngleAlert() {
        try {
            // Angle is reported only when no other source is flagged; if both angle and movement
            // flags are set, IsMovementAlert wins and this returns false.
            if (this.IsNonBreakableAlert) {
                return false;
            }
            if (this.IsImpactAlert) {
                return false;
            }

            if (this.IsUserAlert) {
                return false;
            }
            if (this.IsMovementAlert) {
                return false;
            }

            if (this.IsAngleAlert) {
                return true;
            }

        } catch (Exception ex) {

        }
        return false;
    }

    public Boolean IsMovementAlert() {
        try {
            // Movement is reported when its flag is set and no non-breakable, impact or user alert
            // is flagged.
            if (this.IsNonBreakableAlert) {
                return false;
            }
            if (this.IsImpactAlert) {
                return false;
            }

            if (this.IsUserAlert) {
                return false;
            }
            if (IsAngleAlert()) {
                return false;
            }

            if (this.IsMovementAlert) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Accepted only while no other source is flagged; a null flag throws before anything changes.
     * On success it records Impact as the last source and clears all reset markers, so that a
     * suspend request suspends again.
     */
    public void SetImpactAlert() {
        try {
            if (this.IsUserAlert) {
                return;
            }
            if (this.IsMovementAlert) {
                return;
            }
            if (this.IsAngleAlert) {
                return;
            }
            if (this.IsNonBreakableAlert) {
                return;
            }

            this.IsImpactAlert = true;
            lastAlertSource = EmergencyAlertSources.Impact;
            this.IsMovementReset = false;
            this.IsUserReset = false;
            this.IsAngleReset = false;

        } catch (Exception ex) {

        }
    }

    /**
     * Blocked by user, movement, impact or non-breakable alerts, so whichever of angle and
     * movement is raised first keeps priority over the other.
     */
    public void SetAngleAlert() {
        try {
            if (this.IsUserAlert) {
                return;
            }
            if (this.IsMovementAlert) {
                return;
            }
            if (this.IsImpactAlert) {
                return;
            }
            if (this.IsNonBreakableAlert) {
                return;
            }
            if (this.IsImpactAlert) {
                return;
            }
            if (IsMovementAlert()) {
                return;
            }

            if (IsUserAlert) {
                return;
            }

            this.IsAngleAlert = true;
            this.IsMovementReset = false;
            this.IsUserReset = false;
            this.IsAngleReset = false;

            lastAlertSource = EmergencyAlertSources.Angle;
        } catch (Exception ex) {

        }
    }

    /**
     * Mirrors SetAngleAlert: an already flagged angle alert blocks movement, and acceptance clears
     * the reset markers and records Movement.
     */
    public void SetMovementAlert() {
        try {
            if (this.IsUserAlert) {
                return;
            }
            if (this.IsAngleAlert) {
                return;
            }
            if (this.IsImpactAlert) {
                return;
            }
            if (this.IsNonBreakableAlert) {
                return;
            }
            if (this.IsImpactAlert) {
                return;
            }
            if (IsAngleAlert()) {
                return;
            }

            if (IsUserAlert) {
                return;
            }

            this.IsMovementAlert = true;
            this.IsMovementReset = false;
            this.IsUserReset = false;
            this.IsAngleReset = false;
            lastAlertSource = EmergencyAlertSources.Movement;
        } catch (Exception ex) {

        }
    }

    /**
     * Only non-breakable, user and impact alerts block a new user alert; angle or movement alerts
     * do not.
     */
    public Boolean IsAlarmPossible() {
        try {
            if (this.IsNonBreakableAlert) {
                return false;
            }
            if (this.IsUserAlert) {
                return false;
            }
            if (this.IsImpactAlert) {
                return false;
            }
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    public void ResetMovementAlert() {
        try {
            if (this.IsNonBreakableAlert) {
                return;
            }
            if (this.IsUserAlert) {
                return;
            }
            if (this.IsImpactAlert) {
                return;
            }
            // Clears the movement timers and the sensor and keep-alive stamps, then marks movement
            // as reset so that a later suspend request resumes.
            ResetMovementStartTime();
            _sensorDateSeconds = 0;
            _keepAlifeDateSeconds = 0;
            this.IsMovementAlert = false;
            this.IsMovementReset = true;


            if (IsAngleAlert()) {
                //Nichts damit diese Angleanzeige bestehen bleibt
            } else {
                SensortAlertMessage = "";
                SensorTimeMessage  = "";
                IsPreAlert = false;
                IsAlarmDelivered = false;
                AlarmRequestedTime = 0;
                AlarmDeliveredTime = 0;
            }
        } catch (Exception e) {
        } //wenn wir hier ein Problem haben dann bitte nicht stoppen!


       // Runs after the try, so it also runs when the body threw, but it is skipped when a guard
       // returns early.
       SetSensorMeasurementSuspended(false);
    }

    public void ClearUserReset()
    {
        IsUserReset = false;
    }

    public void ClearAngleReset()
    {
        IsAngleReset = false;
    }

    public void ClearMovementReset()
    {
        IsMovementReset = false;
    }
    /**
     * Same guards as ResetMovementAlert. The status text and alarm times are kept while
     * IsMovementAlert() still reports a movement alert.
     */
    public void ResetAngleAlert() {
        try {
            if (this.IsNonBreakableAlert) {
                return;
            }
            if (this.IsUserAlert) {
                return;
            }
            if (this.IsImpactAlert) {
                return;
            }
            ResetAngleStartTime();

            _sensorDateSeconds = 0;
            _keepAlifeDateSeconds = 0;
            this.IsAngleReset = true;
            this.IsAngleAlert = false;
            if (IsMovementAlert()) {
                //Nichts machen d. h.  setzen wir den stop nicht
            } else {
                SensortAlertMessage = "";
                SensorTimeMessage  = "";
                IsPreAlert = false;
                IsAlarmDelivered = false;
                AlarmRequestedTime = 0;
                AlarmDeliveredTime = 0;
            }
            SetSensorMeasurementSuspended(false);
        } catch (Exception ex) {
        }
    }

    public void ResetVoralarm() {
        try {
            if (this.IsNonBreakableAlert) {
                return;
            }
            // Delegates the full clearing to ResetUser; any exception is logged instead of
            // propagated.
            ResetUser();
        } catch (Exception error) {
            Log.e("Sensor", "StartSesorMeasurement()", error);
        }
    }

    public void ResetAutomaticResetableTime() {
        try {

            // Only movement and angle have timers here; for Impact, User or None nothing is
            // cleared.
            switch (lastAlertSource) {
                case Movement:
                    MovementAlertCheckTime = 0;
                    MovementAlertStartTime = 0;
                    break;
                case Angle:
                    AngleAlertStartTime = 0;
                    break;
            }
        } catch (Exception ex) {

        }
    }

    public void ReStartSensorMeasurement() {

        // Clears the flags of the last source only; impact and user also clear the movement
        // tracking. The common alarm state below is cleared for every source, None included.
        switch (lastAlertSource) {
            case Movement:
                MovementAlertCheckTime = 0;
                MovementAlertStartTime = 0;
                IsMovementAlert = false;
                IsMovementReset = false;
                break;
            case Angle:
                IsAngleAlert = false;
                IsAngleReset = false;
                AngleAlertStartTime = 0;
                break;
            case Impact:
                IsImpactAlert = false;
                MovementAlertCheckTime = 0;
                MovementAlertStartTime = 0;
                IsMovementAlert = false;
                IsMovementReset = false;
                break;
            case User:
                IsUserAlert = false;
                IsUserReset = false;
                MovementAlertCheckTime = 0;
                MovementAlertStartTime = 0;
                IsMovementAlert = false;
                IsMovementReset = false;
                break;
        }

        _sensorDateSeconds = 0;
        _keepAlifeDateSeconds = 0;
        this.IsNonBreakableAlert = false;

        this.IsMeasumentSuspended = false;
        IsPreAlert = false;


        SensortAlertMessage = "";
        SensorTimeMessage  = "";
        IsAlarmDelivered = false;
        AlarmRequestedTime = 0;
        AlarmDeliveredTime = 0;
    }

    /**
     * Sets every alert flag, marker, timer and message to its idle value, which also replaces the
     * null boxed flags with false, except IsAppFinished. lastAlertSource and the delayed mark are
     * left unchanged.
     */
    public void StartSensorMeasurement() {

        try {
            MovementAlertCheckTime = 0;
            MovementAlertStartTime = 0;
            IsMovementAlert = false;
            IsMovementReset = false;
            IsAngleAlert = false;
            IsAngleReset = false;
            AngleAlertStartTime = 0;
            IsImpactAlert = false;
            IsUserAlert = false;
            IsUserReset = false;

            _sensorDateSeconds = 0;
            _keepAlifeDateSeconds = 0;
            this.IsNonBreakableAlert = false;

            this.IsMeasumentSuspended = false;
            IsPreAlert = false;


            SensortAlertMessage = "";
            SensorTimeMessage  = "";
            IsAlarmDelivered = false;
            AlarmRequestedTime = 0;
            AlarmDeliveredTime = 0;
        } catch (Exception e) {
            Log.e("Sensor", "StartSesorMeasurement()", e);
        }
    }
    public boolean IsResetMovement() {
        try {
            // Hidden behind non-breakable, user or impact alerts, so SetSensorMeasurementSuspended
            // cannot use this marker to resume under those alerts.
            if (this.IsNonBreakableAlert) {
                return false;
            }
            if (this.IsUserAlert) {
                return false;
            }
            if (this.IsImpactAlert) {
                return false;
            }
            return IsMovementReset;
        } catch (Exception ex) {
        }
        return false;
    }

    public boolean IsResetUser() {

        try {
            // Unlike the other reset queries, only a non-breakable alert hides the user reset
            // marker.
            if (this.IsNonBreakableAlert) {
                return false;
            }

            return IsUserReset;
        } catch (Exception ex) {

        }
        return false;
    }

    public boolean IsResetAngle() {
        try {

            if (this.IsNonBreakableAlert) {
                return false;
            }
            if (this.IsUserAlert) {
                return false;
            }
            if (this.IsImpactAlert) {
                return false;
            }
            return IsAngleReset;
        } catch (Exception ex) {

        }
        return false;
    }

    public void SetRequestedTime() {
        try {
            // Stores epoch seconds; the zero that the reset methods write means not yet requested.
            AlarmRequestedTime = getCurrentTime();
        } catch (Exception ex) {

        }
    }

    public void SetDeliveredTime() {
        try {
            AlarmDeliveredTime = getCurrentTime();
        } catch (Exception ex) {

        }
    }

    public Boolean IsAlarmActivityActivInProgress() {
        try {
            // Nonzero requested and delivered times together count as activity; a flagged user
            // alert counts regardless of the times.
            if ((AlarmRequestedTime > 0) && (AlarmDeliveredTime > 0)) {
                return true;
            }
            if (IsUserAlert) {
                return true;
            }
            return false;
        } catch (Exception ex) {

        }
        return false;
    }

    public Boolean IsUserAlertInProgress() {
        try {
            return IsUserAlert;
        } catch (Exception ex) {

        }
        return false;
    }


    public void ClearUserAlert() {
        try {
            if (this.IsNonBreakableAlert) {
                return;
            }
            // Leaves the user flag itself set and clears only the sources beneath it.
            if (IsUserAlert) {
                IsImpactAlert = false;
                IsAngleAlert = false;
                IsMovementAlert = false;
            }
        } catch (Exception ex) {

        }
    }

    public void ClearAngleAlert() {
        try {
            if (this.IsNonBreakableAlert) {
                return;
            }
            // Clears only the flag; unlike ResetAngleAlert it sets no reset marker and keeps the
            // timer and the messages.
            if (this.IsAngleAlert) {
                IsAngleAlert = false;

            }
        } catch (Exception ex) {

        }
    }

    public void ClearMovementAlert() {
        try {

            if (this.IsNonBreakableAlert) {
                return;
            }

            // Clears only the flag, without the timer and message handling of ResetMovementAlert.
            if (this.IsMovementAlert) {
                IsMovementAlert = false;

            }
        } catch (Exception ex) {

        }
    }
    public void SetUserAlert() {
        // There is no catch here, so a null non-breakable flag throws to the caller.
        // IsAlarmPossible also rejects a repeated user alert and any alert raised while an impact
        // alert is flagged.
        if (this.IsNonBreakableAlert) {
            return;
        }
        if (!IsAlarmPossible()) {
            return;
        }

        this.IsMovementReset = false;
        this.IsUserReset = false;
        this.IsAngleReset = false;
        this.IsUserAlert = true;
        lastAlertSource = EmergencyAlertSources.User;
    }

    public void ResetUser() {
        try {
            if (this.IsNonBreakableAlert) {
                return;
            }
            // Clears every source, timer and message and sets only the user reset marker, so a
            // later suspend request resumes measuring.
            ResetMovementStartTime();
            ResetAngleStartTime();
            _sensorDateSeconds = 0;
            _keepAlifeDateSeconds = 0;
            this.IsImpactAlert = false;
            this.IsAngleAlert = false;
            this.IsMovementAlert = false;
            this.IsMovementReset = false;
            this.IsAngleReset = false;
            this.IsUserAlert = false;
            this.IsUserReset = true;
            this.IsMeasumentSuspended = false;
            this.IsPreAlert = false;

            SensortAlertMessage = "";
            SensorTimeMessage  = "";
            IsAlarmDelivered = false;
            AlarmRequestedTime = 0;
            AlarmDeliveredTime = 0;

            SetSensorMeasurementSuspended(false);

        } catch (Exception ex) {

        }
    }

    public void SetPreAlert() {
        try {
            // A non-breakable alert blocks setting the pre-alert and also hides it in
            // IsPreAlertInProgress.
            if (this.IsNonBreakableAlert) {
                return;
            }
            this.IsPreAlert = true;
        } catch (Exception ex) {

        }
    }

    public boolean IsPreAlertInProgress() {
        try {
            if (this.IsNonBreakableAlert) {
                return false;
            }
            return this.IsPreAlert;
        } catch (Exception ex) {

        }
        return false;
    }

    public boolean IsNonBreakablePreAlert() {
        try {
            // The return type is primitive, so a null flag throws while unboxing and the catch
            // returns false.
            return this.IsNonBreakableAlert;
        } catch (Exception ex) {

        }
        return false;
    }

    public Boolean IsAutomaticResetableAlert() {

        // There is no catch, so a null flag throws to the caller. The method returns true even
        // when no alert is flagged.
        if (this.IsNonBreakableAlert) {
            return false;
        }

        if (this.IsImpactAlert) {
            return false;
        }
        if (IsUserAlert) {
            return false;
        }
        return true;
    }

    private int getCurrentTime() {
        // Whole epoch seconds, truncated to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public void setSensorTime() {
        _sensorDateSeconds = getCurrentTime();
    }

    public void setSensorKeepAlife() {
        _keepAlifeDateSeconds = getCurrentTime();
    }

    public int getKeepAlifeAge() {
        // The first call stamps the current time, so the age is 0. For example, a stamp at 1000
        // read at 1030 gives 30, and abs keeps the result positive if the clock steps back.
        if (_keepAlifeDateSeconds == 0) {
            setSensorKeepAlife();
        }
        return Math.abs(getCurrentTime() - _keepAlifeDateSeconds);
    }

    public String getSensorInfo() {
        // Always inserts a space between the two parts, even when both are empty.
        return SensortAlertMessage + " " + SensorTimeMessage;
    }

    public void SetSensortAlertMessage(String message) {
        // Once the stored message contains one of the markers B:, W:, I: or U:, later messages are
        // ignored until a reset clears the text; for example, a stored "W: 1" blocks a new "B: 2".
        if ((SensortAlertMessage.indexOf("B:") < 0) && (SensortAlertMessage.indexOf("W:") < 0) && (SensortAlertMessage.indexOf("I:") < 0) && (SensortAlertMessage.indexOf("U:") < 0))
            this.SensortAlertMessage = message;
    }

    public void setSensorInfoWhenEmpty(String message) {
        // Fills the text only when it is null or empty, so an existing message, marked or not, is
        // kept.
        if (this.SensortAlertMessage == null) {
            this.SensortAlertMessage = message;
            return;
        }
        if (this.SensortAlertMessage.isEmpty()) {
            this.SensortAlertMessage = message;
            return;
        }
        if (this.SensortAlertMessage.equals("")) {
            this.SensortAlertMessage = message;
            return;
        }
    }
    public void SetSensortTimeMessage(String message) {
        // Overwritten unconditionally, unlike the alert message.
        this.SensorTimeMessage = message;
    }
}
