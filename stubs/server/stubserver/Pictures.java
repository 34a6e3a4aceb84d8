/*
 * Stand-in for the app's HTTP backend: images it serves, drawn with java.awt (headless): a plain
 * placeholder picture for every image URL in the data, and the image captcha.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class Pictures {
    static { if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); }

    private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    /** Seven-segment masks for 0-9; bits a b c d e f g = top, upper right, lower right, bottom, lower left, upper left, middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A landscape placeholder (sky, sun, hills) whose colour follows the path. */
    static byte[] placeholder(String path) {
        return cache.computeIfAbsent(path, p -> {
            BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            float hue = (p.hashCode() & 0xff) / 255f;
            g.setColor(Color.getHSBColor(hue, 0.25f, 0.97f));
            g.fillRect(0, 0, 320, 200);
            g.setColor(new Color(255, 214, 102));
            g.fillOval(230, 30, 50, 50);
            g.setColor(Color.getHSBColor(hue, 0.55f, 0.6f));
            g.fillPolygon(new int[]{0, 90, 170, 250, 320, 320, 0}, new int[]{170, 80, 150, 95, 160, 200, 200}, 7);
            g.dispose();
            return png(img);
        });
    }

    /** The captcha: digits drawn as jittered seven-segment strokes over noise (no fonts needed). */
    static byte[] captcha(String digits) {
        Random rnd = new Random();
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(238, 242, 248));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < digits.length(); i++) {
            int m = SEGMENTS[digits.charAt(i) - '0'], x = 12 + i * 27, y = 7 + rnd.nextInt(6), w = 15, h = 13;
            g.setColor(new Color(30 + rnd.nextInt(90), 40 + rnd.nextInt(60), 90 + rnd.nextInt(120)));
            int[][] seg = {{x, y, x + w, y}, {x + w, y, x + w, y + h}, {x + w, y + h, x + w, y + 2 * h},
                    {x, y + 2 * h, x + w, y + 2 * h}, {x, y + h, x, y + 2 * h}, {x, y, x, y + h}, {x, y + h, x + w, y + h}};
            for (int s = 0; s < 7; s++) if ((m >> s & 1) != 0) g.drawLine(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
