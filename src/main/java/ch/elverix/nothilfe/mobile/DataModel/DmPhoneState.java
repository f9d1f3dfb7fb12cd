/*
 * Tracks the state of a phone call: three call flags, a Nahortung flag and a start time in whole
 * seconds, with each setter saving its one value straight to shared preferences. Unlike the
 * permission flags, the flag getters return the in-memory value without reloading, so a caller
 * must call Refresh first to see values saved by another instance. getAge is the only reader that
 * refreshes on its own. All storage and Parcel access shares one static lock. Storage needs a
 * context, which comes from the two-argument constructor or from the static one it records.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Persists call-tracking flags and a start time in the private preferences file
 * "ch.elverix.nothilfe.app.phonecall", and can travel in a Parcel as five ints.
 */
public class DmPhoneState extends Application implements Parcelable
{
        /**
         * Set by the two-argument constructor; both the no-argument and Parcel constructors fall
         * back to it.
         */
        private static Context _restrictedContext;
        Context _context = null;

        private final static Object lock = new Object();
        private final String PhoneCallStartStorageName = "IsPhoneCallStarted";
        private final String PhoneCallEndStorageName = "IsPhoneCallEnded";
        private final String PhoneCallNahortungStorageName = "IsNahortung";
        private final String WatchDateStorageName = "StartWatchDate";
        private final String PhoneCallInternalEndedName = "PhoneCallInternalEnded";

        /**
         * Started and Ended default to true, while InternalEnded and Nahortung default to false.
         * These values apply only when the keys were never saved, because Refresh uses them as
         * fallbacks.
         */
        private Boolean _isPhoneCallStarted = true;
        private Boolean _isPhoneCallEnded = true;
        private Boolean _isPhoneCallInternalEnded = false;
        private  Boolean _isNahortung = false;
        /**
         * Zero means no start time has been recorded; getAge treats it as unset.
         */
        private int _startDateSeconds = 0;

        public DmPhoneState()
        {
                super();

                if (_context == null) { _context = this._restrictedContext;  }
        }

        public DmPhoneState(Context restrictedContext, Context context)
        {
                super();

                _context = context;
                _restrictedContext = restrictedContext;
        }

        public DmPhoneState(Parcel source)
        {
                super();

                // A copy rebuilt from a Parcel takes the static context, so it can use storage
                // only if a two-argument instance was created earlier.
                _context = _restrictedContext;
                readFromParcel(source);
        }

        // Current time in whole seconds since the epoch
        private int getCurrentTime()
        {
                // Integer division drops the milliseconds; for example, 5,999 ms gives 5 s.
                return (int) (System.currentTimeMillis()/1000);
        }

        private long getCurrentDislayTime()
        {
                return (int) (System.currentTimeMillis());
        }

        public void setStartTime()
        {
                // Stores the start time both in memory and, through the int Save overload, in
                // storage.
                _startDateSeconds = getCurrentTime();
                Save(WatchDateStorageName, _startDateSeconds);
        }

        public int getAge()
        {
                // Refreshes first, so the age is measured from a start time saved by any instance.
                Refresh();

                // A stored 0 counts as no start yet, so the first call starts the clock now and
                // returns 0.
                if (_startDateSeconds == 0) { setStartTime(); }

                // Example: a start of 1,000 and a current time of 1,090 give 90. The absolute
                // value keeps the result non-negative if the clock moved back: a start of 1,000
                // and a current time of 995 give 5.
                return Math.abs(getCurrentTime() - _startDateSeconds);
        }

        /**
         * Returns the last value set or loaded, with no reload from storage.
         */
        public Boolean getNahortung() {  return _isNahortung; }

        public void setNahortung(Boolean isNahortung) {
                this._isNahortung = isNahortung;
                Save(PhoneCallNahortungStorageName, _isNahortung);
        }

        public Boolean getPhoneCallInternalEnded() { return _isPhoneCallInternalEnded; }

        public void setPhoneCallInternalEnded(Boolean PhoneCallInternalEnded)
        {
                this._isPhoneCallInternalEnded = PhoneCallInternalEnded;
                Save(PhoneCallInternalEndedName, _isPhoneCallInternalEnded);
        }

        public Boolean getPhoneCallStarted() {  return _isPhoneCallStarted; }

        public void setPhoneCallStarted(Boolean phoneCallStarted) {
                this._isPhoneCallStarted = phoneCallStarted;
                Save(PhoneCallStartStorageName, _isPhoneCallStarted);
        }

        public Boolean getPhoneCallEnded()
        {
                return _isPhoneCallEnded;
        }

        public void setPhoneCallEnded(Boolean phoneCallEnded) {
                this._isPhoneCallEnded = phoneCallEnded;
                Save(PhoneCallEndStorageName, _isPhoneCallEnded);
        }

        /**
         * Clears the three call flags with three separate commits; Nahortung and the start time
         * are left as they are.
         */
        public void ResetNahortung()
        {
                setPhoneCallStarted(false);
                setPhoneCallEnded(false);
                setPhoneCallInternalEnded(false);
        }

        /**
         * Clears Nahortung and then the call flags. The start time is untouched, so getAge keeps
         * counting from the old start.
         */
        public void Reset()
        {
                setNahortung(false);
                ResetNahortung();
        }

        public void Refresh()
        {
                try {
                        synchronized (lock) {
                        SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.phonecall", Context.MODE_PRIVATE);
                        _isPhoneCallStarted = prefs.getBoolean(PhoneCallStartStorageName, _isPhoneCallStarted);
                        _isPhoneCallEnded = prefs.getBoolean(PhoneCallEndStorageName, _isPhoneCallEnded);
                        _isNahortung = prefs.getBoolean(PhoneCallNahortungStorageName, _isNahortung);
                        // The start time is the one value read with getInt; it is written by the
                        // int Save overload.
                        _startDateSeconds = prefs.getInt(WatchDateStorageName, _startDateSeconds);
                        _isPhoneCallInternalEnded = prefs.getBoolean(PhoneCallInternalEndedName, _isPhoneCallInternalEnded);
                        }
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
        }

        /**
         * Same file name as Refresh, so both read and write one store.
         */
        private void Save(String key, Boolean value)
        {
                try
                {
                        synchronized (lock) {
                        SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.phonecall", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(key, value);
                        editor.commit();
                        }

                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
        }

        private void Save(String key, int value)
        {
                try
                {
                        synchronized (lock) {
                        SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.phonecall", Context.MODE_PRIVATE);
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
         * Reads five ints in the order writeToParcel writes them. The fourth is the raw start time
         * in seconds, while the others become true when nonzero.
         */
        public DmPhoneState readFromParcel(Parcel source)
        {
                try
                {
                        synchronized (lock) {
                                _isPhoneCallStarted = source.readInt() != 0;
                                _isPhoneCallEnded = source.readInt() != 0;
                                _isNahortung = source.readInt() != 0;
                                _startDateSeconds = source.readInt();
                                _isPhoneCallInternalEnded = source.readInt() != 0;
                        }
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
                return this;
        }

        /**
         * Android requires a public static CREATOR; createFromParcel goes through the Parcel
         * constructor, which also picks up the static context.
         */
        public static final Creator<DmPhoneState> CREATOR = new Creator<DmPhoneState>() {

                @Override
                public DmPhoneState[] newArray(int size) {
                        return new DmPhoneState[size];

                }

                public DmPhoneState createFromParcel(Parcel source) {
                        return new DmPhoneState(source);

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
                                dest.writeInt(_isPhoneCallStarted ? 1 : 0);
                                dest.writeInt(_isPhoneCallEnded ? 1 : 0);
                                dest.writeInt(_isNahortung ? 1 : 0);
                                // The start time is written as is rather than as 0 or 1, and it
                                // must stay fourth to match readFromParcel.
                                dest.writeInt(_startDateSeconds);
                                dest.writeInt(_isPhoneCallInternalEnded ? 1 : 0);
                        }
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
        }
}
