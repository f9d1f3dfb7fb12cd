package ch.elverix.nothilfe.mobile.services;

/*
 *
 * Alarm State Maschine
 */
public enum  AlarmStates
{
    None,           // Kein Alarm aktiv, muss fuer testalarm und alarm sein
    PreAlarm,       // Vorbereitung und Senden der Alarmnachricht
    PostAlarm,      // Warten auf SMS oder naechstes eintreffen vom Sensor
    /**
     * Append new states at the end, since ordinal() and values() follow declaration order.
     */
    WaitingForPhoneHangup,
    WaitForSms
}
