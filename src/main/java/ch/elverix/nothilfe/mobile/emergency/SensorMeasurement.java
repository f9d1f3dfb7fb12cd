/*
 * Derives emergency signals from phone motion-sensor readings: a sudden change in acceleration
 * magnitude (impact), a wide enough spread of values within a time window (movement), and tilt
 * angles computed from gravity components. All state is static and shared across calls, so each
 * detector depends on the readings passed in earlier calls. CheckImpactAlert fills a sliding
 * window that ResetImpact clears, and GetImpactInfo reports the last hit it found. The gravity
 * helpers remap the axes, and the accelerometer variant smooths each axis through roll and
 * averageList before IsAngle or IsAnglemovement turn the components into degrees.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.content.Context;
import android.hardware.SensorEvent;
import android.util.Log;
import android.widget.Toast;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;
import ch.elverix.nothilfe.mobile.utilities.SensorAnalyse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SensorMeasurement
{


    /**
     * Number of readings kept per axis by roll, so GetGravityByAccelerometer averages over at most
     * this many events.
     */
    static int MAX_SAMPLE_SIZE = 4;
    /**
     * Updated only by GetAbsoluteVector; zero counts as not yet seeded.
     */
    static float mAccel; // low-pass filtered acceleration magnitude
    /**
     * Three per-axis sample lists: index 0 holds values[0], index 1 holds values[1], index 2 holds
     * the negated values[2]; created on the first GetGravityByAccelerometer call.
     */
    static List<Float>[] rollingAverage = new List[3];

    /**
     * Set only when CheckImpactAlert returns true and cleared by ResetImpact.
     */
    private static String impactInfo = "";

    public static String GetImpactInfo()
    {
        return impactInfo;
    }

    /**
     * Empties the impact window so the next CheckImpactAlert starts again at slot 0; the new array
     * takes its length from the field impactCalculationSizeMax, which is 4.
     */
    public static void ResetImpact()
    {
        lastImpactMeasurement = null;
        impactIndex = -1;
        impactInfo = "";
        impactVector = new MeasurementImpactResult[impactCalculationSizeMax];
    }


    private static int impactCalculationSizeMax = 4;
    /**
     * Sliding window of recent magnitude samples, oldest at index 0; impactIndex is the last
     * filled slot and is -1 when the window is empty.
     */
    private static MeasurementImpactResult[] impactVector = new MeasurementImpactResult[impactCalculationSizeMax];
    private static int impactIndex = -1;
    private static Date lastImpactMeasurement;

    /**
     * Context from the latest CheckImpactAlert call, used for toasts and for sending analysis
     * data.
     */
    private static Context _applicationContext ;


    /**
     * Adds the event's magnitude to the window, then compares every pair of stored samples and
     * returns true at the first pair whose magnitudes differ by more than impactThreshold within
     * the time span. The parameter impactCalculationSizeMax hides the field of the same name,
     * while the array keeps the length set from the field.
     */
    public static Boolean CheckImpactAlert(Context context, SensorEvent sensorEvent, float impactThreshold, long impactThresholdTimeSpanInMilliseconds, int impactCalculationSizeMax) {
        try
        {
            _applicationContext = context;
            // Euclidean magnitude of the three axes; for example, the values (3, 4, 0) give 5.
            float currentImpactGValue = (float) Math.sqrt((sensorEvent.values[0] * sensorEvent.values[0] + sensorEvent.values[1] * sensorEvent.values[1] + sensorEvent.values[2] * sensorEvent.values[2]));
            // While the window is filling, impactIndex goes from -1 to 0, 1, and so on, and each
            // call writes the next slot.
            if (impactIndex < impactCalculationSizeMax-1) {
                impactIndex++;
                impactVector[impactIndex] = new MeasurementImpactResult();
                impactVector[impactIndex].setG(currentImpactGValue);
                // SensorEvent.timestamp is in nanoseconds, so dividing by 1000 stores
                // microseconds.
                impactVector[impactIndex].setTimestamp(sensorEvent.timestamp / 1000);
            }
            else {
                // When the window is full, entries shift one slot toward index 0 and the newest
                // takes the last slot: [a,b,c,d] plus e becomes [b,c,d,e].
                for (int i = 0; i < impactCalculationSizeMax - 1; i++) {
                    impactVector[i] = impactVector[i + 1];
                }
                impactVector[impactCalculationSizeMax - 1] = new MeasurementImpactResult();
                impactVector[impactCalculationSizeMax - 1].setG(currentImpactGValue);
                impactVector[impactCalculationSizeMax - 1].setTimestamp(sensorEvent.timestamp / 1000);

            }
            // Pairs include i == a, whose difference is 0 and so never passes a non-negative
            // threshold.
            for (int i = 0; i <= impactIndex; i++) {
                for (int a = i; a <= impactIndex; a++) {
                    // A pair needs at least two stored samples, so the first call never reports an
                    // impact.
                    if (impactIndex >= 1)
                    {
                        // The absolute difference of the pair is tested, so this fires on a rise
                        // or drop of more than impactThreshold between the pair.
                        if (Math.abs(Math.abs(impactVector[i].getG()) - Math.abs(impactVector[a].getG())) > impactThreshold)
                        {
                            // Timestamps are in microseconds, so the millisecond span is
                            // multiplied by 1000; for example, 500 ms becomes 500000.
                            if (Math.abs(Math.abs(impactVector[i].getTimestamp())-Math.abs(impactVector[a].getTimestamp())) < impactThresholdTimeSpanInMilliseconds*1000) {
                                // Records the magnitude difference and the time gap in
                                // microseconds, formatted with the default locale.
                                impactInfo = String.format("G:%.3f,  T:%d",
                                        Math.abs(Math.abs(impactVector[i].getG()) - Math.abs(impactVector[a].getG())),
                                        Math.abs(Math.abs(impactVector[i].getTimestamp())-Math.abs(impactVector[a].getTimestamp()))
                                );
                                    return true;
                            }
                        }
                    }
                }
            }

            // The analysis branch has its own try, so an exception there is swallowed and the
            // method still returns false.
            try {
                if (ElveRixStartApplication.GetData().getIsSensorAnalyzeMode()) {

                    // Samples 1 to 10 go to the first buffer, 11 to 20 to the second, 21 to 30 to
                    // the third and 31 to 40 to the fourth; each is "g;timestamp" with commas
                    // turned into dots and a '+' separator.
                    if (_iAnalyzeCount<=10) {
                        impactAnalyze1 = impactAnalyze1 + String.format("%.3f;%d",
                                currentImpactGValue,
                                sensorEvent.timestamp / 1000).replace(",", ".") + "+";
                    }
                    if (_iAnalyzeCount<=20 && _iAnalyzeCount>10) {
                        impactAnalyze2 = impactAnalyze2 + String.format("%.3f;%d",
                                currentImpactGValue,
                                sensorEvent.timestamp / 1000).replace(",", ".") + "+";
                    }

                    if (_iAnalyzeCount<=30 && _iAnalyzeCount>20) {
                        impactAnalyze3 = impactAnalyze3 + String.format("%.3f;%d",
                                currentImpactGValue,
                                sensorEvent.timestamp / 1000).replace(",", ".") + "+";
                    }
                    if (_iAnalyzeCount<=40 && _iAnalyzeCount>30) {
                        impactAnalyze4 = impactAnalyze4 + String.format("%.3f;%d",
                                currentImpactGValue,
                                sensorEvent.timestamp / 1000).replace(",", ".") + "+";
                    }


                    // On sample 40 the four buffers are sent, the first prefixed with '#';
                    // analysis mode is switched off, the counter returns to 1 and the buffers are
                    // emptied, so one run covers 40 samples.
                    if (_iAnalyzeCount==40) {

                        SensorAnalyse.sendInfo(_applicationContext, "#" + impactAnalyze1);
                        SensorAnalyse.sendInfo(_applicationContext, impactAnalyze2);
                        SensorAnalyse.sendInfo(_applicationContext, impactAnalyze3);
                        SensorAnalyse.sendInfo(_applicationContext, impactAnalyze4);
                        ElveRixStartApplication.GetData().setIsSensorAnalyzeMode(false);
                        _iAnalyzeCount=1;
                        impactAnalyze1 = "";
                        impactAnalyze2 = "";
                        impactAnalyze3 = "";
                        impactAnalyze4 = "";
                        Toast.makeText(_applicationContext, "Analyze Mode aus", Toast.LENGTH_SHORT).show();
                    }
                    else
                        _iAnalyzeCount++;
                }
            }
            catch (Exception e) {
            }

            return false;
        }catch (Exception e) {
            // Any exception in the impact part, such as from reading sensorEvent, shows the error
            // toasts and reports no impact.
            Toast.makeText(_applicationContext, "!!!!!!!!!!!!!!!! Fehler !!!!!!!!!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(_applicationContext, "!!!!!!!!!!!!!!!! Fehler !!!!!!!!!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(_applicationContext, "!!!!!!!!!!!!!!!! Fehler !!!!!!!!!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(_applicationContext, "!!!!!!!!!!!!!!!! Fehler !!!!!!!!!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(_applicationContext, "!!!!!!!!!!!!!!!! Fehler !!!!!!!!!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    // Modulo that always returns a non-negative result.
    private static int mod(int value, int divisor) {
        // Java's % keeps the sign of value, so mod(-1, 4) gets -1 here and returns 3 after adding
        // the divisor.
        int remainder = value % divisor;
        return remainder < 0 ? remainder + divisor : remainder;
    }

    /**
     * Counts analysis samples from 1 to 40.
     */
    private static int _iAnalyzeCount = 1;
    private static String impactAnalyze1 = "";
    private static String impactAnalyze2="";
    private static String impactAnalyze3="";
    private static String impactAnalyze4="";

    /**
     * Start time of the current movement window, null until the first IsMovement call.
     */
    private static Date lastTimeMovementHistory;

    private static long movementCheckTimeIntervallSeconds = 10;

    private static long timeImpactMinRecordMilliseconds = 10;
    private static Date lastTimeMovementHistoryTimer;
    /**
     * Length of the movement window in seconds that IsMovement uses before restarting.
     */
    private static long movementAdjustTimeIntervallSeconds = 5;
    /**
     * Largest value in the current movement window; zero counts as unset.
     */
    private static float lastMovementGValueMax;

    /**
     * Smallest value in the current movement window; zero counts as unset.
     */
    private static float lastMovementGValueMin;

    /**
     * Mirror the last results of IsMovement and IsAngle.
     */
    private static Boolean movementIndicator = false;
    private static Boolean angleIndicator = false;


    /// <summary>
    /// Calculates the movement range and creates a alert if it's bigger than threshold value.
    /// </summary>
    /// <param name="movementThreshold">Minimum movement within a period to trigger the alert.</param>
    /// <param name="currentGValue">The absolute current value of the movement.</param>
    public static Boolean IsMovement(Context context, float movementAlertThreshold, float currentGValue, float movementThreshold)
    {
        Calendar time = Calendar.getInstance();

        if (lastTimeMovementHistory == null)
        {
            lastTimeMovementHistory = time.getTime();
            lastMovementGValueMin = currentGValue;
            lastMovementGValueMax = currentGValue;
        }

        // A stored zero counts as no value yet, so a genuine 0 reading gets replaced by the
        // current value.
        if (lastMovementGValueMax == 0)
            lastMovementGValueMax = currentGValue;

        if (lastMovementGValueMin== 0)
            lastMovementGValueMin = currentGValue;

        if (currentGValue > lastMovementGValueMax)
            lastMovementGValueMax = currentGValue;

        if (currentGValue < lastMovementGValueMin)
            lastMovementGValueMin = currentGValue;

        // Elapsed time in milliseconds since the window began, converted to seconds below.
        long secondsCounter = time.getTime().getTime() - lastTimeMovementHistory.getTime();

        // Start a new observation window once the adjust interval has elapsed.
        if (TimeUnit.MILLISECONDS.toSeconds(secondsCounter) >= movementAdjustTimeIntervallSeconds)
        {
            // The window restarts with only the current value, so its spread on this call is 0;
            // for example, at 5.2 s the method returns false for any non-negative threshold.
            lastTimeMovementHistory = time.getTime();
            lastMovementGValueMin = currentGValue;
            lastMovementGValueMax = currentGValue;
        }

        Log.i("MovementRange", String.valueOf( Math.abs(Math.abs(lastMovementGValueMax)-Math.abs(lastMovementGValueMin))));

        // Absolute values are compared; with a max of 10.5, a min of 9.6 and a threshold of 0.5,
        // the spread is 0.9 and the method returns true.
        if (Math.abs(Math.abs(lastMovementGValueMax)-Math.abs(lastMovementGValueMin)) > movementThreshold)
        {
            movementIndicator = true;
            return true;
        }
        else {
            movementIndicator = false;
            return false;
        }
    }

    /**
     * Scales each component linearly by 90/gravity, so a component equal to gravity maps to 90
     * degrees; with gravity 9.81, y = 4.905 gives 45. In static mode X is measured from gravity,
     * so x = gravity gives 0. The result object is updated in place and returned, and the alert is
     * set if any axis exceeds angleThreshold.
     */
    public static MeasurementResult IsAngle(MeasurementResult result, float angleThreshold, float gravity, Boolean angleStatic)
    {
        float conversionFactor = 90 / gravity;

        if (angleStatic) {
            result.setAngleX(Math.abs( (gravity- result.getX()) * conversionFactor));
            result.setAngleY(Math.abs( (0-result.getY() * conversionFactor)));
            result.setAngleZ(Math.abs( (0-result.getZ() * conversionFactor)));
        } else {
            result.setAngleX(Math.abs( (0-result.getX() * conversionFactor)));
            result.setAngleY(Math.abs( (0-result.getY() * conversionFactor)));
            result.setAngleZ(Math.abs( (0-result.getZ() * conversionFactor)));

        }


        // Cleared first so the alert reflects only this call's angles.
        result.setAngleAlert(false);
        angleIndicator = false;
        if (result.getAngleX() > angleThreshold)
        {
            result.setAngleAlert(true);
            angleIndicator = true;
        }
        if (result.getAngleY() > angleThreshold)
        {
            result.setAngleAlert(true);
            angleIndicator = true;
        }
        if (result.getAngleZ() > angleThreshold)
        {
            result.setAngleAlert(true);
            angleIndicator = true;
        }
        return result;
    }

    /**
     * Exponential moving average giving the new magnitude a weight of 0.1, seeded with the first
     * magnitude; a stored 9.8 and a current 10.8 give 9.9.
     */
    public static float GetAbsoluteVector(MeasurementResult result) {
        float accelerationCurrent = (float) Math.sqrt(result.getX() * result.getX() + result.getY() * result.getY() + result.getZ() * result.getZ());

        if (mAccel == 0) {
            mAccel = accelerationCurrent;
        }

        mAccel = mAccel * 0.9f + accelerationCurrent * 0.1f;

        return mAccel;
    }

    /**
     * Converts both readings to angles as IsAngle does in static mode, with entropy in place of
     * gravity, and returns true if any axis changed by more than threshold. With entropy 9.81, y
     * going from 0 to 1.09 is about 10 degrees; a null reading returns false.
     */
    public static Boolean IsAnglemovement(SensorValue collectionMovementCurrent, SensorValue collectionMovementPrevious, float threshold, float entropy) {
        if (collectionMovementPrevious == null) {
            return false;
        }

        if (collectionMovementCurrent == null) {
            return false;
        }

        float conversionFactor = 90 / entropy;
        float xCurrent = Math.abs((entropy - collectionMovementCurrent.getX()) * conversionFactor);
        float yCurrent = Math.abs(0 - collectionMovementCurrent.getY() * conversionFactor);
        float zCurrent = Math.abs(0 - collectionMovementCurrent.getZ() * conversionFactor);


        float xPrevious = Math.abs((entropy - collectionMovementPrevious.getX()) * conversionFactor);
        float yPrevious = Math.abs(0 - collectionMovementPrevious.getY() * conversionFactor);
        float zPrevious = Math.abs(0 - collectionMovementPrevious.getZ() * conversionFactor);

        if (Math.abs(Math.abs(xCurrent) - Math.abs(xPrevious)) > threshold) return true;
        if (Math.abs(Math.abs(yCurrent) - Math.abs(yPrevious)) > threshold) return true;
        if (Math.abs(Math.abs(zCurrent) - Math.abs(zPrevious)) > threshold) return true;
        return false;
    }

    /**
     * Remaps the axes without smoothing: values[0] goes to Z, values[1] to X and the negated
     * values[2] to Y, in a new object on each call.
     */
    public static MeasurementResult GetGravityByGravity(SensorEvent sensorEvent) {

        MeasurementResult output = new MeasurementResult();
        // Z - Gravity - downward
        output.setZ(sensorEvent.values[0]);
        // X-axis - right
        output.setX(sensorEvent.values[1]);
        // Y-axis
        output.setY(-sensorEvent.values[2]);

        return output;
    }

    /**
     * Uses the same axis mapping as GetGravityByGravity, averaged over the last MAX_SAMPLE_SIZE
     * events; the static lists mix readings from every caller.
     */
    public static MeasurementResult GetGravityByAccelerometer(SensorEvent sensorEvent) {

        MeasurementResult output = new MeasurementResult();

        // The three lists are created together, so checking index 0 is enough.
        if (rollingAverage[0] == null)
        {
            rollingAverage[0] = new ArrayList<Float>();
            rollingAverage[1] = new ArrayList<Float>();
            rollingAverage[2] = new ArrayList<Float>();
        }

        rollingAverage[0] = roll(rollingAverage[0], sensorEvent.values[0]);
        rollingAverage[1] = roll(rollingAverage[1], sensorEvent.values[1]);
        // Negated before averaging, matching the sign used in GetGravityByGravity.
        rollingAverage[2] = roll(rollingAverage[2], -sensorEvent.values[2]);

        // Z - Gravity - downward
        output.setZ(averageList(rollingAverage[0]));
        // X-axis - right
        output.setX((averageList(rollingAverage[1])));
        // Y-axis
        output.setY((averageList(rollingAverage[2])));

        return output;
    }

    /// <summary>
    /// Averages a list of floats.
    /// </summary>
    /// <param name="list">Float list to average.</param>
    public static float averageList(List<Float> list)
    {
        float sum = 0;
        for (float i : list)
            sum += i;
        return (sum / list.size());
    }

    /// <summary>
    /// Rolling list of the last MAX_SAMPLE_SIZE members averages out signals.
    /// </summary>
    /// <param name="list">Rollover list with maximum numbers.</param>
    /// <param name="x">The member or axis.</param>
    public static List<Float> roll(List<Float> list, float x)
    {
        if (list.size() == MAX_SAMPLE_SIZE)
        {
            list.remove(0);
        }

        list.add(x);
        return list;
    }
}
