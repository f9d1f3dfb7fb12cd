/*
 * Holds one WiFi entry: names, a 0-99 signal level, the scan timestamp in microseconds since boot,
 * the age the signal had when scanned, and the wall-clock time it was stored or merged. The first
 * constructor builds an entry from scan values, and the second restores saved ones unchanged. Ages
 * are worked out against the time since boot. The two static sorts reorder a list in place and
 * return that same list.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MobileGeoLocationData {

    /**
     * These fields are package-private so that MobileGeoLocation reads and updates them directly
     * during merge and save.
     */
    String ssId;
    String bssId;
    int level;
    long timestamp;
    long originalageOfSignalInMilliSeconds;
    Date time;

    // Der Zeitstempel zählt seit dem Booten des Geräts; das Alter wird daraus mit der aktuellen Laufzeit berechnet
    public MobileGeoLocationData(String ssId, String bssId, int level, long timestamp, Date time) {
        this.ssId = ssId;
        this.bssId = bssId;
        // calculateSignalLevel maps the dBm value to 0-99, which keeps the level below 100 for the
        // sort key in SortAge.
        this.level = WifiManager.calculateSignalLevel(level, 100);  // For Display
        this.timestamp = timestamp;
        // This is computed once at creation, so it stays the age the scan had then, unlike
        // getAgeOfSignalInMilliSeconds.
        originalageOfSignalInMilliSeconds =  caclulateAgeOfSignalInMilliSeconds(this.timestamp);
        this.time = time;
    }

    // Constructor zum Wiederherstellen gespeicherter Werte
    public MobileGeoLocationData(String ssId, String bssId, int level, long timestamp, long originalageOfSignalInMilliSeconds, Date time) {
        this.ssId = ssId;
        this.bssId = bssId;
        this.level = level;
        this.timestamp = timestamp;
        this.originalageOfSignalInMilliSeconds =  originalageOfSignalInMilliSeconds;
        this.time = time;
    }

    public Date getSignalDateTime() {
        Calendar calLocal = Calendar.getInstance();
        // The cast to int wraps ages beyond Integer.MAX_VALUE milliseconds, about 24.8 days.
        int diff = (int)caclulateAgeOfSignalInMilliSeconds(this.timestamp);
        calLocal.add((Calendar.MILLISECOND ), diff*-1);
        return calLocal.getTime();
    }

    @SuppressLint("SimpleDateFormat")
    public String getSignalDateTimeString() {
        String strLocalDateTime;
        SimpleDateFormat sdf = null;
        strLocalDateTime = " ";

        sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        // This formats the stored merge time, not the scan time, and adds a leading space.
        Date dateLocal = time;
        strLocalDateTime += sdf.format(dateLocal);

    return  strLocalDateTime;
    }

    public String getSsId() {
        return ssId;
    }

    public String getBssId() {
        return bssId;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getOriginalAgeOfSignalInMilliSeconds() {
        return originalageOfSignalInMilliSeconds;
    }

    public long getAgeOfSignalInMilliSeconds() {
        return caclulateAgeOfSignalInMilliSeconds(this.timestamp);
    }

    private long caclulateAgeOfSignalInMilliSeconds(long timestamp) {
        // timestamp / 1000 turns microseconds into milliseconds; a timestamp of 5,000,000,000 with
        // 5,003,000 ms since boot gives 3000.
        long liReturn = (SystemClock.elapsedRealtime() - (timestamp / 1000));
        return liReturn;
    }

    public static List<MobileGeoLocationData> SortAge(List<MobileGeoLocationData> lstMobileGeoLocationData) {

        Collections.sort(lstMobileGeoLocationData,
                new Comparator<MobileGeoLocationData> () {

                    @Override
                    public int compare(MobileGeoLocationData l, MobileGeoLocationData r) {

                        int iReturn = -1;

                        // Whole seconds times 100 plus a 0-99 level keeps the level as a
                        // tie-breaker: levels 40 and 70 at second 1000 give 100040 and 100070, so
                        // the 70 sorts first.
                        long jetztL = l.time.getTime() / 1000;
                        long jetztR = r.time.getTime() / 1000;

                        // Sekunden mit dem Level als Nachkommastellen: neuere zuerst, bei gleicher Zeit stärkere zuerst
                        long secondsAndLevelL = jetztL * 100 + l.level;
                        long secondsAndLevelR = jetztR * 100 + r.level;

                        if(secondsAndLevelL > secondsAndLevelR)
                            iReturn = -1;
                        else if(secondsAndLevelL < secondsAndLevelR)
                            iReturn = 1;
                        else
                            iReturn = 0;

                        return iReturn;
                    }
                }

        );
        return lstMobileGeoLocationData;
    }

    public static List<MobileGeoLocationData> SortSignalStrenth(List<MobileGeoLocationData> lstMobileGeoLocationData) {

        Collections.sort(lstMobileGeoLocationData,
                new Comparator<MobileGeoLocationData> () {

                    @Override
                    public int compare(MobileGeoLocationData l, MobileGeoLocationData r) {

                        int iReturn = -1;
                        // Neuere Einträge zuerst
                        Date dateL = l.time;
                        Date dateR = r.time;
                        // Only the time decides the order, newest first; the level plays no part.
                        if(r.time.after(l.time))
                            iReturn = 1;
                        else
                            iReturn = -1;
                        return iReturn;

                    }
                }

        );
        return lstMobileGeoLocationData;

    }

}
