/*
 * Drives the main menu's exit entry twice: the first confirm box is dismissed by a tap on its
 * right side, and the second is accepted once WebLink.url is set. An emulator message listener
 * shows whether the address was opened, reflection on the MIDlet base class shows whether it quit,
 * and a frozen frame counter shows that the run loop stopped.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;

import xj.fm.midlet.GameMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 退出游戏 asks first; RSK keeps playing, LSK opens WebLink.url and quits the MIDlet. */
public class ExitTest extends GameHarness {
  @Test
  public void exitAsksThenOpensTheLinkAndQuits() throws Exception {
    final Vector messages = new Vector();
    org.microemu.app.ui.Message.addListener((level, title, text, error) -> messages.addElement(text));
    toMainMenu(true);
    // The cursor starts on 新游戏, so UP wraps to the last entry, 退出游戏.
    press(UP);
    press(FIRE);
    assertTrue("是否退出游戏 is asked", GameScreen.messageOpen && MainMenuScreen.dialogOpen);
    tap(570, 190);
    assertFalse("RSK closes the box", GameScreen.messageOpen || MainMenuScreen.dialogOpen);
    assertEquals(40, GameScreen.state);

    // Set before the confirming LSK, because that key is what opens the address.
    WebLink.url = "http://example.invalid/more";
    press(FIRE);
    press(LSK);
    // MIDlet has no public way to ask whether it was destroyed, so the test reads the base class's
    // private flag, which the wait below expects quit() to set.
    java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    waitUntil("the MIDlet quits", () -> {
      try {
        return destroyed.getBoolean(GameMidlet.midlet);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    });
    waitUntil("the link is opened", () -> messages.toString().contains("http://example.invalid/more"));
    // At a 20 ms frame delay, 300 ms would otherwise add about 15 frames.
    int frame = frames();
    sleep(300);
    assertEquals("the run loop has ended", frame, frames());
  }
}
