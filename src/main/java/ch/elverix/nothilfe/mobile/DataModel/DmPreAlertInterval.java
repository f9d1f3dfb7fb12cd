/*
 * Keeps five pre-alert settings (four flags and one int interval) in memory and in one private
 * preferences file. The Context constructor loads stored values through Refresh. Each setter then
 * updates its field and commits that key at once. A static lock shared by every instance
 * serializes the setters, Refresh and parcel reads and writes. Scratch and Reset are built only
 * from the setters. Copies rebuilt from a Parcel carry the values but no Context, so their setters
 * and Refresh end in the printed-exception path.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the pre-alert settings and mirrors each one in the private preferences file
 * "ch.elverix.nothilfe.app.prealertintervall". Every setter writes through at once, so memory and
 * storage match after a successful call.
 */
public class DmPreAlertInterval extends Application implements Parcelable {

    /**
     * Static, so one lock guards every instance; two objects writing the same preferences file
     * cannot interleave their edits.
     */
    private static final Object lock = new Object();
    /**
     * Android calls this to rebuild an instance through the Parcel constructor, which reads fields
     * in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<DmPreAlertInterval> CREATOR = new Parcelable.Creator<DmPreAlertInterval>() {
        @Override
        public DmPreAlertInterval[] newArray(int size) {
            return new DmPreAlertInterval[size];
        }

        @Override
        public DmPreAlertInterval createFromParcel(Parcel in) {
            return new DmPreAlertInterval(in);
        }
    };
    /**
     * These defaults remain only while the preferences file lacks the key; on a fresh install
     * Refresh leaves all flags false and the interval at 10000.
     */
    private Boolean _isPareAlertInterval = false;
    private Boolean _isResetPossible = false;
    private int _pareAlertInterval = 10000;

    private Boolean _isPrealert = false;

    private Boolean _isResetableAlert = false;
    Context _context;
    /**
     * Key strings as stored on disk; renaming one makes Refresh fall back to the in-memory default
     * and orphans the saved value. The pre-alert flag is stored under "PreAlertStorageName".
     */
    private final String IsPreAlertIntervallOnStorageName = "IsPreAlertIntervallOn";
    private final String PreAlertIntervallStorageName = "PreAlertIntervall";
    private final String PreAlertResetPossibleStorageName = "PreAlertResetPossible";
    private final String IsPreAlertStorageName = "PreAlertStorageName";
    private final String IsPreAlertResetableStorageName = "PreAlertResetable";

    public DmPreAlertInterval(Context context) {
        super();
        _context = context;
        // Must run after _context is set, since Refresh reads the preferences file through it.
        Refresh();
    }

    public DmPreAlertInterval(Parcel in) {
        super();
        // No Context is set here, so _context stays null on this copy.
        readFromParcel(in);
    }

    // Read...
    public Boolean getIsPreAlertInterval() {
        return _isPareAlertInterval;
    }

    public Boolean getIsPreAlertResetPossible() {
        return _isResetPossible;
    }

    public Boolean getIsPreAlert() {
        return _isPrealert;
    }


    public int getPreAlertInterval() {
        return _pareAlertInterval;
    }

    public Boolean getPreAlertIsResetable() {
        return _isResetableAlert;
    }


    public void setIsPreAlertInterval(Boolean value) {
        // The field is assigned before the preferences file is opened, so if the write throws,
        // memory keeps the new value while storage keeps the old one. A null value also lands in
        // the field, then fails on unboxing in putBoolean and is only printed.
        try {
            synchronized (lock) {
                _isPareAlertInterval = value;
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.prealertintervall", Context.MODE_PRIVATE).edit();
                edit.putBoolean(IsPreAlertIntervallOnStorageName, _isPareAlertInterval);
                edit.commit(); // commit() is synchron
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setIsPreAlertResetPossible(Boolean value) {
        try {

            synchronized (lock) {
                _isResetPossible = value;
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.prealertintervall", Context.MODE_PRIVATE).edit();
                edit.putBoolean(PreAlertResetPossibleStorageName, _isResetPossible);
                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setIsPreAlert(Boolean value) {
        try {
            synchronized (lock) {
                _isPrealert = value;
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.prealertintervall", Context.MODE_PRIVATE).edit();
                edit.putBoolean(IsPreAlertStorageName, _isPrealert);
                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setPreAlertIsResetable(Boolean value) {
        try {
            synchronized (lock) {
                _isResetableAlert = value;
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.prealertintervall", Context.MODE_PRIVATE).edit();
                edit.putBoolean(IsPreAlertResetableStorageName, _isResetableAlert);
                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * No range check: any int, including zero or negative, is stored and returned as is.
     */
    public void setPreAlertInterval(int value) {
        try {
            synchronized (lock) {
                _pareAlertInterval = value;
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.prealertintervall", Context.MODE_PRIVATE).edit();
                edit.putInt(PreAlertIntervallStorageName, _pareAlertInterval);
                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reload all values from the shared preferences
    public void Refresh() {
        // Each read passes the current field as default, so a missing key keeps the in-memory
        // value instead of resetting it.
        try {
            synchronized (lock) {
                SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.prealertintervall", Context.MODE_PRIVATE);
                _isPareAlertInterval = prefs.getBoolean(IsPreAlertIntervallOnStorageName, _isPareAlertInterval);
                _isResetPossible = prefs.getBoolean(PreAlertResetPossibleStorageName, _isResetPossible);
                _pareAlertInterval = prefs.getInt(PreAlertIntervallStorageName, _pareAlertInterval);
                _isResetableAlert = prefs.getBoolean(IsPreAlertResetableStorageName, _isResetableAlert);
                _isPrealert = prefs.getBoolean(IsPreAlertStorageName, _isPrealert);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clears three flags with three separate commits; the interval and the resettable flag keep
     * their values. A failure midway leaves the earlier commits in place.
     */
    public void Scratch() {
        setIsPreAlertInterval(false);
        setIsPreAlertResetPossible(false);
        setIsPreAlert(false);

    }

    /**
     * Only the reset-possible flag is cleared; every other setting stays.
     */
    public void Reset() {
        setIsPreAlertResetPossible(false);
    }

    // Parcable format
    public DmPreAlertInterval readFromParcel(Parcel in) {
        // Reads five ints in the exact order writeToParcel writes them; any nonzero int becomes
        // true.
        try {
            synchronized (lock) {
                _isPareAlertInterval = in.readInt() != 0;
                _isResetPossible = in.readInt() != 0;
                _pareAlertInterval = in.readInt();
                _isPrealert = in.readInt() != 0;
                _isResetableAlert = in.readInt() != 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            synchronized (lock) {
                // Booleans travel as 1 or 0 ints; the order here must stay in step with
                // readFromParcel.
                out.writeInt(_isPareAlertInterval ? 1 : 0);
                out.writeInt(_isResetPossible ? 1 : 0);
                out.writeInt(_pareAlertInterval);
                out.writeInt(_isPrealert ? 1 : 0);
                out.writeInt(_isResetableAlert ? 1 : 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
