package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static helpers for drawing, resources, text and key masks.
 */
public final class Draw {
  private static final Random rnd = new Random();

  /**
   * Canvas key code to key bit: '0'..'9' = 1 << digit, UP 1024, DOWN 2048, LEFT 4096, RIGHT 8192,
   * FIRE 16384, left soft 32768, right soft 65536, '*' 131072, '#' 262144, anything else 0. '5'
   * also sets FIRE, since touch sends '5' where FIRE is awaited.
   */
  public static int getKeyMask(int keyCode) {
    switch (keyCode) {
      case Canvas.KEY_NUM5:
        // '5' gives digit bit 32 (1 << 5) together with FIRE.
        return 32 | 16384;
      case -1:
        return 1024;
      case -2:
        return 2048;
      case -3:
        return 4096;
      case -4:
        return 8192;
      case -5:
        return 16384;
      case -6:
        return 32768;
      case -7:
        return 65536;
      case Canvas.KEY_STAR:
        return 131072;
      case Canvas.KEY_POUND:
        return 262144;
      default:
        // Other digits give 1 << digit. For example, '3' gives 8.
        return keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ? 1 << (keyCode - Canvas.KEY_NUM0) : 0;
    }
  }

  public static void begin(Graphics g) {
    resetClip(g);
  }

  public static void fillScreen(Graphics g, int rgb) {
    resetClip(g);
    g.setColor(rgb);
    g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
  }

  public static void resetClip(Graphics g) {
    g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
  }

  /** The image at path, or null if it cannot be read. */
  public static Image loadImage(String path) {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      return null;
    }
  }

  /** current if already loaded, else the image at path. */
  public static Image loadImage(Image current, String path) {
    return current != null ? current : loadImage(path);
  }

  /** The whole resource as UTF-8 text, or null if absent. */
  public static String readText(String path) {
    InputStream in = Draw.class.getResourceAsStream(path);
    if (in == null) {
      return null;
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // read returns -1 at the end of the stream. The > 0 test also stops on a zero-byte read.
      for (int n; (n = in.read(buffer)) > 0;) {
        out.write(buffer, 0, n);
      }
      in.close();
      // Decoded as UTF-8 so non-ASCII text in resources survives.
      return new String(out.toByteArray(), "UTF-8");
    } catch (IOException e) {
      return null;
    }
  }

  /** The value of a "key=value" line of the file at path; null if the file or key is absent. */
  public static String readValue(String path, String key) {
    String text = readText(path);
    return text == null ? null : extractValue(text, key, "\r\n");
  }

  /**
   * The text after the first key + "=" up to term (or the end of text); null if the key is absent.
   */
  public static String extractValue(String text, String key, String term) {
    // "=" is appended to the key, so "@w" finds "@w=" and never matches inside "@bw=". Only the
    // first occurrence in text is used.
    int start = text.indexOf(key + "=");
    if (start < 0) {
      return null;
    }
    start += key.length() + 1;
    int end = text.indexOf(term, start);
    // Without a terminator the value runs to the end of text.
    return end < 0 ? text.substring(start) : text.substring(start, end);
  }

  /**
   * Splits text into lines no wider than width, breaking between any two characters and at '\n'.
   * With markup, '&' also breaks the line and '#' is dropped.
   */
  public static String[] wrapText(String text, Font font, int width, boolean markup) {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    int lineWidth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (markup && c == '#') {
        continue;
      }
      if (c == '\n' || markup && c == '&') {
        lines.addElement(line.toString());
        line.setLength(0);
        lineWidth = 0;
        continue;
      }
      int w = font.charWidth(c);
      // The length test lets a character wider than width sit alone on a line instead of making
      // empty lines.
      if (lineWidth + w > width && line.length() > 0) {
        lines.addElement(line.toString());
        line.setLength(0);
        lineWidth = 0;
      }
      line.append(c);
      lineWidth += w;
    }
    // A trailing empty line is not added, so empty text gives an empty array.
    if (line.length() > 0) {
      lines.addElement(line.toString());
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** 0..n-1. */
  public static int random(int n) {
    // n must be positive. Random.nextInt throws otherwise.
    return rnd.nextInt(n);
  }

  /** r * sin(angle degrees) * 256. */
  public static int sin(int r, int angle) {
    // Fixed point with 8 fraction bits. For example, r 10 at 90 degrees gives 2560.
    return (int) (r * Math.sin(Math.toRadians(angle)) * 256);
  }

  /** r * cos(angle degrees) * 256. */
  public static int cos(int r, int angle) {
    return (int) (r * Math.cos(Math.toRadians(angle)) * 256);
  }

  public static boolean overlaps(Rect a, Rect b) {
    // Touching edges do not overlap. A box at x 0 with width 10 and one at x 10 give false.
    return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
  }

  /** {x, y} centre of the intersection of a and b. */
  public static int[] hitPoint(Rect a, Rect b) {
    int left = Math.max(a.x, b.x);
    int right = Math.min(a.x + a.width, b.x + b.width);
    int top = Math.max(a.y, b.y);
    int bottom = Math.min(a.y + a.height, b.y + b.height);
    // Uses the midpoint of each overlap. An overlap spanning x 10..20 gives x 15.
    return new int[] { (left + right) >> 1, (top + bottom) >> 1 };
  }

  public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
    g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
  }

  /** Cell frame of a strip of cellW x cellH cells (left to right, then down), top-left at x, y. */
  public static void drawFrame(Graphics g, Image image, int x, int y, int cellW, int cellH, int frame) {
    // Cells run row by row. On a 4-column sheet, frame 5 is column 1, row 1.
    int cols = image.getWidth() / cellW;
    g.drawRegion(image, frame % cols * cellW, frame / cols * cellH, cellW, cellH, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /** Frame of an animation action at anchor x, y; mirrored about the anchor when flip. */
  public static void drawFrame(Graphics g, Animation a, int x, int y, int action, int frame, boolean flip) {
    if (a == null) {
      return;
    }
    int[] f = a.frames[action][frame];
    // When flipped, the left edge is x - ox - w. With ox -8 and w 20 at x 100, the span 92..112
    // becomes 88..108, mirrored about 100.
    g.drawRegion(a.image, f[0], f[1], f[2], f[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
        flip ? x - f[4] - f[2] : x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
  }

  /** Row row (rowH high) of image, cut to width, at x, y. */
  public static void drawBar(Graphics g, Image image, int x, int y, int width, int rowH, int row) {
    g.drawRegion(image, 0, row * rowH, width, rowH, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /** Draws value with digit cells 0..9 from x rightwards; returns the width drawn. */
  public static short drawNumber(Graphics g, Image digits, int value, int x, int y, int cellW, int cellH) {
    String s = String.valueOf(value);
    for (int i = 0; i < s.length(); i++) {
      // Each character picks the digit cell, so value must not be negative.
      drawFrame(g, digits, x + i * cellW, y, cellW, cellH, s.charAt(i) - '0');
    }
    // The width is digits times cellW. Three digits of 14 px give 42.
    return (short) (s.length() * cellW);
  }

  public static int digitCount(int value) {
    return String.valueOf(value).length();
  }

  /** Adds each decimal digit of value to out (as Integer, most significant first). */
  public static void addDigits(int value, Vector out) {
    String s = String.valueOf(value);
    for (int i = 0; i < s.length(); i++) {
      out.addElement(new Integer(s.charAt(i) - '0'));
    }
  }

  /** Text in rgb over a one-pixel outline in rgb2. */
  public static void drawText(Graphics g, String s, int x, int y, int rgb, int rgb2, int anchor, Font font) {
    g.setFont(font);
    // Four one-pixel shifts in rgb2 form the outline, and the main text is drawn over them last.
    g.setColor(rgb2);
    g.drawString(s, x - 1, y, anchor);
    g.drawString(s, x + 1, y, anchor);
    g.drawString(s, x, y - 1, anchor);
    g.drawString(s, x, y + 1, anchor);
    g.setColor(rgb);
    g.drawString(s, x, y, anchor);
  }

  public static void drawText(Graphics g, String s, int x, int y, int rgb, int outlineRgb) {
    drawText(g, s, x, y, rgb, outlineRgb, 0, Display.font);
  }

  /** Plain text in the current colour; the flag is unused. */
  public static void drawText(Graphics g, String s, int x, int y, int anchor, boolean unused) {
    g.drawString(s, x, y, anchor);
  }

  /** Outline of area in rgb, shifted by the camera. */
  public static void drawMarker(Graphics g, int rgb, Rect area, int camX, int camY) {
    g.setColor(rgb);
    g.drawRect(area.x - camX, area.y - camY, area.width, area.height);
  }
}
