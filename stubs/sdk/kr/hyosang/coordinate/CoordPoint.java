// Stand-in for the coordinate library: a point, x east and y north.
package kr.hyosang.coordinate;

public class CoordPoint {
    public double x;
    public double y;

    public CoordPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
