/*
 * Sends the same alarm request as SendAlert, but to the address resolved by the backup DNS lookup.
 * The reply is kept as the reverse-geocoded position in the app data. sendInfo marks the request
 * Started, records a start time and runs an AsyncTask that posts the phone number, IMEI and
 * message as JSON on a worker thread. onPostExecute then stores the reply and sets Finished or
 * Failed. GetCurrentState reports Success after a stored reply and Failed once 60 seconds pass
 * while Started.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.os.AsyncTask;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;

import org.json.JSONObject;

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

public class SendAlertBackup {

    private static String _response = "";
    private static String _url = "http://%s/Web3MobileService/MobileService/MobileAlarm";
    private static AlertStateEnum _state = AlertStateEnum.NotInvoked;
    private static Context _context;
    private static long _dateTimeRequestStart;

    /**
     * Phone number and message travel as params[0] and params[1], and onPostExecute runs on the
     * main thread with the reply.
     */
    static class AsyncSendInfo extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params) {
            return sendAlertInfo(_context, _url, params[0], params[1]);
        }

        // onPostExecute stores the result of the AsyncTask.
        protected void onPostExecute(String result) {
            // This is the only place the reply is stored in _response, and a null result, meaning
            // an IO error, becomes Failed.
            _response = result;
            _state = result != null ? AlertStateEnum.Finished : AlertStateEnum.Failed;

            ElveRixStartApplication.GetData().setReverseGeocodingPosition(result);
        }
    }

    /**
     * Each call restarts the state and timer without checking for a request in progress.
     * Exceptions thrown while starting are swallowed, which leaves _state at Started until the 60
     * s timeout.
     */
    public static void sendInfo(Context context, String phoneNo, String message) {
        try {
            _state = AlertStateEnum.Started;
            setStartTimeForTimeout();

            _context = context;

            asyncAwaitRequestSendInfo(_url, phoneNo, message);
        } catch (Exception ex) { }
    }

    public static AlertStateEnum GetInternalState() {
        return _state;
    }

    /**
     * Finished with a stored reply gives Success, and Started for 60 s or more gives Failed. For
     * example, a poll 61 s after sendInfo with no reply returns Failed. Any state not listed reads
     * as NotInvoked.
     */
    public static AlertStateEnum GetCurrentState() {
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

    private static void asyncAwaitRequestSendInfo(String url, String phoneNo, String message) {
        // The response is cleared first so a reply from an earlier alarm cannot make this one read
        // as Success.
        _response = null;
        String[] params = { phoneNo, message };
        AsyncSendInfo asyncObj = new AsyncSendInfo();
        asyncObj.execute(params);
    }

    /**
     * Blocking network I/O for the worker thread. Returns the joined reply body, or null if an IO
     * error occurs.
     */
    private static String sendAlertInfo(Context context, String url, String phoneNo, String message) {

        String result = null;
        HttpURLConnection conn = null;

        try {

            String imeiNr = "";

            imeiNr = Imei.GetImeiNr(context);

            // HTTPPost connectivy via the backup server
            String ipAddress = NetworkUtility.getIpAddressFromDnsBackup(url);

            URL urlForConnection = new URL(ipAddress);
            conn = (HttpURLConnection) urlForConnection.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(600000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");

            // A failed connect is only printed. getOutputStream then tries to connect again, and
            // its IOException leaves result null.
            try {
                conn.connect();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // JSONObject.quote adds quotes and escapes the phone number and the message, while the
            // IMEI fills both ImeiNr and ImeiNr2 inside literal quotes. For example, phone +4179
            // gives "TelNrGeraet":"+4179".
            String messageJSON = "{\"TelNrGeraet\":" + JSONObject.quote(phoneNo) + ",\"ImeiNr\":\"" + imeiNr + "\",\"ImeiNr2\":\"" + imeiNr + "\",\"AlarmMessage\":" + JSONObject.quote(message) + "}";
            writer.write(messageJSON);

            // Closing the writer flushes the body, which must happen before the reply stream is
            // opened.
            writer.close();
            os.close();

            BufferedReader inputStream =
                    new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream(), "UTF-8"));

            StringBuilder result2 = new StringBuilder();
            String line;
            while ((line = inputStream.readLine()) != null)
                result2.append(line);

            inputStream.close();


            result = result2.toString();

            // Unlike SendAlert, this path does not store _response, so onPostExecute is what makes
            // GetCurrentState report Success.
            _state = AlertStateEnum.Finished;
            ElveRixStartApplication.GetData().setReverseGeocodingPosition(result);

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The finally block disconnects the connection on success and on every caught failure.
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Returns false until a start time is recorded. Otherwise it returns true once 60 or more
     * whole seconds have passed.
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
     * The difference is truncated to whole seconds, so 59999 ms gives 59.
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
