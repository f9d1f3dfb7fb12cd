/*
 * Holds the app's runtime state as plain in-memory flags for emergency, alarm, phone call, sensor,
 * BLE and tracking status, read and written through getters and setters. Tracking interval and
 * distance come from a text of the form on,milliseconds,meters, either raw or as the Antwort field
 * of a JSON message, and the getters raise them to fixed minimums. The reverse-geocoded position
 * is kept in a static field, so every instance shares it, while Reset returns only a chosen set of
 * flags to their start values.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import ch.elverix.nothilfe.mobile.utilities.ForegroundCheck;

import org.json.JSONObject;

public class DmAppData {

	private Boolean _isAppFinish = false;
	private Boolean _isInForeground = false;
	private Boolean _isScreenOff = false;
	private Boolean _isEmergency = true;
	private Boolean _isEmergncyTab = true;
	private Boolean _isPhoneCall = false;
	private Boolean _isIncommingPhoneCall = false;
	private Boolean _isOutgoingPhoneCall = false;
	private Boolean _isVoralarm = false;
	private Boolean _isAlarm = false;
	private Boolean _isAlarmresetPossible = false;
	private Boolean _isAlarmreset = false;
	private Boolean _isAlarmServiceCancel = false;
	private int _trackingMillisconds = 0; //Tracking-Abfrage fuer Android Handy
	private int _trackingMetersDiff = 0; //Tracking-Abfrage fuer Android Handy
	private boolean _isTrackingOn = false;

	private Boolean _isMovement = false;
	private Boolean _isAngle = false;
	private Boolean _isImpact = false;
	private Boolean _isProtectionMode = false;
	private Boolean _isSensorAnalyzeMode = false;

	private boolean bleKeyPressed = false;
	private boolean bleKeyConnected = false;
	private boolean _isSilentAlert = false;
	private boolean _isBleOn = false;
	private boolean _isBleSilentAlarmOn = false;
	private boolean _isBleButtonFirstConnect = false;
	private boolean _isStartupModeOn = false;
	private boolean _isOnCreateEmergencyDone;
	private boolean _isOnCreatTestDone;
	
	private final static Object lock = new Object();
	/**
	 * Static, unlike the other fields: a value stored through one instance is seen by all, and it
	 * stays null until a text passes the checks in setReverseGeocodingPosition.
	 */
	private static String _reverseGeocodingPosition;
	public DmAppData() {
	}

	public Boolean get_isMovement() {
		return _isMovement;
	}

	public void set_isMovement(Boolean _isMovement) {
		this._isMovement = _isMovement;
	}

	public Boolean get_isAngle() {
		return _isAngle;
	}

	public void set_isAngle(Boolean _isAngle) {
		this._isAngle = _isAngle;
	}

	public Boolean get_isImpact() {
		return _isImpact;
	}

	public void set_isImpact(Boolean _isImpact) {
		this._isImpact = _isImpact;
	}

	public Boolean get_isProtectionMode() {
		return _isProtectionMode;
	}

	public void set_isProtectionMode(Boolean _isProtectionMode) {
		this._isProtectionMode = _isProtectionMode;
	}

	public void setTracking(Boolean isTracking){
		_isTrackingOn = isTracking;
	}
	
	public Boolean isTrackingOn(){
		return _isTrackingOn;
	}

	
	/**
	 * Accepts either a JSON object whose Antwort field holds the command or the bare command text.
	 * The text Reset turns tracking off and restores the 180000 ms and 100 m defaults; a text
	 * containing on, in any case with at least three comma parts sets interval and distance, e.g.
	 * on,120000,200 gives 120000 ms and 200 m. Anything else is ignored.
	 */
	public void setTrackingInfo(String message){

		if(message == null)
			return;

		// falls kein JSON: die Nachricht selbst auswerten
		String wert = message;

		// If the message is not JSON or has no Antwort key, the exception is swallowed and wert
		// keeps the raw message.
		try {
			JSONObject jo = new JSONObject(message);

			if(jo == null)
				return;

			// A non-string Antwort value becomes an empty string, which matches neither Reset nor
			// on, so the method returns without change.
			wert = toString(jo.get("Antwort"));

		} catch (Exception e1) {

		}
		
		if(wert.equals("Reset")){
			resetTrackingParams();
			setTracking(Boolean.valueOf(false));
			DmTrackingInfo.resetTrackingStart();
			return;
		}

		if(!wert.toLowerCase().contains("on,"))
			return;
		
		// The first part is not checked; only parts 1 and 2 are read, and any further parts are
		// ignored.
		String[] test = wert.split(",");
		if(test.length <3)
			return;

		// A part that is not an integer leaves the previous value in place, and the other part is
		// still parsed.
		try{
			this._trackingMillisconds = Integer.parseInt(test[1]);
		}catch(NumberFormatException ne){

		}
		try{
			this._trackingMetersDiff = Integer.parseInt(test[2]);
		}catch(NumberFormatException ne){

		}

	}

	/**
	 * Same parsing as the on branch of setTrackingInfo but without the on check or JSON
	 * unwrapping, so x,90000,75 also sets 90000 ms and 75 m.
	 */
	public void setTrackingParams(String trackingParList){

		if(trackingParList == null)
			return;

		if(trackingParList.length() <1)
			return;
		
		String[] test = trackingParList.split(",");
		if(test.length <3)
			return;

		try{
			this._trackingMillisconds = Integer.parseInt(test[1]);
		}catch(NumberFormatException ne){

		}
		try{
			this._trackingMetersDiff = Integer.parseInt(test[2]);
		}catch(NumberFormatException ne){

		}

	}

	/**
	 * Defaults used after a Reset command; they do not touch the tracking on/off flag.
	 */
	public void resetTrackingParams(){

			this._trackingMillisconds = 180000; /*3 Minuten*/
			this._trackingMetersDiff = 100;

	}

	/**
	 * Clamps to at least 60000 ms and writes the clamped value back; a fresh instance holds 0 and
	 * so reports 60000.
	 */
	public int getTrackingMilliSeconds(){

		if(_trackingMillisconds <= 60*1000) _trackingMillisconds = 60*1000;
		return _trackingMillisconds;
	}

	public int getTrackingMeters(){

		// Distance has a floor of 50 m, stored back into the field; e.g. 20 becomes 50.
		if(_trackingMetersDiff < 50) _trackingMetersDiff = 50;
		return _trackingMetersDiff;
	}
	
    public boolean IsOnCreateEmergencyDone() {
        return this._isOnCreateEmergencyDone;
    }
    public void SetIsOnCreateEmergencyDone(boolean value) {
    	this._isOnCreateEmergencyDone = value;
    }

    public boolean IsOnCreateTestDone() {
        return this._isOnCreatTestDone;
    }
    public void SetIsOnCreateTestDone(boolean value) {
    	this._isOnCreatTestDone = value;
    }

    
	public void setBleKeyPressed(boolean isPressed){

		this.bleKeyPressed = isPressed;
	}

	public boolean getBleKeyPressed(){
		return this.bleKeyPressed;
	}

	public void setBleKeyConnected(boolean isConnected){
		this.bleKeyConnected = isConnected;
	}

	public boolean geBleKeyConnected(){
		return this.bleKeyConnected;
	}

	public void SetSilentAlert(boolean isSilentAlert){
		this._isSilentAlert = isSilentAlert;
	}

    /**
     * Keeps the previous position when the new text is null, shorter than 10 characters, or
     * contains error or fehler in any case, so a failed lookup does not overwrite a good one.
     */
    public void setReverseGeocodingPosition(String value) {
    	
    	if(value == null)
    		return;
    	if(value.length()<10)
    		return;
    	if(value.toLowerCase().contains("error"))
    		return;
    	if(value.toLowerCase().contains("fehler"))
    		return;
    	
    	_reverseGeocodingPosition = value;
    }
    public String getReverseGeocodingPosition() {
    	
    	return _reverseGeocodingPosition;
    }

    public void resetReverseGeocodingPosition() {
    	_reverseGeocodingPosition = null;
    }

    public boolean isBleOn(){
    	return this._isBleOn;
    }

    public void setIsBleOn(boolean isBleOn){
    	this._isBleOn = isBleOn;
    }
    
    /**
     * Silent mode is judged only by the BLE silent alarm flag; the value set by SetSilentAlert is
     * not consulted.
     */
    public boolean isSilentModeActive(){
    	return isBleSilentAlarmOn();
    }

    public boolean isBleSilentAlarmOn(){
    	return this._isBleSilentAlarmOn;
    }
    
    public void setBleSilentAlarmOn(boolean isBleSilentAlarmOn){
    	this._isBleSilentAlarmOn = isBleSilentAlarmOn;
    }

    public boolean isBleButtonFirstConnect(){
    	return this._isBleButtonFirstConnect;
    }

    public void setBleButtonFirstConnect(boolean isBleButtonFirstConnect){
    	this._isBleButtonFirstConnect = isBleButtonFirstConnect;
    }
    
    public boolean isStartupModeOn(){
    	return this._isStartupModeOn;
    }

    public void setStartupModeOn(boolean value){
    	this._isStartupModeOn = value;
    }
    
	public Boolean getIsAppFinish() {
        return this._isAppFinish;
    }

    public void setIsAppFinish(Boolean value) {
    	this._isAppFinish = value;
    }
    
	public Boolean getAlarmServiceCance() {
        return this._isAlarmServiceCancel;
    }

    public void setAlarmServiceCancel(Boolean value) {
    	this._isAlarmServiceCancel = value;
    }
    
	public Boolean getVoralarm() {
        return this._isVoralarm;
    }

    public void setVoralarm(Boolean value) {
    	this._isVoralarm = value;
    }
    
	public Boolean getAlarm() {
        return this._isAlarm;
    }

    public void setAlarm(Boolean value) {
    	this._isAlarm = value;
    }
    
	public Boolean getAlarmReset() {
        return this._isAlarmreset;
    }

    public void setAlarmReset(Boolean value) {
    	this._isAlarmreset = value;
    }

	public Boolean getAlarmResetPossible() {
        return this._isAlarmresetPossible;
    }

    public void set_isAlarmresetPossible(Boolean value) {
    	this._isAlarmresetPossible = value;
    }
    
	public Boolean getPhoneCallIncomming() {
        return this._isIncommingPhoneCall;
    }

    public void setPhoneCallIncomming(Boolean value) {
    	this._isIncommingPhoneCall= value;
    }
    
	public Boolean getPhoneCallOutgoing() {
        return this._isOutgoingPhoneCall;
    }

    public void setPhoneCallOutgoing(Boolean value) {
    	this._isOutgoingPhoneCall= value;
    }
    
	public Boolean getPhoneCall() {
        return this._isPhoneCall;
    }

    public void setPhoneCall(Boolean value) {
    	this._isPhoneCall= value;
    }
    
	/**
	 * Asks ForegroundCheck again on every call instead of returning a stored value.
	 */
	public Boolean getInForeground() {
		return isInForeground();
    }
    
	public Boolean getScreenOff() {
        return this._isScreenOff;
    }

    public void setScreenOff(Boolean value) {
    	this._isScreenOff = value;
    }
    
	public Boolean getEmergency() {
        return this._isEmergency;
    }

    public void setEmergency(Boolean value) {
    	this._isEmergency= value;
    }
    
	public Boolean getEmergncyTab() {
        return this._isEmergncyTab;
    }

    public void setEmergncyTab(Boolean value) {
    	this._isEmergncyTab= value;
    }
    
    public boolean getIsSensorAnalyzeMode() {
        return this._isSensorAnalyzeMode;
    }

    public void setIsSensorAnalyzeMode(boolean value) {
    	this._isSensorAnalyzeMode = value;
    }

    
	/**
	 * Flags not set here, such as tracking, movement, impact, BLE key and incoming-call state,
	 * keep their values across a reset.
	 */
	public void Reset(){

		setEmergency(true);		
		setPhoneCall(false);		
		setEmergncyTab(true);		
		setPhoneCallOutgoing(false);		
		set_isAlarmresetPossible(false);		
		setPhoneCall(false);		
		setAlarm(false);	
		setScreenOff(false);
		setAlarmReset(false);
		setVoralarm(false);		
		setIsSensorAnalyzeMode(false);	//sonst bleibt er auf true	
		setBleButtonFirstConnect(false);
    }

	public Boolean isInForeground(){
		
		// A new ForegroundCheck is made on each call and its answer is cached in _isInForeground.
		final ForegroundCheck foregroundCheck = new ForegroundCheck();
		_isInForeground = foregroundCheck.isForeground();
		
		return _isInForeground;
	}
	
	/**
	 * Returns the object when it is a String and an empty string for null or any other type, since
	 * the failed cast is caught.
	 */
	private static String toString(Object obj) {
		if (obj == null) {
			return "";
		}
		try {
			return (String) obj;
		} catch (Exception ex) {
			return "";
		}
	}

	
}
