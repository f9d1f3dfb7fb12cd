/*
 * Declares an empty public class with no fields or methods.
 */
package ch.elverix.nothilfe.mobile.Security;

public class ElveRixPermissions
{
}
