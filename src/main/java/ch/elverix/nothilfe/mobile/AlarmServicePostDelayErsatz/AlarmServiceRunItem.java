/*
 * One delayed job: its runnable, its delay, the alarm request code, the current unique id and
 * whether it has already been run.
 */
package ch.elverix.nothilfe.mobile.AlarmServicePostDelayErsatz;

public class AlarmServiceRunItem {
    public String id;
    public Runnable r;
    public long milliseconds;
    public Boolean IsDelivered;
    public int requestCode;

}
