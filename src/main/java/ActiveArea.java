import java.io.BufferedWriter;
import java.io.FileWriter;

// Writes the active-area (.aoi) file of an image: one line per image line, top to bottom,
// "sMx sMy eMx eMy sPx line ePx line", the span of pixels where any band is not 0.
// sPx is the first active pixel, ePx one past the last; an empty line is written as 0 .. 0.
public class ActiveArea {

    /**
     * Reads the image and writes its .aoi file beside it.
     */
    public void activeAreaCalc(String imgFile, int trim) {
        try {
            ProductInfo pi = new GeneralClass().createPI(imgFile);
            activeAreaCalc(pi, trim);
        } catch (Exception e) {
            System.out.println("Exception =" + e);
        }
    }

    /**
     * Writes the .aoi file of pi: its path with the 4-character extension replaced by ".aoi".
     * trim pixels are taken off both ends of every span. The image is read 200 lines at a time.
     */
    public void activeAreaCalc(ProductInfo pi, int trim) {
        try {
            String aoiFile = pi.imgFile.substring(0, pi.imgFile.length() - 4) + ".aoi";
            BufferedWriter bw = new BufferedWriter(new FileWriter(aoiFile));
            int noOfLines = 200;
            try {
                for (int line = 0; line < pi.scans; line += noOfLines) {
                    int n = Math.min(noOfLines, pi.scans - line);
                    float[][][] data = pi.tf.getFullResFloatValues(pi.pixs, n, 0, line, pi.imgFile, 0, (int) pi.maxgray);
                    for (int i = 0; i < n; i++) {
                        int sPx = -1;
                        int ePx = 0;
                        for (int k = 0; k < pi.pixs; k++) {
                            for (int b = 0; b < data.length; b++) {
                                if (data[b][i][k] != 0) {   // active: any band not 0
                                    if (sPx < 0) {
                                        sPx = k;
                                    }
                                    ePx = k + 1;
                                    break;
                                }
                            }
                        }
                        sPx += trim;
                        ePx -= trim;
                        if (sPx < 0 || ePx <= sPx) {   // no active pixel, or trimmed away
                            sPx = 0;
                            ePx = 0;
                        }
                        double[] s = pi.tf.pR.getScnMtrs(sPx, line + i);
                        double[] e = pi.tf.pR.getScnMtrs(ePx, line + i);
                        bw.write(s[0] + " " + s[1] + " " + e[0] + " " + e[1] + " " + sPx + " " + (line + i) + " " + ePx + " " + (line + i) + "\n");
                    }
                    System.out.println("AOI line=" + line + " " + pi.scans);
                }
            } finally {
                bw.close();
            }
            System.out.println("AOI file written " + aoiFile);
        } catch (Exception e) {
            System.out.println("Exception =" + e);
        }
    }
}
