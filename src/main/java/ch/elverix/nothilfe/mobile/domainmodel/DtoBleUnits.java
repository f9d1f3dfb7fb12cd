/*
 * Pairs a BLE units string with a timestamp string; both start null and have plain accessors.
 */
package ch.elverix.nothilfe.mobile.domainmodel;

public class DtoBleUnits {
    private String BleUnits;

    private String Zeitstempel;

    public String getBleUnits() {
        return BleUnits;
    }

    public void setBleUnits(String bleUnits) {
        BleUnits = bleUnits;
    }

    public String getZeitstempel() {
        return Zeitstempel;
    }

    public void setZeitstempel(String zeitstempel) {
        Zeitstempel = zeitstempel;
    }
}
