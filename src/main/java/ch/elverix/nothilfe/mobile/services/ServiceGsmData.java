/*
 * Stores a GSM signal strength as percent text together with the time it was recorded. Both values
 * are read through getters that return an empty string for null. CalculateSignalStrength maps a
 * 0..31 reading to a percentage. SetSignalStrength formats that percentage with the current time
 * and stores both through Save.
 */
package ch.elverix.nothilfe.mobile.services;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceGsmData
{

    private static final Object lock = new Object();

	private String _signalStrengthInPercent;
	private String _signalDate;

	public String getSignalStrengthInPercent() 
	{
		if (_signalStrengthInPercent == null) return "";
		return _signalStrengthInPercent; 
	}
	public String getSignalDate() 
	{
		if (_signalDate == null) return "";
		return _signalDate; 
	}

	public ServiceGsmData() 
	{
		if (_signalStrengthInPercent == null || _signalStrengthInPercent.isEmpty())
		{
		}
	}

	/**
	 * Save GSM data and refresh Display property
	 */
	public void Save(String signalStrengthInPercent, String signalDate)
	{
		try
		{
			_signalStrengthInPercent = signalStrengthInPercent;
			_signalDate = signalDate;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// GSM Signalstärke analysieren
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	private double CalculateSignalStrength(int signalStrengh)
	{
			//
			// signalStrength is in a range from 0..31
			//
			if (signalStrengh == 99) return 0;
			
			// 31 == 100 %
			double percent = 0;
			// Example: 15 gives 15 / 31 × 100 ≈ 48.39. A negative reading counts as its absolute
			// value. Readings above 31 give more than 100, for example 40 gives about 129.03.
			percent = Math.abs(signalStrengh) / 31.0 * 100.0; 
			
			return percent;
	}
	
	private void SetSignalStrength(double percent)
	{
		// Uses the default locale, so the output can read "48,39%". The time uses the device's
		// default zone.
		String gsmSignal = String.format("%.2f", percent) + "%";
		Date currentDate = Calendar.getInstance().getTime();
		String signalDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(currentDate);
		
		_signalStrengthInPercent=gsmSignal;
		_signalDate=signalDate;

		// Passes the values just assigned, so Save writes the same values again.
		Save(_signalStrengthInPercent, _signalDate);
	}

}
