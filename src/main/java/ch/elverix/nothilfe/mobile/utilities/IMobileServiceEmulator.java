/*
 * Declares the two calls, Start and Invoke, that emulator implementations provide.
 */
package ch.elverix.nothilfe.mobile.utilities;

public interface IMobileServiceEmulator {

    void Start();

    void Invoke();
}
