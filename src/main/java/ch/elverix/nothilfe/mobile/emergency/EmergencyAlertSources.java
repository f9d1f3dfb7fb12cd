/*
 * Five alert-source values, with None for the no-source case.
 */
package ch.elverix.nothilfe.mobile.emergency;

public enum EmergencyAlertSources {
    Movement,
    Angle,
    Impact,
    User,
    None
}
