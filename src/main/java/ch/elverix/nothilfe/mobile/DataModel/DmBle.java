/*
 * Each change goes to both the field and the preferences under a class-wide lock, and the Context
 * constructor loads the stored text right away through Refresh.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps the BLE text under "ble" in the "ch.elverix.nothilfe.app.ble" preferences and mirrors it
 * in _bleMarken.
 */
public class DmBle extends Application implements Parcelable {

	/**
	 * Null until loaded or set; Refresh keeps it null when nothing is stored, while Reset sets it
	 * to an empty string.
	 */
	private String _bleMarken;
	
	private final static Object lock = new Object();

	public String getBleInfo() {
		return _bleMarken;
	}

	Context _context;

	/**
	 * A Parcel-built instance has no context, so Save, Reset and Refresh fail inside their try
	 * blocks, print the exception and leave the field unchanged.
	 */
	public DmBle(Parcel src) {
		readFromParcel(src);
	}
	public DmBle(Context context) {

		_context = context;
		Refresh();
	}

	public void Reset() {
		try {
			synchronized (lock) {
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.ble",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
				_bleMarken = "";
				editor.putString("ble", _bleMarken);
				editor.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void Save(String bleMarken) {
		try {
			synchronized (lock) {
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.ble",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = appState.edit();
				// The field is updated before commit, so it holds the new text even if writing
				// fails afterwards.
				_bleMarken = bleMarken;
				editor.putString("ble", _bleMarken);
				editor.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		try {
			synchronized (lock) {
				// writeString accepts null, and readFromParcel reads it back as null.
				dest.writeString(_bleMarken);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void Refresh() {
		try {
			synchronized (lock) {
				SharedPreferences appState = _context.getSharedPreferences("ch.elverix.nothilfe.app.ble",
						MODE_PRIVATE);
				// The current field value is the fallback, so a missing key keeps what is in
				// memory.
				_bleMarken = appState.getString("ble", this._bleMarken);				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public DmBle readFromParcel(Parcel src) {

		try {
			synchronized (lock) {
				_bleMarken = src.readString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this;
	}

	// Parcelling part
	public static final Parcelable.Creator<DmBle> CREATOR = new Parcelable.Creator<DmBle>() {
		public DmBle[] newArray(int size) {
			return new DmBle[size];
		}
		public DmBle createFromParcel(Parcel in) {
			return new DmBle(in);
		}
	};
}
