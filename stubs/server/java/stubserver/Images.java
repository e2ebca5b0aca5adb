// Stand-in for the app's backend, which can't be had: the images its data names are served as
// small solid-colour placeholders made here, the colour taken from the path and a short word
// from the file name written on them.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Images {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    /**
     * A 160x100 image of one colour derived from the path, PNG or GIF when gif is set, with the
     * file name's words after the first (card-toeng-market.png: "toeng", "market") one to a line.
     */
    static byte[] solid(String path, boolean gif) {
        return CACHE.computeIfAbsent((gif ? "gif:" : "png:") + path, k -> {
            int hash = path.hashCode();
            float hue = Math.floorMod(hash, 360) / 360f;
            float brightness = 0.55f + Math.floorMod(hash >> 9, 35) / 100f;
            BufferedImage img = new BufferedImage(160, 100, gif ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color background = Color.getHSBColor(hue, 0.6f, brightness);
            g.setColor(background);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            writeWords(g, img.getWidth(), img.getHeight(), background, path);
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

    private static void writeWords(Graphics2D g, int width, int height, Color background, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String[] parts = stem.split("[-_ ]+");
        String[] lines = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : parts;
        // Dark text on a light colour, white on a dark one.
        double luminance = (0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue()) / 255;
        g.setColor(luminance > 0.5 ? Color.BLACK : Color.WHITE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int size = Math.min(28, (height - 8) * 4 / (5 * lines.length));
        FontMetrics metrics;
        do {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            metrics = g.getFontMetrics();
        } while (size-- > 8 && widest(metrics, lines) > width - 8);
        int lineHeight = metrics.getAscent() + metrics.getDescent();
        int y = (height - lineHeight * lines.length) / 2 + metrics.getAscent();
        for (String line : lines) {
            g.drawString(line, (width - metrics.stringWidth(line)) / 2, y);
            y += lineHeight;
        }
    }

    private static int widest(FontMetrics metrics, String[] lines) {
        int widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, metrics.stringWidth(line));
        }
        return widest;
    }
}
