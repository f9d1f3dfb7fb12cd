/*
 * Holds one stopped flag for each AlarmServiceStateNames value, and every flag starts as true.
 * SetStop writes a flag by name and IsStop reads it back.
 */
package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

public class AlarmServiceState {
    /**
     * The flags are boxed Boolean, so SetStop can store null, and IsStop then returns null to a
     * caller that may unbox it.
     */
    private Boolean isStoppedPreAlert = true;
    private Boolean isStoppedPostAlert = true;
    private Boolean isStoppedWaitForSms = true;
    private Boolean isStoppedPhoneStarter = true;

    public AlarmServiceState() {

    }

    public void SetStop(AlarmServiceStateNames name, Boolean stopped) {
        switch (name) {
            case PreAlert:
                isStoppedPreAlert = stopped;
                break;
            case PostAlert:
                isStoppedPostAlert = stopped;
                break;
            case PhoneStarter:
                isStoppedPhoneStarter = stopped;
                break;
            case WaitForSms:
                isStoppedWaitForSms = stopped;
                break;
        }
    }


    public Boolean IsStop(AlarmServiceStateNames name) {
        switch (name) {
            case PreAlert:
                return isStoppedPreAlert;
            case PostAlert:
                return isStoppedPostAlert;
            case PhoneStarter:
                return isStoppedPhoneStarter;
            case WaitForSms:
                return isStoppedWaitForSms;
        }
        // No name reaches this line, because all four cases return. A null name throws at the
        // switch before it gets here.
        return false;
    }
}
