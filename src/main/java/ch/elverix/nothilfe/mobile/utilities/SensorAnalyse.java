/*
 * Posts an impact-info string with the device IMEI as JSON to an impact endpoint on a background
 * AsyncTask. sendInfo stores the context in a static field and starts AsyncSendInfo, whose
 * doInBackground runs the blocking sendImpactInfo. When called off the main thread, the caller
 * then waits until the volatile _isJoined flag is set or about 53 seconds pass. The server reply
 * is not kept outside sendImpactInfo's return value, and all errors are printed or swallowed.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SensorAnalyse {

    private static String _response = "";
    private static String _url = "http://%s/Web3MobileService/MobileService/ImpactInfo";
    private static Context _context;
    /**
     * Written by the worker thread and read by the waiting caller, hence volatile. It is set true
     * on success, in doInBackground's finally on any outcome, and again in onPostExecute.
     */
    private static volatile Boolean _isJoined = false;

    /**
     * Exceptions from starting the task are swallowed, and the value returned by
     * asyncAwaitRequestSendInfo is discarded.
     */
    public static void sendInfo(Context context, String impactInfo)
    {
        try {
            _context = context;

            asyncAwaitRequestSendInfo(_url, impactInfo);
        }
        catch (Exception ex) {
        }
    }

    private static String asyncAwaitRequestSendInfo(String url, String impactInfo)
    {
        _response = null;
        _isJoined = false;

        new AsyncSendInfo().execute(impactInfo);

        int i;
        // Waits only when not on the main thread, since sleeping there would stall the UI. The
        // flag is checked once per outer pass of nine 100 ms sleeps, so the wait ends within about
        // 0.9 s of the flag being set. The 59 passes cap the wait near 53.1 s (59 x 9 x 100 ms).
        for(i= 1; i < 60 && !_isJoined && Looper.myLooper() != Looper.getMainLooper(); ++i)
        {
            for(int j = 1; j < 10; ++j) {
                try {
                    Thread.sleep(100); // Use thread sleeps, not busy loops
                }

                catch(InterruptedException e)
                {
                    // An interrupt is printed and the sleeping continues, so it does not shorten
                    // the wait.
                    e.printStackTrace();
                }
            }
        }

        return _response;

    }

    /**
     * Blocks on the worker thread for the whole HTTP POST, with a 10-second connect timeout and a
     * 10-minute read timeout. Returns the joined reply lines, or null on an encoding or I/O error.
     * The IMEI is read from the context here rather than passed in.
     */
    private static String sendImpactInfo(Context context, String url, String impactInfo)
    {
        String imeiNr = Imei.GetImeiNr(context);

        HttpURLConnection myConnection = null;
        String retVal = null;
        try
        {

            String ispDns = NetworkUtility.getIpAddressFromDns(url);

            URL httpClientUC = new URL(ispDns);
            myConnection = (HttpURLConnection) httpClientUC.openConnection();
            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);
            myConnection.setConnectTimeout(10000);
            myConnection.setReadTimeout(600000);/*10min*/

            myConnection.setRequestProperty("Content-Type", "application/json");
            myConnection.setRequestProperty("Accept", "application/json");
            myConnection.setRequestMethod("POST");

            try {
                // A connect failure is only printed; getOutputStream is still attempted, and its
                // IOException goes to the outer catch.
                myConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }

            // Write
            OutputStream os = myConnection.getOutputStream();
            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            osw.write("{\"ImeiNr\":\"" + imeiNr + "\",\"Info\":\"" + impactInfo + "\"}");

            osw.close();
            os.close();  //don't forget to close the OutputStream
            BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream(), "UTF-8"));
            // Read
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Read Server Response
            while ((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            reader.close();

            retVal = sb.toString();

            // Set only after the full reply is read; on failure, the flag is set by
            // doInBackground's finally instead.
            _isJoined = true;
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (myConnection != null) {
                myConnection.disconnect();
            }
        }

        return retVal;
    }

    static class AsyncSendInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The finally sets _isJoined even when sendImpactInfo throws an unchecked
                // exception, so the waiting caller is released at once rather than running out its
                // timeout.
                return sendImpactInfo(_context, _url, params[0]);
            } finally {
                _isJoined = true;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            _isJoined = true;
        }
    }
}
