/*
 * Reads TIFF header and first-directory tags into fields, then reads pixel windows straight from
 * the file. readTags must succeed first: it sets size, band count, sample size and format, strip
 * layout, byte order and the GeoTIFF arrays that ProductInfo turns into a georeference.
 * getFullResFloatValues locates each requested row from the strip offsets and decodes it into
 * [band][line][pixel] floats. The short and byte readers call it and cast each value.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Reads uncompressed strip TIFFs (8, 16 or 32 bit, pixel-interleaved or band-separate, either byte
// order) and their GeoTIFF tags. Windows are read from the file, never whole images.
public class TiffFile {

    public int bytesP;
    public ProjRef pR;
    /**
     * Defaults hold for files that lack the tags: unsigned samples, interleaved bands and one
     * band, which readTags sets when the count is 0.
     */
    int width, height, bands, sampleFormat = 1, planar = 1, rowsPerStrip;
    long[] stripOffsets;
    ByteOrder order;
    /**
     * Raw GeoTIFF arrays. ProductInfo needs pixelScale, tiePoint and geoKeys to accept the image.
     */
    double[] pixelScale, tiePoint, geoDoubles;
    int[] geoKeys;

    /**
     * Reads the first directory of file. False when it is no TIFF, or a compressed or tiled one.
     */
    boolean readTags(String file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[8];
            raf.readFully(head);
            if (head[0] == 'I' && head[1] == 'I') {
                order = ByteOrder.LITTLE_ENDIAN;
            } else if (head[0] == 'M' && head[1] == 'M') {
                order = ByteOrder.BIG_ENDIAN;
            } else {
                return false;
            }
            ByteBuffer hb = ByteBuffer.wrap(head).order(order);
            // TIFF version 42 is the only one accepted.
            if (hb.getShort(2) != 42) {
                return false;
            }
            // Offsets are unsigned 32-bit, so they are masked into a long.
            long ifd = hb.getInt(4) & 0xffffffffL;
            raf.seek(ifd);
            byte[] cnt = new byte[2];
            raf.readFully(cnt);
            int n = ByteBuffer.wrap(cnt).order(order).getShort() & 0xffff;
            byte[] entries = new byte[n * 12];
            raf.readFully(entries);
            ByteBuffer eb = ByteBuffer.wrap(entries).order(order);
            // Without a rows-per-strip tag this is clamped to height below, so a band is one
            // strip.
            rowsPerStrip = Integer.MAX_VALUE;
            int bits = 0;
            for (int i = 0; i < n; i++) {
                int tag = eb.getShort(i * 12) & 0xffff;
                // Entries of text or undefined type come back null and are ignored.
                double[] v = readValues(raf, eb, i * 12);
                if (v == null) {
                    continue;
                }
                switch (tag) {
                    case 256: width = (int) v[0]; break;
                    case 257: height = (int) v[0]; break;
                    case 258: bits = (int) v[0]; break;
                    // Any compression other than 1 (none) rejects the file at once.
                    case 259: if (v[0] != 1) { return false; } break;
                    case 273:
                        stripOffsets = new long[v.length];
                        for (int j = 0; j < v.length; j++) {
                            stripOffsets[j] = (long) v[j];
                        }
                        break;
                    case 277: bands = (int) v[0]; break;
                    case 278: rowsPerStrip = (int) Math.min(v[0], Integer.MAX_VALUE); break;
                    case 284: planar = (int) v[0]; break;
                    case 339: sampleFormat = (int) v[0]; break;
                    case 33550: pixelScale = v; break;
                    case 33922: tiePoint = v; break;
                    case 34735:
                        geoKeys = new int[v.length];
                        for (int j = 0; j < v.length; j++) {
                            geoKeys[j] = (int) v[j];
                        }
                        break;
                    case 34736: geoDoubles = v; break;
                    default: break;
                }
            }
            if (bands == 0) {
                bands = 1;
            }
            // Only the first band's bit depth is used for every band.
            bytesP = bits / 8;
            if (rowsPerStrip > height) {
                rowsPerStrip = height;
            }
            // Only 1, 2 and 4 bytes per sample are accepted, for example 12-bit data fails.
            return stripOffsets != null && width > 0 && height > 0 && (bytesP == 1 || bytesP == 2 || bytesP == 4);
        } catch (Exception e) {
            System.out.println("Exception =" + e);
            return false;
        }
    }

    /**
     * Values of one directory entry as doubles; null for types that are not numbers.
     */
    private double[] readValues(RandomAccessFile raf, ByteBuffer eb, int pos) throws IOException {
        int type = eb.getShort(pos + 2) & 0xffff;
        int count = eb.getInt(pos + 4);
        // Byte size of each TIFF field type by its number, with index 0 unused.
        int[] sizes = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
        // Types 2 and 7 are text and undefined bytes, and unknown types or empty counts also give
        // null.
        if (type >= sizes.length || type == 2 || type == 7 || count <= 0) {
            return null;
        }
        int size = sizes[type] * count;
        ByteBuffer vb;
        if (size <= 4) {
            // Values of at most 4 bytes sit in the entry's own value field.
            vb = ByteBuffer.wrap(eb.array(), pos + 8, 4).slice().order(order);
        } else {
            byte[] b = new byte[size];
            raf.seek(eb.getInt(pos + 8) & 0xffffffffL);
            raf.readFully(b);
            vb = ByteBuffer.wrap(b).order(order);
        }
        double[] v = new double[count];
        for (int i = 0; i < count; i++) {
            switch (type) {
                case 1: v[i] = vb.get(i) & 0xff; break;
                case 3: v[i] = vb.getShort(i * 2) & 0xffff; break;
                case 4: v[i] = vb.getInt(i * 4) & 0xffffffffL; break;
                // Rationals are stored as two 32-bit parts divided as numerator over denominator,
                // unsigned for type 5 and signed for type 10.
                case 5: v[i] = (double) (vb.getInt(i * 8) & 0xffffffffL) / (vb.getInt(i * 8 + 4) & 0xffffffffL); break;
                case 6: v[i] = vb.get(i); break;
                case 8: v[i] = vb.getShort(i * 2); break;
                case 9: v[i] = vb.getInt(i * 4); break;
                case 10: v[i] = (double) vb.getInt(i * 8) / vb.getInt(i * 8 + 4); break;
                case 11: v[i] = vb.getFloat(i * 4); break;
                default: v[i] = vb.getDouble(i * 8); break;
            }
        }
        return v;
    }

    /**
     * The window of width x lines pixels from (startx, starty) of every band, [band][line][pixel];
     * pixels outside the image are 0.
     */
    public float[][][] getFullResFloatValues(int width, int lines, int startx, int starty, String file, int min, int max) {
        // The window is allocated at full size, so parts that are off the image or skipped stay 0.
        float[][][] data = new float[bands][lines][width];
        int x0 = Math.max(startx, 0);
        int x1 = Math.min(startx + width, this.width);
        if (x1 <= x0) {
            return data;
        }
        // Pixel-interleaved rows hold every band, so one read serves all bands.
        int perPixel = (planar == 2) ? bytesP : bytesP * bands;
        byte[] row = new byte[(x1 - x0) * perPixel];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Strips per band, for example height 1000 with 16 rows per strip gives 63.
            int stripsPerBand = (height + rowsPerStrip - 1) / rowsPerStrip;
            for (int i = 0; i < lines; i++) {
                int r = starty + i;
                if (r < 0 || r >= height) {
                    continue;
                }
                for (int b = 0; b < bands; b++) {
                    // Band-separate files need one read per band, while interleaved rows are read
                    // once at band 0 and reused.
                    if (planar == 2 || b == 0) {
                        int strip = (planar == 2 ? b * stripsPerBand : 0) + r / rowsPerStrip;
                        // Band-separate data has each band's strips after the previous band's. For
                        // example, with 1000 one-row strips, band 2 row 7 is strip 2007.
                        // Interleaved data with 16 rows per strip finds row 35 as row 3 of strip
                        // 2.
                        raf.seek(stripOffsets[strip] + ((long) (r % rowsPerStrip) * this.width + x0) * perPixel);
                        raf.readFully(row);
                    }
                    ByteBuffer bb = ByteBuffer.wrap(row).order(order);
                    int step = perPixel / bytesP;
                    int first = (planar == 2) ? 0 : b;
                    for (int x = x0; x < x1; x++) {
                        // For example, 3 interleaved 2-byte bands, band 1 and the 5th pixel give
                        // (4*3+1)*2 = 26.
                        int idx = ((x - x0) * step + first) * bytesP;
                        float val;
                        if (bytesP == 1) {
                            val = (sampleFormat == 2) ? bb.get(idx) : bb.get(idx) & 0xff;
                        } else if (bytesP == 2) {
                            val = (sampleFormat == 2) ? bb.getShort(idx) : bb.getShort(idx) & 0xffff;
                        } else {
                            // Four-byte samples are floats only for format 3. Otherwise they are
                            // read as signed ints.
                            val = (sampleFormat == 3) ? bb.getFloat(idx) : bb.getInt(idx);
                        }
                        // Placed relative to startx, so a negative startx leaves the leading
                        // columns at 0.
                        data[b][i][x - startx] = val;
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return data;
    }

    /**
     * Each float is cut to int and then to short, so unsigned 16-bit values above 32767 become
     * negative.
     */
    public short[][][] getFullResShortValues(int width, int lines, int startx, int starty, String file, int min, int max) {
        float[][][] f = getFullResFloatValues(width, lines, startx, starty, file, min, max);
        short[][][] data = new short[f.length][lines][width];
        for (int b = 0; b < f.length; b++) {
            for (int i = 0; i < lines; i++) {
                for (int x = 0; x < width; x++) {
                    data[b][i][x] = (short) (int) f[b][i][x];
                }
            }
        }
        return data;
    }

    /**
     * Keeps only the low 8 bits of each value.
     */
    public byte[][][] getFullResData(int width, int lines, int startx, int starty, String file) {
        float[][][] f = getFullResFloatValues(width, lines, startx, starty, file, 0, 255);
        byte[][][] data = new byte[f.length][lines][width];
        for (int b = 0; b < f.length; b++) {
            for (int i = 0; i < lines; i++) {
                for (int x = 0; x < width; x++) {
                    data[b][i][x] = (byte) (int) f[b][i][x];
                }
            }
        }
        return data;
    }
}
