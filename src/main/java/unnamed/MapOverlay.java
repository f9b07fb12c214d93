package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Foreground layer of the map, drawn over the background.
 */
public final class MapOverlay {
  /** No content is known for this layer: draws nothing. */
  public static void draw(Graphics g) {
  }
}
