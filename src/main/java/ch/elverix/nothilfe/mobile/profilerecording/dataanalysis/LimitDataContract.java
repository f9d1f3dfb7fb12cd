/*
 * Names and SQL text for two settings tables keyed by profile id. Limits keeps one row per profile
 * and event with an activation flag, a REAL value and an INTEGER time, and Position keeps the
 * profile's resting orientation. LimitDataStorage reads and writes both tables through these
 * names.
 */
package ch.elverix.nothilfe.mobile.profilerecording.dataanalysis;

import android.provider.BaseColumns;

public class LimitDataContract {

    /* Inner class that defines the table contents */
    public static class LimitData implements BaseColumns {

        public static final String TABLE_NAME_LIMITS = "Limits";
        public static final String TABLE_NAME_POSITION = "Position";

        public static final String COLUMN_NAME_PROFILENAMEID = "profileNameId";
        public static final String COLUMN_NAME_EVENT = "event";
        public static final String COLUMN_NAME_VALUE = "value";
        /**
         * Stored as 1 for active and 0 otherwise, since SQLite has no boolean column type.
         */
        public static final String COLUMN_NAME_ACTIVATED = "activated";
        public static final String COLUMN_NAME_TIME = "time";

        /**
         * LimitDataStorage writes 1 when the orientation is horizontal and 0 when it is not.
         */
        public static final String COLUMN_NAME_POSITION = "position";

        private static final String INT_TYPE = "INTEGER";
        private static final String FLOAT_TYPE = "REAL";
        private static final String STRING_TYPE = "TEXT";
        private static final String COMMA_SEP = ", ";

        /**
         * Column order in the resulting statement is _id, profileNameId, event, activated, value,
         * time; the profile id column is INTEGER while the event column is TEXT.
         */
        public static String generateCreateEntryLimits() {
            String SQL_CREATE_ENTRIES =
                    "CREATE TABLE " + LimitData.TABLE_NAME_LIMITS + " (" +
                            LimitData._ID + " INTEGER PRIMARY KEY, " +
                            LimitData.COLUMN_NAME_PROFILENAMEID + " " + INT_TYPE + COMMA_SEP +
                            LimitData.COLUMN_NAME_EVENT + " " + STRING_TYPE + COMMA_SEP +
                            LimitData.COLUMN_NAME_ACTIVATED + " " + INT_TYPE + COMMA_SEP +
                            LimitData.COLUMN_NAME_VALUE + " " + FLOAT_TYPE + COMMA_SEP +
                            LimitData.COLUMN_NAME_TIME + " " + INT_TYPE + ");";

            return SQL_CREATE_ENTRIES;
        }

        /**
         * Uses a literal ", " separator, the same text as COMMA_SEP.
         */
        public static String generateCreateEntryPosition() {
            String SQL_CREATE_ENTRIES =
                    "CREATE TABLE " + LimitData.TABLE_NAME_POSITION + " (" +
                            LimitData._ID + " INTEGER PRIMARY KEY, " +
                            LimitData.COLUMN_NAME_PROFILENAMEID + " " + INT_TYPE + ", " +
                            LimitData.COLUMN_NAME_POSITION + " " + INT_TYPE + ");";

            return SQL_CREATE_ENTRIES;
        }

        /**
         * IF EXISTS makes the drop succeed when the table is missing.
         */
        public static String generateDeleteEntryLimits() {

            String SQL_DELETE_ENTRIES =
                    "DROP TABLE IF EXISTS " + LimitData.TABLE_NAME_LIMITS;

            return SQL_DELETE_ENTRIES;
        }

        public static String generateDeleteEntryPosition() {

            String SQL_DELETE_ENTRIES =
                    "DROP TABLE IF EXISTS " + LimitData.TABLE_NAME_POSITION;

            return SQL_DELETE_ENTRIES;
        }
    }
}
