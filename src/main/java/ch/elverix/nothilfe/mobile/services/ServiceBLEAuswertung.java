/*
 * Keeps the latest Bluetooth beacon reading and matches it against a configured list of beacon
 * units, each entry an id and a display name separated by a comma. setBleUnits stores the list
 * through DmBle and splits it on ';' into bleUnitInformation; the lookup methods rebuild that list
 * from bleUnits whenever it is null or empty. Save stores each new reading and derives a beacon
 * protocol segment and a display text from it, but moves the stored timestamps only when the level
 * is above 1. Two timestamp pairs record the gap between the last two sensor events and the last
 * two timer ticks, and a rolling average smooths the level.
 */
package ch.elverix.nothilfe.mobile.services;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import ch.elverix.nothilfe.mobile.DataModel.DmBle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ServiceBLEAuswertung extends Application {

	private String _ssId;
	private String _beaconData;
	private String _bssId;
	private int _level;
	private String _timestamp;
	private String _time;
	private float _avgLevel;
	private DmBle _bleUnits;
	private String _bledisplay;

	/**
	 * Cache of bleUnits split on ';', one "id,name" entry each; index 0 is compared with the id
	 * and index 1 is the name.
	 */
	private ArrayList<String> bleUnitInformation;

	private static final Object lock = new Object();

	/*
	 * Intervall: einmal in 15 Minuten
	 */
	private int _bleCheckInterval = 15 * 60 * 1000;
	/**
	 * Value in milliseconds; the default 15 * 60 * 1000 is 900000.
	 */
	public void SetBleCheckInterval(int value) {
		_bleCheckInterval = value;
	}
	public int GetBleCheckInterval() {
		return _bleCheckInterval;
	}

    /**
     * Each pair holds the previous and the latest call time in milliseconds; 0 means not recorded
     * yet.
     */
    private long lastTimerTimestamp = 0;
    private long timerTimestamp = 0;
    private long lastSensorTimestamp = 0;
    private long sensorTimestamp = 0;

    private long _minBleTimeDifference = 0;
    public void SetMinBleTimeDifference(long value) {
	    _minBleTimeDifference = value;
    }
    public long GetMinBleTimeDifference() {
        return  _minBleTimeDifference;
    }

    /**
     * Moves the latest time into lastSensorTimestamp before storing now, so the difference always
     * covers the last two calls.
     */
    public void SetSensorTimestamp()
    {
        long currentTimeStamp = System.currentTimeMillis();
        lastSensorTimestamp = sensorTimestamp;
        sensorTimestamp = currentTimeStamp;
    }

    /**
     * Returns the gap between the last two SetSensorTimestamp calls, not between the last call and
     * now. Zero fields are first set to now: with no calls the result is 0, and after a single
     * call at 1000 queried at 1500 it is -500.
     */
    public long GetSensorTimestampDifference()
    {
        long currentTimeStamp = System.currentTimeMillis();

        if (sensorTimestamp == 0)
            sensorTimestamp = currentTimeStamp;
        if (lastSensorTimestamp == 0)
            lastSensorTimestamp = currentTimeStamp;

        long diffTimeStamp = (sensorTimestamp - lastSensorTimestamp);
        return diffTimeStamp;
    }

    public void SetTimerTimestamp()
    {
        long currentTimeStamp = System.currentTimeMillis();
        lastTimerTimestamp = timerTimestamp;
        timerTimestamp = currentTimeStamp;
    }

    /**
     * Same rules as the sensor difference, applied to the timer pair.
     */
    public long GetTimerTimestampDifference()
    {
        long currentTimeStamp = System.currentTimeMillis();

        if (timerTimestamp == 0)
            timerTimestamp = currentTimeStamp;
        if (lastTimerTimestamp == 0)
            lastTimerTimestamp = currentTimeStamp;

        long diffTimeStamp = (timerTimestamp - lastTimerTimestamp);
        return diffTimeStamp;
    }


	/*
	 * Da oft hin und her gewackelt wird, muss ggf. geglaettet werden.
	 */
	public int get_avgLevel() {
		// Math.round rounds half up, e.g. -69.5 becomes -69 and 7.5 becomes 8.
		return Math.round(_avgLevel);
	}
	/**
	 * The first value seeds the average; later values move it 10% toward the reading, e.g. average
	 * -70 and reading -60 give -69. Because 0 counts as unseeded, an average that lands exactly on
	 * 0 restarts from the next reading.
	 */
	public void set_avgLevel(int value) {
	    try {
            if (_avgLevel == 0) {
                _avgLevel = value;
            } else {
                _avgLevel += (value - _avgLevel) * 0.1f;   // rolling average
            }
        }
        catch (Exception exc) {
	        // be quiet
        }
	}

	/*
	 * Alle displayNames der Bluetooth Sender, die angezeigt werden sollen
	 */
	private String bleUnits;
	public String getBleUnits() {
		return bleUnits;
	}
	/**
	 * Keeps empty parts between ";;" but not trailing ones, so "a,A;b,B;" gives two entries; a
	 * null value throws inside the try and yields an empty list.
	 */
	public ArrayList<String> GenerateBleUnitInformationList(String value) {
		ArrayList<String> lstInformations = new ArrayList<String>();
        try {
            String[] bleUnitsText = value.split(";");
            for (int i = 0; i < bleUnitsText.length; i++) {
                lstInformations.add(bleUnitsText[i]);
            }
        } catch (Exception e) {
            // be quiet
        }
		return lstInformations;
	}
	/**
	 * DmBle is created on the first call with the given context. Saving comes first, so if Save
	 * throws, the in-memory text and the parsed list stay as they were.
	 */
	public void setBleUnits(String value, Context baseContext) {
		if (_bleUnits == null)
			_bleUnits = new DmBle(baseContext);
		_bleUnits.Save(value);
		bleUnits = value;
		this.bleUnitInformation = GenerateBleUnitInformationList(value);
	}
	
	/*
	 * Zeitstempel der Letzten Aktualisierung
	 */
	private String bleUnitsZeitstempel;
	public String getBleUnitsZeitstempel() {
		return bleUnitsZeitstempel;
	}
	public void setBleUnitsZeitstempel(String value) {
		bleUnitsZeitstempel = value;
	}

	public String getSsId() {
		return _ssId;
	}
	public String getBssId() {
	 return _bssId;
    }
	public int getLevel() {
		return _level;
	}
	public String getTimestamp() {
		return _timestamp;
	}
	public String getBeaconData() { return _beaconData; }
	/**
	 * A display text that was never computed is null, and trimming it lands in the catch, which
	 * returns "".
	 */
	public String getBleDisplay() {
		try {
			return _bledisplay.trim();
		} catch (Exception e) {
			return "";
		}

	}
	public String getTime() {
		return _time;
	}
	
	/**
	 * Uses shortUuid when uuid is null or empty, then rejects ids shorter than five characters or
	 * lacking both marker substrings, ignoring case. Returns the name of the last entry whose
	 * first comma part equals the id, ignoring case and surrounding spaces.
	 */
	public String getGeoObjectDisplayName(String uuid, String shortUuid) {
		String defaultDisplayName = "";

		if (uuid == null || uuid.isEmpty())
			uuid = shortUuid;
		if (uuid == null)
			return defaultDisplayName;
		if (uuid.isEmpty())
			return defaultDisplayName;
		if (uuid.length() < 5)
			return defaultDisplayName;
		if (uuid.toLowerCase().indexOf("sos24aid_") < 0 && uuid.toLowerCase().indexOf("kontakt") < 0 )
			return defaultDisplayName;

		String displayNames = this.bleUnits;
		String[] bleUnitsNames;
		try {
			// A null bleUnits makes split throw, which gives "".
			bleUnitsNames = displayNames.split(";");
		} catch (Exception e) {
			return "";
		}
		try {
			// One try covers the whole loop, so a matching entry without a comma ends the scan; a
			// name found before it is kept.
			for (int i = 0; i < bleUnitsNames.length; i++) {
				String[] nameWithIds = bleUnitsNames[i].split(",");
				if (nameWithIds[0].toLowerCase().trim().equals(uuid.toLowerCase().trim()))
					defaultDisplayName = nameWithIds[1];
			}
		} catch (Exception e) {
			// bounds Exception... bisher gefundener Name bleibt erhalten
		}

		return defaultDisplayName;

     }

    /**
     * Applies the same id rules as getGeoObjectDisplayName but reads the cached list, and stops
     * with true at the first entry whose first comma part matches.
     */
    public Boolean existsId(String uuid, String shortUuid) {
        String displayNames = this.bleUnits;
        if (displayNames != null) {
            if (displayNames.isEmpty()) {
            }
        }
	    // bleUnitInformation
        if (this.bleUnitInformation == null) {
            // With bleUnits null the rebuild yields an empty list, so the check below returns
            // false.
            this.bleUnitInformation = GenerateBleUnitInformationList(this.bleUnits);
        }
        else {
            if (this.bleUnitInformation.isEmpty()) {
                this.bleUnitInformation = GenerateBleUnitInformationList(this.bleUnits);
            }
        }
        if (this.bleUnitInformation == null)
            return false;
        if (this.bleUnitInformation.isEmpty())
            return false;
        Object[] arrayInformations = this.bleUnitInformation.toArray();
        if (uuid == null || uuid.isEmpty())
            uuid = shortUuid;
        if (uuid == null)
            return false;
        if (uuid.isEmpty())
            return false;
        if (uuid.length() < 5)
            return false;
        if (uuid.toLowerCase().indexOf("sos24aid_") < 0 && uuid.toLowerCase().indexOf("kontakt") < 0 )
            return false;

        for (int i = 0; i < arrayInformations.length; i++) {
            String bleInfos = arrayInformations[i].toString();
            try {
                // The try is per entry here, so a malformed entry is skipped and the scan goes on.
                String[] nameWithIds = bleInfos.split(",");
                if (nameWithIds[0].toLowerCase().trim().equals(uuid.toLowerCase().trim()))
                    return true;
            } catch (Exception e) {
                // bounds Exception... some data are too short, can be ignored.. User do not get informed about it
            }
        }

        return false;

    }

    /**
     * Builds "_BEACONS_<id>.<level>.<level>.1.<seconds>" for an id found in the unit list, where
     * seconds is the age of _dateTimeStamp. Unlike existsId, the match is a case-sensitive
     * substring search over the whole entry, and a missing id becomes "--".
     */
    private String getBeaconProtocolSegment(String uuid, String shortUuid, int level, String timestamp) {
        // bleUnitInformation
        if (this.bleUnitInformation == null) {
            this.bleUnitInformation = GenerateBleUnitInformationList(this.bleUnits);
        }
        else {
            if (this.bleUnitInformation.isEmpty()) {
                this.bleUnitInformation = GenerateBleUnitInformationList(this.bleUnits);
            }
        }
        if (this.bleUnitInformation == null)
            return "";
        if (this.bleUnitInformation.isEmpty())
            return "";
        Object[] arrayInformations = this.bleUnitInformation.toArray();

        if (uuid == null || uuid.isEmpty())
            uuid = shortUuid;
        if (uuid == null)
            uuid = "--";
        if (uuid.isEmpty())
            uuid = "--";

        String intAsString = "";
        // Levels of 0 or below leave both level parts empty, e.g. "_BEACONS_x...1.5".
        if (level > 0)
            intAsString = String.valueOf(level);

        // search for Nahortung
        String nahortungDisplayName = null;
        // Keeps the name from the last entry that contains the id; an entry without a comma is
        // skipped.
        for (int i = 0; i < arrayInformations.length; i++) {
            String bleInfos = arrayInformations[i].toString();
            int foundShortUuid = bleInfos.indexOf(uuid);
            if (foundShortUuid >= 0) {
                try {
                    String[] nameWithIds = bleInfos.split(",");
                    nahortungDisplayName = nameWithIds[1];
                } catch (Exception e) {
                    // bounds Exception... some data are too short, can be ignored.. User do not get informed about it
                }
            }
        }

        if (nahortungDisplayName == null)
            return "";

        String beacon = "_BEACONS"; String sep = "_";
        // uuid.level.level.1.sekundenSeitSignal
        String segment = beacon + sep + uuid + "." + intAsString + "." + intAsString + "." + "1" + ".";
        // Save calls this before it updates _dateTimeStamp, so the age refers to the previous real
        // signal or to the last Reset.
        long deviationSignalTimeInSeconds = this.getSignalDiffInSecondsToNow(this._dateTimeStamp);
        long optimizedDeviationSignalTimeInSeconds = deviationSignalTimeInSeconds;
        // Caps the age at 86400 s, one day.
        if (deviationSignalTimeInSeconds > 24 * 60 * 60)
            optimizedDeviationSignalTimeInSeconds = 24 * 60 * 60;
        segment += optimizedDeviationSignalTimeInSeconds;
        // A signal under one second old with level 1 or less gives no segment at all.
        if (deviationSignalTimeInSeconds < 1 && level <= 1)
            return "";

        return segment;
    }

    /**
     * Truncates to whole seconds; a timeSince in the future gives a negative value.
     */
    private long getSignalDiffInSecondsToNow(long timeSince) {
        Date currentDate = Calendar.getInstance().getTime();
        long diffTime = currentDate.getTime() - timeSince;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diffTime);
        return (seconds);
    }

	/**
	 * Matches ids the same way as getBeaconProtocolSegment but returns "name,level,timestamp",
	 * e.g. "Entrance,4,t"; level 0 leaves the middle part empty.
	 */
	private String GetDisplayInfo(String uuid, String shortUuid, int level, String timestamp) {
	    // bleUnitInformation
        if (this.bleUnitInformation == null) {
            this.bleUnitInformation = GenerateBleUnitInformationList(this.bleUnits);
        }
        else {
            if (this.bleUnitInformation.isEmpty()) {
                this.bleUnitInformation = GenerateBleUnitInformationList(this.bleUnits);
            }
        }
        if (this.bleUnitInformation == null)
            return "";
        if (this.bleUnitInformation.isEmpty())
            return "";
        Object[] arrayInformations = this.bleUnitInformation.toArray();

        if (uuid == null || uuid.isEmpty())
            uuid = shortUuid;
        if (uuid == null)
            uuid = "--";
        if (uuid.isEmpty())
            uuid = "--";

        String intAsString = "";
        if (level > 0)
            intAsString = String.valueOf(level);

        // search for Nahortung
        String nahortungDisplayName = null;
        for (int i = 0; i < arrayInformations.length; i++) {
            String bleInfos = arrayInformations[i].toString();
            int foundShortUuid = bleInfos.indexOf(uuid);
            if (foundShortUuid >= 0) {
                try {
                    String[] nameWithIds = bleInfos.split(",");
                    nahortungDisplayName = nameWithIds[1];
                } catch (Exception e) {
                    // bounds Exception... some data are too short, can be ignored.. User do not get informed about it
                }
            }
        }

        if (nahortungDisplayName == null)
            return "";

        String displayText = nahortungDisplayName + "," + intAsString + "," + timestamp;
        return displayText;
    }

	
	@SuppressLint("SimpleDateFormat")
	private String GetDateTimeFromGpsTimeReversShort(String gpsTimeString) {
		String strResult = "";
		try {
			Date dateTimeStart = getDate(1970, 1, 1);
			Long gpsTime = Long.parseLong(gpsTimeString);
			
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("HH:mm dd.MM");

			strResult = sdf.format(new Date(gpsTime));
		} catch (Exception e) {
			strResult = gpsTimeString;
			try {
				strResult = strResult.trim();
				strResult = strResult.substring(11, 13) + ":" + strResult.substring(14, 16) + " " + strResult.substring(0, 2) + "." + strResult.substring(3, 5) + "." + strResult.substring(6, 10);
			} catch (Exception e2) {
				// strResult behaelt den zuletzt gueltigen Text
			}			
		}
		return strResult;
	}
	
	
	private static Date getDate(int year, int month, int day) {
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
	 * Sets _dateTimeStamp to now, so the next segment age counts from the reset. With both ids
	 * empty, GetDisplayInfo searches for "--", and the display text is empty unless an entry
	 * contains that.
	 */
	public void Reset() {
		try {
			_ssId = "";
            _beaconData = "";
			_bssId = "";
			_level = 0;
			_timestamp = "";
			_time = "";
			_avgLevel = 0.0f;
    		Date currentDate = Calendar.getInstance().getTime();
            _dateTimeStamp = currentDate.getTime();
			_bledisplay = GetDisplayInfo(_ssId, _bssId, _level, _timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Time in ms of the last accepted signal or of the last Reset; 0 until either happens.
	 */
	private long _dateTimeStamp;

	/**
	 * Id, level and beacon data are replaced on every call, while _timestamp, _time and
	 * _dateTimeStamp change only when the new level is above 1.
	 */
	public void Save(String ssId, String bssId, int level, String timestamp, String time, Date originalDate, Boolean saveToDisk) {
		try {
			long signalTimeStamp = _dateTimeStamp;
			// Decided from the previous level before _level is overwritten: originalDate is taken
			// when the old level was above 1 or _dateTimeStamp is at most 1, otherwise the old
			// time stays. E.g. old level 0, _dateTimeStamp 5000 and new level 3 leave
			// _dateTimeStamp at 5000.
			if (_level > 1) {
				signalTimeStamp = originalDate.getTime();
			} else if (signalTimeStamp <= 1) {
				// das alte Signal war kein echtes, also nehme das neue an
				signalTimeStamp = originalDate.getTime();
			}

			_ssId = ssId;
			_bssId = bssId;
			_level = level;

			_beaconData = this.getBeaconProtocolSegment(_ssId, _bssId, _level, timestamp);

			if (_level > 1) {
			    // nur bei echtem Signal wird ein neuer Timestamp gesetzt
				_timestamp = timestamp;
				_time = time;
                _dateTimeStamp = signalTimeStamp;
			}
			// Uses the timestamp argument even when the level is too low for it to be stored.
			_bledisplay = GetDisplayInfo(_ssId, _bssId, _level, timestamp);
		} catch (Exception e) {
			// A failure part way through leaves the new id and level alongside older derived
			// texts.
			e.printStackTrace();
		}
	}
}
