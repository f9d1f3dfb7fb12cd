/*
 * Declares eight constants, in order from Start through Beenden.
 */
package ch.elverix.nothilfe.mobile.utilities;

public enum NothilfeTexteAuswahl {
    Start,
	Voralarm,
    SMS,
    Verbindung,
    Gespraech,
    Aufgelegt,
    Nahortung,
    Beenden
}
