// Stand-in for the coordinate library: WGS84 longitude/latitude (5) to Daum's WCONGNAMUL (10),
// computed by proj4j: Bessel transverse Mercator centred on 38N 127E, false origin 200000/500000,
// scaled by 2.5.
package kr.hyosang.coordinate;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class TransCoord {
    public static final int COORD_TYPE_WGS84 = 5;
    public static final int COORD_TYPE_WCONGNAMUL = 10;

    private static final CoordinateTransform WGS84_TO_TM;

    static {
        CRSFactory crs = new CRSFactory();
        WGS84_TO_TM = new CoordinateTransformFactory().createTransform(
                crs.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"),
                crs.createFromParameters("BESSEL_TM", "+proj=tmerc +lat_0=38 +lon_0=127 +k=1 +x_0=200000 +y_0=500000"
                        + " +ellps=bessel +towgs84=-115.80,474.99,674.11,1.16,-2.31,-1.63,6.43 +units=m +no_defs"));
    }

    public static CoordPoint getTransCoord(CoordPoint point, int from, int to) {
        // Any other pair of types throws in this stub, unlike the coordinate library it imitates,
        // which converts among several more coordinate types.
        if (from != COORD_TYPE_WGS84 || to != COORD_TYPE_WCONGNAMUL) {
            throw new IllegalArgumentException("only WGS84 to WCONGNAMUL");
        }
        ProjCoordinate out = WGS84_TO_TM.transform(new ProjCoordinate(point.x, point.y), new ProjCoordinate());
        return new CoordPoint(out.x * 2.5, out.y * 2.5);
    }
}
