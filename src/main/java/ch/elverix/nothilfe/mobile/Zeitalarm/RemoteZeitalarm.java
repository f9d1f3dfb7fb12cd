/*
 * Sends a protect or unprotect request for a time alarm as a JSON POST and reports whether the
 * server answered with IsOk. zeitalarm builds the body, stores the target in the static _url, and
 * starts AsyncSend, whose doInBackground runs updateRequest on a worker thread while the caller
 * polls _isJoined. updateRequest puts the reply text into the static _response, which isOk then
 * parses. All state is static and volatile and is shared by the caller, worker and main threads,
 * so _url has to be set before the task starts and _response is read only once _isJoined turns
 * true or the wait runs out.
 */
package ch.elverix.nothilfe.mobile.Zeitalarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import ch.elverix.nothilfe.mobile.utilities.NetworkUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteZeitalarm {

    private static String _urlProtect = "http://203.0.113.10/Web3MobileService/MobileService/Protect";
    private static String _urlUnProtect = "http://203.0.113.10/Web3MobileService/MobileService/Unprotect";
    private static String _url;
    /**
     * Reply body of the latest request, or null while nothing has arrived or after a failure;
     * written on the worker thread and read on the caller's thread, hence volatile.
     */
    private static volatile String _response = "";
    /**
     * Set true when the worker finishes, whether or not it succeeded; the polling loop in
     * asyncAwaitRequestSendInfo stops on it.
     */
    private static volatile Boolean _isJoined = false;

    /**
     * Returns true only when a network is active, the request completes and the reply's IsOk is
     * true; with no active network nothing is sent, and any exception is printed and yields false.
     */
    public static Boolean zeitalarm(Context context, final Boolean protectFlag, final String imeiNr, final Date timeStart, final Date timeToAlarm, final String message) {
        Boolean retFlag = false;
        try {
            _isJoined = false;
            _response = null;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }

            StringBuilder sendJson = new StringBuilder();
            sendJson.append("{");
            // The JSON is built by hand: only the message goes through JSONObject.quote, which
            // adds the quotes and escapes, while the IMEI and the two times sit between literal
            // quotes as they are.
            sendJson.append("\"ImeiNr\"" + ":\"" + imeiNr + "\"").append(",");
            // Times go out as two-digit day and month, four-digit year and a 24-hour clock with
            // seconds, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            sendJson.append("\"ZeitstempelAb\"" + ":\"" + sdf.format(timeStart) + "\"").append(",");
            sendJson.append("\"ZeitstempelAlarmAb\"" + ":\"" + sdf.format(timeToAlarm) + "\"").append(",");
            sendJson.append("\"AlarmMessage\"" + ":" + JSONObject.quote(message));
            sendJson.append("}");
            // _url is a static that AsyncSend.doInBackground reads, so it has to be assigned
            // before the task is started.
            _url = NetworkUtility.getServerUrl(protectFlag ? _urlProtect : _urlUnProtect, "203.0.113.10");

            asyncAwaitRequestSendInfo(_url, sendJson.toString());
            // The string returned by the wait is not used here; isOk reads the same text from
            // _response.
            retFlag = isOk();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retFlag;
    }

    /* runs the request on an AsyncTask and waits up to about a minute for it to finish */
    private static String asyncAwaitRequestSendInfo(final String url, final String json) {

        _isJoined = false;
        _response = null;

        AsyncSend ep = new RemoteZeitalarm.AsyncSend();
        ep.execute(json);

        // Each outer pass checks _isJoined and then sleeps nine times 100 ms, and the outer loop
        // runs 59 passes, so the wait ends after at most about 59 × 0.9 s = 53.1 s even if the
        // request is still running; interruptions are only printed.
        int i1 = 1;
        while (i1 < 60) {
            if (_isJoined) {
                break;
            }
            int i2 = 1;
            while (i2 < 10) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i2++;
            }
            i1++;
        }
        return _response;
    }

    private static String updateRequest(String urlString, String sendJson) {

        URL url;
        HttpURLConnection urlConnection = null;
        String jsonResponse = null;
        try {

            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(10 * 1000); // 10 seconds
            // This read timeout is far longer than the caller's roughly 53-second wait, so with a
            // slow server the caller can return before this method finishes.
            urlConnection.setReadTimeout(10 * 60000); // 10 minutes
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:33.0) Gecko/20100101 Firefox/33.0");
            urlConnection.setRequestMethod("POST");

            try {
                // A failure to connect here is only printed, and execution goes on to
                // getOutputStream.
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

		/* send data */
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(sendJson);
            writer.close();
            os.close();

		/* receive response */
            BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder total = new StringBuilder();
            // wait about three seconds before reading the response
            for (int i = 0; i <= 100; i++) {
                Thread.sleep(30);
            }
            String line;
            // Line breaks are dropped as lines are joined; the JSON parsing in isOk does not
            // depend on them.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            r.close();
            jsonResponse = total.toString();
            // Publishing here makes the text visible to the poller before onPostExecute runs; if
            // an exception is caught, this line is skipped and jsonResponse stays null.
            _response = jsonResponse;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Also on failure, as the waiting caller may hold the main thread that onPostExecute
            // needs.
            _isJoined = true;
        }

        return jsonResponse;
    }

    /**
     * Returns false for a null reply, for text that is not a JSON object, or when the IsOk or
     * ErrorMessage key is missing, since JSONObject.get throws JSONException for absent keys.
     */
    public static Boolean isOk() {
        if (_response == null) {
            return false;
        }
        try {
            JSONObject jobj = new JSONObject(_response);
            toString(jobj.get("ErrorMessage"));
            // jobj.get returns Object, so this calls toBool(Object), not the Boolean overload.
            Boolean isOk = toBool(jobj.get("IsOk"));
            return isOk;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * A string counts as true when it contains yes, true or on in any case, e.g. "True" gives
     * true; "false" passes the String cast, matches nothing and then fails the Boolean cast,
     * ending at false. A JSON boolean fails the String cast and is returned by the Boolean cast.
     */
    private static Boolean toBool(Object value) {
        if (value == null) return false;
        try {
            String s = (String) value;
            if (s.toLowerCase().contains("yes")) return true;
            if (s.toLowerCase().contains("true")) return true;
            if (s.toLowerCase().contains("on")) return true;
        } catch (Exception e0) {
        }

        try {
            return (Boolean) value;
        } catch (Exception e1) {
        }

        return false;
    }

    /**
     * Accepts an Integer or a decimal string, e.g. "42" gives 42; a Long, a string with a
     * fraction, or anything else gives 0.
     */
    private static int toInt(Object value) {
        if (value == null) return 0;
        try {
            return (Integer) value;
        } catch (Exception e1) {
        }

        try {
            return Integer.parseInt((String) value);
        } catch (Exception e1) {
        }

        return 0;
    }

    /**
     * Only String values are parsed; a numeric object fails the cast and, like null or unparsable
     * text, gives 0f.
     */
    private static float toFloat(Object value) {
        if (value == null) return 0f;
        try {
            return Float.parseFloat((String) value);
        } catch (Exception e1) {
        }

        return 0f;
    }

    private static String toString(Object value) {
        if (value == null) return "";
        try {
            return (String) value;
        } catch (Exception e1) {
        }

        return "";
    }

    /**
     * Picked only for arguments whose static type is Boolean, and returns them unchanged, null
     * included.
     */
    private static Boolean toBool(Boolean value) {
        return value;
    }

    static class AsyncSend extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String sendJson = params[0];
            _response = updateRequest(_url, sendJson);
            return _response;
        }

        @Override
        protected void onPostExecute(String resultText) {
            // Runs on the main thread, so it fires only once that thread is free; by then the
            // finally block in updateRequest has already set the flag.
            _isJoined = true;
        }

    }

}
