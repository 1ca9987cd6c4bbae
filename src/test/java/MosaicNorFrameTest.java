/*
 * Runs MosaicNorFrame's jobs on small GeoTIFFs that every test writes into its own temporary
 * directory. Every scene samples one smooth ground function at its grid position, so overlapping
 * scenes differ only by the gain and offset the test chose, and the expected normalisation can be
 * worked out by hand. Helpers write files through TiffCreation, read them back through createPI,
 * and parse GainOffset.doc, which mosaicProcess writes or, when docNorRad is set, reads. Other
 * tests check the active-area spans, the subset cut by a reference's active area, and the
 * file-list buttons through their private fields.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The jobs of MosaicNorFrame, run through its own code, on small images the tests write.
public class MosaicNorFrameTest {

    /**
     * All helper scenes share this 30 m UTM grid, so a scene at grid offset (ox, oy) starts at ULX
     * + ox*RES, ULY - oy*RES.
     */
    static final double ULX = 500000, ULY = 2001500, RES = 30;
    static final String SEP = File.separator;

    @TempDir
    Path dir;

    /** Radiometry of the common ground, by grid position and band. */
    static double ground(int x, int y, int b) {
        // The terms depend only on grid position and band, so a pixel seen by two scenes has the
        // same ground value in both.
        return 100 + 40 * Math.sin(x / 7.0 + b) + 30 * Math.cos(y / 5.0) + (x * 3 + y * 7) % 11;
    }

    /** A 2-band scene at grid position (ox, oy): gain * ground + offset, 0 in two corners. */
    static float[][][] scene(int ox, int oy, int w, int h, double gain, double offset, boolean round, int corner) {
        float[][][] d = new float[2][h][w];
        for (int b = 0; b < 2; b++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double v = gain * ground(ox + x, oy + y, b) + offset;
                    // Pixels whose distance from the upper-left or lower-right corner, counted as
                    // x + y steps, is under corner are set to 0; corner 0 leaves the scene whole.
                    boolean zero = x + y < corner || (w - 1 - x) + (h - 1 - y) < corner;
                    d[b][y][x] = zero ? 0 : (float) (round ? Math.round(v) : v);
                }
            }
        }
        return d;
    }

    /** Writes d with TiffCreation: bytesP 1, 2 or 4; form "Geo", "UTMN", "UTMS" or a projection name. */
    static String write(Path dir, String name, int bytesP, float[][][] d, String form, double ulx, double uly, double res) {
        String f = dir.resolve(name).toString();
        int h = d[0].length, w = d[0][0].length;
        TiffCreation tc = new TiffCreation();
        if (bytesP == 4) {
            tc.initTiff(f, w, h, d.length);
        } else {
            // 4-byte data uses the four-argument form; otherwise the fifth argument is 0 for
            // 1-byte and 1 for 2-byte samples.
            tc.initTiff(f, w, h, d.length, bytesP == 1 ? 0 : 1);
        }
        for (int b = 0; b < d.length; b++) {
            // The whole array is passed on each call, with b choosing the band written.
            tc.writeData(d, 0, h, 0, w, b);
        }
        if (form.equals("Geo")) {
            tc.createTiff_Geog(form, "WGS84", "WGS84", res, res, ulx, uly);
        } else if (form.startsWith("UTM")) {
            // The fourth letter of "UTMN" or "UTMS" gives the hemisphere; the zone is fixed at 43.
            tc.createTiff("UTM", "WGS84", "WGS84", res, res, ulx, uly, 43, form.charAt(3));
        } else {
            // Any other form gets standard parallels 20 and 30, meridian 80, origin latitude 10
            // and false easting and northing 1000000 and 2000000, which GeoTiffTest reads back.
            tc.createTiff(form, "WGS84", "WGS84", res, res, ulx, uly, 20, 30, 80, 10, 1000000, 2000000);
        }
        return f;
    }

    static String scene(Path dir, String name, int bytesP, int ox, int oy, double gain, double offset, int corner) {
        // Every such scene is 60 by 50 pixels of 2-byte, 1-byte or float samples, rounded unless
        // float.
        return write(dir, name, bytesP, scene(ox, oy, 60, 50, gain, offset, bytesP != 4, corner), "UTMN", ULX + ox * RES, ULY - oy * RES, RES);
    }

    static float[][][] read(String file) {
        ProductInfo pi = new GeneralClass().createPI(file);
        return pi.tf.getFullResFloatValues(pi.pixs, pi.scans, 0, 0, file, 0, (int) pi.maxgray);
    }

    /** GainOffset.doc as rows {gain, offset}, one per image and band in file order. */
    static float[][] gainOffsets(Path dir) throws Exception {
        List<String> lines = Files.readAllLines(dir.resolve("GainOffset.doc"));
        float[][] go = new float[lines.size()][2];
        for (int i = 0; i < go.length; i++) {
            // Each line splits on runs of spaces into index, file, band=, gain= and offset=;
            // substring(5) and substring(7) drop the "gain=" and "offset=" prefixes.
            String[] t = lines.get(i).split(" +");
            go[i][0] = Float.parseFloat(t[3].substring(5));
            go[i][1] = Float.parseFloat(t[4].substring(7));
        }
        return go;
    }

    static void run(Path dir, String... files) {
        // The last two values are the same -2 and 0 that the fitting test plants in s2's pixels.
        new MosaicNorFrame().mosaicProcess(files, dir + SEP, false, 1, -2f, 0f);
    }

    static void runWithSavedGains(Path dir, String[] files, String doc) throws Exception {
        try (FileWriter w = new FileWriter(dir.resolve("GainOffset.doc").toFile())) {
            w.write(doc);
        }
        MosaicNorFrame frame = new MosaicNorFrame();
        frame.norRad = false;
        frame.docNorRad = true;
        // These flags make the run take gains from the GainOffset.doc just written instead of
        // fitting them.
        frame.mosaicProcess(files, dir + SEP, false, 0, -2f, 0f);
    }

    @Test
    public void normalisesAndMosaicsThroughThePublicCall() throws Exception {
        // s3 overlaps only s2; s2 and s3 are linear changes of s1's radiometry
        String s1 = scene(dir, "s1.tif", 2, 0, 0, 1, 0, 8);
        String s2 = scene(dir, "s2.tif", 2, 40, 10, 0.8, 20, 8);
        String s3 = scene(dir, "s3.tif", 2, 85, 25, 1.25, -10, 8);
        // s3 fits s1 as 1.25*g - 10 and s2 as 0.8*g + 20, so the gains mapping onto s3 are 1.25
        // and 1.5625 with offsets -10 and -41.25; adding 41.25 to every offset gives 31.25, 0 and
        // 41.25.
        run(dir, s1, s2, s3);

        float[][] go = gainOffsets(dir);
        // Rows 0-1 are s1's bands, 2-3 s2's and 4-5 s3's; tolerances allow for the samples being
        // rounded to integers.
        assertEquals(6, go.length);
        assertEquals(1.25, go[0][0], 0.02);
        assertEquals(1.5625, go[2][0], 0.03);
        assertEquals(1, go[4][0], 0);
        assertEquals(0, go[2][1], 0);
        assertEquals(31.25, go[0][1], 1.5);
        assertEquals(41.25, go[4][1], 1.5);

        // trimmed spans: line 0 of s1 is active from pixel 8 to its right edge, less 1 each end
        String[] aoi = Files.readAllLines(dir.resolve("s1.aoi")).get(0).split(" ");
        assertEquals("9", aoi[4]);
        assertEquals("59", aoi[6]);

        float[][][] in2 = read(s2), go1 = read(dir + SEP + "s1_go.tif"), go2 = read(dir + SEP + "s2_go.tif");
        // The written value is the product truncated to an integer.
        assertEquals((int) (in2[0][20][30] * go[2][0] + go[2][1]), go2[0][20][30], 0);
        assertEquals(0, go1[0][0][8], 0, "a trimmed pixel is written as 0");
        // balanced: s1 and s2 agree where they overlap (s2's pixel (x, y) is s1's (x + 40, y + 10))
        assertEquals(go1[1][30][50], go2[1][20][10], 2);

        String mos = dir + SEP + "s1_mos.tif";
        ProductInfo pi = new GeneralClass().createPI(mos);
        // Columns reach s3's offset 85 plus its 60 pixels; lines reach 25 plus 50.
        assertEquals(145, pi.pixs);
        assertEquals(75, pi.scans);
        assertArrayEquals(new double[]{ULX, ULY}, pi.ulVal, 1e-6);
        float[][][] m = read(mos);
        for (int y = 12; y < 43; y++) {
            for (int x = 42; x < 55; x++) {
                assertEquals(go1[0][y][x], m[0][y][x], 0, "earlier image on top at " + x + "," + y);
            }
        }
        // Mosaic (90, 50) is s2's pixel (50, 40) and also lies inside s3, so the earlier s2 is
        // kept there.
        assertEquals(go2[0][40][50], m[0][50][90], 0);
        // The top-right corner lies inside none of the three scenes.
        assertEquals(0, m[0][0][144], 0);
    }

    @Test
    public void appliesTheGainsSavedInGainOffsetDoc() throws Exception {
        String s1 = scene(dir, "s1.tif", 2, 0, 0, 1, 0, 8);
        String s2 = scene(dir, "s2.tif", 2, 40, 10, 1, 0, 8);
        runWithSavedGains(dir, new String[]{s1, s2}, "0 " + s1 + " band=0  gain=1.0 offset=0.0\n0 " + s1 + " band=1  gain=1.0 offset=0.0\n"
                + "1 " + s2 + " band=1  gain=3.0 offset=1.0\n1 " + s2 + " band=0  gain=2.0 offset=5.0\n");
        float[][][] in = read(s2), out = read(dir + SEP + "s2_go.tif");
        assertEquals(2 * in[0][20][30] + 5, out[0][20][30], 0);
        assertEquals(3 * in[1][20][30] + 1, out[1][20][30], 0);
        assertEquals(read(s1)[0][20][30], read(dir + SEP + "s1_go.tif")[0][20][30], 0);
        assertTrue(new File(dir + SEP + "s1_mos.tif").exists());
    }

    @Test
    public void byteAndFloatWritersApplyGainsUpToTheRightEdge() throws Exception {
        for (int bytesP : new int[]{1, 4}) {
            Path d = Files.createDirectory(dir.resolve("b" + bytesP));
            // corner 0: every line is active to the right edge; the 8-bit pair in lat/long with a
            // pixel size that does not divide its corners exactly, the float pair in Albers
            String form = bytesP == 1 ? "Geo" : "Albers";
            // 0.00025 degrees does not divide 75.123 or 20.123, so the georeference of the output
            // is not a whole number of pixels from zero.
            double ulx = bytesP == 1 ? 75.123 : ULX, uly = bytesP == 1 ? 20.123 : ULY, res = bytesP == 1 ? 0.00025 : RES;
            String s1 = write(d, "s1.tif", bytesP, scene(0, 0, 60, 50, 1, 0, bytesP == 1, 0), form, ulx, uly, res);
            String s2 = write(d, "s2.tif", bytesP, scene(40, 10, 60, 50, 1, 0, bytesP == 1, 0), form, ulx + 40 * res, uly - 10 * res, res);
            runWithSavedGains(d, new String[]{s1, s2}, "0 " + s1 + " band=0  gain=1.0 offset=0.0\n0 " + s1 + " band=1  gain=1.0 offset=0.0\n"
                    + "1 " + s2 + " band=0  gain=1.5 offset=3.0\n1 " + s2 + " band=1  gain=2.0 offset=0.0\n");
            float[][][] in = read(s2), out = read(d + SEP + "s2_go.tif");
            assertEquals(form.substring(0, 3), new GeneralClass().createPI(d + SEP + "s2_go.tif").projection.substring(0, 3));
            for (int y = 0; y < 50; y++) {
                for (int b = 0; b < 2; b++) {
                    float v = in[b][y][59] * (b == 0 ? 1.5f : 2f) + (b == 0 ? 3 : 0);
                    // 8-bit results above 255 are held at 255
                    assertEquals(bytesP == 1 ? Math.min(255, (int) v) : v, out[b][y][59], 1e-3);
                }
            }
        }
    }

    @Test
    public void fitLeavesOutBackgroundAndCloudAndKeepsUnrelatedImagesAtTheReference() throws Exception {
        // s2 is 0.5*g + 10; on every third line -2 and 0 values are planted that the fit must
        // leave out for the gains to come out exact.
        float[][][] d2 = scene(40, 10, 60, 50, 0.5, 10, false, 0);
        for (int y = 0; y < 50; y += 3) {
            d2[0][y][5] = -2;
            d2[0][y][7] = 0;
            d2[1][y][9] = -2;
        }
        String s1 = scene(dir, "s1.tif", 4, 0, 0, 1, 0, 0);
        String s2 = write(dir, "s2.tif", 4, d2, "UTMN", ULX + 40 * RES, ULY - 10 * RES, RES);
        // At grid offset 300 this scene overlaps neither other one.
        String s3 = scene(dir, "s3.tif", 4, 300, 300, 3, 7, 0);
        run(dir, s1, s2, s3);
        float[][] go = gainOffsets(dir);
        for (int b = 0; b < 2; b++) {
            assertEquals(1, go[b][0], 1e-4);
            assertEquals(2, go[2 + b][0], 1e-3);
            assertEquals(0, go[2 + b][1], 1e-3);
            // s2's fitted offset -20 is shifted to 0, and every other offset with it
            assertEquals(20, go[b][1], 1e-2);
            assertEquals(1, go[4 + b][0], 0);
            // The unrelated scene keeps gain 1 and shares the reference's shifted offset.
            assertEquals(go[b][1], go[4 + b][1], 0);
        }
    }

    @Test
    public void aoiBasedSubsetCutsTheWindowInsideTheReferenceArea() throws Exception {
        String img = write(dir, "img.tif", 2, scene(0, 0, 20, 16, 1, 0, true, 0), "UTMN", ULX, ULY, RES);
        String ref = write(dir, "ref.tif", 2, scene(0, 0, 20, 16, 1, 0, true, 6), "UTMN", ULX, ULY, RES);
        GeneralClass g = new GeneralClass();
        String out = dir + SEP + "sub.tif";
        new MosaicNorFrame().aoiBasedSubset(g.createPI(img), out, g.createPI(ref), 2, 1, 14, 15);

        ProductInfo pi = g.createPI(out);
        assertEquals(14, pi.pixs);
        assertEquals(15, pi.scans);
        assertEquals("UTM", pi.projection);
        assertArrayEquals(new double[]{ULX + 2 * RES, ULY - RES}, pi.ulVal, 1e-6);
        float[][][] src = read(img), sub = read(out);
        // the reference's line 1 is active from pixel 5, which is column 3 of the window
        for (int x = 0; x < 3; x++) {
            assertEquals(0, sub[1][0][x], 0);
        }
        assertEquals(src[1][1][5], sub[1][0][3], 0);
        // Window (13, 11) is image (15, 12), inside the reference's lower-right cut.
        assertEquals(src[0][12][15], sub[0][11][13], 0);
        // its last line ends before pixel 14, column 12 of the window
        assertEquals(src[0][15][13], sub[0][14][11], 0);
        assertEquals(0, sub[0][14][12], 0);
    }

    @Test
    public void aoiSpansTrimAndEmptyLines() throws Exception {
        float[][][] d = new float[2][4][10];
        for (int x = 2; x < 9; x++) {
            d[0][0][x] = 5;
        }
        d[1][2][4] = 7;   // line 1 stays 0; line 2 is active in band 1 only
        d[0][3][0] = 1;
        d[1][3][9] = 1;
        String f = write(dir, "a.tif", 1, d, "UTMN", ULX, ULY, RES);
        String aoi = dir + SEP + "a.aoi";
        ActiveArea a = new ActiveArea();
        a.activeAreaCalc(f, 0);
        List<String> lines = Files.readAllLines(Path.of(aoi));
        assertEquals(4, lines.size());
        // Each line gives map x, y of the span's start and end, then start pixel, line, end pixel
        // and line, with the end one past the last active pixel.
        assertEquals((ULX + 2 * RES) + " " + ULY + " " + (ULX + 9 * RES) + " " + ULY + " 2 0 9 0", lines.get(0));
        // Lines with no active pixel are written as 0 0.
        assertSpan(lines.get(1), 0, 0);
        assertSpan(lines.get(2), 4, 5);
        assertSpan(lines.get(3), 0, 10);

        a.activeAreaCalc(new GeneralClass().createPI(f), 1);
        lines = Files.readAllLines(Path.of(aoi));
        assertSpan(lines.get(0), 3, 8);
        assertSpan(lines.get(2), 0, 0);
        assertSpan(lines.get(3), 1, 9);
    }

    static void assertSpan(String line, int start, int end) {
        String[] t = line.split(" ");
        // Tokens 4 and 6 are the start and end pixels.
        assertEquals(start + " " + end, t[4] + " " + t[6], line);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at MosaicNorFrame's own fields, so private components can be
        // reached by name.
        Field f = MosaicNorFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void deleteButtonsUpdateTheListAndTheDefaults() throws Exception {
        MosaicNorFrame frame = new MosaicNorFrame();
        for (String n : new String[]{"a.tif", "b.tif", "c.tif"}) {
            frame.model.addElement(dir + SEP + n);
            frame.piVec.add(dir + SEP + n);
        }
        JList list = (JList) field(frame, "fileLst");
        JTextField outDir = (JTextField) field(frame, "mosFileTxt");
        JTextField name = (JTextField) field(frame, "MosFileNameTxt");
        JButton del = (JButton) field(frame, "delBut");

        list.setSelectedIndex(0);
        del.doClick();
        assertEquals(2, frame.model.size());
        assertEquals(dir + SEP + "b.tif", frame.piVec.get(0));
        assertEquals(dir + SEP, outDir.getText());
        // The output directory and name default from the first file left in the list.
        assertEquals("b_mos.tif", name.getText());

        list.setSelectedIndex(1);
        del.doClick();
        assertEquals(dir + SEP + "b.tif", frame.model.get(0));
        // With one file left, both text fields are empty.
        assertEquals("", outDir.getText());
        assertEquals("", name.getText());

        ((JButton) field(frame, "delAllBut")).doClick();
        assertEquals(0, frame.model.size());
        assertEquals(0, frame.piVec.size());
    }
}
