/*
 * Holds the latest GPS, WiFi, GSM and sensor readings as plain strings and turns them into short
 * comma-separated texts for an alarm message. Grouped setters fill related fields together. The
 * clear methods reset the GPS and WiFi fields to empty strings but leave the GSM and sensor fields
 * as they are. The info getters format what is stored: coordinates are rounded and a GPS time
 * given as a millisecond count becomes a day-month clock text. Any value that fails to parse is
 * passed through unchanged instead of throwing.
 */
package ch.elverix.nothilfe.mobile.services;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MobileServiceInfo {

	/**
	 * Empty strings, not null, so later concatenation and substring calls see "" rather than the
	 * text "null" or a null reference.
	 */
	public void clearAll() {
		setGpsHeight("");
		setGpsNord("");
		setGpsOst("");
		setGpsTime("");
		setWiFiBSSID("");
		setWiFiSSID("");
		setWiFiTime("");
	}
	
	public void clearGps() {
		setGpsHeight("");
		setGpsNord("");
		setGpsOst("");
		setGpsTime("");
	}
	
	public void clearWiFi() {
		setWiFiBSSID("");
		setWiFiSSID("");
		setWiFiTime("");
	}

	/**
	 * dateTime is formatted later only if it holds a millisecond count as text; anything else is
	 * shown as it stands.
	 */
	public void Gps(String nord, String ost, String height, String dateTime) {
		setGpsNord(nord);
		setGpsHeight(height);		
		setGpsOst(ost);
		setGpsTime(dateTime);
	}

	public void Gsm(String level, String dateTime) {
		setGsmSignal(level);
		setGsmTime(dateTime);
	}

	public void Sensor(String par1, String par2) {
		setSensorPar1(par1);
		setSensorPar2(par2);
	}
	
	/**
	 * Unset parts appear as the text "null", e.g. par1 "a" with par2 never set gives "a,null".
	 */
	public String getSensorInfo() {
		return getSensorPar1() + "," + getSensorPar2();
	}

	public void WiFi(String bssId, String ssId, String dateTime) {
		setWiFiBSSID(bssId);
		setWiFiSSID(ssId);
		setWiFiTime(dateTime);
	}
	
	public String GetGsmInfo() {
		String strInfo = getGsmSignal();
		return strInfo;
	}
	
	/**
	 * Cuts the SSID to 15 characters; substring throws for shorter ones, so the catch returns the
	 * whole SSID, e.g. "Home" with time "x" gives "Home,x". An empty SSID gives ",x" and a null
	 * SSID gives "".
	 */
	public String GetWiFiInfo() {
		String strInfo = ""; 
		try {
			strInfo = getWiFiSSID().substring(0, 15) + "," + getWiFiTime();
		} catch (Exception e) {
			if (this.getWiFiSSID() == null) 
				return "";
			else
				return getWiFiSSID() + "," + getWiFiTime();
		}
		return strInfo;
	}
	
	/**
	 * Full form with year and seconds, unlike the short form used by GetGpsInfo.
	 */
	public String getGpsTranslatedTime() {
		String strInfo = GetDateTimeFromGpsTime(getGpsTime());
		return strInfo;
	}
	
	/**
	 * E.g. north "47.37689", east "8.54169" and time "abc" give "47.377,8.542,abc", since the
	 * unparsable time is passed through.
	 */
	public String GetGpsInfo() {
		String strInfo = "";
		strInfo = StringRoundCoordinatesShort(getGpsNord()) + "," + StringRoundCoordinatesShort(getGpsOst()) + "," + GetDateTimeFromGpsTimeShort(getGpsTime());		
		return strInfo;
	}
	
	/*
	 * Helper Methoden
	 */
	@SuppressLint("SimpleDateFormat")
	private String GetDateTimeFromGpsTime(String gpsTimeString) {
		String strResult = "";
		try {
			Date dateTimeStart = getDate(1970, 1, 1);
			// parseLong throws on null or non-numeric text, so the catch returns the input
			// unchanged, null included.
			Long gpsTime = Long.parseLong(gpsTimeString);

			Date dateTimeGps = new Date(gpsTime);
			
			SimpleDateFormat sdf;
			// Uses the device's default time zone and locale.
			sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

			strResult = sdf.format(dateTimeGps);
		} catch (Exception e) {
			strResult = gpsTimeString;
		}
		return strResult;
	}

	@SuppressLint("SimpleDateFormat")
	private String GetDateTimeFromGpsTimeShort(String gpsTimeString) {
		String strResult = "";
		try {
			Date dateTimeStart = getDate(1970, 1, 1);
			Long gpsTime = Long.parseLong(gpsTimeString);

			Date dateTimeGps = new Date(gpsTime);
			
			SimpleDateFormat sdf;
			// Drops the year and seconds to keep the message short.
			sdf = new SimpleDateFormat("dd.MM HH:mm");

			strResult = sdf.format(dateTimeGps);
		} catch (Exception e) {
			strResult = gpsTimeString;
		}
		return strResult;
	}
	
	/**
	 * Shifts date by the Zurich offset minus one hour: in summer the offset is 7200 s, so 3600 s
	 * are added; in winter it is 3600 s, the difference is 0 and date is returned unchanged.
	 */
	private Date CorrectTimeZone(Date date) {

		Date currentTime = Calendar.getInstance().getTime();
		
		TimeZone timeZone = TimeZone.getTimeZone("Europe/Zurich");
		// Time is in milliseconds. Sensors has timestamp in seconds only.
		int timeSecs = timeZone.getOffset(currentTime.getTime()) / 1000;
		int ground = 3600;
		// +1 sommerzeit oder -1 winterzeit
		timeSecs = timeSecs - ground;
		if (timeSecs <= 0)
			return date;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.SECOND, timeSecs);
		return cal.getTime();
	}

	
	
	/**
	 * Returns a Date at midnight local time, with hour, minute, second and millisecond zeroed on a
	 * calendar that starts from the current instant.
	 */
	public static Date getDate(int year, int month, int day) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(Calendar.YEAR, year);
	    calendar.set(Calendar.MONTH, month);
	    calendar.set(Calendar.DAY_OF_MONTH, day);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime();
	}
	
	/**
	 * Uses the default locale, so the decimal separator follows the device; unparsable text comes
	 * back unchanged.
	 */
	private String StringRoundCoordinates(String time) {
		String res = "";
		try {
			double coordinates = Double.parseDouble(time);
			res = String.format("%.5f", coordinates);
		} catch (Exception e) {
			res = time;
		}
		return res;
	}
	
	/**
	 * Locale.US keeps a dot as the decimal separator, so it cannot clash with the commas that
	 * GetGpsInfo puts between values; e.g. "8.54169" becomes "8.542".
	 */
	private String StringRoundCoordinatesShort(String time) {
		String res = "";
		try {
			double coordinates = Double.parseDouble(time);
			// some metres are ok
			res = String.format(Locale.US, "%.3f", coordinates);
		} catch (Exception e) {
			res = time;
		}
		return res;
	}

	/*
	 * Propertiers
	 */
	private String gpsNord;
	/**
	 * Each field stays null until set; only the clear methods turn it into an empty string.
	 */
	public String getGpsNord() {return gpsNord;}
	public void setGpsNord(String value) {gpsNord = value;}
	
	private String gpsOst;
	public String getGpsOst() {return gpsOst;}
	public void setGpsOst(String value) {gpsOst = value;}

	private String gpsHeight;
	public String getGpsHeight() {return gpsHeight;}
	public void setGpsHeight(String value) {gpsHeight = value;}
	
	private String gpsTime;
	public String getGpsTime() {return gpsTime;}
	public void setGpsTime(String value) {gpsTime = value;}
	
	private String wiFiSSID;
	public String getWiFiSSID() {return wiFiSSID;}
	public void setWiFiSSID(String value) {wiFiSSID = value;}
	
	private String sensorPar1;
	public String getSensorPar1() {return sensorPar1;}
	public void setSensorPar1(String value) {sensorPar1 = value;}
	
	private String sensorPar2;
	public String getSensorPar2() {return sensorPar2;}
	public void setSensorPar2(String value) {sensorPar2 = value;}

	private String wiFiBSSID;
	public String getWiFiBSSID() {return wiFiBSSID;}
	public void setWiFiBSSID(String value) {wiFiBSSID = value;}
	
	private String wiFiTime;
	public String getWiFiTime() {return wiFiTime;}
	public void setWiFiTime(String value) {wiFiTime = value;}
	
	private String gsmSignal;
	public String getGsmSignal() {return gsmSignal;}
	public void setGsmSignal(String value) {gsmSignal = value;}

	private String gsmTime;
	public String getGsmTime() {return gsmTime;}
	public void setGsmTime(String value) {gsmTime = value;}
}
