/*
 * Sends a message number with the value from Imei.GetImeiNr as a JSON POST on an AsyncTask and
 * stores the reply through ElveRixStartApplication.GetData().setTrackingInfo. All fields are
 * static, so every call shares one request state. controlTrackingInfo derives the current state,
 * drops the call if a request is still Started, then stamps the start time and launches the task.
 * The task's background step runs sendTrackingInfo, and onPostExecute marks the request Finished.
 * GetCurrentState turns a Started request older than 60 seconds into Failed, which lets the next
 * call start a fresh request.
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

public class ControlTrackingInfo {

    /**
     * Set to null whenever a request starts. GetCurrentState reads it to decide whether Finished
     * counts as Success.
     */
    private static String _response = "";
    private static Context _context;
    /**
     * Endpoint template with %s in the host position. It is passed unchanged to
     * NetworkUtility.getIpAddressFromDns before the URL is built.
     */
    private static String _url = "http://%s/Web3MobileService/MobileService/ControlMobileTracking";
    private static AlertStateEnum _state = AlertStateEnum.NotInvoked;
    /**
     * Epoch milliseconds of the latest request start. It stays zero until the first request, and
     * IsTimeOut treats zero as no timeout.
     */
    private static long _dateTimeRequestStart;
    /**
     * Guard checked and set inside sendTrackingInfo. A second run returns null without posting
     * until controlTrackingInfo clears the guard before the next launch.
     */
    private static Boolean _isStarted = false;


    public static void controlTrackingInfo(Context context, String messageNr){

        try
        {
            // The derived state is stored back into the field, not just compared. A Started
            // request past 60 seconds therefore becomes Failed here and no longer blocks this
            // call.
            _state = GetCurrentState();
            if (_state == AlertStateEnum.Started)
            {
                return;
            }

            _state = AlertStateEnum.Started;
            // Stamped before the task is launched, so IsTimeOut measures from the moment of this
            // call.
            ControlTrackingInfo.setStartTimeForTimeout();
            _context = context;
            String imeiNr = Imei.GetImeiNr(_context);
            _isStarted = false;
            ControlTrackingInfo.asyncAwaitRequestControlTrackingInfo(_url, imeiNr, messageNr);
        }
        catch (Exception ex)
        {
            // Failures from Imei.GetImeiNr or from launching the task end here, and no request is
            // sent.
            _state = AlertStateEnum.Failed;
        }

    }

    private static AlertStateEnum GetInternalState(){
        return _state;
    }

    /**
     * Derives the reported state from the raw one. Finished with a non-null _response gives
     * Success. Started for 60 s or more gives Failed. NotInvoked, and Finished with a null
     * _response, give NotInvoked. Started, Success and Failed are otherwise returned unchanged.
     */
    private static AlertStateEnum GetCurrentState()
    {
        if (_state == AlertStateEnum.Finished && _response != null)
        {
            return AlertStateEnum.Success;
        }

        if (_state == AlertStateEnum.Started && IsTimeOut()){
            return AlertStateEnum.Failed;
        }

        if (_state != AlertStateEnum.Started && _state != AlertStateEnum.Success && _state != AlertStateEnum.Failed )
        {
            return AlertStateEnum.NotInvoked;
        }

        return _state;
    }

    /**
     * The url argument is not forwarded; the background step reads the static _url itself.
     * params[0] carries the value from controlTrackingInfo and params[1] carries the message
     * number.
     */
    private static void asyncAwaitRequestControlTrackingInfo(String url, String phoneNumber, String code) {
        _response = null;
        AsyncControlTrackingInfo asyncRequestPanic = new AsyncControlTrackingInfo();
        String[] params = {phoneNumber, code};
        asyncRequestPanic.execute(params);
    }

    private static class AsyncControlTrackingInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return sendTrackingInfo(_context, _url, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground. It sets Finished whatever the result
            // is, including null after a caught exception or the _isStarted guard.
            _state = AlertStateEnum.Finished;

            //set trackingInfo
            ElveRixStartApplication.GetData().setTrackingInfo(result);
        }
    }

    private static String sendTrackingInfo(Context context, String url, String phoneNumber, String code){

        URL serviceUrl;
        String result = null;
        HttpURLConnection httpURLConnection = null;

        try {

            // This guard stops a second post for the same launch.
            if (_isStarted){
                return null;
            }
            _isStarted = true;

            String imeiNumber = Imei.GetImeiNr(context);
            url = NetworkUtility.getIpAddressFromDns(url);

            serviceUrl = new URL(url);


            httpURLConnection = (HttpURLConnection) serviceUrl.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // Connect timeout is 10 s and read timeout is 600 s. A slow reply can therefore keep
            // the task running long after IsTimeOut has reported Failed.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(600000);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestMethod("POST");
            // A connect failure only records Failed and does not return. The stream calls below
            // still run.
            try {
                httpURLConnection.connect();
            } catch (IOException ex) {
                _state = AlertStateEnum.Failed;
                ex.printStackTrace();
            } catch (Exception ex) {
                _state = AlertStateEnum.Failed;
                ex.printStackTrace();
            }
            OutputStream outputStream = httpURLConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            // The values are inserted verbatim, so they must not contain quote or backslash
            // characters. The same value fills both ImeiNr and ImeiNr2. For example, code 42 ends
            // the body with "Message":"42"}.
            String json = "{\"ImeiNr\":\"" + imeiNumber + "\",\"ImeiNr2\":\"" + imeiNumber + "\",\"Message\":\"" + code + "\"}";

            bufferedWriter.write(json);
            bufferedWriter.close();


            outputStream.close();

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(
                            httpURLConnection.getInputStream(), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // The reply lines are joined without separators, so a multi-line reply becomes one
            // string.
            while ((line = bufferedReader.readLine()) != null)
                stringBuilder.append(line);
            bufferedReader.close();
            result = stringBuilder.toString();
            _state = AlertStateEnum.Finished;

            //set trackingInfo
            ElveRixStartApplication.GetData().setTrackingInfo(result);
            return result;


        } catch (UnsupportedEncodingException ex) {
            _state = AlertStateEnum.Failed;
            ex.printStackTrace();

        } catch (IOException ex) {
            _state = AlertStateEnum.Failed;
            ex.printStackTrace();
        } finally {
            // Runs on success, on a caught exception and on the early return, so the connection is
            // always released.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }


        // Reached only after a caught exception, where result is still null.
        return result;
    }

    /**
     * True once at least 60 whole seconds have passed since the last start. For example, a start
     * at 1,000,000 ms with now at 1,059,999 ms gives 59 s after truncation, so the result is
     * false. At 1,060,000 ms the result becomes true.
     */
    private static Boolean IsTimeOut()
    {
        if (_dateTimeRequestStart == 0)
        {
            return false;
        }

        long diff = getTimeDiffInSecondsToNow(_dateTimeRequestStart);
        if (diff >= 60)
        {
            return true;
        }

        return false;
    }

    private static void setStartTimeForTimeout()
    {
        _dateTimeRequestStart = Calendar.getInstance().getTime().getTime();
    }

    /**
     * Same computation as the long overload, for a Date. toSeconds truncates toward zero.
     */
    private static long getTimeDiffInSecondsToNow(Date date)
    {
        long timeDiff = Calendar.getInstance().getTime().getTime() - date.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(timeDiff);
    }

    private static long getTimeDiffInSecondsToNow(long dateInMs)
    {
        long timeDiff = Calendar.getInstance().getTime().getTime() - dateInMs;
        return TimeUnit.MILLISECONDS.toSeconds(timeDiff);
    }
}
