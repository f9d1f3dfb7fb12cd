/*
 * Holds one CountDown result for display: the text, the remaining seconds, and the quarter numbers
 * to show red and orange, where -1 means none.
 */
package ch.elverix.nothilfe.mobile.DataModel;

public class DtoZeitalarmAnzeige {
	String anzeige;
	long intervallRed;
	long intervallOrange;
	/**
	 * Stays 0 once the pre-alarm is reached, because CountDown sets it only while time remains.
	 */
	int anzeigeVerbleibend=0;
	
	public int getSekundenVerbleibend() {
		return anzeigeVerbleibend;
	}

	public void setSekundenVerbleibend(int anzeigeVerbleibend) {
		this.anzeigeVerbleibend = anzeigeVerbleibend;
	}

	public String getAnzeige() {
		return anzeige;
	}
	
	public void setAnzeige(String anzeige) {
		this.anzeige = anzeige;
	}
	
	public long getIntervallRed() {
		return intervallRed;
	}
	
	public void setIntervallRed(long intervallRed) {
		this.intervallRed = intervallRed;
	}
	
	public long getIntervallOrange() {
		return intervallOrange;
	}
	
	public void setIntervallOrange(long intervallOrange) {
		this.intervallOrange = intervallOrange;
	}	
}
