/*
 * The four flag names that AlarmServiceState switches on.
 */
package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

public enum AlarmServiceStateNames
    {
        PreAlert, PostAlert, PhoneStarter, WaitForSms
    }
