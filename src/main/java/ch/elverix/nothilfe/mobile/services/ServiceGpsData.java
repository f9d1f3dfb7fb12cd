/*
 * Keeps the last known position as text coordinates with a fix time, and builds a short
 * "lat,lon,time" display string from them. The constructor first builds the display from the
 * instance fields. If either coordinate is still missing, it asks the platform location service
 * for the last GPS fix and the last network fix. It keeps the newer of the two, after each has had
 * its time shifted by CorrectTimeZone, and stores it through Save and then Refresh. Save turns a
 * millisecond fix time into a short form kept in _lastchanged and a reversed "HH:mm dd.MM" form
 * used in the display.
 */
package ch.elverix.nothilfe.mobile.services;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.elverix.nothilfe.mobile.ElveRixStartApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ServiceGpsData extends Application
{
	/**
	 * Static, so every instance shares these values; Reset sets the first three to zero.
	 */
	public static double _lat;
	public static double _lon;
	public static double _alt;
	public static long _time;
    private static final Object lock = new Object();

	private String _north;
	private String _east;
	/**
	 * Holds whatever Save produced, which is either the short "dd.MM HH:mm" form or, when Save got
	 * text it could not parse, that text unchanged.
	 */
	private String _lastchanged;
	/**
	 * Feeds only the third field of _gpsDisplay.
	 */
	private String _lastchangedForDisplay;
	private String _gpsDisplay;
	
	public String getNorth()
	{
		return _north;
	}

	public String getEast()
	{
		return _east;
	}

	public String getLastchanged()
	{
		return _lastchanged;
	}

	public String getGpsDisplay() 
	{
		// The display is still null if Refresh threw before assigning it.
		if (_gpsDisplay == null) return "";
		return _gpsDisplay; 
	}

	public ServiceGpsData() 
	{
		// All string fields are still null here. Each coordinate fails to parse and stays null, so
		// the display first reads "null,null,null".
		Refresh();
		
		if
		(
			(_north == null || _north.isEmpty())
			||
			(_east == null || _east.isEmpty())
		)
		{
			try
			{
				Location lastKnownLocation = getLastKnownLocation();
				if (lastKnownLocation != null)
				{
					// String concatenation uses Double.toString, so the decimal mark is always a
					// point, whatever the locale.
					_north = "" + lastKnownLocation.getLatitude();
					_east = "" + lastKnownLocation.getLongitude();
					 // The fix time goes on as epoch milliseconds in decimal text, the form the
					 // formatting helpers parse.
					 String lc = "" + lastKnownLocation.getTime();
					 _lastchanged = GetDateTimeFromGpsTime(lc);
					 _lastchangedForDisplay = GetDateTimeFromGpsTimeReversShort(lc);
	
					 // Save receives the already formatted "dd.MM.yyyy HH:mm:ss" text. Its short
					 // formatter fails to parse it and stores it unchanged. The reversed formatter
					 // falls back to substrings and yields "HH:mm dd.MM.yyyy".
					 Save(_north, _east, _lastchanged);
					 Refresh();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remove all values 
	 */
	public void Reset()
	{
		try
		{
			// _lastchangedForDisplay is left as it was. A later Refresh therefore shows ",,"
			// followed by the old time, since the empty coordinates pass through rounding
			// unchanged.
			_north = "";
			_east = "";
			_lat = 0.0;
			_lon = 0.0;
			_alt = 0.0;
			_lastchanged = "";
			_gpsDisplay = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Save GPS data and refresh Display property
	 */
	public void Save(String north, String east, String lastchanged)
	{
		try
		{
			_north = north;
			_east = east;
			// A non-numeric value is kept as given, because each formatter returns its input when
			// parsing fails.
			_lastchanged = GetDateTimeFromGpsTimeShort(lastchanged);
			_lastchangedForDisplay = GetDateTimeFromGpsTimeReversShort(lastchanged);
			
			// Example: "46.951854", "7.472719" and a millisecond time give "46.952,7.473,HH:mm
			// dd.MM".
			_gpsDisplay = StringRoundCoordinatesShort(_north) + "," + StringRoundCoordinatesShort(_east) + "," + _lastchangedForDisplay;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Refresh Display property
	 */
	public void Refresh()
	{
		try
		{
			_gpsDisplay = StringRoundCoordinatesShort(_north) + "," + StringRoundCoordinatesShort(_east) + "," + _lastchangedForDisplay;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Location getLastKnownLocation()
	{
		Location locationNet = null;
		Location locationGps = null;

		try
		{
			// If the application context is not yet set, the exception lands in the outer catch,
			// which returns null.
			LocationManager locationService = (LocationManager) ElveRixStartApplication._context.getSystemService(Context.LOCATION_SERVICE);
			try
			{
				// Only enabled providers are queried. CorrectTimeZone may change the time of the
				// fix object it receives.
				if (locationService.isProviderEnabled(LocationManager.GPS_PROVIDER)) locationGps = CorrectTimeZone(locationService.getLastKnownLocation(LocationManager.GPS_PROVIDER));
				if (locationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) locationNet = CorrectTimeZone(locationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

				// If neither provider gave a fix, this returns null.
				if (locationGps == null) return locationNet;
				if (locationNet == null) return locationGps;
				
				//
				// return the better (most recent) location
				//
				try
				{
					// The comparison uses the corrected times. When the times are equal, the
					// network fix wins.
					if (locationGps.getTime() > locationNet.getTime()) return locationGps;
					return locationNet;
				}
				catch (Exception e) 
				{
					return locationNet;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return locationNet;
			}
		} 
		catch (Exception e)
		{
			return locationNet;
		}
	}
	
	private Location CorrectTimeZone(Location location) 
	{
		if (location == null) return location;

		long time = location.getTime();
		Date locatonDate = new Date(time);
		Date currentDate = Calendar.getInstance().getTime();
			
		TimeZone timeZone  = TimeZone.getTimeZone("Europe/Zurich");
		// getOffset includes daylight saving time for the current instant. Example: 3600 s in
		// winter becomes 0 after the next line, so nothing changes. 7200 s in summer becomes 3600,
		// so one hour is added.
		int offset = timeZone.getOffset(currentDate.getTime()) / 1000; // offset is in seconds
		offset = offset - (60 * 60);		// Minus one hour
		if (offset <= 0)	
		{
			// No correction needed
			return location;
		};
			
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(locatonDate);

		// Add correction frame (offset)
		calendar.add(Calendar.SECOND, offset);
		Date correctedDate = calendar.getTime();

		// Only correct the location if the corrected time is not in the future
		if (correctedDate.getTime() < currentDate.getTime())
		{
			// The fix object is changed in place, so the caller sees the corrected time.
			location.setTime(correctedDate.getTime());
		}
		
		return location;
	}
 	
	@SuppressLint("SimpleDateFormat")
	private String GetDateTimeFromGpsTime(String lastChangedGps)
	{
		String msg = null;
		try
		{
			getDate(1970, 1, 1);
			Long timeOfFix = Long.parseLong(lastChangedGps);
			Date lastChanged = new Date(timeOfFix);

			// Formatting uses the device's default time zone. A null or non-numeric input falls to
			// the catch and comes back unchanged.
			msg = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(lastChanged);
		}
		catch (Exception e)
		{
			msg = lastChangedGps;
		}
		
		return msg;
	}

	@SuppressLint("SimpleDateFormat")
	private String GetDateTimeFromGpsTimeShort(String lastChangedGps)
	{
		String msg  = null;
		try
		{
			getDate(1970, 1, 1);
			Long timeOfFix = Long.parseLong(lastChangedGps);
			Date lastChanged = new Date(timeOfFix);
			
			msg = new SimpleDateFormat("dd.MM HH:mm").format(lastChanged);
		}
		catch (Exception e)
		{
			msg = lastChangedGps;
		}
		
		return msg;
	}

	@SuppressLint("SimpleDateFormat")
	private String GetDateTimeFromGpsTimeReversShort(String lastChangedGps)
	{
		String msg  = null;
		try
		{
			getDate(1970, 1, 1);
			Long timeOfFix = Long.parseLong(lastChangedGps);
			Date lastChanged = new Date(timeOfFix);

			// The catch block reorders a full "dd.MM.yyyy HH:mm:ss" string, which needs at least
			// 16 characters. Example: "dd.MM.yyyy HH:mm:ss" becomes "HH:mm dd.MM.yyyy".
			msg = new SimpleDateFormat("HH:mm dd.MM").format(lastChanged);
		}
		catch (Exception e)
		{
			try
			{
				// Input already formatted as dd.MM.yyyy HH:mm:ss
				msg = lastChangedGps.substring(11, 13) + ":" + lastChangedGps.substring(14, 16) + " " + lastChangedGps.substring(0, 2) + "." + lastChangedGps.substring(3, 5) + "." + lastChangedGps.substring(6, 10);
			}
			catch (Exception ee)
			{
				// Shorter text, such as the 11-character "dd.MM HH:mm" form, makes substring
				// throw, so that text is returned unchanged. A null input returns null.
				msg = lastChangedGps;
			}
		}
		
		return msg;
	}

	private static Date getDate(int year, int month, int date) 
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(Calendar.YEAR, year);
	    // Calendar months are zero-based, so a month argument of 1 sets February.
	    calendar.set(Calendar.MONTH, month);
	    calendar.set(Calendar.DATE, date);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime();
	}

	private String StringRoundCoordinates(String s)
	{
		String result = s;
		try
		{
			Double coordinates = Double.parseDouble(s);

			// Round to 5 Digits: 46.95185 / 007.47272 = +/- 1.1 m accuracy
			result = String.format("%.5f", coordinates);
		}
		catch (Exception e)
		{
		}

		return result;
	}
	/**
	 * Non-numeric input, including null or empty, is returned unchanged. The decimal mark is a
	 * point in every locale, as a comma separates the display fields.
	 */
	private String StringRoundCoordinatesShort(String s)
	{
		String result = s;
		try
		{
			Double coordinates = Double.parseDouble(s);

			// Round to 3 Digits: 46.952 / 007.473 = +/- 100 m accuracy
			result = String.format(Locale.US, "%.3f", coordinates);
		}
		catch (Exception e)
		{
		}

		return result;
	}
}
