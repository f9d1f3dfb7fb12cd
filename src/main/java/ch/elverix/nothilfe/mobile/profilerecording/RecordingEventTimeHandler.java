/*
 * Decides, for one event type, which sensor readings are stored in SQLite, and writes them to the
 * table named by eventType.name. A reading qualifies through a threshold test on the absolute axis
 * values, and with recordUsePythagoras it must also pass a vector-length test. Qualifying readings
 * are buffered from the first one until recordTimeInMs has passed. Then the buffer is flushed in
 * one transaction, and later readings of the same run go straight to the table, in counter mode
 * only every few readings. A non-qualifying reading drops the buffer and starts over.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEvent;

import ch.elverix.nothilfe.mobile.ElveRixConst;

import java.util.ArrayList;

/**
 * EventTimeHandler shall consume data from SensorEvents
 * to find out if it's relevant to be saved in database or not
 */
public class RecordingEventTimeHandler {

    private final SQLiteDatabase db;
    private ElveRixConst.EventType eventType;

    /**
     * Sensor timestamp, in nanoseconds, of the first qualifying reading in the current run; 0
     * means no run is open.
     */
    private long startEvent;
    /**
     * In counter mode it counts readings across both the buffer flush and the direct writes.
     */
    private int eventCounter = 0;
    /**
     * Null until the first qualifying reading arrives.
     */
    private ArrayList<ContentValues> tempEvents;

    private final String profileNameId;

    public RecordingEventTimeHandler(ElveRixConst.EventType eventType, SQLiteDatabase db,
                                     String profileNameId) {
        this.eventType = eventType;
        this.db = db;
        this.profileNameId = profileNameId;
    }

    public void handleEvent(SensorEvent event) {
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        float z = Math.abs(event.values[2]);
        long timestamp = event.timestamp;

        // Lower mode needs all three axes below recordGValue; otherwise one axis above it is
        // enough. With recordGValue 2 and values (0.5, -3, 1), upper mode is true because 3 > 2,
        // and lower mode is false.
        boolean valuesAreAboveDeterminedValue =
                (eventType.recordUseAndLowerDetection
                        ? (x < eventType.recordGValue) && (y < eventType.recordGValue)
                        && (z < eventType.recordGValue)
                        : (x > eventType.recordGValue) || (y > eventType.recordGValue)
                        || (z > eventType.recordGValue));

        // For (0.5, -3, 1) the length is sqrt(0.25 + 9 + 1) ≈ 3.2, tested against
        // recordPythagorasToReact.
        boolean valuesVectorLengthAreAboveDeterminedValue =
                eventType.recordUsePythagoras && (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)
                        + Math.pow(z, 2)) > eventType.recordPythagorasToReact);


        // True when the axis test and the length test disagree.
        boolean isValuesCongruent = valuesAreAboveDeterminedValue ^ valuesVectorLengthAreAboveDeterminedValue;

        // With recordUsePythagoras a reading passes only if both tests hold; without it, only the
        // axis test counts.
        if (valuesAreAboveDeterminedValue && !(eventType.recordUsePythagoras && isValuesCongruent)) {

            if (startEvent == 0) {
                startEvent = timestamp;
                tempEvents = new ArrayList<ContentValues>();
                tempEvents.add(getContentValuesFromEvent(timestamp, event.values[0], event.values[1], event.values[2]));
            }

            else if (((timestamp - startEvent) / 1000000.0) >= eventType.recordTimeInMs) {

                // Sensor timestamps are nanoseconds, and dividing by 1e6 gives milliseconds.
                // Readings 250000000 ns apart are 250 ms apart, which meets a 200 ms threshold.
                if (tempEvents.size() > 0) {
                    // If an insert throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls back the whole batch.
                    db.beginTransaction();
                    try {
                        for (ContentValues cv : tempEvents) {
                            if (eventType.recordUseOnlyCounter) {
                                // The post-increment compares the old value. With
                                // recordSaveOnlyCounter 2 the counter runs 0, 1, 2, the third
                                // reading is written and the counter resets, so one reading in
                                // three is kept.
                                if (eventCounter++ == eventType.recordSaveOnlyCounter) {
                                    db.insert(eventType.name, null, cv);
                                    RecordingService.countNumberOfEntries++;
                                    eventCounter = 0;
                                }
                            }

                            else {
                                db.insert(eventType.name, null, cv);
                                RecordingService.countNumberOfEntries++;
                            }
                        }

                        db.setTransactionSuccessful();
                    }

                    catch (Exception ex) {

                    }

                    finally {
                        db.endTransaction();
                    }

                    // Emptied so that later readings of this run skip the flush and are written
                    // directly.
                    tempEvents = new ArrayList<>();
                }

                if (eventType.recordUseOnlyCounter) {
                    if (eventCounter++ == eventType.recordSaveOnlyCounter) {
                        saveValueIntoDb(event, eventType.name);
                        eventCounter = 0;
                    }
                }

                else {
                    saveValueIntoDb(event, eventType.name);
                }
            }

            else {
                // Before the time threshold is reached, events are only buffered, signed as the
                // rows written directly.
                tempEvents.add(getContentValuesFromEvent(timestamp, event.values[0], event.values[1], event.values[2]));
            }
        }

        else {
            // The next qualifying reading opens a new run with a fresh buffer.
            startEvent = 0;
            eventCounter = 0;
            tempEvents = new ArrayList<>();
        }
    }

    private void saveValueIntoDb(SensorEvent event, String eventTypeName) {
        // Direct writes store the signed axis values and increase countNumberOfEntries.
        db.insert(eventTypeName, null, getContentValuesFromEvent(
                event.timestamp, event.values[0], event.values[1], event.values[2]));
        RecordingService.countNumberOfEntries++;
    }

    private ContentValues getContentValuesFromEvent(long timestamp, float x, float y, float z) {

        ContentValues cv = new ContentValues();
        cv.put("profileNameId", profileNameId);
        cv.put("timestamp", timestamp);
        cv.put("x", x);
        cv.put("y", y);
        cv.put("z", z);

        return cv;
    }

}
