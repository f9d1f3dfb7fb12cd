/*
 * Fetches a device configuration from a web service and maps the JSON answer onto a
 * MobileConfiguration. getConfiguration(Context) walks the comma-separated IMEI list and builds
 * one JSON request per IMEI. It hands each request to asyncAwaitRequestConfiguration, which starts
 * an AsyncTask and polls the static _response and _isJoined pair until the background POST ends or
 * about 53 seconds pass. deserializeConfiguration parses the answer with lenient converters that
 * turn mismatched types into 0, false or an empty string. Overlapping calls would share and reset
 * the same two static fields.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.os.AsyncTask;

import ch.elverix.nothilfe.mobile.domainmodel.DtoGeraeteKonfigurationRequest;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfiguration {

    /**
     * Endpoint template with a %s host placeholder. It is passed unformatted to
     * NetworkUtility.getIpAddressFromDns on every request, because doInBackground uses this field
     * and not the url argument.
     */
    private static String _url = "http://%s/Web3MobileService/MobileService/GeraeteKonfiguration";
    /**
     * Result slot and completion flag shared between the polling caller and the background thread;
     * asyncAwaitRequestConfiguration resets both before each request.
     */
    private static String _response = "";
    private static Boolean _isJoined =false;

    /**
     * Blocks the calling thread until the background POST sets _isJoined or the poll budget runs
     * out. It returns the response body, or null on timeout or network failure.
     */
    public static String asyncAwaitRequestConfiguration( String url, String body)
    {
        // Clearing the slot first means a timeout returns null instead of the answer from an
        // earlier call.
        _response = null;
        _isJoined = false;

        AsyncConfiguration a = new AsyncConfiguration();
        a.execute(body);

        // wait up to roughly one minute for the background request to finish
        int max = 60;
        int a1 = 1;
        // The outer loop runs while a1 goes from 1 to 59, which is 59 passes, and each pass sleeps
        // 9 × 100 ms. That makes at most 59 × 0.9 s = 53.1 s, and completion is only noticed
        // between passes, so it is seen up to 0.9 s late.
        while ((a1 < max) && (_isJoined == false))
        {
            int max1 = 10;
            int aa = 1;
            while (aa < max1)
            {   aa = aa +1;
                try { Thread.sleep(100); }
                catch (InterruptedException e) {  e.printStackTrace(); }
            }
            a1 = a1 + 1;
        }
        return _response;
    }

    static class AsyncConfiguration extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the JSON body given to execute; the result travels back through
            // _response, not through this return value.
            return requestConfiguration(_url, params[0]);
        }

        @Override
        protected void onPostExecute(String result){
            // On Android this runs on the main looper thread, so a caller polling on that thread
            // cannot see it. The flag set at the end of requestConfiguration covers that case.
            _isJoined = true;
        }
    }

    /**
     * Sends message4request as a UTF-8 JSON POST and reads the whole reply. It stores the reply or
     * null in _response and raises _isJoined on every path that reaches the end.
     */
    private static String requestConfiguration(String url, String message4request)
    {
        String response = null;
        try {
            url = NetworkUtility.getIpAddressFromDns(url);

            HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(10000);
            // The connect timeout is 10 s and the read timeout is 600 000 ms, which is 10 minutes.
            // The read can therefore outlast the 53 s wait in asyncAwaitRequestConfiguration, and
            // the caller then gets null while this thread keeps reading.
            con.setReadTimeout(600000);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestMethod("POST");
            try{
                // A failed connect is only logged; getOutputStream below then connects again or
                // throws an IOException, which the outer catch turns into a null response.
                con.connect();
            }
            catch (IOException e)
            { // nicht erreichbar
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
            writer.write(message4request);
            writer.close();
            os.close();

            /////////////////////////////////////////
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String output;
            // readLine drops line breaks, so a multi-line body is joined into one line; JSON
            // parsing is not affected by this.
            while ((output = in.readLine()) != null) {
                sb.append(output);
            }
            in.close();
            response = sb.toString();
            /////////////////////////////////////////
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }  catch (IOException e) {
            e.printStackTrace();
        }
        // These assignments are the signal the polling loop waits for; an exception type not
        // caught above would skip them and leave the caller waiting the full budget.
        _response = response;
        _isJoined = true;
        return response;
    }

    /**
     * Returns the first configuration whose version number is non-empty, trying the IMEIs in list
     * order. It returns null when there are no IMEIs or when no request yields such a
     * configuration.
     */
    public static MobileConfiguration getConfiguration(Context context)
    {
        String imeis = Imei.getImeiNummern(context);
        if(imeis==null){
            return null;
        }
        if(imeis.length()==0){
            return null;
        }
        // split drops trailing empty strings. For example "356938035643809,,7" gives three
        // entries; the empty one and the one-character "7" are skipped by the length check below.
        String[] ar = imeis.split(",");
        if(ar==null){
            return null;
        }
        for(int i=0; i<ar.length; i++) {
            String txt = ar[i];
            if(txt==null)
                continue;
            if(txt.length()<2)
                continue;
            // Geräte Konfiguration anfragen
            DtoGeraeteKonfigurationRequest request = new DtoGeraeteKonfigurationRequest();
            request.setImeiNr(txt);
            MobileConfiguration conf = getConfiguration(request);
            try {
                // A null conf throws a NullPointerException here, and the empty catch moves on to
                // the next IMEI, the same as for an empty version number.
                if(conf.getVersionsNr().length()>0){
                    // gut
                    return conf;
                }
            }
            catch (Exception e)
            {

            }
        }
        return null;
    }

    /**
     * Collapses any failure (serialization, timeout, parse) into null so the caller can move on to
     * the next IMEI.
     */
    private static MobileConfiguration getConfiguration(DtoGeraeteKonfigurationRequest request)
    {
        try {
            String postJson = serializeConfigurationRequest(request);
            String responseJson = asyncAwaitRequestConfiguration(_url, postJson);
            if (responseJson == null) {
                return null;
            }
            MobileConfiguration conf = deserializeConfiguration(responseJson);
            return conf;
        } catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Builds {"ImeiNr":…,"TelNrGeraet":…}. With org.json, putting a null value removes the key, so
     * a request without a phone number omits TelNrGeraet.
     */
    private static String serializeConfigurationRequest(DtoGeraeteKonfigurationRequest request){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ImeiNr", request.getImeiNr());
            jsonObject.put("TelNrGeraet", request.getTelNrGeraet());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Required keys are read with get, which throws a JSONException when a key is absent. Optional
     * keys are each wrapped in their own try so that one missing optional key leaves the rest
     * intact.
     */
    private static MobileConfiguration deserializeConfiguration(String json) {
        MobileConfiguration conf = new MobileConfiguration();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            conf.setVersionsNr(toString(jsonObject.get("VersionNr")));
            conf.setVersionUpdate(toInt(jsonObject.get("VersionUpdate")));
            conf.setAngleTimeSet(toInt(jsonObject.get("AngleTimeSet")));
            conf.setMotionGravSet(toFloat(jsonObject.get("MotionGravSet")));

            conf.setMotionCheckOn(toBool(jsonObject.get("MotionCheckOn")));
            conf.setAngleCheckOn(toBool(jsonObject.get("AngleCheckOn")));
            conf.setAngleDegreeSet(toFloat(jsonObject.get("AngleDegreeSet")));
            conf.setAngleTimeSet(toInt(jsonObject.get("AngleTimeSet")));
            conf.setBatteryCheckOn(toBool(jsonObject.get("BatteryCheck")));

            conf.setEmergencySMSNr(toString(jsonObject.get("EmergencySMSNr")));
            conf.setEmergencyTelNr(toString(jsonObject.get("EmergencyTelNr")));
            conf.setEmergencyTestMessage(toString(jsonObject.get("EmergencyTestMessage")));
            conf.setEmergencyTestSMSNr(toString(jsonObject.get("EmergencyTestSMSNr")));
            conf.setEmergencyTestSendToServer(toBool(jsonObject.get("EmergencyTestSendToServer")));
            conf.setEmergencyTestTelNr(toString(jsonObject.get("EmergencyTestTelNr")));

            conf.setFreefallCheckOn(toBool(jsonObject.get("FreefallCheckOn")));
            conf.setFreefallGravSet(toFloat(jsonObject.get("FreefallGravSet")));
            conf.setFreefallTimeSet(toInt(jsonObject.get("FreefallTimeSet")));
            conf.setFreischaltKey(toString(jsonObject.get("FreischaltKey")));
            conf.setGpsCheckOn(toBool(jsonObject.get("GPSCheck")));

            conf.setGpsIntervall(toInt(jsonObject.get("GPSIntervall")));
            conf.setGpsMinTime(toInt(jsonObject.get("GPSMintime")));
            conf.setGpsSetOnEveryTime(toBool(jsonObject.get("GPSSetOnEveryTime")));
            conf.setGsmCheckInterval(toInt(jsonObject.get("GSMCheckInterval")));
            conf.setGsmCheckOn(toBool(jsonObject.get("GSMCheckOn")));

            conf.setGsmSignalStrengthPercent(toInt(jsonObject.get("GSMSignalStrengthPercentMin")));
            conf.setGsmSignalTimeMin(toInt(jsonObject.get("GSMSignalTimeLost")));
            conf.setImpactCheckOn(toBool(jsonObject.get("ImpactCheckOn")));
            conf.setImpactGravSet(toFloat(jsonObject.get("ImpactGravSet")));
            conf.setImpactTimeSet(toInt(jsonObject.get("ImpactTimeSet")));

            conf.setLayoutMode(toString(jsonObject.get("LayoutMode")));
            conf.setMotionCheckOn(toBool(jsonObject.get("MotionCheckOn")));
            conf.setMotionGravSet(toFloat(jsonObject.get("MotionGravSet")));
            conf.setMotionResetMode(toString(jsonObject.get("MotionResetMode")));
            conf.setMotionResetThreshold(toFloat(jsonObject.get("MotionResetThreshold")));
            conf.setMotionResetVibrationAngle(toInt(jsonObject.get("MotionResetVibrationAngle")));
            conf.setMotionResetVibrationAngleTime(toInt(jsonObject.get("MotionResetVibrationAngleTime")));
            conf.setMotionResetVibrationDelayed(toInt(jsonObject.get("MotionResetVibrationDelayed")));
            conf.setMotionThreshold(toFloat(jsonObject.get("MotionThreshold")));
            conf.setMotionTimeSet(toInt(jsonObject.get("MotionTimeSet")));

            conf.setPhoneOn(toBool(jsonObject.get("PhoneOn")));
            conf.setPostAlarmDurationSet(toInt(jsonObject.get("PostAlarmDurationSet")));
            conf.setPostAlarmOn(toBool(jsonObject.get("PostAlarmOn")));
            conf.setPostAlarmSoundOn(toBool(jsonObject.get("PostAlarmSoundOn")));
            conf.setPostAlarmSoundVibrationOn(toBool(jsonObject.get("PostAlarmSoundVibrationOn")));

            conf.setPreAlarmDurationButtonSet(toInt(jsonObject.get("PreAlarmDurationButtonSet")));
            conf.setPreAlarmDurationSet(toInt(jsonObject.get("PreAlarmDurationSet")));
            conf.setPreAlarmDurationTestButtonSet(toInt(jsonObject.get("PreAlarmDurationTestButtonSet")));
            conf.setPreAlarmDurationTestSet(toInt(jsonObject.get("PreAlarmDurationTestSet")));
            conf.setPreAlarmOn(toBool(jsonObject.get("PreAlarmOn")));

            conf.setPreAlarmSoundOn(toBool(jsonObject.get("PreAlarmSoundOn")));
            conf.setPreAlarmSoundVibrationOn(toBool(jsonObject.get("PreAlarmSoundVibrationOn")));
            conf.setSmsOn(toBool(jsonObject.get("SMSOn")));
            conf.setSmsWaitDuation(toInt(jsonObject.get("SMSWaitDurationSet")));
            conf.setSmsWaitOn(toBool(jsonObject.get("SMSWaitOn")));

            conf.setSensorAbsolutGravityValue(toFloat(jsonObject.get("SensorAbsoluteGravityValue")));
            conf.setSensorMode(toString(jsonObject.get("SensorMode")));
            conf.settTabEmergencyVisible(toBool(jsonObject.get("TabEmergencyVisible")));
            conf.setTabInfoVisible(toBool(jsonObject.get("TabInfoVisible")));
            conf.setTabRecordingVisible(toBool(jsonObject.get("TabRecordingVisible")));

            conf.setTabSettingsVisible(toBool(jsonObject.get("TabSettingsVisible")));
            conf.setTabTestVisible(toBool(jsonObject.get("TabTestVisible")));
            conf.setTimerAlarmDurationSet(toInt(jsonObject.get("TimerAlarmDurationSet")));
            conf.setTragRichtungVertikal(toBool(jsonObject.get("TragRichtungVertikal")));
            conf.setVersionsNr(toString(jsonObject.get("VersionNr")));

            conf.setVersionUpdate(toInt(jsonObject.get("VersionUpdate")));
            conf.setWiFiAccuracy(toInt(jsonObject.get("WiFiAccuracy")));
            conf.setWiFiCheckOn(toBool(jsonObject.get("WiFiCheck")));
            conf.setWiFiCheckInterval(toInt(jsonObject.get("WiFiCheckInterval")));
            conf.setWiFiMaxSearchTime(toInt(jsonObject.get("WiFiMaxSearchTime")));

            conf.setWiFiSSID1(toString(jsonObject.get("WiFiSSID1")));
            conf.setWiFiSetOnEveryTime(toBool(jsonObject.get("WiFiSetOnEveryTime")));
            conf.setNotrufTasteAnzeigen(toBool(jsonObject.get("NotrufTasteAnzeigen")));
            conf.setTestNotrufTasteAnzeigen(toBool(jsonObject.get("TestNotrufTasteAnzeigen")));

            // Überprüfung ob TimerAlarm anzuzeigen ist (logischerweise TabSettings sichtbar)
            conf.setTimerAlarmOn(false);
            // TimerAlarmOn is not read from the JSON; it simply mirrors TabSettingsVisible.
            if(conf.getTabSettingsVisible()==true)
                conf.setTimerAlarmOn(true);

            // optional fields, missing keys are ignored
            try {
                conf.setIsScreenCheck(toBool(jsonObject.get("IsScreenCheck")));
            } catch (Exception e)
            { }

            // BLE-Parameter
            try {
                conf.setBleCheckOn(toBool(jsonObject.get("BleCheckOn")));
            } catch (Exception e)
            { }
            try {
                conf.setStartupModeOn(toBool(jsonObject.get("StartupModeOn")));
            } catch (Exception e)
            { }
            try {
                conf.setBleSilentAlarmOn(toBool(jsonObject.get("BleSilentAlarmOn")));
            } catch (Exception e)
            { }
            try {
                // The interval is only overwritten when the value is an Integer or a non-empty
                // String. For example 30 sets 30, while "" or a JSON null keeps whatever
                // MobileConfiguration already holds.
                String test=toStringTest(jsonObject.get("BleCheckInterval"));
                if((test != null) && (!test.equals(""))) {
                    conf.setBleCheckInterval(toInt(jsonObject.get("BleCheckInterval")));
                }
            } catch (Exception e)
            { }
            // Tracking-Parameter
            try {
                conf.setTrackingMilliseconds(toInt(jsonObject.get("TrackingMilliseconds")));
            } catch (Exception e)
            { }
            try {
                conf.setTrackingMetersDiff(toInt(jsonObject.get("TrackingMeters")));
            } catch (Exception e)
            { }
        } catch (JSONException e) {
            // A missing required key rejects the whole answer, not a half-filled configuration.
            e.printStackTrace();
            return null;
        }
        return conf;
    }

    /**
     * Returns the text of an Integer, the String itself, or null for any other type such as Long,
     * Double or Boolean.
     */
    private static String toStringTest(Object value){
        if(value == null)
            return null;
        String test = null;
        try {
            test = String.valueOf((Integer)value);
        } catch (Exception e1) {
            try {
                test = (String)value;
            } catch (Exception e2) {
                test = null;
            }
        }
        return test;
    }

    /**
     * Only String values can be true: the lowercase text must contain "yes" or "on", so "Yes" and
     * "ON" give true and "no" gives false. A JSON boolean true fails the cast and gives false.
     */
    private static Boolean toBool(Object value){
        if(value == null)
            return false;
        Boolean flag = false;
        try {
            String flagStr = (String) value;
            if (flagStr.toLowerCase().contains("yes"))
                flag = true;
            if (flagStr.toLowerCase().contains("on"))
                flag = true;
        } catch (Exception e)
        {  }
        return flag;
    }

    /**
     * An Integer is returned as is, and a numeric String is parsed, so "12" gives 12. Anything
     * else falls back to 0, including "abc", 3.5 as a Double and a Long.
     */
    private static int toInt(Object value){
        if(value == null)
            return 0;
        int val = 0;
        try {
            val = (Integer)value;
        } catch (Exception e1) {
            try {
                String id = (String)value;
                val = Integer.parseInt(id);
            } catch (Exception e2) {
                val = 0;
            }
        }
        return val;
    }

    /**
     * Only a String is parsed, so "9.81" gives 9.81f, while the JSON number 9.81 fails the cast
     * and gives 0.
     */
    private static float toFloat(Object value){
        if(value == null)
            return 0;
        float testVal = 0;
        try {
            String val = (String) value;
            testVal = Float.parseFloat(val);
        } catch (Exception e)
        { testVal = 0; }
        return testVal;
    }

    /**
     * Only a String passes; numbers and the JSONObject.NULL marker (which is not Java null) become
     * "".
     */
    private static String toString(Object value){
        if(value == null)
            return "";
        String val = "";
        try {
            val = (String)value;
        } catch (Exception e1) {
            val = "";
        }
        return val;
    }

}
