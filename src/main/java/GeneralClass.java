import java.util.StringTokenizer;
import java.util.Vector;

// Helpers shared by the mosaic steps: image loading, file lists and window correlation.
public class GeneralClass {

    /**
     * Side of the square window used by the correlation filter.
     */
    public int correlationSize = 5;

    public ProductInfo createPI(String file) {
        ProductInfo pi = new ProductInfo();
        pi.flushData();
        if (pi.readTiff(file)) {
            pi.tf.bytesP = pi.bytesP;
        } else {
            System.out.println("Not a Tiff File " + file);
        }
        return pi;
    }

    public Vector createVec(String[] names) {
        Vector vec = new Vector();
        for (int i = 0; i < names.length; i++) {
            vec.add(names[i]);
        }
        return vec;
    }

    /**
     * Groups the paths by acquisition date, keyed as the date-wise normalisation keys them: the
     * 4th, 5th and the first four characters of the 6th '-'-separated token. Each element is a
     * Vector holding the date followed by its paths. Paths without such a key are left out.
     */
    public Vector createDayVec(Vector paths) {
        Vector days = new Vector();
        for (int i = 0; i < paths.size(); i++) {
            String path = (String) paths.get(i);
            String date;
            try {
                StringTokenizer st = new StringTokenizer(path, "-");
                st.nextToken();
                st.nextToken();
                st.nextToken();
                date = st.nextToken() + "" + st.nextToken() + "" + st.nextToken().substring(0, 4);
            } catch (Exception e) {
                System.out.println("No date in " + path);
                continue;
            }
            Vector day = null;
            for (int j = 0; j < days.size(); j++) {
                if (((String) ((Vector) days.get(j)).get(0)).equalsIgnoreCase(date)) {
                    day = (Vector) days.get(j);
                }
            }
            if (day == null) {
                day = new Vector();
                day.add(date);
                days.add(day);
            }
            day.add(path);
        }
        return days;
    }

    /**
     * Pearson's r of the correlationSize x correlationSize windows starting at (x, y) in band b of
     * each array; 0 where a window is flat.
     */
    public float coefficientOfCorrelation(float[][][] d1, int b1, int x1, int y1, float[][][] d2, int b2, int x2, int y2) {
        return pearson(window(d1, null, b1, x1, y1), window(d2, null, b2, x2, y2));
    }

    public float coefficientOfCorrelationInt(short[][][] d1, int b1, int x1, int y1, short[][][] d2, int b2, int x2, int y2) {
        return pearson(window(null, d1, b1, x1, y1), window(null, d2, b2, x2, y2));
    }

    /**
     * The correlation window at (x, y) in band b of whichever array is given.
     */
    private double[] window(float[][][] f, short[][][] s, int b, int x, int y) {
        double[] v = new double[correlationSize * correlationSize];
        for (int i = 0; i < correlationSize; i++) {
            for (int j = 0; j < correlationSize; j++) {
                v[i * correlationSize + j] = (f != null) ? f[b][y + i][x + j] : s[b][y + i][x + j];
            }
        }
        return v;
    }

    private float pearson(double[] v1, double[] v2) {
        double m1 = 0, m2 = 0;
        for (int i = 0; i < v1.length; i++) {
            m1 += v1[i];
            m2 += v2[i];
        }
        m1 /= v1.length;
        m2 /= v2.length;
        double s12 = 0, s11 = 0, s22 = 0;
        for (int i = 0; i < v1.length; i++) {
            s12 += (v1[i] - m1) * (v2[i] - m2);
            s11 += (v1[i] - m1) * (v1[i] - m1);
            s22 += (v2[i] - m2) * (v2[i] - m2);
        }
        if (s11 == 0 || s22 == 0) {
            return 0;
        }
        return (float) (s12 / Math.sqrt(s11 * s22));
    }
}
