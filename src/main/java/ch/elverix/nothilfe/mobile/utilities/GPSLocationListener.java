/*
 * Receives location updates, keeps the best fix in static fields shared by every instance, and
 * publishes it to ServiceGPS and ServiceGpsData. onLocationChanged first shifts the fix time when
 * this is the GPS listener. It then stops updates if the configuration reports the app finished.
 * Next it runs the fix through isBetterLocation against _location and then _lastCocation, and
 * calls SendTimeoutLoaction. That method also weighs the last known fixes from the best provider,
 * or from the network, passive and GPS providers, and promotes the winner. It then hands _location
 * to SendLocation, which saves the values.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceGPS;
import ch.elverix.nothilfe.mobile.services.ServiceGpsData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GPSLocationListener implements LocationListener {

    /**
     * One minute in milliseconds (60,000). isBetterLocation still accepts an accurate fix that is
     * less than this much older.
     */
    static final int TIME_DIFFERENCE_THRESHOLD = 1000 * 60;

    /**
     * Candidate best fix. Static, so all listener instances compete for the same value.
     */
    private static Location _location;
    /**
     * Last fix accepted for publishing. Every candidate is measured against this one.
     */
    private static Location _lastCocation;
    /**
     * Hand-off from onLocationChanged to SendTimeoutLoaction. It is cleared after each pass.
     */
    private static Location _currentLocation;

    private LocationManager locManager;
    private Context context;
    private String longitude;
    private String latitude;
    private String altitude;
    private String gpsTime;
    /**
     * Only when this is true does CorrectTimeZone change fix times, whether for live updates or
     * last known fixes.
     */
    private Boolean isGpsLocationListener = false;

    private MobileConfiguration _configuration = new MobileConfiguration();


    public GPSLocationListener(LocationManager locManager, Context con) {
        this.context = con;
        this.locManager = locManager;
    }

    public void setIsGpsLocationListener(Boolean val){
        this.isGpsLocationListener = val;
    }

    public void StopLocationManager() {
        locManager.removeUpdates(this);
    }

    /**
     * Reloads shared preferences on every call. It returns true when the app is finished, and also
     * on any exception, so a failed read stops location handling.
     */
    private Boolean TerminateService() {
        try {
            if (_configuration == null) {
                _configuration = new MobileConfiguration();
            }
            _configuration.LoadSharedPrefs(context);
            if (_configuration.getIsAppFinish()){
                return true;
            }

            return false;
        }catch (Exception ex) {
            return true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location == null)
            return;

        if (isGpsLocationListener) {
            try {
                // On any error the fix keeps its original time.
                location = CorrectTimeZone(location);
            } catch (Exception e) {
            }
        }

        // Once the app is finished, the listener unregisters itself and drops this fix.
        if (TerminateService()) {
            try {
                locManager.removeUpdates(this);
            } catch (Exception e) {

            }
            return;
        }

        // The first fix seeds _location. The comparison below then sees equal time and accuracy,
        // which counts as better, so the seed is kept.
        if (_location == null) {
            _location = location;
        }
        // A rejected fix is replaced by the stored one, so the next comparison and
        // _currentLocation always hold the winner.
        if (this.isBetterLocation(_location, location)) {
            _location = location;
        }else {
            location = _location;
        }

        if (_lastCocation == null) {
            _lastCocation = _location;
        }
        // Second round against the last published fix, with the same replace-on-reject rule.
        if (this.isBetterLocation(_lastCocation, location)) {
            _lastCocation = location;
        }else {
            location = _lastCocation;
        }

        _currentLocation = location;
        SendTimeoutLoaction();

    }

    /**
     * Gathers last known fixes, lets any that beat _lastCocation overwrite _location, and
     * publishes the result. Every exception is swallowed, so nothing is sent on error.
     */
    public void SendTimeoutLoaction(){
        try {
            String provider = getBestProviderName();

            if (this.isBetterLocation(_lastCocation, _currentLocation)) {
                _lastCocation = _currentLocation;
            }
            // Cleared so each fix from onLocationChanged is promoted at most once. A later pass
            // without a new fix compares against null, which isBetterLocation rejects.
            _currentLocation = null;

            if (provider != null) {

                // Without both location permissions the pass ends before SendLocation, so nothing
                // is published.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return ;
                }
                Location locationLastKnown = locManager.getLastKnownLocation(provider);
                locationLastKnown = CorrectTimeZone(locationLastKnown);
                // Candidates are compared with _lastCocation but written to _location.
                if (this.isBetterLocation(_lastCocation, locationLastKnown)) {
                    _location = locationLastKnown;
                }
                // Falls back to the network, passive and GPS providers only when the best provider
                // has no last fix. Each one is compared with _lastCocation rather than with the
                // previous winner, so the last qualifying one wins. If both network and GPS
                // qualify, GPS is kept.
                if (locationLastKnown == null) {
                    Location locNetwork = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    locNetwork = CorrectTimeZone(locNetwork);
                    if (locNetwork != null) {
                        if (this.isBetterLocation(_lastCocation, locNetwork)) {
                            _location = locNetwork;
                        }
                    }
                    Location locPassive = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    locPassive = CorrectTimeZone(locPassive);
                    if (locPassive != null) {
                        if (this.isBetterLocation(_lastCocation, locPassive)) {
                            _location = locPassive;
                        }
                    }
                    Location locGPS = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    locGPS = CorrectTimeZone(locGPS);
                    if (locGPS != null) {
                        if (this.isBetterLocation(_lastCocation, locGPS)) {
                            _location = locGPS;
                        }
                    }
                }


            } else {

                // No enabled provider matched the criteria, so the same three providers are tried
                // in the same order.
                Location locNetwork = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locNetwork = CorrectTimeZone(locNetwork);
                if (locNetwork != null) {
                    if (this.isBetterLocation(_lastCocation, locNetwork)) {
                        _location = locNetwork;
                    }
                }
                Location locPassive = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                locPassive = CorrectTimeZone(locPassive);
                if (locPassive != null) {
                    if (this.isBetterLocation(_lastCocation, locPassive)) {
                        _location = locPassive;
                    }
                }
                Location locGPS = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                locGPS = CorrectTimeZone(locGPS);
                if (locGPS != null) {
                    if (this.isBetterLocation(_lastCocation, locGPS)) {
                        _location = locGPS;
                    }
                }

            }

            // If no last known fix won, _location is still the fix chosen in onLocationChanged.
            if (_location != null) {
                _lastCocation = _location;
            }
            // A null _location is ignored inside SendLocation.
            SendLocation(_location);


        }catch (Exception e){

        }
    }

    /**
     * Skips a null fix or a finished app. It saves latitude, longitude and formatted time to
     * ServiceGPS first, then copies the raw values into the static ServiceGpsData fields. Any
     * exception is swallowed, so a failing save also skips the ServiceGpsData update.
     */
    private void SendLocation(Location location){
        try {
            if (TerminateService()) {
                return;
            }

            if (location == null){
                return;
            }

            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            altitude = location.getAltitude() + "";
            gpsTime = location.getTime() + "";


            //Save
            ServiceGPS.GetData().Save(
                    latitude,
                    longitude,
                    GetDateTimeFromGpsTime(gpsTime));

            //Share vor anderer Klasse
            ServiceGpsData._lat = location.getLatitude();
            ServiceGpsData._lon = location.getLongitude();
            ServiceGpsData._alt = location.getAltitude();
            ServiceGpsData._time = location.getTime();


        }catch (Exception ex) {

        }
    }

    @SuppressLint("SimpleDateFormat")
    private String GetDateTimeFromGpsTime(String txt) {
        try {
            Date jan1970 = getDate(1970, 1, 1);
            Long gpsMilliseconds = Long.parseLong(txt);
            Date date = new Date(gpsMilliseconds);
            SimpleDateFormat dtf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            txt = dtf.format(date);
        }catch (Exception ex) {
            return txt;
        }
        return  txt;
    }

    @SuppressLint("SimpleDateFormat")
    private String GetDateTimeFromGpsTimeRevers(String txt) {
        try {
            Date jan1970 = getDate(1970, 1, 1);
            Long gpsMilliseconds = Long.parseLong(txt);
            Date date = new Date(gpsMilliseconds);
            SimpleDateFormat dtf = new SimpleDateFormat("HH:mm dd.MM.yyyy ");
            txt = dtf.format(date);
        }catch (Exception ex) {
            return txt;
        }
        return  txt;
    }

    /**
     * monthInt goes straight into Calendar.MONTH, which counts from 0, so 0 means January. The
     * time of day is set to exactly midnight.
     */
    public static Date getDate(int year, int monthInt, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthInt);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }


    /**
     * Asks for an enabled provider that favours low power and fine accuracy and reports speed. A
     * null result sends SendTimeoutLoaction to its three-provider fallback.
     */
    String getBestProviderName() {

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        String bestProvider = locManager.getBestProvider(criteria, true);
        return bestProvider;
    }

    /**
     * Changes the given Location in place. diff is the Europe/Zurich offset at the current time,
     * in seconds, minus 3600. In summer time this is 7200 - 3600 = 3600; in winter it is 0, so the
     * fix is left as it is. For example, in summer a fix at 11:00 with now at 12:30 moves to
     * 12:00. A fix at 12:00 would move to 13:00, which lies in the future, so it stays unchanged.
     */
    private Location CorrectTimeZone(Location location) {

        //Only correct data of the gps listener
        if (!isGpsLocationListener) {
            return location;
        }
        if (location == null){
            return location;
        }

        long dtLong = location.getTime();
        Date providerDate = new Date(dtLong);
        Date systemDate = Calendar.getInstance().getTime();

        TimeZone tz = TimeZone.getTimeZone("Europe/Zurich");
        long tzDifference = tz.getOffset(systemDate.getTime());

        int diff = (int)(tzDifference / 1000 - 3600 );
        if (diff <= 0){
            return location;
        }

        //shift by the offset beyond one hour, unless that would lie in the future
        Calendar cal = Calendar.getInstance();
        cal.setTime(providerDate);
        cal.add(Calendar.SECOND, diff);
        Date allSecondsAdjusted = cal.getTime();
        long allSecondsAdjustedMillis = allSecondsAdjusted.getTime();
        if (allSecondsAdjustedMillis < systemDate.getTime()){
            location.setTime(allSecondsAdjustedMillis);
        }
        return location;
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    boolean isBetterLocation(Location currentBestLocation, Location location) {
        // Equal timestamps count as newer. Accuracy is a radius, so a smaller value is better.
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        if (location == null) {
            // A location is not better, if is not set.
            return false;
        }

        // Check whether the new location fix is newer or older
        boolean isNewer = location.getTime() >= currentBestLocation.getTime();
        boolean isMoreAccurate = location.getAccuracy() <= currentBestLocation.getAccuracy();
        // Any fix with accuracy of 40 or less counts as accurate enough, even if it is worse than
        // the current one. A fix above 40 that is also worse is never accepted, however new it is.
        if (!isMoreAccurate && location.getAccuracy() <= 40.0f){
            isMoreAccurate = true;
        }
        if (isMoreAccurate && isNewer) {
            // A new location is better than the current best location if it is newer and accurate enough
            return true;
        } else if (isMoreAccurate && !isNewer) {
            // An older but accurate fix is only accepted if it is less than a minute older.

            long timeDelta = (location.getTime() - currentBestLocation.getTime());
            // For example, a fix 30,000 ms older gives a delta of -30,000, which is above -60,000,
            // so it is accepted. A fix 60,000 ms older is rejected.
            if (timeDelta > - TIME_DIFFERENCE_THRESHOLD) {
                return true;
            }
        }

        // Otherwise the new one is not better.
        return false;
    }


    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
