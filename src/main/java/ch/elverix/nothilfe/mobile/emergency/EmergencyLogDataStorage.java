package ch.elverix.nothilfe.mobile.emergency;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.elverix.nothilfe.mobile.ElveRixDbHelper;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileDataStorage;

import java.util.ArrayList;

/**
 * Read and write access to the emergency log table. Each method opens its own helper and database
 * and closes them before returning.
 */
public class EmergencyLogDataStorage {
    private Context context;

    public EmergencyLogDataStorage(Context context) {
        this.context = context;
    }

    public long saveLogEntry(String profileName, LogEntry logEntry) {
        ElveRixDbHelper mDbHelper = new ElveRixDbHelper(context);
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ProfileDataStorage profileDataStorage = new ProfileDataStorage(context);
        // The profile is stored as its id from the profile table, not as its name.
        int profileNameId = profileDataStorage.getId(profileName);

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_PROFILENAMEID, profileNameId);
        // The type is stored as its enum name and read back with valueOf. Renaming a constant
        // therefore makes old rows unreadable.
        values.put(EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_TYPE, logEntry.getType().name());
        values.put(EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_TIME, logEntry.getTime());
        values.put(EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_ENTRY, logEntry.getEntry());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(
                EmergencyLogDataContract.EmergencyLogData.TABLE_NAME,
                null,
                values);

        db.close();
        // newRowId is -1 if the insert failed.
        return newRowId;
    }

    public ArrayList<LogEntry> getAllEntries() {
        ElveRixDbHelper mDbHelper = new ElveRixDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ArrayList<LogEntry> list = new ArrayList<>();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_TYPE,
                EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_TIME,
                EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_ENTRY
        };

        // Sort desc so that you most recent entry is 0
        String sortOrder =
                EmergencyLogDataContract.EmergencyLogData.COLUMN_NAME_TIME + " DESC";

        // Sorted by time, newest first, and limited to 30 rows, so index 0 is the latest entry.
        Cursor cursor = db.query(
                EmergencyLogDataContract.EmergencyLogData.TABLE_NAME,     // The table to query
                projection,                               // The columns to return
                null,                                     // The columns for the WHERE clause
                null,                                     // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder,                                // The sort order
                String.valueOf(30)                                // Top 30 records
        );

        try {
            while (cursor.moveToNext()) {
                // valueOf throws IllegalArgumentException for a type name that is not in
                // LogEntryType. The finally block still closes the cursor and the database.
                EmergencyStartActivity.LogEntryType type = EmergencyStartActivity.LogEntryType.valueOf(cursor.getString(cursor.getColumnIndex(projection[0])));
                long time = cursor.getLong(cursor.getColumnIndex(projection[1]));
                String entry = cursor.getString(cursor.getColumnIndex(projection[2]));

                list.add(new LogEntry(type, time, entry));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    public void deleteOldEntries() {
        ElveRixDbHelper mDbHelper = new ElveRixDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            String id = EmergencyLogDataContract.EmergencyLogData._ID;
            // Keeps the 30 rows with the highest _ID, which are the last inserted, and deletes the
            // rest. The 30 matches the read limit in getAllEntries.
            db.execSQL("DELETE FROM " + EmergencyLogDataContract.EmergencyLogData.TABLE_NAME + " WHERE " + id + " NOT IN ( SELECT " + id + " FROM " + EmergencyLogDataContract.EmergencyLogData.TABLE_NAME + " ORDER BY " + id + " DESC LIMIT " + 30 + " )");
        } finally {
            db.close();
        }
    }

    public int deleteAllEntries() {
        ElveRixDbHelper mDbHelper = new ElveRixDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // A null where clause deletes every row. The return value is the number of rows removed.
        int deleted = db.delete(EmergencyLogDataContract.EmergencyLogData.TABLE_NAME,null,null);

        db.close();
        return deleted;
    }

    public int getTotalEntries() {
        ElveRixDbHelper mDbHelper = new ElveRixDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String[] projection = {
                EmergencyLogDataContract.EmergencyLogData._ID
        };

        Cursor cursor = db.query(
                EmergencyLogDataContract.EmergencyLogData.TABLE_NAME,     // The table to query
                projection,                               // The columns to return
                null,                                     // The columns for the WHERE clause
                null,                                     // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null,                                     // The sort order
                null                            // we don't necessary need a limit
        );

        try {
            // Counts all rows by fetching their ids. The count is read before the finally block
            // closes the cursor.
            return cursor.getCount();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Value of one log row: type, time and free text, fixed at construction.
     */
    public static class LogEntry {
        private EmergencyStartActivity.LogEntryType type;
        private long time;
        private String entry;

        public LogEntry(EmergencyStartActivity.LogEntryType type, long time, String entry) {
            this.type = type;
            this.time = time;
            this.entry = entry;
        }

        public EmergencyStartActivity.LogEntryType getType() {
            return type;
        }

        public long getTime() {
            return time;
        }

        public String getEntry() {
            return entry;
        }
    }
}
