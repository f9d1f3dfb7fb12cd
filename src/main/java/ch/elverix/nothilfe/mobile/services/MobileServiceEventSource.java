/*
 * Enumerates four event sources, pairing test-alarm names with alarm names.
 */
package ch.elverix.nothilfe.mobile.services;

public enum MobileServiceEventSource
{
    TestAlarm,
    Alarm,
    OnTestAlarm,
    OnAlarm
}
