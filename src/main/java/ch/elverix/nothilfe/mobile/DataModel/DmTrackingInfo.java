/*
 * Decides, from static state only, when to send the latest GPS fix as tracking info.
 * sendTrackingInfo first copies the current fix from ServiceGPS into a message and current
 * coordinates. It then sends if the interval has elapsed, the position moved beyond the configured
 * distance from a reference point, or the caller forces it. setConfiguration must run first,
 * because it supplies the Context used for sending and for the remote on and off queries. A
 * changed configuration restarts the timer.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.content.Context;

import ch.elverix.nothilfe.mobile.services.ServiceGPS;
import ch.elverix.nothilfe.mobile.utilities.RemoteTrackingInfo;
import ch.elverix.nothilfe.mobile.utilities.RemoteTrackingInfoOff;
import ch.elverix.nothilfe.mobile.utilities.SendTrackingInfo;

public class DmTrackingInfo {

    private static Context _context;
    private static int _configTrackingIntervallMilliseconds = 180000; // bei default alle 3 minuten
    private static int _configTrackingPosAenderungMeter = 100; // 100 meter
    /**
     * 0 marks no timer running, which makes the next time check return true.
     */
    private static long _lastTrackingStart = 0;
    private static String _msg;

    /**
     * Reference position for the movement check; values near 0 mean it is not yet set.
     */
    private static double _lat;
    private static double _lon;
    private static double _alt;

    /**
     * Latest fix copied in by getGps and compared against the reference.
     */
    private static double _currentLat;
    private static double _currentLon;
    private static double _currentAlt;


    /**
     * Makes the next sendTrackingInfo pass the time check and send at once.
     */
    public static void resetTrackingStart() {
        _lastTrackingStart = 0;
    }

    /**
     * Stores the context; only a changed configuration sets _lastTrackingStart to 0, so the next
     * sendTrackingInfo call sends immediately.
     */
    public static void setConfiguration(Context context, int trackingIntervallMilliseconds, int trackingPosAenderungMeter) {
        _context = context;

        // The context is stored even when nothing else changed.
        if (_configTrackingIntervallMilliseconds == trackingIntervallMilliseconds && _configTrackingPosAenderungMeter == trackingPosAenderungMeter)
            return; // Nothing changed

        _configTrackingIntervallMilliseconds = trackingIntervallMilliseconds;
        _configTrackingPosAenderungMeter = trackingPosAenderungMeter;
        // Re Init ...
        _lastTrackingStart = 0;

    }


    public static void sendTrackingInfo(Boolean send, Boolean Reset) {
        getGps();
        // The time check runs first and has side effects; when it returns true, the || skips the
        // movement check for this call. Example: started at 0 with interval 180000, a call at
        // 200000 sends and restarts the timer. Nothing is sent while _msg is null or at most two
        // characters.
        if ((isTimeForTracking() || isGpsForTracking() || send) && _msg != null && _msg.length() > 2) {

            // With Reset the message gets ",reset" appended, e.g. "north,east,changed,reset".
            if (Reset)
                SendTrackingInfo.sendTrackingInfo(_context, _msg + ",reset");
            else
                SendTrackingInfo.sendTrackingInfo(_context, _msg);
        }
    }

    public static void queryTrackingInfoOn() {
        RemoteTrackingInfo.isRemoteTracking(_context, true);
    }

    public static void queryTrackingInfoOff() {
        RemoteTrackingInfoOff.isRemoteTrackingOff(_context, false);
    }

    private static void getGps() {
        try {
            // Only a fix whose north string is longer than one character is taken; otherwise the
            // previous message and coordinates stay. Exceptions are swallowed, so _msg may remain
            // null.
            if (ServiceGPS.GetData().getNorth() != null && ServiceGPS.GetData().getNorth().length() > 1) {
                _currentLat = ServiceGPS.GetData()._lat;
                _currentLon = ServiceGPS.GetData()._lon;
                _currentAlt = ServiceGPS.GetData()._alt;

                // The message is "north,east,lastchanged" in the string forms ServiceGPS provides.
                _msg = ServiceGPS.GetData().getNorth() + "," + ServiceGPS.GetData().getEast() + "," + ServiceGPS.GetData().getLastchanged();
            }
        } catch (Exception ex) {
        }
    }

    private static Boolean isTimeForTracking() {

        // The first call starts the timer and counts as due.
        if (_lastTrackingStart == 0) {
            _lastTrackingStart = System.currentTimeMillis();
            return true;
        }
        long delta = System.currentTimeMillis();
        // Strictly greater, so exactly one interval later is not yet due. Clearing the reference
        // makes the next movement check re-initialize rather than compare with an old point.
        if (delta - _lastTrackingStart > _configTrackingIntervallMilliseconds) {
            _lastTrackingStart = delta;
            _lat = 0;
            _lon = 0;
            _alt = 0;

            return true;
        }
        return false;
    }

    private static Boolean isGpsForTracking() {
        // A detected move restarts the timer, so the next timed send comes a full interval later.
        if (isGpsPosAenderung(_currentLat, _currentLon, _currentAlt)) {
            _lastTrackingStart = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private static Boolean isGpsPosAenderung(double lat, double lon, double alt) {

        Boolean isChanged = false;

        // Nullwerte ignorieren
        if (Math.abs(lat) <= 0.1 || Math.abs(lon) <= 0.1)
            return false;

        // Erstinitialisierung der Vergleichsposition
        if (Math.abs(_lat) <= 0.1 || Math.abs(_lon) <= 0.1) {
            // The first valid fix only becomes the reference, so a change needs at least a second
            // fix.
            _lat = lat;
            _lon = lon;
            _alt = alt;
            return false;
        }

        try {

            // A distance equal to the threshold is not a change. With 100 m, a move of 100 m
            // returns false and 101 m returns true.
            if (gpsMeters(lat, lon, _lat, _lon) <= _configTrackingPosAenderungMeter) {
                return false;
            }
            isChanged = true;

        } catch (Exception ex) {
            return isChanged;
        }

        // Post Changes
        try {
            // The reference moves only on a detected change, so slow drift adds up until it
            // exceeds the threshold from the last reference.
            _lat = lat;
            _lon = lon;
            _alt = alt;
        } catch (Exception ex) {
        }

        return isChanged;
    }

    /**
     * Haversine distance on a sphere of radius 6378.137 km, with degrees converted to radians.
     * Example: 0.001 degrees of latitude gives about 111 m, which passes a 100 m threshold.
     */
    private static long gpsMeters(double lat1, double lon1, double lat2, double lon2) {

        Double R = 6378.137; // Radius der Erde in km

        Double dLat = lat2 * Math.PI / 180 - lat1 * Math.PI / 180;
        Double dLon = lon2 * Math.PI / 180 - lon1 * Math.PI / 180;
        Double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * Math.PI / 180)
                * Math.cos(lat2 * Math.PI / 180) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        Double d = R * c;
        Double m = d * 1000;
        // longValue truncates to whole meters, so 100.9 m counts as 100.
        return Math.abs(m.longValue());
    }
}
