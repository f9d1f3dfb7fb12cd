/*
 * Carries the same phone number and IMEI pair for an update-check request, also defaulting to
 * empty strings instead of null.
 */
package ch.elverix.nothilfe.mobile.domainmodel;

public class DtoIsUpdateRequest {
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
