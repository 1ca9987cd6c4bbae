// Description of one GeoTIFF image: size, sample type, extent and projection.
public class ProductInfo {

    /**
     * Path that window reads are given; set only by a successful readTiff.
     */
    public String imgFile;
    public int pixs, scans, bands, bytesP;
    public double maxgray;
    public double res, resy;
    /**
     * {x, y} of the upper-left and lower-right pixel corners in map units.
     */
    public double[] ulVal, lrVal;
    /**
     * Map x and y of the image corners in the order upper-left, upper-right, lower-right,
     * lower-left.
     */
    public double[] scnMtrX, scnMtrY;
    public String projection, ellipsoid, Datum, hSphere;
    public int zone;
    public double stdPar1, stdPar2, meridian, orgPar, falseEast, falseNorth;
    /**
     * The reader used for later window reads. readTiff also hangs this image's ProjRef on it.
     */
    public TiffFile tf;

    /**
     * False when file is no TIFF the reader takes, or has no georeference.
     */
    public boolean readTiff(String file) {
        // A new reader on each call. Fields from an earlier image are kept until the checks pass.
        tf = new TiffFile();
        if (!tf.readTags(file) || tf.pixelScale == null || tf.tiePoint == null || tf.geoKeys == null) {
            return false;
        }
        imgFile = file;
        pixs = tf.width;
        scans = tf.height;
        bands = tf.bands;
        bytesP = tf.bytesP;
        // The largest sample value, for example 255 for unsigned 8-bit, 32767 for signed 16-bit
        // and Float.MAX_VALUE for 4-byte samples.
        maxgray = (bytesP == 4) ? Float.MAX_VALUE : (tf.sampleFormat == 2) ? (1 << (8 * bytesP - 1)) - 1 : (1 << (8 * bytesP)) - 1;
        res = tf.pixelScale[0];
        resy = tf.pixelScale[1];
        // The tie point maps raster (tiePoint[0], tiePoint[1]) to model (tiePoint[3],
        // tiePoint[4]). With tie (0,0,0,500000,4000000), 30 m pixels and a 1000 x 2000 image, ul
        // is (500000, 4000000) and lr is (530000, 3940000).
        ulVal = new double[]{tf.tiePoint[3] - tf.tiePoint[0] * res, tf.tiePoint[4] + tf.tiePoint[1] * resy};
        lrVal = new double[]{ulVal[0] + pixs * res, ulVal[1] - scans * resy};
        ellipsoid = "WGS84";
        Datum = "WGS84";
        hSphere = "N";
        int modelType = geoKey(1024);
        int pcs = geoKey(3072);
        if (modelType == 2) {
            projection = "Geographic Lat/Long";
        } else if ((pcs > 32600 && pcs <= 32660) || (pcs > 32700 && pcs <= 32760)) {
            projection = "UTM";
            zone = pcs % 100;
            hSphere = (pcs > 32700) ? "S" : "N";
        } else {
            int ct = geoKey(3075);
            projection = (ct == 11) ? "Albers" : (ct == 8) ? "LCC" : (ct == 22) ? "Polyconic" : "TM";
            // Each parameter is tried under two keys, and the first matching entry wins;
            // TiffCreation writes the first key of each pair.
            stdPar1 = geoDouble(3078, 3078);
            stdPar2 = geoDouble(3079, 3079);
            meridian = geoDouble(3080, 3084);
            orgPar = geoDouble(3081, 3085);
            falseEast = geoDouble(3082, 3086);
            falseNorth = geoDouble(3083, 3087);
        }
        // Must come after the projection fields are filled, since the ProjRef constructor reads
        // them.
        tf.pR = new ProjRef(this);
        scnMtrX = new double[4];
        scnMtrY = new double[4];
        double[][] corners = {{0, 0}, {pixs, 0}, {pixs, scans}, {0, scans}};
        for (int i = 0; i < 4; i++) {
            double[] m = tf.pR.getScnMtrs(corners[i][0], corners[i][1]);
            scnMtrX[i] = m[0];
            scnMtrY[i] = m[1];
        }
        return true;
    }

    /**
     * A short GeoKey's value, or -1 when the key is absent or stored elsewhere.
     */
    private int geoKey(int key) {
        // The directory starts with a 4-value header, and each key takes 4 values {key, location,
        // count, value}. Location 0 means the value is held in the entry itself.
        for (int i = 4; i + 3 < tf.geoKeys.length; i += 4) {
            if (tf.geoKeys[i] == key && tf.geoKeys[i + 1] == 0) {
                return tf.geoKeys[i + 3];
            }
        }
        return -1;
    }

    /**
     * A double GeoKey's value under key or its alternative key, 0 when neither is present.
     */
    private double geoDouble(int key, int altKey) {
        for (int i = 4; i + 3 < tf.geoKeys.length; i += 4) {
            // Location 34736 means the value is an index into the GeoDoubleParams array.
            if ((tf.geoKeys[i] == key || tf.geoKeys[i] == altKey) && tf.geoKeys[i + 1] == 34736 && tf.geoDoubles != null) {
                return tf.geoDoubles[tf.geoKeys[i + 3]];
            }
        }
        return 0;
    }

    /**
     * Resets to the values a new object has. createPI calls it before readTiff.
     */
    public void flushData() {
        imgFile = null;
        pixs = scans = bands = bytesP = zone = 0;
        maxgray = res = resy = 0;
        ulVal = lrVal = scnMtrX = scnMtrY = null;
        projection = ellipsoid = Datum = hSphere = null;
        stdPar1 = stdPar2 = meridian = orgPar = falseEast = falseNorth = 0;
        tf = null;
    }

    /**
     * Call only after readTiff returned true, because ulVal and lrVal are dereferenced.
     */
    public void printProdInfo() {
        System.out.println("Image=" + imgFile + " pixs=" + pixs + " scans=" + scans + " bands=" + bands + " bytesP=" + bytesP);
        System.out.println("res=" + res + " " + resy + " ul=" + ulVal[0] + " " + ulVal[1] + " lr=" + lrVal[0] + " " + lrVal[1]);
        System.out.println("projection=" + projection + " " + Datum + " zone=" + zone + hSphere + " " + stdPar1 + " " + stdPar2 + " " + meridian + " " + orgPar + " " + falseEast + " " + falseNorth);
    }
}
