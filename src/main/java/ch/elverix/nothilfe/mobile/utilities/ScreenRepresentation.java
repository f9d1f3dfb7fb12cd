package ch.elverix.nothilfe.mobile.utilities;

/**
 * Two screen layout choices: Standard and RugGearBig.
 */
public enum ScreenRepresentation  {
    Standard,
    RugGearBig
}
