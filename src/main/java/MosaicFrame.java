import java.util.Arrays;
import java.util.Vector;

// Mosaics georeferenced images onto one GeoTIFF on the first image's grid. Created hidden; it has
// no controls and is only used for mosaicProcess.
public class MosaicFrame extends javax.swing.JFrame {

    public Vector piVec;

    /**
     * Writes outFile over the union of the extents of pis (ProductInfo), with the first image's
     * pixel size, band count, sample type and projection. The mosaic starts as backgroundVal;
     * input pixels equal to backgroundVal or cloudVal (per band) are not taken, and where inputs
     * overlap the earlier one in pis wins. Works in blocks of 200 output lines. dayMosaic is not
     * used.
     */
    public void mosaicProcess(Vector pis, String outFile, boolean dayMosaic, float cloudVal, float backgroundVal) {
        try {
            ProductInfo p0 = (ProductInfo) pis.get(0);
            double res = p0.res;
            double resy = p0.res;
            if (p0.resy != 0) {
                resy = p0.resy;
            }
            double ulx = p0.ulVal[0], uly = p0.ulVal[1], lrx = p0.lrVal[0], lry = p0.lrVal[1];
            for (int m = 1; m < pis.size(); m++) {
                ProductInfo pi = (ProductInfo) pis.get(m);
                ulx = Math.min(ulx, pi.ulVal[0]);
                uly = Math.max(uly, pi.ulVal[1]);
                lrx = Math.max(lrx, pi.lrVal[0]);
                lry = Math.min(lry, pi.lrVal[1]);
            }
            int width = (int) ((lrx - ulx) / res + 0.5);
            int height = (int) ((uly - lry) / resy + 0.5);
            int bands = p0.bands;
            int bytesP = p0.bytesP;
            System.out.println("Mosaic " + outFile + " " + width + " x " + height + " bands=" + bands + " ul=" + ulx + " " + uly);

            TiffCreation tC = new TiffCreation();
            if (bytesP == 4) {
                tC.initTiff(outFile, width, height, bands);
            } else if (bytesP == 1) {
                tC.initTiff(outFile, width, height, bands, 0);
            } else {
                tC.initTiff(outFile, width, height, bands, 1);
            }
            // Blocks are held as float whatever the sample type: the writer keeps the low 8 or 16
            // bits of each value for 8-bit and 16-bit files.
            int noOfLines = 200;
            for (int y0 = 0; y0 < height; y0 += noOfLines) {
                int n = Math.min(noOfLines, height - y0);
                float[][][] block = new float[bands][n][width];
                for (int b = 0; b < bands; b++) {
                    for (int i = 0; i < n; i++) {
                        Arrays.fill(block[b][i], backgroundVal);
                    }
                }
                // last input first, so earlier inputs overwrite later ones where they overlap
                for (int m = pis.size() - 1; m >= 0; m--) {
                    ProductInfo pi = (ProductInfo) pis.get(m);
                    int cx = (int) Math.round((pi.ulVal[0] - ulx) / res);
                    int cy = (int) Math.round((uly - pi.ulVal[1]) / resy);
                    int s = Math.max(y0, cy);                    // output lines [s, e) of this input in the block
                    int e = Math.min(y0 + n, cy + pi.scans);
                    int x0 = Math.max(0, cx), x1 = Math.min(width, cx + pi.pixs);
                    if (e <= s || x1 <= x0) {
                        continue;
                    }
                    float[][][] data = pi.tf.getFullResFloatValues(pi.pixs, e - s, 0, s - cy, pi.imgFile, 0, (int) pi.maxgray);
                    for (int b = 0; b < Math.min(bands, pi.bands); b++) {
                        for (int l = s; l < e; l++) {
                            for (int x = x0; x < x1; x++) {
                                float v = data[b][l - s][x - cx];
                                if (v != backgroundVal && v != cloudVal) {
                                    block[b][l - y0][x] = v;
                                }
                            }
                        }
                    }
                }
                for (int b = 0; b < bands; b++) {
                    tC.writeData(block, y0, n, 0, width, b);
                }
                System.out.println("Mosaic i=" + y0 + " " + height);
            }

            // georeference chosen as in MosaicNorFrame's 16-bit gain/offset writer
            if (p0.projection.contains("Geo")) {
                tC.createTiff_Geog(p0.projection, p0.ellipsoid, p0.Datum, res, resy, ulx, uly);
            } else if (p0.projection.contains("UTM")) {
                tC.createTiff(p0.projection, p0.ellipsoid, p0.Datum, res, resy, ulx, uly, p0.zone, p0.hSphere.charAt(0));
            } else {
                tC.createTiff(p0.projection, p0.ellipsoid, p0.Datum, res, resy, ulx, uly, p0.stdPar1, p0.stdPar2, p0.meridian, p0.orgPar, p0.falseEast, p0.falseNorth);
            }
            System.out.println("Mosaic created " + outFile);
        } catch (Exception e) {
            System.out.println("Exception =" + e);
        }
    }
}
