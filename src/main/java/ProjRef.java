/*
 * Maps one image between pixels, map coordinates and WGS84 latitude/longitude. The constructor
 * copies the upper-left corner and pixel sizes from a ProductInfo whose readTiff has already set
 * them. Unless the projection is lat/long, it also builds a proj4j map CRS and a pair of
 * transforms to and from longlat. getScnMtrs turns pixel/line into map coordinates,
 * getMtrsToLatLgt turns map coordinates into lat/long, and getImageCoordinates goes from lat/long
 * back to fractional pixel/line.
 */
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

// One image's georeference: pixel corners to map coordinates, and map to lat/long through proj4j.
public class ProjRef {

    /**
     * Upper-left corner in map units and pixel size along x and y, all copied from the
     * ProductInfo.
     */
    double ulx, uly, res, resy;
    /**
     * Both transforms stay null for lat/long images, and the conversion methods test for that
     * null.
     */
    CoordinateTransform toLatLgt = null;
    CoordinateTransform fromLatLgt = null;

    /**
     * Lat/long images need no transform: their map units are degrees.
     */
    ProjRef(ProductInfo pi) {
        ulx = pi.ulVal[0];
        uly = pi.ulVal[1];
        res = pi.res;
        resy = pi.resy;
        String params;
        // Returning here leaves both transforms null, so map units are taken to be degrees.
        if (pi.projection.contains("Geo")) {
            return;
        } else if (pi.projection.contains("UTM")) {
            // Zone and hemisphere come from the EPSG code decoded in ProductInfo.readTiff; "S"
            // adds +south.
            params = "+proj=utm +zone=" + pi.zone + (pi.hSphere.startsWith("S") ? " +south" : "");
        } else {
            String p = pi.projection.toUpperCase();
            // Upper-cased projection names map to proj4 names; anything unmatched becomes
            // transverse Mercator with scale factor 1. Both standard parallels, origin and false
            // origin are passed to every one of them.
            String name = p.contains("ALBERS") ? "aea" : (p.contains("LCC") || p.contains("LAMBERT")) ? "lcc" : p.contains("POLY") ? "poly" : "tmerc +k=1";
            params = "+proj=" + name + " +lat_1=" + pi.stdPar1 + " +lat_2=" + pi.stdPar2 + " +lat_0=" + pi.orgPar + " +lon_0=" + pi.meridian
                    + " +x_0=" + pi.falseEast + " +y_0=" + pi.falseNorth;
        }
        CRSFactory f = new CRSFactory();
        // The map CRS is always WGS84 in metres, whatever ellipsoid or datum the ProductInfo
        // holds.
        CoordinateReferenceSystem map = f.createFromParameters("map", params + " +datum=WGS84 +units=m +no_defs");
        CoordinateReferenceSystem geo = f.createFromParameters("geo", "+proj=longlat +datum=WGS84 +no_defs");
        CoordinateTransformFactory ctf = new CoordinateTransformFactory();
        toLatLgt = ctf.createTransform(map, geo);
        fromLatLgt = ctf.createTransform(geo, map);
    }

    /**
     * Pixel corner to map, linear in both axes. For example, with ulx 500000, uly 4000000 and 30 m
     * pixels, (10, 20) gives {500300, 3999400}. Fractional inputs are allowed.
     */
    public double[] getScnMtrs(double x, double y) {
        return new double[]{ulx + x * res, uly - y * resy};
    }

    /**
     * Returns {lat, lon}.
     */
    public double[] getMtrsToLatLgt(double mx, double my) {
        // For lat/long images map x is longitude, so the pair is only swapped.
        if (toLatLgt == null) {
            return new double[]{my, mx};
        }
        // proj4j keeps easting/longitude in x and northing/latitude in y, so the result is
        // reordered to {lat, lon}.
        ProjCoordinate p = toLatLgt.transform(new ProjCoordinate(mx, my), new ProjCoordinate());
        return new double[]{p.y, p.x};
    }

    /**
     * Returns {pixel, line} of a lat/long in this image, fractional.
     */
    public double[] getImageCoordinates(double lat, double lon, boolean flag) {
        // Inputs are swapped to (lon, lat) before the forward transform.
        double mx = lon, my = lat;
        if (fromLatLgt != null) {
            ProjCoordinate p = fromLatLgt.transform(new ProjCoordinate(lon, lat), new ProjCoordinate());
            mx = p.x;
            my = p.y;
        }
        // The inverse of getScnMtrs. The pixel is fractional and is not clamped to the image.
        return new double[]{(mx - ulx) / res, (uly - my) / resy};
    }
}
