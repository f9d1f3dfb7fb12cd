/*
 * Holds one Bluetooth LE device sighting: an id, the raw signal strength, timestamps as a long, a
 * Date and two strings, a display name and the BluetoothDevice handle, plus a smoothed signal
 * level. Only setAvgLevel carries logic: the first call seeds the average, and later calls pull it
 * towards each new reading. On a device whose Build.DEVICE is rg310, a higher reading replaces the
 * average at once, while a lower one closes a fifth of the gap. After any call the average lies in
 * 1..100, and getAvgLevel rounds it.
 */
package ch.elverix.nothilfe.mobile.domainmodel;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.Date;

public class DtoBleDevice {
    private String id;
    private int signalStrength = 0;
    private Boolean _isAging = false;
    /**
     * Set separately from the Date in timeStamp; nothing in this class keeps the two in step.
     */
    private long timestamp = 0;
    private BluetoothDevice device;
    private String geoDisplayName;
    private String dateTimeString;
    /**
     * Set independently of dateTimeString; this class never derives one from the other.
     */
    private String dateTimeStringRevers;
    private Date timeStamp;
    // Durchschnitt der Signalstärke
    private float _avgLevel = 0;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDateTimeString() {
        return dateTimeString;
    }

    public void setDateTimeString(String dateTimeString) {
        this.dateTimeString = dateTimeString;
    }

    public String getDateTimeStringRevers() {
        return dateTimeStringRevers;
    }

    public void setDateTimeStringRevers(String dateTimeStringRevers) {
        this.dateTimeStringRevers = dateTimeStringRevers;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setGeoDisplayName(String geoDisplayName) { this.geoDisplayName = geoDisplayName; }

    public String getGeoDisplayName() { return geoDisplayName; }

    public Boolean getIsAging() {
        return _isAging;
    }

    public void setIsAging(Boolean isAging) {
        _isAging = isAging;
    }

    // Liefert Durchschnitts-Level von 1-100
    public int getAvgLevel() { return Math.round(_avgLevel); }

    // RG310 Device
    public boolean isRg310Mode() {
        // Build.DEVICE is read on every call, so the mode is chosen per update rather than fixed
        // at construction.
        return Build.DEVICE.toLowerCase().equals("rg310");
    }

    // Setzt den Durchschnitt der Signalstärke (begrenzt auf 1-100)
    public void setAvgLevel(int value) {
        // Zero means no reading yet. The clamp below lifts the seed to at least 1, so this branch
        // runs only on the first call; a first value of 0 or less is stored as 1.
        if(_avgLevel == 0) {
            _avgLevel = value;
        } else {
            // Example: with an average of 50, a reading of 80 becomes the new average outright,
            // while a reading of 30 gives 50 + (30 - 50) * 0.2 = 46.
            if(isRg310Mode()) {
                // RG310 Mode
                float oldLevel = _avgLevel;
                if(value > oldLevel) {
                    // Nimm höheren Wert direkt
                    _avgLevel = Math.min(value, 100);
                    return;
                }
                // Ansonsten gleiche langsam an Signalstaerke an
                float newLevel = _avgLevel + ((float)value-_avgLevel) * 0.2f;
                float delta = Math.abs(newLevel - oldLevel);
                if(delta > 20) {
                    _avgLevel = newLevel;
                } else {
                    _avgLevel = newLevel;
                }
            } else {
                // Default Mode
                _avgLevel += ((float)value-_avgLevel) * 0.1f;
            }
        }
        // Begrenze
        if(_avgLevel < 1) { _avgLevel = 1; }
        // Together with the lower clamp, this keeps the stored average in 1..100 on every path
        // that reaches here; in default mode, 50 with a reading of 70 gives 50 + 20 * 0.1 = 52.
        if(_avgLevel > 100) { _avgLevel = 100; }
    }

    // Wie setAvgLevel(int), für long-Werte
    public void setAvgLevel(long value) {
        if(_avgLevel == 0) {
            // The long is widened to float here and in the steps below, so very large values lose
            // precision before clamping.
            _avgLevel = value;
        } else {
            if(isRg310Mode()) {
                // RG310 Mode
                float oldLevel = _avgLevel;
                float newValue = value;
                if(newValue > oldLevel) {
                    // Nimm höheren Wert direkt
                    _avgLevel = Math.min(newValue, 100f);
                    return;
                }
                // Ansonsten gleiche langsam an Signalstaerke an
                float newLevel = _avgLevel + (newValue-_avgLevel) * 0.2f;
                float delta = Math.abs(newLevel - oldLevel);
                if(delta > 20) {
                    _avgLevel = newLevel;
                } else {
                    _avgLevel = newLevel;
                }
            } else {
                // Default Mode
                _avgLevel += (value-_avgLevel) * 0.1f;
            }
        }
        // Begrenze
        if(_avgLevel < 1) { _avgLevel = 1; }
        if(_avgLevel > 100) { _avgLevel = 100; }
    }

}
