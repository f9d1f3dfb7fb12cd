package ch.elverix.nothilfe.mobile.services;

/**
 * Commands for the service handler. Test and real alarms each have parallel Start, Cancel,
 * InProgress and Stop entries.
 */
public enum MobileServiceSet
{
    StartActivityServices, // Starten der Dienste, nur beim ersten Mal beim OnCreate
    StopActivityServices,  // Stoppen der Dienste bei Beindigung der Applikation
    TestAlarmStart,        // Starten eines Alarms
    TestAlarmCancel,       // Abbrechen des Alarms
    TestAlarmInProgress,   // Der Alarm wird momentan abgearbeitet
    TestAlarmStop,         // Der Alarm ist beendet
    SendSms,     // Naechster Tick im Handler ist ein Alarm
    WaitSms,
    PhoneCall,
    Nahortung,
    CloseApp, // aus dem Callback aus dem Phone Dienst raus
    AlarmStart,        // Starten eines Alarms
    AlarmCancel,       // Abbrechen des Alarms
    AlarmInProgress,   // Der Alarm wird momentan abgearbeitet
    AlarmStop,         // Der Alarm ist beendet
    EndPhoneCall,
}
