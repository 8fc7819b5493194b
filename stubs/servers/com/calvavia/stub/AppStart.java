// Starts the app under Robolectric, its host here, against the stand-in servers already running
// on this machine (see Servers), with Device playing the device's part: it launches Mains, taps
// go-on-duty when app.duty is true, runs for app.seconds, logs the current screen and its texts,
// and writes a PNG of the screen (target/screen.png) with Robolectric's native graphics. The app's
// saved settings are kept in target/device-storage.xml between runs, as a phone keeps them.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.duty=true]
package com.calvavia.stub;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void run() throws Exception {
        setDefault("dispatch.host", "127.0.0.1");
        setDefault("dispatch.port", "5326");
        setDefault("route.url", "http://127.0.0.1:8081/actions/carRoute");
        setDefault("ftp.host", "127.0.0.1");
        setDefault("ftp.port", "2121");
        File storage = new File("target/device-storage.xml");
        Device device = new Device(System.getProperty("app.phone", "01012345678"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        if (storage.exists()) {
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(storage)) {
                saved.loadFromXML(in);
            }
            SharedPreferences.Editor edit = prefs.edit();
            for (String key : saved.stringPropertyNames()) {
                String v = saved.getProperty(key);
                int colon = v.indexOf(':');
                String type = v.substring(0, colon), value = v.substring(colon + 1);
                // Only Integer, Float and Boolean values keep their type across runs here; a Long
                // saved as "Long:5" comes back through putString as the string "5", and a set of
                // strings likewise comes back as one string, whereas a phone keeps each saved
                // value's type.
                if (type.equals("Integer")) edit.putInt(key, Integer.parseInt(value));
                else if (type.equals("Float")) edit.putFloat(key, Float.parseFloat(value));
                else if (type.equals("Boolean")) edit.putBoolean(key, Boolean.parseBoolean(value));
                else edit.putString(key, value);
            }
            edit.commit();
        }

        Mains main = device.launch();
        Vars.mmsUrl = System.getProperty("mms.url", "http://127.0.0.1:8082/mms");
        if (Boolean.getBoolean("app.duty")) {
            device.waitFor(() -> false, 1000);
            main.findViewById(R.id.rtT04).performClick();
        }
        device.waitFor(() -> false, 1000L * Integer.getInteger("app.seconds", 10));

        System.out.println("SCREEN " + main.getCurrFragment() + " (" + main.getFr().getClass().getSimpleName() + ")");
        View root = main.getWindow().getDecorView();
        texts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png.getAbsolutePath());

        Properties keep = new Properties();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            keep.setProperty(e.getKey(), e.getValue().getClass().getSimpleName() + ":" + e.getValue());
        }
        try (FileOutputStream out = new FileOutputStream(storage)) {
            keep.storeToXML(out, "the app's saved settings");
        }
        if (Vars.coreHandler != null) Vars.coreHandler.sendEmptyMessage(99);
        device.idle();
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getResources().getResourceEntryName(v.getId() == View.NO_ID ? android.R.id.text1 : v.getId())
                    + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
