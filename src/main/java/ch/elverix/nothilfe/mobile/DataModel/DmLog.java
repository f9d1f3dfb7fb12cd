/*
 * setMessage prepends each entry, trims or clears the text by length and persists the result
 * through the String Save overload, while the Context constructor reloads it through Refresh. All
 * preference access goes to the same file under one class-wide lock, and the Parcel methods copy
 * only the log text.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps a comma-joined log, newest entry first, both in memory and under "sendMessage" in the
 * "ch.elverix.nothilfe.app.log" preferences.
 */
public class DmLog extends Application implements Parcelable {

	private String sendMessage = "";
	private final static Object lock = new Object();

	public String getMessage(){

		return sendMessage;
	}
	
	public void setMessage(String message){

		// Any exception is swallowed, leaving the log as it was before the failing step.
		try{
			// Order matters: this check runs first, so a 1200-character log is emptied and the new
			// message then becomes the whole log through the empty branch.
			if(sendMessage.length() > 1000) sendMessage = "";
			// Above 400 characters the length stays the same. A 9-character message on a
			// 450-character log drops the last 10 old characters, giving 9 + 1 + 440 = 450.
			if(sendMessage.length() > 400)
				sendMessage = message + "," + sendMessage.substring(0, sendMessage.length() - message.length() - 1);
			else if(sendMessage.length() == 0)
				sendMessage = message;                      			
			else
				sendMessage = message + "," + sendMessage;  
			
			// Persists under the same key that Refresh and Reset use.
			Save("sendMessage", sendMessage);
			
		}catch(Exception ex){
			
		}
	}
	
	Context _context;

	/**
	 * Built from a Parcel, the instance has no context, so later Save, Reset and Refresh calls
	 * fail inside their try blocks and only print the exception.
	 */
	public DmLog(Parcel src) {
		readFromParcel(src);
	}
	public DmLog(Context context) {
		_context = context;
		Refresh();
	}

	public void Reset()	{
		try {
			synchronized (lock) {
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.log",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
				sendMessage = "";
		    	editor.putString("sendMessage", sendMessage);			
		    	editor.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Public overload used by setMessage; it writes any key, not only sendMessage, into the log
	 * preferences.
	 */
	public void Save(String key, String value){
    	try {
			synchronized (lock){
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.log", MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
		    	editor.putString(key, value);
		    	editor.commit();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * The Boolean and int overloads write to the same preferences file with the same locking as
	 * the String version.
	 */
	private void Save(String key, Boolean value){
    	try {
			synchronized (lock){
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.log", MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
		    	editor.putBoolean(key, value);			
		    	editor.commit();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
    private void Save(String key, int value){
    	try {
			synchronized (lock){
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.log", MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
		    	editor.putInt(key, value);			
		    	editor.commit();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    public void Refresh() {	
        try {
			synchronized (lock){
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.log", MODE_PRIVATE);
		    	// The in-memory text is the fallback when no value is stored.
		    	sendMessage = appState.getString("sendMessage", sendMessage);
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}


	public DmLog readFromParcel(Parcel src) {
	
		try {
			synchronized (lock) {
				// A Parcel that wrote null gives a null log, and setMessage then fails on its
				// length call and changes nothing.
				sendMessage = src.readString();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	    return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		try {
			synchronized (lock) {
				dest.writeString(sendMessage);
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}


    private String DateToString(Date dateValue){
    	
        // Uses the same dd.MM.yyyy HH:mm:ss pattern that StringToDate parses, with a 24-hour
        // clock.
        SimpleDateFormat sdfr = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return sdfr.format( dateValue );
    }
    
    
	private Date StringToDate(String date){
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// The current time is the result when parsing fails, so a malformed string yields now
		// rather than an exception.
		Date defaultValue = new Date();
		try {
		    defaultValue = sdf.parse(date);
		    return defaultValue;
		} catch (ParseException e) {
			e.printStackTrace();
		    return defaultValue;
		}
	}
	
	public int describeContents() {
		return 0;
	}

	// Parcelling part
	public static final Parcelable.Creator<DmLog> CREATOR = new Parcelable.Creator<DmLog>() {
		public DmLog createFromParcel(Parcel in) {
			return new DmLog(in);
		}

		public DmLog[] newArray(int size) {
			return new DmLog[size];
		}
	};
}
