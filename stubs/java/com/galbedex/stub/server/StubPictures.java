/*
 * Part of the stand-in backend (the small working server in this package): draws the pictures the
 * server hands out, as PNG bytes: the QR code of a text (encoded by ZXing), a plain badge, one
 * solid circle, and a plain placeholder, one solid block in a colour of its own per picture, where
 * the real server would hand out artwork.
 */
package com.galbedex.stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class StubPictures {

    private StubPictures() {
    }

    /** the QR code of text, size pixels square, black on white */
    static byte[] qrCode(String text, int size) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalArgumentException("QR code: " + e.getMessage(), e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(image);
    }

    /** one solid circle of colour rgb on a clear ground, size pixels square */
    static byte[] badge(int size, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, size, size);
        g.dispose();
        return png(image);
    }

    /**
     * a plain placeholder for the picture named path, width x height pixels: one solid block whose
     * colour comes from path's last number (spread by the golden ratio) and its other characters
     */
    static byte[] placeholder(String path, int width, int height) {
        Matcher number = Pattern.compile("(\\d{1,18})\\D*$").matcher(path);
        long n = number.find() ? Long.parseLong(number.group(1)) : 0;
        double hue = n * 0.6180339887 + (path.replaceAll("\\d", "").hashCode() & 0xFFFF) / 65536.0;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((float) (hue - Math.floor(hue)), 0.55f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
