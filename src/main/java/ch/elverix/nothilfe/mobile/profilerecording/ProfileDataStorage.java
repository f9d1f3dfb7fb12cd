package ch.elverix.nothilfe.mobile.profilerecording;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.elverix.nothilfe.mobile.ElveRixDbHelper;
import ch.elverix.nothilfe.mobile.profilerecording.ProfileDataContract.ProfileData;

public class ProfileDataStorage
{
	private Context context;
	/**
	 * Matches the exact name, so case and any '%' or '_' in it count.
	 */
	private final String selection = ProfileData.COLUMN_NAME_PROFILENAME + " = ?";
	
	public ProfileDataStorage(Context context)
	{
		this.context = context;
	}

	/*
	 * saveProfileName method saves a ProfileName to the database
	 */
	public void saveProfileName(String profileName)
	{
		// Runs an update when a row has exactly this name and an insert otherwise. The update
		// rewrites that row with the spelling passed in.
		ContentValues values = null;
		
		//Get Database
		SQLiteDatabase db = new ElveRixDbHelper(context).getWritableDatabase();
		
		//Columns to return
		String[] columnsToReturn = {ProfileData._ID};
		Cursor c = null;
		
		//Select check for existing profilename in database
		 c = db.query(ProfileData.TABLE_NAME, columnsToReturn, selection, new String[] { profileName }, null, null, null);
		
		try {
		
			//Create ContentValue to update
			values = new ContentValues();
			values.put(ProfileData.COLUMN_NAME_PROFILENAME, profileName);
		
			//Check query result
			if(c.getCount()>0)
			{
				//Update database entry
				db.update(ProfileData.TABLE_NAME, values, selection, new String[] {profileName});
			}
			else
			{
				//Insert entry
				db.insert(ProfileData.TABLE_NAME, null, values);
			}
		}//try statement
		finally
		{
			c.close();
			db.close();
		}//finally statement
	}//saveProfileName
	
	/*
	 * getId method return the id of a profilename from the database
	 */
	public int getId(String profileName)
	{
		// Returns 0 when no row matches. When several rows match, it returns the id of the first
		// row.
		int id = 0;
		Cursor c = null;

		//Get Database
		SQLiteDatabase db = new ElveRixDbHelper(context).getWritableDatabase();
		
		//Columns to return
		String[] columnsToReturn = {ProfileData._ID};
		
		//Select id of the selected profilename
		c = db.query(ProfileData.TABLE_NAME, columnsToReturn, selection, new String[] {profileName}, null, null, null);

		try { 
			// The getCount check below keeps getInt from reading an empty cursor.
			c.moveToFirst();
			
			//Check query result
			if(c.getCount()>0)
			{
				//Get id value
				id = c.getInt(c.getColumnIndex(ProfileData._ID));
			}
			
			return id;
		}//try statement
		finally
		{
			c.close();
			db.close();
		}//finally statement
	}//getId
}
