/*
 * Static helpers used by the app. They cover big-endian 16- and 32-bit reads and writes in frame
 * buffers, UTF-8 decoding, phone-number formatting, proportional heights, running AsyncTasks on
 * the thread pool, and finding the wait area that holds the driver's position.
 */
package com.calvavia.driver.incheon.util;

import android.os.AsyncTask;

import com.calvavia.driver.incheon.dto.AreaDto;
import com.calvavia.driver.incheon.dto.DriverDto;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Funcs {

    /**
     * Writes the high byte first: 0x1234 at offset 2 sets buf[2] to 0x12 and buf[3] to 0x34, and
     * bits above 16 are dropped.
     */
    public static void setShort(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static void setInt(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >> 24);
        buf[offset + 1] = (byte) (value >> 16);
        buf[offset + 2] = (byte) (value >> 8);
        buf[offset + 3] = (byte) value;
    }

    public static short getShort(byte[] buf, int offset) {
        // The result is signed, so FF FF reads as -1.
        return (short) (((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff));
    }

    public static int getInt(byte[] buf, int offset) {
        return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16) | ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
    }

    public static String getString(byte[] buf, int offset, int length) {
        return new String(buf, offset, length, StandardCharsets.UTF_8);
    }

    /** Keeps the digits only. */
    public static String onlyStr(String str) {
        return str.replaceAll("[^0-9]", "");
    }

    /** 01012345678 becomes 010-1234-5678, 0101234567 becomes 010-123-4567. */
    public static String makePhoneNum(String num) {
        String n = onlyStr(num);
        if (n.length() == 11) return n.substring(0, 3) + "-" + n.substring(3, 7) + "-" + n.substring(7);
        if (n.length() == 10) return n.substring(0, 3) + "-" + n.substring(3, 6) + "-" + n.substring(6);
        // Any other digit count returns the original input untouched, separators included.
        return num;
    }

    /** base x b / a, e.g. a 416:54 bar 1080 wide is 140 high. */
    public static short getItemHeight(int base, int a, int b) {
        // Integer arithmetic truncates: 1080 x 54 = 58320, and 58320 / 416 is 140.19, so the
        // result is 140. The product must fit in an int and the result in a short.
        return (short) (base * b / a);
    }

    @SafeVarargs
    public static <P> void runAsycTask(AsyncTask<P, ?, ?> task, P... params) {
        // The thread pool lets tasks run side by side instead of queuing on the serial default
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The id of the area whose polygon holds the driver's position, or 0 when none does.
     */
    public static short IsWaitArea() {
        for (Map.Entry<Short, List<AreaDto>> area : Vars.areaDataList.entrySet()) {
            // The copy is sorted by seq so the vertices follow the outline, while the shared list
            // keeps its own order.
            List<AreaDto> points = new ArrayList<>(area.getValue());
            points.sort(Comparator.comparingInt(AreaDto::getSeq));
            boolean inside = false;
            // This is ray casting. j trails i and starts at the last vertex, so the closing edge
            // is tested too. Each edge that straddles the driver's dy and crosses to the right of
            // dx flips inside. The straddle test guarantees the two dy values differ, so the
            // division never has a zero divisor.
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                AreaDto a = points.get(i), b = points.get(j);
                if ((a.getDy() > DriverDto.dy) != (b.getDy() > DriverDto.dy)
                        && DriverDto.dx < (b.getDx() - a.getDx()) * (DriverDto.dy - a.getDy()) / (b.getDy() - a.getDy()) + a.getDx()) {
                    inside = !inside;
                }
            }
            // The first area in the map's iteration order that holds the point wins; an empty map
            // gives 0.
            if (inside) return area.getKey();
        }
        return 0;
    }
}
