// Stand-in for the app's backend, which can't be had: the images its data names are served as
// small solid-colour placeholders made here, the colour taken from the path.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Images {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    /** A 160x100 image of one colour derived from the path: PNG, or GIF when gif is set. */
    static byte[] solid(String path, boolean gif) {
        return CACHE.computeIfAbsent((gif ? "gif:" : "png:") + path, k -> {
            int hash = path.hashCode();
            float hue = Math.floorMod(hash, 360) / 360f;
            float brightness = 0.55f + Math.floorMod(hash >> 9, 35) / 100f;
            BufferedImage img = new BufferedImage(160, 100, gif ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(hue, 0.6f, brightness));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, gif ? "gif" : "png", bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        });
    }
}
