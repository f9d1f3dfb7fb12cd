/*
 * Asks a web service whether remote tracking should be on for this device and applies the answer
 * to the app data. isRemoteTracking is the entry point: it refuses to start while a request is
 * Started and under 60 s old, records the start time, then runs an AsyncTask. The task's
 * background step POSTs the device number with the requested on/off and reads the reply. All state
 * is static, so one request at a time is tracked app-wide. _state moves from Started to Finished
 * or Failed, and GetCurrentState maps it, with the timeout, to what the next call sees.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.os.AsyncTask;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RemoteTrackingInfo {

    /**
     * Starts empty but is set to null before each request and not assigned anywhere else, yet
     * GetCurrentState reports Success only while it is non-null.
     */
    private static String _response = "";
    /**
     * Holds a %s placeholder; the string goes through NetworkUtility.getIpAddressFromDns before it
     * is opened.
     */
    private static String _url = "http://%s/Web3MobileService/MobileService/GetMobileTrackingParams";
    private static Context _context;
    private static AlertStateEnum _state = AlertStateEnum.NotInvoked;
    /**
     * Lets doRemoteTrackingInfo send at most one request per isRemoteTracking call, which resets
     * it to false.
     */
    private static Boolean _isStarted = false;
    private static Boolean _isOn = false;
    /**
     * Epoch milliseconds of the last start; 0 means never started and disables the timeout.
     */
    private static long _dateTimeRequestStart;

    public static void isRemoteTracking(Context context, Boolean isOn) {
        try {
            // The recomputed state is written back, so a Started request older than 60 s becomes
            // Failed here and a new request may begin.
            _state = GetCurrentState();
            if(_state == AlertStateEnum.Started) {
                return;
            }
            _state = AlertStateEnum.Started;
            setStartTimeForTimeout();
            _context = context;
            String imeiNr = Imei.GetImeiNr(_context);
            _isStarted = false;
            _isOn = isOn;
            asyncAwaitRequestRemoteTrackingInfo(_url, imeiNr, _isOn);
        } catch (Exception e) {
            // Any exception while starting, for example while reading the device number, marks the
            // request Failed.
            _state = AlertStateEnum.Failed;
        }
    }

    private static AlertStateEnum GetInternalState () {
        return _state;
    }

    /**
     * Finished reports Success when _response is non-null and falls through to NotInvoked when it
     * is null. Started reports Failed once it is 60 s old. Otherwise Started, Success and Failed
     * pass through unchanged, and any other value reports NotInvoked.
     */
    private static AlertStateEnum GetCurrentState() {
        if (_state == AlertStateEnum.Finished && _response != null) {
            return AlertStateEnum.Success;
        } else {
            if (_state == AlertStateEnum.Started && IsTimeOut()) {
                return AlertStateEnum.Failed;
            } else {
                if (_state == AlertStateEnum.Started ||
                        _state == AlertStateEnum.Success ||
                        _state == AlertStateEnum.Failed) {
                    return _state;
                } else {
                    return AlertStateEnum.NotInvoked;
                }
            }
        }
    }

    private static void asyncAwaitRequestRemoteTrackingInfo(String url, String imeiNr, boolean isOn) {
        _response = null;
        // Task arguments: index 0 is the device number, index 1 is "on" or "off".
        String[] values = {imeiNr, "off"};
        if (isOn) {
            values[1]= "on";
        }
        AsyncRemoteTrackingInfo asyncRemoteTrackingInfo = new AsyncRemoteTrackingInfo();
        asyncRemoteTrackingInfo.execute(values);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; both read and
     * write the same static fields.
     */
    private static class AsyncRemoteTrackingInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... values) {
            return doRemoteTrackingInfo(_context, _url, values[0], values[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Null comes from a failed request or a skipped one, including when _isStarted was
            // already set.
            if (result == null) {
                _state = AlertStateEnum.Failed;
                return;
            }
            _state = AlertStateEnum.Finished;
            try {
                // Repeats the update doRemoteTrackingInfo already made in the background. "On" is
                // tested first, so a reply containing both words counts as on, and a reply
                // containing neither leaves tracking unchanged. Exceptions here are swallowed
                // after Finished is set.
                if (result.contains("On")) {
                    ElveRixStartApplication.GetData().setTracking(true);
                    ElveRixStartApplication.GetData().setTrackingParams(result);
                } else {
                    if (result.contains("Off")) {
                        ElveRixStartApplication.GetData().setTracking(false);
                        ElveRixStartApplication.GetData().resetTrackingParams();
                    }
                }
            } catch (Exception e) {}
        }
    }

    private static String doRemoteTrackingInfo(Context context, String url, String imeiNr, String isOn) {
        String listOfPoints = null;
        HttpURLConnection conn = null;
        try {
            if (!_isStarted) {
                _isStarted = true;
                String urlStr = NetworkUtility.getIpAddressFromDns(url);
                URL finalUrl = new URL(urlStr);
                conn = (HttpURLConnection) finalUrl.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Connect timeout is 10 000 ms and read timeout 600 000 ms (10 minutes), while
                // GetCurrentState already reports a Started request as Failed after 60 s.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(600000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("POST");

                try {
                    conn.connect();
                } catch (IOException e) {
                    _state = AlertStateEnum.Failed;
                    e.printStackTrace();
                } catch (Exception e) {
                    _state = AlertStateEnum.Failed;
                    e.printStackTrace();
                }

                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // For device number A and "on" this writes
                // {"ImeiNr":"A","ImeiNr2":"A","Message":"on"}; both number fields carry the same
                // value.
                String postBody = "{\"ImeiNr\":\"" + imeiNr + "\",\"ImeiNr2\":\"" + imeiNr + "\",\"Message\":\"" + isOn + "\"}";
                writer.write(postBody);
                writer.close();
                outputStream.close();

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                // readLine drops line breaks, so a multi-line reply is joined into one string.
                while ((inputStr = streamReader.readLine()) != null) {
                    responseStrBuilder.append(inputStr);
                }
                streamReader.close();
                listOfPoints = responseStrBuilder.toString();
                _state = AlertStateEnum.Finished;
                if (listOfPoints.contains("On")) {
                    ElveRixStartApplication.GetData().setTracking(true);
                    ElveRixStartApplication.GetData().setTrackingParams(listOfPoints);
                } else {
                    if (listOfPoints.contains("Off")) {
                        ElveRixStartApplication.GetData().setTracking(false);
                        ElveRixStartApplication.GetData().resetTrackingParams();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            _state = AlertStateEnum.Failed;
            e.printStackTrace();
        } catch (IOException e) {
            _state = AlertStateEnum.Failed;
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Still null unless the whole exchange completed.
        return listOfPoints;
    }

    private static Boolean IsTimeOut() {
        if (_dateTimeRequestStart == 0) {
            return false;
        }
        // Whole seconds, truncated: 59 999 ms gives 59, which is not yet a timeout, while 60 000
        // ms gives 60, which is.
        if (getTimeDiffInSecondsToNow(_dateTimeRequestStart) >= 60) {
            return true;
        }
        return false;
    }

    private static void setStartTimeForTimeout() {
        Date dateStart = Calendar.getInstance().getTime();
        _dateTimeRequestStart = dateStart.getTime();
    }

    /**
     * Same computation starting from a Date; IsTimeOut calls the long overload below.
     */
    private static long getTimeDiffInSecondsToNow(Date dateStart) {
        Date dateNow = Calendar.getInstance().getTime();
        long diff = dateNow.getTime() - dateStart.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    private static long getTimeDiffInSecondsToNow(long dateStart) {
        Date dateNow = Calendar.getInstance().getTime();
        long diff = dateNow.getTime() - dateStart;
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }
}
