/*
 * Covers main-menu navigation and the screens behind its entries. Each test first returns to the
 * menu and walks the cursor to entry 0, because the emulator is shared across the whole class.
 * Keys and taps reach each screen, and the checks read the state number, AudioPlayer's static
 * fields, painted pixels of the volume bars, and GameScreen's private help fields through
 * reflection.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main-menu navigation, music settings, help and about, and the rules they rest on. */
public class MainMenuTest extends GameHarness {
  /**
   * toMainMenu passes straight through when the menu is already shown, so only the cursor reset
   * does work after the first test.
   */
  @Before
  public void atMenuTop() {
    toMainMenu(true);
    while (selected() != 0) {
      press(UP);
    }
  }

  @Test
  public void cursorWrapsAndTouchZonesMoveAndOpen() {
    press(DOWN);
    assertEquals(1, selected());
    press(UP);
    press(UP);
    assertEquals("up from 新游戏 wraps to 退出游戏", 5, selected());
    press(DOWN);
    assertEquals("down from 退出游戏 wraps to 新游戏", 0, selected());
    // Three taps in the right zone move the cursor 0→3, and the left-zone tap brings it back to 2.
    tap(500, 300);
    tap(500, 300);
    tap(500, 300);
    tap(100, 300);
    assertEquals("right zone moves down, left zone up", 2, selected());
    tap(320, 300);
    assertEquals("the middle zone opens 游戏设置", 41, GameScreen.state);
    press(RSK);
    assertEquals(40, GameScreen.state);
  }

  @Test
  public void musicSettingsChangeVolumeAndReturn() {
    toEntry(2);
    press(FIRE);
    assertEquals(41, GameScreen.state);
    int volume = AudioPlayer.volume;
    // Bars sit 12 pixels apart from x 295 for volume 1, so volume 3 is probed at x 319.
    int topBarX = 295 + 12 * (volume - 1);
    assertEquals("the bar of the volume is filled", 0xFF000000, pixel(topBarX, 175));
    press(LEFT);
    assertEquals(volume - 1, AudioPlayer.volume);
    assertFalse("left empties it", pixel(topBarX, 175) == 0xFF000000);
    tap(360, 260);
    assertEquals(40, GameScreen.state);
  }

  @Test
  public void volumeStaysIn0to5AndZeroStopsTheMusic() {
    toEntry(2);
    press(FIRE);
    // Seven presses from any volume up to 5 overshoot 0, which shows the lower clamp.
    for (int i = 0; i < 7; i++) {
      press(LEFT);
    }
    assertEquals(0, AudioPlayer.volume);
    assertFalse("volume 0 switches music off", AudioPlayer.musicOn);
    // This tap raises the volume by one, as RIGHT does.
    tap(420, 180);
    assertEquals(1, AudioPlayer.volume);
    assertTrue("raising from 0 switches music on again", AudioPlayer.musicOn);
    for (int i = 0; i < 7; i++) {
      press(RIGHT);
    }
    assertEquals(5, AudioPlayer.volume);
    // The volume stays at 5 for later tests, because nothing restores it.
    press(RSK);
  }

  @Test
  public void helpScrollsWithinItsLinesAndReturns() {
    toEntry(3);
    // The digit '5' opens the entry, just like FIRE.
    press('5');
    assertEquals(42, GameScreen.state);
    String[] lines = (String[]) field("helpLines");
    // last is the highest scroll offset; for example, 12 lines with 8 visible give 4.
    int last = lines.length - (Short) field("helpVisible");
    assertTrue("the /help text overflows the panel", last > 0 && lines[0].startsWith("方向键"));
    tap(420, 180);
    assertEquals((short) 1, field("helpScroll"));
    // Three presses more than needed prove that scrolling stops instead of running past the end.
    for (int i = 0; i < last + 3; i++) {
      press(DOWN);
    }
    assertEquals("scrolling stops at the last full page", (short) last, field("helpScroll"));
    for (int i = 0; i < last + 3; i++) {
      press(UP);
    }
    assertEquals((short) 0, field("helpScroll"));
    press(RSK);
    assertEquals(40, GameScreen.state);
  }

  @Test
  public void aboutShowsTheAboutTextAndReturns() {
    toEntry(4);
    press(LSK);
    assertEquals(43, GameScreen.state);
    assertTrue(((String[]) field("helpLines"))[0].startsWith("横版动作角色扮演游戏"));
    press(RSK);
    assertEquals(40, GameScreen.state);
  }

  private static void toEntry(int index) {
    while (selected() != index) {
      press(DOWN);
    }
  }

  private static int selected() {
    return MainMenuScreen.getInstance().getSelected();
  }

  /**
   * It reads static fields only, since it passes null as the object.
   */
  private static Object field(String name) {
    try {
      java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(null);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
