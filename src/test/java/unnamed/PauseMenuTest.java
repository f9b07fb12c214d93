package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** RSK in play opens the pause menu; its six entries open their screens; RSK resumes play. */
public class PauseMenuTest extends GameHarness {
  @Test
  public void sixEntriesOpenTheirScreensAndRskResumesPlay() throws Exception {
    toPlay();
    // Ten frames pass before each key, giving each screen time before it takes input.
    frames(10);
    press(RSK);
    assertEquals(15, GameScreen.state);
    // The loop covers five entries; the sixth, the return to the main menu, is checked after it.
    int[] screens = {3, 4, 5, 6, 7}; // role info, map, shop, music, help
    for (int screen : screens) {
      frames(10);
      press(FIRE);
      assertEquals(screen, GameScreen.state);
      press(RSK);
      assertEquals("back in the pause menu", 15, GameScreen.state);
      frames(10);
      press(DOWN);
    }
    frames(10);
    press(FIRE);
    assertEquals("是否返回主菜单", message());
    // The first RSK only closes the box; a second RSK is needed to leave the pause menu.
    press(RSK);
    assertFalse("RSK closes the box", GameScreen.messageOpen);
    press(RSK);
    assertEquals("play resumes", 47, GameScreen.state);
  }
}
