package com.calvavia.driver.incheon;

import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Vars;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.stub.Device;
import com.calvavia.stub.DeviceGeocoder;
import com.calvavia.stub.DispatchServer;
import com.calvavia.stub.Servers;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each test gets the app's static state as a fresh process has it, the stand-in servers on free
 * ports with the sample data, and a device with the sample driver's number.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "01012345678";
    private static final Map<Field, Object> FRESH = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{Vars.class, DriverDto.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    try {
                        FRESH.put(f, f.get(null));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Servers servers;
    protected Device device;

    @Before
    public void freshProcess() throws Exception {
        for (Map.Entry<Field, Object> e : FRESH.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Collection) ((Collection<?>) v).clear();
            else if (v instanceof Map) ((Map<?, ?>) v).clear();
            else if (v instanceof CallDto) v = new CallDto();
            e.getKey().set(null, v);
        }
        servers = new Servers(Paths.get("stubs/servers/sample-data.txt"), tmp.newFolder("ftp").toPath(), 0, 0, 0, 0);
        servers.point();
        device = new Device(phoneNumber());
        DeviceGeocoder.addresses.clear();
    }

    /** The number the phone gives. */
    protected String phoneNumber() {
        return PHONE;
    }

    protected DispatchServer.Driver driver() {
        return servers.dispatch.drivers.get(Integer.parseInt(PHONE));
    }

    /** Launches the app and goes on duty as the driver does. */
    protected Mains onDuty() {
        Mains main = device.launch();
        main.findViewById(R.id.rtT04).performClick();
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 85 && Vars.isNet, 10000));
        return main;
    }

    /** The last frame of that type the dispatch server received from the driver. */
    protected byte[] received(int type) {
        return received(type, 0);
    }

    /** The same, among the frames from index {@code from} of those the server received. */
    protected byte[] received(int type, int from) {
        byte[][] found = new byte[1][];
        assertTrue("no frame " + type, device.waitFor(() -> {
            List<byte[]> frames = driver().frames;
            for (int i = from; i < frames.size(); i++) if (frames.get(i)[3] == (byte) type) found[0] = frames.get(i);
            return found[0] != null;
        }, 8000));
        return found[0];
    }

    /** A row of a screen's list, as the adapter binds it. */
    protected static View row(View screen, int listId, int pos) {
        ListView list = (ListView) screen.findViewById(listId);
        return list.getAdapter().getView(pos, null, list);
    }

    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @After
    public void stopApp() throws Exception {
        if (Vars.coreHandler != null) {
            Vars.coreHandler.obtainMessage(99).sendToTarget();
            ShadowLooper.idleMainLooper();
            // lets the socket threads see the stop before the next test's state is laid
            Thread.sleep(200);
        }
        servers.close();
    }
}
