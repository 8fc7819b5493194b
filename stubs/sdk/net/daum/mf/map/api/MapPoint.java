// Stand-in for the Daum map SDK: a point of a route in WCONG coordinates.
package net.daum.mf.map.api;

public class MapPoint {
    public final double wcongX;
    public final double wcongY;

    private MapPoint(double x, double y) {
        wcongX = x;
        wcongY = y;
    }

    public static MapPoint mapPointWithWCONGCoord(double x, double y) {
        return new MapPoint(x, y);
    }
}
