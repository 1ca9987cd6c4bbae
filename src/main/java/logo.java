import java.awt.Image;
import java.awt.image.BufferedImage;

// Placeholder for the window icon: the original art is missing, so the icon is a blank image.
public class logo {

    public Image generateLogo() {
        return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
    }
}
