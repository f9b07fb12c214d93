/*
 * Checks that hideNotify pauses Display: frames stop, and a black screen with white text appears.
 * A touch, or a key carrying the FIRE bit, resumes play. It also reads back the bit mask that
 * Display latches for each key code by probing isKeyHeld on bits 0 to 18. Play is reached once for
 * the class, before both tests.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Hiding the canvas pauses play on the "游戏暂停" screen; a touch resumes. Plus the key masks. */
public class PauseOnHideTest extends GameHarness {
  @BeforeClass
  public static void startPlay() {
    toPlay();
  }

  @Test
  public void hideShowsPauseScreenAndATouchResumes() {
    Display.instance.hideNotify();
    assertTrue(Display.instance.paused);
    // While paused, the frame counter must not move during the 300 ms sleep.
    int frame = frames();
    sleep(300);
    assertEquals("play stands still", frame, frames());
    assertEquals("black screen", 0xFF000000, pixel(5, 5));
    assertTrue("with white text in the middle", whiteIn(300, 180, 40, 20));
    // Press and release are sent directly, because tap() waits for frames, and while paused frames
    // advance only after the resume.
    Display.instance.pointerPressed(100, 100);
    Display.instance.pointerReleased(100, 100);
    waitUntil("resumed", () -> !Display.instance.paused);
    frames(2);
    assertEquals(47, GameScreen.state);
    assertTrue(frames() > frame);
  }

  /** Key masks as Display latches them; while paused no scene takes them, and only FIRE resumes. */
  @Test
  public void keyMasksAndOnlyTheFireBitResumes() {
    Display.instance.hideNotify();
    // Expected bits: RSK 1<<16, LSK 1<<15, LEFT 1<<12 and '7' 1<<7.
    assertEquals("back", 65536, heldMask(RSK));
    assertEquals("LSK, in every confirm combo", 32768, heldMask(LSK));
    assertEquals("a direction", 4096, heldMask(LEFT));
    assertEquals("'7' (bar key 1)", 128, heldMask('7'));
    assertTrue("none of them resumes", Display.instance.paused);
    // '5' sets FIRE's bit 1<<14 together with 1<<5, and that FIRE bit alone ends the pause.
    assertEquals("'5' is FIRE|'5'", 16384 | 32, heldMask('5'));
    assertFalse("so it resumes", Display.instance.paused);
    // Paused again, because '5' has just resumed play.
    Display.instance.hideNotify();
    assertEquals(16384, heldMask(FIRE));
    assertFalse(Display.instance.paused);
  }

  /** The mask Display holds while the key is down (bits 0..18). */
  private static int heldMask(int keyCode) {
    Display.instance.keyPressed(keyCode);
    // A plain sleep, not frames(), since no frames run while paused.
    sleep(250);
    int mask = 0;
    for (int bit = 0; bit < 19; bit++) {
      if (Display.isKeyHeld(1 << bit, true)) {
        mask |= 1 << bit;
      }
    }
    Display.instance.keyReleased(keyCode);
    sleep(250);
    return mask;
  }

  private static boolean whiteIn(int x, int y, int w, int h) {
    Image screen = Image.createImage(640, 360);
    Display.instance.paint(screen.getGraphics());
    int[] rgb = new int[w * h];
    screen.getRGB(rgb, 0, w, x, y, w, h);
    for (int i = 0; i < rgb.length; i++) {
      // Alpha is forced to opaque, so only pure white matches.
      if ((rgb[i] | 0xFF000000) == 0xFFFFFFFF) {
        return true;
      }
    }
    return false;
  }
}
