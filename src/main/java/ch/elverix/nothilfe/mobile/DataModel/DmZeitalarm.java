/*
 * Keeps the state of a timed alarm (creation time, pre-alarm time, flags, message and device
 * number) and mirrors every change into one private SharedPreferences file. Constructing with a
 * Context loads the stored values, while a Parcel-built instance takes its values from the parcel
 * and uses the context saved by the last context-built instance. CountDown rereads the
 * preferences, compares the current time with alarmCreated and alarmAb, marks the pre-alarm once
 * time is up, and returns a DtoZeitalarmAnzeige with the text and the coloured quarter. All
 * preference and parcel access is serialized on one static lock.
 */
package ch.elverix.nothilfe.mobile.DataModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Alarm state model. Every setter writes its value straight to the preferences file
 * "ch.elverix.nothilfe.app.zeitalarm", and Refresh reads it back, so all instances share one
 * stored state.
 */
public class DmZeitalarm  extends Application implements Parcelable {
	/**
	 * Static, so it serializes preference reads, writes and parcel packing across all instances in
	 * the process, not just within one object.
	 */
	private static final Object lock = new Object();

	/**
	 * Android looks up this static field by name when unpacking; createFromParcel delegates to the
	 * Parcel constructor, which reads the fields in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<DmZeitalarm> CREATOR = new Parcelable.Creator<DmZeitalarm>() {
		
		@Override
		public DmZeitalarm[] newArray(int size) {
			return new DmZeitalarm[size];
		}
		
		@Override
		public DmZeitalarm createFromParcel(Parcel source) {
			return new DmZeitalarm(source);
		}
	};

	/**
	 * The three dates start at construction time, and Refresh passes the current values as
	 * defaults, so they keep that value until a stored one exists.
	 */
	private Date    alarmCreated=Calendar.getInstance().getTime();
	private Date    alarmAb=Calendar.getInstance().getTime();
	private Date    transferedAlarmAb=Calendar.getInstance().getTime();
	private Boolean isTimeSet=false;
	private Boolean isAlarm=false;
	private Boolean isTest=false;
	private int     voralarmMinuten=4;
	private Boolean isVoralarm=false;
	private String  imeiNr="";
	private String  sendMessage="";
	private Boolean voralarmAktiv=false;

	/**
	 * Null when built with a null context, or from a parcel before any context-built instance ran;
	 * then every preference call throws inside its try block and only prints a stack trace.
	 */
	Context mContext;

	// Application context of the last instance built with a context; used for parcel instances.
	private static Context appContext;
	
	// Constructor.
	public DmZeitalarm(Context context) {
		this.mContext = context;
		if (context != null && context.getApplicationContext() != null) {
			appContext = context.getApplicationContext();
		}
		// Now we read the stuff from the SharedPreferences to the Model
		Refresh();
	}
	
	/**
	 * Fields come only from the parcel; preferences are not read here, so this instance can differ
	 * from stored state until CountDown or Refresh runs.
	 */
	public DmZeitalarm(Parcel in) {
		this.mContext = appContext;
		readFromParcel(in);	// No refresh
	}

	public Boolean getVoralarmAktiv() {
		return voralarmAktiv;
	}

	public void setVoralarmAktiv(Boolean voralarmAktiv) {
		this.voralarmAktiv = voralarmAktiv;
		Save("voralarmAktiv", this.voralarmAktiv);
	}

	public String getSendMessage() {
		return sendMessage;
	}
	
	public void setSendMessage(String sendMessage) {
		this.sendMessage=sendMessage;		
		Save("sendMessage", this.sendMessage);
	}

	public String getImeiNr() {
		return imeiNr;
	}
	
	public void setImeiNr(String imeiNr) {
		this.imeiNr=imeiNr;		
		Save("imeiNr", this.imeiNr);
	}

	public Boolean getVoralarm() {
		return isVoralarm;
	}

	public void setVoralarm(Boolean isVoralarm) {
		this.isVoralarm=isVoralarm;
		Save("isVoralarm", this.isVoralarm);						
	}

	// returns the current time.
	private Date CurrentDate() {
		return Calendar.getInstance().getTime();
	}
	
	/**
	 * Returns null when no time is set. Because Refresh runs first, in-memory values that were
	 * never stored, such as those from a parcel, are replaced by the stored ones.
	 */
	public DtoZeitalarmAnzeige CountDown() {
		long sekundenDelta;
		long sekundenTotal;
		long minutenTotal;
		long minutenDelta;
		long sekundenVergangen;
		long minutenVergangen;
		long sekundenViertel;

		// Read actual data from persitent Preferences
		Refresh();
		
		if (this.isTimeSet==false) {
			return null;
		}
		
		// Worked example: created 10:00:00 and alarmAb 10:20:00 give 1200 s total, 20 min and a
		// quarter of 300 s; at 10:07:30 elapsed is 450 s and remaining 750 s. Integer division
		// truncates to whole seconds and minutes.
		sekundenTotal    = ((alarmAb.getTime()-alarmCreated.getTime()))/1000;
		minutenTotal = sekundenTotal /60;

		sekundenViertel=sekundenTotal/4;

		// elapsed since the alarm was created
		sekundenVergangen = ((CurrentDate().getTime()-alarmCreated.getTime()))/1000;
		minutenVergangen = sekundenVergangen /60;

		// remaining until the Voralarm
		sekundenDelta = ((alarmAb.getTime()-CurrentDate().getTime()))/1000;
		minutenDelta = sekundenDelta /60;

		// Clamped so a deadline already past shows as zero rather than negative; anything below
		// one second counts as reached.
		if (sekundenDelta < 0) {
			sekundenDelta = 0;
		}

		// Voralarm
		if (sekundenDelta < 1) {
			this.setVoralarm(true);
		}

		DtoZeitalarmAnzeige al = new DtoZeitalarmAnzeige();

		if (sekundenDelta < 1) {
			// Countdown Anzeige
			al.setAnzeige("Voralarm !");
			this.setVoralarm(true);
		} else {
			long minutenAnzeige;
			double minutenantezeige;

			// round partial minutes up
			minutenantezeige=(sekundenDelta /60.0);
			minutenAnzeige = (sekundenDelta /60);
			if ((minutenantezeige-minutenAnzeige)>0) {
				if (minutenantezeige > 1) {
					minutenAnzeige++;
				}
			};

			// Caps the shown minutes at the whole alarm length: with 1230 s total, minutenTotal is
			// 20, while 1230 s remaining would round up to 21.
			if (minutenAnzeige > minutenTotal) {
				minutenAnzeige = minutenTotal;
			}
			// Countdown Anzeige
			if (minutenAnzeige >=1) {
				al.setAnzeige("Noch " + minutenAnzeige + " Minuten bis zum Voralarm");
			} else {
				al.setAnzeige("Noch " + sekundenDelta + " Sekunden ! bis zum Voralarm");
			}
			// Set only in this branch, so at the pre-alarm the result keeps its default of 0.
			al.setSekundenVerbleibend((int) sekundenDelta);
		}

		// Anzeige Rot Viertel
		if (sekundenVergangen >= sekundenViertel * 4) { // 4. Viertel rot
			al.setIntervallRed(4);
			al.setIntervallOrange(-1);
			return al;
		}

		// Anzeige 3. Viertel
		if (sekundenVergangen >= sekundenViertel * 3) { // 3. Viertel rot
			al.setIntervallRed(3);
			al.setIntervallOrange(4);
			return al;
		}

		if (sekundenVergangen >= sekundenViertel * 2) { // 2. Viertel rot
			al.setIntervallRed(2);
			al.setIntervallOrange(3);
			return al;
		}

		if (sekundenVergangen >= sekundenViertel * 1) { // 1. Viertel rot
			al.setIntervallRed(1);
			al.setIntervallOrange(2);
			return al;
		}

		// Less than one quarter has elapsed: nothing is red yet and the first quarter is orange.
		al.setIntervallRed(-1);
		al.setIntervallOrange(1);
		return al;
	}
	
	public Date getAlarmCreated() {
		return alarmCreated;
	}
	public void setAlarmCreated(Date alarmCreated) {
		this.alarmCreated = alarmCreated;
		// Dates are stored as text with second precision, so milliseconds are lost when Refresh
		// reads them back.
		Save("alarmCreated", DateToString(this.alarmCreated));
	}
	public Date getAlarmAb() {
		return alarmAb;
	}
	public void setAlarmAb(Date alarmAb) {
		this.alarmAb = alarmAb;
		Save("alarmAb", DateToString(this.alarmAb));
	}

	public Date getTransferedAlarmAb() {
		return transferedAlarmAb;
	}

	public void setTransferedAlarmAb(Date transferedAlarmAb) {
		this.transferedAlarmAb = transferedAlarmAb;
		Save("transferedAlarmAb", DateToString(this.transferedAlarmAb));
	}

	public Boolean getTimeSet() {
		return isTimeSet;
	}
	public void setTimeSet(Boolean isTimeSet) {
		this.isTimeSet = isTimeSet;
		Save("isTimeSet", this.isTimeSet);		
	}
	public Boolean getAlarm() {
		return isAlarm;
	}
	public void setAlarm(Boolean isAlarm) {
		this.isAlarm = isAlarm;
		Save("isAlarm", this.isAlarm);				
	}
	public Boolean getTest() {
		return isTest;
	}
	public void setTest(Boolean isTest) {
		this.isTest = isTest;
		Save("isTest", this.isTest);						
	}
	
	public int getVoralarmMinuten() {
		return voralarmMinuten;
	}
	
	public void setVoralarmMinuten(int voralarmMinuten) {
		this.voralarmMinuten = voralarmMinuten;
		Save("voralarmMinuten", this.voralarmMinuten);									
	}	

	/**
	 * Clears the set, alarm and pre-alarm flags in memory and in the store with one commit; dates,
	 * minutes, test flag and device number keep their stored values, and sendMessage is written
	 * back unchanged.
	 */
	public void Reset() {
		try {
            synchronized (lock) {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "ch.elverix.nothilfe.app.zeitalarm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Voralarm
                {
                    this.isTimeSet = false;
                    this.isVoralarm = false;
                    this.isAlarm = false;
                    this.voralarmAktiv=false;
                    editor.putBoolean("isTimeSet", this.isTimeSet);
                    // isTimeSet was just set to false, so false is stored under the isVoralarm and
                    // isAlarm keys as well.
                    editor.putBoolean("isVoralarm", this.isTimeSet);
                    editor.putBoolean("isAlarm", this.isTimeSet);

                    editor.putString("sendMessage", this.sendMessage);
                    editor.putBoolean("voralarmAktiv", this.voralarmAktiv);

                }
                editor.commit();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each Save overload opens the same preferences file, writes one key and commits
	 * synchronously; any exception, including one from a null context, is caught and only printed.
	 * This String overload is public, the others private.
	 */
	public void Save(String key, String value) {
		try {
            synchronized (lock) {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "ch.elverix.nothilfe.app.zeitalarm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void Save(String key, Boolean value) {
		try {
            synchronized (lock) {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "ch.elverix.nothilfe.app.zeitalarm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void Save(String key, int value) {
		try {
            synchronized (lock) {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "ch.elverix.nothilfe.app.zeitalarm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each key falls back to the current field value when absent, so on first use the field
	 * defaults remain. Dates go through StringToDate, which substitutes the current time for
	 * unparsable text.
	 */
	public void Refresh() {
		try {
            synchronized (lock) {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "ch.elverix.nothilfe.app.zeitalarm", Context.MODE_PRIVATE);
                this.alarmCreated = StringToDate(preferences.getString("alarmCreated", DateToString(this.alarmCreated)));
                this.alarmAb = StringToDate(preferences.getString("alarmAb", DateToString(this.alarmAb)));
                this.voralarmMinuten = preferences.getInt("voralarmMinuten", this.voralarmMinuten);
                this.isTimeSet = preferences.getBoolean("isTimeSet", this.isTimeSet);
                this.isAlarm = preferences.getBoolean("isAlarm", this.isAlarm);
                this.isTest = preferences.getBoolean("isTest", this.isTest);
                this.isVoralarm = preferences.getBoolean("isVoralarm", this.isVoralarm);
                this.imeiNr = preferences.getString("imeiNr", this.imeiNr);
                this.sendMessage = preferences.getString("sendMessage", this.sendMessage);
                this.transferedAlarmAb = StringToDate(preferences.getString("transferedAlarmAb", DateToString(this.transferedAlarmAb)));
                this.voralarmAktiv = preferences.getBoolean("voralarmAktiv", this.voralarmAktiv);
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes, with booleans as 1 or 0 ints. If an
	 * exception occurs, fields read so far keep their new values and the rest stay unchanged.
	 */
	public DmZeitalarm readFromParcel(Parcel in) {
		try {
            synchronized (lock) {
                this.alarmCreated = StringToDate(in.readString());
                this.alarmAb = StringToDate(in.readString());
                this.voralarmMinuten = in.readInt();
                this.isTimeSet = in.readInt() != 0 ? true : false;
                this.isAlarm = in.readInt() != 0 ? true : false;
                this.isTest = in.readInt() != 0 ? true : false;
                this.isVoralarm = in.readInt() != 0 ? true : false;
                this.imeiNr = in.readString();
                this.sendMessage = in.readString();
                this.transferedAlarmAb = StringToDate(in.readString());
                this.voralarmAktiv = in.readInt() != 0 ? true : false;
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
            synchronized (lock) {
                // The order here must match readFromParcel field for field.
                dest.writeString(DateToString(this.alarmCreated));
                dest.writeString(DateToString(this.alarmAb));
                dest.writeInt(this.voralarmMinuten);
                dest.writeInt(this.isTimeSet == true ? 1 : 0);
                dest.writeInt(this.isAlarm == true ? 1 : 0);
                dest.writeInt(this.isTest == true ? 1 : 0);
                dest.writeInt(this.isVoralarm == true ? 1 : 0);
                dest.writeString(this.imeiNr);
                dest.writeString(this.sendMessage);
                dest.writeString(DateToString(this.transferedAlarmAb));
                dest.writeInt(this.voralarmAktiv == true ? 1 : 0);
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the same pattern as StringToDate; the text carries no milliseconds or time zone, so the
	 * device's default zone applies in both directions.
	 */
	private String DateToString(Date dateToString) {
		String pattern = "dd.MM.yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(dateToString);
	}

	private Date StringToDate(String dateToParse) {			
		String pattern = "dd.MM.yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // Preset to now, so a ParseException yields the current time instead of failing; other
        // exceptions are not caught here.
        Date d=new Date();
        try {
			d = simpleDateFormat.parse(dateToParse);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return d; 		
	}
}
