package ch.elverix.nothilfe.mobile.profilerecording.dataanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import ch.elverix.nothilfe.mobile.ElveRixConst.EventType;
import ch.elverix.nothilfe.mobile.AsyncTaskProgress;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Time10sSBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Time24hSBChangeListener;
import ch.elverix.nothilfe.mobile.gui.eventvisualization.Time500msSBChangeListener;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileRecordingFinishActivity;
import ch.elverix.nothilfe.mobile.profilerecording.SensorDataStorage;

import java.util.ArrayList;

/**
 * Derives per-profile G and T limits for FREEFALL, IMPACT, MOTIONLESS and ANGLE from recorded
 * sensor events, and writes one limit row and one orientation flag per event type to
 * LimitDataStorage.
 */
public class RecordingDataAnalysis
        extends AsyncTaskProgress<Void, Void, Void> {
    private boolean validOrientation = false;
    private boolean horizontalOrientation = false;
    private SensorDataStorage sensorDataStorage;
    private LimitDataStorage limitDataStorage;
    private String profileName;
    private Activity activity;

    public RecordingDataAnalysis(Activity activity, String prompt) {
        super(activity, prompt);
        this.activity = activity;

        SharedPreferences sharedPrefs = activity.getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);
        profileName = sharedPrefs.getString("profileName", "");

        limitDataStorage = new LimitDataStorage(activity);
        sensorDataStorage = new SensorDataStorage(activity);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(activity instanceof ProfileRecordingFinishActivity) {
            ((ProfileRecordingFinishActivity) activity).updateVisualisation();
        }
    }

    protected Void doInBackground(Void... param) {
        analyseEvent(EventType.FREEFALL);
        analyseEvent(EventType.IMPACT);
        analyseEvent(EventType.MOTIONLESS);

        // ANGLE must run last, because analyseAngle sets horizontalOrientation and
        // getTimeFromEvents passes it to EventAnalyser. The three earlier types are analysed with
        // it still false.
        ArrayList<SensorEvent> angleEvents = sensorDataStorage.getEvents(EventType.ANGLE.name, profileName);
        analyseAngle(angleEvents);

        return null;
    }

    private void analyseAngle(ArrayList<SensorEvent> angleEvents) {
        int horizontal = 0;
        int vertical = 0;

        // An event can count toward neither side, so both counts can stay zero.
        for(SensorEvent e : angleEvents) {
            float x = Math.abs(e.getX());
            float y = Math.abs(e.getY());

            if(x > 60) {
                horizontal++;
            }

            if(x < 30 && y > 60 && y < 120) {
                vertical++;
            }
        }

        if(horizontal > vertical) {
            horizontalOrientation = false;
            validOrientation = true;
            analyseEvent(EventType.ANGLE);
        } else if(vertical > horizontal) {
            horizontalOrientation = true;
            validOrientation = true;
            analyseEvent(EventType.ANGLE);
        } else {
            storeValue(EventType.ANGLE);
        }
    }

    private void analyseEvent(EventType type) {
        //get event list from db
        ArrayList<SensorEvent> eventList = sensorDataStorage.getEvents(type.name, profileName);

        Pair<Float, Float> values = null;
        // Searches run from narrowest to widest. FREEFALL and IMPACT relax the G range before the
        // T range, MOTIONLESS and ANGLE relax T before G, and searchValue (full G, full T) is the
        // last resort.
        if(eventList.size() > 0) {
            //Search over all possible values
            values = searchRecGRecTValue(eventList, type);
            switch(type) {
                case FREEFALL:
                case IMPACT:
                    if (values == null) {
                        values = searchRecTValue(eventList, type);
                    }
                    if (values == null) {
                        values = searchRecGValue(eventList, type);
                    }
                    break;
                case MOTIONLESS:
                case ANGLE:
                    if (values == null) {
                        values = searchRecGValue(eventList, type);
                    }
                    if (values == null) {
                        values = searchRecTValue(eventList, type);
                    }
                    break;
                default:
                    //Do nothing
                    break;
            }
            if (values == null) {
                values = searchValue(eventList, type);
            }
        }
        if(values != null) {
            boolean vb = false;
            int dB = 0;

            float g = values.first;
            float t = values.second;

            // t can exceed limitTMax because getTimeFromEvents also accepts sequences longer than
            // the type's maximum. Such a result is stored but flagged invalid.
            vb = t <= type.limitTMax;

            if(!vb) {
                int tMax = type.limitTMax;
            }

            // The stored T is the int from the matching time-scale adjustValue, not the raw
            // milliseconds.
            switch (type) {
                case FREEFALL:
                    dB = Time10sSBChangeListener.adjustValue((float) values.second);
                    break;
                case IMPACT:
                    dB = Time500msSBChangeListener.adjustValue((float) values.second);
                    break;
                case MOTIONLESS:
                case ANGLE:
                    dB = Time24hSBChangeListener.adjustValue((float) values.second);
                    break;
                default:
                    //Do nothing
                    break;
            }

            storeValue(type, vb, g, dB);
        } else {
            //no values found! writing standard min and max values
            //still write to db, so it is used in analysis
            storeValue(type);
        }
    }

    /**
     * Used when no search produced a result. FREEFALL and MOTIONLESS store the maximum G, IMPACT
     * and ANGLE the minimum G, all with the minimum T. Unlike the other overload, this saves the
     * current horizontalOrientation for every type.
     */
    private void storeValue(EventType type) {
        boolean isValid = true;
        float g = 0F;
        int t = 0;
        switch (type) {
            case FREEFALL:
            case MOTIONLESS:
                isValid = true;
                g = type.limitGMax;
                t = type.limitTMin;
                break;
            case IMPACT:
                isValid = true;
                g = type.limitGMin;
                t = type.limitTMin;
                break;
            case ANGLE:
                isValid = validOrientation;
                g = type.limitGMin;
                t = type.limitTMin;
                break;
            default:
                //do nothing
        }
        limitDataStorage.saveValue(profileName, type.name, isValid, g, t);
        limitDataStorage.saveOrientation(profileName, horizontalOrientation);
        Log.d(getClass().getSimpleName(), type.name + ": Wrote into db: " + profileName + "; " + type.name + "; " + isValid + "; " + g + "; " + t + "; isHorizontal: " + horizontalOrientation);
    }

    /**
     * The orientation saved here is true only for ANGLE with horizontalOrientation set. Every
     * other type saves false.
     */
    private void storeValue(EventType type, boolean isValid, float g, int t) {
        boolean isHorizontal = false;
        if(type == EventType.ANGLE) {
            if(horizontalOrientation) {
                isHorizontal = true;
            }
        }
        limitDataStorage.saveValue(profileName, type.name, isValid, g, t);
        limitDataStorage.saveOrientation(profileName, isHorizontal);
        Log.d(getClass().getSimpleName(), type.name + ": Wrote into db: " + profileName + "; " + type.name + "; " + isValid + "; " + g + "; " + t + "; isHorizontal: " + isHorizontal);
    }

    /**
     * Searches the recommended G and T ranges
     *
     * @param events List of all sensor events in the datbase
     * @param type Event type
     * @return Limits as a pair with G first and T second. If no values found returns null
     */
    private Pair<Float, Float> searchRecGRecTValue(ArrayList<SensorEvent> events, EventType type) {
        Pair<Float, Float> values;
        //search recommended G range within recommended T range
        values = searchForEvents(events, type, type.limitGLow, type.limitGHigh, type.limitGStep, type.limitTLow, type.limitTHigh);
        return values;
    }

    private Pair<Float, Float> searchRecGValue(ArrayList<SensorEvent> eventList, EventType type) {
        Pair<Float, Float> values;

        //search recommended G range within full T range
        values = searchForEvents(eventList, type, type.limitGLow, type.limitGHigh, type.limitGStep, type.limitTMin, type.limitTMax);

        return values;
    }

    private Pair<Float, Float> searchRecTValue(ArrayList<SensorEvent> eventList, EventType type) {
        Pair<Float, Float> values;

        //search full G range within recommended T range
        values = searchForEvents(eventList, type, type.limitGMin, type.limitGMax, type.limitGStep, type.limitTLow, type.limitTHigh);

        return values;
    }

    private Pair<Float, Float> searchValue(ArrayList<SensorEvent> eventList, EventType type) {
        Pair<Float, Float> values;

        //search full G range within full T range
        values = searchForEvents(eventList, type, type.limitGMin, type.limitGMax, type.limitGStep, type.limitTMin, type.limitTMax);

        return values;
    }

    /**
     *
     * @param eventList
     * @param type
     * @param gMin Value to be searched from
     * @param gMax Value where search ends
     * @param gStep Step size
     * @param tMin Value to be searched from
     * @param tMax Value where search ends
     * @return Pair of G and T values
     */
    private Pair<Float, Float> searchForEvents(ArrayList<SensorEvent> eventList, EventType type, float gMin, float gMax, float gStep, int tMin, int tMax) {
        // gStep must be positive, or one of the loops never ends. Because g accumulates in float,
        // the last step may fall just short of or past the end bound.
        float currentBestG = 0;
        double currentBestT = 0;
        boolean foundGoodResult = false;
        switch (type) {
            case FREEFALL:
            case MOTIONLESS:
                foundGoodResult = false;
                currentBestG = 0;
                // The window is gMin..g and its upper bound grows. The first g that yields a
                // qualifying sequence and passes the false-positive check wins.
                for (float g = gMin; g <= gMax; g += gStep) {
                    //first check if a leading, shorter sequence is found
                    Pair<Boolean, Double> time = getTimeFromEvents(eventList, type, tMin, tMax, gMin, g);
                    if (time.first) {
                        //true if sequence for this limits found
                        currentBestG = correctRange(type, g);
                        currentBestT = time.second;

                        //now check false positives
                        if (isValidResult(eventList, type, currentBestG, currentBestT)) {
                            foundGoodResult = true;
                            Log.d(getClass().getSimpleName(), type.name + ": Found good result, " + getRoundedFloat(currentBestG) + " - " + getRoundedFloat(currentBestT));
                            break;
                        }
                    }
                }
                break;
            case IMPACT:
            case ANGLE:
                foundGoodResult = false;
                currentBestG = 0;
                // The window is g..gMax and its lower bound falls from gMax, so the first hit is
                // the highest G that still yields a sequence.
                for (float g = gMax; g >= gMin; g -= gStep) {
                    //first check if a leading, shorter sequence is found
                    Pair<Boolean, Double> time = getTimeFromEvents(eventList, type, tMin, tMax, g, gMax);
                    if (time.first) {
                        //true if sequence for this limits found
                        currentBestG = correctRange(type, g);
                        currentBestT = time.second;

                        //now check false positives
                        if (isValidResult(eventList, type, currentBestG, currentBestT)) {
                            foundGoodResult = true;
                            Log.d(getClass().getSimpleName(), type.name + ": Found good result, " + getRoundedFloat(currentBestG) + " - " + getRoundedFloat(currentBestT));
                            break;
                        }
                    }
                }
                break;
            default:
                //do nothing
                break;
        }
        if(foundGoodResult) {
            // Both values are rounded to one decimal. A G of 0.46 is stored as 0.5.
            return new Pair<>(getRoundedFloat(currentBestG), getRoundedFloat(currentBestT));
        } else {
            return null;
        }
    }

    /**
     * The step back is skipped when it would pass limitGMin or limitGMax. It uses the type limits,
     * not the narrower gMin/gMax of the current search.
     */
    private float correctRange(EventType type, float g) {
        //move the value back by one step size, staying within the limits
        switch (type) {
            case FREEFALL:
            case MOTIONLESS:
                if((g - type.limitGStep) >= type.limitGMin) {
                    g -= type.limitGStep;
                }
                break;
            case IMPACT:
            case ANGLE:
                if(g + type.limitGStep <= type.limitGMax) {
                    g += type.limitGStep;
                }
                break;
            default:
                //do nothing
                break;
        }
        return g;
    }

    /**
     * Checks if found events have false positive sequences in the remaining g range
     * @param eventList All sensor events from the defined profile
     * @param type Event type to be checked
     * @param g Suggested g limit from analysis
     * @param t Suggested t limit from analysis
     * @return True if good result verified, false if false positive result found
     */
    private boolean isValidResult(ArrayList<SensorEvent> eventList, EventType type, float g, double t) {
        // For a type outside these cases the default pair stays, so the result counts as valid.
        Pair<Boolean, Double> time = new Pair<>(false, 0D);

        switch (type) {
            case FREEFALL:
            case MOTIONLESS:
                //use suggested time up to maximum time, lowest g up to suggested g
                time = getTimeFromEvents(eventList, type, t, type.limitTMax, type.limitGMin, g);
                break;
            case IMPACT:
            case ANGLE:
                //use suggested time up to maximum time, suggested g up to highest g
                time = getTimeFromEvents(eventList, type, t, type.limitTMax, g, type.limitGMax);
                break;
            default:
                //do nothing
                break;
        }

        // True only when no such sequence exists.
        return !time.first;
    }

    /**
     * Calculates the time the limits were violated
     * @param eventList All sensor datas for given profile
     * @param type Gound truth event type
     * @param tMin Start time limit
     * @param tMax End time limit for normal sequence
     * @param gMinLimit Low g limit
     * @param gMaxLimit High g limit
     * @return Pair with boolean for long sequence and a value for time in milliseconds
     */
    private Pair<Boolean, Double> getTimeFromEvents(ArrayList<SensorEvent> eventList, EventType type, double tMin, double tMax, float gMinLimit, float gMaxLimit) {
        // Returns (false, -1) when no sequence qualifies, including for an empty list.
        boolean longSequence = false;

        double sequenceTime = -1;
        if(eventList.size() > 0) {
            SensorEvent current;

            ArrayList<ArrayList<SensorEvent>> allSequences = new ArrayList<>();
            ArrayList<SensorEvent> sequence = new ArrayList<>();

            //Sort out first all events that are within the limits
            for (int i = 0; i < eventList.size(); i++) {
                // Events must be in time order, because sequence length is last minus first.
                // Events outside the G limits are skipped without ending a sequence. Only a gap
                // longer than timeBetweenEvents starts a new one.
                current = eventList.get(i);

                if (EventAnalyser.analyse(current, type, gMinLimit, gMaxLimit, horizontalOrientation)) {
                    //is within limits
                    if (sequence.size() == 0) {
                        //if sequence is empty the event starts a new one
                        sequence.add(current);
                    } else {
                        SensorEvent lastEvent = sequence.get(sequence.size()-1);

                        // Times are divided by 1,000,000, so a 250,000,000 difference counts as
                        // 250 ms.
                        if (((current.getTime() - lastEvent.getTime()) / 1000000D) <= type.timeBetweenEvents) {
                            //event close enough to last one, add to same sequence
                            sequence.add(current);
                        } else {
                            //gap between event too long, this belongs to a new sequence
                            allSequences.add(sequence);
                            sequence = new ArrayList<>();
                            sequence.add(current);
                        }
                    }
                }
            }

            // The last sequence is always added, even when empty, because the size check below
            // skips empty lists.
            allSequences.add(sequence);

            //Now this list contains all sequences with the defined g limits

            //find longest sequence that is between min time and max time or longer than the type's maximum time
            for (ArrayList<SensorEvent> seqList : allSequences) {
                if (seqList.size() > 0) {
                    SensorEvent first = seqList.get(0);
                    SensorEvent last = seqList.get(seqList.size() - 1);

                    // A one-event sequence has length 0, which qualifies only when tMin is at most
                    // 0.
                    double sequenceLength = (last.getTime() - first.getTime()) / 1000000D;

                    // A sequence qualifies if it fits tMin..tMax or is longer than the type's
                    // limitTMax, and only if it is longer than the best so far.
                    if (((tMin <= sequenceLength && sequenceLength <= tMax) | (sequenceLength > type.limitTMax)) && sequenceLength > sequenceTime) {
                        //true if sequence length is larger than current sequence length and between min and max limits
                        sequenceTime = sequenceLength;
                        longSequence = true;
                    }
                }
            }
        }
        return new Pair<>(longSequence, sequenceTime);
    }

    private float getRoundedFloat(float value) {
        //round all values to 1 digit and convert to float
        return (float) (Math.round(value*10D)/10D);
    }

    private float getRoundedFloat(double value) {
        //round all values to 1 digit and convert to float
        return (float) (Math.round(value*10D)/10D);
    }

}
