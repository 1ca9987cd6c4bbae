/*
 * Creates a TIFF whose raw samples fill the file from offset 8 in band-major, row-major order.
 * Each row of each band is its own strip, so a row's position follows from band, line and pixel.
 * Calls must come in order. First one initTiff sets the size and sample type and reserves the data
 * area. Then writeData calls in any order put clipped rows at their computed positions. Last, a
 * single createTiff call builds the IFD and GeoKey directory, writes them after the data, patches
 * the header's IFD offset and closes the file.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Writes a little-endian, band-separate GeoTIFF with one strip per row per band, straight to
// disk: initTiff sizes the file, writeData puts rows in any order, and one of the createTiff
// methods appends the IFD with the georeference and closes the file.
public class TiffCreation {

    RandomAccessFile raf = null;
    String fileName = "";
    int width = 0;
    int height = 0;
    int bands = 0;
    int bytesP = 4;        // 1: 8-bit unsigned, 2: 16-bit unsigned, 4: 32-bit float
    /**
     * Scratch for one row, sized to the full width when the file is opened and reused by every
     * writeData call.
     */
    byte[] rowBuf = null;

    /**
     * Four-byte float samples.
     */
    public void initTiff(String file, int width, int height, int bands) {
        open(file, width, height, bands, 4);
    }

    // type 0: 8-bit unsigned, 1: 16-bit unsigned
    public void initTiff(String file, int width, int height, int bands, int type) {
        // Any type other than 0 or 1 falls back to float.
        open(file, width, height, bands, type == 0 ? 1 : (type == 1 ? 2 : 4));
    }

    private void open(String file, int w, int h, int b, int bp) {
        fileName = file;
        width = w;
        height = h;
        bands = b;
        bytesP = bp;
        rowBuf = new byte[w * bp];
        // Header plus all samples. For example, 1000 x 200 pixels x 3 bands x 2 bytes gives
        // 1,200,008.
        long dataEnd = 8 + (long) w * h * b * bp;
        // the IFD (about 8 bytes per strip) must also stay below 4 GB, offsets are 32-bit
        if (dataEnd + 8L * h * b + 1024 > 0xFFFFFFFFL) {
            throw new RuntimeException("TIFF " + file + " would exceed 4 GB");
        }
        try {
            raf = new RandomAccessFile(file, "rw");
            // Truncating first drops whatever an older, longer file of that name held beyond the
            // new data area.
            raf.setLength(0);
            raf.setLength(dataEnd);
            raf.seek(0);
            raf.write(new byte[] {'I', 'I', 42, 0, 0, 0, 0, 0});  // IFD offset patched at the end
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("Creating " + file + " " + w + " x " + h + " x " + b + " bands, " + (bp * 8) + " bit");
    }

    /**
     * Float files get each value's raw float bits. Other files get the value cast to int and cut
     * to its low 8 or 16 bits by put, so 300.7 in an 8-bit file becomes 300 and then 44.
     */
    public void writeData(float[][][] data, int startLine, int noOfLines, int startPix, int width, int band) {
        for (int i = 0; i < noOfLines; i++) {
            float[] row = data[band][i];
            int n = rowLen(startLine + i, startPix, Math.min(width, row.length));
            for (int k = 0; k < n; k++) {
                if (bytesP == 4) {
                    putInt(k * 4, Float.floatToRawIntBits(row[k]));
                } else {
                    put(k, (int) row[k]);
                }
            }
            writeRow(startLine + i, startPix, n, band);
        }
    }

    /**
     * In 16-bit files a negative short is stored as its two's-complement bit pattern. Float files
     * store its numeric value.
     */
    public void writeData(short[][][] data, int startLine, int noOfLines, int startPix, int width, int band) {
        for (int i = 0; i < noOfLines; i++) {
            short[] row = data[band][i];
            int n = rowLen(startLine + i, startPix, Math.min(width, row.length));
            for (int k = 0; k < n; k++) {
                put(k, row[k]);
            }
            writeRow(startLine + i, startPix, n, band);
        }
    }

    /**
     * Same as the short variant, but int values are cut to the file's sample size.
     */
    public void writeData(int[][][] data, int startLine, int noOfLines, int startPix, int width, int band) {
        for (int i = 0; i < noOfLines; i++) {
            int[] row = data[band][i];
            int n = rowLen(startLine + i, startPix, Math.min(width, row.length));
            for (int k = 0; k < n; k++) {
                put(k, row[k]);
            }
            writeRow(startLine + i, startPix, n, band);
        }
    }

    // pixels of a row that fall inside the image (0 when the line is outside)
    private int rowLen(int line, int startPix, int w) {
        // Rows outside the image or with a negative start give 0, so writeRow writes nothing. For
        // example, width 1000, startPix 900 and 200 values gives 100.
        if (line < 0 || line >= height || startPix < 0) {
            return 0;
        }
        return Math.max(0, Math.min(w, width - startPix));
    }

    // integer value into the row buffer: low 8 / 16 bits, or the value itself for float files
    private void put(int k, int v) {
        // Little-endian low byte first, matching the "II" header.
        if (bytesP == 1) {
            rowBuf[k] = (byte) v;
        } else if (bytesP == 2) {
            rowBuf[2 * k] = (byte) v;
            rowBuf[2 * k + 1] = (byte) (v >> 8);
        } else {
            putInt(4 * k, Float.floatToRawIntBits((float) v));
        }
    }

    private void putInt(int p, int v) {
        rowBuf[p] = (byte) v;
        rowBuf[p + 1] = (byte) (v >> 8);
        rowBuf[p + 2] = (byte) (v >> 16);
        rowBuf[p + 3] = (byte) (v >> 24);
    }

    private void writeRow(int line, int startPix, int n, int band) {
        if (n <= 0) {
            return;
        }
        try {
            raf.seek(8 + (((long) band * height + line) * width + startPix) * bytesP);
            raf.write(rowBuf, 0, n * bytesP);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Model type 2, which ProductInfo.readTiff reads back as lat/long, with geographic code 4326.
     * Projection, ellipsoid and datum arguments are not used.
     */
    public void createTiff_Geog(String projection, String ellipsoid, String datum, double res, double resy, double ulx, double uly) {
        finish(new int[] {1024, 2, 1025, 1, 2048, 4326}, null, null, res, resy, ulx, uly);
    }

    public void createTiff(String projection, String ellipsoid, String datum, double res, double resy, double ulx, double uly, int zone, char hemisphere) {
        // The inverse of ProductInfo's decoding, for example zone 43 with 'S' gives 32743.
        int pcs = (Character.toUpperCase(hemisphere) == 'S' ? 32700 : 32600) + zone;
        finish(new int[] {1024, 1, 1025, 1, 3072, pcs}, null, null, res, resy, ulx, uly);
    }

    public void createTiff(String projection, String ellipsoid, String datum, double res, double resy, double ulx, double uly,
            double stdPar1, double stdPar2, double meridian, double orgPar, double falseEast, double falseNorth) {
        String p = projection.toUpperCase();
        // Same projection codes that ProductInfo.readTiff maps back to names.
        int ct = 1;  // Transverse Mercator
        if (p.contains("ALBERS")) {
            ct = 11;
        } else if (p.contains("LCC") || p.contains("LAMBERT")) {
            ct = 8;
        } else if (p.contains("POLY")) {
            ct = 22;
        }
        int[] keys = {1024, 1, 1025, 1, 2048, 4326, 3072, 32767, 3074, 32767, 3075, ct, 3076, 9001};
        int[] dKeys = {3078, 3079, 3080, 3081, 3082, 3083, 3092};
        // Parallel to dKeys, because the i-th double key points to index i of these values.
        double[] dVals = {stdPar1, stdPar2, meridian, orgPar, falseEast, falseNorth, 1.0};
        finish(keys, dKeys, dVals, res, resy, ulx, uly);
    }

    // keys: {key, value} pairs of SHORT GeoKeys; dKeys/dVals: GeoKeys held in GeoDoubleParams
    private void finish(int[] keys, int[] dKeys, double[] dVals, double res, double resy, double ulx, double uly) {
        // Builds the GeoKey directory as 4 shorts per key after a 4-short header {1, 1, 0, key
        // count}.
        int nd = dKeys == null ? 0 : dKeys.length;
        int nk = keys.length / 2 + nd;
        long[] dir = new long[4 + 4 * nk];
        dir[0] = 1;
        dir[1] = 1;
        dir[3] = nk;
        // Short keys have location 0, count 1 and the value itself.
        for (int i = 0; i < keys.length / 2; i++) {
            dir[4 + 4 * i] = keys[2 * i];
            dir[6 + 4 * i] = 1;
            dir[7 + 4 * i] = keys[2 * i + 1];
        }
        // Double keys have location 34736, count 1 and index i into dVals.
        for (int i = 0; i < nd; i++) {
            int j = 4 + 4 * (keys.length / 2 + i);
            dir[j] = dKeys[i];
            dir[j + 1] = 34736;
            dir[j + 2] = 1;
            dir[j + 3] = i;
        }
        // One strip per row per band, laid end to end exactly as writeRow places them.
        int strips = height * bands;
        long[] offsets = new long[strips];
        long[] counts = new long[strips];
        long[] bits = new long[bands];
        long[] formats = new long[bands];
        for (int s = 0; s < strips; s++) {
            offsets[s] = 8 + (long) s * width * bytesP;
            counts[s] = (long) width * bytesP;
        }
        for (int b = 0; b < bands; b++) {
            bits[b] = bytesP * 8;
            formats[b] = bytesP == 4 ? 3 : 1;
        }
        // Fourteen tags are always written, one more for several bands and one for
        // GeoDoubleParams. The entries below go out in ascending tag order, as TIFF requires.
        int nTags = 14 + (bands > 1 ? 1 : 0) + (nd > 0 ? 1 : 0);
        long ifdStart = 8 + (long) width * height * bands * bytesP;
        // Rounds an odd data size up to the next even offset.
        ifdStart += ifdStart % 2;  // IFD on a word boundary
        ByteBuffer ifd = ByteBuffer.allocate(6 + 12 * nTags).order(ByteOrder.LITTLE_ENDIAN);
        // Room for every array value at 8 bytes each plus slack for padding, enough for the
        // largest case.
        ByteBuffer ext = ByteBuffer.allocate(8 * strips + 8 * bands + 8 * dir.length + 8 * nd + 256).order(ByteOrder.LITTLE_ENDIAN);
        // The IFD holds a 2-byte count, 12 bytes per entry and a 4-byte next-IFD offset, and the
        // out-of-line values follow it directly.
        long extStart = ifdStart + ifd.capacity();
        ifd.putShort((short) nTags);
        entry(ifd, ext, extStart, 256, 4, new long[] {width}, null);
        entry(ifd, ext, extStart, 257, 4, new long[] {height}, null);
        entry(ifd, ext, extStart, 258, 3, bits, null);
        entry(ifd, ext, extStart, 259, 3, new long[] {1}, null);
        entry(ifd, ext, extStart, 262, 3, new long[] {1}, null);
        entry(ifd, ext, extStart, 273, 4, offsets, null);
        entry(ifd, ext, extStart, 277, 3, new long[] {bands}, null);
        entry(ifd, ext, extStart, 278, 4, new long[] {1}, null);
        entry(ifd, ext, extStart, 279, 4, counts, null);
        entry(ifd, ext, extStart, 284, 3, new long[] {2}, null);
        if (bands > 1) {
            entry(ifd, ext, extStart, 338, 3, new long[bands - 1], null);
        }
        entry(ifd, ext, extStart, 339, 3, formats, null);
        entry(ifd, ext, extStart, 33550, 12, null, new double[] {res, resy, 0});
        entry(ifd, ext, extStart, 33922, 12, null, new double[] {0, 0, 0, ulx, uly, 0});
        entry(ifd, ext, extStart, 34735, 3, dir, null);
        if (nd > 0) {
            entry(ifd, ext, extStart, 34736, 12, null, dVals);
        }
        ifd.putInt(0);  // no next IFD
        try {
            raf.seek(ifdStart);
            raf.write(ifd.array(), 0, ifd.position());
            raf.write(ext.array(), 0, ext.position());
            raf.seek(4);
            // Low 32 bits of the IFD offset, little-endian. open's 4 GB check keeps it within
            // range.
            raf.write(new byte[] {(byte) ifdStart, (byte) (ifdStart >> 8), (byte) (ifdStart >> 16), (byte) (ifdStart >> 24)});
            raf.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The file is closed and raf is null, so this object takes no further writes.
        raf = null;
        System.out.println("Written " + fileName);
    }

    // one IFD entry (type 3 SHORT, 4 LONG, 12 DOUBLE); values longer than 4 bytes go to ext,
    // which starts at file offset extStart; offsets are written as unsigned 32-bit
    private void entry(ByteBuffer ifd, ByteBuffer ext, long extStart, int tag, int type, long[] iv, double[] dv) {
        // Values fit in the entry when they total at most 4 bytes. For example, one LONG width is
        // inline, while three SHORT bit depths (6 bytes) go to ext.
        int count = dv != null ? dv.length : iv.length;
        int size = type == 3 ? 2 : (type == 4 ? 4 : 8);
        ifd.putShort((short) tag).putShort((short) type).putInt(count);
        ByteBuffer dst = ext;
        int inline = ifd.position();
        if (count * size <= 4) {
            dst = ifd;
        } else {
            ifd.putInt((int) (extStart + ext.position()));
        }
        for (int i = 0; i < count; i++) {
            if (type == 3) {
                dst.putShort((short) iv[i]);
            } else if (type == 4) {
                dst.putInt((int) iv[i]);
            } else {
                dst.putDouble(dv[i]);
            }
        }
        // An inline value shorter than 4 bytes still takes the full 4-byte slot. Each out-of-line
        // block is padded to an even length so the next one starts on a word boundary.
        if (dst == ifd) {
            ifd.position(inline + 4);
        } else if (ext.position() % 2 != 0) {
            ext.put((byte) 0);
        }
    }
}
