/*
 * Builds a comma-separated list of the device ID and the IMSIs of ready SIM slots, then returns
 * the first entry that has at least two characters. A missing READ_PHONE_STATE permission or an
 * empty list gives null, and a list with no long-enough entry gives an empty string.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class Imei {

    static public String GetImeiNr(Context context) {
        String imeiNr;

        imeiNr = getImeiNummern(context);

        if (imeiNr == null) {
            return null;
        } else if (imeiNr.length() == 0) {
            return null;
        }

        String[] arrImei;

        arrImei = imeiNr.split(",");

        if (arrImei == null) {
            return null;
        }

        // Entries shorter than two characters are skipped, so "A,,B7" yields "B7".
        for (int i = 0; i < arrImei.length; i++) {
            if (arrImei[i] != null) {
                if (arrImei[i].length() >= 2) {
                    return arrImei[i];
                }
            }
        }

        return "";
    }

    static public String getImeiNummern(Context context) {
        String imeiNumber = "";
        String imei = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            int hasPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

            // Returning null here, before any IMSI is read, is the only way this method yields
            // null rather than a string.
            if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            imei = telephonyManager.getDeviceId();
        } catch (Exception ex) {
            imei = null;
        }

        if(imei != null){
            imei = imei;
        }
        else {
            imei = "";
        }

        TelephonyInfo telephoneInfos = null;
        // When the TelephonyInfo instance cannot be obtained, only the device ID, possibly empty,
        // is returned.
        try {
            telephoneInfos = TelephonyInfo.getInstance(context);
        } catch (Exception ex) {
            return imei;
        }

        String imsi1 = null;
        try {
            imsi1 = telephoneInfos.getImsiSIM1();
            if (telephoneInfos.isSIM1Ready() && imsi1 != null) {

                // contains is a substring test, so an IMSI found anywhere in the string, even
                // inside another entry, is not appended again; device ID "12" and IMSI1 "99" give
                // "12,99".
                if (imei.equals(""))
                    imei = imsi1;
                else if (!imei.contains(imsi1))
                    imei = imei + "," + imsi1;
            }
        } catch (Exception ex) {
        }

        String imsi2 = null;
        try {
            imsi2 = telephoneInfos.getImsiSIM2();
            if (telephoneInfos.isSIM2Ready() && imsi2 != null) {

                if (imei.equals(""))
                    imei = imsi2;
                else if (!imei.contains(imsi2))
                    imei = imei + "," + imsi2;
            }
        } catch (Exception ex) {
        }

        return imei;
    }
}
