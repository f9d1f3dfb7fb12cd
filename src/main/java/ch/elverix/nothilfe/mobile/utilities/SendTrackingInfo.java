/*
 * Posts the device IMEI and a coordinate string as JSON to a tracking endpoint on a background
 * AsyncTask, and stores the server reply through
 * ElveRixStartApplication.GetData().setTrackingInfo. All state is static and shared by every
 * caller. The public sendTrackingInfo checks the derived state, marks it Started, records the
 * start time and launches AsyncSendTrackingInfo, whose doInBackground runs the blocking private
 * overload. While a send is Started, new calls are ignored until it ends or 60 seconds pass.
 * Failures show up only as state Failed and printed stack traces, because the public method
 * catches every exception.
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

public class SendTrackingInfo {
    private static Context _context;
    private static String _response = "";
    /**
     * The %s placeholder is left in place: the whole template goes to
     * NetworkUtility.getIpAddressFromDns, and that call's result becomes the request URL.
     */
    private static String _url = "http://%s/Web3MobileService/MobileService/MobileTracking";
    /**
     * Epoch milliseconds of the last start; 0 means no send has begun, which IsTimeOut treats as
     * never timed out.
     */
    private static long _dateTimeRequestStart;
    private static AlertStateEnum _state = AlertStateEnum.NotInvoked;
    /**
     * Reset to false before each task launch and set true at the top of the blocking send, so a
     * second pass through that method on the same flag returns null without posting.
     */
    private static Boolean _isStarted = false;

    public static void sendTrackingInfo(Context context, String latAndLong) {
        try
        {
            // A Started send that has timed out comes back as Failed here, which lets a new send
            // through instead of returning early.
            _state = GetCurrentState();
            if(_state == AlertStateEnum.Started)
                return;
            _state = AlertStateEnum.Started;
            // The timestamp is taken before the task launches, so IsTimeOut measures from the
            // moment the state became Started.
            setStartTimeForTimeout();

            _context = context;
            String imeiNr = Imei.GetImeiNr(context);

            _isStarted = false;
            asyncAwaitRequestSendTrackingInfo(_url, imeiNr, latAndLong);
       }
        catch (Exception ex) {
            // Any exception while reading the IMEI or launching the task leaves the state Failed,
            // so the next call is not blocked.
            _state = AlertStateEnum.Failed;
        }
    }

    private static AlertStateEnum GetInternalState()
    {
        return _state;
    }

    /**
     * Derives the state seen by callers from _state. Finished becomes Success only while _response
     * is non-null. Started becomes Failed after the 60-second timeout. Started, Success and Failed
     * otherwise pass through, and everything else, including Finished with a null response, reads
     * as NotInvoked.
     */
    private static AlertStateEnum GetCurrentState() {
        if(_state == AlertStateEnum.Finished && _response != null)
            return AlertStateEnum.Success;

        if(_state == AlertStateEnum.Started && IsTimeOut())
            return AlertStateEnum.Failed;

        if(_state == AlertStateEnum.Started || _state == AlertStateEnum.Success || _state == AlertStateEnum.Failed)
            return _state;

        return AlertStateEnum.NotInvoked;
    }

    /**
     * Clears _response and hands the IMEI and coordinates to the task; the url argument is not
     * forwarded, because the task reads the static _url itself.
     */
    private static void asyncAwaitRequestSendTrackingInfo(String url, String imeiNr, String coordinates)
    {
        _response = null;

        new AsyncSendTrackingInfo().execute(imeiNr, coordinates);
    }

    /**
     * Runs on the AsyncTask worker thread and blocks for the whole HTTP exchange, with a 10-second
     * connect timeout and a 10-minute read timeout. Returns the concatenated response body, or
     * null when the flag guard fires or an encoding or I/O error occurs. On success it sets the
     * state to Finished and stores the body before returning.
     */
    private static String sendTrackingInfo(Context context, String url, String imeiNr, String coordinates)
    {
        String retVal = null;
        HttpURLConnection myConnection = null;
        try
        {
            if(_isStarted)
                return retVal;
            _isStarted = true;

            // The IMEI is read again from the device; the passed value is not used
            String deviceImei = Imei.GetImeiNr(context);

            String ispDns = NetworkUtility.getIpAddressFromDns(url);

            URL httpClientUC = null;
            httpClientUC = new URL(ispDns);

            myConnection = (HttpURLConnection) httpClientUC.openConnection();
            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);
            myConnection.setConnectTimeout(10000);
            myConnection.setReadTimeout(600000);

            myConnection.setRequestProperty("Content-Type", "application/json");
            myConnection.setRequestProperty("Accept", "application/json");

            myConnection.setRequestMethod("POST");

            try {
                myConnection.connect();
            } catch (IOException e) {
                // A connect failure is only recorded here; the method goes on to getOutputStream,
                // and any IOException from that call lands in the outer catch.
                _state = AlertStateEnum.Failed;
                e.printStackTrace();
            } catch (Exception e) {
                _state = AlertStateEnum.Failed;
                e.printStackTrace();
            }

            OutputStream os = null;
            os = myConnection.getOutputStream();
            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The same device IMEI fills both ImeiNr and ImeiNr2, and the coordinate string goes
            // into Message unchanged.
            osw.write("{\"ImeiNr\":\"" + deviceImei + "\",\"ImeiNr2\":\"" + deviceImei + "\",\"Message\":\"" + coordinates + "\"}");
            osw.close();
            os.close();  //don't forget to close the OutputStream

            BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream(), "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String line = null;
            // Read Server Response
            while ((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            reader.close();

            // readLine drops line terminators, so a multi-line reply is joined without separators.
            retVal = sb.toString();

            _state = AlertStateEnum.Finished;

            ElveRixStartApplication.GetData().setTrackingInfo(retVal);

        }
        catch (UnsupportedEncodingException ex) {
            _state = AlertStateEnum.Failed;
            ex.printStackTrace();
        } catch (IOException ex) {
            _state = AlertStateEnum.Failed;
            ex.printStackTrace();
        } finally {
            // On the early flag return no connection was opened yet, so this null check skips the
            // disconnect.
            if (myConnection != null)
                myConnection.disconnect();
        }

        return retVal;
    }

    /**
     * Reports true once 60 or more whole seconds have passed since the recorded start. The
     * millisecond difference is truncated, so a call at 59,999 ms counts as 59 s and is not a
     * timeout, while one at 60,000 ms is.
     */
    private static Boolean IsTimeOut()
    {
        if (_dateTimeRequestStart == 0)
            return false;

        long diff = getTimeDiffInSecondsToNow(_dateTimeRequestStart);
        if (diff >= 60)
            return true;
        return false;
    }

    private static void setStartTimeForTimeout()
    {
        Date dateTime = Calendar.getInstance().getTime();
        _dateTimeRequestStart = dateTime.getTime();
    }

    /**
     * Whole seconds from the given Date to now, truncated toward zero; a future date gives a
     * negative value.
     */
    private static long getTimeDiffInSecondsToNow(Date dateTime)
    {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        long diff = now.getTime() - dateTime.getTime();

        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * Same calculation for an epoch-millisecond value; this is the form IsTimeOut uses.
     */
    private static long getTimeDiffInSecondsToNow(long dateTime)
    {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        long diff = now.getTime() - dateTime;

        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * params[0] is the IMEI and params[1] the coordinates, in the order
     * asyncAwaitRequestSendTrackingInfo passes them.
     */
    private static class AsyncSendTrackingInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return sendTrackingInfo(_context, _url, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the send was skipped or failed, and the state stays as the
            // worker left it. Otherwise the Finished state and the stored reply are written again,
            // this time on the main thread.
            if (result == null)
                return;
            _state = AlertStateEnum.Finished;
            ElveRixStartApplication.GetData().setTrackingInfo(result);
        }
    }
}
