/*
 * Asks a web service whether an app update is available for this device and returns a
 * DtoIsUpdateResponse. getIsUpdateAvailable sends one JSON request for the first usable IMEI
 * through asyncAwaitRequest. That method starts an AsyncTask and polls the volatile _response and
 * _isJoined fields until the POST finishes or about 53 seconds pass. Most failures yield a default
 * response with mandatory false and version "-" instead of null.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.os.AsyncTask;

import ch.elverix.nothilfe.mobile.domainmodel.DtoIsUpdateRequest;
import ch.elverix.nothilfe.mobile.domainmodel.DtoIsUpdateResponse;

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

public class RemoteUpdate {

    /**
     * Host placeholder %s is not filled here; the template goes straight to
     * NetworkUtility.getIpAddressFromDns.
     */
    private static String _url = "http://%s/Web3MobileService/MobileService/IsUpdateAvailable";
    /**
     * Shared between the polling caller and the background thread, so overlapping calls would
     * overwrite each other's result.
     */
    private static volatile String _response = "";
    private static volatile Boolean _isJoined =false;

    /**
     * Returns null only when the IMEI list itself is null. Every other failure, or a list with no
     * usable entry, returns the default response built here.
     */
    public static DtoIsUpdateResponse getIsUpdateAvailable(Context context){
        // Fehler verbergen
        // Kontrollieren ob ein Update vorhanden ist
        DtoIsUpdateResponse response = new DtoIsUpdateResponse();
        response.set_mandatory(false);
        response.set_versionsNummer("-");
        try {
            // Kontrolle durchführen
            String imeis = Imei.getImeiNummern(context);
            if(imeis==null)
                return null;
            if(imeis.length()==0)
                return response;
            String[] ar = imeis.split(",");
            if(ar==null)
                return response;
            // The body of the loop returns on the first entry with two or more characters, so at
            // most one IMEI is ever queried.
            for(int i=0; i<ar.length; i++) {
                String t = ar[i];
                if(t==null)
                    continue;
                if(t.length()<2)
                    continue;

                try {
                    DtoIsUpdateRequest request = new DtoIsUpdateRequest();
                    request.setImeiNr(t);
                    DtoIsUpdateResponse res = getIsUpdate(request);
                    if(res==null)
                        return response;
                    // verarbeiten
                    return res;
                } catch (Exception e) {
                    return response;
                }
            }
        }
        catch (Exception  e)
        {
            return response;
        }

        return response;
    }

    private static DtoIsUpdateResponse getIsUpdate(DtoIsUpdateRequest request)
    {
        try {
            String postJson = serializeConfigurationRequest(request);
            String responseJson = asyncAwaitRequest(_url, postJson);
            if (responseJson == null) {
                return null;
            }
            DtoIsUpdateResponse res = deserializeConfiguration(responseJson);
            return res;
        } catch(Exception e)
        {
            return null;
        }
    }

    /**
     * On a missing key the JSONException is only logged and the partly filled object is still
     * returned. For example, without "Titel" the version number and the mandatory flag are set,
     * while title and message stay at their defaults.
     */
    private static DtoIsUpdateResponse deserializeConfiguration(String json){
        DtoIsUpdateResponse conf = new DtoIsUpdateResponse();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            conf.set_versionsNummer(toString(jsonObject.get("VersionNr")));
            conf.set_mandatory(toBool(jsonObject.get("Mandatory")));
            conf.set_titel(toString(jsonObject.get("Titel")));
            conf.set_nachricht(toString(jsonObject.get("Nachricht")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conf;
    }

    private static String serializeConfigurationRequest(DtoIsUpdateRequest request){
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
     * Polls at most 59 passes of 9 × 100 ms, which is 53.1 s, and returns null if the request has
     * not finished by then.
     */
    private static String asyncAwaitRequest( String url, String body)
    {
        _response = null;
        _isJoined = false;

        AsyncRequest a = new AsyncRequest();
        a.execute(body);

        // wait up to roughly one minute for the background request to finish
        int max = 60;
        int a1 = 1;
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

    private static class AsyncRequest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(_url, params[0]);
        }

        @Override
        protected void onPostExecute(String result){
            _isJoined = true;
        }
    }

    /**
     * Same POST flow as in RemoteConfiguration but without a Cache-Control header. The finally
     * block disconnects the connection whether the exchange succeeds or fails.
     */
    private static String request(String url, String message4request)
    {
        String response = null;
        HttpURLConnection con = null;
        try {
            url = NetworkUtility.getIpAddressFromDns(url);

            con = (HttpURLConnection) (new URL(url)).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(600000);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestMethod("POST");
            try{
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
        } finally {
            if (con != null)
                con.disconnect();
        }
        // Setting the flag here lets a caller blocked on the main thread see completion, since
        // onPostExecute would run on that thread.
        _response = response;
        _isJoined = true;
        return response;
    }

    /**
     * Only a String containing "yes" or "on" in any case is true, so a JSON boolean always maps to
     * false here.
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
     * An Integer or a numeric String is returned as a number; every other value, such as "abc", a
     * Double or a Long, gives 0.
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
     * Non-String values, including the JSONObject.NULL marker, become "".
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
