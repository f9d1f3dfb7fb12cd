/*
 * Holds one in-memory flag saying whether the alert button may be used; it starts true, and Reset
 * simply saves true again.
 */
package ch.elverix.nothilfe.mobile.DataModel;

public class DmAlertButton {

	private Boolean _isAlertButtonPossible = true;

	public DmAlertButton() {
	}
	
    public Boolean getAlertButtonPossible() {
        return _isAlertButtonPossible;
    }

	public void Reset() {
		Save(true);
	}
	
	public void Save(Boolean isPossible){
    	try {
			_isAlertButtonPossible = isPossible;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	
}
