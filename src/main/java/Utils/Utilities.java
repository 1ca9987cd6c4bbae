/*
 * Scans the array once and returns its smallest and largest values.
 */
package Utils;

public class Utilities {

    /**
     * Returns {min, max} of values.
     */
    public double[] getMinMax(double[] values) {
        // Both slots start at the first element, so an empty array throws.
        double[] minMax = {values[0], values[0]};
        for (int i = 1; i < values.length; i++) {
            if (values[i] < minMax[0]) {
                minMax[0] = values[i];
            }
            if (values[i] > minMax[1]) {
                minMax[1] = values[i];
            }
        }
        return minMax;
    }
}
