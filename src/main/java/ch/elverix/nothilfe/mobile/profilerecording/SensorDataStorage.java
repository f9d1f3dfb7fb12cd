/*
 * Reads and deletes the per-profile rows of the sensor sample tables. Each public method opens its
 * own writable database and maps the profile name to its id through ProfileDataStorage. It filters
 * rows by matching the id text with LIKE and closes the database in a finally block, so an
 * instance holds only the Context between calls.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.elverix.nothilfe.mobile.ElveRixConst;
import ch.elverix.nothilfe.mobile.ElveRixDbHelper;
import ch.elverix.nothilfe.mobile.profilerecording.SensorDataContract.SensorData;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.SensorEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SensorDataStorage {

    // projection for database request
    private static final String[] DB_PROJECTION = {
            SensorData.COLUMN_NAME_TIMESTAMP,
            SensorData.COLUMN_NAME_X,
            SensorData.COLUMN_NAME_Y,
            SensorData.COLUMN_NAME_Z
    };

    private Context context;

    public SensorDataStorage(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when the profile has no rows; table goes straight into the query, so
     * it should be one of the SensorData table names.
     */
    public ArrayList<SensorEvent> getEvents(String table, String profileName) {
        ArrayList<SensorEvent> events = new ArrayList<>();

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        Cursor cursor = db.query(
                table,                           // The table to query
                DB_PROJECTION,                   // The columns to return
                SensorData.COLUMN_NAME_PROFILENAMEID + " LIKE ?",   // The columns for the WHERE clause
                new String[]{String.valueOf(profileNameId)},        // The values for the WHERE clause
                null,                            // group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );

        try {
            SensorEvent event;

            int timestampIndex = cursor.getColumnIndex(SensorData.COLUMN_NAME_TIMESTAMP);
            int xIndex = cursor.getColumnIndex(SensorData.COLUMN_NAME_X);
            int yIndex = cursor.getColumnIndex(SensorData.COLUMN_NAME_Y);
            int zIndex = cursor.getColumnIndex(SensorData.COLUMN_NAME_Z);

            // moveToFirst fails on an empty cursor, so the count check keeps the do-while from
            // reading a missing first row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    event = new SensorEvent(cursor.getLong(timestampIndex), cursor.getFloat(xIndex), cursor.getFloat(yIndex), cursor.getFloat(zIndex));
                    events.add(event);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before the database, and both are closed even when reading a
            // row throws.
            cursor.close();
            db.close();
        }

        // sort events in ascending order based on their timestamp
        Collections.sort(events, new Comparator<SensorEvent>() {
            @Override
            public int compare(SensorEvent lhs, SensorEvent rhs) {
                // Compares the long times directly instead of subtracting, which could overflow an
                // int. Equal times return 0, and Collections.sort is stable, so such events keep
                // query order; times 300, 100, 200 come out as 100, 200, 300.
                if (lhs.getTime() == rhs.getTime()) {
                    return 0;
                } else {
                    return lhs.getTime() < rhs.getTime() ? -1 : 1;
                }
            }
        });

        return events;
    }

    /**
     * Deletes from each table listed in ElveRixConst.EVENTNAMES and returns the summed row count,
     * which is 0 when nothing matched.
     */
    public int deleteProfile(String profileName) {

        int entriesDeleted = 0;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        try {
            // delete values for each event
            for (String s : ElveRixConst.EVENTNAMES)
                entriesDeleted += db.delete(s, SensorData.COLUMN_NAME_PROFILENAMEID + " LIKE ?", new String[]{String.valueOf(profileNameId)});
        } finally {
            db.close();
        }

        return entriesDeleted;
    }
}
