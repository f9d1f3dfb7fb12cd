/*
 * Holds the names and SQL text for the four sensor sample tables, which share one schema: a row
 * id, the profile id, a timestamp and three REAL values x, y and z. The Angle table receives
 * pitch, roll and azimuth in x, y and z.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.provider.BaseColumns;

public class SensorDataContract {

    public SensorDataContract() {}

    /* Inner class that defines the table contents */
    public static class SensorData implements BaseColumns {

        public static final String TABLE_NAME_FREEFALL = "Freefall";
        public static final String TABLE_NAME_IMPACT = "Impact";
        public static final String TABLE_NAME_MOTIONLESS = "Motionless";
        public static final String TABLE_NAME_ANGLE = "Angle";

        public static final String COLUMN_NAME_PROFILENAMEID = "profileNameId";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_X = "x";
        public static final String COLUMN_NAME_Y = "y";
        public static final String COLUMN_NAME_Z = "z";

        private static final String INT_TYPE = "INTEGER";
        private static final String FLOAT_TYPE = "REAL";
        private static final String COMMA_SEP = ", ";

        /**
         * The table name is concatenated unquoted, so it must be a plain identifier; for "Angle"
         * the result is "CREATE TABLE Angle (_id INTEGER PRIMARY KEY,profileNameId INTEGER,
         * timestamp INTEGER, x REAL, y REAL, z REAL);".
         */
        public static String generateCreateEntries(String tableName) {
            String SQL_CREATE_ENTRIES =
                    "CREATE TABLE " + tableName + " (" +
                            SensorData._ID + " INTEGER PRIMARY KEY," +
                            SensorData.COLUMN_NAME_PROFILENAMEID + " " + INT_TYPE + COMMA_SEP +
                            SensorData.COLUMN_NAME_TIMESTAMP + " " + INT_TYPE + COMMA_SEP +
                            SensorData.COLUMN_NAME_X + " " + FLOAT_TYPE + COMMA_SEP +
                            SensorData.COLUMN_NAME_Y + " " + FLOAT_TYPE + COMMA_SEP +
                            SensorData.COLUMN_NAME_Z + " " + FLOAT_TYPE + ");";

            return SQL_CREATE_ENTRIES;
        }

        /**
         * IF EXISTS lets the drop run when the table was never created.
         */
        public static String generateDeleteEntries(String tableName) {
            String SQL_DELETE_ENTRIES =
                    "DROP TABLE IF EXISTS " + tableName;

            return SQL_DELETE_ENTRIES;
        }
    }
}
