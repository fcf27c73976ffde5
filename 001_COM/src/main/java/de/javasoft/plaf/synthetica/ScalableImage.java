package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.util.HiDpi;

import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The {@link ScalableImage} creates a {@link Image} from an image array which
 * automatically is scaled according to the global scale factor. Scaling means
 * either using the corresponding image from the array or scaling the largest
 * one. <strong>All images in the given array have to match the aspec ratio of
 * the first image.</strong>
 *
 * @see ScalableIcon
 * @see Scalable
 * @see AbstractScalableIcon
 */
public class ScalableImage extends BaseMultiResolutionImage implements Scalable {

    public ScalableImage(Class<?> clazz, String... names) {
        super(getImageArray(clazz, names));
    }

    /**
     * Names resolve relative to clazz and keep their order, so the first name gives the base image
     * whose size getWidth and getHeight report. A missing resource or a read error stops
     * construction with a RuntimeException.
     */
    private static Image[] getImageArray(Class<?> clazz, String... names) {
        List<Image> list = new ArrayList<>();
        try {
            for (String name : names) {
                URL url = clazz.getResource(name);

                if (url == null) {
                    throw new RuntimeException("File not found: " + name);
                } else {
                    list.add(ImageIO.read(url));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return list.toArray(new Image[list.size()]);

    }

    /**
     * Constructor taking the images from which the scaled image is expected
     * to be created
     *
     * @param images The images from which the scaled image is expected to be
     * created
     */
    public ScalableImage(Image... images) {
        super(images);
    }

    /**
     * Returns the scale factor
     *
     * @return The scale factor
     */
    protected float getScaleFactor() {
        SyntheticaLookAndFeel laf = SyntheticaLookAndFeel.getInstance();
        // Without an installed look and feel, the factor is read as a percentage defaulting to
        // 100, so a value of 150 gives 1.5.
        return laf == null
                ? SyntheticaLookAndFeel.getInt("Synthetica.scaleFactor", null, 100, false) / 100f
                : laf.getScaleFactor();
    }

    @Override
    public int getScaledWidth() {
        // Truncates toward zero: a 16 pixel base at factor 1.3 gives 20.8, reported as 20.
        return (int) ((float) getWidth(null) * getScaleFactor());
    }

    @Override
    public int getScaledHeight() {
        return (int) ((float) getHeight(null) * getScaleFactor());
    }

    @Override
    public Image getScaledInstance() {
        int width = getScaledWidth();
        int height = getScaledHeight();

        // Picks the variant best suited to the target size and hands it to HiDpi with that exact
        // size.
        return HiDpi.scaleImage(getResolutionVariant(width, height), width, height);
    }
}
