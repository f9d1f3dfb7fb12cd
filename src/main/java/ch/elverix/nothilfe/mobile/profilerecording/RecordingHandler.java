/*
 * Receives sensor events on the handler's looper thread and turns them into database rows for one
 * profile. The constructor looks up the profile id, clears that profile's earlier rows and builds
 * three RecordingEventTimeHandler instances that share the open database. onSensorChanged then
 * routes samples by type: accelerometer samples go to the freefall handler, linear-acceleration
 * samples go to the impact and motionless handlers, and magnetic samples feed an orientation
 * calculation that writes every 51st valid result to the Angle table. stopRecording flips a
 * volatile flag, after which events are ignored.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.ElveRixDbHelper;

/**
 * Workthread
 */
public final class RecordingHandler extends Handler implements SensorEventListener {

    /**
     * Resolved once from the profile name in shared preferences; every row written here carries
     * it.
     */
    private final int profileNameId;

    private float[] rotationMatrix = new float[16];
    private float[] orientation = new float[4];
    /**
     * Newest accelerometer and magnetic readings, which start as zeros; calculateAngle combines
     * the two.
     */
    private float[] lastAccels;
    private float[] lastMagFields;

    private RecordingEventTimeHandler freefall;
    private RecordingEventTimeHandler impact;
    private RecordingEventTimeHandler motionless;

    /**
     * Volatile because stopRecording is called from another thread while events are handled on the
     * looper thread.
     */
    private volatile boolean isRecording = true;

    // number of angle samples since the last one was saved
    private int eventAngleCounter;

    private SQLiteDatabase db;


    public RecordingHandler(Context context, Looper looper) {

        super(looper);

        // Static counter shared with RecordingService, reset for each new recording and raised by
        // saveValueIntoDb.
        RecordingService.countNumberOfEntries = 0;
        eventAngleCounter = 0;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(context);
        db = dbHelper.getWritableDatabase();

        SharedPreferences sharedPref = context.getSharedPreferences("ch.elverix.nothilfe.mobile", Context.MODE_PRIVATE);
        String profileName = sharedPref.getString("profileName", "");

        ProfileDataStorage profileDataStorage = new ProfileDataStorage(context);
        profileNameId = profileDataStorage.getId(profileName);

        // delete values from db, will be overwritten anyways
        for (String s : ElveRixConst.EVENTNAMES)
            db.delete(s, "profileNameId LIKE ?", new String[] { String.valueOf(profileNameId) });

        // create instances of RecordingEventTimeHandler for each event
        freefall = new RecordingEventTimeHandler(ElveRixConst.EventType.FREEFALL, db, String.valueOf(profileNameId));
        impact = new RecordingEventTimeHandler(ElveRixConst.EventType.IMPACT, db, String.valueOf(profileNameId));
        motionless = new RecordingEventTimeHandler(ElveRixConst.EventType.MOTIONLESS, db, String.valueOf(profileNameId));

        // init array
        lastAccels = new float[3];
        lastMagFields = new float[3];
    }

    protected void stopRecording() {
        isRecording = false;
    }

    @Override
    public void handleMessage(Message msg) {

    }


    // resulting values in given time cycle
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (isRecording) {

            int eventType = event.sensor.getType();

            if (eventType == Sensor.TYPE_ACCELEROMETER) {
                freefall.handleEvent(event);
                System.arraycopy(event.values, 0, lastAccels, 0, 3);
            }

            if (eventType == Sensor.TYPE_LINEAR_ACCELERATION) {
                impact.handleEvent(event);
                motionless.handleEvent(event);
            }

            // The angle is computed only on magnetic events, each time using whatever
            // accelerometer reading arrived last.
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, lastMagFields, 0, 3);
                // save angle event in db
                calculateAngle(event.timestamp);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    private void calculateAngle(long eventTimestamp) {
        // getRotationMatrix returns false when the acceleration is too small to give a gravity
        // direction, as with the initial zero readings; such samples are skipped and not counted.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, lastAccels, lastMagFields)) {
            SensorManager.getOrientation(rotationMatrix, orientation);
            float azimuthInDegrees = orientation[0] * (180f / (float) Math.PI);
            float pitchInDegrees = orientation[1] * (180f / (float) Math.PI);
            float rollInDegrees = orientation[2] * (180f / (float) Math.PI);

            // Post-increment compares the old value: calls that see 0 to 49 only count, and the
            // call that sees 50 saves and resets, so one of each 51 successful results is stored.
            // Pitch goes into x, roll into y and azimuth into z.
            if (eventAngleCounter++ == 50) {
                saveValueIntoDb(eventTimestamp, pitchInDegrees, rollInDegrees, azimuthInDegrees, SensorDataContract.SensorData.TABLE_NAME_ANGLE);
                eventAngleCounter = 0;
            }
        }
    }

    void saveValueIntoDb(long timestamp, float x, float y, float z, String tableName) {
        db.insert(tableName, null, getContentValuesFromEvent(timestamp, x, y, z));

        // Raised after every insert call, whatever db.insert returned.
        RecordingService.countNumberOfEntries++;
    }

    private ContentValues getContentValuesFromEvent(long timestamp, float x, float y, float z) {
        ContentValues values = new ContentValues();
        // The id is stored in its string form; the deletes in the constructor and in
        // SensorDataStorage match it with LIKE on that same text.
        values.put(SensorDataContract.SensorData.COLUMN_NAME_PROFILENAMEID, String.valueOf(profileNameId));
        values.put(SensorDataContract.SensorData.COLUMN_NAME_TIMESTAMP, timestamp);
        values.put(SensorDataContract.SensorData.COLUMN_NAME_X, x);
        values.put(SensorDataContract.SensorData.COLUMN_NAME_Y, y);
        values.put(SensorDataContract.SensorData.COLUMN_NAME_Z, z);
        return values;
    }
}
