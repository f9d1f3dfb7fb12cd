/*
 * Saves and reads the terminated flag in private SharedPreferences and can carry it through a
 * Parcel; every read and write holds the class-wide lock, so instances do not interleave their
 * access.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Persists whether the app was terminated, under "terminated" in the
 * "ch.elverix.nothilfe.app.appstart" preferences. The cached flag is static and shared by all
 * instances.
 */
public class DmAppStart extends Application implements Parcelable {

	private final static Object lock = new Object();
	/**
	 * Starts true, so GetTerminateState reports true until a stored value exists.
	 */
	private static Boolean _terminated = true;
	
	Context _context;

	/**
	 * Instances built from a Parcel have no context, so saving or reading preferences throws
	 * inside the try and is only printed; GetTerminateState then returns the cached flag.
	 */
	public DmAppStart(Parcel src) {
		readFromParcel(src);
	}
	public DmAppStart(Context context) {

		_context = context;

	}

	public void SaveTerminateState(Boolean terminated){
    	try {
			synchronized (lock){
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.appstart", MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
		    	editor.putBoolean("terminated", terminated);			
		    	// commit writes synchronously, so the flag is on disk before the method returns.
		    	editor.commit();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	public Boolean GetTerminateState(){
    	try {
			synchronized (lock){
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.appstart", MODE_PRIVATE);
				// The cached flag serves as the default when nothing is stored yet.
				_terminated = appState.getBoolean("terminated", _terminated);			
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    	return _terminated;
	}
	

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		try {
			synchronized (lock){
				// Written as 1 or 0; readFromParcel treats any nonzero int as true.
				dest.writeInt(_terminated ? 1 : 0);
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}


	public DmAppStart readFromParcel(Parcel src) {

		try {
			synchronized (lock) {
				_terminated = src.readInt() != 0;
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	    return this;
	}

	// Parcelling part
	public static final Parcelable.Creator<DmAppStart> CREATOR = new Parcelable.Creator<DmAppStart>() {
		public DmAppStart createFromParcel(Parcel in) {
			return new DmAppStart(in);
		}

		public DmAppStart[] newArray(int size) {
			return new DmAppStart[size];
		}
	};
}
