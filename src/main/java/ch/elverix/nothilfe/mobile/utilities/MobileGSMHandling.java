/*
 * Decides whether a GSM signal alarm is due by keeping the last good signal time, its strength and
 * an alarm flag in the "GSMHandling" preferences. ChangeSignal and IsAlert both reload that state
 * first, so separate instances see each other's changes, and ChangeSignal writes it back. IsAlert
 * reports true only when the flag is set and the last good signal is at least the configured
 * minimum time old.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MobileGSMHandling {

	/**
	 * These static fields are overwritten by each new instance, so the context and thresholds of
	 * the most recently created instance apply to all instances.
	 */
	private static Context _context;
	private static MobileConfiguration _configuration;

	private Date _currentSignal;
	private int _currentSignalPercent;
	private static int _signalTimeMin;
	private static int _signalPercentMin;
	private static Boolean _isAlert = false;

	public MobileGSMHandling(Context context){

		_context = context;

		_configuration = new MobileConfiguration();
		_configuration.LoadSharedPrefs(_context);

		_signalTimeMin = _configuration.getGsmSignalTimeMin();
		_signalPercentMin = _configuration.getGsmSignalStrengthPercent();

		// This is the starting value used until Load finds a stored timestamp; it is not saved
		// here.
		_currentSignal = Calendar.getInstance().getTime();
	}

	// Ein Signal unter dem Schwellwert setzt den Alarm, ein gutes Signal setzt Zeitpunkt und Stärke neu und hebt den Alarm auf.
	public void ChangeSignal(Date timestamp, int percent){

		Load();
	
		if (percent >= _signalPercentMin) {

			_currentSignalPercent = percent;
			_currentSignal = timestamp;
			_isAlert = false;

		} else {
			_isAlert = true;
		}
		
		Save();
	}

	private void Save() {

		SharedPreferences preferences = _context.getSharedPreferences( "GSMHandling", 0);
		SharedPreferences.Editor editor = preferences.edit();

		SimpleDateFormat sdf = null;
		String strTimeStamp;

		sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		strTimeStamp = sdf.format(_currentSignal);

		editor.putString("SignalDateTime", strTimeStamp );
		editor.putInt("SignalStrengtPercent", _currentSignalPercent );
		editor.putBoolean("SignalAlert",_isAlert);
	
		editor.commit();

	}

	private void Load() {

		SharedPreferences preferences = _context.getSharedPreferences( "GSMHandling", 0);

		SimpleDateFormat sdf = null;
		String strTimeStamp;
	
		strTimeStamp = preferences.getString("SignalDateTime", "");
		_currentSignalPercent = preferences.getInt("SignalStrengtPercent", 0);
		_isAlert = preferences.getBoolean("SignalAlert", false);

		sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		
		// When nothing is stored yet, the empty string fails to parse and _currentSignal keeps its
		// previous value.
		try {
			_currentSignal  = sdf.parse(strTimeStamp);
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public Boolean IsAlert() {
		
		Load();
		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(_currentSignal);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
	
			// Formatting and reparsing drops the milliseconds to match the stored second
			// precision; 12:00:30.7 becomes 12:00:30, which is 30000 ms after a stored 12:00:00.
			Date dateNow = cal1.getTime();
			String strNow = sdf.format(dateNow);
			dateNow = sdf.parse(strNow);
			cal1.setTime(dateNow);
		
		} catch (ParseException e) {
	
			e.printStackTrace();
		
		} catch (Exception ex) {
	
			ex.printStackTrace();
		}
		
		// The millisecond difference is compared with _signalTimeMin as it stands.
		long diff = cal1.getTimeInMillis() - cal2.getTimeInMillis();
		
		if (diff >= _signalTimeMin) 
		{
			if (_isAlert) 
				return true;
			else 
				return false;
		}
		else 
			return false;
	
	}
	
}
