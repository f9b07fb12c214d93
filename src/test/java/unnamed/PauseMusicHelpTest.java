/*
 * Reaches play with music on, then opens the pause menu's 音乐 and 帮助 entries with LSK. It checks
 * that LEFT lowers the volume to 2 and that DOWN scrolls the help. GameScreen's private helpScroll
 * is read through reflection.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** From the pause menu, 音乐 and 帮助 open over the map and RSK returns to the pause menu. */
public class PauseMusicHelpTest extends GameHarness {
  @Test
  public void pauseMenuMusicAndHelp() {
    // Music is answered yes. The starting volume is 3, since one LEFT leaves 2.
    toMainMenu(true);
    press(FIRE);
    waitUntil("the story", () -> GameScreen.state == 46);
    while (GameScreen.state == 46) {
      press(RSK);
    }
    waitUntil("play", () -> GameScreen.state == 47);
    frames(10);
    press(RSK);
    // Three DOWNs from entry 0 reach entry 3, 音乐.
    for (int i = 0; i < 3; i++) {
      frames(10);
      press(DOWN);
    }
    frames(10);
    press(LSK);
    assertEquals("entry 音乐", 6, GameScreen.state);
    press(LEFT);
    assertEquals(2, AudioPlayer.volume);
    press(RSK);
    assertEquals(15, GameScreen.state);
    frames(10);
    press(DOWN);
    frames(10);
    press(LSK);
    assertEquals("entry 帮助", 7, GameScreen.state);
    press(DOWN);
    assertEquals("down scrolls the help", 1, helpScroll());
    press(RSK);
    assertEquals(15, GameScreen.state);
  }

  private static int helpScroll() {
    try {
      java.lang.reflect.Field f = GameScreen.class.getDeclaredField("helpScroll");
      f.setAccessible(true);
      // getShort, because helpScroll is declared as a short.
      return f.getShort(null);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
