package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvavia.driver.incheon.dto.AreaDto;
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.treater.FindWaitAreaTreater;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.Vars;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** FindWaitAreaTreater against a concave (U-shaped) wait area 5 and a black zone 90. */
public class WaitAreaRulesTest extends AppTestBase {
    private static void area(int id, String name, double... xy) {
        List<AreaDto> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            AreaDto p = new AreaDto();
            p.setSeq((byte) (i / 2 + 1));
            p.setDx(xy[i]);
            p.setDy(xy[i + 1]);
            // kept out of seq order: the check must follow seq
            points.add(i % 4 == 0 ? points.size() : 0, p);
        }
        Vars.areaDataList.put((short) id, points);
        Vars.areaDataInfo.put((short) id, name);
    }

    @Before
    public void areas() {
        area(5, "U", 0, 0, 3, 0, 3, 3, 2, 3, 2, 1, 1, 1, 1, 3, 0, 3);
        area(90, "black", 10, 10, 11, 10, 11, 11, 10, 11);
        DriverDto.gpschangesec = 1;
    }

    private static int at(double x, double y) {
        DriverDto.dx = x;
        DriverDto.dy = y;
        Vars.sendList.clear();
        new FindWaitAreaTreater().treat();
        return Vars.sendList.isEmpty() ? -1 : Funcs.getShort(Vars.sendList.get(0), 8);
    }

    @Test
    public void insideOutsideAndTheNotch() {
        assertEquals(5, at(0.5, 2.5));
        assertEquals(5, DriverDto.waitAreaID);
        assertEquals("U", DriverDto.waitAreaName);
        assertEquals(-1, at(2.5, 2.5));
        // the notch between the arms is outside: leaving cancels
        assertEquals(0, at(1.5, 2));
        assertEquals(0, DriverDto.waitAreaID);
        assertEquals(0, Funcs.IsWaitArea());
        assertEquals(5, at(1.5, 0.5));
    }

    @Test
    public void stateRules() {
        at(0.5, 0.5);
        // a rank already held sends a cancel instead of a new area
        DriverDto.waitAreaID = 0;
        DriverDto.waitAreaRank = 3;
        assertEquals(0, at(0.5, 0.5));
        // leaving is not acted on while gpschangesec is 0
        DriverDto.gpschangesec = 0;
        assertEquals(-1, at(5, 5));
        assertEquals(5, DriverDto.waitAreaID);
        // driving drops the area
        DriverDto.workState = 3;
        assertEquals(0, at(0.5, 0.5));
        assertEquals(0, DriverDto.waitAreaRank);
        // black zones set state 6, leaving one gives 1 again
        DriverDto.workState = 1;
        assertEquals(-1, at(10.5, 10.5));
        assertEquals(6, DriverDto.workState);
        at(20, 20);
        assertEquals(1, DriverDto.workState);
        assertTrue(Vars.areaDataList.get((short) 5).get(0).getSeq() != 1);
    }
}
