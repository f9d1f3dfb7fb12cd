/*
 * getInstance reads both slots through the TelephonyManager into a new object each time, and the
 * getters only return those stored values. Reads are wrapped, so a failing read leaves null or
 * false rather than an exception.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identifier and SIM state of both SIM slots. The identifiers are read anew on every
 * getInstance; a slot that cannot be read gives null and counts as not ready.
 */
public class TelephonyInfo {

    /**
     * Despite the names, these hold getDeviceId values of each slot, not IMSIs.
     */
    private String imsiSIM1;
    private String imsiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;

    private TelephonyInfo() {
    }

    @SuppressLint("MissingPermission")
    public static TelephonyInfo getInstance(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyInfo info = new TelephonyInfo();
        info.imsiSIM1 = getDeviceIdBySlot(telephonyManager, 0);
        info.imsiSIM2 = getDeviceIdBySlot(telephonyManager, 1);
        // Ready only for SIM_STATE_READY; any other state, or a failed read, gives false.
        info.isSIM1Ready = getSimStateBySlot(telephonyManager, 0) == TelephonyManager.SIM_STATE_READY;
        info.isSIM2Ready = getSimStateBySlot(telephonyManager, 1) == TelephonyManager.SIM_STATE_READY;
        return info;
    }

    @SuppressLint("MissingPermission")
    private static String getDeviceIdBySlot(TelephonyManager telephonyManager, int slot) {
        // Any exception from the read, such as a missing permission, gives null for that slot.
        try {
            return telephonyManager.getDeviceId(slot);
        } catch (Exception e) {
            return null;
        }
    }

    private static int getSimStateBySlot(TelephonyManager telephonyManager, int slot) {
        try {
            return telephonyManager.getSimState(slot);
        } catch (Exception e) {
            // SIM_STATE_UNKNOWN is not SIM_STATE_READY, so a slot that cannot be read counts as
            // not ready.
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }
}
