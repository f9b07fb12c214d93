package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A sprite animation read from a .ani text file (CRLF lines):
 * <pre>
 * &#64;img=/main/zhujue.png
 * &#64;action|&#64;frames=N|
 * &#64;frame|&#64;sx=|&#64;sy=|&#64;w=|&#64;h=|&#64;ox=|&#64;oy=|&#64;bx=|&#64;by=|&#64;bw=|&#64;bh=|   (N lines)
 * </pre>
 * Each action line is followed by its frames. sx,sy,w,h is the region of the sheet, ox,oy the draw
 * offset from the anchor (the feet, bottom-centre) and bx,by,bw,bh the box.
 */
public final class Animation {
  /**
   * The order is the frame layout. Indices 6..9 (bx, by, bw, bh) are the box read by createBox.
   */
  private static final String[] KEYS = { "@sx", "@sy", "@w", "@h", "@ox", "@oy", "@bx", "@by", "@bw", "@bh" };

  /** The sheet all frames are cut from. */
  Image image;
  /** frames[action][frame] = {sx, sy, w, h, ox, oy, bx, by, bw, bh}. */
  int[][][] frames;

  public Animation(String path) {
    String text = Draw.readText(path);
    image = Draw.loadImage(Draw.extractValue(text, "@img", "\r\n"));
    Vector actions = new Vector();
    int[][] action = null;
    int count = 0;
    // Only lines ended by CRLF are parsed, so a last line without one is skipped.
    for (int start = 0, end; (end = text.indexOf("\r\n", start)) >= 0; start = end + 2) {
      String line = text.substring(start, end);
      if (line.startsWith("@action|")) {
        action = new int[Integer.parseInt(Draw.extractValue(line, "@frames", "|"))][];
        actions.addElement(action);
        count = 0;
      } else if (line.startsWith("@frame|")) {
        int[] frame = new int[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
          frame[i] = Integer.parseInt(Draw.extractValue(line, KEYS[i], "|"));
        }
        // Every @frame line must follow an @action line, and that action must declare at least as
        // many frames as follow it.
        action[count++] = frame;
      }
    }
    frames = new int[actions.size()][][];
    actions.copyInto(frames);
  }

  /** Frames in the action; 1 for a null animation. */
  public static int frameCount(Animation a, int action) {
    // A null animation counts as one frame, so frame-stepping loops stop at frame 0.
    return a == null ? 1 : a.frames[action].length;
  }

  /**
   * A new Rect holding the frame's box as offsetX/offsetY/width/height from the anchor; mirrored
   * about the anchor when flip.
   */
  public static Rect createBox(Animation a, int action, int frame, boolean flip) {
    int[] f = a.frames[action][frame];
    Rect r = new Rect();
    // Mirrors the box about the anchor. With bx -10 and bw 30 the span -10..20 becomes offsetX
    // -20, i.e. -20..10.
    r.offsetX = flip ? -(f[6] + f[8]) : f[6];
    r.offsetY = f[7];
    r.width = f[8];
    r.height = f[9];
    return r;
  }

  /** Drops the sheet image; null is ignored. */
  public static void release(Animation a) {
    if (a != null) {
      a.image = null;
    }
  }
}
