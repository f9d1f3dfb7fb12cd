package ch.elverix.nothilfe.mobile.profilerecording.dataanalysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.elverix.nothilfe.mobile.ElveRixDbHelper;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileDataStorage;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.LimitDataContract.LimitData;

/**
 * Class used to save the G- and T-values for each event
 */
public class LimitDataStorage {

    /**
     * LIKE compares case-insensitively for ASCII in SQLite, and treats % and _ in an event name as
     * wildcards. Event names should therefore avoid those characters.
     */
    private final String profileNameIdEventSelection = LimitData.COLUMN_NAME_PROFILENAMEID + " LIKE ?" + " AND " + LimitData.COLUMN_NAME_EVENT + " LIKE ?";
    private final String profileNameIdSelection = LimitData.COLUMN_NAME_PROFILENAMEID + " LIKE ?";
    private Context context;

    public LimitDataStorage(Context context) {
        this.context = context;
    }

    /**
     * Insert-or-update keyed by profile and event: all fields are written in one call. The
     * existence check and the write are separate statements, not one transaction.
     */
    public void saveValue(String profileName, String event, boolean activated, float value, int time) {

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        String[] selectionArgs = {String.valueOf(profileNameId), event};

        ContentValues values = new ContentValues();
        values.put(LimitData.COLUMN_NAME_PROFILENAMEID, profileNameId);
        values.put(LimitData.COLUMN_NAME_EVENT, event);
        // The flag is stored as 1 or 0.
        values.put(LimitData.COLUMN_NAME_ACTIVATED, activated ? 1 : 0);
        values.put(LimitData.COLUMN_NAME_VALUE, value);
        values.put(LimitData.COLUMN_NAME_TIME, time);

        String[] selectionArgs2 = {String.valueOf(profileNameId), event};

        // check if item already exists in db
        Cursor cursor = db.query(
                LimitData.TABLE_NAME_LIMITS,                          // The table to query
                new String[] { LimitData._ID },  // The columns to return
                profileNameIdEventSelection,                    // The columns for the WHERE clause
                selectionArgs2,                 // The values for the WHERE clause
                null,                                 // don't group the rows
                null,                                 // don't filter by row groups
                null                                  // The sort order
        );

        try {
            if(cursor.getCount() > 0) {
                // The update also rewrites profileNameId and event, with the same values the
                // selection matched.
                db.update(LimitData.TABLE_NAME_LIMITS, values, profileNameIdEventSelection, selectionArgs);
            } else {
                db.insert(LimitData.TABLE_NAME_LIMITS, null, values);
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Insert-or-update of the single Position row for the profile. true is stored as 1, meaning
     * horizontal.
     */
    public void saveOrientation(String profileName, boolean os) {

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        String[] selectionArgs = {String.valueOf(profileNameId)};

        // check if item already exists in db
        Cursor cursor = db.query(
                LimitData.TABLE_NAME_POSITION,                          // The table to query
                new String[] { LimitData._ID },           // The columns to return
                profileNameIdSelection,                   // The columns for the WHERE clause
                selectionArgs,               // The values for the WHERE clause
                null,                              // don't group the rows
                null,                              // don't filter by row groups
                null                               // The sort order
        );

        try {
            ContentValues values = new ContentValues();
            values.put(LimitData.COLUMN_NAME_PROFILENAMEID, profileNameId);
            values.put(LimitData.COLUMN_NAME_POSITION, os ? 1 : 0);

            if(cursor.getCount() > 0) {
                db.update(LimitData.TABLE_NAME_POSITION, values, profileNameIdSelection, selectionArgs);
            } else {
                db.insert(LimitData.TABLE_NAME_POSITION, null, values);
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns the value column for the profile and event, or 0 if there is no row. If several rows
     * match, the first one returned by the query is used.
     */
    public float getGValue(String profileName, String event) {

        float value = 0;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // set database projection
        String[] projection = {
                LimitData.COLUMN_NAME_VALUE
        };

        Cursor cursor = db.query(
                LimitData.TABLE_NAME_LIMITS,                          // The table to query
                projection,                      // The columns to return
                profileNameIdEventSelection,                    // The columns for the WHERE clause
                new String[] {String.valueOf(profileNameId), event},                 // The values for the WHERE clause
                null,                            // group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );

        try {
            int gIndex = cursor.getColumnIndex(projection[0]);

            // On an empty cursor this returns false; the count check below keeps that row from
            // being read.
            cursor.moveToFirst();

            // default values already set...
            if (cursor.getCount() > 0) {
                value =  cursor.getFloat(gIndex);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return value;
    }

    /**
     * Returns the time column for the profile and event, or 0 if there is no row.
     */
    public int getTValue(String profileName, String event) {

        int value = 0;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // set database projection
        String[] projection = {
                LimitData.COLUMN_NAME_TIME
        };

        Cursor cursor = db.query(
                LimitData.TABLE_NAME_LIMITS,                          // The table to query
                projection,                      // The columns to return
                profileNameIdEventSelection,                    // The columns for the WHERE clause
                new String[] { String.valueOf(profileNameId), event },                 // The values for the WHERE clause
                null,                            // group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );

        try {
            int tIndex = cursor.getColumnIndex(projection[0]);

            cursor.moveToFirst();

            // if no values in db are avaliable set default value
            if (cursor.getCount() > 0) {
                value = cursor.getInt(tIndex);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return value;
    }

    /**
     * Returns false if there is no row, or if the stored value is anything other than 1.
     */
    public boolean getIsActivated(String profileName, String event) {

        boolean value = false;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // set database projection
        String[] projection = {
                LimitData.COLUMN_NAME_ACTIVATED
        };

        Cursor cursor = db.query(
                LimitData.TABLE_NAME_LIMITS,                          // The table to query
                projection,                      // The columns to return
                profileNameIdEventSelection,                    // The columns for the WHERE clause
                new String[] { String.valueOf(profileNameId), event },                 // The values for the WHERE clause
                null,                            // group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );

        try {
            int isActivatedIndex = cursor.getColumnIndex(projection[0]);

            cursor.moveToFirst();

            if(cursor.getCount() > 0){
                value = cursor.getInt(isActivatedIndex) == 1;
            }
        } finally {
            cursor.close();
            db.close();
        }

        return value;
    }

    /**
     * Returns false, i.e. vertical, when the profile has no Position row.
     */
    public boolean getIsHorizontal(String profileName) {

        boolean value = false;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // set database projection
        String[] projection = {
                LimitData.COLUMN_NAME_POSITION
        };

        Cursor cursor = db.query(
                LimitData.TABLE_NAME_POSITION,                          // The table to query
                projection,                      // The columns to return
                profileNameIdSelection,                    // The columns for the WHERE clause
                new String[] { String.valueOf(profileNameId) },                 // The values for the WHERE clause
                null,                            // group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );

        try {
            int isHorizontalIndex = cursor.getColumnIndex(projection[0]);

            cursor.moveToFirst();

            if(cursor.getCount() > 0){
                value = cursor.getInt(isHorizontalIndex) == 1;
            }
        } finally {
            cursor.close();
            db.close();
        }

        return value;
    }

    /**
     * Updates only the activated flag. If no row matches, it inserts one with just flag, event and
     * profile id; value and time stay NULL. Returns the number of rows updated, or after an insert
     * the new row id cast to int (-1 if the insert failed).
     */
    public int updateActivated(String profileName, String event, boolean activated) {

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // Which row to update, based on the ID
        String[] selectionArgs = { String.valueOf(profileNameId), event };

        ContentValues values = new ContentValues();
        values.put(LimitData.COLUMN_NAME_ACTIVATED, activated ? 1 : 0);

        int count;

        try {
            count = db.update(
                    LimitData.TABLE_NAME_LIMITS,
                    values,
                    profileNameIdEventSelection,
                    selectionArgs);

            if (count == 0) {
                values.put(LimitData.COLUMN_NAME_EVENT, event);
                // The id goes in as a string here but as an int in saveValue. The column's INTEGER
                // affinity stores both as the same integer, so the selection still matches.
                values.put(LimitData.COLUMN_NAME_PROFILENAMEID, String.valueOf(profileNameId));

                // Insert the new row, returning the primary key value of the new row
                count = (int) db.insert(LimitData.TABLE_NAME_LIMITS, null, values);
            }
        } finally {
            db.close();
        }

        return count;
    }

    /**
     * Overload for the value column. The float parameter type is what picks it: passing an int
     * selects the time overload below instead. Return value follows updateActivated.
     */
    public int updateValue(String profileName, String event, float value) {

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // Which row to update, based on the ID
        String[] selectionArgs = { String.valueOf(profileNameId), event };

        ContentValues values = new ContentValues();
        values.put(LimitData.COLUMN_NAME_VALUE, value);

        int count;

        try {
            count = db.update(
                    LimitData.TABLE_NAME_LIMITS,
                    values,
                    profileNameIdEventSelection,
                    selectionArgs);

            if (count == 0) {
                values.put(LimitData.COLUMN_NAME_EVENT, event);
                values.put(LimitData.COLUMN_NAME_PROFILENAMEID, String.valueOf(profileNameId));

                // Insert the new row, returning the primary key value of the new row
                count = (int) db.insert(LimitData.TABLE_NAME_LIMITS, null, values);
            }
        } finally {
            db.close();
        }

        return count;
    }

    /**
     * Overload for the time column, chosen whenever the third argument is an int. Return value
     * follows updateActivated.
     */
    public int updateValue(String profileName, String event, int time) {

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        // Which row to update, based on the ID
        String[] selectionArgs = { String.valueOf(profileNameId), event };

        ContentValues values = new ContentValues();
        values.put(LimitData.COLUMN_NAME_TIME, time);

        int count;

        try {
            count = db.update(
                    LimitData.TABLE_NAME_LIMITS,
                    values,
                    profileNameIdEventSelection,
                    selectionArgs);

            if (count == 0) {
                values.put(LimitData.COLUMN_NAME_EVENT, event);
                values.put(LimitData.COLUMN_NAME_PROFILENAMEID, String.valueOf(profileNameId));

                // Insert the new row, returning the primary key value of the new row
                count = (int) db.insert(LimitData.TABLE_NAME_LIMITS, null, values);
            }
        } finally {
            db.close();
        }

        return count;
    }

    /**
     * Removes the profile's rows from both Limits and Position and returns the combined count.
     */
    public int deleteProfile(String profileName) {

        int entriesDeleted = 0;

        ElveRixDbHelper dbHelper = new ElveRixDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ProfileDataStorage storage = new ProfileDataStorage(this.context);
        int profileNameId = storage.getId(profileName);

        String[] selectionArgs = { String.valueOf(profileNameId) };

        try {
            entriesDeleted += db.delete(LimitData.TABLE_NAME_LIMITS, profileNameIdSelection, selectionArgs);
            entriesDeleted += db.delete(LimitData.TABLE_NAME_POSITION, profileNameIdSelection, selectionArgs);
        } finally {
            db.close();
        }

        return entriesDeleted;
    }
}
