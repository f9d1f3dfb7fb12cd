/*
 * Asks a server whether remote tracking is on or off for this device and stores the answer in the
 * application data. isRemoteTrackingOff is the entry point. It records a start time, then runs an
 * AsyncTask whose background step posts the IMEI and an "on"/"off" message as JSON and reads the
 * reply. The reply is applied to the app data twice: once on the worker thread and again in
 * onPostExecute. Shared static state (_state, _context, _isStarted, the start time) links the
 * calls, and GetCurrentState lets a request count as Failed once 60 seconds have passed.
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

public class RemoteTrackingInfoOff {
    private static String _response = "";
    private static String _url = "http://%s/Web3MobileService/MobileService/GetMobileTrackingParams";
    private static volatile AlertStateEnum _state = AlertStateEnum.NotInvoked;
    private static Context _context;
    private static long _dateTimeRequestStart;
    private static Boolean _isStarted = false;
    private static Boolean _isOn = false;

    public static void isRemoteTrackingOff(Context context, Boolean isOn) {
        try {

            // GetCurrentState turns a Started request older than 60 seconds into Failed, so a
            // stalled request blocks new calls only for a limited time. For example, a call 30 s
            // after the last start sees Started and returns, while a call 61 s after it sees
            // Failed and sends again.
            _state = GetCurrentState();

            if (_state == AlertStateEnum.Started) {
                return;
            }

            _state = AlertStateEnum.Started;
            // This timestamp is what IsTimeOut measures against.
            setStartTimeForTimeout();

            _context = context;
            String ImeiNr = Imei.GetImeiNr(context);
            // Clearing the flag lets the guard at the top of doRemoteTrackingInfoOff admit the
            // background call started below.
            _isStarted = false;
            _isOn = isOn;

            asyncAwaitRequestRemoteTrackingInfoOff(_url, ImeiNr, _isOn);
        } catch (Exception ex) {
            // Any exception before the task is started, for example from the IMEI lookup, leaves
            // the request marked Failed, so the next call may try again.
            _state = AlertStateEnum.Failed; }
    }

    private static AlertStateEnum GetInternalState() {
        return _state;
    }

    /**
     * Finished with a non-null _response maps to Success, and Started past 60 seconds maps to
     * Failed. Started, Success and Failed otherwise pass through unchanged, and every other value
     * reads as NotInvoked.
     */
    private static AlertStateEnum GetCurrentState() {
        if (_state == AlertStateEnum.Finished && _response != null) {
            return AlertStateEnum.Success;
        } else if (_state == AlertStateEnum.Started && IsTimeOut()) {
            return AlertStateEnum.Failed;
        } else if (_state == AlertStateEnum.Started || _state == AlertStateEnum.Success || _state == AlertStateEnum.Failed) {
            return _state;
        } else {
            return AlertStateEnum.NotInvoked;
        }
    }

    private static void asyncAwaitRequestRemoteTrackingInfoOff(String url, String imeiNr, boolean isOn) {
        // The response is cleared before the task starts, so an earlier reply cannot make
        // GetCurrentState report Success for this request.
        _response = null;

        String strMessage ="off";
        if (isOn) strMessage = "on";

        // The order of the parameters matters: doInBackground reads the IMEI from params[0] and
        // the message from params[1].
        String[] params = { imeiNr, strMessage };
        AsyncRemoteTrackingInfoOff asyncObj = new AsyncRemoteTrackingInfoOff();
        asyncObj.execute(params);
    }

    private static class AsyncRemoteTrackingInfoOff extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params) {
            return doRemoteTrackingInfoOff(_context, _url, params[0], params[1]);
        }

        /**
         * Runs on the main thread after the worker finishes. If the result is null, contains
         * throws, the empty catch swallows the exception, and the tracking data is left as it was.
         */
        protected void onPostExecute(String result) {
            _state = AlertStateEnum.Finished;

            try {
                if (result.contains("On")) {
                    ElveRixStartApplication.GetData().setTracking(true);
                    ElveRixStartApplication.GetData().setTrackingParams(result);
                } else if (result.contains("Off")) {
                    ElveRixStartApplication.GetData().setTracking(false);
                    ElveRixStartApplication.GetData().resetTrackingParams();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Blocking network I/O, so it must run off the main thread, as doInBackground does. Returns
     * the joined reply body, or null when the guard rejects the call or an IO error occurs.
     */
    private static String doRemoteTrackingInfoOff(Context context, String url, String imeiNr, String replyMessage) {

        String result = null;
        HttpURLConnection conn = null;

        try {
            // A second execution within the same start returns null at once, so only one request
            // is sent per isRemoteTrackingOff call.
            if (_isStarted)
                return null;

            _isStarted = true;

            String imeiNr2 = imeiNr;
            String message = replyMessage;
            String messageJSON = "";

            String ipAddress;

            // The host for the connection is resolved by NetworkUtility from the URL template.
            ipAddress = NetworkUtility.getIpAddressFromDns(url);

            URL urlForConnection = new URL(ipAddress);
            conn = (HttpURLConnection) urlForConnection.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The connect timeout is 10 s. The read timeout is 600000 ms, which is 10 minutes, for
            // the server reply.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(600000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");

            // A failed connect only marks Failed. getOutputStream below then tries to connect
            // again, and its IOException reaches the outer catch.
            try {
                conn.connect();
            } catch (IOException ex) {
                _state = AlertStateEnum.Failed;
                ex.printStackTrace();
            } catch (Exception ex) {
                _state = AlertStateEnum.Failed;
                ex.printStackTrace();
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The IMEI goes into both ImeiNr and ImeiNr2. For example, IMEI 123 with isOn true
            // yields {"ImeiNr":"123","ImeiNr2":"123","Message":"on"}.
            messageJSON = "{";
            messageJSON += "\"ImeiNr\":\"" + imeiNr + "\"";
            messageJSON += ",\"ImeiNr2\":\"" + imeiNr2 + "\"";
            messageJSON += ",\"Message\":\"" + message + "\"";

            messageJSON += "}";

            writer.write(messageJSON);

            // Closing the writer flushes the JSON body, which must happen before the response
            // stream is opened.
            writer.close();
            os.close();

            BufferedReader inputStream =
                    new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream(), "UTF-8"));

            // Reply lines are joined without separators, so a multi-line reply becomes one string.
            StringBuilder result2 = new StringBuilder();
            String line;
            while ((line = inputStream.readLine()) != null)
                result2.append(line);

            inputStream.close();

            result = result2.toString();

            _state = AlertStateEnum.Finished;
            // The substring test is case-sensitive and checks "On" first. A reply containing both
            // "On" and "Off" therefore counts as on, and a reply with neither changes nothing.
            if (result.contains("On")) {
                ElveRixStartApplication.GetData().setTracking(true);
                ElveRixStartApplication.GetData().setTrackingParams(result);
            } else if (result.contains("Off")) {
                ElveRixStartApplication.GetData().setTracking(false);
                ElveRixStartApplication.GetData().resetTrackingParams();
            }

        } catch (UnsupportedEncodingException ex) {
            _state = AlertStateEnum.Failed;
            ex.printStackTrace();
        } catch (IOException ex) {
            _state = AlertStateEnum.Failed;
            ex.printStackTrace();
        } finally {
            // The finally block disconnects the connection on success and on every caught failure.
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Returns false while no start time has been recorded. Otherwise it returns true once 60 or
     * more whole seconds have passed.
     */
    private static Boolean IsTimeOut(){
        long seconds = 0;
        if (_dateTimeRequestStart == 0)
            return false;

        seconds = getTimeDiffInSecondsToNow(_dateTimeRequestStart);
        if (seconds >= 60)
            return true; // timeout
        else
            return false;
    }

    private static void setStartTimeForTimeout(){
        Date d = Calendar.getInstance().getTime();
        _dateTimeRequestStart = d.getTime();
    }

    /**
     * The millisecond difference is truncated to whole seconds, so 59999 ms gives 59.
     */
    private static long getTimeDiffInSecondsToNow(Date dateTimeStart){
        Date dateNow = Calendar.getInstance().getTime();

        long diff = dateNow.getTime() - dateTimeStart.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * Same as the Date overload, but the start is given as epoch milliseconds.
     */
    private static long getTimeDiffInSecondsToNow(long dateTimeStart){
        Date dateNow = Calendar.getInstance().getTime();

        long diff = dateNow.getTime() - dateTimeStart;
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }
}
