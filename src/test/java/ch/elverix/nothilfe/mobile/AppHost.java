package ch.elverix.nothilfe.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alarmserver.AlarmServer;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ch.elverix.nothilfe.mobile.services.MobileConfiguration;
import ch.elverix.nothilfe.mobile.utilities.ManageConfiguration;

/**
 * Does the host's part for the tests and the launcher: starts the app from its launcher intent,
 * runs the main looper with the AlarmManager alarms firing, hands each started service its start
 * command (on the instance that is bound, as Android does), brings each started activity to the
 * front (a singleTop screen gets onNewIntent), keeps the call intents and grants the manifest's
 * permissions as Android does at install for the app's target SDK. Sounds play for 60 s.
 */
public class AppHost {

    public Activity front;
    private ActivityController<? extends Activity> frontController;
    public final List<Intent> calls = new ArrayList<>();
    private final Map<String, Service> startedServices = new HashMap<>();
    private int startId = 0;
    private final Map<Object, Long> alarmDue = new IdentityHashMap<>();

    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            // the app targets SDK 22: Android grants the manifest's permissions at install
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app as the launcher does and runs it past the splash delay. */
    public Activity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        return run(3000);
    }

    /**
     * Starts the app, writes the changed configuration to its workspace file and opens the app
     * again, which reads it anew.
     */
    public Activity startApp(Consumer<MobileConfiguration> change) {
        startApp();
        return reopen(change);
    }

    /** Writes the changed configuration to the workspace file and opens the app again. */
    public Activity reopen(Consumer<MobileConfiguration> change) {
        MobileConfiguration configuration = new MobileConfiguration().LoadSharedPrefs(RuntimeEnvironment.getApplication());
        change.accept(configuration);
        new ManageConfiguration().SaveConfigurationToWorkspace(RuntimeEnvironment.getApplication(), configuration);
        return startApp();
    }

    /** Runs the app for the given time, in steps of 100 ms, doing the host's part after each. */
    public Activity run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            awaitAlarmThreads();
            pump();
        }
        return front;
    }

    /** The alarms' runnables run on threads of their own: the clock waits for them, 5 s at most. */
    private static void awaitAlarmThreads() {
        long end = System.currentTimeMillis() + 5000;
        try {
            Thread.sleep(2);
            while (System.currentTimeMillis() < end) {
                boolean running = false;
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    running |= thread.getName().startsWith("Thread-") && thread.getState() != Thread.State.WAITING;
                }
                if (!running) return;
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pump() {
        boolean again = true;
        while (again) {
            again = false;
            ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // The app sets its alarms by the wall clock, which runs on in real time here:
                // the host's clock for them is the looper's, from when the alarm was first seen.
                if (!alarmDue.containsKey(alarm)) {
                    long delay = alarm.getType() == AlarmManager.RTC_WAKEUP || alarm.getType() == AlarmManager.RTC
                            ? alarm.getTriggerAtMs() - System.currentTimeMillis()
                            : alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
                    alarmDue.put(alarm, SystemClock.uptimeMillis() + delay);
                }
                if (alarmDue.get(alarm) <= SystemClock.uptimeMillis()) {
                    alarmDue.remove(alarm);
                    alarms.fireAlarm(alarm);
                    again = true;
                }
            }
            Intent stopped;
            while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                // Stops come first, as the app stops a service before it starts it anew. A service
                // that the host started and that nothing binds ends with stopService.
                Service ended = startedServices.remove(stopped.getComponent().getClassName());
                if (ended != null) ended.onDestroy();
                again = true;
            }
            Intent service;
            Intent last = null;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Robolectric lists a bindService too; the app binds right after it starts.
                if (last == null || !service.filterEquals(last)) startCommand(service);
                last = service;
                again = true;
            }
            Intent activity;
            while ((activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activity.getComponent() == null) {
                    if (Intent.ACTION_CALL.equals(activity.getAction())) calls.add(activity);
                } else {
                    open(activity);
                }
                again = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void startCommand(Intent intent) {
        try {
            Service service = boundService(intent.getComponent());
            if (service == null) service = startedServices.get(intent.getComponent().getClassName());
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                service = Robolectric.buildService(cls, intent).create().get();
                startedServices.put(cls.getName(), service);
            }
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instance that Robolectric created for bindService, if the component is bound. */
    private static Service boundService(ComponentName component) {
        try {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            Object shadow = Shadow.extract(instrumentation);
            Object realBound = field(shadow, "realBoundServices");
            Map<?, ?> records = (Map<?, ?>) field(realBound, "records");
            Object record = records.get(component);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            if (front != null && front.getClass() == cls && !front.isFinishing()
                    && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
                frontController.newIntent(intent);
            } else {
                if (frontController != null && !front.isFinishing()) frontController.pause().stop();
                frontController = Robolectric.buildActivity(cls, intent).setup();
                front = frontController.get();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return front;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks a view of the front screen and runs what it started. */
    public Activity click(int id) {
        front.findViewById(id).performClick();
        pump();
        return front;
    }

    /** The texts of the visible TextViews (buttons included) of an activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Runs the app in steps of 1 s until the condition holds; fails after maxMillis. */
    public void runUntil(BooleanSupplier done, long maxMillis) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 1000) run(1000);
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached in " + maxMillis + " ms: " + visibleTexts(front));
        }
    }

    /** The phone's part once the app has dialled: the call connects, then the other side hangs up. */
    public void callConnectsAndEnds() {
        runUntil(() -> !calls.isEmpty(), 120000);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        run(10000);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    private static void phoneState(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /** The alarm stage text of the alarm screen. */
    public String stageText() {
        return ((TextView) front.findViewById(R.id.notfallStufeText)).getText().toString();
    }

    /** The device's accelerometer; add it before the app's sensor service starts. */
    public static Sensor addAccelerometer() {
        return addSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /** A sensor of the device; add it before the app's services start. */
    public static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    /** Feeds one accelerometer reading to the registered listeners and runs the app 100 ms on. */
    public void accelerate(Sensor accelerometer, float x, float y, float z) {
        sense(accelerometer, x, y, z);
        run(100);
    }

    /** Feeds one reading of a sensor to the registered listeners. */
    public static void sense(Sensor sensor, float x, float y, float z) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** A GPS fix of the device at this place, now by both of its clocks. */
    public static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The alarm event text of the alarm screen. */
    public String alarmEventText() {
        return ((TextView) front.findViewById(R.id.alarmevent)).getText().toString();
    }

    /** The device's IMEI. */
    public static void giveImei(String imei) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(imei);
    }

    /** Starts the stand-in alarm server of stubs/ on a free port of 127.0.0.1. */
    public static AlarmServer startServer() {
        try {
            AlarmServer server = new AlarmServer(0, Paths.get("stubs/data/server.properties"));
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device that the stand-in's data file knows. */
    public static final String SERVER_DEVICE = "356938035643809";

    /**
     * Starts the app, points its server setting at host:port, drops the workspace file and starts
     * the app again on that device, so that it asks the server for its configuration.
     */
    public Activity startWithoutWorkspace(String server) {
        startApp();
        MobileConfiguration setting = new MobileConfiguration().LoadSharedPrefs(RuntimeEnvironment.getApplication());
        setting.setEmergencyIP(server);
        setting.SaveSharedPrefs(RuntimeEnvironment.getApplication());
        if (!new File(RuntimeEnvironment.getApplication().getFilesDir(), "WorkspaceConfiguration.xml").delete()) {
            throw new IllegalStateException("no workspace file");
        }
        giveImei(SERVER_DEVICE);
        return startApp();
    }

    /** Starts the app on that device, with the server setting pointed at the stand-in. */
    public Activity startAppWith(AlarmServer server, Consumer<MobileConfiguration> change) {
        giveImei(SERVER_DEVICE);
        startApp();
        return reopenWith(server, change);
    }

    /** Presses a tab of the bottom bar and confirms the switch, as the alarm screen asks. */
    public Activity changeTab(int tab) {
        click(tab);
        return click(R.id.btnNotrufRegisterWechsel);
    }

    /** Points the app's server setting at the stand-in and opens the app again. */
    public Activity reopenWith(AlarmServer server, Consumer<MobileConfiguration> change) {
        return reopen(configuration -> {
            configuration.setEmergencyIP("127.0.0.1:" + server.port());
            change.accept(configuration);
        });
    }
}
