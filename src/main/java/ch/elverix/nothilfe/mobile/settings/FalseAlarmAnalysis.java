/*
 * Counts, in the background, how many recorded sensor events of one type would have raised an
 * alarm under a trial g limit and minimum duration. It reads the profile name from shared
 * preferences, loads that profile's events and its horizontal flag, and builds a g range from the
 * event type and the user value. Each event goes through EventAnalyser. Hits close together in
 * time are grouped into runs, and a run is counted once it lasts the minimum duration. The result
 * is kept in resultCounter, since onPostExecute only calls the superclass.
 */
package ch.elverix.nothilfe.mobile.settings;

import android.content.Context;
import android.content.SharedPreferences;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.AsyncTaskProgress;
import ch.elverix.nothilfe.mobile.profilerecording.SensorDataStorage;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.EventAnalyser;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.LimitDataStorage;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.SensorEvent;

import java.util.ArrayList;

public class FalseAlarmAnalysis extends AsyncTaskProgress<FalseAlarmData, Void, Void> {

    private SettingsActivity activity;
    /**
     * Only ever incremented, so it accumulates over the one execution of this task instance.
     */
    private int resultCounter = 0;
    private ElveRixConst.EventType eventType;

    public FalseAlarmAnalysis(SettingsActivity activity, String message) {
        super(activity, message);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(FalseAlarmData... params) {
        // Only the first parameter is read.
        FalseAlarmData falseAlarmData = params[0];
        eventType = falseAlarmData.getEventType();

        // An absent profile name becomes the empty string, which then selects events and limits
        // for that name.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);
        final String profileName = sharedPreferences.getString("profileName", "");

        SensorDataStorage sensorDataStorage = new SensorDataStorage(activity);
        ArrayList<SensorEvent> sensorEvents = sensorDataStorage.getEvents(eventType.name, profileName);

        LimitDataStorage limitDataStorage = new LimitDataStorage(activity);
        boolean isHorizontale = limitDataStorage.getIsHorizontal(profileName);

        // calculate gravity limits
        float limitGMin, limitGMax;
        // For IMPACT and ANGLE the user value is the lower g bound, e.g. 2.5 with the type's own
        // upper bound; for other types the type's lower bound is kept and the user value becomes
        // the upper bound.
        switch (eventType) {
            case IMPACT:
            case ANGLE:
                limitGMin = falseAlarmData.getGValue();
                limitGMax = eventType.limitGMax;
                break;
            default:
                limitGMin = eventType.limitGMin;
                limitGMax = falseAlarmData.getGValue();
        }

        // Time differences below are divided by 1E06 before being compared with this limit and
        // timeBetweenEvents, e.g. a difference of 3,000,000,000 counts as 3000.
        long limitTLoc = falseAlarmData.getTValue();
        // startT is the first hit of the open run and newT its latest hit; both 0 means no run is
        // open.
        long newT = 0L, startT = 0L;
        for (int i=0; i<sensorEvents.size(); i++) {
            final SensorEvent sensorEvent = sensorEvents.get(i);
            boolean possibleAlarm = EventAnalyser.analyse(sensorEvent, eventType, limitGMin, limitGMax, isHorizontale);
            final long currentT = sensorEvent.getTime();
            if (possibleAlarm) {
                // A zero duration limit counts every single hit.
                if (limitTLoc == 0L)
                    resultCounter++;
                else if (startT != 0L) { // check times
                    // Example with limit 1000 and timeBetweenEvents 200 after scaling: hits at
                    // 100, 250, 400 … 1100 each continue the run, and at 1100 the span 1000
                    // reaches the limit, so one alarm is counted and the run closes.
                    if (((currentT - newT)/1E06) <= eventType.timeBetweenEvents) {
                        if (((currentT - startT)/1E06) >= limitTLoc) {
                            startT = 0L;
                            newT = 0L;
                            resultCounter++;
                        } else {
                            newT = currentT;
                        }
                    } else {
                        // A gap too long ends the run; it still counts if its span already reached
                        // the limit, and the current hit starts a new run.
                        if (((newT - startT)/1E06) >= limitTLoc) {
                            resultCounter++;
                        }
                        startT = currentT;
                        newT = startT;
                    }
                } else {
                    startT = currentT;
                    newT = startT;
                }
            } else {
                // A non-hit closes any open run, counting it if its span reached the limit; with
                // no run open both times are 0, so nothing is counted.
                if (limitTLoc != 0L && ((newT - startT)/1E06) >= limitTLoc) {
                    resultCounter++;
                }
                startT = 0L;
                newT = 0L;
            }
        }



        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

}
