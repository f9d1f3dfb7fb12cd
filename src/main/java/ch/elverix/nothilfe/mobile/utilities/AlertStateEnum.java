/*
 * Lifecycle states of a background request, from never invoked through finished.
 */
package ch.elverix.nothilfe.mobile.utilities;

public enum AlertStateEnum {
	NotInvoked,
	Started,
	Success,
	Failed,
	Finished
}
