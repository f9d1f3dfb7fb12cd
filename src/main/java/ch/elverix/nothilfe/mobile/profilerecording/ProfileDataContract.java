/*
 * Defines the SQLite schema for a table of profile names, with the SQL that creates and drops it
 * built from the same name constants.
 */
package ch.elverix.nothilfe.mobile.profilerecording;

import android.provider.BaseColumns;

public class ProfileDataContract
{
	/*
	 * ProfileData inner class contains the columns for the ProfileName
	 */
	public static class ProfileData implements BaseColumns
	{
		public static final String TABLE_NAME = "Profilename";
		public static final String COLUMN_NAME_PROFILENAME = "profileName";
		
		private static final String STRING_TYPE = "TEXT";
		private static final String INT_TYPE = "INTEGER";
		private static final String COMMA_SEP = ", ";
		
		//Create a new database table
		public static String generateCreateEntry() {
			// Because the name is UNIQUE with ON CONFLICT REPLACE, inserting a name that already
			// exists deletes the old row and adds a new one.
			return "CREATE TABLE " + TABLE_NAME + " (" 
					 + _ID + " " + INT_TYPE + " PRIMARY KEY"  + COMMA_SEP
					 + COLUMN_NAME_PROFILENAME + " " + STRING_TYPE + COMMA_SEP 	
					 + "UNIQUE(" + COLUMN_NAME_PROFILENAME + ") ON CONFLICT REPLACE);"; 
		}//generateCreateEntry	
		
		public static String generateDeleteEntry() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}//generateDeleteEntry		
	}//ProfileData	
}
