/*
 * Carries a device phone number and IMEI for a configuration request; both start as empty strings,
 * so the getters return null only if null is set.
 */
package ch.elverix.nothilfe.mobile.domainmodel;

public class DtoGeraeteKonfigurationRequest {
    private String telNrGeraet = "";
    private String imeiNr = "";

    public String getTelNrGeraet() {
        return telNrGeraet;
    }

    public void setTelNrGeraet(String telNrGeraet) {
        this.telNrGeraet = telNrGeraet;
    }

    public String getImeiNr() {
        return imeiNr;
    }

    public void setImeiNr(String imeiNr) {
        this.imeiNr = imeiNr;
    }
}
