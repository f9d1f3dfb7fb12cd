/*
 * Opens the app's SQLite database under the name and version from ElveRixConst and defines its
 * schema. onCreate builds the profile, emergency log, limits and position tables, plus one sensor
 * table per EVENTNAMES entry. Any version change, up or down, drops all of these tables and runs
 * onCreate again.
 */
package ch.elverix.nothilfe.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.elverix.nothilfe.mobile.emergency.EmergencyLogDataContract;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileDataContract;
import ch.elverix.nothilfe.mobile.profilerecording.SensorDataContract;
import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.LimitDataContract;

/**
 * Helper class to store data in SQL database
 */

public class ElveRixDbHelper extends SQLiteOpenHelper {

    public ElveRixDbHelper(Context context) {

        // A null factory selects the default cursor factory; Android runs the create, upgrade and
        // downgrade callbacks when the database is first opened, not here.
        super(context, ElveRixConst.DATABASE_NAME, null, ElveRixConst.DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ProfileDataContract.ProfileData.generateCreateEntry());
        db.execSQL(EmergencyLogDataContract.EmergencyLogData.generateCreateEntries());
        db.execSQL(LimitDataContract.LimitData.generateCreateEntryLimits());
        db.execSQL(LimitDataContract.LimitData.generateCreateEntryPosition());
        for (String event: ElveRixConst.EVENTNAMES){
            db.execSQL(SensorDataContract.SensorData.generateCreateEntries(event));
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ProfileDataContract.ProfileData.generateDeleteEntry());
        db.execSQL(EmergencyLogDataContract.EmergencyLogData.generateDeleteEntries());
        db.execSQL(LimitDataContract.LimitData.generateDeleteEntryLimits());
        db.execSQL(LimitDataContract.LimitData.generateDeleteEntryPosition());
        // The drops use the same EVENTNAMES array as creation, so a name removed from it leaves
        // its old table in place.
        for (String event: ElveRixConst.EVENTNAMES){
            db.execSQL(SensorDataContract.SensorData.generateDeleteEntries(event));
        }
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws, so delegating lets a lower version
        // rebuild the schema instead.
        onUpgrade(db, oldVersion, newVersion);
    }
}
