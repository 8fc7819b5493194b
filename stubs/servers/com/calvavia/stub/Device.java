// Plays the device's part for the app under Robolectric, its host here, and no more: it grants
// the runtime permissions and the overlay a driver grants, gives the phone its number, builds the
// services and activities the app starts, delivers location fixes, and idles the main looper
// while the app's own threads run.
package com.calvavia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.calvavia.driver.incheon.svc.AlwaysOnTopService;
import com.calvavia.driver.incheon.svc.CoreService;
import com.calvavia.driver.incheon.ui.ConfirmDialogs;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.ui.NotiDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<Mains> main;
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public final Map<Class<?>, ActivityController<? extends Activity>> activities = new HashMap<>();
    /** Intents the app started that this device has no part for (calls, navigation apps). */
    public final List<Intent> others = new ArrayList<>();

    /** Grants what a driver grants and gives the phone its number ("" for a phone that has none). */
    public Device(String phoneNumber) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phoneNumber);
        // An installed app is signed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("device-signed".getBytes())};
    }

    public Mains launch() {
        main = Robolectric.buildActivity(Mains.class).setup();
        idle();
        return main.get();
    }

    /** A location fix as the GPS gives it. */
    public void fix(double longitude, double latitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(longitude);
        l.setLatitude(latitude);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** Runs what waits on the main looper and starts or stops what the app asked for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void idle() {
        boolean more = true;
        while (more) {
            more = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; more = true) {
                Class c = component(i);
                ServiceController s = services.get(c);
                if (s == null) {
                    s = Robolectric.buildService(c, i).create();
                    services.put(c, s);
                }
                s.withIntent(i).startCommand(0, 1);
            }
            for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; more = true) {
                ServiceController s = services.remove(component(i));
                if (s != null) s.destroy();
            }
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
            if (main != null) for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) started.add(i);
            for (Intent i : started) {
                more = true;
                Class c = component(i);
                if (c == Mains.class) continue;
                if (c != ConfirmDialogs.class && c != NotiDetails.class) {
                    others.add(i);
                    continue;
                }
                ActivityController a = activities.get(c);
                if (a == null || ((Activity) a.get()).isFinishing()) activities.put(c, Robolectric.buildActivity(c, i).setup());
                else a.newIntent(i);
            }
        }
    }

    private static Class<?> component(Intent i) {
        ComponentName n = i.getComponent();
        if (n == null) return Object.class;
        for (Class<?> c : new Class<?>[]{Mains.class, CoreService.class, AlwaysOnTopService.class, ConfirmDialogs.class, NotiDetails.class}) {
            if (c.getName().equals(n.getClassName())) return c;
        }
        return Object.class;
    }

    /** Idles until the condition holds while the app's threads work; false when time ran out. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            // the device's clock runs on while the app works
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
