/*
 * Defines the SQLite schema for the emergency log: column name constants and builders for the
 * CREATE and DROP statements, with _ID from BaseColumns as the integer primary key.
 */
package ch.elverix.nothilfe.mobile.emergency;

import android.provider.BaseColumns;

public class EmergencyLogDataContract {

    public static class EmergencyLogData implements BaseColumns {
        public static final String TABLE_NAME = "EmergencyLog";

        public static final String COLUMN_NAME_PROFILENAMEID = "profileNameId";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_ENTRY = "entry";

        private static final String STRING_TYPE = "TEXT";
        private static final String INT_TYPE = "INTEGER";
        private static final String COMMA_SEP = ", ";

        /**
         * Builds "CREATE TABLE EmergencyLog (_id INTEGER PRIMARY KEY, profileNameId INTEGER, type
         * TEXT, time INTEGER, entry TEXT);" using the constants above, so renaming a constant
         * changes the schema.
         */
        public static String generateCreateEntries() {
            return "CREATE TABLE " + TABLE_NAME                      + " ("
                    + _ID                     + " " + INT_TYPE    + " PRIMARY KEY, "
                    + COLUMN_NAME_PROFILENAMEID          + " " + INT_TYPE + COMMA_SEP
                    + COLUMN_NAME_TYPE           + " " + STRING_TYPE  + COMMA_SEP
                    + COLUMN_NAME_TIME        + " " + INT_TYPE  + COMMA_SEP
                    + COLUMN_NAME_ENTRY                  + " " + STRING_TYPE
                    + ");";
        }

        /**
         * IF EXISTS lets the drop run without error on a database that has no log table.
         */
        public static String generateDeleteEntries() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }
    }

}
