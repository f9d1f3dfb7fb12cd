/*
 * Keeps ten permission flags in memory and mirrors them to shared preferences. Each setter writes
 * its one flag straight to storage through Save, and each getter first calls Refresh, so it
 * returns whatever is currently stored. All preference and Parcel access is serialized on one
 * static lock shared by every instance. Storage work needs a Context: the two-argument constructor
 * supplies it and also records a static context that later no-argument instances pick up. The
 * Parcel path carries only the flags.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Persists permission flags as booleans in the private preferences file
 * "ch.elverix.nothilfe.app.permission" and can also travel in a Parcel as ten ints.
 */
public class DmPermission extends Application implements Parcelable
{
    /**
     * Static, so it is shared by every instance: set by the two-argument constructor and read by
     * the no-argument one, which therefore only gets a context if a two-argument instance was
     * created earlier in the process.
     */
    private static Context _restrictedContext;
    /**
     * Per-instance context used for all preference reads and writes; if it is null, Refresh and
     * Save throw inside their try blocks, the exception is printed, and the flags keep their
     * in-memory values.
     */
    Context _context = null;

    /**
     * Static, so one lock guards preference and Parcel access across all instances, not only this
     * one.
     */
    private final static Object lock = new Object();

    /**
     * Preference keys; a renamed key no longer finds its saved value, and Refresh then falls back
     * to the in-memory flag.
     */
    private final String FineLocationStorageName = "_isFineLocation";
    private final String CoarseLocationStorageName = "_isCoarseLocation";

    private final String ReadPhoneStorageName = "_isReadPhoneState";
    private final String CallPhoneStateStorageName = "_isCallPhone";

    private final String ReadSMSStorageName = "_isReadSMS";
    private final String WriteSMSStorageName = "_isWriteSMS";
    private final String SendSMSStorageName = "_isSendSMS";

    private final String ReadExternalStorageName = "_isReadExternalStorage";
    private final String WriteExternalStorageName = "_isWriteExternalStorage";

    private final String isDoNotDisturbStorageName = "isDoNotDisturb";

    /**
     * Flags start false. Because Refresh passes the current field as the default, a flag whose key
     * was never saved keeps its in-memory value.
     */
    private Boolean _isFineLocation = false;
    private Boolean _isCoarseLocation = false;

    private Boolean _isReadPhoneState = false;
    private Boolean _isCallPhone = false;

    private Boolean _isReadSMS = false;
    private Boolean _isWriteSMS = false;
    private Boolean _isSendSMS = false;

    private Boolean _isReadExternalStorage = false;
    private Boolean _isWriteExternalStorage = false;

    private Boolean _isDoNotDisturb = false;

    public DmPermission()
    {
        super();
        // The static field is null until some instance is built with the two-argument constructor.
        if (_context == null) { _context = this._restrictedContext;  }
    }

    public DmPermission(Context restrictedContext, Context context)
    {
        super();
        _context = context;
        // Overwrites the static context for all later no-argument instances as well.
        _restrictedContext = restrictedContext;
    }

    public DmPermission(Parcel source)
    {
        super();
        // Only the flags come from the Parcel; this constructor leaves _context null.
        readFromParcel(source);
    }

    public Boolean get_isDoNotDisturb() {
        // Refresh reloads all ten fields from storage, not only the one returned here.
        Refresh();
        return _isDoNotDisturb;
    }

    public void set_isDoNotDisturb(Boolean isDoNotDisturb)
    {
        // A null argument is kept in the field, but unboxing it in Save throws; the exception is
        // caught and printed, so nothing is written for this key.
        this._isDoNotDisturb = isDoNotDisturb;
        // Save writes only this key; the other stored flags are untouched.
        Save(isDoNotDisturbStorageName, _isDoNotDisturb);
    }

    public Boolean get_isFineLocation()
    {
        Refresh();
        return _isFineLocation;
    }

    public void set_isFineLocation(Boolean _isFineLocation)
    {
        this._isFineLocation = _isFineLocation;
        Save(FineLocationStorageName, _isFineLocation);
    }

    public Boolean get_isCoarseLocation()
    {
        Refresh();
        return _isCoarseLocation;
    }

    public void set_isCoarseLocation(Boolean _isCoarseLocation)
    {
        this._isCoarseLocation = _isCoarseLocation;
        Save(CoarseLocationStorageName, _isCoarseLocation);
    }

    public Boolean get_isCallPhone()
    {
        Refresh();
        return _isCallPhone;
    }

    public void set_isCallPhone(Boolean _isCallPhone)
    {
        this._isCallPhone = _isCallPhone;
        Save(CallPhoneStateStorageName, _isCallPhone);
    }

    public Boolean get_isReadSMS()
    {
        Refresh();
        return _isReadSMS;
    }

    public void set_isReadSMS(Boolean _isReadSMS) {
        this._isReadSMS = _isReadSMS;
        Save(ReadSMSStorageName, _isReadSMS);
    }

    public Boolean get_isWriteSMS()
    {
        Refresh();
        return _isWriteSMS;
    }

    public void set_isWriteSMS(Boolean _isWriteSMS) {
        this._isWriteSMS = _isWriteSMS;
        Save(WriteSMSStorageName, _isWriteSMS);
    }

    public Boolean get_isSendSMS()
    {
        Refresh();
        return _isSendSMS;
    }

    public void set_isSendSMS(Boolean _isSendSMS) {
        this._isSendSMS = _isSendSMS;
        Save(SendSMSStorageName, _isSendSMS);
    }

    public Boolean get_isReadExternalStorage()
    {
        Refresh();
        return _isReadExternalStorage;
    }

    public void set_isReadExternalStorage(Boolean _isReadExternalStorage)
    {
        this._isReadExternalStorage = _isReadExternalStorage;
        Save(ReadExternalStorageName, _isReadExternalStorage);
    }

    public Boolean get_isWriteExternalStorage()
    {
        Refresh();
        return _isWriteExternalStorage;
    }

    public void set_isWriteExternalStorage(Boolean _isWriteExternalStorage)
    {
        this._isWriteExternalStorage = _isWriteExternalStorage;
        Save(WriteExternalStorageName, _isWriteExternalStorage);
    }

    public Boolean get_isReadPhoneState()
    {
        Refresh();
        return _isReadPhoneState;
    }

    public void set_isReadPhoneState(Boolean _isReadPhoneState)
    {
        this._isReadPhoneState = _isReadPhoneState;
        Save(ReadPhoneStorageName, _isReadPhoneState);
    }

    /**
     * Reloads every flag from storage. For example, if "_isSendSMS" was never saved and the field
     * is true, it stays true.
     */
    public void Refresh()
    {
        try {
            synchronized (lock) {
                // The file name must match the one Save uses, or reads and writes go to different
                // stores.
                SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.permission", Context.MODE_PRIVATE);
                _isFineLocation = prefs.getBoolean(FineLocationStorageName, _isFineLocation);
                _isCoarseLocation = prefs.getBoolean(CoarseLocationStorageName, _isCoarseLocation);
                _isReadPhoneState = prefs.getBoolean(ReadPhoneStorageName, _isReadPhoneState);
                _isCallPhone = prefs.getBoolean(CallPhoneStateStorageName, _isCallPhone);
                _isReadSMS = prefs.getBoolean(ReadSMSStorageName, _isReadSMS);
                _isWriteSMS = prefs.getBoolean(WriteSMSStorageName, _isWriteSMS);
                _isSendSMS = prefs.getBoolean(SendSMSStorageName, _isSendSMS);
                _isReadExternalStorage = prefs.getBoolean(ReadExternalStorageName, _isReadExternalStorage);
                _isWriteExternalStorage = prefs.getBoolean(WriteExternalStorageName, _isWriteExternalStorage);
                _isDoNotDisturb = prefs.getBoolean(isDoNotDisturbStorageName, _isDoNotDisturb);
            }
        }
        catch (Exception ex)
        {
            // An exception part way through leaves the fields read so far updated and the rest
            // unchanged.
            ex.printStackTrace();
        }
    }

    private void Save(String key, Boolean value)
    {
        try
        {
            synchronized (lock) {
                SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.permission", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                // commit writes synchronously before the lock is released, so a following Refresh
                // sees the new value.
                editor.commit();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the Boolean overload, but stores an int under the given key.
     */
    private void Save(String key, int value)
    {
        try
        {
            synchronized (lock) {
                SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.permission", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                editor.commit();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads ten ints in the order writeToParcel writes them, and any nonzero int becomes true.
     * Returns this so a call can be chained.
     */
    public DmPermission readFromParcel(Parcel source)
    {
        try
        {
            synchronized (lock) {
                _isFineLocation = source.readInt() != 0;
                _isCoarseLocation = source.readInt() != 0;
                _isReadPhoneState = source.readInt() != 0;
                _isCallPhone = source.readInt() != 0;
                _isReadSMS = source.readInt() != 0;
                _isWriteSMS = source.readInt() != 0;
                _isSendSMS = source.readInt() != 0;
                _isReadExternalStorage = source.readInt() != 0;
                _isWriteExternalStorage = source.readInt() != 0;
                _isDoNotDisturb = source.readInt() != 0;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return this;
    }

    /**
     * Android requires a public static CREATOR to rebuild Parcelable objects; createFromParcel
     * goes through the Parcel constructor.
     */
    public static final Creator<DmPermission> CREATOR = new Creator<DmPermission>() {

        @Override
        public DmPermission[] newArray(int size) {
            return new DmPermission[size];

        }

        public DmPermission createFromParcel(Parcel source) {
            return new DmPermission(source);

        }

    };

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        try
        {
            synchronized (lock) {
                // Order must match readFromParcel exactly: true is written as 1 and false as 0. A
                // null flag throws on unboxing, which is caught, so the fields after it are not
                // written.
                dest.writeInt(_isFineLocation ? 1 : 0);
                dest.writeInt(_isCoarseLocation ? 1 : 0);
                dest.writeInt(_isReadPhoneState ? 1 : 0);
                dest.writeInt(_isCallPhone ? 1 : 0);
                dest.writeInt(_isReadSMS ? 1 : 0);
                dest.writeInt(_isWriteSMS ? 1 : 0);
                dest.writeInt(_isSendSMS ? 1 : 0);
                dest.writeInt(_isReadExternalStorage ? 1 : 0);
                dest.writeInt(_isWriteExternalStorage ? 1 : 0);
                dest.writeInt(_isDoNotDisturb ? 1 : 0);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
