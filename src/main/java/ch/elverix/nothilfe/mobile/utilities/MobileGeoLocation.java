/*
 * Keeps a short list of WiFi access points whose SSID or BSSID begins with a given pattern, stored
 * as one string under "accessPointContainer" in the "GeoLocation" preferences. AddBeacons loads
 * the stored list and merges a new scan into it by SSID. It then orders the list newest first,
 * with stronger signals first within the same second, and saves at most five entries. The readers
 * reload that string on every call and use only the first entry, as a protocol segment, a display
 * line or a copy of the entry. Reset empties the string, after which the readers see an empty
 * list.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class MobileGeoLocation {

    /**
     * _context is static, so every instance uses the context of the one created last.
     */
    private static Context _context;

    private List<ScanResult> wiFiAccesPoints;

    private String geoLocation;
    private String gps;

    private String beacons;


    public MobileGeoLocation(Context context) {
        _context = context;
    }

    public String getBeaconInfo() {
        return beacons;
    }
    public String getGpsInfo() {
        return gps;
    }

    public String getGeoLocation() {
        return geoLocation;
    }

    public void Reset() {
        SharedPreferences preferences =_context.getSharedPreferences( "GeoLocation", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accessPointContainer","");
        editor.commit();
    }

    /**
     * Yields "_BEACONS" followed by "_ssId.level.level.1.ageSeconds" for the first stored entry,
     * where the age counts from the time the entry was last merged. An entry named elx1 with level
     * 62 stored 45 s ago gives "_BEACONS_elx1.62.62.1.45", and an empty list gives just
     * "_BEACONS".
     */
    public String GetBeaconProtcolSegment(){
        StringBuilder sb = new StringBuilder();

        String ssId = "_BEACONS";
        sb.append(ssId);
        // Differenz zwischen jetzt und dem Speicherzeitpunkt ist das Signalalter
        Date datNow = Calendar.getInstance().getTime();
        List<MobileGeoLocationData> lstMobileGeoLocationData = null;

        try {
            lstMobileGeoLocationData = LoadContainer();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        for(MobileGeoLocationData data : lstMobileGeoLocationData){
            ssId = "_";
            ssId += data.ssId;
            sb.append(ssId);

            sb.append(".");
            sb.append(data.level); // RSS
            sb.append(".");
            sb.append(data.level); // RSSI
            sb.append(".");
            sb.append(1); // Channel

            long diff = (datNow.getTime() -data.time.getTime());
            sb.append(".");
            sb.append(TimeUnit.MILLISECONDS.toSeconds(diff));

            break;
        }

        return sb.toString();
    }

    public String GetBestBeaconString() {

        List<MobileGeoLocationData> lstMobileGeoLocationData = null;
        StringBuilder sb = new StringBuilder();

        try {
            lstMobileGeoLocationData = LoadContainer();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unlike the protocol segment, the age here comes from the scan timestamp against the time
        // since boot, not from the stored merge time; an empty list gives an empty string.
        for(MobileGeoLocationData data : lstMobileGeoLocationData){
            sb.append("WiFi: ");
            sb.append(data.ssId);
            sb.append(" St\ufffdrke ");
            sb.append(data.level);
            sb.append(" Alter ");
            sb.append(data.getAgeOfSignalInMilliSeconds() / 1000);

            break;
        }

        return sb.toString();
    }

    public MobileGeoLocationData GetBestBeaconData() {

        List<MobileGeoLocationData> lstMobileGeoLocationData = null;
        MobileGeoLocationData bestBeacon = null;
        try {
            lstMobileGeoLocationData = LoadContainer();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        for(MobileGeoLocationData data : lstMobileGeoLocationData) {
            // deep copy
            bestBeacon = new MobileGeoLocationData(data.ssId, data.bssId, data.level, data.timestamp, data.originalageOfSignalInMilliSeconds, data.time);
            break;
        }

        // Null is returned when nothing is stored.
        return bestBeacon;
    }

    public void AddBeacons(List<ScanResult> wiFiAccesPointsAll, String beaconNamePattern) {
        wiFiAccesPoints = wiFiAccesPointsAll;
        Date datNow;
        List<MobileGeoLocationData> lstMobileGeoLocationData;
        List<MobileGeoLocationData> lstTempLocationData;
        List<MobileGeoLocationData> lstFiltered;

        datNow= Calendar.getInstance().getTime();
        lstMobileGeoLocationData = null;
        try {
            lstMobileGeoLocationData = LoadContainer();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 1. Alle Geräte heraus suchen, deren SSID oder BSSID mit dem Muster beginnt
        lstTempLocationData = new ArrayList<>();
        // A null pattern leaves the loop at once and an empty one matches nothing, so in both
        // cases the stored list is only re-sorted, trimmed and saved.
        for (ScanResult accessPoint : wiFiAccesPointsAll) {
            if(beaconNamePattern==null)
                break;

            if (beaconNamePattern.length() > 0) {
                boolean found = false;
                // The prefix test ignores case, so pattern "ELX" matches SSID "elx-01". The BSSID
                // is tested only when the SSID did not match, so one access point is added at most
                // once.
                if (accessPoint.SSID.length() >= beaconNamePattern.length()) {
                    if (beaconNamePattern.equalsIgnoreCase(accessPoint.SSID.substring(0, beaconNamePattern.length()))) {
                        // This constructor turns the raw level into a 0-99 value and records the
                        // signal age, and every match shares datNow.
                        lstTempLocationData.add(new MobileGeoLocationData(accessPoint.SSID, accessPoint.BSSID, accessPoint.level, GetTimestamp(accessPoint), datNow));
                        found = true;
                    }
                }

                if (!found) {
                    if (accessPoint.BSSID.length() >= beaconNamePattern.length()) {
                        if (beaconNamePattern.equalsIgnoreCase(accessPoint.BSSID.substring(0, beaconNamePattern.length())))
                            lstTempLocationData.add(new MobileGeoLocationData(accessPoint.SSID, accessPoint.BSSID, accessPoint.level, GetTimestamp(accessPoint), datNow));
                    }
                }
            }
        }

        // 2. Sortieren aller zum Jetzt Altersindex
        lstFiltered = MobileGeoLocationData.SortAge(lstTempLocationData);


        // 3. Merge der Listen, alte Weisen dabei aber Zeitstempel/ Level neu
        for(MobileGeoLocationData filteredData : lstFiltered) {
            // Because all scanned entries share datNow, the sort before this loop orders them by
            // level alone, strongest first.
            Boolean foundIter3 = false;
            for (MobileGeoLocationData prevMobileGeoLocationData : lstMobileGeoLocationData) {
                // Every stored entry with the same SSID is refreshed, and when one scan holds an
                // SSID several times, the last of them in sorted order decides the stored values.
                if(filteredData.ssId.contentEquals(prevMobileGeoLocationData.ssId)) {
                    prevMobileGeoLocationData.bssId = filteredData.bssId;
                    prevMobileGeoLocationData.level = filteredData.level;
                    prevMobileGeoLocationData.originalageOfSignalInMilliSeconds = filteredData.originalageOfSignalInMilliSeconds;
                    prevMobileGeoLocationData.timestamp = filteredData.timestamp;
                    // The merge time moves to now, which puts refreshed entries ahead of those
                    // missed by this scan in the next sort.
                    prevMobileGeoLocationData.time = datNow;
                    foundIter3 = true;
                }
            }
            // Neue Aufzeichnungen hinzufügen
            if(foundIter3 == false)
              lstMobileGeoLocationData.add(new MobileGeoLocationData(filteredData.ssId, filteredData.bssId, filteredData.level, filteredData.timestamp, filteredData.originalageOfSignalInMilliSeconds, datNow));
        }

        // 4. Sortieren und max 5 Beacons speichern
        List<MobileGeoLocationData> lstMobileGeoLocationDataResult;
        // Entries not seen in this scan keep their older time and sink, so a stored entry from
        // yesterday drops below one refreshed now; only the first five survive.
        lstFiltered = MobileGeoLocationData.SortAge(lstMobileGeoLocationData);
        lstMobileGeoLocationDataResult = new ArrayList<>();
        int iMax = 0;
        for(MobileGeoLocationData data : lstFiltered){
          MobileGeoLocationData mobileGeoLocationData = new MobileGeoLocationData(data.ssId,data.bssId,data.level,data.timestamp,data.originalageOfSignalInMilliSeconds,data.time);
          lstMobileGeoLocationDataResult.add(mobileGeoLocationData);
          iMax++;
          if(iMax >= 5)
            break;
        }

        Save(lstMobileGeoLocationDataResult);
    }

    @TargetApi(17)
    private long GetTimestamp(ScanResult accessPoint) {
        long timestamp = 0;

        // ScanResult.timestamp counts microseconds since boot, and the fallback uses the current
        // time since boot in the same unit, so such entries start with an age near zero.
        if (Build.VERSION.SDK_INT > 16) {
            //For JellyBean++
            timestamp = accessPoint.timestamp;
        } else {
            timestamp = SystemClock.elapsedRealtime() * 1000;
        }
        return timestamp;
    }

    /**
     * The stored format is entries separated by ';' with fields
     * "ssId,bssId,level,timestamp,ageMs,time", the ssId URI-encoded so that a comma or
     * semicolon in it keeps its place. Empty storage gives an empty list. An entry with
     * missing fields throws NoSuchElementException, and bad numbers throw NumberFormatException;
     * neither is caught here.
     */
    private List<MobileGeoLocationData> LoadContainer() throws ParseException {
        List<MobileGeoLocationData> lstMobileGeoLocationData;
        lstMobileGeoLocationData = new ArrayList<>();

        SharedPreferences preferences = _context.getSharedPreferences( "GeoLocation", 0);
        String strAccessPointData;

        strAccessPointData = preferences.getString("accessPointContainer", "");
        // The 'Z' is literal text, and Save uses the same pattern and default time zone, so times
        // round-trip at second precision.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        StringTokenizer tokBeacons = new StringTokenizer(strAccessPointData, ";");
        while(tokBeacons.hasMoreElements()) {
            String strBeacon = tokBeacons.nextElement().toString();
            // The SSID is the encoded text up to the first comma and may be empty.
            int ssIdEnd = strBeacon.indexOf(',');
            // The substring keeps the comma, which StringTokenizer skips as a leading delimiter,
            // so the first token is the bssId; for ",aa:bb,62,..." the SSID is empty.
            StringTokenizer tokData = new StringTokenizer(strBeacon.substring(ssIdEnd), ",");
            String ssId = Uri.decode(strBeacon.substring(0, ssIdEnd));
            String bssId = tokData.nextElement().toString();
            int level = Integer.parseInt(tokData.nextElement().toString());
            long timestamp = Long.parseLong(tokData.nextElement().toString());
            long originalageOfSignalInMilliSeconds = Long.parseLong(tokData.nextElement().toString());
            Date date = dt.parse(tokData.nextElement().toString());
            lstMobileGeoLocationData.add(new MobileGeoLocationData(ssId, bssId, level, timestamp, originalageOfSignalInMilliSeconds, date));
        }

        return lstMobileGeoLocationData;
    }

    private void Save(List<MobileGeoLocationData> lstMobileGeoLocationData) {
        SimpleDateFormat sdf= null;
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        StringBuilder sb = new StringBuilder();

        int iCounter;
        for (iCounter = 0; iCounter < lstMobileGeoLocationData.size(); iCounter++) {
            // The field order here must match the token order that LoadContainer reads back.
            sb.append(Uri.encode(lstMobileGeoLocationData.get(iCounter).ssId));
            sb.append(",");
            sb.append(lstMobileGeoLocationData.get(iCounter).bssId);
            sb.append(",");
            sb.append(lstMobileGeoLocationData.get(iCounter).level);
            sb.append(",");
            sb.append(lstMobileGeoLocationData.get(iCounter).timestamp);
            sb.append(",");
            sb.append(lstMobileGeoLocationData.get(iCounter).originalageOfSignalInMilliSeconds);
            sb.append(",");
            sb.append(sdf.format(lstMobileGeoLocationData.get(iCounter).time));
            sb.append(";");

        }

        SharedPreferences preferences = _context.getSharedPreferences("GeoLocation", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("accessPointContainer", sb.toString());
        // commit writes synchronously, so a following LoadContainer sees the new list.
        editor.commit();
    }

}
