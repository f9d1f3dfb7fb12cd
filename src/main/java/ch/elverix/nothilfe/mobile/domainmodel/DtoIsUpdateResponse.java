/*
 * Holds an update-check reply: a mandatory flag, a version number, and a title and message that
 * start as a German update prompt until the setters replace them.
 */
package ch.elverix.nothilfe.mobile.domainmodel;

public class DtoIsUpdateResponse {
    /**
     * A Boolean with no default, so it is null until set_mandatory runs, and unboxing it as a
     * boolean before then throws.
     */
    private Boolean _mandatory;
    private String _versionsNummer;
    private String _titel = "Update";
    private String _nachricht = "Bitte spielen Sie die neue Version ein !";

    public void set_mandatory(Boolean _mandatory) {
        this._mandatory = _mandatory;
    }

    public void set_versionsNummer(String _versionsNummer) {
        this._versionsNummer = _versionsNummer;
    }

    public Boolean get_mandatory() {
        return _mandatory;
    }

    public String get_versionsNummer() {
        return _versionsNummer;
    }

    public String get_titel() {
        return _titel;
    }

    public void set_titel(String titel) {
        this._titel = titel;
    }

    public String get_nachricht() {
        return _nachricht;
    }

    public void set_nachricht(String _nachricht) {
        this._nachricht = _nachricht;
    }
}
