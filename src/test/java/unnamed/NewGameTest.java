/*
 * Starts a new game from the menu with no save, tries to skip the story too early and then after
 * enough frames, and checks the loading screen by painting Display into an offscreen image. Once
 * play starts, it checks the start map from /provide/init.txt, the hero's spawn point and the
 * starting items.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new game without a save: story scroll, skip after half, loading screen, start map with the bag. */
public class NewGameTest extends GameHarness {
  @Test
  public void newGamePlaysStoryThenLoadsStartMapWithBag() {
    toMainMenu(false);
    assertFalse(SaveGame.hasSave());
    press(FIRE);
    assertEquals("the story scrolls", 46, GameScreen.state);
    press(RSK);
    assertEquals("no skip before half the story is shown", 46, GameScreen.state);
    // After these frames the skip is accepted. RSK is held until the loading screen appears,
    // because a single press could fall between frames.
    frames(40);
    Display.instance.keyPressed(RSK);
    waitUntil("the loading screen after the skip", () -> GameScreen.state == 12);
    Display.instance.keyReleased(RSK);
    // Painting once freezes the loading screen so several regions can be checked against the same
    // frame.
    Image screen = Image.createImage(640, 360);
    Display.instance.paint(screen.getGraphics());
    assertTrue("a tip in the middle", drawnIn(screen, 160, 200));
    assertTrue("the hero at the bottom", drawnIn(screen, 300, 360));
    waitUntil("play", () -> GameScreen.state == 47);
    assertEquals(Short.parseShort(Draw.readValue("/provide/init.txt", "@startMapId")), Camera.mapId);
    assertEquals(100, GameScreen.player.posX);
    assertEquals(300, GameScreen.player.posY);
    assertEquals(5, GameScreen.player.findItem(6).count);
    assertEquals(1, GameScreen.player.findItem(100).count);
  }

  /** Whether anything but the black background is drawn in rows y0..y1-1. */
  private static boolean drawnIn(Image screen, int y0, int y1) {
    int[] rgb = new int[640 * (y1 - y0)];
    screen.getRGB(rgb, 0, 640, 0, y0, 640, y1 - y0);
    for (int c : rgb) {
      // Alpha is masked off, so only a non-black colour counts.
      if ((c & 0xFFFFFF) != 0) {
        return true;
      }
    }
    return false;
  }
}
