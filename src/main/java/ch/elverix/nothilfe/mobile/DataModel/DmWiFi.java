/*
 * Stores the last Wi-Fi reading (SSID, BSSID, level, timestamp, beacon data, time) in memory and
 * in a private preferences file. Save and Reset write all six values in one commit. Refresh,
 * called by the Context constructor, reads them back. Each of these three then rebuilds the cached
 * display string from the SSID and timestamp. A static lock shared by all instances serializes
 * them and the parcel reads and writes. Parcel copies get the six values but neither a Context nor
 * a display string.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the last Wi-Fi reading in the private preferences file "ch.elverix.nothilfe.app.WiFi". The
 * display string is derived from that reading, not stored.
 */
public class DmWiFi extends Application implements Parcelable {


    /**
     * Static, so all instances share one lock over the same preferences file.
     */
    private static final Object lock = new Object();
    /**
     * Rebuilds via the Parcel constructor; read order must match writeToParcel.
     */
    public static final Parcelable.Creator<DmWiFi> CREATOR = new Parcelable.Creator<DmWiFi>() {
        @Override
        public DmWiFi[] newArray(int size) {
            return new DmWiFi[size];
        }

        @Override
        public DmWiFi createFromParcel(Parcel in) {
            return new DmWiFi(in);
        }
    };

    public String getSsId() {
        return _ssId;
    }

    public String getBssId() {
        return _bssId;
    }

    public int getLevel() {
        return _level;
    }

    public String getTimestamp() {
        return _timestamp;
    }


    public String getBeaconData() {
        return _beaconData;
    }


    /**
     * Cached value, recomputed only in Refresh, Reset and Save; it is not parceled, so a parceled
     * copy returns null.
     */
    public String getwifidisplay() {

        return _wifidisplay;
    }

    public String getTime() {
        return _time;
    }

    private Context _context;


    /**
     * Null until Refresh finds a stored value or Save or Reset assigns one.
     */
    private String _ssId;
    private String _beaconData;
    private String _bssId;
    private int _level;
    private String _timestamp;
    private String _wifidisplay;
    private String _time;


    public DmWiFi(Context context) {
        super();
        _context = context;
        Refresh();
    }

    // Refresh Wifi Data
    public void Refresh() {
        try {
            synchronized (lock) {
                // Same literal keys as Save and Reset; each read defaults to the current field, so
                // missing keys keep their value.
                SharedPreferences prefs = _context.getSharedPreferences("ch.elverix.nothilfe.app.WiFi", Context.MODE_PRIVATE);
                _ssId = prefs.getString("ssId", _ssId);
                _beaconData = prefs.getString("beaconData", _beaconData);
                _bssId = prefs.getString("bssId", _bssId);
                _level = prefs.getInt("level", _level);
                _timestamp = prefs.getString("timestamp", _timestamp);
                _time = prefs.getString("time", _time);
                // The display uses _timestamp, not _time.
                _wifidisplay = GetDisplayInfo(_ssId, _bssId, _level, _timestamp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * substring(0, 15) throws for an SSID shorter than 15 characters, and the catch then uses the
     * whole SSID. Example: "HomeNet" gives "HomeNet,<time>", while an SSID of 19 characters is cut
     * to its first 15. A null or empty SSID gives "".
     */
    private String GetDisplayInfo(String ssId, String bssId, int level, String time) {


        String displayInfo = ssId;

        try {
            displayInfo = ssId.substring(0, 15) + "," + GetDateTimeFromGpsTimeReversShort(time);
        } catch (Exception ex) {
            if (ssId == null)
                return "";
            if (ssId.isEmpty())
                return "";
            else
                displayInfo = ssId + "," + GetDateTimeFromGpsTimeReversShort(time);
        }


        return displayInfo;
    }


    /**
     * First treats the value as epoch milliseconds and formats it as "HH:mm dd.MM" in the device
     * time zone. If parsing fails, it takes fixed positions (hour at 11-12, minute at 14-15, day
     * at 0-1, month at 3-4, year at 6-9) and returns "HH:mm dd.MM.yyyy". Too short a string comes
     * back trimmed, and null comes back as null.
     */
    @SuppressLint("SimpleDateFormat")
    private String GetDateTimeFromGpsTimeReversShort(String gpsTime) {
        try {
            Long gpsTicks;

            getDate(1970, 1, 1);

            gpsTicks = Long.parseLong(gpsTime);
            Date d2 = new Date(gpsTicks);

            SimpleDateFormat formattime = new SimpleDateFormat("HH:mm dd.MM");
            return formattime.format(d2);

        } catch (Exception ex) {
            String isoTime;
            try {
                isoTime = gpsTime.trim();
            } catch (Exception ex2) {
                return gpsTime;
            }
            try {
                return isoTime.substring(11, 13) + ":" + isoTime.substring(14, 16) + " " + isoTime.substring(0, 2) + "." + isoTime.substring(3, 5) + "." + isoTime.substring(6, 10);
            } catch (Exception ex2) {
                return isoTime;
            }
        }
    }

    private static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }


    /**
     * Empty strings, not null, are stored, so the display becomes "" through the empty-SSID
     * branch; all six keys go in one commit.
     */
    public void Reset() {
        try {
            synchronized (lock) {
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.WiFi", Context.MODE_PRIVATE).edit();
                _ssId = "";
                _beaconData = "";
                _bssId = "";
                _level = 0;
                _timestamp = "";
                _time = "";

                edit.putString("ssId", _ssId);
                edit.putString("beaconData", _beaconData);
                edit.putString("bssId", _bssId);
                edit.putInt("level", _level);
                edit.putString("timestamp", _timestamp);
                edit.putString("time", _time);

                edit.commit(); // commit() is synchron

                _wifidisplay = GetDisplayInfo(_ssId, _bssId, _level, _timestamp);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The editor is fetched before any field changes, so without a Context this throws before
     * memory is touched. The display string is rebuilt before the commit.
     */
    public void Save(String Ssid, String Bssid, int level, String timestamp, String beaconData, String time) {
        try {
            synchronized (lock) {
                SharedPreferences.Editor edit = _context.getSharedPreferences("ch.elverix.nothilfe.app.WiFi", Context.MODE_PRIVATE).edit();
                _ssId = Ssid;
                _bssId = Bssid;
                _level = level;
                _timestamp = timestamp;
                _beaconData = beaconData;
                _time = time;
                edit.putString("ssId", _ssId);

                edit.putString("beaconData", _beaconData);
                edit.putString("bssId", _bssId);
                edit.putInt("level", _level);
                edit.putString("timestamp", _timestamp);
                edit.putString("time", _time);

                _wifidisplay = GetDisplayInfo(_ssId, _bssId, _level, _timestamp);

                edit.commit(); // commit() is synchron
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public DmWiFi(Parcel in) {

        // No Context is set, so Refresh, Save and Reset on this copy end in the printed-exception
        // path.
        readFromParcel(in);
    }

    // Parcable
    public DmWiFi readFromParcel(Parcel in) {

        // Six values in writeToParcel order; _wifidisplay is not rebuilt here.
        try {
            synchronized (lock) {
                _ssId = in.readString();
                _beaconData = in.readString();
                _bssId = in.readString();
                _level = in.readInt();
                _timestamp = in.readString();
                _time = in.readString();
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
                // Order must match readFromParcel: ssId, beaconData, bssId, level, timestamp,
                // time.
                out.writeString(_ssId);
                out.writeString(_beaconData);
                out.writeString(_bssId);
                out.writeInt(_level);
                out.writeString(_timestamp);
                out.writeString(_time);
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
