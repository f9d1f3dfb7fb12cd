/*
 * Turns accelerometer readings into impact, tilt-angle and no-movement alarms, sharing state with
 * EmergencyModeService.getState() and with a MobileConfiguration loaded from shared preferences.
 * Each public handler first calls IsDelayed, which suspends handling while a time alarm is set and
 * re-runs Initialize once it clears; the handler then refreshes the keep-alive, checks the
 * preference switches and updates the status messages. Angle and movement alarms are timed: the
 * handler keeps a start time in the shared state and moves it to the current time while the
 * condition is absent, and RaiseTimeDependantAlert fires once the condition has lasted longer than
 * the configured time. Alarms go through StartAlert, which runs ActivityRaiseAlert on a new thread
 * to open EmergencyActivity or TestModeActivity. Most fields are static, so every instance shares
 * the configuration, switches and timers, and each constructor call overwrites them.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.util.Log;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.DataModel.DmZeitalarm;
import ch.elverix.nothilfe.mobile.EmergencyActivity;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.test.TestModeActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Each instance keeps its own activity context for DmZeitalarm, preference loading and starting
 * activities, while the static fields are shared with all instances and with the alert thread.
 */
public class SimpleSensorModeEventHandler {
	/**
	 * Passed to the SensorMeasurement checks; each new instance overwrites it.
	 */
	private static Context _applicationContext;
	private Context _context;

	private static MobileConfiguration _configuration;

	/**
	 * Created on first use in IsDelayed with that caller's context and refreshed on every sensor
	 * event.
	 */
	public static DmZeitalarm _zeitalarm;

	/**
	 * Text of the last alarm or reset, prefixed I, W, RW, B or RB; ActivityRaiseAlert reads it on
	 * its own thread and sends it as the P2 extra.
	 */
	private static String alarmEventInfo = "";

	// Data from Preferences
	private static boolean isSilentMode;

	private static boolean isAngleOn;

	private static boolean isMotionOn;

	private static boolean isImpactOn;

	/**
	 * Inverse of the screen-off setting; when false, all three alarm handlers return before any
	 * check.
	 */
	private static boolean isBackGroundModeOn;

	/**
	 * Initialize runs here and again from IsDelayed on the first call after a time alarm has
	 * ended.
	 */
	public SimpleSensorModeEventHandler(Context ActivityContext,
			Context applicationContext) {
		_applicationContext = applicationContext;
		_context = ActivityContext;
		isInitializedAfterDelayed = false;
		Initialize();
	}

	/**
	 * Chooses the branch in acceleratorOnlyHandleMovement: false judges movement against gravity
	 * and can raise alarms, true only clears an existing movement alarm after the orientation has
	 * changed enough.
	 */
	private static boolean isMotionResetOverAngle;

	// Temp variables for Angle and Motion
	private static int _movementMaxTimeMilliSeconds;
	/**
	 * Both limits are milliseconds from the configuration, compared with differences of the
	 * timeMillis arguments.
	 */
	private static int _angleMaxTimeMilliSeconds;
	
	//Angle unter oder über threshold?
	private static Boolean _wasAngleOverRange = false;
	
	
	/**
	 * Makes IsDelayed clear alerts and timers only once per time-alarm period; cleared again when
	 * the time alarm ends.
	 */
	public static Boolean _isReseted = false;

	// internal variables
	private static float gMotionRange = (float) 0.6;
	private boolean isInitializedAfterDelayed = false;

	/**
	 * Order matters: LoadSharedPrefs creates _configuration on its first call, so the
	 * configuration reads below must follow it or they would throw a NullPointerException.
	 */
	private void Initialize() {
		isSilentMode = ElveRixStartApplication.GetData().isSilentModeActive();
		isAngleOn = ElveRixStartApplication.GetData().get_isAngle();
		isMotionOn = ElveRixStartApplication.GetData().get_isMovement();
		isImpactOn = ElveRixStartApplication.GetData().get_isImpact();

		// start the monitoring process
		EmergencyModeService.getState().StartSensorMeasurement();

		// reset values
		resetTime(true);

		_wasAngleOverRange = false;
		_timeAngle = 0;
		_timeMovement = 0;	
		
		// A start time of zero means not started; AddSensorTime and RaiseTimeDependantAlert
		// replace a zero with the current event time.
		EmergencyModeService.getState().MovementAlertStartTime=0;
		EmergencyModeService.getState().MovementAlertCheckTime=0;
		EmergencyModeService.getState().AngleAlertStartTime=0;
		
		_wasAngleOverRange = false;
		_eventAlertMovement = null;
		_eventLastMovement = null;

		// load configuration parameters
		LoadSharedPrefs();

		_angleMaxTimeMilliSeconds = _configuration.getAngleTimeSet();
		_angleAlertMax = _configuration.getAngleDegreeSet();

		_movementMaxTimeMilliSeconds = _configuration.getMotionTimeSet();
		gMotionRange = _configuration.getMotionThreshold();

		isBackGroundModeOn = !_configuration.getScreenOff();
		isMotionResetOverAngle = _configuration.getMotionResetOverAngle();
	}

	/**
	 * The keep-alive is set before the enable checks, so it is refreshed even while impact
	 * detection is off. When CheckImpactAlert reports a hit, the angle timer is zeroed, the impact
	 * info is stored as the alert message, the impact alert is set and the alert is started.
	 */
	public void acceleratorOnlyHandleImpact(SensorEvent event, float gravity,MeasurementResult mresult, long timeMillis) {
		if (IsDelayed()) {
			return;
		}

		// reset Handler Counter
		EmergencyModeService.getState().setSensorKeepAlife();
		if (!isImpactOn || !isBackGroundModeOn || isSilentMode) {
			return;
		}

		if (!EmergencyModeService.getState().IsAlarmPossible()) {
			return;
		}

		if (SensorMeasurement.CheckImpactAlert(_applicationContext,
				event, _configuration.getImpactGravSet(),
				_configuration.getImpactTimeSet(), 4)) {
			resetTime(true);

			alarmEventInfo = "I: " + SensorMeasurement.GetImpactInfo();

			EmergencyModeService.getState().SetSensortAlertMessage(alarmEventInfo);
			EmergencyModeService.getState().SetImpactAlert();

			SensorMeasurement.ResetImpact();

			// Marked undelivered before StartAlert opens the alarm activity.
			EmergencyModeService.getState().IsAlarmDelivered = false;
			StartAlert();

			Log.i("-> Sensor", "Impact Alarm");
		}
	}

	/**
	 * Every reading updates the raw sensor message and the countdown, then
	 * SensorMeasurement.IsAngle compares the tilt against _angleAlertMax using the configured
	 * gravity value and carrying direction.
	 */
	public void acceleratorOnlyHandleAngle(SensorEvent event, float gravity,MeasurementResult mresult, long timeMillis) {
		if (IsDelayed()) {
			return;
		}

		EmergencyModeService.getState().setSensorKeepAlife();

		if (!isAngleOn || !isBackGroundModeOn || isSilentMode) {
			return;
		}
		

		EmergencyModeService.getState().SetSensortAlertMessage(String.format(
						"S: %.2f/%.2f/%.2f", event.values[0],
						event.values[1], event.values[2]));
		
		// Also seeds zero angle and movement start times with this event's time.
		AddSensorTime(timeMillis,EmergencyModeService.getState().AngleAlertStartTime,EmergencyModeService.getState().MovementAlertStartTime,true);

		MeasurementResult anglevalue = SensorMeasurement.IsAngle(mresult,
				_angleAlertMax, 
				_configuration.getSensorAbsolutGravityValue(),
				_configuration.getTragRichtungVertikal());
		
		
		// While the tilt is over the limit the start time is kept, so the alarm fires once the
		// tilt has lasted longer than _angleMaxTimeMilliSeconds; e.g. start 10000, limit 30000,
		// event at 40001 gives 30001 > 30000.
		if (anglevalue.getAngleAlert()) {
			if (!EmergencyModeService.getState().IsAutomaticResetableAlert()) {
				return;
			}
			
			// Remembered so a later in-range reading can clear the angle alarm.
			_wasAngleOverRange=true;
			
			alarmEventInfo = "W: " + String.format(
							"%.2f/%.2f/%.2f", anglevalue.getAngleX(),
							anglevalue.getAngleY(), anglevalue.getAngleZ());
			
			EmergencyModeService.getState().AngleAlertStartTime = RaiseTimeDependantAlert(
					event,
					EmergencyModeService.getState().AngleAlertStartTime,
					timeMillis, _angleMaxTimeMilliSeconds, true, false,
					alarmEventInfo);
		} else {
			
			// In range: unless a non-breakable or movement alert holds, the start time restarts,
			// so the tilt must be continuous to raise an alarm.
			if (EmergencyModeService.getState().IsNonBreakableAlert) {
				return;
			}
			if (EmergencyModeService.getState().IsMovementAlert()) {
				return;
			}
		
			EmergencyModeService.getState().AngleAlertStartTime = timeMillis;
			
			// Check if in central mode reset Mode
			if (!EmergencyModeService.getState().IsAutomaticResetableAlert()) {
				return;
			}

			// A pending angle reset only zeroes the timer here.
			if (EmergencyModeService.getState().IsResetAngle()) {
				resetTime(true);
				return;
			}

			// Clears the angle alarm only after an earlier over-range reading; StartAlert is not
			// called, so the RW text is stored but no activity is opened.
			if(_wasAngleOverRange){
				_wasAngleOverRange = false;
				EmergencyModeService.getState().AngleAlertStartTime = timeMillis;
				alarmEventInfo = "RW: "+ String.format("%.2f/%.2f/%.2f", anglevalue.getAngleX(),
						anglevalue.getAngleY(), anglevalue.getAngleZ());
				Reset(true);
				EmergencyModeService.getState().ResetAngleAlert();
				Log.i("-> Sensor", "Reset Angle Alarm");
			}
		}
	}

	private static long _timeAngle = 0;
	private static long _timeMovement = 0;
	private static float _angleAlertMax;

	/**
	 * Remaining seconds per timer are |limit - elapsed| / 1000 with integer division; e.g. limit
	 * 30000, start 10000, now 22500 gives elapsed 12500 and "W 17". After expiry the absolute
	 * value counts seconds past the limit. A current time of zero returns the configured totals
	 * without touching any state, and any exception yields an empty string.
	 */
	private String AddSensorTime(long currentTime, long angleTime,
			long movementTime,Boolean isAngle) {
		try {

			if (currentTime == 0) {
				return new String("W " + (_angleMaxTimeMilliSeconds / 1000)
						+ " B " + (_movementMaxTimeMilliSeconds / 1000));
			} else {

				// A zero start time is written back to the shared state so the timer begins at the
				// first event.
				if (movementTime == 0) {
					movementTime = currentTime;
					EmergencyModeService.getState().MovementAlertStartTime = currentTime;
				}
				
				if (angleTime == 0) {
					angleTime = currentTime;
					EmergencyModeService.getState().AngleAlertStartTime = currentTime;
				}

				_timeAngle =  currentTime - angleTime;
				_timeAngle = Math.abs((_angleMaxTimeMilliSeconds - _timeAngle)/1000);
				
				_timeMovement = currentTime - movementTime;
				_timeMovement = Math.abs((_movementMaxTimeMilliSeconds - _timeMovement)/1000);
			
				String time = new String("W " + _timeAngle + " B "
						+ _timeMovement);
			
				EmergencyModeService.getState().SetSensortTimeMessage(time);
				return time;
			}
		} catch (Exception ex) {
			return "";
						
		}
	}

	/**
	 * Every reading updates the countdown, the raw sensor message and the last-reading copy before
	 * the movement rules run.
	 */
	public void acceleratorOnlyHandleMovement(SensorEvent event, float gravity,MeasurementResult mresult, long timeMillis) {
				

		if (IsDelayed()) {
			return;
		}

		EmergencyModeService.getState().setSensorKeepAlife();
		
		if (!isMotionOn || !isBackGroundModeOn || isSilentMode)
			return;

		// Created once and overwritten with each reading's raw x, y and z.
		if (_eventLastMovement == null) {
			_eventLastMovement = new SensorValue();
		}
		
		
		AddSensorTime(timeMillis,EmergencyModeService.getState().AngleAlertStartTime,EmergencyModeService.getState().MovementAlertStartTime,false);

		EmergencyModeService.getState().SetSensortAlertMessage(String.format(
						"S: %.2f/%.2f/%.2f", event.values[0],
						event.values[1], event.values[2]));

		_eventLastMovement.setX(event.values[0]);
		_eventLastMovement.setY(event.values[1]);
		_eventLastMovement.setZ(event.values[2]);

		// Holds the first reading taken while motion alerts are configured and keeps it until they
		// are switched off or Initialize clears it; IsAnglemovement compares later readings
		// against it.
		if (_configuration.getMotionAlert()) {
			if (_eventAlertMovement == null) {
				_eventAlertMovement = new SensorValue();
				_eventAlertMovement.setX(event.values[0]);
				_eventAlertMovement.setY(event.values[1]);
				_eventAlertMovement.setZ(event.values[2]);
			}
		} else {
			_eventAlertMovement = null;
		}

		if (!isMotionResetOverAngle) {
			// The sum of the three axes is compared by IsMovement with gravity and gMotionRange.
			float total = event.values[0] + event.values[1] + event.values[2];
			if (!SensorMeasurement.IsMovement(_applicationContext, total,
					gravity, gMotionRange)) {
				if (!EmergencyModeService.getState().IsAutomaticResetableAlert()) {
					return;
				}

				alarmEventInfo = "B: " + String.format(
								"%.2f/%.2f/%.2f",
								mresult.getAngleX(),
								mresult.getAngleY(),
								mresult.getAngleZ());

				// Starte Motionalarm wenn in den letzten _movementMaxTimeMilliSeconds Sekunden keine
				// Bewegung im Vergleich zum Earth-Gravity
				// Vektor erkannt wurde
				EmergencyModeService.getState().MovementAlertStartTime = RaiseTimeDependantAlert(
						event,
						EmergencyModeService.getState().MovementAlertStartTime,
						timeMillis, _movementMaxTimeMilliSeconds,
						false, false, alarmEventInfo);

			} else {
				
				// Movement seen: unless a non-breakable or angle alert holds, the stillness timer
				// restarts.
				if (EmergencyModeService.getState().IsNonBreakableAlert) {
					return;
				}
				if (EmergencyModeService.getState().IsAngleAlert()) {
					return;
				}

				EmergencyModeService.getState().MovementAlertStartTime = timeMillis;
				

				// Check if an Movment alarm is currently set -> if yes, reset
				if (!EmergencyModeService.getState().IsAutomaticResetableAlert()) {
					return;
				}

				// A pending movement reset is left for RaiseTimeDependantAlert to consume.
				if (EmergencyModeService.getState().IsResetMovement()) {
					return;
				}

				alarmEventInfo = "RB: "
						+ String.format(
								"%.2f/%.2f/%.2f",
								mresult.getAngleX(),
								mresult.getAngleY(),
								mresult.getAngleZ());
				
				// Clears the movement alarm without starting a new alert.
				Reset(false);
				EmergencyModeService.getState().ResetMovementAlert();

				Log.i("-> Sensor", "Reset Movement Alarm");
			}
		} else {
			// if over angle -> reset
			if (!EmergencyModeService.getState().IsMovementAlert()) {
				return;
			} 
			
			if (EmergencyModeService.getState().IsAngleAlert()) {
				return;
			}
			
			if (EmergencyModeService.getState().IsNonBreakableAlert) {
				return;
			}
			
			if (EmergencyModeService.getState().IsResetMovement()) {
				return;
			}

			// Requires the current reading to differ from the stored alert reading by at least the
			// configured vibration angle.
			if (_configuration.getMotionResetOverAngle()
					&& !SensorMeasurement.IsAnglemovement(_eventLastMovement,
							_eventAlertMovement, _configuration
									.getMotionResetVibrationAngle(),
							_configuration.getSensorAbsolutGravityValue())) {
				
				return;
			}

			// Check if an Motion alarm is currently set -> if yes, reset
			if (_configuration.getMotionResetOverAngle()
					&& !SensorMeasurement.IsAnglemovement(_eventLastMovement,
							_eventAlertMovement, _configuration
									.getMotionResetVibrationAngle(),
							_configuration.getSensorAbsolutGravityValue())) {
				
				return;
			}

			// Zeroes the movement start and check times; the start time is then set to this
			// event's time.
			resetTime(false);
			
			alarmEventInfo = "RB: "
					+ String.format(
							"%.2f/%.2f/%.2f",
							mresult.getAngleX(),
							mresult.getAngleY(),
							mresult.getAngleZ());
			
			EmergencyModeService.getState().MovementAlertStartTime = timeMillis;
			Reset(false);
			EmergencyModeService.getState().ResetMovementAlert();
		
			Log.i("-> Sensor", "Reset Movement Alarm");
		}
	}

	private static SensorValue _eventLastMovement;

	private static SensorValue _eventAlertMovement;

	/**
	 * Runs on the thread started by StartAlert. It returns when no alarm is possible, unless an
	 * impact alert is set, and saves isAlarmPossible as false before choosing an activity.
	 */
	private Runnable ActivityRaiseAlert = new Runnable() {
		@Override
		public void run() {
			
			String alarminfo ="";
			if (SimpleSensorModeEventHandler.isSilentMode) {
				return;
			}
			
			try{
				alarminfo = SimpleSensorModeEventHandler.alarmEventInfo;
			} catch(Exception ex){
				
			}

			if (!EmergencyModeService.getState().IsAlarmPossible()
					&& !EmergencyModeService.getState().IsImpactAlert) {
				return;
			}

			// Load from SharedPreferences
			LoadSharedPrefs();
			String currentTab = _configuration.getCurrentTab();
			_configuration.setIsAlarmPossible(false);
			_configuration.SaveSharedPrefs(_context);

			// With a transient alert, the Emergency tab opens EmergencyActivity only if that tab
			// is visible or the emergency flag is set, and the Test tab opens TestModeActivity;
			// otherwise the intent has no component and nothing starts.
			if (_configuration.getTransientIsAlert() == true) {
				Intent notificationIntent = new Intent();
				if (currentTab.equals("Emergency")) {
					
					// start from Background
					if (_configuration.gettTabEmergencyVisible() == true|| ElveRixStartApplication.GetData().getEmergency()==true) {
						notificationIntent.setClass(_context,
								EmergencyActivity.class);
					}
				} else if (currentTab.equals("Test")) {

					notificationIntent.setClass(_context,
							TestModeActivity.class);
				}

				if (notificationIntent.getComponent() != null) {

					notificationIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					notificationIntent.setAction("Sensor");
					notificationIntent.putExtra(
							"EXTRA",
							"Sensor");
					notificationIntent
							.putExtra("P1",
									"Alarm");
					notificationIntent
							.putExtra("P2",
									alarminfo);
					notificationIntent
							.putExtra("P3", "");

					// The broadcast flag is saved before the activity starts.
					_configuration.setTransientIsTriggeredFromBroadcast(true);
					_configuration.SaveSharedPrefs(_context);

					_context.startActivity(notificationIntent);
				}
			} else {
				// Build the Emergency Intent
				Intent notificationIntent = new Intent();

				notificationIntent.setClass(_context, TestModeActivity.class);

				if (_configuration.getTransientIsEmergency() == true) {
					// Es wurde mindestens fuer eine Gruppe ein Alarm raus
					// geschickt
					if (currentTab.equals("Emergency")
							|| ElveRixStartApplication.GetData().getEmergency()==true) {
						// start from Background
						notificationIntent.setClass(_context,
								EmergencyActivity.class);
					}
				} else if (currentTab.equals("Test")) {
					notificationIntent.setClass(_context,
							TestModeActivity.class);
				}

				// No activity starts on any tab other than Emergency or Test.
				if (currentTab.equals("Emergency") || currentTab.equals("Test")) {

					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notificationIntent.setAction("Sensor");
					notificationIntent.putExtra(
							"EXTRA",
							"Sensor");
					notificationIntent
							.putExtra("P1",
									"Alarm");
					notificationIntent
							.putExtra("P2",
									alarminfo);
					notificationIntent
							.putExtra("P3", "");
					_context.startActivity(notificationIntent);
				}

			}
		}
	};

	/**
	 * Returns true while a time alarm is set; the first such call clears both alerts and timers.
	 * Once it ends, the first call re-runs Initialize and returns false without checking
	 * suspension; later calls return true while sensor measurement is suspended.
	 */
	public Boolean IsDelayed() {

		// Check zeitabhängigen Alarm
		if (_zeitalarm == null) {
			_zeitalarm = new DmZeitalarm(_context);
		}

		_zeitalarm.Refresh();

		if (_zeitalarm.getTimeSet()) {
			isInitializedAfterDelayed = false;
			if (!_isReseted) {
				Reset(true);
				Reset(false);
				resetTime(true);
				resetTime(false);
				_isReseted = true;
			}
		
			return true;
		} else {
			_isReseted = false;

				if (!isInitializedAfterDelayed) {
					Initialize();
					isInitializedAfterDelayed = true;
				} else {
					if (EmergencyModeService.getState().IsSensorMeasurementSuspended()) {
						return true;
					}
				}
			}
		return false;
	}

	/**
	 * Shows the total and the x, y and z values, each formatted to at most one decimal.
	 */
	public void acceleratorOnlySendInfo(float total,MeasurementResult mresult,long timeMillis) {
		if (IsDelayed()) {
			return;
		}
		
		EmergencyModeService.getState().setSensorKeepAlife();
		EmergencyModeService.getState().SetSensortAlertMessage( "G:" + GetFloatString(total)
						+ " X: " + GetFloatString(mresult.getX()) 
						+ "Y: " + GetFloatString(mresult.getY())
						+ " Z: " +GetFloatString(mresult.getZ()));
	}

	/**
	 * Clears only the alert flag; the timers are zeroed separately by resetTime.
	 */
	private static void Reset(boolean bAngel) {
		if (bAngel) {
			EmergencyModeService.getState().ClearAngleAlert();
		} else {
			EmergencyModeService.getState().ClearMovementAlert();
		}
	}


	/**
	 * The angle timer has only a start time, while the movement timer also has a check time that
	 * is zeroed with it.
	 */
	public static void resetTime(Boolean angle) {

		if (angle) {
			EmergencyModeService.getState().AngleAlertStartTime=0;
		} else {
			EmergencyModeService.getState().MovementAlertStartTime = 0;
			EmergencyModeService.getState().MovementAlertCheckTime = 0;
		}
	}

	/**
	 * Returns the start time the caller stores back. A zero or future start becomes the current
	 * time, and type true selects the angle alarm. A pending reset zeroes the timer, clears the
	 * reset flag and returns the current time, so the countdown restarts.
	 */
	private long RaiseTimeDependantAlert(SensorEvent event,
			long startWarningTimeMilliSeconds, long timeMillis,
			long MaxTimeMilliSeconds, Boolean type, Boolean isLightSensor,
			String msg) {

		if (startWarningTimeMilliSeconds == 0) {

			startWarningTimeMilliSeconds = timeMillis;
		}

		if (startWarningTimeMilliSeconds > timeMillis) {
			startWarningTimeMilliSeconds = timeMillis;
		}

		if (type) {
			if (EmergencyModeService.getState().IsResetAngle()) {
				resetTime(true);
				EmergencyModeService.getState().ClearAngleReset();
				return timeMillis;
			}
		} else {
			if (EmergencyModeService.getState().IsResetMovement()) {
				resetTime(false);
				EmergencyModeService.getState().ClearMovementReset();
				return timeMillis;
			}
		}

		// The elapsed time must exceed the limit strictly: with start 5000 and limit 60000, an
		// event at 65000 does nothing and one at 65001 raises the alarm.
		if (timeMillis - startWarningTimeMilliSeconds > MaxTimeMilliSeconds) {

			if (!EmergencyModeService.getState().IsAutomaticResetableAlert()) {
				return startWarningTimeMilliSeconds;
			}

			// At most one of the angle and movement alarms is raised at a time.
			if (EmergencyModeService.getState().IsMovementAlert()
					|| EmergencyModeService.getState().IsAngleAlert()) {

				return startWarningTimeMilliSeconds;
			}

			if (type) {
				EmergencyModeService.getState().SetAngleAlert();
			} else {
				EmergencyModeService.getState().SetMovementAlert();
			}
			EmergencyModeService.getState().SetSensortAlertMessage(msg);

			resetTime(type);
			EmergencyModeService.getState().IsAlarmDelivered = false;
			StartAlert();

			if (type) {
				Log.i("-> Sensor", "Angle Alarm");
			} else {
				Log.i("-> Sensor", "Movement Alarm");
			}
			return startWarningTimeMilliSeconds;
		}
		
		return startWarningTimeMilliSeconds;

	
	}

	/**
	 * Silent mode skips the alert, and each call starts a new thread.
	 */
	private void StartAlert() {

		if (isSilentMode) {
			return;
		}
		new Thread(ActivityRaiseAlert).start();
	}
	
	/**
	 * The configuration is created once for all instances and reloaded from this instance's
	 * context on every call.
	 */
	private void LoadSharedPrefs() {
		if (_configuration == null) {
			_configuration = new MobileConfiguration();
		}

		_configuration.LoadSharedPrefs(_context);
	}
	
	/**
	 * Uses the default locale's number format with at most one fraction digit, so 9.81 becomes
	 * 9.8.
	 */
	private String GetFloatString(float value)
	{
		NumberFormat number = DecimalFormat.getInstance();
    	number.setMaximumFractionDigits(1);
    	return number.format(value);
	}
}
