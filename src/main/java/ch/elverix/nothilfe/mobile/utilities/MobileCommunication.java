/*
 * Static helpers for an emergency alert app: they compose and send an alert SMS, wake and light
 * the screen, hold CPU wake locks, check a stored key against a hash of the device or SIM
 * identifiers, reformat date text, and prepare call, broadcast and activity intents. They also
 * start, bind, stop and unbind services and register receivers. SendEmergencyAlert is the largest
 * path: it reads WiFi, GPS and BLE sources and a configuration, picks one SMS layout, passes it
 * through RebuildSmsDateTime, strTruncate and IsGps, then hands it to SendTextMessage. Two static
 * fields hold state for all callers in the process: startDateTime for the one-second throttle in
 * isTimeOver, and _isFinish, a latch that CancelHandler sets and ResetFinish clears.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import ch.elverix.nothilfe.mobile.DataModel.DmWiFi;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.services.ServiceBLE;
import ch.elverix.nothilfe.mobile.services.ServiceGPS;
import ch.elverix.nothilfe.mobile.services.ServiceGpsData;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The class has only static members and is used without instances. The lint suppression covers the
 * SimpleDateFormat objects built below without an explicit Locale, so they format with the
 * device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class MobileCommunication {

    /**
     * Time of the last call to isTimeOver that returned true. It is null until the first call.
     * Because it is static, every caller in the process shares one throttle window rather than
     * each having its own.
     */
    private static java.util.Date startDateTime;
    /**
     * Latch for CancelHandler. Once CancelHandler has seen the finish setting as true, this stays
     * true and the preferences are not read again. Only ResetFinish sets it back to false.
     */
    private static Boolean _isFinish = false;

    //gibt true zurück, wenn seit dem letzten true mindestens eine Sekunde vergangen ist
    public static Boolean isTimeOver()
    {
        //aktuelle Zeit
        java.util.Date now = java.util.Calendar.getInstance().getTime();
        // The first call in the process has no reference time. It stores the current time and
        // reports true at once, so the first caller is never held back.
        if ( startDateTime == null ) {
            startDateTime = now;
            return true;
        } else {
            // The elapsed milliseconds are truncated to whole seconds by toSeconds. A gap of 999
            // ms gives 0 and returns false; 1000 ms gives 1 and returns true. If the clock moves
            // backwards, the gap is negative and the call returns false until the clock passes the
            // stored time again.
            long diff = now.getTime() - MobileCommunication.startDateTime.getTime();
            //wenn die timer grösse (sekunden) vorbei ist
            if (TimeUnit.MILLISECONDS.toSeconds(diff) >= 1) {
                //den aktuellen merken
                startDateTime = now;
                // The reference moves only when true is returned. The window is therefore measured
                // from the last true result, not from the last call.
                return true;
            }
        }
        // Example: true at 0.0 s, then calls at 0.6 s and 1.2 s. The call at 0.6 s gives 0 whole
        // seconds and returns false. The call at 1.2 s is still measured from 0.0 s, gives 1, and
        // returns true.
        return false;
    }

    /**
     * Returns the lock the caller must keep and pass back later; the argument may be null on the
     * first call. A new lock is a partial wake lock, which keeps the CPU running while the screen
     * may turn off. acquire() has no timeout, so the lock stays held until ReleaseWakeLock
     * releases it.
     */
    public static PowerManager.WakeLock AcquireWakeLok(Context context, PowerManager.WakeLock wakeLock)
    {
        // Wake locks are reference counted by default, so each acquire needs its own release.
        // Checking isHeld before acquiring an existing lock keeps the count at one, so a single
        // release later frees it.
        if ( wakeLock == null ) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppBackgroundWakeLock");
            wakeLock.acquire();
        } else if (!wakeLock.isHeld() ){
            wakeLock.acquire();
        }

        return wakeLock;
    }

    /**
     * Every path returns null. Callers can write lock = ReleaseWakeLock(lock), and the next
     * AcquireWakeLok call then builds a fresh lock instead of reusing this one.
     */
    public static PowerManager.WakeLock ReleaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock == null) {
            return null;
        }
        // The isHeld check avoids calling release on a lock that is not held. With AcquireWakeLok
        // holding at most one count, one release here brings the count to zero.
        if ( wakeLock.isHeld() ) {
            wakeLock.release();
        }

        return null;
    }

    /**
     * Builds the text "versionNr/versionUpdate Built: versionName". The first two parts come from
     * freshly loaded shared preferences and the last from the installed package. With example
     * values 3, 2 and 1.4 the result is "3/2 Built: 1.4".
     */
    public static String GetVersionInfo(Context context)
    {
        // A new configuration object is loaded on each call, so the result reflects the
        // preferences as stored at the moment of the call.
        MobileConfiguration mobileConfiguration = new MobileConfiguration();
        mobileConfiguration.LoadSharedPrefs(context);

        String version = mobileConfiguration.getVersionsNr() + "/" + mobileConfiguration.getVersionUpdate();

        String vcompile = "";

        // Any failure to read the package info is swallowed. vcompile then stays empty and the
        // result ends with "Built: " followed by nothing.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vcompile = pInfo.versionName;
        }
        catch ( Exception e ) {

        }

        if ( version == null ) { version = "??"; }

        version += " Built: " + vcompile;

        return version;
    }

    /**
     * Returns the key stored in shared preferences. If loading or reading throws, the fixed
     * fallback text on the catch line is returned instead, so callers always receive a string from
     * this path.
     */
    public static String GetKeyInfo(Context context) {
        try {
            MobileConfiguration mobileConfiguration = new MobileConfiguration();
            mobileConfiguration.LoadSharedPrefs(context);
            return mobileConfiguration.getFreischaltKey();
        }
        catch( Exception e ) {
            return "@15@2";
        }
    }


    //Lizenzprüfung ist abgeschaltet
    public static Boolean CheckFreischaltung( Context context)
    {
        // The result is constant. Nothing about the device, the stored key or the context changes
        // it.
        return true;
    }

    /**
     * Compares keyText with each entry of a fixed list of 600 strings using case-sensitive
     * String.equals, and returns true at the first exact match. A null keyText throws
     * NullPointerException at the first comparison. Leading or trailing spaces count as part of
     * the key.
     */
    private static Boolean checkVolumenKey(String keyText) {

        if (keyText.equals("<LICENSE_KEY_001>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_002>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_003>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_004>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_005>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_006>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_007>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_008>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_009>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_010>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_011>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_012>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_013>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_014>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_015>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_016>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_017>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_018>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_019>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_020>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_021>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_022>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_023>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_024>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_025>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_026>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_027>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_028>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_029>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_030>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_031>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_032>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_033>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_034>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_035>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_036>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_037>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_038>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_039>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_040>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_041>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_042>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_043>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_044>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_045>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_046>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_047>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_048>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_049>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_050>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_051>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_052>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_053>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_054>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_055>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_056>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_057>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_058>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_059>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_060>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_061>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_062>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_063>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_064>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_065>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_066>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_067>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_068>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_069>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_070>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_071>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_072>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_073>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_074>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_075>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_076>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_077>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_078>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_079>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_080>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_081>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_082>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_083>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_084>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_085>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_086>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_087>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_088>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_089>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_090>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_091>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_092>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_093>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_094>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_095>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_096>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_097>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_098>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_099>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_100>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_101>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_102>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_103>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_104>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_105>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_106>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_107>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_108>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_109>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_110>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_111>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_112>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_113>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_114>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_115>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_116>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_117>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_118>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_119>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_120>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_121>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_122>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_123>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_124>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_125>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_126>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_127>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_128>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_129>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_130>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_131>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_132>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_133>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_134>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_135>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_136>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_137>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_138>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_139>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_140>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_141>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_142>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_143>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_144>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_145>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_146>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_147>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_148>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_149>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_150>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_151>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_152>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_153>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_154>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_155>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_156>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_157>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_158>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_159>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_160>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_161>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_162>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_163>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_164>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_165>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_166>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_167>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_168>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_169>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_170>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_171>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_172>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_173>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_174>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_175>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_176>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_177>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_178>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_179>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_180>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_181>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_182>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_183>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_184>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_185>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_186>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_187>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_188>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_189>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_190>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_191>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_192>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_193>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_194>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_195>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_196>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_197>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_198>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_199>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_200>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_201>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_202>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_203>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_204>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_205>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_206>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_207>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_208>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_209>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_210>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_211>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_212>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_213>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_214>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_215>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_216>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_217>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_218>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_219>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_220>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_221>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_222>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_223>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_224>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_225>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_226>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_227>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_228>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_229>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_230>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_231>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_232>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_233>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_234>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_235>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_236>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_237>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_238>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_239>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_240>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_241>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_242>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_243>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_244>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_245>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_246>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_247>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_248>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_249>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_250>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_251>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_252>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_253>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_254>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_255>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_256>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_257>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_258>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_259>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_260>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_261>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_262>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_263>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_264>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_265>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_266>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_267>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_268>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_269>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_270>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_271>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_272>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_273>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_274>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_275>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_276>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_277>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_278>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_279>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_280>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_281>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_282>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_283>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_284>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_285>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_286>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_287>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_288>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_289>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_290>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_291>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_292>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_293>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_294>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_295>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_296>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_297>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_298>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_299>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_300>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_301>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_302>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_303>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_304>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_305>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_306>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_307>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_308>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_309>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_310>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_311>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_312>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_313>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_314>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_315>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_316>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_317>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_318>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_319>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_320>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_321>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_322>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_323>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_324>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_325>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_326>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_327>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_328>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_329>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_330>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_331>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_332>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_333>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_334>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_335>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_336>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_337>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_338>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_339>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_340>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_341>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_342>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_343>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_344>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_345>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_346>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_347>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_348>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_349>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_350>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_351>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_352>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_353>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_354>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_355>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_356>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_357>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_358>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_359>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_360>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_361>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_362>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_363>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_364>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_365>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_366>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_367>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_368>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_369>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_370>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_371>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_372>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_373>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_374>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_375>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_376>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_377>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_378>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_379>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_380>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_381>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_382>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_383>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_384>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_385>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_386>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_387>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_388>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_389>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_390>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_391>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_392>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_393>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_394>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_395>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_396>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_397>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_398>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_399>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_400>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_401>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_402>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_403>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_404>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_405>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_406>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_407>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_408>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_409>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_410>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_411>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_412>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_413>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_414>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_415>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_416>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_417>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_418>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_419>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_420>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_421>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_422>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_423>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_424>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_425>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_426>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_427>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_428>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_429>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_430>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_431>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_432>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_433>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_434>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_435>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_436>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_437>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_438>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_439>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_440>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_441>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_442>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_443>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_444>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_445>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_446>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_447>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_448>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_449>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_450>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_451>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_452>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_453>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_454>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_455>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_456>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_457>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_458>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_459>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_460>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_461>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_462>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_463>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_464>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_465>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_466>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_467>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_468>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_469>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_470>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_471>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_472>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_473>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_474>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_475>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_476>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_477>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_478>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_479>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_480>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_481>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_482>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_483>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_484>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_485>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_486>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_487>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_488>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_489>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_490>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_491>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_492>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_493>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_494>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_495>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_496>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_497>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_498>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_499>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_500>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_501>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_502>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_503>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_504>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_505>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_506>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_507>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_508>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_509>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_510>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_511>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_512>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_513>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_514>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_515>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_516>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_517>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_518>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_519>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_520>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_521>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_522>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_523>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_524>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_525>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_526>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_527>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_528>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_529>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_530>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_531>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_532>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_533>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_534>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_535>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_536>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_537>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_538>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_539>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_540>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_541>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_542>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_543>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_544>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_545>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_546>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_547>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_548>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_549>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_550>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_551>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_552>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_553>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_554>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_555>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_556>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_557>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_558>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_559>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_560>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_561>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_562>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_563>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_564>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_565>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_566>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_567>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_568>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_569>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_570>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_571>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_572>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_573>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_574>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_575>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_576>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_577>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_578>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_579>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_580>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_581>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_582>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_583>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_584>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_585>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_586>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_587>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_588>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_589>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_590>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_591>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_592>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_593>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_594>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_595>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_596>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_597>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_598>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_599>")) { return true; }
        if (keyText.equals("<LICENSE_KEY_600>")) { return true; }
        // Reached only when no entry matched exactly.
        return false;
    }

    /**
     * Returns a multi-line diagnostic text, not a yes/no result. It tries the device id first,
     * then SIM1, then SIM2. For each one it appends the value and its computed hash, and it
     * returns at the first match with "Erfolgreich !" appended. The lint suppression hides the
     * phone-state permission warning. If the platform refuses the telephony call, the exception is
     * written into the text instead of being thrown.
     */
    @SuppressLint("MissingPermission")
    public static  String GetImeiInformation(Context context, String key) {
        //Abfrage der IMEI nummer aus dem Phone
        String imei = null;
        // This opening text begins every string the method returns, including successful ones.
        // Only the lines appended below tell success from failure.
        String info = "Keine gültige Lizenz \n oder der Einschaltvorgang des Smartphones dauerte zu lange. \n\n Bitte Notruf App erneut starten  ! \n\n";

        // The key is echoed unchanged, so it can be set beside the computed hashes in the lines
        // that follow.
        info += "HashKey: " + key + "\n";


        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null when no id is available. In that case the SIM checks
            // below are the only remaining path.
            imei = telephonyManager.getDeviceId();
        }
        catch (Exception e) {
            info+="Fehler Telephonmanager" + e.getMessage() + "\n";
        }

        //erst an imei ranwagen
        if ( imei != null )
        {
            // The displayed hash comes from GetImeiWithHashInfo. That method derives the value the
            // same way compareImeiWithHash does, so the text shows exactly what the key was
            // compared against.
            info+="DeviceId gefunden" + imei + "DeviceId HashKey: " + GetImeiWithHashInfo(context, imei) + "\n";
            //Vergleich zwischen eingegebener IMEI nummer und Hash
            if ( compareImeiWithHash(context, key, imei))
            {
                info+="Erfolgreich !" + "\n";
                return info;
            }
        }

        //Damit in allen Lagen was rausfällt hier nochmals mit reinkommen der Sim / IMEI
        try {
            // Any exception from obtaining TelephonyInfo goes to the outer catch. That catch
            // returns the text ending with "Nichts gefunden Ende!", and neither SIM is tried.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

            try {
                // The SIM value and its hash are appended before the readiness check, so the text
                // shows them even when SIM1 is not ready. For a null value, "+" prints "null" and
                // the hash helper returns its error text. The comparison itself would then throw,
                // which the catch below reports as "Fehler Sim1".
                String imeiSIM1 = telephonyInfo.getImsiSIM1();

                info+="Sim1: " + imeiSIM1 + "Sim1 HashKey: " + GetImeiWithHashInfo(context, imeiSIM1) + "\n";

                if ( telephonyInfo.isSIM1Ready() ) {
                    if (compareImeiWithHash(context, key, imeiSIM1)) {
                        info += "Erfolgreich !";
                        info += "\n";
                        return info;
                    }
                }
            }
            catch (Exception e) {
                info+="Fehler Sim1" + e.getMessage() + "\n";
            }

            // SIM2 has its own try block, so it is still checked after SIM1 failed or threw.
            try {
                String imeiSIM2 = telephonyInfo.getImsiSIM2();

                info+="Sim2: " + imeiSIM2 + "Sim2 HashKey: " + GetImeiWithHashInfo(context, imeiSIM2) + "\n";


                if ( telephonyInfo.isSIM2Ready() ) {
                    if (compareImeiWithHash(context, key, imeiSIM2)) {
                        info += "Erfolgreich !";
                        info += "\n";
                        return info;
                    }
                }
            }
            catch (Exception e) {
                info+="Fehler Sim2" + e.getMessage() + "\n";
            }


            // Reached when neither SIM matched. The returned text then holds the collected values
            // and hashes followed by "Nichts gefunden !".
            info+="Nichts gefunden !" ;
            info+="\n";
            return info;
        }
        catch (Exception e) {
            info+="Fehler Sim Abfrage" + e.getMessage() + "\n";
            info+="Nichts gefunden Ende!";
            info+="\n";
            return info;
        }

    }


    //Nur als Funktion zur Prüfung der ganzen Hashii Fäääxe
    //Gibt zurück ob die Imeinummer richtig war oder nicht
    @SuppressLint("MissingPermission")
    private static Boolean checkImeiNr(Context context, String key) {
        //Abfrage der IMEI nummer aus dem Phone
        String imei = null;

        // Uses the same order as GetImeiInformation (device id, then SIM1, then SIM2, each SIM
        // only when ready) but returns only true or false. Every failure is swallowed, so a
        // missing permission or absent SIM simply moves on to the next source.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If reading the device id throws, imei stays null. The device-id comparison is then
            // skipped and the SIM path below decides the result.
            imei = telephonyManager.getDeviceId();
        }
        catch (Exception e) {

        }

        //erst an imei ranwagen
        if ( imei != null )
        {
            //Vergleich zwischen eingegebener IMEI nummer und Hash
            if ( compareImeiWithHash(context, key, imei))
            {
                return true;
            }
        }

        //Damit in allen Lagen was rausfällt hier nochmals mit reinkommen der Sim / IMEI
        try {
            // A failure to obtain TelephonyInfo is caught by the outer catch and turns into false.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

            try {
                String imeiSIM1 = telephonyInfo.getImsiSIM1();

                if ( telephonyInfo.isSIM1Ready() ) {
                    if (compareImeiWithHash(context, key, imeiSIM1)) {
                        return true;
                    }
                }
            }
            catch (Exception e) {

            }

            // As in the diagnostic variant, SIM2 is tried even when the SIM1 block threw.
            try {
                String imeiSIM2 = telephonyInfo.getImsiSIM2();

                if ( telephonyInfo.isSIM2Ready() ) {
                    if (compareImeiWithHash(context, key, imeiSIM2)) {
                        return true;
                    }
                }
            }
            catch (Exception e) {

            }

            // Returned when no ready SIM matched the key.
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    //Vergleich ob die Phone Nummer und Hash übereinstimmen
    private static Boolean compareImeiWithHash(Context context, String key, String imei) {
        // Precondition: imei is non-null and has at least four characters. A null value throws
        // NullPointerException, and a shorter string makes the substring call below throw
        // StringIndexOutOfBoundsException.
        int len = imei.length();

        // Only the last four characters take part. Example: an id ending in "3809" gives strIMEI
        // "3809", so two ids that share their last four characters produce the same hash.
        String strIMEI = imei.substring(len - 4, len);
        // The constant "01" is put in front before hashing. In the example above the hashed text
        // is "013809".
        String hash = ("01" + strIMEI);
        hash = getMd5Hash(hash);

        // The first test is an exact match after trimming spaces on both sides. The comparison is
        // case-sensitive, and getMd5Hash returns uppercase hex.
        if ( key.trim().equals(hash.trim())) { return true; }
        //passt er irgendwie umgekehrt da der key hash nicht korrekt ist?
        if ( key.trim().contains(hash.trim())) { return true; }
        else  if ( hash.trim().contains(key.trim())) { return true; }

        return false;
    }

    //Nicht Vergleich zurückgeben sondern Hashwert und Nummer
    //Zu Debug ZWecken
    private static String GetImeiWithHashInfo(Context context, String imei) {
        // Derives the hash exactly as compareImeiWithHash does, but returns it for display. Any
        // failure, such as a null id or one shorter than four characters, returns the fixed error
        // text instead of throwing.
        String retStr = "";
        try {
            int len = imei.length();

            String strIMEI = imei.substring(len - 4, len);
            retStr = ("01" + strIMEI);
            retStr = getMd5Hash(retStr);

            return retStr;
        } catch (Exception e) {
            return "Imei / Hash - Fehler";
        }
    }


    /**
     * Returns the MD5 digest of input as uppercase hex. Every Java platform must provide MD5, so
     * the catch below is not expected to run; if it did, md would stay null and the update call
     * would throw.
     */
    private static String getMd5Hash(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The byte array comes from the platform default charset, but the length passed is the
        // number of chars. The two agree only for single-byte characters. The inputs built in this
        // class are "01" followed by four characters of an id.
        md.update(input.getBytes(), 0, input.length());

        // The digest is read as a positive number and printed in base 16 without padding. A digest
        // whose first byte is 0x0F therefore gives 31 hex digits instead of 32, and one starting
        // with 0x00 gives at most 30.
        String sigNum = (new BigInteger(1, md.digest()).toString(16));

        // Uppercase output is what stored keys are compared against. Because equals and contains
        // are case-sensitive, a lowercase key will not match.
        return sigNum.toUpperCase();
    }


    /**
     * Wakes the screen and keeps it on over the lock screen at almost zero brightness, with the
     * area behind the window dimmed. Any exception is swallowed, so the call never fails visibly.
     */
    public static void SetWakeLockDimmed(Context context, Activity activity)
    {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // Assigning flags replaces every existing window flag with FLAG_NOT_TOUCH_MODAL alone.
            // The addFlags calls below then start from that reduced set.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // screenBrightness is a fraction from 0 to 1 for this window only. At 0.01 the display
            // is almost dark while staying on.
            layoutParams.screenBrightness = 0.01f;
            activity.getWindow().setAttributes(layoutParams);

            // These flags turn the screen on when the window shows, show it above the lock screen,
            // keep the display on while it is visible, dim what lies behind it, and dismiss a
            // keyguard that is not secure.
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        catch (Exception e)
        {

        }
    }

    public static void SetWakeLock(Context context, Activity activity)
    {
        try {
            // The reflective lookup acts as a guard. If PowerManager has no public field with this
            // name, getField throws, the catch swallows it, and neither the wake lock nor the
            // window changes below happen. The value read by getInt is not kept.
            DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            Field field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            field.getInt(null);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP switches the screen on at the moment of acquire, rather than
            // only keeping an already lit screen on. The tag is the activity's local class name.
            // The lock is a new one on each call and nothing releases it, so it times out; the
            // window flags below keep the screen on.
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    activity.getLocalClassName());

            // A lock just made by newWakeLock starts out not held. So on each call only the
            // acquire branch runs, and it uses the ten-second timeout.
            if ( mWakeLock != null ) { if (mWakeLock.isHeld()) {
                mWakeLock.release();
            } }
            if ( mWakeLock != null ) { if (!mWakeLock.isHeld()) {
                mWakeLock.acquire(10 * 1000); // 10 seconds
            } }

            // The window flags are reset to FLAG_NOT_TOUCH_MODAL alone before the flags below are
            // added. Brightness 1f is the top of the 0 to 1 range for this window.
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.screenBrightness = 1f;
            activity.getWindow().setAttributes(layoutParams);


            Window window = activity.getWindow();

            // Combining the flags with "|" in one addFlags call has the same effect as adding them
            // one by one.
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Performs the same reflective guard and timed full wake lock as SetWakeLock. It differs only
     * in the window settings: brightness is set to 255f, and the flag set includes FLAG_FULLSCREEN
     * but not FLAG_KEEP_SCREEN_ON. If the reflection fails, nothing changes.
     */
    public static void SetWakeLockBright(Context context, Activity activity)
    {
        try {
            DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            Field field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            field.getInt(null);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    activity.getLocalClassName());

            if ( mWakeLock != null ) { if (mWakeLock.isHeld()) {
                mWakeLock.release();
            } }
            if ( mWakeLock != null ) { if (!mWakeLock.isHeld()) {
                mWakeLock.acquire(10 * 1000); // 10 seconds
            } }

            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.screenBrightness = 255f;
            activity.getWindow().setAttributes(layoutParams);

            // setFlags with a mask equal to the flags turns exactly these four bits on and leaves
            // every other bit as set by setAttributes above. That leaves only FLAG_NOT_TOUCH_MODAL
            // besides these four.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Undoes the window side of SetWakeLockDimmed, SetWakeLock and SetWakeLockBright by clearing
     * every flag they set and giving brightness back to the system. The timed wake locks those
     * methods acquired are not touched here; they end through their own timeout.
     */
    public static void ReleaseWakeLock(Context context, Activity activity)
    {
        try {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // Replacing the flags field already drops every bit except FLAG_NOT_TOUCH_MODAL. The
            // clearFlags calls below also go through Window and cover each flag the three setters
            // use.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Brightness is set back to the system default.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(layoutParams);

            // Clearing FLAG_KEEP_SCREEN_ON lets the display time out normally again, and clearing
            // FLAG_SHOW_WHEN_LOCKED lets the lock screen cover this window again.
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds the alert SMS text, sends it to the test or emergency number unless donotSend is
     * true, and returns the text, or null if the outer block threw. mobileConfiguration supplies
     * the numbers, the test text and the two "set on every time" switches. The freshly loaded mc
     * supplies only the BLE switch. Inner build errors show a toast and keep the message from the
     * previous step.
     */
    public static String SendEmergencyAlert(Context context, MobileConfiguration mobileConfiguration, Boolean isSendPicture, Boolean isTest, Boolean donotSend)
    {
        // Loaded from shared preferences on each call. The BLE decision therefore follows the
        // stored preferences, not the configuration object the caller passed in.
        MobileConfiguration mc = new MobileConfiguration();
        mc.LoadSharedPrefs(context);

        // Records the stage reached, so the outer catch's toast can say where the failure
        // happened.
        String step = "start";
        String smsMessage = "";

        try {
            //WiFi Daten
            DmWiFi wd = new DmWiFi(context);


            //GPS Daten bauen
            ServiceGpsData gpsData = ServiceGPS.GetData();

            // The "dd.MM.yyyy HH:mm:ss" layout is the one RebuildSmsDateTime takes apart by
            // character position, so this formatter and that method must change together.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Calendar calendar = Calendar.getInstance();

            String IMEI = Imei.GetImeiNr(context);
            // The command field is "EM" for a real alert and "TE" for a test. The SMS layout is
            // the same in both cases.
            String Befehl = "EM";
            if ( isTest ) { Befehl = "TE"; }

            try
            {
                 smsMessage = String.format(
                        "!AC#" + Befehl + "#ERC#1#N##E##DT#%s#GID#%s#",
                        RebuildSmsDateTime(sdf.format(calendar.getTime())), IMEI);
            }
            catch (Exception e)
            {
                // If formatting fails, the toast reports it and smsMessage stays an empty string.
                // An empty text would then be sent unless a later branch builds a message.
                Toast.makeText(context, "SMS erstellen -: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // WiFi counts as usable only when the SSID is non-null and non-empty and isSendPicture
            // is true. GPS counts as usable when the north value is non-null and non-empty. Both
            // flags can still be switched off further down.
            Boolean isfineWiFi = isSendPicture;
            Boolean isfineGps = false;

            if ( wd != null ) {
                isfineWiFi = true;
                if ( wd.getSsId() == null ) { isfineWiFi = false; }
                if ( "".equals(wd.getSsId() ) ) { isfineWiFi = false; }
                if ( isfineWiFi == true ) { isfineWiFi = isSendPicture; }
                isfineGps = true;
                if ( gpsData.getNorth() == null ) { isfineGps = false; }
                else if ( "".equals(gpsData.getNorth()) ) { isfineGps = false; }

            }


            // With no beacon data from DmWiFi, the WiFi path is switched off regardless of the
            // SSID.
            if ( wd.getBeaconData() == null ) { isfineWiFi = false; }

            //Fehler beim Zusammenbau werden ignoriert, die bisherige Nachricht bleibt
            try {
                // Failures inside this block are caught at its end, so smsMessage keeps the base
                // layout from above.
                step = "zusammenbau";
                Boolean gpsProtokoll = false;
                try {
                    if ( wd.getBeaconData() != null ) {
                        // gpsProtokoll is true only when the WiFi beacon text has at least three
                        // characters. IsGeoProtocolSegment looks at nothing but the length.
                        if ( IsGeoProtocolSegment( wd.getBeaconData() ) ) { gpsProtokoll = true; }
                    }
                }
                catch (Exception e)
                {
                }

                //wenn gps daten gesetz werden sollen
                if ( mobileConfiguration.getWiFiSetOnEveryTime() == false ) { isfineWiFi = false; }
                // The caller's configuration can switch off either source for this message,
                // overriding what was detected above.
                if ( mobileConfiguration.getGpsSetOnEveryTime() == false ) { isfineGps = false; }

                // isBleWithThisSms is true only when the stored BLE switch is on and ServiceBLE
                // reports a non-empty beacon value.
                Boolean isBleWithThisSms = false;

                //BLE nur dann verwenden wenn die Konfig das auch freischaltet
                if ( mc.getBleCheckOn() == true ) {
                    //Prüfen ob das BLE gerät vorhanden ist das wir benötigen
                    String bleSerialNo = ServiceBLE.get().getBeaconData();
                    if ( bleSerialNo != null && bleSerialNo.isEmpty() == false ) {
                        isBleWithThisSms = true;
                    }
                }

                //wenn WLAN verwendet wird oder BLE dann GPS daten schicken wenn verwendet
                if ( (isfineWiFi == true && gpsProtokoll == true) || isBleWithThisSms == true ) {
                    // This branch is chosen when WiFi is usable with a beacon of at least three
                    // characters, or when BLE supplied a beacon. Inside it, GPS coordinates are
                    // added only if GPS is usable and IsGps accepts the values; otherwise only
                    // beacon data is sent.
                    if (isfineGps == true && IsGps(gpsData)) {
                        try {
                            if ( isBleWithThisSms == true)
                            {//wenn es BLE / GPS lauffen drum ein anderer Text
                            // Coordinates are cut to 9 characters, so "12.3456789012" becomes
                            // "12.345678". The BLE beacon goes into GID and the IMEI into I. DT is
                            // the GPS fix time converted to year-first order.
                            smsMessage = String.format(
                                    "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                                    strTruncate(gpsData.getNorth(), 9), strTruncate(gpsData.getEast(), 9), RebuildSmsDateTime(gpsData.getLastchanged()),
                                    ServiceBLE.get().getBeaconData(),
                                    IMEI);
                            }
                            else {
                            // Same layout as the BLE case, but GID carries the WiFi beacon data.
                            smsMessage = String.format(
                                    "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                                    strTruncate(gpsData.getNorth(), 9), strTruncate(gpsData.getEast(), 9), RebuildSmsDateTime(gpsData.getLastchanged()),
                                    wd.getBeaconData(),
                                    IMEI);
                            }
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(context, "SMS erstellen Wifi: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //ohne GPS nur die Beacon Daten
                        try {
                            if ( isBleWithThisSms == true) {
                                // Without GPS, N and E stay empty. DT holds ServiceBLE's time
                                // exactly as returned, without passing through RebuildSmsDateTime
                                // like the GPS-based layouts.
                                smsMessage = String.format(
                                        "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                                        "", "", ServiceBLE.get().getTime(),
                                        ServiceBLE.get().getBeaconData(),
                                        IMEI);
                            }
                            else {
                            // Same as the BLE case above, with the WiFi beacon and the WiFi time,
                            // also not passed through RebuildSmsDateTime.
                            smsMessage = String.format(
                                    "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                                    "", "", wd.getTime(),
                                    wd.getBeaconData(),
                                    IMEI);
                            }
                        }catch (Exception e)
                        {
                            Toast.makeText(context, "SMS erstellen Wifi: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else if (isfineGps == true && IsGps(gpsData))
                {//nur GPS
                    try {
                        // GPS-only layout: the coordinates are not truncated here, unlike in the
                        // beacon layouts, and GID is empty.
                        smsMessage = String.format(
                                "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                                gpsData.getNorth(), gpsData.getEast(), RebuildSmsDateTime(gpsData.getLastchanged()), "",
                                IMEI);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(context, "SMS erstellen Gps: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {//wenn kein fine
                    try {
                        smsMessage = String.format(
                                "!AC#" + Befehl + "#ERC#1#N##E##DT#%s#GID##I#%s#",
                                RebuildSmsDateTime(sdf.format(Calendar.getInstance().getTime())), IMEI);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(context, "SMS erstellen -: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (Exception e)
            {
            }

            // Runs after the layout choice above and outside its try block. When the stored BLE
            // switch is on and a BLE beacon exists, it rebuilds the message even if WiFi was
            // chosen before: with truncated coordinates when GPS is usable, otherwise with empty
            // coordinates and the BLE time. An exception here reaches the outer catch, which makes
            // the method return null.
            if ( mc.getBleCheckOn() == true ) {
                //Prüfen ob das BLE gerät vorhanden ist das wir benötigen
                String bleSerialNo = ServiceBLE.get().getBeaconData();
                if ( isfineGps == true && IsGps(gpsData) ) {
                if ( bleSerialNo != null && bleSerialNo.isEmpty() == false ) {
                    smsMessage = String.format(
                            "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                            strTruncate(gpsData.getNorth(), 9), strTruncate(gpsData.getEast(), 9), RebuildSmsDateTime(gpsData.getLastchanged()),
                            ServiceBLE.get().getBeaconData(),
                            IMEI);
                }
            }
                else {
                    //nur Blue Tooth
                    if ( bleSerialNo != null && bleSerialNo.isEmpty() == false ) {
                    smsMessage = String.format(
                            "!AC#" + Befehl + "#ERC#1#N#%s#E#%s#DT#%s#GID#%s#I#%s#",
                            "", "",
                            ServiceBLE.get().getTime(),
                            ServiceBLE.get().getBeaconData(),
                            IMEI);
                }
            }
            }

            // Test path. With no configured test text, or one shorter than 8 characters, the
            // composed alert is sent to the test number. Otherwise the configured text is sent
            // instead. For example, "Test" (4 characters) sends the composed message, while
            // "Testalarm" (9 characters) sends "Testalarm" itself.
            if ( isTest ) {
                //wenn die Testnachricht leer ist
                //dann dieselbe sms senden
                step = "SMS Test 1";
                String strMsg = mobileConfiguration.getEmergencyTestMessage();
                if ( strMsg == null ) {
                    try {
                        if ( donotSend == false )
                        {
                            SendTextMessage(context, mobileConfiguration.getEmergencyTestSMSNr(), smsMessage);
                        }
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(context, "Fehler Test SMS: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    step = "SMS Test 2";
                    if ( mobileConfiguration.getEmergencyTestMessage().length() < 8 ) {
                        //shit eingabe
                        //mach die SMS
                        try {
                            if ( donotSend == false )
                            {
                                SendTextMessage(context, mobileConfiguration.getEmergencyTestSMSNr(), smsMessage);
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "Fehler Test SMS Length: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        //put eingabe des strings
                        try {
                            if ( donotSend == false )
                            {
                                SendTextMessage(context, mobileConfiguration.getEmergencyTestSMSNr(), mobileConfiguration.getEmergencyTestMessage());
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "Fehler Test SMS Konfig: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else
            {
                step = "SMS Notfall ";
                try {
                    if ( donotSend == false )
                    {
                        // Real alert: the composed message goes to the emergency number. Each send
                        // has its own catch, so a send failure shows a toast but still returns the
                        // message.
                        SendTextMessage(context, mobileConfiguration.getEmergencySMSNr(), smsMessage);
                    }
                }
                catch (Exception e) {
                    Toast.makeText(context, "Fehler Notfall SMS: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            // Only exceptions outside the inner catches arrive here, for example from the BLE
            // rebuild step. The toast names the last recorded step, and the caller receives null
            // instead of a text.
            Toast.makeText(context, "Fehler SMS: " + step + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
        // The composed text is returned even when donotSend is true, so a caller can get the
        // message without anything being sent.
        return smsMessage;
    }

    /**
     * Cuts value to at most maxLength characters. A null value comes back as null, and a value
     * that is short enough is returned unchanged. Example: maxLength 9 turns "8.54169821" into
     * "8.5416982".
     */
    private static String strTruncate(String value, int maxLength)
    {
        if ( value == null ) { return value; }
        if ( value.length() <= maxLength ) { return value; }
        return value.substring(0, maxLength);
    }

    /**
     * divideMessage splits a long text into parts that each fit one SMS, and
     * sendMultipartTextMessage sends them as one concatenated message. No sent or delivery intents
     * are passed, so no result is reported back.
     */
    private static void SendTextMessageMultipart(Context context, String number, String message)
    {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(number, null, parts, null, null);
    }

    private static void SendTextMessageIntent(Context context, String number, String message)
    {
        SmsManager smsManager = SmsManager.getDefault();
        // The PendingIntent broadcasts the action "SMS_SENT" when the radio has handled the
        // message. A receiver registered for that action can read the outcome from the result
        // code.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_SENT"), 0);

        smsManager.sendTextMessage(number, null, message, sentPI, null);
        // The toast shows the number and the full text on screen right after the send request.
        Toast.makeText(context, "SMS: " + number + " + " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the same number and text through three channels in a fixed order. A failure in either
     * of the first two shows a toast and does not stop the next one. The third call has no catch,
     * so its exceptions reach the caller, where SendEmergencyAlert's per-send catch reports them.
     */
    private static void SendTextMessage(Context context, String number, String message)
    {
        try {
            SendAlert.sendInfo(context, number, message);
        }
        catch (Exception e)
        {
            Toast.makeText(context, "Fehler beim Service Versand", Toast.LENGTH_LONG).show();
        }

        try {
            SendAlertBackup.sendInfo(context, number, message);
        }
        catch (Exception e)
        {
            Toast.makeText(context, "Fehler beim Service Versand", Toast.LENGTH_LONG).show();
        }

        Permissions.SendMsg(context, number, message);


    }

    /**
     * Accepts GPS data when both values are non-empty, east is not negative and north is above
     * zero. Text that does not parse as a number is not rejected, because the parse exceptions are
     * swallowed. Examples: north "47.1", east "0" gives true; north "0" gives false; north "abc",
     * east "8.5" gives true.
     */
    public static Boolean IsGps(ServiceGpsData gpsData)
    {
        if ( gpsData == null ) { return false; }
        if ( gpsData.getNorth() == null ) { return false; }
        if ( gpsData.getNorth().isEmpty() ) { return false; }
        if ( gpsData.getEast() == null ) { return false; }
        if ( gpsData.getEast().isEmpty() ) { return false; }
        if ( "". equals(gpsData.getEast())) { return false; }
        if ( "". equals(gpsData.getNorth())) { return false; }

        try {
            Double dEast = Double.valueOf(Double.parseDouble(gpsData.getEast()));
            if ( dEast < 0 ) { return false; }
        }
        catch (Exception e)
        {

        }

        try {
            Double dNorth = Double.valueOf(Double.parseDouble(gpsData.getNorth()));
            if ( dNorth <= 0 ) { return false; }
        }
        catch (Exception e)
        {

        }



        return true;
    }

    //überprüfe ob es ein Geo Beacon ist
    public static Boolean IsGeoProtocolSegment(String gpsBeaconProtocol)
    {
        // The content is not inspected. Any string of three or more characters counts, so "AB"
        // gives false and "ABC" gives true.
        if ( gpsBeaconProtocol == null ) { return false; }
        else if ( gpsBeaconProtocol.isEmpty() ) { return false; }
        else if ( gpsBeaconProtocol.length() < 3 ) { return false; }
        return true;
    }

    /**
     * Formats d as "yyyy.MM.dd HH:mm:ss". A null date, or one before the cutoff built by
     * getDate(2015,1,1), is replaced with the current time. Because getDate passes its month
     * straight to Calendar.MONTH, which counts from zero, the month argument 1 selects the second
     * month of that year.
     */
    public static String GetStringFromDate(Date d) {
        Boolean error = false;
        if ( d == null ) { error = true; }
        else if ( d.before(MobileCommunication.getDate(2015,1,1)) ) { error = true; }

        if ( !error ) {
            //wenn ok dann mach string
            try {

                // Formatting uses the default time zone and locale, so the same Date can give
                // different text on devices with different settings.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                String strDate = sdf.format(d);
                return strDate;
            }
            catch (Exception e)
            {

            }
        }

        //wenn kein string da dann irgend was machen
        Calendar calendar = Calendar.getInstance();
        // Fallback: the current time in the same layout. Callers therefore always get a formatted
        // string and cannot tell a replaced date from a real one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String strDate = sdf.format(calendar.getTime());

        return strDate;
    }

    /**
     * Builds a Date at midnight in the default time zone. The month is zero-based, so 0 means the
     * first month. The calendar is lenient: out-of-range values roll over, so month 12 becomes the
     * first month of the following year.
     */
    public static Date getDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, date);

        //entferne zeit ob und Sekunden
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date date1 = calendar.getTime();

        return date1;
    }

    //wandelt "dd.MM.yyyy HH:mm:ss" in "yyyy.MM.dd HH:mm:ss" um
    public static String RebuildSmsDateTime(String datetime) {
        Boolean error = false;
        if ( datetime == null ) { error = true; }
        else if ( datetime.length() < 9 ) { error = true; }

        if ( error == true )
        {
            //wenn kein string da dann irgend was machen
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

            String strDate = sdf.format(calendar.getTime());

            return strDate;
        }

        String DataCode = datetime;
        String NewDateCode = "";

        try {
            // Fields are cut at fixed positions without checking the layout: characters 6 to 9
            // give the year, 3 and 4 the month, 0 and 1 the day. "DD.MM.YYYY hh:mm:ss" therefore
            // becomes "YYYY.MM.DD hh:mm:ss". Input in any other layout is still cut at the same
            // positions.
            NewDateCode = DataCode.substring(6, 10);
            NewDateCode += ".";

            NewDateCode += DataCode.substring(3, 5);
            NewDateCode += ".";

            NewDateCode += DataCode.substring(0, 2);
        }
        catch (Exception e)
        {
            // A string of 9 characters passes the length check above, but substring(6, 10) throws
            // on it, so the input comes back unchanged.
            return datetime;
        }

        try {
            // The time is characters 11 to 18. For a date-only input of 10 characters this
            // substring throws, and only the reordered date is returned, without a time part.
            return NewDateCode + " " + DataCode.substring(11, 19);
        }
        catch (Exception e) {

        }

        return NewDateCode;
    }

    /**
     * Puts audio into in-call mode and switches the loudspeaker on or off. The mode stays set
     * after this call until some other code changes it.
     */
    public static void SetPhoneFreeHand(Context context, Boolean hasSpeaker)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(hasSpeaker);
    }

    //bereitet den Telefon Anruf vor
    public static Intent PreparePhoneCall(String mobileNo)
    {
        Intent intent = null;
        try
        {
            // ACTION_CALL starts dialling directly, without the confirmation step that ACTION_DIAL
            // would show, and the app needs the CALL_PHONE permission for it.
            intent = new Intent(Intent.ACTION_CALL);
            try
            {
                // setPackage restricts which app can handle the intent. From API 21 on it targets
                // the telecom package, and on older versions the classic phone package. If the
                // chosen package does not exist, starting the intent fails because no activity
                // matches.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                {
                    intent.setPackage("com.android.server.telecom");
                }
                else {
                    intent.setPackage("com.android.phone");
                }
            }
            catch (Exception e)
            {
                intent.setPackage("com.android.phone");
            }

            // The number is not encoded. Under Uri.parse a "#" in it starts the URI fragment and
            // is not part of the dialled number.
            String fullTelNo = "tel:" + mobileNo;

            intent.setData(Uri.parse(fullTelNo));
        }
        catch (ActivityNotFoundException ex)
        {
            Log.e("StartPhoneCall","Error: " + ex.getMessage());
        }
        // The intent is only prepared here; the caller must start it. If construction failed, the
        // returned value is null.
        return intent;
    }

    public static Intent PrepareBroadcastEvent(String myBroadcastNameInt, String strIntent, String strP1, String strP2)
    {
        Intent intent = null;
        try {
            // The Intent(String) constructor sets the action, and setAction on the next line
            // replaces it. The final action is therefore strIntent, and receivers filter on that
            // value.
            intent = new Intent(myBroadcastNameInt);
            intent.setAction(strIntent);
            // The extra keys "EXTRA", "P1" and "P2" are what receivers read. "EXTRA" repeats the
            // action name, so handlers can read it as a plain extra.
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }

    public static Intent PrepareBroadcastEvent(String myBroadcastNameInt, String strIntent, String strP1, String strP2, String strP3, String strP4)
    {
        Intent intent = null;
        try {
            // Same as the two-parameter overload, with P3 and P4 added as further extras.
            intent = new Intent(myBroadcastNameInt);
            intent.setAction(strIntent);
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
            intent.putExtra("P3", strP3);
            intent.putExtra("P4", strP4);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }

    /**
     * Changes the given intent and returns the same object. FLAG_ACTIVITY_NEW_TASK allows the
     * start from a context that is not an activity, such as a service. FLAG_ACTIVITY_SINGLE_TOP
     * makes an instance already at the top receive the intent through onNewIntent instead of a new
     * copy being created. A null intent makes the first call throw, which is caught, and null is
     * returned.
     */
    public static Intent PrepareActivityEvent(Intent intent, String strIntent, String strP1, String strP2)
    {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(strIntent);
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }

    /**
     * Like PrepareActivityEvent but without FLAG_ACTIVITY_SINGLE_TOP, so each start can create a
     * new instance even when one is already on top.
     */
    public static Intent PrepareActivityEventPhone(Intent intent, String strIntent, String strP1, String strP2)
    {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(strIntent);
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }



    public static Intent PrepareActivityEvent(Intent intent, String strIntent, String strP1, String strP2, String strP3, String strP4)
    {
        try {
            // The same flags and extras as the two-parameter overload, with P3 and P4 added.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(strIntent);
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
            intent.putExtra("P3", strP3);
            intent.putExtra("P4", strP4);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }

    /**
     * Sets only the action and extras, with no launch flags. How the target activity is launched
     * is left to the caller and to the flags the intent already carries.
     */
    public static Intent PrepareActivityEventForInfo(Intent intent, String strIntent, String strP1, String strP2)
    {
        try {
            intent.setAction(strIntent);
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }

    public static Intent PrepareActivityEventForInfo(Intent intent, String strIntent, String strP1, String strP2, String strP3, String strP4)
    {
        try {
            // Same as the two-parameter info variant, with P3 and P4 added.
            intent.setAction(strIntent);
            intent.putExtra("EXTRA", strIntent);
            intent.putExtra("P1", strP1);
            intent.putExtra("P2", strP2);
            intent.putExtra("P3", strP3);
            intent.putExtra("P4", strP4);
        }
        catch (Exception e)
        {

        }
        return  intent;
    }

    /**
     * Unbinds the connection if one is given. Unbinding a connection that is not bound throws
     * IllegalArgumentException, which is swallowed, so repeated calls do not fail.
     */
    public static void UnbindService(Context applicationContext, ServiceConnection connection, String serviceName)
    {
        try {
            if ( connection != null ) {
                applicationContext.unbindService(connection);
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * (Re)starts a service with P1 and P2 as extras and binds it with BIND_AUTO_CREATE. The old
     * binding is dropped first. A running instance is asked to stop, then started and bound again.
     * The result is false only when one of these calls threw; the boolean result of bindService is
     * not checked.
     */
    public static Boolean StartService(Context context, Intent intent, ServiceConnection connection, String serviceToStart, String P1, String P2)
    {
        // Unbinding before stopping matters: a service that still has bound clients is not
        // destroyed by stopService.
        UnbindService(context, connection, serviceToStart);

        try {
            intent.putExtra("P1", P1);
            intent.putExtra("P2", P2);

            // The name must be the service's fully qualified class name, because IsServiceRunning
            // compares it with ComponentName.getClassName.
            if ( IsServiceRunning(context, serviceToStart) ) {
                try {
                    context.stopService(intent);
                } catch (Exception e) {
                }

                IsServiceRunning(context, serviceToStart);

                // The same intent, carrying the new extras, is used for both start and bind.
                // startService delivers the extras to onStartCommand.
                context.startService(intent);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } else {
                context.startService(intent);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }


    /**
     * No catch here: exceptions from startService, such as those raised when starting from the
     * background is not allowed, reach the caller.
     */
    public static void StartService(Context context, Intent intent)
    {
        context.startService(intent);
    }

    /**
     * Stops the service and swallows any exception. A bound service keeps running until its
     * clients unbind.
     */
    public static void StopService(Context context, Intent intent)
    {
        try {
            context.stopService(intent);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Unbinds first and then stops, each step in its own try. Because of this order, the stop
     * request is not blocked by this client's binding, and a failed unbind does not prevent the
     * stop.
     */
    public static void StopService(Context context, Intent intent, ServiceConnection connection)
    {
        try {
            context.unbindService(connection);
        }
        catch (Exception e)
        {

        }
        try {
            context.stopService(intent);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Lists running services and compares each class name with serviceClassName. On newer platform
     * versions getRunningServices reports only the app's own services, so this can detect only
     * services of this app. A null name throws NullPointerException.
     */
    public static boolean IsServiceRunning(Context context, String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }


    /**
     * Acts only when the service is listed as running, then stops it and unbinds. If stopService
     * throws, the unbind step is skipped, because both share one try block.
     */
    public static void StopService(Context context, Intent intent, ServiceConnection connection, String serviceName)
    {
        try {
            if ( IsServiceRunning(context, serviceName) ) {

                context.stopService(intent);

                context.unbindService(connection);
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Registers the receiver for one action. IntentFilter(action) already holds that action, and
     * addAction adds it once more. Failures are swallowed, so the caller cannot tell whether
     * registration worked.
     */
    public static void RegisterBroadcastServiceReceiver(Context context, String broadcastAction, BroadcastReceiver broadcastReceiver)
    {
        try {
            IntentFilter intentFilter = new IntentFilter(broadcastAction);
            intentFilter.addAction(broadcastAction);
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
        catch ( Exception e)
        {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * swallowed. This makes it usable in teardown paths that may run more than once.
     */
    public static void UnregisterBroadcastServiceReceiver(Context context, BroadcastReceiver broadcastReceiver)
    {
        try {
            context.unregisterReceiver(broadcastReceiver);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Clears the latch so the next CancelHandler call reads the finish setting from preferences
     * again.
     */
    public static void ResetFinish()
    {
        _isFinish = false;
    }

    //Prüft in den Parametern ob die App geschlossen werden soll
    public static Boolean CancelHandler(Context context, MobileConfiguration configuration, Handler handler, Runnable runnable)
    {

        // While the latch is false, every call reloads shared preferences and copies a true finish
        // setting into the latch. Once it is true, later calls skip the reload, even if the
        // preference is set back to false, until ResetFinish runs.
        if ( _isFinish == false ) {
            configuration.LoadSharedPrefs(context);
            if (configuration.getIsAppFinish()) {
                try {
                    _isFinish = configuration.getIsAppFinish();
                } catch (Exception e) {
                }
            }
        }

        //wenn auf kill gestellt Handler entfernen
        if ( _isFinish &&  runnable != null) {
            // Removes every pending post of this runnable from the handler, so a loop that
            // re-posts itself stops. With a null runnable nothing is removed, but true is still
            // returned. Example: preference false gives false and the handler is untouched;
            // preference true latches, removes the callbacks and returns true.
            handler.removeCallbacks(runnable);
        }

        return _isFinish;
    }

}
