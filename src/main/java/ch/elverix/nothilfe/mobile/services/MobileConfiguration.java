/*
 * Holds the app's settings and its runtime alarm state in one object that is both the Android
 * Application and a Parcelable. Values move through three paths: getters and setters for callers,
 * writeToParcel and readFromParcel (reached through CREATOR and the Parcel constructor) to pass
 * the object between components, and SaveSharedPrefs, LoadSharedPrefs and ClearSharedPrefs to keep
 * it in a private preference file across restarts. The parcel path is positional, so its write and
 * read sequences must stay aligned slot by slot. The preference path is keyed by string names that
 * must match between save and load. A few helpers derive display text from stored millisecond
 * durations or test whether any sensor alarm is switched on.
 */
package ch.elverix.nothilfe.mobile.services;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Android creates the Application instance through the public no-argument constructor, and CREATOR
 * makes further instances when a parcel is unpacked. All fields are instance fields, so each copy
 * has its own values. A change made on an unpacked copy reaches another instance only if it is
 * parcelled back or saved and then loaded there.
 */
public class MobileConfiguration extends Application implements Parcelable
{
	// versionsnummern
	String versionsNr;
	/**
	 * Kept apart from versionsNr and from the int versionUpdate. It is persisted under its own
	 * key, and in the parcel it sits between testNotrufTasteAnzeigen and isScreenCheck, so
	 * readFromParcel must read it in that slot.
	 */
	private String updateVersionsNr;

	/**
	 * Public, so other code can write it directly and bypass setVersionUpdate. It is parcelled and
	 * saved like the other fields and is unrelated to getVersion, which returns a fixed constant.
	 */
	public int versionUpdate;

	// Freischalt-Key
	String freischaltKey;

	// Profil-Typ
	String profilTyp;

	/**
	 * Reached through geteMail and seteMail. It has no initializer, so it stays null until set or
	 * loaded; writeString carries null, and readString gives null back in the same slot.
	 */
	String eMail;

	// notruftaste anzeigen
	Boolean notrufTasteAnzeigen = true;

	// testnotruftaste anzeigen
	Boolean testNotrufTasteAnzeigen = true;

	// BatteryCheck
	Boolean batteryCheckOn = false;

	// WiFiCheck
	Boolean wiFiCheckOn = false;

	/**
	 * Boolean wrapper fields like this one must never hold null. writeToParcel unboxes each one in
	 * a ?: expression and SaveSharedPrefs unboxes it for putBoolean, so a null set through a
	 * setter would throw a NullPointerException in either path.
	 */
	Boolean wiFiSetOnEveryTime = false;

	/**
	 * An int rather than a flag, although it sits among the Wi-Fi switches. The parcel writes it
	 * with writeInt and the preferences store it with putInt, so changing its type means editing
	 * all four persistence methods together.
	 */
	int wiFiPriorTogps = 0;

	Boolean wiFiSetOffWhenNoMove = false;

	/**
	 * No unit is stated in this class. Zero is the starting value, and LoadSharedPrefs keeps zero
	 * when the key has never been saved, because each load falls back to the field's current
	 * value.
	 */
	int wiFiCheckInterval = 0;

	int wiFiMaxSearchTime = 0;

	int wiFiAccuracy = 0;

	/**
	 * No accessor exists in this class. The field is package-private, so code in the same package
	 * can read it directly; otherwise it moves only through the parcel and the preference methods.
	 */
	String wiFiLostSound;

	/**
	 * A Boolean, while gpsTimeStamp further down is a String. The two therefore go through
	 * different Parcel and SharedPreferences calls and cannot be swapped without changing each
	 * persistence method.
	 */
	Boolean wiFiTimeStamp = false;

	/**
	 * Three slots, each made of an SSID, a BSSID and an intensity, all held as strings. Only
	 * wiFiSSID1 has a getter and setter; the other eight values are set only by readFromParcel,
	 * LoadSharedPrefs or same-package code.
	 */
	String wiFiSSID1;
	String wiFiBSSID1;
	String wiFiIntensity1;

	String wiFiSSID2;
	String wiFiBSSID2;
	String wiFiIntensity2;

	String wiFiSSID3;
	String wiFiBSSID3;
	String wiFiIntensity3;

	// gpscheck
	Boolean gpsCheckOn = false;

	/**
	 * Set through setGpsSetOnEveryTime and read back through getGpsSetOnEveryTime. It is persisted
	 * under a key that matches the field name exactly.
	 */
	Boolean gpsSetOnEveryTime = false;

	Boolean gpsSetOffWhenNoMove = false;

	/**
	 * Has no accessor here and starts false. It is carried by the parcel as 1 or 0 and by the
	 * preferences as a boolean.
	 */
	Boolean gpsSetOffWhenGSet = false;

	int gpsCheckInterval = 0;

	int gpsMaxSearchTime = 0;

	int gpsAccuracy = 0;

	String gpsLostSound;

	/**
	 * Stored as a String through writeString and putString, unlike the Boolean wiFiTimeStamp. A
	 * null value is allowed in the parcel path.
	 */
	String gpsTimeStamp;

	/**
	 * gpsHeight, gpsNord and gpsEast have no accessors in this class. All three start false and
	 * are persisted next to each other in every path.
	 */
	Boolean gpsHeight = false;

	Boolean gpsNord = false;

	Boolean gpsEast = false;

	// gsmCheck
	Boolean gsmCheckOn = false;

	/**
	 * Has a setter but no getter. The value is read back only through readFromParcel,
	 * LoadSharedPrefs or direct access from the same package.
	 */
	int gsmCheckInterval = 0;

	String gsmLostSound;

	// BleCheck
	private int _bleCheckInterval = 15 * 60 * 1000;

	// screencheck
	private Boolean isScreenCheck = false;

	// Notfall
	String emergencyTelNr;

	/**
	 * The SMS number is stored separately from the call number emergencyTelNr. Each has its own
	 * accessor pair and its own preference key.
	 */
	String emergencySMSNr;

	String emergencyTestTelNr;

	String emergencyTestSMSNr;

	/**
	 * Has no accessor in this class. Note the spelling emergencyTestmEmail: the preference key
	 * uses it unchanged, so a rename must keep the key or earlier saved values are no longer
	 * found.
	 */
	String emergencyTestmEmail;

	/**
	 * No initializer, so it starts at the Java default of 0. It has no accessor here and travels
	 * only through the persistence methods.
	 */
	int emergencyCallDelay;

	/**
	 * These four flags start with a capital letter and have no accessors. Their preference keys
	 * repeat the capitalization exactly, and a key with different case would be a different key.
	 */
	Boolean HandsFreeEverytime = false;

	Boolean QuietAlarm = false;

	Boolean VibraOffPreAlarm = false;

	Boolean VibraOffPostAlarm = false;

	/**
	 * Stored next to emergencyIP in every persistence path. Nothing in this class reads either
	 * value to make a decision; they are only carried along.
	 */
	String emergencyByIP;

	String emergencyIP;

	// Alert
	Boolean preAlarmOn = false;

	/**
	 * The Tech minimum and maximum come in pairs for each alarm phase. No setter here ever
	 * compares a Set value against them, so any bound checking has to happen in the caller.
	 */
	int preAlarmDurationTechMin = 0;

	int preAlarmDurationTechMax = 0;

	/**
	 * Read as milliseconds by GetVoralarmZeit, which divides it by 1000 to get the seconds it
	 * displays.
	 */
	int preAlarmDurationSet = 0;

	/**
	 * The button variant of the pre-alarm duration. GetVoralarmZeitButton formats it as seconds.
	 */
	int preAlarmDurationButtonSet = 0;

	/**
	 * The test variant of the pre-alarm duration. GetVoralarmZeitTest formats it as seconds.
	 */
	int preAlarmDurationTestSet = 0;

	/**
	 * The test-button variant of the pre-alarm duration. GetVoralarmZeitTestButton formats it as
	 * seconds.
	 */
	int preAlarmDurationTestButtonSet = 0;

	/**
	 * Starts true, like preAlarmSoundOn. LoadSharedPrefs keeps true when no stored key exists.
	 */
	Boolean preAlarmSoundVibrationOn = true;

	Boolean preAlarmSoundOn = true;

	Boolean postAlarmOn = false;

	/**
	 * Has accessors, but the surrounding Tech bounds postAlarmDurationTechMin and
	 * postAlarmDurationTechMax have none.
	 */
	int postAlarmDurationSet = 0;

	int postAlarmDurationTechMin = 0;

	// in Millisekunden, 5 min
	int gsmSignalTimeMin = 5 * 60 * 1000;

	/**
	 * testAlertState and emergencyAlertState are plain int codes that start at 0. This class gives
	 * no meaning to particular values; it only stores them, parcels them and saves them.
	 */
	int testAlertState = 0;

	int emergencyAlertState = 0;

	/**
	 * Starts at 2 rather than 0. Because LoadSharedPrefs falls back to the current value, a fresh
	 * install keeps 2 until a different value is saved.
	 */
	int sensorHandling = 2;

	/**
	 * Also starts at 2. It is read through getDebugMode and written through setDebugMode.
	 */
	int debugMode = 2;

	int postAlarmDurationTechMax = 0;

	Boolean postAlarmSoundVibrationOn = false;

	Boolean postAlarmSoundOn = true;

	/**
	 * Runtime state stored alongside the settings. Because SaveSharedPrefs writes it too, a saved
	 * value comes back on the next LoadSharedPrefs, even after a restart.
	 */
	Boolean screenOff = false;

	/**
	 * Cancel state is saved and restored like any setting. Code that expects it to reset on
	 * restart has to set it explicitly.
	 */
	Boolean alarmCanceled = false;

	/**
	 * Backs two accessor pairs, getAlarm/setAlarm and getIsAlarm/setIsAlarm. A write through
	 * either pair is seen by both getters.
	 */
	Boolean isAlarm = false;

	/**
	 * One of the five switches that IsSensorAktiv combines to decide whether a sensor alarm is
	 * active.
	 */
	Boolean timerAlarmOn = false;

	/**
	 * Has no accessor and no initializer, so it is null until loaded. The parcel writes it after
	 * timerAlarmDurationSet.
	 */
	String timerAlarmSound;

	int timerAlarmDurationTechMin = 0;

	int timerAlarmDurationTechMax = 0;

	int timerAlarmDurationSet = 0;

	// Motion
	Boolean motionCheckOn = false;

	/**
	 * The Tech and Adv bounds are ints, while motionGravSet is a float. The parcel and preference
	 * code use the matching typed calls, writeInt/putInt against writeFloat/putFloat, so changing
	 * a type here requires the same change in all four persistence methods.
	 */
	int motionGravTechMin = 0;

	int motionTimeTechMin = 0;

	int motionGravTechMax = 0;

	int motionTimeTechMax = 0;

	int motionGravAdvMin = 0;

	int motionTimeAdvMin = 0;

	int motionGravAdvMax = 0;

	int motionTimeAdvMax = 0;

	/**
	 * A float, written with writeFloat and putFloat and read with readFloat and getFloat.
	 */
	float motionGravSet = 0;

	int motionTimeSet = 0;

	// Impact
	Boolean impactCheckOn = false;

	/**
	 * Follows the same int-bounds and float-set layout as the motion group, in the same parcel
	 * sequence.
	 */
	int impactGravTechMin = 0;

	int impactTimeTechMin = 0;

	int impactGravTechMax = 0;

	int impactTimeTechMax = 0;

	int impactGravAdvMin = 0;

	int impactTimeAdvMin = 0;

	int impactGravAdvMax = 0;

	int impactTimeAdvMax = 0;

	float impactGravSet = 0;

	int impactTimeSet = 0;

	// Freefall
	Boolean freefallCheckOn = false;

	/**
	 * Follows the same int-bounds and float-set layout as the motion and impact groups.
	 */
	int freefallGravTechMin = 0;

	int freefallTimeTechMin = 0;

	int freefallGravTechMax = 0;

	int freefallTimeTechMax = 0;

	int freefallGravAdvMin = 0;

	int freefallTimeAdvMin = 0;

	int freefallGravAdvMax = 0;

	int freefallTimeAdvMax = 0;

	float freefallGravSet = 0;

	int freefallTimeSet = 0;

	// Angle
	Boolean angleCheckOn = false;

	/**
	 * The angle group has only Tech bounds and no Adv bounds. Its Set degree value is a float.
	 */
	int angleDegreeTechMin = 0;

	int angleTimeTechMin = 0;

	int angleDegreeTechMax = 0;

	int angleTimeTechMax = 0;

	float angleDegreeSet = 0;

	int angleTimeSet = 0;

	/**
	 * Starts true. It is persisted and reached through getTragRichtungVertikal and
	 * setTragRichtungVertikal.
	 */
	Boolean tragRichtungVertikal = true;

	Boolean expertMode = false;

	/**
	 * The tab visibility flags all start true, so tabs stay visible until a saved false value is
	 * loaded or a setter clears them.
	 */
	Boolean tabRecordingVisible = true;

	Boolean tabTestVisible = true;

	Boolean isAlarmReset = false;

	/**
	 * Has no accessor in this class, but it is parcelled and saved between isAlarm and
	 * resetZeitalarm.
	 */
	Boolean zeitAlarm = false;

	/**
	 * Reached through getAlarmCancelNotification and setAlarmCancelNotification. The parcel writes
	 * it after motionThreshold.
	 */
	Boolean alarmCancelNotification = false;

	Boolean resetZeitalarm = false;

	// wifi info
	String wifiAccessPointsContainer = "";

	// gsm signalstrength Info
	int gsmSignalStrengthPercent = 0;

	// Info
	String eventInfo = "";

	Boolean tabInfoVisible = true;

	Boolean tabSettingsVisible = true;

	/**
	 * The extra leading t carries into the accessor names gettTabEmergencyVisible and
	 * settTabEmergencyVisible and into the preference key, so all three must change together.
	 */
	Boolean tTabEmergencyVisible = true;

	/**
	 * Stored and restored like a setting. A true value saved here is still true after the next
	 * LoadSharedPrefs unless something resets it.
	 */
	Boolean isAppFinish = false;

	Boolean isAlarmPossible = false;

	/**
	 * Private, unlike most flags, so outside code has to go through getBleCheckOn and
	 * setBleCheckOn.
	 */
	private Boolean bleCheckOn = false;

	/**
	 * Private, reached through getStartupModeOn and setStartupModeOn. It starts false.
	 */
	private Boolean startupModeOn = false;

	private Boolean bleSilentAlarmOn = false;

	/**
	 * Converts preAlarmDurationSet from milliseconds to whole seconds by integer division, which
	 * truncates toward zero, and clamps negative results to 0. For example, 15500 gives 15 and the
	 * text "15 sek. ", while -2500 gives -2, which is shown as "0 sek. ".
	 */
	public String GetVoralarmZeit()
	{
		int dauer = getPreAlarmDurationSet() / 1000;

		// Values from -999 to 999 already divide to 0, so the clamp changes the result only from
		// -1000 downward.
		String dauer_s = String.valueOf(dauer >= 0 ? dauer : 0);
		// The result keeps a trailing space after "sek.". Callers that compare or join the string
		// must account for it.
		return dauer_s + " sek. ";
	}

	/**
	 * Same conversion as GetVoralarmZeit, applied to preAlarmDurationButtonSet. For example, 30000
	 * gives "30 sek. ".
	 */
	public String GetVoralarmZeitButton()
	{
		int dauer = getPreAlarmDurationButtonSet() / 1000;

		String dauer_s = String.valueOf(dauer >= 0 ? dauer : 0);
		return dauer_s + " sek. ";
	}

	/**
	 * Same conversion, applied to preAlarmDurationTestSet. For example, 999 truncates to "0 sek.
	 * ".
	 */
	public String GetVoralarmZeitTest()
	{
		int dauer = getPreAlarmDurationTestSet() / 1000;

		String dauer_s = String.valueOf(dauer >= 0 ? dauer : 0);
		return dauer_s + " sek. ";
	}

	/**
	 * Same conversion, applied to preAlarmDurationTestButtonSet.
	 */
	public String GetVoralarmZeitTestButton()
	{
		int dauer = getPreAlarmDurationTestButtonSet() / 1000;

		String dauer_s = String.valueOf(dauer >= 0 ? dauer : 0);
		return dauer_s + " sek. ";
	}

	/**
	 * True when at least one of the angle, motion, freefall, timer or impact switches is on. The
	 * GPS, Wi-Fi, GSM and BLE checks do not count here.
	 */
	public Boolean IsSensorAktiv()
	{
		// The || chain stops at the first true operand, so if angleCheckOn is true the other
		// getters are not evaluated. Each Boolean is unboxed, so a null throws a
		// NullPointerException unless an earlier operand is already true.
		if (getAngleCheckOn() || getMotionCheckOn() || getFreefallCheckOn() || getTimerAlarmOn()
				|| getImpactCheckOn())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getVersionsNr()
	{
		return versionsNr;
	}

	/**
	 * Stores the value as given, with no format check. Only the persistence methods and
	 * getVersionsNr read it back.
	 */
	public void setVersionsNr(String versionsNr)
	{
		this.versionsNr = versionsNr;
	}

	public String getFreischaltKey()
	{
		return freischaltKey;
	}

	/**
	 * Stored unchanged, with no validation. SaveSharedPrefs writes it under the freischaltKey key,
	 * and the parcel carries it in the second slot.
	 */
	public void setFreischaltKey(String freischaltKey)
	{
		this.freischaltKey = freischaltKey;
	}

	public String getProfilTyp()
	{
		return profilTyp;
	}

	public void setProfilTyp(String profilTyp)
	{
		this.profilTyp = profilTyp;
	}

	/**
	 * The accessor name keeps a lowercase e after get, matching the field eMail and the preference
	 * key.
	 */
	public String geteMail()
	{
		return eMail;
	}

	public void seteMail(String eMail)
	{
		this.eMail = eMail;
	}

	/**
	 * Only a setter exists. The value leaves this class only through the parcel and the
	 * preferences.
	 */
	public void setBatteryCheckOn(Boolean batteryCheckOn)
	{
		this.batteryCheckOn = batteryCheckOn;
	}

	public Boolean getWiFiCheckOn()
	{
		return wiFiCheckOn;
	}

	public void setWiFiCheckOn(Boolean wiFiCheckOn)
	{
		this.wiFiCheckOn = wiFiCheckOn;
	}

	public Boolean getWiFiSetOnEveryTime()
	{
		return wiFiSetOnEveryTime;
	}

	public void setWiFiSetOnEveryTime(Boolean wiFiSetOnEveryTime)
	{
		this.wiFiSetOnEveryTime = wiFiSetOnEveryTime;
	}

	/**
	 * Returns the int as stored. Its meaning is not defined in this class.
	 */
	public int getWiFiPriorTogps()
	{
		return wiFiPriorTogps;
	}

	public void setWiFiPriorTogps(int wiFiPriorTogps)
	{
		this.wiFiPriorTogps = wiFiPriorTogps;
	}

	public Boolean getWiFiSetOffWhenNoMove()
	{
		return wiFiSetOffWhenNoMove;
	}

	public void setWiFiSetOffWhenNoMove(Boolean wiFiSetOffWhenNoMove)
	{
		this.wiFiSetOffWhenNoMove = wiFiSetOffWhenNoMove;
	}

	/**
	 * Returns the raw interval. Zero is both the initial value and the fallback on load.
	 */
	public int getWiFiCheckInterval()
	{
		return wiFiCheckInterval;
	}

	public void setWiFiCheckInterval(int wiFiCheckInterval)
	{
		this.wiFiCheckInterval = wiFiCheckInterval;
	}

	public int getWiFiMaxSearchTime()
	{
		return wiFiMaxSearchTime;
	}

	public void setWiFiMaxSearchTime(int wiFiMaxSearchTime)
	{
		this.wiFiMaxSearchTime = wiFiMaxSearchTime;
	}

	public int getWiFiAccuracy()
	{
		return wiFiAccuracy;
	}

	public void setWiFiAccuracy(int wiFiAccuracy)
	{
		this.wiFiAccuracy = wiFiAccuracy;
	}

	public String getWiFiSSID1()
	{
		return wiFiSSID1;
	}

	public void setWiFiSSID1(String wiFiSSID1)
	{
		this.wiFiSSID1 = wiFiSSID1;
	}

	public Boolean getGpsCheckOn()
	{
		return gpsCheckOn;
	}

	public void setGpsCheckOn(Boolean gpsCheckOn)
	{
		this.gpsCheckOn = gpsCheckOn;
	}

	public Boolean getGpsSetOnEveryTime()
	{
		return gpsSetOnEveryTime;
	}

	public void setGpsSetOnEveryTime(Boolean gpsSetOnEveryTime)
	{
		this.gpsSetOnEveryTime = gpsSetOnEveryTime;
	}

	public Boolean getGsmCheckOn()
	{
		return gsmCheckOn;
	}

	public void setGsmCheckOn(Boolean gsmCheckOn)
	{
		this.gsmCheckOn = gsmCheckOn;
	}

	/**
	 * Setter without a matching getter. The interval is read back only by the persistence code or
	 * by same-package access to the field.
	 */
	public void setGsmCheckInterval(int gsmCheckInterval)
	{
		this.gsmCheckInterval = gsmCheckInterval;
	}

	public String getEmergencyTelNr()
	{
		return emergencyTelNr;
	}

	/**
	 * The alarm server as host:port. When given, it replaces the host of every server URL.
	 */
	public String getEmergencyIP()
	{
		return emergencyIP;
	}

	/**
	 * Stored without parsing or validation, and SaveSharedPrefs persists it under emergencyIP
	 * exactly as given.
	 */
	public void setEmergencyIP(String emergencyIP)
	{
		this.emergencyIP = emergencyIP;
	}

	/**
	 * A plain assignment. The call number travels in the parcel just before emergencySMSNr.
	 */
	public void setEmergencyTelNr(String emergencyTelNr)
	{
		this.emergencyTelNr = emergencyTelNr;
	}

	public String getEmergencySMSNr()
	{
		return emergencySMSNr;
	}

	public void setEmergencySMSNr(String emergencySMSNr)
	{
		this.emergencySMSNr = emergencySMSNr;
	}

	public String getEmergencyTestTelNr()
	{
		return emergencyTestTelNr;
	}

	public void setEmergencyTestTelNr(String emergencyTestTelNr)
	{
		this.emergencyTestTelNr = emergencyTestTelNr;
	}

	public String getEmergencyTestSMSNr()
	{
		return emergencyTestSMSNr;
	}

	public void setEmergencyTestSMSNr(String emergencyTestSMSNr)
	{
		this.emergencyTestSMSNr = emergencyTestSMSNr;
	}

	public Boolean getPreAlarmOn()
	{
		return preAlarmOn;
	}

	public void setPreAlarmOn(Boolean preAlarmOn)
	{
		this.preAlarmOn = preAlarmOn;
	}

	/**
	 * Feeds GetVoralarmZeit, which treats the value as milliseconds.
	 */
	public int getPreAlarmDurationSet()
	{
		return preAlarmDurationSet;
	}

	/**
	 * No range check against preAlarmDurationTechMin or preAlarmDurationTechMax. Any int is kept,
	 * and GetVoralarmZeit shows negative values as 0.
	 */
	public void setPreAlarmDurationSet(int preAlarmDurationSet)
	{
		this.preAlarmDurationSet = preAlarmDurationSet;
	}

	public Boolean getPostAlarmOn()
	{
		return postAlarmOn;
	}

	public void setPostAlarmOn(Boolean postAlarmOn)
	{
		this.postAlarmOn = postAlarmOn;
	}

	public int getPostAlarmDurationSet()
	{
		return postAlarmDurationSet;
	}

	public void setPostAlarmDurationSet(int postAlarmDurationSet)
	{
		this.postAlarmDurationSet = postAlarmDurationSet;
	}

	public Boolean getTimerAlarmOn()
	{
		return timerAlarmOn;
	}

	public void setTimerAlarmOn(Boolean timerAlarmOn)
	{
		this.timerAlarmOn = timerAlarmOn;
	}

	/**
	 * Returns the stored timer duration unchanged. Its Tech bounds have no accessors.
	 */
	public int getTimerAlarmDurationSet()
	{
		return timerAlarmDurationSet;
	}

	public void setTimerAlarmDurationSet(int timerAlarmDurationSet)
	{
		this.timerAlarmDurationSet = timerAlarmDurationSet;
	}

	public Boolean getMotionCheckOn()
	{
		return motionCheckOn;
	}

	public void setMotionCheckOn(Boolean motionCheckOn)
	{
		this.motionCheckOn = motionCheckOn;
	}

	public float getMotionGravSet()
	{
		return motionGravSet;
	}

	/**
	 * No bound check against the motion Tech or Adv limits. The float is stored as given.
	 */
	public void setMotionGravSet(float motionGravSet)
	{
		this.motionGravSet = motionGravSet;
	}

	public int getMotionTimeSet()
	{
		return motionTimeSet;
	}

	public void setMotionTimeSet(int motionTimeSet)
	{
		this.motionTimeSet = motionTimeSet;
	}

	public Boolean getImpactCheckOn()
	{
		return impactCheckOn;
	}

	public void setImpactCheckOn(Boolean impactCheckOn)
	{
		this.impactCheckOn = impactCheckOn;
	}

	public float getImpactGravSet()
	{
		return impactGravSet;
	}

	/**
	 * Stores the impact threshold setting with no clamping, like the other Set setters.
	 */
	public void setImpactGravSet(float impactGravSet)
	{
		this.impactGravSet = impactGravSet;
	}

	public int getImpactTimeSet()
	{
		return impactTimeSet;
	}

	public void setImpactTimeSet(int impactTimeSet)
	{
		this.impactTimeSet = impactTimeSet;
	}

	public Boolean getFreefallCheckOn()
	{
		return freefallCheckOn;
	}

	public void setFreefallCheckOn(Boolean freefallCheckOn)
	{
		this.freefallCheckOn = freefallCheckOn;
	}

	public float getFreefallGravSet()
	{
		return freefallGravSet;
	}

	/**
	 * Stores the freefall setting as given. It is distinct from frefallThreshold, which is a
	 * separate field with its own accessors.
	 */
	public void setFreefallGravSet(float freefallGravSet)
	{
		this.freefallGravSet = freefallGravSet;
	}

	public int getFreefallTimeSet()
	{
		return freefallTimeSet;
	}

	public void setFreefallTimeSet(int freefallTimeSet)
	{
		this.freefallTimeSet = freefallTimeSet;
	}

	public Boolean getAngleCheckOn()
	{
		return angleCheckOn;
	}

	public void setAngleCheckOn(Boolean angleCheckOn)
	{
		this.angleCheckOn = angleCheckOn;
	}

	public float getAngleDegreeSet()
	{
		return angleDegreeSet;
	}

	/**
	 * Stores the degree as a float with no check against angleDegreeTechMin or angleDegreeTechMax.
	 */
	public void setAngleDegreeSet(float angleDegreeSet)
	{
		this.angleDegreeSet = angleDegreeSet;
	}

	public int getAngleTimeSet()
	{
		return angleTimeSet;
	}

	public void setAngleTimeSet(int angleTimeSet)
	{
		this.angleTimeSet = angleTimeSet;
	}

	/**
	 * Used by Android to create the Application, or by callers that want an object with
	 * field-initializer defaults. Nothing is loaded until LoadSharedPrefs is called.
	 */
	public MobileConfiguration()
	{
	}

	/**
	 * Field initializers run before this body, so every default is set first; readFromParcel then
	 * overwrites the fields from the parcel. CREATOR.createFromParcel goes through this
	 * constructor.
	 */
	public MobileConfiguration(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Returns 0 because writeToParcel writes only strings, ints and floats, and no file
	 * descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Any int is accepted. The initial value is 900000, from 15 * 60 * 1000, and LoadSharedPrefs
	 * keeps it when the bleCheckInterval key is absent.
	 */
	public void setBleCheckInterval(int value)
	{
		_bleCheckInterval = value;
	}

	public int getBleCheckInterval()
	{
		return _bleCheckInterval;
	}

	/**
	 * Starts true, as does testNotrufTasteAnzeigen. Both are written near the end of the parcel,
	 * just before updateVersionsNr.
	 */
	public Boolean getNotrufTasteAnzeigen()
	{
		return notrufTasteAnzeigen;
	}

	public void setNotrufTasteAnzeigen(Boolean notrufTasteAnzeigen)
	{
		this.notrufTasteAnzeigen = notrufTasteAnzeigen;
	}

	public Boolean getTestNotrufTasteAnzeigen()
	{
		return testNotrufTasteAnzeigen;
	}

	public void setTestNotrufTasteAnzeigen(Boolean testNotrufTasteAnzeigen)
	{
		this.testNotrufTasteAnzeigen = testNotrufTasteAnzeigen;
	}

	/**
	 * These fields are declared here beside their accessors rather than with the others.
	 * Declaration position has no effect on the parcel, whose order is fixed by writeToParcel
	 * alone.
	 */
	String sensorMode;

	/**
	 * A float carried by writeFloat and putFloat. It starts at the Java default 0.0 because it has
	 * no initializer.
	 */
	float sensorAbsolutGravityValue;

	float motionThreshold;

	public String getSensorMode()
	{
		return sensorMode;
	}

	public void setSensorMode(String sensorMode)
	{
		this.sensorMode = sensorMode;
	}

	public float getSensorAbsolutGravityValue()
	{
		return sensorAbsolutGravityValue;
	}

	public void setSensorAbsolutGravityValue(float sensorAbsolutGravityValue)
	{
		this.sensorAbsolutGravityValue = sensorAbsolutGravityValue;
	}

	public float getMotionThreshold()
	{
		return motionThreshold;
	}

	public void setMotionThreshold(float motionThreshold)
	{
		this.motionThreshold = motionThreshold;
	}

	/**
	 * Reads the same isAlarm field as getIsAlarm.
	 */
	public Boolean getAlarm()
	{
		return isAlarm;
	}

	/**
	 * Writes the same isAlarm field as setIsAlarm, so either setter changes what both getters
	 * return.
	 */
	public void setAlarm(Boolean alarm)
	{
		isAlarm = alarm;
	}

	/**
	 * Private, with accessors getMotionResetVibrationAngleTime and
	 * setMotionResetVibrationAngleTime. It has its own parcel slot after isMotionResetOverAngle.
	 */
	private int motionResetVibrationAngleTime;

	float impactThreshold;

	float angleThreshold;

	/**
	 * Spelled frefall here and in its accessors, but SaveSharedPrefs and LoadSharedPrefs use the
	 * key freefallThreshold. A rename must keep that key, or values saved earlier are no longer
	 * found.
	 */
	float frefallThreshold;

	public int getMotionResetVibrationAngleTime()
	{
		return motionResetVibrationAngleTime;
	}

	public void setMotionResetVibrationAngleTime(int motionResetVibrationAngleTime)
	{
		this.motionResetVibrationAngleTime = motionResetVibrationAngleTime;
	}

	public float getAngleThreshold()
	{
		return angleThreshold;
	}

	public void setAngleThreshold(float angleThreshold)
	{
		this.angleThreshold = angleThreshold;
	}

	public float getFrefallThreshold()
	{
		return frefallThreshold;
	}

	public void setFrefallThreshold(float frefallThreshold)
	{
		this.frefallThreshold = frefallThreshold;
	}

	public float getImpactThreshold()
	{
		return impactThreshold;
	}

	public void setImpactThreshold(float impactThreshold)
	{
		this.impactThreshold = impactThreshold;
	}

	/**
	 * No initializer, so it is null until set or loaded. The parcel writes it with writeString
	 * right after emergencyTestSendToServer.
	 */
	String emergencyTestMessage;

	Boolean emergencyTestSendToServer = false;

	public String getEmergencyTestMessage()
	{
		return emergencyTestMessage;
	}

	public void setEmergencyTestMessage(String emergencyTestMessage)
	{
		this.emergencyTestMessage = emergencyTestMessage;
	}

	public Boolean getEmergencyTestSendToServer()
	{
		return emergencyTestSendToServer;
	}

	public void setEmergencyTestSendToServer(Boolean emergencyTestSendToServer)
	{
		this.emergencyTestSendToServer = emergencyTestSendToServer;
	}

	public int getSensorHandling()
	{
		return sensorHandling;
	}

	/**
	 * Any int is stored. The initial value 2 is kept on load only if nothing was saved.
	 */
	public void setSensorHandling(int sensorHandling)
	{
		this.sensorHandling = sensorHandling;
	}

	public void setDebugMode(int mode)
	{
		debugMode = mode;
	}

	public int getDebugMode()
	{
		return debugMode;
	}

	public int getTestAlertState()
	{
		return testAlertState;
	}

	public void setTestAlertState(int testAlertState)
	{
		this.testAlertState = testAlertState;
	}

	public int getEmergencyAlertState()
	{
		return emergencyAlertState;
	}

	public void setEmergencyAlertState(int emergencyAlertState)
	{
		this.emergencyAlertState = emergencyAlertState;
	}

	public int getGsmSignalTimeMin()
	{
		return gsmSignalTimeMin;
	}

	/**
	 * The parameter is called gsmSignalValue, but the method stores it unchanged into
	 * gsmSignalTimeMin. That field starts at 300000, from 5 * 60 * 1000.
	 */
	public void setGsmSignalTimeMin(int gsmSignalValue)
	{
		this.gsmSignalTimeMin = gsmSignalValue;
	}

	public int getPreAlarmDurationButtonSet()
	{
		return preAlarmDurationButtonSet;
	}

	/**
	 * The parameter is named preAlarmDurationSet, but the method writes preAlarmDurationButtonSet
	 * and leaves preAlarmDurationSet untouched.
	 */
	public void setPreAlarmDurationButtonSet(int preAlarmDurationSet)
	{
		this.preAlarmDurationButtonSet = preAlarmDurationSet;
	}

	public int getPreAlarmDurationTestSet()
	{
		return preAlarmDurationTestSet;
	}

	/**
	 * Same parameter name as above; this method writes only preAlarmDurationTestSet.
	 */
	public void setPreAlarmDurationTestSet(int preAlarmDurationSet)
	{
		this.preAlarmDurationTestSet = preAlarmDurationSet;
	}

	public int getPreAlarmDurationTestButtonSet()
	{
		return preAlarmDurationTestButtonSet;
	}

	/**
	 * Same parameter name again; this method writes only preAlarmDurationTestButtonSet.
	 */
	public void setPreAlarmDurationTestButtonSet(int preAlarmDurationSet)
	{
		this.preAlarmDurationTestButtonSet = preAlarmDurationSet;
	}

	public Boolean getScreenOff()
	{
		return screenOff;
	}

	public void setScreenOff(Boolean screenOff)
	{
		this.screenOff = screenOff;
	}

	public Boolean getAlarmCanceled()
	{
		return alarmCanceled;
	}

	public void setAlarmCanceled(Boolean alarmCanceled)
	{
		this.alarmCanceled = alarmCanceled;
	}

	/**
	 * Same field as getAlarm; both getters always agree.
	 */
	public Boolean getIsAlarm()
	{
		return isAlarm;
	}

	public void setIsAlarm(Boolean isAlarm)
	{
		this.isAlarm = isAlarm;
	}

	public Boolean getPreAlarmSoundVibrationOn()
	{
		return preAlarmSoundVibrationOn;
	}

	public void setPreAlarmSoundVibrationOn(Boolean preAlarmSoundVibrationOn)
	{
		this.preAlarmSoundVibrationOn = preAlarmSoundVibrationOn;
	}

	public Boolean getPreAlarmSoundOn()
	{
		return preAlarmSoundOn;
	}

	public void setPreAlarmSoundOn(Boolean preAlarmSoundOn)
	{
		this.preAlarmSoundOn = preAlarmSoundOn;
	}

	public Boolean getPostAlarmSoundVibrationOn()
	{
		return postAlarmSoundVibrationOn;
	}

	public void setPostAlarmSoundVibrationOn(Boolean postAlarmSoundVibrationOn)
	{
		this.postAlarmSoundVibrationOn = postAlarmSoundVibrationOn;
	}

	public Boolean getPostAlarmSoundOn()
	{
		return postAlarmSoundOn;
	}

	public void setPostAlarmSoundOn(Boolean postAlarmSoundOn)
	{
		this.postAlarmSoundOn = postAlarmSoundOn;
	}

	public Boolean getAlarmCancelNotification()
	{
		return alarmCancelNotification;
	}

	public void setAlarmCancelNotification(Boolean alarmCancelNotification)
	{
		this.alarmCancelNotification = alarmCancelNotification;
	}

	public Boolean getResetZeitalarm()
	{
		return resetZeitalarm;
	}

	public void setResetZeitalarm(Boolean resetZeitalarm)
	{
		this.resetZeitalarm = resetZeitalarm;
	}

	/**
	 * No clamp to the 0..100 range. Whatever int is set is stored, parcelled and saved.
	 */
	public int getGsmSignalStrengthPercent()
	{
		return gsmSignalStrengthPercent;
	}

	public void setGsmSignalStrengthPercent(int gsmSignalStrengthPercent)
	{
		this.gsmSignalStrengthPercent = gsmSignalStrengthPercent;
	}

	/**
	 * Starts as an empty string rather than null, and LoadSharedPrefs keeps the empty string when
	 * no value was saved.
	 */
	public String getEventInfo()
	{
		return eventInfo;
	}

	public void setEventInfo(String eventInfo)
	{
		this.eventInfo = eventInfo;
	}

	public Boolean getIsAlarmReset()
	{
		return isAlarmReset;
	}

	public void setIsAlarmReset(Boolean isAlarmReset)
	{
		this.isAlarmReset = isAlarmReset;
	}

	public Boolean getTabRecordingVisible()
	{
		return tabRecordingVisible;
	}

	public void setTabRecordingVisible(Boolean tabRecordingVisible)
	{
		this.tabRecordingVisible = tabRecordingVisible;
	}

	public Boolean getTabTestVisible()
	{
		return tabTestVisible;
	}

	public void setTabTestVisible(Boolean tabTestVisible)
	{
		this.tabTestVisible = tabTestVisible;
	}

	public Boolean getTabInfoVisible()
	{
		return tabInfoVisible;
	}

	public void setTabInfoVisible(Boolean tabInfoVisible)
	{
		this.tabInfoVisible = tabInfoVisible;
	}

	public Boolean getTabSettingsVisible()
	{
		return tabSettingsVisible;
	}

	public void setTabSettingsVisible(Boolean tabSettingsVisible)
	{
		this.tabSettingsVisible = tabSettingsVisible;
	}

	/**
	 * Accessor names follow the field name tTabEmergencyVisible exactly.
	 */
	public Boolean gettTabEmergencyVisible()
	{
		return tTabEmergencyVisible;
	}

	public void settTabEmergencyVisible(Boolean tTabEmergencyVisible)
	{
		this.tTabEmergencyVisible = tTabEmergencyVisible;
	}

	public Boolean getIsAppFinish()
	{
		return isAppFinish;
	}

	public void setIsAppFinish(Boolean isAppFinish)
	{
		this.isAppFinish = isAppFinish;
	}

	// every path yields true, so an alarm is always treated as possible
	public Boolean getIsAlarmPossible()
	{
		if (isAlarmPossible)
		{
			if (!getImpactCheckOn() && !getAngleCheckOn() && !getFreefallCheckOn() && !getMotionCheckOn()
					&& !getTimerAlarmOn())
			{
				return true;
			}

			return true;
		}

		return true;
	}

	/**
	 * The value is carried by both persistence paths under the name isAlarmPossible.
	 */
	public void setIsAlarmPossible(Boolean isAlarmPossible)
	{
		this.isAlarmPossible = isAlarmPossible;
	}

	public Boolean getTragRichtungVertikal()
	{
		return tragRichtungVertikal;
	}

	public void setTragRichtungVertikal(Boolean tragRichtungVertikal)
	{
		this.tragRichtungVertikal = tragRichtungVertikal;
	}

	public Boolean getExpertMode()
	{
		return expertMode;
	}

	public void setExpertMode(Boolean expertMode)
	{
		this.expertMode = expertMode;
	}

	/**
	 * The preference key for this field is smsWaitDuation with a lowercase s, while the field name
	 * is capitalized. A rename must keep that key.
	 */
	int SmsWaitDuation;

	/**
	 * These three capitalized flags are reached through getSmsWaitOn, getSmsOn and getPhoneOn.
	 * Their preference keys keep the capital letter.
	 */
	Boolean SmsWaitOn = false;

	Boolean SmsOn = false;

	Boolean PhoneOn = false;

	public int getSmsWaitDuation()
	{
		return SmsWaitDuation;
	}

	public void setSmsWaitDuation(int smsWaitDuation)
	{
		SmsWaitDuation = smsWaitDuation;
	}

	/**
	 * Starts false and is persisted in the parcel after debugMode.
	 */
	Boolean isSensorAlarm = false;

	public Boolean getIsSensorAlarm()
	{
		return isSensorAlarm;
	}

	public void setIsSensorAlarm(Boolean isSensorAlarm)
	{
		this.isSensorAlarm = isSensorAlarm;
	}

	/**
	 * Despite the transient prefix, the field is not a Java transient field. It is parcelled and
	 * saved like the others, so it survives a restart once SaveSharedPrefs has run.
	 */
	public Boolean getTransientIsHangUp()
	{
		return transientIsHangUp;
	}

	public Boolean getTransientPhoneMsgEnabled()
	{
		return transientPhoneMsgEnabled;
	}

	public void setTransientPhoneMsgEnabled(Boolean transientPhoneMsgEnabled)
	{
		this.transientPhoneMsgEnabled = transientPhoneMsgEnabled;
	}

	/**
	 * Declared after its accessors. Its position makes no difference to the persistence order.
	 */
	Boolean transientIsHangUp = false;

	Boolean transientPhoneMsgEnabled = false;

	public void setTransientIsHangUp(Boolean transientIsHangUp)
	{
		this.transientIsHangUp = transientIsHangUp;
	}

	/**
	 * Starts true. Its preference key is TransientIsAlert with a capital T, while
	 * transientIsEmergency uses a lowercase key, so the exact case matters when the keys are
	 * touched.
	 */
	Boolean transientIsAlert = true;

	/**
	 * Starts true and is saved under the lowercase key transientIsEmergency.
	 */
	Boolean transientIsEmergency = true;

	/**
	 * Starts false. Its key TransientIsTriggeredFromBroadcast is capitalized like
	 * TransientIsAlert.
	 */
	Boolean transientIsTriggeredFromBroadcast = false;

	/**
	 * Starts as the literal "Empty" rather than null, and LoadSharedPrefs keeps "Empty" when no
	 * tab was saved.
	 */
	String currentTab = "Empty";

	private int gpsIntervall = 0;

	private int gpsMinTime = 0;

	/**
	 * No initializer, so it stays null until setLayoutMode or a load assigns it. Null strings pass
	 * through writeString unchanged.
	 */
	private String layoutMode;

	/**
	 * Starts as an empty string. It is saved under sensorInfo, and the parcel writes it just
	 * before sensorMode.
	 */
	private String sensorInfo = "";

	public Boolean getTransientIsAlert()
	{
		return transientIsAlert;
	}

	public void setTransientIsAlert(Boolean transientIsAlert)
	{
		this.transientIsAlert = transientIsAlert;
	}

	public Boolean getTransientIsEmergency()
	{
		return transientIsEmergency;
	}

	public void setTransientIsEmergency(Boolean transientIsEmergency)
	{
		this.transientIsEmergency = transientIsEmergency;
	}

	public String getCurrentTab()
	{
		return currentTab;
	}

	public void setCurrentTab(String currentTab)
	{
		this.currentTab = currentTab;
	}

	public Boolean getTransientIsTriggeredFromBroadcast()
	{
		return transientIsTriggeredFromBroadcast;
	}

	public void setTransientIsTriggeredFromBroadcast(Boolean transientIsTriggeredFromBroadcast)
	{
		this.transientIsTriggeredFromBroadcast = transientIsTriggeredFromBroadcast;
	}

	public Boolean getSmsWaitOn()
	{
		return SmsWaitOn;
	}

	public void setSmsWaitOn(Boolean smsWaitOn)
	{
		SmsWaitOn = smsWaitOn;
	}

	public Boolean getSmsOn()
	{
		return SmsOn;
	}

	public void setSmsOn(Boolean smsOn)
	{
		SmsOn = smsOn;
	}

	public Boolean getPhoneOn()
	{
		return PhoneOn;
	}

	public void setPhoneOn(Boolean phoneOn)
	{
		PhoneOn = phoneOn;
	}

	public int getGpsIntervall()
	{
		return gpsIntervall;
	}

	public void setGpsIntervall(int value)
	{
		gpsIntervall = value;
	}

	public int getGpsMinTime()
	{
		return gpsMinTime;
	}

	public void setGpsMinTime(int value)
	{
		gpsMinTime = value;
	}

	public String getLayoutMode()
	{
		return layoutMode;
	}

	public void setLayoutMode(String mode)
	{
		layoutMode = mode;
	}

	public String getSensorInfo()
	{
		return sensorInfo;
	}

	public void setSensorInfo(String sensorInfo)
	{
		this.sensorInfo = sensorInfo;
	}

	public int getVersionUpdate()
	{
		return versionUpdate;
	}

	public void setVersionUpdate(int version)
	{
		versionUpdate = version;
	}

	/**
	 * These motion-reset fields are private. motionResetThreshold, motionResetVibrationAngle and
	 * motionPreAlertStartTime are floats, and the parcel and preference methods write them with
	 * the float calls.
	 */
	private float motionResetThreshold;

	private int motionResetVibrationDelayed;

	private float motionResetVibrationAngle;

	private String motionResetMode;

	/**
	 * Reached through getMotionAlert and setMotionAlert, whose names drop the is prefix.
	 */
	private Boolean isMotionAlert = false;

	/**
	 * Private with no accessor in this class, so it changes only through readFromParcel or
	 * LoadSharedPrefs.
	 */
	private float motionPreAlertStartTime;

	private Boolean isMotionResetOverAngle = false;

	/**
	 * The accessor names drop the is prefix. The preference key isMotionResetOverAngle keeps it.
	 */
	public void setMotionResetOverAngle(Boolean value)
	{
		isMotionResetOverAngle = value;
	}

	public Boolean getMotionResetOverAngle()
	{
		return isMotionResetOverAngle;
	}

	/**
	 * Returns the separately kept update version string, not versionsNr.
	 */
	public String getUpdateVersionsNr()
	{
		return updateVersionsNr;
	}

	public void setUpdateVersionsNr(String value)
	{
		updateVersionsNr = value;
	}

	/**
	 * The getter keeps the is prefix in its name. The preference key is isScreenCheck.
	 */
	public Boolean getIsScreenCheck()
	{
		return isScreenCheck;
	}

	public void setIsScreenCheck(Boolean value)
	{
		isScreenCheck = value;
	}

	public Boolean getBleCheckOn()
	{
		return bleCheckOn;
	}

	public void setBleCheckOn(Boolean value)
	{
		bleCheckOn = value;
	}

	public Boolean getStartupModeOn()
	{
		return startupModeOn;
	}

	public void setStartupModeOn(Boolean value)
	{
		startupModeOn = value;
	}

	public Boolean getBleSilentAlarmOn()
	{
		return bleSilentAlarmOn;
	}

	public void setBleSilentAlarmOn(Boolean value)
	{
		bleSilentAlarmOn = value;
	}

	/**
	 * Any int is stored. The preference key is trackingMilliseconds, without the underscore.
	 */
	public void setTrackingMilliseconds(int value)
	{
		_trackingMilliseconds = value;
	}

	public int getTrackingMilliseconds()
	{
		return _trackingMilliseconds;
	}

	/**
	 * Any int is stored. The preference key is trackingMetersDiff, without the underscore.
	 */
	public void setTrackingMetersDiff(int value)
	{
		_trackingMetersDiff = value;
	}

	public int getTrackingMetersDiff()
	{
		return _trackingMetersDiff;
	}

	/**
	 * Declared after its accessors and starts at 0, which is also the fallback value on load.
	 */
	private int _trackingMilliseconds = 0;

	private int _trackingMetersDiff = 0;

	/** Flatten this object into a Parcel; the order must match readFromParcel */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The parcel holds no names and no count, only values in sequence, so readFromParcel must
		// read exactly these types in exactly this order.
		dest.writeString(versionsNr);

		dest.writeString(freischaltKey);

		dest.writeString(profilTyp);

		dest.writeString(eMail);

		// Each Boolean is written as an int, 1 for true and 0 for false, and readFromParcel turns
		// it back with != 0.
		dest.writeInt(batteryCheckOn ? 1 : 0);

		dest.writeInt(wiFiCheckOn ? 1 : 0);

		dest.writeInt(wiFiSetOnEveryTime ? 1 : 0);

		// A plain int slot. Reading it back as a Boolean or a string would shift every later slot.
		dest.writeInt(wiFiPriorTogps);

		dest.writeInt(wiFiSetOffWhenNoMove ? 1 : 0);

		dest.writeInt(wiFiCheckInterval);

		dest.writeInt(wiFiMaxSearchTime);

		dest.writeInt(wiFiAccuracy);

		dest.writeString(wiFiLostSound);

		dest.writeInt(wiFiTimeStamp ? 1 : 0);

		// The three SSID, BSSID and intensity triples are written in slot order 1, 2, 3. Each
		// value is a separate string slot.
		dest.writeString(wiFiSSID1);
		dest.writeString(wiFiBSSID1);
		dest.writeString(wiFiIntensity1);

		dest.writeString(wiFiSSID2);
		dest.writeString(wiFiBSSID2);
		dest.writeString(wiFiIntensity2);

		dest.writeString(wiFiSSID3);
		dest.writeString(wiFiBSSID3);
		dest.writeString(wiFiIntensity3);

		// The GPS flags and settings follow the Wi-Fi block. Their read side starts with
		// gpsCheckOn at the same position.
		dest.writeInt(gpsCheckOn ? 1 : 0);

		dest.writeInt(gpsSetOnEveryTime ? 1 : 0);

		dest.writeInt(gpsSetOffWhenNoMove ? 1 : 0);

		dest.writeInt(gpsSetOffWhenGSet ? 1 : 0);

		dest.writeInt(gpsCheckInterval);

		dest.writeInt(gpsMaxSearchTime);

		dest.writeInt(gpsAccuracy);

		dest.writeString(gpsLostSound);

		dest.writeString(gpsTimeStamp);

		dest.writeInt(gpsHeight ? 1 : 0);

		dest.writeInt(gpsNord ? 1 : 0);

		dest.writeInt(gpsEast ? 1 : 0);

		dest.writeInt(gsmCheckOn ? 1 : 0);

		dest.writeInt(gsmCheckInterval);

		dest.writeString(gsmLostSound);

		dest.writeString(emergencyTelNr);

		dest.writeString(emergencySMSNr);

		dest.writeString(emergencyTestTelNr);

		dest.writeString(emergencyTestSMSNr);

		dest.writeString(emergencyTestmEmail);

		// An int slot between the test e-mail string and the four capitalized flags.
		dest.writeInt(emergencyCallDelay);

		dest.writeInt(HandsFreeEverytime ? 1 : 0);

		dest.writeInt(QuietAlarm ? 1 : 0);

		dest.writeInt(VibraOffPreAlarm ? 1 : 0);

		dest.writeInt(VibraOffPostAlarm ? 1 : 0);

		dest.writeString(emergencyByIP);

		dest.writeString(emergencyIP);

		// The alarm blocks start here, in the sequence pre-alarm, post-alarm, timer, motion,
		// impact, freefall and angle.
		dest.writeInt(preAlarmOn ? 1 : 0);

		dest.writeInt(preAlarmDurationTechMin);

		dest.writeInt(preAlarmDurationTechMax);

		dest.writeInt(preAlarmDurationSet);

		// preAlarmSoundOn is written before preAlarmSoundVibrationOn, which is not the declaration
		// order. readFromParcel follows this sequence, so keep the two methods in step rather than
		// the field list.
		dest.writeInt(preAlarmSoundOn ? 1 : 0);

		dest.writeInt(preAlarmSoundVibrationOn ? 1 : 0);

		dest.writeInt(postAlarmOn ? 1 : 0);

		dest.writeInt(postAlarmDurationSet);

		dest.writeInt(postAlarmDurationTechMin);

		dest.writeInt(postAlarmDurationTechMax);

		dest.writeInt(postAlarmSoundOn ? 1 : 0);

		dest.writeInt(postAlarmSoundVibrationOn ? 1 : 0);

		dest.writeInt(timerAlarmOn ? 1 : 0);

		dest.writeInt(timerAlarmDurationTechMin);

		dest.writeInt(timerAlarmDurationTechMax);

		dest.writeInt(timerAlarmDurationSet);

		// The timer sound string comes after the three timer ints and the Set value, and the
		// motion block follows it.
		dest.writeString(timerAlarmSound);

		dest.writeInt(motionCheckOn ? 1 : 0);

		dest.writeInt(motionGravTechMin);

		dest.writeInt(motionTimeTechMin);

		dest.writeInt(motionGravTechMax);

		dest.writeInt(motionTimeTechMax);

		dest.writeInt(motionGravAdvMin);

		dest.writeInt(motionTimeAdvMin);

		dest.writeInt(motionGravAdvMax);

		dest.writeInt(motionTimeAdvMax);

		// A float slot among int slots. Using writeInt here, or readInt on the other side, would
		// shift every later slot.
		dest.writeFloat(motionGravSet);

		dest.writeInt(motionTimeSet);

		dest.writeInt(impactCheckOn ? 1 : 0);

		dest.writeInt(impactGravTechMin);

		dest.writeInt(impactTimeTechMin);

		dest.writeInt(impactGravTechMax);

		dest.writeInt(impactTimeTechMax);

		dest.writeInt(impactGravAdvMin);

		dest.writeInt(impactTimeAdvMin);

		dest.writeInt(impactGravAdvMax);

		dest.writeInt(impactTimeAdvMax);

		dest.writeFloat(impactGravSet);

		dest.writeInt(impactTimeSet);

		dest.writeInt(freefallCheckOn ? 1 : 0);

		dest.writeInt(freefallGravTechMin);

		dest.writeInt(freefallTimeTechMin);

		dest.writeInt(freefallGravTechMax);

		dest.writeInt(freefallTimeTechMax);

		dest.writeInt(freefallGravAdvMin);

		dest.writeInt(freefallTimeAdvMin);

		dest.writeInt(freefallGravAdvMax);

		dest.writeInt(freefallTimeAdvMax);

		dest.writeFloat(freefallGravSet);

		dest.writeInt(freefallTimeSet);

		dest.writeInt(angleCheckOn ? 1 : 0);

		dest.writeInt(angleDegreeTechMin);

		dest.writeInt(angleTimeTechMin);

		dest.writeInt(angleDegreeTechMax);

		dest.writeInt(angleTimeTechMax);

		dest.writeFloat(angleDegreeSet);

		dest.writeInt(angleTimeSet);

		// Written through the getters; since those only return the fields, the ints are the same
		// as when writing the fields directly.
		dest.writeInt(getSmsWaitOn() ? 1 : 0);

		dest.writeInt(getSmsOn() ? 1 : 0);

		dest.writeInt(getPhoneOn() ? 1 : 0);

		dest.writeInt(transientIsAlert ? 1 : 0);

		dest.writeInt(transientIsTriggeredFromBroadcast ? 1 : 0);

		// The capitalized field is written as a plain int between the broadcast flag and
		// emergencyTestSendToServer.
		dest.writeInt(SmsWaitDuation);

		dest.writeInt(emergencyTestSendToServer ? 1 : 0);

		dest.writeString(emergencyTestMessage);

		dest.writeInt(tragRichtungVertikal ? 1 : 0);

		dest.writeInt(expertMode ? 1 : 0);

		dest.writeInt(isAlarmPossible ? 1 : 0);

		dest.writeInt(tabRecordingVisible ? 1 : 0);

		dest.writeInt(tabTestVisible ? 1 : 0);

		dest.writeInt(tabInfoVisible ? 1 : 0);

		dest.writeInt(tabSettingsVisible ? 1 : 0);

		dest.writeInt(tTabEmergencyVisible ? 1 : 0);

		dest.writeInt(transientIsEmergency ? 1 : 0);

		dest.writeInt(transientIsHangUp ? 1 : 0);

		dest.writeInt(isAlarmReset ? 1 : 0);

		dest.writeInt(isAppFinish ? 1 : 0);

		dest.writeInt(transientPhoneMsgEnabled ? 1 : 0);

		// The three button and test variants of the pre-alarm duration come well after
		// preAlarmDurationSet, so they must be read in this later position, not next to it.
		dest.writeInt(preAlarmDurationButtonSet);

		dest.writeInt(preAlarmDurationTestSet);

		dest.writeInt(preAlarmDurationTestButtonSet);

		// Starts as an empty string and is written as a string slot. It has no accessor in this
		// class.
		dest.writeString(wifiAccessPointsContainer);

		dest.writeInt(gsmSignalTimeMin);

		dest.writeInt(gsmSignalStrengthPercent);

		dest.writeInt(testAlertState);

		dest.writeInt(emergencyAlertState);

		dest.writeInt(sensorHandling);

		dest.writeInt(debugMode);

		dest.writeInt(isSensorAlarm ? 1 : 0);

		dest.writeString(eventInfo);

		dest.writeInt(alarmCanceled ? 1 : 0);

		dest.writeInt(screenOff ? 1 : 0);

		dest.writeInt(isAlarm ? 1 : 0);

		// zeitAlarm has no accessor, yet it holds a slot here between isAlarm and resetZeitalarm.
		dest.writeInt(zeitAlarm ? 1 : 0);

		dest.writeInt(resetZeitalarm ? 1 : 0);

		dest.writeString(currentTab);

		dest.writeInt(gpsIntervall);

		dest.writeInt(gpsMinTime);

		dest.writeString(layoutMode);

		dest.writeInt(versionUpdate);

		dest.writeString(sensorInfo);

		dest.writeString(sensorMode);

		dest.writeFloat(sensorAbsolutGravityValue);

		dest.writeFloat(impactThreshold);

		dest.writeFloat(angleThreshold);

		// The field is spelled frefallThreshold; in the parcel only its position matters, not its
		// name.
		dest.writeFloat(frefallThreshold);

		dest.writeFloat(motionThreshold);

		dest.writeInt(alarmCancelNotification ? 1 : 0);

		dest.writeFloat(motionResetThreshold);

		dest.writeInt(motionResetVibrationDelayed);

		dest.writeFloat(motionResetVibrationAngle);

		dest.writeString(motionResetMode);

		dest.writeInt(isMotionAlert ? 1 : 0);

		dest.writeFloat(motionPreAlertStartTime);

		dest.writeInt(isMotionResetOverAngle ? 1 : 0);

		dest.writeInt(motionResetVibrationAngleTime);

		dest.writeInt(notrufTasteAnzeigen ? 1 : 0);

		dest.writeInt(testNotrufTasteAnzeigen ? 1 : 0);

		// updateVersionsNr is written here, late in the sequence, and not next to versionsNr at
		// the start.
		dest.writeString(updateVersionsNr);

		dest.writeInt(isScreenCheck ? 1 : 0);

		dest.writeInt(bleCheckOn ? 1 : 0);

		dest.writeInt(_bleCheckInterval);

		dest.writeInt(startupModeOn ? 1 : 0);

		dest.writeInt(bleSilentAlarmOn ? 1 : 0);

		// The two tracking ints are the last slots. A new field is appended after
		// _trackingMetersDiff here and read after it in readFromParcel.
		dest.writeInt(_trackingMilliseconds);

		dest.writeInt(_trackingMetersDiff);
	}

	/**
	 * Reads values back by position and returns this. A count or type mismatch against
	 * writeToParcel raises no error where the two diverge; every later field simply gets a value
	 * meant for another slot.
	 */
	public MobileConfiguration readFromParcel(Parcel in)
	{
		versionsNr = in.readString();

		freischaltKey = in.readString();

		profilTyp = in.readString();

		eMail = in.readString();

		// Uses != 0 rather than == 1, so any nonzero int reads as true.
		batteryCheckOn = in.readInt() != 0;

		wiFiCheckOn = in.readInt() != 0;

		wiFiSetOnEveryTime = in.readInt() != 0;

		wiFiPriorTogps = in.readInt();

		wiFiSetOffWhenNoMove = in.readInt() != 0;

		wiFiCheckInterval = in.readInt();

		wiFiMaxSearchTime = in.readInt();

		wiFiAccuracy = in.readInt();

		wiFiLostSound = in.readString();

		wiFiTimeStamp = in.readInt() != 0;

		// The triples are read in the same 1, 2, 3 order they were written.
		wiFiSSID1 = in.readString();
		wiFiBSSID1 = in.readString();
		wiFiIntensity1 = in.readString();

		wiFiSSID2 = in.readString();
		wiFiBSSID2 = in.readString();
		wiFiIntensity2 = in.readString();

		wiFiSSID3 = in.readString();
		wiFiBSSID3 = in.readString();
		wiFiIntensity3 = in.readString();

		gpsCheckOn = in.readInt() != 0;

		gpsSetOnEveryTime = in.readInt() != 0;

		gpsSetOffWhenNoMove = in.readInt() != 0;

		gpsSetOffWhenGSet = in.readInt() != 0;

		gpsCheckInterval = in.readInt();

		gpsMaxSearchTime = in.readInt();

		gpsAccuracy = in.readInt();

		gpsLostSound = in.readString();

		gpsTimeStamp = in.readString();

		gpsHeight = in.readInt() != 0;

		gpsNord = in.readInt() != 0;

		gpsEast = in.readInt() != 0;

		gsmCheckOn = in.readInt() != 0;

		gsmCheckInterval = in.readInt();

		gsmLostSound = in.readString();

		emergencyTelNr = in.readString();

		emergencySMSNr = in.readString();

		emergencyTestTelNr = in.readString();

		emergencyTestSMSNr = in.readString();

		emergencyTestmEmail = in.readString();

		emergencyCallDelay = in.readInt();

		HandsFreeEverytime = in.readInt() != 0;

		QuietAlarm = in.readInt() != 0;

		VibraOffPreAlarm = in.readInt() != 0;

		VibraOffPostAlarm = in.readInt() != 0;

		emergencyByIP = in.readString();

		emergencyIP = in.readString();

		preAlarmOn = in.readInt() != 0;

		preAlarmDurationTechMin = in.readInt();

		preAlarmDurationTechMax = in.readInt();

		preAlarmDurationSet = in.readInt();

		// Sound comes before vibration here, mirroring the write side.
		preAlarmSoundOn = in.readInt() != 0;

		preAlarmSoundVibrationOn = in.readInt() != 0;

		postAlarmOn = in.readInt() != 0;

		postAlarmDurationSet = in.readInt();

		postAlarmDurationTechMin = in.readInt();

		postAlarmDurationTechMax = in.readInt();

		postAlarmSoundOn = in.readInt() != 0;

		postAlarmSoundVibrationOn = in.readInt() != 0;

		timerAlarmOn = in.readInt() != 0;

		timerAlarmDurationTechMin = in.readInt();

		timerAlarmDurationTechMax = in.readInt();

		timerAlarmDurationSet = in.readInt();

		timerAlarmSound = in.readString();

		motionCheckOn = in.readInt() != 0;

		motionGravTechMin = in.readInt();

		motionTimeTechMin = in.readInt();

		motionGravTechMax = in.readInt();

		motionTimeTechMax = in.readInt();

		motionGravAdvMin = in.readInt();

		motionTimeAdvMin = in.readInt();

		motionGravAdvMax = in.readInt();

		motionTimeAdvMax = in.readInt();

		// readFloat matches the writeFloat on the write side for motionGravSet. The neighbouring
		// bounds use readInt.
		motionGravSet = in.readFloat();

		motionTimeSet = in.readInt();

		impactCheckOn = in.readInt() != 0;

		impactGravTechMin = in.readInt();

		impactTimeTechMin = in.readInt();

		impactGravTechMax = in.readInt();

		impactTimeTechMax = in.readInt();

		impactGravAdvMin = in.readInt();

		impactTimeAdvMin = in.readInt();

		impactGravAdvMax = in.readInt();

		impactTimeAdvMax = in.readInt();

		impactGravSet = in.readFloat();

		impactTimeSet = in.readInt();

		freefallCheckOn = in.readInt() != 0;

		freefallGravTechMin = in.readInt();

		freefallTimeTechMin = in.readInt();

		freefallGravTechMax = in.readInt();

		freefallTimeTechMax = in.readInt();

		freefallGravAdvMin = in.readInt();

		freefallTimeAdvMin = in.readInt();

		freefallGravAdvMax = in.readInt();

		freefallTimeAdvMax = in.readInt();

		freefallGravSet = in.readFloat();

		freefallTimeSet = in.readInt();

		angleCheckOn = in.readInt() != 0;

		angleDegreeTechMin = in.readInt();

		angleTimeTechMin = in.readInt();

		angleDegreeTechMax = in.readInt();

		angleTimeTechMax = in.readInt();

		angleDegreeSet = in.readFloat();

		angleTimeSet = in.readInt();

		// Uses setters where writeToParcel uses getters. Since the setters only assign, the effect
		// is the same as assigning the fields directly.
		setSmsWaitOn(in.readInt() != 0);

		setSmsOn(in.readInt() != 0);

		setPhoneOn(in.readInt() != 0);

		transientIsAlert = in.readInt() != 0;

		transientIsTriggeredFromBroadcast = in.readInt() != 0;

		// Reads the capitalized SmsWaitDuation slot through its setter.
		setSmsWaitDuation(in.readInt());

		setEmergencyTestSendToServer(in.readInt() != 0);

		setEmergencyTestMessage(in.readString());

		tragRichtungVertikal = in.readInt() != 0;

		expertMode = in.readInt() != 0;

		isAlarmPossible = in.readInt() != 0;

		tabRecordingVisible = in.readInt() != 0;

		tabTestVisible = in.readInt() != 0;

		tabInfoVisible = in.readInt() != 0;

		tabSettingsVisible = in.readInt() != 0;

		tTabEmergencyVisible = in.readInt() != 0;

		transientIsEmergency = in.readInt() != 0;

		transientIsHangUp = in.readInt() != 0;

		isAlarmReset = in.readInt() != 0;

		isAppFinish = in.readInt() != 0;

		transientPhoneMsgEnabled = in.readInt() != 0;

		// The three button and test duration variants are read here, at the same late position
		// where they were written.
		preAlarmDurationButtonSet = in.readInt();

		preAlarmDurationTestSet = in.readInt();

		preAlarmDurationTestButtonSet = in.readInt();

		wifiAccessPointsContainer = in.readString();

		gsmSignalTimeMin = in.readInt();

		gsmSignalStrengthPercent = in.readInt();

		testAlertState = in.readInt();

		emergencyAlertState = in.readInt();

		sensorHandling = in.readInt();

		debugMode = in.readInt();

		isSensorAlarm = in.readInt() != 0;

		eventInfo = in.readString();

		alarmCanceled = in.readInt() != 0;

		screenOff = in.readInt() != 0;

		// Restores isAlarm, which getAlarm and getIsAlarm both return.
		isAlarm = in.readInt() != 0;

		zeitAlarm = in.readInt() != 0;

		resetZeitalarm = in.readInt() != 0;

		currentTab = in.readString();

		gpsIntervall = in.readInt();

		gpsMinTime = in.readInt();

		layoutMode = in.readString();

		versionUpdate = in.readInt();

		sensorInfo = in.readString();

		sensorMode = in.readString();

		sensorAbsolutGravityValue = in.readFloat();

		impactThreshold = in.readFloat();

		angleThreshold = in.readFloat();

		// Restores frefallThreshold from the float slot written after angleThreshold.
		frefallThreshold = in.readFloat();

		motionThreshold = in.readFloat();

		alarmCancelNotification = in.readInt() != 0;

		motionResetThreshold = in.readFloat();

		motionResetVibrationDelayed = in.readInt();

		motionResetVibrationAngle = in.readFloat();

		motionResetMode = in.readString();

		isMotionAlert = in.readInt() != 0;

		motionPreAlertStartTime = in.readFloat();

		isMotionResetOverAngle = in.readInt() != 0;

		motionResetVibrationAngleTime = in.readInt();

		notrufTasteAnzeigen = in.readInt() != 0;

		testNotrufTasteAnzeigen = in.readInt() != 0;

		// updateVersionsNr is read in its late slot, right after the two emergency-button flags.
		updateVersionsNr = in.readString();

		isScreenCheck = in.readInt() != 0;

		bleCheckOn = in.readInt() != 0;

		_bleCheckInterval = in.readInt();

		startupModeOn = in.readInt() != 0;

		bleSilentAlarmOn = in.readInt() != 0;

		// These are the last two reads and mirror the last two writes. The returned this allows
		// chaining such as new MobileConfiguration().readFromParcel(p).
		_trackingMilliseconds = in.readInt();

		_trackingMetersDiff = in.readInt();

		return this;
	}

	/**
	 * This field is needed for Android to be able to create new objects, individually or as arrays.
	 */
	public static final Parcelable.Creator<MobileConfiguration> CREATOR = new Parcelable.Creator<MobileConfiguration>()
	{
		// Returns an array of the requested length with every element null, for the parcel
		// machinery to fill.
		public MobileConfiguration[] newArray(int size)
		{
			return new MobileConfiguration[size];
		}

		// Delegates to the Parcel constructor, so every unpacked object is a new instance built
		// from the parcel's slots, separate from the Application instance Android created.
		public MobileConfiguration createFromParcel(Parcel in)
		{
			return new MobileConfiguration(in);
		}
	};

	/**
	 * Writes each field under a string key into the private preference file, then commits. An
	 * exception, such as a NullPointerException from unboxing a null Boolean, is printed and
	 * swallowed; because it happens before commit, the stored values stay as they were.
	 */
	public void SaveSharedPrefs(Context context)
	{
		try
		{
			// The same preference file name and MODE_PRIVATE appear in ClearSharedPrefs and
			// LoadSharedPrefs. All three must use the same name to reach the same stored values.
			SharedPreferences prefs = context.getSharedPreferences("ch.elverix.nothilfe.app",
					Application.MODE_PRIVATE);

			// Changes collect in this editor and reach storage only when commit runs at the end.
			SharedPreferences.Editor sharedPrefsEditor = prefs.edit();

			sharedPrefsEditor.putString("versionsNr", this.versionsNr);

			sharedPrefsEditor.putString("freischaltKey", this.freischaltKey);

			sharedPrefsEditor.putString("profilTyp", this.profilTyp);

			sharedPrefsEditor.putString("eMail", this.eMail);

			// putBoolean takes a primitive boolean, so the Boolean field is unboxed here.
			sharedPrefsEditor.putBoolean("batteryCheckOn", this.batteryCheckOn);

			sharedPrefsEditor.putBoolean("wiFiCheckOn", this.wiFiCheckOn);

			sharedPrefsEditor.putBoolean("wiFiSetOnEveryTime", this.wiFiSetOnEveryTime);

			sharedPrefsEditor.putInt("wiFiPriorTogps", this.wiFiPriorTogps);

			sharedPrefsEditor.putBoolean("wiFiSetOffWhenNoMove", this.wiFiSetOffWhenNoMove);

			sharedPrefsEditor.putInt("wiFiCheckInterval", this.wiFiCheckInterval);

			sharedPrefsEditor.putInt("wiFiMaxSearchTime", this.wiFiMaxSearchTime);

			sharedPrefsEditor.putInt("wiFiAccuracy", this.wiFiAccuracy);

			sharedPrefsEditor.putString("wiFiLostSound", this.wiFiLostSound);

			sharedPrefsEditor.putBoolean("wiFiTimeStamp", this.wiFiTimeStamp);

			// Keys repeat the field names. Renaming a key without also changing it in
			// LoadSharedPrefs makes the saved value unreachable.
			sharedPrefsEditor.putString("wiFiSSID1", this.wiFiSSID1);
			sharedPrefsEditor.putString("wiFiBSSID1", this.wiFiBSSID1);
			sharedPrefsEditor.putString("wiFiIntensity1", this.wiFiIntensity1);

			sharedPrefsEditor.putString("wiFiSSID2", this.wiFiSSID2);
			sharedPrefsEditor.putString("wiFiBSSID2", this.wiFiBSSID2);
			sharedPrefsEditor.putString("wiFiIntensity2", this.wiFiIntensity2);

			sharedPrefsEditor.putString("wiFiSSID3", this.wiFiSSID3);
			sharedPrefsEditor.putString("wiFiBSSID3", this.wiFiBSSID3);
			sharedPrefsEditor.putString("wiFiIntensity3", this.wiFiIntensity3);

			sharedPrefsEditor.putBoolean("gpsCheckOn", this.gpsCheckOn);

			sharedPrefsEditor.putBoolean("gpsSetOnEveryTime", this.gpsSetOnEveryTime);

			sharedPrefsEditor.putBoolean("gpsSetOffWhenNoMove", this.gpsSetOffWhenNoMove);

			sharedPrefsEditor.putBoolean("gpsSetOffWhenGSet", this.gpsSetOffWhenGSet);

			sharedPrefsEditor.putInt("gpsCheckInterval", this.gpsCheckInterval);

			sharedPrefsEditor.putInt("gpsMaxSearchTime", this.gpsMaxSearchTime);

			sharedPrefsEditor.putInt("gpsAccuracy", this.gpsAccuracy);

			sharedPrefsEditor.putString("gpsLostSound", this.gpsLostSound);

			sharedPrefsEditor.putString("gpsTimeStamp", this.gpsTimeStamp);

			sharedPrefsEditor.putBoolean("gpsHeight", this.gpsHeight);

			sharedPrefsEditor.putBoolean("gpsNord", this.gpsNord);

			sharedPrefsEditor.putBoolean("gpsEast", this.gpsEast);

			sharedPrefsEditor.putBoolean("gsmCheckOn", this.gsmCheckOn);

			sharedPrefsEditor.putInt("gsmCheckInterval", this.gsmCheckInterval);

			sharedPrefsEditor.putString("gsmLostSound", this.gsmLostSound);

			sharedPrefsEditor.putString("emergencyTelNr", this.emergencyTelNr);

			sharedPrefsEditor.putString("emergencySMSNr", this.emergencySMSNr);

			sharedPrefsEditor.putString("emergencyTestTelNr", this.emergencyTestTelNr);

			sharedPrefsEditor.putString("emergencyTestSMSNr", this.emergencyTestSMSNr);

			sharedPrefsEditor.putString("emergencyTestmEmail", this.emergencyTestmEmail);

			sharedPrefsEditor.putInt("emergencyCallDelay", this.emergencyCallDelay);

			// Keys keep the capital first letter of these four fields. LoadSharedPrefs uses
			// identical keys.
			sharedPrefsEditor.putBoolean("HandsFreeEverytime", this.HandsFreeEverytime);

			sharedPrefsEditor.putBoolean("QuietAlarm", this.QuietAlarm);

			sharedPrefsEditor.putBoolean("VibraOffPreAlarm", this.VibraOffPreAlarm);

			sharedPrefsEditor.putBoolean("VibraOffPostAlarm", this.VibraOffPostAlarm);

			sharedPrefsEditor.putString("emergencyByIP", this.emergencyByIP);

			sharedPrefsEditor.putString("emergencyIP", this.emergencyIP);

			sharedPrefsEditor.putBoolean("preAlarmOn", this.preAlarmOn);

			sharedPrefsEditor.putInt("preAlarmDurationTechMin", this.preAlarmDurationTechMin);

			sharedPrefsEditor.putInt("preAlarmDurationTechMax", this.preAlarmDurationTechMax);

			sharedPrefsEditor.putInt("preAlarmDurationSet", this.preAlarmDurationSet);

			sharedPrefsEditor.putBoolean("preAlarmSoundOn", this.preAlarmSoundOn);

			sharedPrefsEditor.putBoolean("preAlarmSoundVibrationOn", this.preAlarmSoundVibrationOn);

			sharedPrefsEditor.putBoolean("postAlarmOn", this.postAlarmOn);

			sharedPrefsEditor.putInt("postAlarmDurationSet", this.postAlarmDurationSet);

			sharedPrefsEditor.putInt("postAlarmDurationTechMin", this.postAlarmDurationTechMin);

			sharedPrefsEditor.putInt("postAlarmDurationTechMax", this.postAlarmDurationTechMax);

			sharedPrefsEditor.putBoolean("postAlarmSoundOn", this.postAlarmSoundOn);

			sharedPrefsEditor.putBoolean("postAlarmSoundVibrationOn", this.postAlarmSoundVibrationOn);

			sharedPrefsEditor.putBoolean("timerAlarmOn", this.timerAlarmOn);

			sharedPrefsEditor.putInt("timerAlarmDurationTechMin", this.timerAlarmDurationTechMin);

			sharedPrefsEditor.putInt("timerAlarmDurationTechMax", this.timerAlarmDurationTechMax);

			sharedPrefsEditor.putInt("timerAlarmDurationSet", this.timerAlarmDurationSet);

			sharedPrefsEditor.putString("timerAlarmSound", this.timerAlarmSound);

			sharedPrefsEditor.putBoolean("motionCheckOn", this.motionCheckOn);

			sharedPrefsEditor.putInt("motionGravTechMin", this.motionGravTechMin);

			sharedPrefsEditor.putInt("motionTimeTechMin", this.motionTimeTechMin);

			sharedPrefsEditor.putInt("motionGravTechMax", this.motionGravTechMax);

			sharedPrefsEditor.putInt("motionTimeTechMax", this.motionTimeTechMax);

			sharedPrefsEditor.putInt("motionGravAdvMin", this.motionGravAdvMin);

			sharedPrefsEditor.putInt("motionTimeAdvMin", this.motionTimeAdvMin);

			sharedPrefsEditor.putInt("motionGravAdvMax", this.motionGravAdvMax);

			sharedPrefsEditor.putInt("motionTimeAdvMax", this.motionTimeAdvMax);

			sharedPrefsEditor.putFloat("motionGravSet", this.motionGravSet);

			sharedPrefsEditor.putInt("motionTimeSet", this.motionTimeSet);

			sharedPrefsEditor.putBoolean("impactCheckOn", this.impactCheckOn);

			sharedPrefsEditor.putInt("impactGravTechMin", this.impactGravTechMin);

			sharedPrefsEditor.putInt("impactTimeTechMin", this.impactTimeTechMin);

			sharedPrefsEditor.putInt("impactGravTechMax", this.impactGravTechMax);

			sharedPrefsEditor.putInt("impactTimeTechMax", this.impactTimeTechMax);

			sharedPrefsEditor.putInt("impactGravAdvMin", this.impactGravAdvMin);

			sharedPrefsEditor.putInt("impactTimeAdvMin", this.impactTimeAdvMin);

			sharedPrefsEditor.putInt("impactGravAdvMax", this.impactGravAdvMax);

			sharedPrefsEditor.putInt("impactTimeAdvMax", this.impactTimeAdvMax);

			sharedPrefsEditor.putFloat("impactGravSet", this.impactGravSet);

			sharedPrefsEditor.putInt("impactTimeSet", this.impactTimeSet);

			sharedPrefsEditor.putBoolean("freefallCheckOn", this.freefallCheckOn);

			sharedPrefsEditor.putInt("freefallGravTechMin", this.freefallGravTechMin);

			sharedPrefsEditor.putInt("freefallTimeTechMin", this.freefallTimeTechMin);

			sharedPrefsEditor.putInt("freefallGravTechMax", this.freefallGravTechMax);

			sharedPrefsEditor.putInt("freefallTimeTechMax", this.freefallTimeTechMax);

			sharedPrefsEditor.putInt("freefallGravAdvMin", this.freefallGravAdvMin);

			sharedPrefsEditor.putInt("freefallTimeAdvMin", this.freefallTimeAdvMin);

			sharedPrefsEditor.putInt("freefallGravAdvMax", this.freefallGravAdvMax);

			sharedPrefsEditor.putInt("freefallTimeAdvMax", this.freefallTimeAdvMax);

			sharedPrefsEditor.putFloat("freefallGravSet", this.freefallGravSet);

			sharedPrefsEditor.putInt("freefallTimeSet", this.freefallTimeSet);

			sharedPrefsEditor.putBoolean("angleCheckOn", this.angleCheckOn);

			sharedPrefsEditor.putInt("angleDegreeTechMin", this.angleDegreeTechMin);

			sharedPrefsEditor.putInt("angleTimeTechMin", this.angleTimeTechMin);

			sharedPrefsEditor.putInt("angleDegreeTechMax", this.angleDegreeTechMax);

			sharedPrefsEditor.putInt("angleTimeTechMax", this.angleTimeTechMax);

			sharedPrefsEditor.putFloat("angleDegreeSet", this.angleDegreeSet);

			sharedPrefsEditor.putInt("angleTimeSet", this.angleTimeSet);

			// Keys SmsWaitOn, SmsOn, PhoneOn and TransientIsAlert are capitalized. They must match
			// the load side character for character.
			sharedPrefsEditor.putBoolean("SmsWaitOn", this.getSmsWaitOn());

			sharedPrefsEditor.putBoolean("SmsOn", this.getSmsOn());

			sharedPrefsEditor.putBoolean("PhoneOn", this.getPhoneOn());

			sharedPrefsEditor.putBoolean("TransientIsAlert", this.getTransientIsAlert());

			sharedPrefsEditor.putBoolean("TransientIsTriggeredFromBroadcast",
					this.getTransientIsTriggeredFromBroadcast());

			// The key here is smsWaitDuation with a lowercase s, unlike the field name.
			// LoadSharedPrefs uses the same lowercase key.
			sharedPrefsEditor.putInt("smsWaitDuation", this.SmsWaitDuation);

			sharedPrefsEditor.putBoolean("emergencyTestSendToServer", this.emergencyTestSendToServer);

			sharedPrefsEditor.putString("emergencyTestMessage", this.emergencyTestMessage);

			sharedPrefsEditor.putBoolean("tragRichtungVertikal", this.tragRichtungVertikal);

			sharedPrefsEditor.putBoolean("expertMode", this.expertMode);

			sharedPrefsEditor.putBoolean("isAlarmPossible", this.isAlarmPossible);

			sharedPrefsEditor.putBoolean("tabRecordingVisible", this.tabRecordingVisible);

			sharedPrefsEditor.putBoolean("tabTestVisible", this.tabTestVisible);

			sharedPrefsEditor.putBoolean("tabInfoVisible", this.tabInfoVisible);

			sharedPrefsEditor.putBoolean("tabSettingsVisible", this.tabSettingsVisible);

			sharedPrefsEditor.putBoolean("tTabEmergencyVisible", this.tTabEmergencyVisible);

			// The key transientIsEmergency is lowercase, unlike TransientIsAlert above.
			sharedPrefsEditor.putBoolean("transientIsEmergency", this.getTransientIsEmergency());

			sharedPrefsEditor.putBoolean("transientIsHangUp", this.getTransientIsHangUp());

			sharedPrefsEditor.putBoolean("isAlarmReset", this.getIsAlarmReset());

			sharedPrefsEditor.putBoolean("isAppFinish", this.getIsAppFinish());

			sharedPrefsEditor.putBoolean("transientPhoneMsgEnabled", this.getTransientPhoneMsgEnabled());

			sharedPrefsEditor.putInt("preAlarmDurationButtonSet", this.preAlarmDurationButtonSet);

			sharedPrefsEditor.putInt("preAlarmDurationTestSet", this.preAlarmDurationTestSet);

			sharedPrefsEditor.putInt("preAlarmDurationTestButtonSet", this.preAlarmDurationTestButtonSet);

			sharedPrefsEditor.putString("wifiAccessPointsContainer", this.wifiAccessPointsContainer);

			sharedPrefsEditor.putInt("gsmSignalTimeMin", this.gsmSignalTimeMin);

			sharedPrefsEditor.putInt("gsmSignalStrengthPercent", this.gsmSignalStrengthPercent);

			sharedPrefsEditor.putInt("testAlertState", this.testAlertState);

			sharedPrefsEditor.putInt("emergencyAlertState", this.emergencyAlertState);

			sharedPrefsEditor.putInt("sensorHandling", this.sensorHandling);

			sharedPrefsEditor.putInt("debugMode", this.debugMode);

			sharedPrefsEditor.putBoolean("isSensorAlarm", this.isSensorAlarm);

			sharedPrefsEditor.putString("eventInfo", this.eventInfo);

			// These lines omit the this. prefix but write the same fields.
			sharedPrefsEditor.putBoolean("alarmCanceled", alarmCanceled);

			sharedPrefsEditor.putBoolean("screenOff", screenOff);

			sharedPrefsEditor.putBoolean("isAlarm", isAlarm);

			sharedPrefsEditor.putBoolean("zeitAlarm", zeitAlarm);

			sharedPrefsEditor.putBoolean("resetZeitalarm", resetZeitalarm);

			sharedPrefsEditor.putString("currentTab", currentTab);

			sharedPrefsEditor.putInt("gpsIntervall", gpsIntervall);

			sharedPrefsEditor.putInt("gpsMinTime", gpsMinTime);

			sharedPrefsEditor.putString("layoutMode", this.layoutMode);

			sharedPrefsEditor.putInt("versionUpdate", this.versionUpdate);

			sharedPrefsEditor.putString("sensorInfo", this.sensorInfo);

			sharedPrefsEditor.putString("sensorMode", this.sensorMode);

			sharedPrefsEditor.putFloat("sensorAbsolutGravityValue", this.sensorAbsolutGravityValue);

			sharedPrefsEditor.putFloat("impactThreshold", this.impactThreshold);

			sharedPrefsEditor.putFloat("angleThreshold", this.angleThreshold);

			// The field frefallThreshold is saved under the key freefallThreshold. LoadSharedPrefs
			// reads that same key.
			sharedPrefsEditor.putFloat("freefallThreshold", this.frefallThreshold);

			sharedPrefsEditor.putFloat("motionThreshold", this.motionThreshold);

			sharedPrefsEditor.putBoolean("alarmCancelNotification", this.alarmCancelNotification);

			sharedPrefsEditor.putFloat("motionResetThreshold", this.motionResetThreshold);

			sharedPrefsEditor.putInt("motionResetVibrationDelayed", this.motionResetVibrationDelayed);

			sharedPrefsEditor.putFloat("motionResetVibrationAngle", this.motionResetVibrationAngle);

			sharedPrefsEditor.putString("motionResetMode", this.motionResetMode);

			sharedPrefsEditor.putBoolean("isMotionAlert", this.isMotionAlert);

			sharedPrefsEditor.putFloat("motionPreAlertStartTime", this.motionPreAlertStartTime);

			sharedPrefsEditor.putBoolean("isMotionResetOverAngle", this.isMotionResetOverAngle);

			sharedPrefsEditor.putInt("motionResetVibrationAngleTime", this.motionResetVibrationAngleTime);

			sharedPrefsEditor.putBoolean("notrufTasteAnzeigen", this.notrufTasteAnzeigen);

			sharedPrefsEditor.putBoolean("testNotrufTasteAnzeigen", this.testNotrufTasteAnzeigen);

			sharedPrefsEditor.putString("updateVersionsNr", this.updateVersionsNr);

			sharedPrefsEditor.putBoolean("isScreenCheck", this.isScreenCheck);

			sharedPrefsEditor.putBoolean("bleCheckOn", this.bleCheckOn);

			// The field _bleCheckInterval is saved under bleCheckInterval, without the underscore.
			// The tracking keys below drop it the same way.
			sharedPrefsEditor.putInt("bleCheckInterval", this._bleCheckInterval);

			sharedPrefsEditor.putBoolean("startupModeOn", this.startupModeOn);

			sharedPrefsEditor.putBoolean("bleSilentAlarmOn", this.bleSilentAlarmOn);

			sharedPrefsEditor.putInt("trackingMilliseconds", this._trackingMilliseconds);

			sharedPrefsEditor.putInt("trackingMetersDiff", this._trackingMetersDiff);

			// commit writes synchronously and returns a boolean. That result is not checked here,
			// so callers get no outcome from this method.
			sharedPrefsEditor.commit();
		}
		catch (Exception e)
		{
			// Prints the stack trace and returns normally, so the caller cannot tell a failed save
			// from a successful one.
			e.printStackTrace();
		}
	}

	/**
	 * Removes every key from the preference file and commits. The fields of this object keep their
	 * values, so a later SaveSharedPrefs writes them back. Any exception is swallowed without
	 * output.
	 */
	public void ClearSharedPrefs(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("ch.elverix.nothilfe.app",
					Application.MODE_PRIVATE);

			SharedPreferences.Editor sharedPrefsEditor = prefs.edit();

			sharedPrefsEditor.clear();

			sharedPrefsEditor.commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Replaces each field with the stored value when its key exists and otherwise keeps the
	 * field's current value. On a first run or after ClearSharedPrefs the defaults stay, for
	 * example sensorHandling 2 and currentTab "Empty". Returns this for chaining.
	 */
	public MobileConfiguration LoadSharedPrefs(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("ch.elverix.nothilfe.app",
					Application.MODE_PRIVATE);

			// A key stored with a different type makes the typed getter throw ClassCastException.
			// The empty catch then ends loading, so fields above that point are loaded and fields
			// below keep their prior values.
			this.versionsNr = prefs.getString("versionsNr", versionsNr);

			this.freischaltKey = prefs.getString("freischaltKey", freischaltKey);

			this.profilTyp = prefs.getString("profilTyp", profilTyp);

			this.eMail = prefs.getString("eMail", eMail);

			// The current Boolean is unboxed as the default argument, so a null field throws here
			// and stops the load the same way.
			this.batteryCheckOn = prefs.getBoolean("batteryCheckOn", batteryCheckOn);

			this.wiFiCheckOn = prefs.getBoolean("wiFiCheckOn", wiFiCheckOn);

			this.wiFiSetOnEveryTime = prefs.getBoolean("wiFiSetOnEveryTime", wiFiSetOnEveryTime);

			this.wiFiPriorTogps = prefs.getInt("wiFiPriorTogps", wiFiPriorTogps);

			this.wiFiSetOffWhenNoMove = prefs.getBoolean("wiFiSetOffWhenNoMove", wiFiSetOffWhenNoMove);

			this.wiFiCheckInterval = prefs.getInt("wiFiCheckInterval", wiFiCheckInterval);

			this.wiFiMaxSearchTime = prefs.getInt("wiFiMaxSearchTime", wiFiMaxSearchTime);

			this.wiFiAccuracy = prefs.getInt("wiFiAccuracy", wiFiAccuracy);

			this.wiFiLostSound = prefs.getString("wiFiLostSound", wiFiLostSound);

			this.wiFiTimeStamp = prefs.getBoolean("wiFiTimeStamp", wiFiTimeStamp);

			this.wiFiSSID1 = prefs.getString("wiFiSSID1", wiFiSSID1);
			this.wiFiBSSID1 = prefs.getString("wiFiBSSID1", wiFiBSSID1);
			this.wiFiIntensity1 = prefs.getString("wiFiIntensity1", wiFiIntensity1);

			this.wiFiSSID2 = prefs.getString("wiFiSSID2", wiFiSSID2);
			this.wiFiBSSID2 = prefs.getString("wiFiBSSID2", wiFiBSSID2);
			this.wiFiIntensity2 = prefs.getString("wiFiIntensity2", wiFiIntensity2);

			this.wiFiSSID3 = prefs.getString("wiFiSSID3", wiFiSSID3);
			this.wiFiBSSID3 = prefs.getString("wiFiBSSID3", wiFiBSSID3);
			this.wiFiIntensity3 = prefs.getString("wiFiIntensity3", wiFiIntensity3);

			this.gpsCheckOn = prefs.getBoolean("gpsCheckOn", gpsCheckOn);

			this.gpsSetOnEveryTime = prefs.getBoolean("gpsSetOnEveryTime", gpsSetOnEveryTime);

			this.gpsSetOffWhenNoMove = prefs.getBoolean("gpsSetOffWhenNoMove", gpsSetOffWhenNoMove);

			this.gpsSetOffWhenGSet = prefs.getBoolean("gpsSetOffWhenGSet", gpsSetOffWhenGSet);

			this.gpsCheckInterval = prefs.getInt("gpsCheckInterval", gpsCheckInterval);

			this.gpsMaxSearchTime = prefs.getInt("gpsMaxSearchTime", gpsMaxSearchTime);

			this.gpsAccuracy = prefs.getInt("gpsAccuracy", gpsAccuracy);

			this.gpsLostSound = prefs.getString("gpsLostSound", gpsLostSound);

			this.gpsTimeStamp = prefs.getString("gpsTimeStamp", gpsTimeStamp);

			this.gpsHeight = prefs.getBoolean("gpsHeight", gpsHeight);

			this.gpsNord = prefs.getBoolean("gpsNord", gpsNord);

			this.gpsEast = prefs.getBoolean("gpsEast", gpsEast);

			this.gsmCheckOn = prefs.getBoolean("gsmCheckOn", gsmCheckOn);

			this.gsmCheckInterval = prefs.getInt("gsmCheckInterval", gsmCheckInterval);

			this.gsmLostSound = prefs.getString("gsmLostSound", gsmLostSound);

			this.emergencyTelNr = prefs.getString("emergencyTelNr", emergencyTelNr);

			this.emergencySMSNr = prefs.getString("emergencySMSNr", emergencySMSNr);

			this.emergencyTestTelNr = prefs.getString("emergencyTestTelNr", emergencyTestTelNr);

			this.emergencyTestSMSNr = prefs.getString("emergencyTestSMSNr", emergencyTestSMSNr);

			this.emergencyTestmEmail = prefs.getString("emergencyTestmEmail", emergencyTestmEmail);

			this.emergencyCallDelay = prefs.getInt("emergencyCallDelay", emergencyCallDelay);

			this.HandsFreeEverytime = prefs.getBoolean("HandsFreeEverytime", HandsFreeEverytime);

			this.QuietAlarm = prefs.getBoolean("QuietAlarm", QuietAlarm);

			this.VibraOffPreAlarm = prefs.getBoolean("VibraOffPreAlarm", VibraOffPreAlarm);

			this.VibraOffPostAlarm = prefs.getBoolean("VibraOffPostAlarm", VibraOffPostAlarm);

			this.emergencyByIP = prefs.getString("emergencyByIP", emergencyByIP);

			this.emergencyIP = prefs.getString("emergencyIP", emergencyIP);

			this.preAlarmOn = prefs.getBoolean("preAlarmOn", preAlarmOn);

			this.preAlarmDurationTechMin = prefs.getInt("preAlarmDurationTechMin", preAlarmDurationTechMin);

			this.preAlarmDurationTechMax = prefs.getInt("preAlarmDurationTechMax", preAlarmDurationTechMax);

			this.preAlarmDurationSet = prefs.getInt("preAlarmDurationSet", preAlarmDurationSet);

			this.preAlarmSoundOn = prefs.getBoolean("preAlarmSoundOn", preAlarmSoundOn);

			this.preAlarmSoundVibrationOn = prefs.getBoolean("preAlarmSoundVibrationOn",
					preAlarmSoundVibrationOn);

			this.postAlarmOn = prefs.getBoolean("postAlarmOn", postAlarmOn);

			this.postAlarmDurationSet = prefs.getInt("postAlarmDurationSet", postAlarmDurationSet);

			this.postAlarmDurationTechMin = prefs.getInt("postAlarmDurationTechMin", postAlarmDurationTechMin);

			this.postAlarmDurationTechMax = prefs.getInt("postAlarmDurationTechMax", postAlarmDurationTechMax);

			this.postAlarmSoundOn = prefs.getBoolean("postAlarmSoundOn", postAlarmSoundOn);

			this.postAlarmSoundVibrationOn = prefs.getBoolean("postAlarmSoundVibrationOn",
					postAlarmSoundVibrationOn);

			this.timerAlarmOn = prefs.getBoolean("timerAlarmOn", timerAlarmOn);

			this.timerAlarmDurationTechMin = prefs.getInt("timerAlarmDurationTechMin", timerAlarmDurationTechMin);

			this.timerAlarmDurationTechMax = prefs.getInt("timerAlarmDurationTechMax", timerAlarmDurationTechMax);

			this.timerAlarmDurationSet = prefs.getInt("timerAlarmDurationSet", timerAlarmDurationSet);

			this.timerAlarmSound = prefs.getString("timerAlarmSound", timerAlarmSound);

			this.motionCheckOn = prefs.getBoolean("motionCheckOn", motionCheckOn);

			this.motionGravTechMin = prefs.getInt("motionGravTechMin", motionGravTechMin);

			this.motionTimeTechMin = prefs.getInt("motionTimeTechMin", motionTimeTechMin);

			this.motionGravTechMax = prefs.getInt("motionGravTechMax", motionGravTechMax);

			this.motionTimeTechMax = prefs.getInt("motionTimeTechMax", motionTimeTechMax);

			this.motionGravAdvMin = prefs.getInt("motionGravAdvMin", motionGravAdvMin);

			this.motionTimeAdvMin = prefs.getInt("motionTimeAdvMin", motionTimeAdvMin);

			this.motionGravAdvMax = prefs.getInt("motionGravAdvMax", motionGravAdvMax);

			this.motionTimeAdvMax = prefs.getInt("motionTimeAdvMax", motionTimeAdvMax);

			// getFloat is paired with putFloat for the float Set values. Reading one of these with
			// getInt would throw a ClassCastException.
			this.motionGravSet = prefs.getFloat("motionGravSet", motionGravSet);

			this.motionTimeSet = prefs.getInt("motionTimeSet", motionTimeSet);

			this.impactCheckOn = prefs.getBoolean("impactCheckOn", impactCheckOn);

			this.impactGravTechMin = prefs.getInt("impactGravTechMin", impactGravTechMin);

			this.impactTimeTechMin = prefs.getInt("impactTimeTechMin", impactTimeTechMin);

			this.impactGravTechMax = prefs.getInt("impactGravTechMax", impactGravTechMax);

			this.impactTimeTechMax = prefs.getInt("impactTimeTechMax", impactTimeTechMax);

			this.impactGravAdvMin = prefs.getInt("impactGravAdvMin", impactGravAdvMin);

			this.impactTimeAdvMin = prefs.getInt("impactTimeAdvMin", impactTimeAdvMin);

			this.impactGravAdvMax = prefs.getInt("impactGravAdvMax", impactGravAdvMax);

			this.impactTimeAdvMax = prefs.getInt("impactTimeAdvMax", impactTimeAdvMax);

			this.impactGravSet = prefs.getFloat("impactGravSet", impactGravSet);

			this.impactTimeSet = prefs.getInt("impactTimeSet", impactTimeSet);

			this.freefallCheckOn = prefs.getBoolean("freefallCheckOn", freefallCheckOn);

			this.freefallGravTechMin = prefs.getInt("freefallGravTechMin", freefallGravTechMin);

			this.freefallTimeTechMin = prefs.getInt("freefallTimeTechMin", freefallTimeTechMin);

			this.freefallGravTechMax = prefs.getInt("freefallGravTechMax", freefallGravTechMax);

			this.freefallTimeTechMax = prefs.getInt("freefallTimeTechMax", freefallTimeTechMax);

			this.freefallGravAdvMin = prefs.getInt("freefallGravAdvMin", freefallGravAdvMin);

			this.freefallTimeAdvMin = prefs.getInt("freefallTimeAdvMin", freefallTimeAdvMin);

			this.freefallGravAdvMax = prefs.getInt("freefallGravAdvMax", freefallGravAdvMax);

			this.freefallTimeAdvMax = prefs.getInt("freefallTimeAdvMax", freefallTimeAdvMax);

			this.freefallGravSet = prefs.getFloat("freefallGravSet", freefallGravSet);

			this.freefallTimeSet = prefs.getInt("freefallTimeSet", freefallTimeSet);

			this.angleCheckOn = prefs.getBoolean("angleCheckOn", angleCheckOn);

			this.angleDegreeTechMin = prefs.getInt("angleDegreeTechMin", angleDegreeTechMin);

			this.angleTimeTechMin = prefs.getInt("angleTimeTechMin", angleTimeTechMin);

			this.angleDegreeTechMax = prefs.getInt("angleDegreeTechMax", angleDegreeTechMax);

			this.angleTimeTechMax = prefs.getInt("angleTimeTechMax", angleTimeTechMax);

			this.angleDegreeSet = prefs.getFloat("angleDegreeSet", angleDegreeSet);

			this.angleTimeSet = prefs.getInt("angleTimeSet", angleTimeSet);

			// Goes through the setters with the getters as fallback. The result is the same as the
			// direct assignments used elsewhere.
			this.setSmsWaitOn(prefs.getBoolean("SmsWaitOn", this.getSmsWaitOn()));

			this.setSmsOn(prefs.getBoolean("SmsOn", this.getSmsOn()));

			this.setPhoneOn(prefs.getBoolean("PhoneOn", this.getPhoneOn()));

			this.setTransientIsAlert(prefs.getBoolean("TransientIsAlert", this.getTransientIsAlert()));

			this.setTransientIsTriggeredFromBroadcast(
					prefs.getBoolean("TransientIsTriggeredFromBroadcast", this.getTransientIsTriggeredFromBroadcast()));

			// Reads the lowercase key smsWaitDuation that SaveSharedPrefs wrote.
			this.SmsWaitDuation = prefs.getInt("smsWaitDuation", SmsWaitDuation);

			this.emergencyTestSendToServer = prefs.getBoolean("emergencyTestSendToServer",
					this.emergencyTestSendToServer);

			this.emergencyTestMessage = prefs.getString("emergencyTestMessage", this.emergencyTestMessage);

			this.tragRichtungVertikal = prefs.getBoolean("tragRichtungVertikal", this.tragRichtungVertikal);

			this.expertMode = prefs.getBoolean("expertMode", this.expertMode);

			this.isAlarmPossible = prefs.getBoolean("isAlarmPossible", this.isAlarmPossible);

			this.tabRecordingVisible = prefs.getBoolean("tabRecordingVisible", this.tabRecordingVisible);

			this.tabTestVisible = prefs.getBoolean("tabTestVisible", this.tabTestVisible);

			this.tabInfoVisible = prefs.getBoolean("tabInfoVisible", this.tabInfoVisible);

			this.tabSettingsVisible = prefs.getBoolean("tabSettingsVisible", this.tabSettingsVisible);

			this.tTabEmergencyVisible = prefs.getBoolean("tTabEmergencyVisible", this.tTabEmergencyVisible);

			this.setTransientIsEmergency(prefs.getBoolean("transientIsEmergency", this.getTransientIsEmergency()));

			this.setTransientIsHangUp(prefs.getBoolean("transientIsHangUp", this.getTransientIsHangUp()));

			this.setIsAlarmReset(prefs.getBoolean("isAlarmReset", this.getIsAlarmReset()));

			this.setIsAppFinish(prefs.getBoolean("isAppFinish", this.getIsAppFinish()));

			this.setTransientPhoneMsgEnabled(
					prefs.getBoolean("transientPhoneMsgEnabled", this.getTransientPhoneMsgEnabled()));

			this.preAlarmDurationButtonSet = prefs.getInt("preAlarmDurationButtonSet",
					this.preAlarmDurationButtonSet);

			this.preAlarmDurationTestSet = prefs.getInt("preAlarmDurationTestSet", this.preAlarmDurationTestSet);

			this.preAlarmDurationTestButtonSet = prefs.getInt("preAlarmDurationTestButtonSet",
					this.preAlarmDurationTestButtonSet);

			this.wifiAccessPointsContainer = prefs.getString("wifiAccessPointsContainer",
					this.wifiAccessPointsContainer);

			this.gsmSignalTimeMin = prefs.getInt("gsmSignalTimeMin", this.gsmSignalTimeMin);

			this.gsmSignalStrengthPercent = prefs.getInt("gsmSignalStrengthPercent",
					this.gsmSignalStrengthPercent);

			this.testAlertState = prefs.getInt("testAlertState", this.testAlertState);

			this.emergencyAlertState = prefs.getInt("emergencyAlertState", this.emergencyAlertState);

			this.sensorHandling = prefs.getInt("sensorHandling", this.sensorHandling);

			this.debugMode = prefs.getInt("debugMode", this.debugMode);

			this.isSensorAlarm = prefs.getBoolean("isSensorAlarm", this.isSensorAlarm);

			this.eventInfo = prefs.getString("eventInfo", this.eventInfo);

			this.alarmCanceled = prefs.getBoolean("alarmCanceled", alarmCanceled);

			this.screenOff = prefs.getBoolean("screenOff", screenOff);

			this.isAlarm = prefs.getBoolean("isAlarm", this.isAlarm);

			this.zeitAlarm = prefs.getBoolean("zeitAlarm", this.zeitAlarm);

			this.resetZeitalarm = prefs.getBoolean("resetZeitalarm", this.resetZeitalarm);

			this.currentTab = prefs.getString("currentTab", this.currentTab);

			this.gpsIntervall = prefs.getInt("gpsIntervall", gpsIntervall);

			this.gpsMinTime = prefs.getInt("gpsMinTime", gpsMinTime);

			this.layoutMode = prefs.getString("layoutMode", this.layoutMode);

			this.versionUpdate = prefs.getInt("versionUpdate", this.versionUpdate);

			this.sensorInfo = prefs.getString("sensorInfo", this.sensorInfo);

			this.sensorMode = prefs.getString("sensorMode", this.sensorMode);

			this.sensorAbsolutGravityValue = prefs.getFloat("sensorAbsolutGravityValue",
					this.sensorAbsolutGravityValue);

			this.impactThreshold = prefs.getFloat("impactThreshold", this.impactThreshold);

			this.angleThreshold = prefs.getFloat("angleThreshold", this.angleThreshold);

			// Reads the key freefallThreshold into the field frefallThreshold, matching the save
			// side.
			this.frefallThreshold = prefs.getFloat("freefallThreshold", this.frefallThreshold);

			this.motionThreshold = prefs.getFloat("motionThreshold", this.motionThreshold);

			this.alarmCancelNotification = prefs.getBoolean("alarmCancelNotification",
					this.alarmCancelNotification);

			this.motionResetThreshold = prefs.getFloat("motionResetThreshold", this.motionResetThreshold);

			this.motionResetVibrationDelayed = prefs.getInt("motionResetVibrationDelayed",
					this.motionResetVibrationDelayed);

			this.motionResetVibrationAngle = prefs.getFloat("motionResetVibrationAngle",
					this.motionResetVibrationAngle);

			this.motionResetMode = prefs.getString("motionResetMode", this.motionResetMode);

			this.isMotionAlert = prefs.getBoolean("isMotionAlert", this.isMotionAlert);

			this.motionPreAlertStartTime = prefs.getFloat("motionPreAlertStartTime",
					this.motionPreAlertStartTime);

			this.isMotionResetOverAngle = prefs.getBoolean("isMotionResetOverAngle",
					this.isMotionResetOverAngle);

			this.motionResetVibrationAngleTime = prefs.getInt("motionResetVibrationAngleTime",
					this.motionResetVibrationAngleTime);

			this.notrufTasteAnzeigen = prefs.getBoolean("notrufTasteAnzeigen", this.notrufTasteAnzeigen);

			this.testNotrufTasteAnzeigen = prefs.getBoolean("testNotrufTasteAnzeigen",
					this.testNotrufTasteAnzeigen);

			this.updateVersionsNr = prefs.getString("updateVersionsNr", this.updateVersionsNr);

			this.isScreenCheck = prefs.getBoolean("isScreenCheck", this.isScreenCheck);

			this.bleCheckOn = prefs.getBoolean("bleCheckOn", this.bleCheckOn);

			// Falls back to the current interval, which is 900000 on a fresh object.
			this._bleCheckInterval = prefs.getInt("bleCheckInterval", this._bleCheckInterval);

			this.startupModeOn = prefs.getBoolean("startupModeOn", this.startupModeOn);

			this.bleSilentAlarmOn = prefs.getBoolean("bleSilentAlarmOn", this.bleSilentAlarmOn);

			this._trackingMilliseconds = prefs.getInt("trackingMilliseconds", this._trackingMilliseconds);

			this._trackingMetersDiff = prefs.getInt("trackingMetersDiff", this._trackingMetersDiff);
		}
		catch (Exception e)
		{
		}

		// Returns this even after a swallowed exception. The object may then be only partly
		// loaded.
		return this;
	}

	// Motion

	public float getMotionResetThreshold()
	{
		// Returns the private float that only the persistence methods and setMotionResetThreshold
		// change.
		return motionResetThreshold;
	}

	public void setMotionResetThreshold(float motionResetThreshold)
	{
		this.motionResetThreshold = motionResetThreshold;
	}

	public int getMotionResetVibrationDelayed()
	{
		return motionResetVibrationDelayed;
	}

	/**
	 * Stores the int as given. It is parcelled right after motionResetThreshold.
	 */
	public void setMotionResetVibrationDelayed(int motionResetVibrationDelayed)
	{
		this.motionResetVibrationDelayed = motionResetVibrationDelayed;
	}

	public float getMotionResetVibrationAngle()
	{
		return motionResetVibrationAngle;
	}

	public void setMotionResetVibrationAngle(float motionResetVibrationAngle)
	{
		this.motionResetVibrationAngle = motionResetVibrationAngle;
	}

	public String getMotionResetMode()
	{
		return motionResetMode;
	}

	/**
	 * Any string, including null, is stored. It is parcelled with writeString after
	 * motionResetVibrationAngle.
	 */
	public void setMotionResetMode(String motionResetMode)
	{
		this.motionResetMode = motionResetMode;
	}

	/**
	 * Reads isMotionAlert, saved under the key isMotionAlert.
	 */
	public Boolean getMotionAlert()
	{
		return isMotionAlert;
	}

	public void setMotionAlert(Boolean motionAlert)
	{
		isMotionAlert = motionAlert;
	}

	/**
	 * Returns the constant 1, independent of versionsNr, updateVersionsNr and versionUpdate. None
	 * of the persistence methods write it.
	 */
	public int getVersion()
	{
		return 1;
	}
}
