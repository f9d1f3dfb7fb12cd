/*
 * getBleUnits builds the JSON request on the calling thread, hands it to AsyncBleUnits, blocks
 * until the answer or the timeout, and copies the two string fields of the answer into a
 * DtoBleUnits. Every failure inside the background request comes back as null, which getBleUnits
 * turns into an exception, so callers see a single failure path.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.os.AsyncTask;

import ch.elverix.nothilfe.mobile.domainmodel.DtoBleUnits;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fetches the BLE units of this device from the alarm server: a POST with the device's IMEI, in
 * the same form as the other server requests, answered with the units and their timestamp. The
 * request runs in the background and the caller waits for it up to one minute.
 */
public class RemoteBle {

    /**
     * The host is left as %s; the whole pattern is given to NetworkUtility.getIpAddressFromDns,
     * and what that returns is opened as the request URL.
     */
    private static String _url = "http://%s/Web3MobileService/MobileService/BleUnits";

    public static DtoBleUnits getBleUnits(Context context) throws Exception {
        String imeis = Imei.getImeiNummern(context);
        JSONObject request = new JSONObject();
        // Only the first of a comma separated list is sent, so "a,b" sends "a"; a null list sends
        // an empty string.
        request.put("ImeiNr", imeis == null ? "" : imeis.split(",")[0]);
        request.put("TelNrGeraet", "");

        // get waits at most 60 s and throws TimeoutException past that, although connect and read
        // timeouts together allow the request up to 70 s.
        String responseJson = new AsyncBleUnits().execute(request.toString()).get(60, TimeUnit.SECONDS);
        // Null means doInBackground caught an error and printed it.
        if (responseJson == null) {
            throw new Exception("BLE units could not be fetched from the server");
        }
        JSONObject jsonObject = new JSONObject(responseJson);
        DtoBleUnits units = new DtoBleUnits();
        // getString throws JSONException when either key is missing, so a partial answer yields no
        // DtoBleUnits.
        units.setBleUnits(jsonObject.getString("BleUnits"));
        units.setZeitstempel(jsonObject.getString("Zeitstempel"));
        return units;
    }

    private static class AsyncBleUnits extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) (new URL(NetworkUtility.getIpAddressFromDns(_url))).openConnection();
                con.setDoOutput(true);
                con.setConnectTimeout(10000);
                con.setReadTimeout(60000);
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                con.setRequestMethod("POST");
                OutputStream os = con.getOutputStream();
                // The body is the JSON text encoded as UTF-8; closing the stream ends the request
                // body.
                os.write(params[0].getBytes("UTF-8"));
                os.close();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String output;
                // readLine drops the line breaks, so a multi-line answer is joined into one line,
                // which JSONObject still parses.
                while ((output = in.readLine()) != null) {
                    sb.append(output);
                }
                in.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }
}
