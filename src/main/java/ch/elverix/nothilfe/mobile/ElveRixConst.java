/*
 * Central constants for the app: SharedPreferences keys, each followed by a default value, plus
 * the database name and version, intent extra and thread names, notification ids, and the sensor
 * types and rate. The nested EventType enum holds detection settings for each event: a G threshold
 * (low, high and step, inside a min and a max), a time threshold with low, high, min and max, the
 * pause between events, and recording options. The flat LIMIT_* and EVENT_DET_* fields after the
 * enum copy single enum fields into interface constants, so editing an enum argument also changes
 * the matching flat constant. The STEP values and the angle counter are fixed numbers written out
 * directly.
 */
package ch.elverix.nothilfe.mobile;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Constans for all app activities
 *
 */

public interface ElveRixConst {
    int SPLASH_DISPLAY_TIME = 2000;
    String SHAREDPREF_NAME = "ch.elverix.nothilfe.mobile";
    String SHAREDPREF_PROFILENAME = "profileName";
    /**
     * Each SHAREDPREF_* key is followed by a *_DEFAULT whose type matches the stored value: String
     * for the profile name, long for the three record times, boolean for the four flags and int
     * for the pre-alarm time.
     */
    String SHAREDPREF_PROFILENAME_DEFAULT = "";
    String SHAREDPREF_RECSTARTTIME = "recordStartTime";
    long SHAREDPREF_RECSTARTTIME_DEFAULT = 0;
    String SHAREDPREF_RECENDTIME = "recordEndTime";
    long SHAREDPREF_RECENDTIME_DEFAULT = 0;
    String SHAREDPREF_RECTIMEDURATION = "recordTimeDuration";
    long SHAREDPREF_RECTIMEDURATION_DEFAULT = 0;
    String SHAREDPREF_EXPERTMODE = "expertMode";
    boolean SHAREDPREF_EXPERTMODE_DEFAULT = false;
    String SHAREDPREF_EXPERTLOGMODE = "expertLogMode";
    boolean SHAREDPREF_EXPERTLOGMODE_DEFAULT = false;
    String SHAREDPREF_SOUND = "sound";
    boolean SHAREDPREF_SOUND_DEFAULT = true;
    String SHAREDPREF_VIBRA = "vibra";
    boolean SHAREDPREF_VIBRA_DEFAULT = true;
    String SHAREDPREF_PREALARMTIME = "preAlarmTime";
    /**
     * Evaluates to 30000.
     */
    int SHAREDPREF_PREALARMTIME_DEFAULT = 30*1000;
    String INTENTEXTRA_EDITPROFILE = "editProfile";
    String DATABASE_NAME = "ElveRixNothilfe.db";
    /**
     * Raising this makes ElveRixDbHelper.onUpgrade drop and recreate every table, so all stored
     * data is lost; lowering it does the same through onDowngrade.
     */
    int DATABASE_VERSION = 1;
    int AMOUNT_OF_LOG_ENTRIES = 30;
    /**
     * 5*60 evaluates to 300; RECORDING_DURATION_SEC on the next line is a key name, not a number
     * of seconds.
     */
    int RECORDING_DURATION_DEFAULT = 5*60;
    String RECORDING_DURATION_SEC = "RECORDING_DURATION";
    String RECORDING_WAKE_LOCK_NAME = "ElveRixBackgroundWakeLock";
    String RECORDING_THREAD_NAME = "ElveRixBackgroundRecording";
    /**
     * The notification ids are 10 and 11 for recording and 20 and 21 for emergency mode, so no two
     * of the four are equal.
     */
    int RECORDING_NOTI_RUNNING = 10;
    int RECORDING_NOTI_FINISHED = 11;
    String EMERGENCY_THREAD_NAME = "ElveRixBackgroundEmergencyMode";
    /**
     * Like the preference keys, each of the three EMERGENCY_* names here is followed by a default:
     * 0, 0 and false.
     */
    String EMERGENCY_PREALARM_END = "PREALARM_END";
    int EMERGENCY_PREALARM_END_DEFAULT = 0;
    String EMERGENCY_PREALARM_DURATION = "PREALARM_DURATION";
    int EMERGENCY_PREALARM_DURATION_DEFAULT = 0;
    String EMERGENCY_START_SERVICE = "RESTART_SERVICE";
    boolean EMERGENCY_START_SERVICE_DEFAULT = false;
    int EMERGENCY_NOTI_RUNNING = 20;
    int EMERGENCY_NOTI_PREALARM = 21;
    /**
     * ElveRixDbHelper creates and drops one sensor table per entry here. The strings match the
     * name field of the first four EventType rows, not Enum.name().
     */
    String[] EVENTNAMES = {"Freefall", "Motionless", "Impact", "Angle"};
    /**
     * Holds three sensor types, boxed as Integer; the comma after the last entry is legal in a
     * Java array initializer and adds no element.
     */
    Integer[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_MAGNETIC_FIELD,};
    /**
     * SENSOR_DELAY_FASTEST asks Android to deliver sensor events as fast as the hardware allows.
     */
    int SENSORSPEED = SensorManager.SENSOR_DELAY_FASTEST;

    //how long to wait at minumum before a new event can be triggered
    int TIME_SHORT_EVENT = 22;
    /**
     * FREEFALL and IMPACT pass TIME_SHORT_EVENT as timeBetweenEvents, MOTIONLESS and ANGLE pass
     * TIME_LONG_EVENT, and TIME gets 0 from its short constructor.
     */
    int TIME_LONG_EVENT = 1200;

    /**
     * Each constant picks one of three constructors by argument count. The 18-argument form sets
     * every field. The 11-argument form (ANGLE) sets the pause and the G and time ranges and
     * zeroes all record* fields. The 3-argument form (TIME) sets only the name and the time min
     * and max and zeroes the rest. All eighteen fields are final, so every constructor must assign
     * each one.
     */
    enum EventType {
        //Attributes: name | timeBetweenEvents [ms] | limitGLow | limitGHigh | limitGStep | limitGMin | LimitGMax | limitTLow | limitTHigh | limitTMin | limitTMax | recordGValue | recordUseAndLowerDetection | recordUsePythagoras |recordPythagorasToReact | recordTimeInMs | recordUseOnlyCounter | recordSaveOnlyCounter
        FREEFALL("Freefall", TIME_SHORT_EVENT, 0.7f, 2.4f, 0.1f, 0f, 4f, 100, 2000, 20, 10000, 4f, true, false,0f, 0d, false, 0),
        /**
         * IMPACT is the only entry with recordUsePythagoras true, reacting at 12; its time
         * threshold runs from 20 to 40 inside bounds of 0 to 500.
         */
        IMPACT("Impact", TIME_SHORT_EVENT, 18f, 40f, 0.2f, 13f, 51f, 20, 40, 0, 500, 7f, false, true, 12f, 0d, false, 0),
        /**
         * Motionless: 10 * 1000 is computed as the int 10000 and then widened to double, and
         * limitTMax 86400000 equals 24*60*60*1000. It is the only entry with recordUseOnlyCounter
         * true, with recordSaveOnlyCounter set to 50.
         */
        MOTIONLESS("Motionless", TIME_LONG_EVENT, 0f, 3f, 0.1f, 0f, 5f, 30000, 600000, 15000, 86400000, 5f, true, false, 0f, 10 * 1000, true, 50),
        /**
         * ANGLE uses the 11-argument constructor, so its record* fields are 0 and false.
         */
        ANGLE("Angle", TIME_LONG_EVENT, 15f, 55f, 5f, 5f, 90f, 60000, 600000, 15000, 86400000),
        //Attributes: name | limitTMin [ms] | limitTMax [ms]
        TIME("Time", 15000, 24*60*60*1000)
        ;
        public final String name;
        public final int timeBetweenEvents;
        public final float limitGLow, limitGHigh, limitGStep, limitGMin, limitGMax;
        public final int limitTLow, limitTHigh, limitTMin, limitTMax;
        public final float recordGValue;
        public final boolean recordUseAndLowerDetection;
        public final boolean recordUsePythagoras;
        public final float recordPythagorasToReact;
        /**
         * Stored as a double, but the EVENT_DET_*_TIME_MS constants cast it to int, which drops
         * any fraction.
         */
        public final double recordTimeInMs;
        public final boolean recordUseOnlyCounter;
        public final int recordSaveOnlyCounter;

        EventType(String name, int timeBetweenEvents, float limitGLow, float limitGHigh, float limitGStep, float limitGMin, float limitGMax, int limitTLow, int limitTHigh, int limitTMin, int limitTMax)
        {
            this.name = name;
            this.timeBetweenEvents = timeBetweenEvents;
            this.limitGLow = limitGLow;
            this.limitGHigh = limitGHigh;
            this.limitGStep = limitGStep;
            this.limitGMin = limitGMin;
            this.limitGMax = limitGMax;
            this.limitTLow = limitTLow;
            this.limitTHigh = limitTHigh;
            this.limitTMin = limitTMin;
            this.limitTMax = limitTMax;
            this.recordGValue = 0;
            this.recordUseAndLowerDetection = false;
            this.recordUsePythagoras = false;
            this.recordPythagorasToReact = 0f;
            this.recordTimeInMs = 0;
            this.recordUseOnlyCounter = false;
            this.recordSaveOnlyCounter = 0;
        }

        EventType(String name, int timeBetweenEvents, float limitGLow, float limitGHigh, float limitGStep, float limitGMin, float limitGMax, int limitTLow, int limitTHigh, int limitTMin, int limitTMax, float recordGValue, boolean recordUseAndLowerDetection, boolean recordUsePythagoras,float recordPythagorasToReact, double recordTimeInMs, boolean recordUseOnlyCounter, int recordSaveOnlyCounter)
        {
            this.name = name;
            this.timeBetweenEvents = timeBetweenEvents;
            this.limitGLow = limitGLow;
            this.limitGHigh = limitGHigh;
            this.limitGStep = limitGStep;
            this.limitGMin = limitGMin;
            this.limitGMax = limitGMax;
            this.limitTLow = limitTLow;
            this.limitTHigh = limitTHigh;
            this.limitTMin = limitTMin;
            this.limitTMax = limitTMax;
            this.recordGValue = recordGValue;
            this.recordUseAndLowerDetection = recordUseAndLowerDetection;
            this.recordUsePythagoras = recordUsePythagoras;
            this.recordPythagorasToReact = recordPythagorasToReact;
            this.recordTimeInMs = recordTimeInMs;
            this.recordUseOnlyCounter = recordUseOnlyCounter;
            this.recordSaveOnlyCounter = recordSaveOnlyCounter;
        }

        /**
         * Used only by TIME, whose max of 24*60*60*1000 = 86400000 fits well under the int limit
         * of 2147483647.
         */
        EventType(String name, int limitTMin, int limitTMax)
        {
            this.name = name;
            this.limitTMin = limitTMin;
            this.limitTMax = limitTMax;
            this.limitTLow = 0;
            this.limitTHigh = 0;
            this.timeBetweenEvents = 0;
            this.limitGLow = 0f;
            this.limitGHigh = 0f;
            this.limitGStep = 0f;
            this.limitGMin = 0f;
            this.limitGMax = 0f;
            this.recordGValue = 0;
            this.recordUseAndLowerDetection = false;
            this.recordUsePythagoras = false;
            this.recordPythagorasToReact = 0f;
            this.recordTimeInMs = 0;
            this.recordUseOnlyCounter = false;
            this.recordSaveOnlyCounter = 0;
        }
    }
    /**
     * These flat constants read enum fields while the interface initializes; that first access
     * initializes EventType, so its fields are already set when read.
     */
    boolean EVENT_DET_MOTIONLESS_USE_PYTHAGORAS = EventType.MOTIONLESS.recordUsePythagoras;
    float EVENT_DET_MOTIONLESS_PYTHAGORAS_VAL = EventType.MOTIONLESS.recordPythagorasToReact;
    boolean EVENT_DET_IMPACT_USE_PYTHAGORAS = EventType.IMPACT.recordUsePythagoras;
    float EVENT_DET_IMPACT_PYTHAGORAS_VAL = EventType.IMPACT.recordPythagorasToReact;
    boolean EVENT_DET_FREEFALL_USE_PYTHAGORAS = EventType.FREEFALL.recordUsePythagoras;
    float EVENT_DET_FEREFALL_PYTHAGORAS_VAL = EventType.FREEFALL.recordPythagorasToReact;

    float LIMIT_FREEFALL_G_MIN = EventType.FREEFALL.limitGMin;
    float LIMIT_FREEFALL_G_MAX = EventType.FREEFALL.limitGMax;
    float LIMIT_FREEFALL_G_HIGH = EventType.FREEFALL.limitGHigh;
    float LIMIT_FREEFALL_G_LOW = EventType.FREEFALL.limitGLow;
    float LIMIT_FREEFALL_G_STEP = EventType.FREEFALL.limitGStep;
    float EVENT_DET_FREEFALL = EventType.FREEFALL.recordGValue;

    float LIMIT_MOTIONLESS_G_MIN = EventType.MOTIONLESS.limitGMin;
    float LIMIT_MOTIONLESS_G_MAX = EventType.MOTIONLESS.limitGMax;
    float LIMIT_MOTIONLESS_G_HIGH = EventType.MOTIONLESS.limitGHigh;
    float LIMIT_MOTIONLESS_G_LOW = EventType.MOTIONLESS.limitGLow;
    float LIMIT_MOTIONLESS_G_STEP = EventType.MOTIONLESS.limitGStep;
    float EVENT_DET_MOTIONLESS = EventType.MOTIONLESS.recordGValue;

    float LIMIT_IMPACT_G_MIN = EventType.IMPACT.limitGMin;
    float LIMIT_IMPACT_G_MAX = EventType.IMPACT.limitGMax;
    float LIMIT_IMPACT_G_HIGH = EventType.IMPACT.limitGHigh;
    float LIMIT_IMPACT_G_LOW = EventType.IMPACT.limitGLow;
    float LIMIT_IMPACT_G_STEP = EventType.IMPACT.limitGStep;
    float EVENT_DET_IMPACT = EventType.IMPACT.recordGValue;

    float LIMIT_ANGLE_G_MIN = EventType.ANGLE.limitGMin;
    float LIMIT_ANGLE_G_MAX = EventType.ANGLE.limitGMax;
    float LIMIT_ANGLE_G_HIGH = EventType.ANGLE.limitGHigh;
    float LIMIT_ANGLE_G_LOW = EventType.ANGLE.limitGLow;
    float LIMIT_ANGLE_G_STEP = EventType.ANGLE.limitGStep;

    int LIMIT_FREEFALL_T_MIN = EventType.FREEFALL.limitTMin;
    int LIMIT_FREEFALL_T_MAX = EventType.FREEFALL.limitTMax;
    int LIMIT_FREEFALL_T_HIGH = EventType.FREEFALL.limitTHigh;
    int LIMIT_FREEFALL_T_LOW = EventType.FREEFALL.limitTLow;
    /**
     * Fixed values, not read from the enum, because EventType has no time-step field.
     */
    int LIMIT_FREEFALL_T_STEP1 = 20;
    int LIMIT_FREEFALL_T_STEP2 = 160;
    boolean EVENT_DET_FREEFALL_USE_AND_LOWER = EventType.FREEFALL.recordUseAndLowerDetection;
    boolean EVENT_DET_FREEFALL_USE_ONLY_COUNT = EventType.FREEFALL.recordUseOnlyCounter;
    int EVENT_DET_FREEFALL_ONLY_COUNTER = EventType.FREEFALL.recordSaveOnlyCounter;
    /**
     * Casting FREEFALL's 0d gives 0.
     */
    int EVENT_DET_FREEFALL_TIME_MS = (int) EventType.FREEFALL.recordTimeInMs;

    int LIMIT_MOTIONLESS_T_MIN = EventType.MOTIONLESS.limitTMin;
    int LIMIT_MOTIONLESS_T_MAX = EventType.MOTIONLESS.limitTMax;
    int LIMIT_MOTIONLESS_T_HIGH = EventType.MOTIONLESS.limitTHigh;
    int LIMIT_MOTIONLESS_T_LOW = EventType.MOTIONLESS.limitTLow;
    int LIMIT_MOTIONLESS_T_STEP1 = 15000;
    int LIMIT_MOTIONLESS_T_STEP2 = 60000;
    /**
     * 15 * 60000 = 900000, so the three steps here are 15000, 60000 and 900000.
     */
    int LIMIT_MOTIONLESS_T_STEP3 = 15 * 60000;
    boolean EVENT_DET_MOTIONLESS_USE_AND_LOWER = EventType.MOTIONLESS.recordUseAndLowerDetection;
    boolean EVENT_DET_MOTIONLESS_USE_ONLY_COUNT = EventType.MOTIONLESS.recordUseOnlyCounter;
    int EVENT_DET_MOTIONLESS_ONLY_COUNTER = EventType.MOTIONLESS.recordSaveOnlyCounter;
    /**
     * The cast turns MOTIONLESS's 10000.0 into 10000.
     */
    int EVENT_DET_MOTIONLESS_TIME_MS = (int) EventType.MOTIONLESS.recordTimeInMs;

    int LIMIT_IMPACT_T_MIN = EventType.IMPACT.limitTMin;
    int LIMIT_IMPACT_T_MAX = EventType.IMPACT.limitTMax;
    int LIMIT_IMPACT_T_HIGH = EventType.IMPACT.limitTHigh;
    int LIMIT_IMPACT_T_LOW = EventType.IMPACT.limitTLow;
    int LIMIT_IMPACT_T_STEP = 20;
    boolean EVENT_DET_IMPACT_USE_AND_LOWER = EventType.IMPACT.recordUseAndLowerDetection;
    boolean EVENT_DET_IMPACT_USE_ONLY_COUNT = EventType.IMPACT.recordUseOnlyCounter;
    int EVENT_DET_IMPACT_ONLY_COUNTER = EventType.IMPACT.recordSaveOnlyCounter;
    int EVENT_DET_IMPACT_TIME_MS = (int) EventType.IMPACT.recordTimeInMs;

    int LIMIT_ANGLE_T_MIN = EventType.ANGLE.limitTMin;
    int LIMIT_ANGLE_T_MAX = EventType.ANGLE.limitTMax;
    int LIMIT_ANGLE_T_HIGH = EventType.ANGLE.limitTHigh;
    int LIMIT_ANGLE_T_LOW = EventType.ANGLE.limitTLow;
    int LIMIT_ANGLE_T_STEP1 = 15000;
    int LIMIT_ANGLE_T_STEP2 = 60000;
    int LIMIT_ANGLE_T_STEP3 = 15 * 60000;

    /**
     * Fixed at 50 here, while ANGLE's own recordSaveOnlyCounter is 0 from its 11-argument
     * constructor.
     */
    int EVENT_DET_ANGLE_ONLY_COUNTER = 50;

    /**
     * 600000 lies inside TIME's range of 15000 to 86400000.
     */
    int LIMIT_TIME_DEFAULT = 600000;
    boolean LIMIT_TIME_ACT_DEFAULT = false;
    int LIMIT_TIME_T_MIN = EventType.TIME.limitTMin;
    int LIMIT_TIME_T_MAX = EventType.TIME.limitTMax;
    int LIMIT_TIME_T_STEP1 = 15000;
    int LIMIT_TIME_T_STEP2 = 60000;
    int LIMIT_TIME_T_STEP3 = 15 * 60000;
    //radiant angle to degree angle factor
    float RADIAN_TO_DEGREE_FACTOR = (float)(180d / Math.PI);
    //factor nanoseconds to milliseconds
    double NANOSEC_TO_MSEC = Math.pow(10, 6);
    /**
     * Evaluates to 1000.0; together with NANOSEC_TO_MSEC it splits the 10^9 of NANOSEC_TO_SEC. For
     * example, 2500000000 ns / 10^6 = 2500 ms, and 2500 / 1000 = 2.5 s.
     */
    double MSEC_TO_SEC = Math.pow(10, 3);
    //factor nanoseconds to seconds
    double NANOSEC_TO_SEC = Math.pow(10, 9);
    //angle for horizontal standard position. X angle, Y angle (in degree)
    float EVENT_ANL_ANGLE_POS_DET = 30;
    /**
     * With X at 0 and Y at 90 degrees as the horizontal reference, the detection values that
     * follow lie 30 degrees around it.
     */
    float EVENT_ANL_ANGLE_HOR_STANDARD_X = 0;
    float EVENT_ANL_ANGLE_HOR_STANDARD_Y = 90;
    float EVENT_ANL_ANGLE_HOR_POS_DET_X = 30;
    /**
     * The Y band from 60 to 120 is 90 plus or minus 30, and the X tolerance of 30 equals
     * EVENT_ANL_ANGLE_POS_DET.
     */
    float EVENT_ANL_ANGLE_HOR_POS_DET_Y_HIGH = 120;
    float EVENT_ANL_ANGLE_HOR_POS_DET_Y_LOW = 60;
    float EVENT_ANL_ANGLE_VER_STANDARD_X = 90;
    /**
     * 60 is the vertical X reference of 90 minus the same 30.
     */
    float EVENT_ANL_ANGLE_VER_POS_DET_X = 60;

}
