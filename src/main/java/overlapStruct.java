// One overlap window between the image being normalised and an earlier image, in map units.
public class overlapStruct {

    public double overlap_ULX = 0;
    public double overlap_ULY = 0;
    public double overlap_LRX = 0;
    public double overlap_LRY = 0;
    public int overlapWidth = 0;
    public int overlapHeight = 0;
    public int fileindex = 0;
}
