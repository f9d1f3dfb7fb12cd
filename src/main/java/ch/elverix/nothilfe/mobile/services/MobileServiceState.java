/*
 * Holds the settings and progress of one alarm run: contact numbers and e-mail, one flag per step,
 * the active location source and a MobileServiceInfo with the latest readings. The _isAlarm flag
 * separates a real alarm from a test alarm, and the two in-progress checks combine it with the
 * step flags. The alert text is taken from the WiFi or GPS info, depending on which flag is set.
 */
package ch.elverix.nothilfe.mobile.services;

public class MobileServiceState {

	private String telephoneNumber;
	private String smsNumber;
	private String eMail;

	private boolean _isAlarm;
	private boolean _isSendSMS;
	private boolean _isPhoneCall;
	private boolean _isWiFi;
	private boolean _isVorarlarm;
	private boolean _isGPS;
    private boolean isSendWait;
    private boolean isNacharlarm;
	private MobileServiceInfo serviceInfo;
	private boolean isCheckActionDone;

	public String getTelephoneNumber() {
		return telephoneNumber;
	}
	
	public void setTelephoneNumber(String value) {
		telephoneNumber = value;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public void setSmsNumber(String value) {
		smsNumber = value;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String value) {
		eMail = value;
	}

	public boolean isAlarm() {
		return _isAlarm;
	}

	public void setAlarm(boolean value) {
		_isAlarm = value;
    }

	public boolean isSendSMS() {
		return _isSendSMS;
	}
	
	public void setSendSMS(boolean value) {
		_isSendSMS = value;
	}

	public boolean isPhoneCall() {
		return _isPhoneCall;
	}

	public void setPhoneCall(boolean value) {
		_isPhoneCall = value;
	}
	
	public boolean isWiFi() {
		return _isWiFi;
	}
	
	public void setWiFi(boolean value) {
		_isWiFi = value;
	}

	public boolean isVorarlarm() {
		return _isVorarlarm;
	}

	public void setVoralarm(boolean value) {
		_isVorarlarm = value;
	}

	public boolean isGPS() {
		return _isGPS;
	}

	public void setGPS(boolean value) {
		_isGPS = value;
	}
	
	
	/**
	 * Creates the info object up front, so getServiceInfo returns an object unless setServiceInfo
	 * is later given null.
	 */
	public MobileServiceState() {
		serviceInfo = new MobileServiceInfo();
	}
	
	
	
	/**
	 * Counts only while _isAlarm is false; then a phone-call, pre-alarm or SMS flag marks it as in
	 * progress. The send-wait and post-alarm flags are not checked.
	 */
	public boolean IsTestAlarmInProgress() {
	    if (_isAlarm)
	        return false;
		return isPhoneCall() || isVorarlarm() || isSendSMS();
	}
	
	/**
	 * Mirror of the test check, so at most one of the two checks is true at any time.
	 */
	public boolean IsAlarmInProgress() {
        if (!isAlarm())
            return false;
        return isPhoneCall() || isVorarlarm() || isSendSMS();
	}
	
	/**
	 * WiFi takes precedence when both isWiFi and isGPS are true; with neither set, the text is
	 * empty.
	 */
	public String getalertProtocolMessage() {
		if (isWiFi())
			return getServiceInfo().GetWiFiInfo();
		else if (isGPS())
			return getServiceInfo().GetGpsInfo();
		else
			return "";
	}

    public boolean isSendWait() {
        return isSendWait;
    }

    public void setSendWait(boolean sendWait) {
        isSendWait = sendWait;
    }

    public boolean isNacharlarm() {
        return isNacharlarm;
    }

    public void setNacharlarm(boolean nacharlarm) {
        isNacharlarm = nacharlarm;
    }

	public MobileServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	/**
	 * Later calls to getServiceInfo see the new object, while code that kept a reference to the
	 * old one does not.
	 */
	public void setServiceInfo(MobileServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public boolean isCheckActionDone() {
		return isCheckActionDone;
	}

	public void setCheckActionDone(boolean checkActionDone) {
		isCheckActionDone = checkActionDone;
	}
}
