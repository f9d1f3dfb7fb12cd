/*
 * Keeps four delivery flags for the start SMS, the wait SMS and the phone start sequence, plus a
 * pre-alarm reset flag. They live in memory and in one private preferences file. Each setter
 * assigns its field and then calls Save, which commits that single key. Refresh, called by the
 * Context constructor, reloads every key, and Reset clears the three delivery flags. A static lock
 * shared by all instances covers Save, Refresh and parcel reads and writes, but not the field
 * assignment in the setters.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the SMS and phone-sequence delivery flags, persisted in the private preferences file
 * "ch.elverix.nothilfe.app.smsstate".
 */
public class DmSms extends Application implements Parcelable {

    /**
     * Shared by every instance so writes to the same preferences file are serialized.
     */
    private static final Object lock = new Object();

    /**
     * Rebuilds instances via the Parcel constructor; the field order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<DmSms> CREATOR = new Parcelable.Creator<DmSms>() {
        @Override
        public DmSms[] newArray(int size) {
            return new DmSms[size];
        }

        @Override
        public DmSms createFromParcel(Parcel in) {
            return new DmSms(in);
        }
    };

    Context _context;
    /**
     * Stored key names; the phone-sequence flag is stored under "PhoneStartSequenceDelivered", and
     * changing any string orphans existing saved values.
     */
    private final String SmsDeliveredStartStorageName = "SmsDeliveredStart";
    private final String SmsDeliveredWaitStorageName = "SmsDeliveredWait";
    private final String PhoneStartSequenceDeliveredStartStorageName = "PhoneStartSequenceDelivered";
    private final String ResetVoralarmStorageName = "ResetVoralarm";

    private Boolean _isSmsStartDelivered = false;
    private Boolean _isSmsWaitDelivered = false;

    private Boolean _isPhoneStartSequenceStartDelivered = false;
    private Boolean _isResetVoralarm = false;

    public DmSms(Context context) {
        super();
        _context = context;
        // Loads stored flags over the false defaults; needs _context, set just above.
        Refresh();
    }

    public DmSms(Parcel in) {
        super();
        // _context stays null on a parceled copy, so Save and Refresh on it throw inside their try
        // and only print.
        readFromParcel(in);
    }

    public Boolean getResetVoralarm() {
        return _isResetVoralarm;
    }

    public void setResetVoralarm(Boolean value) {
        // The field is set outside the lock; only the file write in Save is serialized, so a
        // concurrent Refresh can overwrite this value in memory.
        _isResetVoralarm = value;
        Save(ResetVoralarmStorageName, _isResetVoralarm);
    }


    public Boolean getSmssWaitDelivered() {
        return _isSmsWaitDelivered;
    }

    public void setSmssWaitDelivered(Boolean value) {
        _isSmsWaitDelivered = value;
        Save(SmsDeliveredWaitStorageName, _isSmsWaitDelivered);
    }


    public Boolean getSmsStartDelivered() {
        return _isSmsStartDelivered;
    }

    public void setSmsStartDelivered(Boolean value) {
        _isSmsStartDelivered = value;
        Save(SmsDeliveredStartStorageName, _isSmsStartDelivered);
    }

    public Boolean getPhoneStartSequenceStartDelivered() {
        return _isPhoneStartSequenceStartDelivered;
    }

    public void setPhoneStartSequenceStartDelivered(Boolean value) {
        _isPhoneStartSequenceStartDelivered = value;
        Save(PhoneStartSequenceDeliveredStartStorageName, _isPhoneStartSequenceStartDelivered);
    }

    // Reset the delivery states (the pre-alarm reset flag stays)
    public void Reset() {
        // Three separate commits through three setters, so a failure partway leaves the earlier
        // flags already cleared on disk.
        setPhoneStartSequenceStartDelivered(false);
        setSmsStartDelivered(false);
        setSmssWaitDelivered(false);
    }

    public void Refresh() {
        try {
            synchronized (lock) {
                // Each read uses the current field as default, keeping in-memory values for keys
                // never written.
                SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.smsstate", Context.MODE_PRIVATE);
                _isSmsStartDelivered = prefs.getBoolean(SmsDeliveredStartStorageName, _isSmsStartDelivered);
                _isSmsWaitDelivered = prefs.getBoolean(SmsDeliveredWaitStorageName, _isSmsWaitDelivered);
                _isPhoneStartSequenceStartDelivered = prefs.getBoolean(PhoneStartSequenceDeliveredStartStorageName, _isPhoneStartSequenceStartDelivered);
                _isResetVoralarm = prefs.getBoolean(ResetVoralarmStorageName, _isResetVoralarm);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null value fails when putBoolean unboxes it; the exception is printed and the field keeps
     * null.
     */
    private void Save(String storagename, Boolean value) {
        try {
            synchronized (lock) {
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.smsstate", Context.MODE_PRIVATE).edit();
                edit.putBoolean(storagename, value);
                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void Save(String storagename, int value) {
        try {
            synchronized (lock) {
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.smsstate", Context.MODE_PRIVATE).edit();
                edit.putInt(storagename, value);
                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Parcable Format
    public DmSms readFromParcel(Parcel in) {

        // Reads four ints in the order writeToParcel writes them; nonzero means true.
        try {
            synchronized (lock) {
                _isSmsStartDelivered = in.readInt() != 0;
                _isSmsWaitDelivered = in.readInt() != 0;
                _isPhoneStartSequenceStartDelivered = in.readInt() != 0;
                _isResetVoralarm = in.readInt() != 0;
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
                // Order must match readFromParcel: start SMS, wait SMS, phone sequence, reset
                // flag.
                out.writeInt(_isSmsStartDelivered ? 1 : 0);
                out.writeInt(_isSmsWaitDelivered ? 1 : 0);
                out.writeInt(_isPhoneStartSequenceStartDelivered ? 1 : 0);
                out.writeInt(_isResetVoralarm ? 1 : 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
