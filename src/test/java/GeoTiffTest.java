/*
 * Checks that GeoTIFFs of every sample size and several projections keep their size, pixels and
 * georeference through writing and reading. roundTrip writes through MosaicNorFrameTest's helpers,
 * reads the header with createPI and the pixels with the reader, then chains the projection's
 * conversions back to the starting pixel. The second test assembles a big-endian file byte by byte
 * and reads windows that run past its edges.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// GeoTIFFs written by TiffCreation, or byte by byte, read back through createPI and the reader.
public class GeoTiffTest {

    @TempDir
    Path dir;

    static ProductInfo roundTrip(Path dir, int bytesP, String form, double ulx, double uly, double res) {
        // Values are rounded to integers except for 4-byte samples, so pixels can be compared with
        // zero tolerance.
        float[][][] d = MosaicNorFrameTest.scene(0, 0, 7, 5, 1, 0, bytesP != 4, 0);
        String f = MosaicNorFrameTest.write(dir, form + bytesP + ".tif", bytesP, d, form, ulx, uly, res);
        ProductInfo pi = new GeneralClass().createPI(f);
        assertEquals(7, pi.pixs);
        assertEquals(5, pi.scans);
        assertEquals(2, pi.bands);
        assertEquals(bytesP, pi.bytesP);
        assertEquals(res, pi.res, 0);
        assertEquals(res, pi.resy, 0);
        assertArrayEquals(new double[]{ulx, uly}, pi.ulVal, 0);
        // For UTMN this is 500000 + 7*30 = 500210 and 30 - 5*30 = -120.
        assertArrayEquals(new double[]{ulx + 7 * res, uly - 5 * res}, pi.lrVal, 1e-9);
        float[][][] back = MosaicNorFrameTest.read(f);
        for (int b = 0; b < 2; b++) {
            for (int y = 0; y < 5; y++) {
                assertArrayEquals(d[b][y], back[b][y], 0);
            }
        }
        // pixel -> map -> lat/long -> pixel comes back to the same place
        double[] m = pi.tf.pR.getScnMtrs(3, 4);
        double[] ll = pi.tf.pR.getMtrsToLatLgt(m[0], m[1]);
        assertArrayEquals(new double[]{3, 4}, pi.tf.pR.getImageCoordinates(ll[0], ll[1], false), 1e-6);
        return pi;
    }

    @Test
    public void georeferenceAndValuesSurviveTheRoundTrip() {
        ProductInfo pi = roundTrip(dir, 1, "UTMN", 500000, 30, 30);
        assertEquals("UTM", pi.projection);
        assertEquals(43, pi.zone);
        assertEquals("N", pi.hSphere);
        // Easting 500000 lies on zone 43's central meridian, 75 degrees east; the result is
        // latitude first.
        assertArrayEquals(new double[]{0, 75}, pi.tf.pR.getMtrsToLatLgt(500000, 0), 1e-7);

        pi = roundTrip(dir, 2, "UTMS", 500000, 10000030, 30);
        assertEquals("S", pi.hSphere);
        // South of the equator the equator sits at northing 10000000.
        assertArrayEquals(new double[]{0, 75}, pi.tf.pR.getMtrsToLatLgt(500000, 10000000), 1e-7);

        pi = roundTrip(dir, 4, "Geo", 75, 20, 0.0009765625);
        assertTrue(pi.projection.contains("Geo"));
        assertArrayEquals(new double[]{20, 75}, pi.tf.pR.getMtrsToLatLgt(75, 20), 0);

        pi = roundTrip(dir, 2, "Albers", 1000000, 2000150, 30);
        assertEquals("Albers", pi.projection);
        assertArrayEquals(new double[]{20, 30, 80, 10, 1000000, 2000000},
                new double[]{pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth}, 0);
        // The false easting and northing map back to origin latitude 10 on meridian 80.
        assertArrayEquals(new double[]{10, 80}, pi.tf.pR.getMtrsToLatLgt(1000000, 2000000), 1e-7);
    }

    @Test
    public void readsABigEndianPixelInterleavedFile() throws Exception {
        // 8 header bytes plus 2 + 13*12 of directory and 4 of next-directory offset reach 170;
        // three doubles reach 194, six more 242, twelve shorts 266, and 5*3*2 samples fill the
        // last 60.
        ByteBuffer bb = ByteBuffer.allocate(326).order(ByteOrder.BIG_ENDIAN);
        bb.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(8).putShort((short) 13);
        int[][] tags = {{256, 3, 1, 5}, {257, 3, 1, 3}, {258, 3, 2, 0}, {259, 3, 1, 1}, {262, 3, 1, 1}, {273, 4, 1, 266}, {277, 3, 1, 2},
            {278, 3, 1, 3}, {279, 4, 1, 60}, {284, 3, 1, 1}, {33550, 12, 3, 170}, {33922, 12, 6, 194}, {34735, 3, 12, 242}};
        for (int[] t : tags) {
            bb.putShort((short) t[0]).putShort((short) t[1]).putInt(t[2]);
            if (t[0] == 258) {
                bb.putShort((short) 16).putShort((short) 16);
            } else if (t[1] == 3 && t[2] == 1) {
                bb.putShort((short) t[3]).putShort((short) 0);
            } else {
                bb.putInt(t[3]);
            }
        }
        bb.putInt(0);
        bb.putDouble(30).putDouble(30).putDouble(0);
        // Upper left (500000, 2000090) with 30 m pixels gives lower right 500000 + 5*30 and
        // 2000090 - 3*30.
        bb.putDouble(0).putDouble(0).putDouble(0).putDouble(500000).putDouble(2000090).putDouble(0);
        for (int s : new int[]{1, 1, 0, 2, 1024, 0, 1, 1, 3072, 0, 1, 32643}) {
            bb.putShort((short) s);
        }
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                for (int b = 0; b < 2; b++) {
                    // A pixel's two band samples are adjacent; values above 32767 wrap in the
                    // short cast, yet the reader returns 40000 and up.
                    bb.putShort((short) (40000 + 1000 * b + 100 * y + x));
                }
            }
        }
        Path f = dir.resolve("be.tif");
        Files.write(f, bb.array());

        ProductInfo pi = new GeneralClass().createPI(f.toString());
        assertEquals("UTM", pi.projection);
        assertEquals(43, pi.zone);
        assertArrayEquals(new double[]{500150, 2000000}, pi.lrVal, 0);
        // a window reaching past the right and lower edges: pixels outside are 0
        float[][][] w = pi.tf.getFullResFloatValues(4, 3, 3, 1, f.toString(), 0, (int) pi.maxgray);
        assertArrayEquals(new float[]{41103, 41104, 0, 0}, w[1][0], 0);
        assertArrayEquals(new float[]{40203, 40204, 0, 0}, w[0][1], 0);
        assertArrayEquals(new float[4], w[0][2], 0);
        assertEquals((short) 41204, pi.tf.getFullResShortValues(1, 1, 4, 2, f.toString(), 0, (int) pi.maxgray)[1][0][0]);
    }
}
