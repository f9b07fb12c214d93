package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** '0' opens the overview of map 1 with the hero and its exit; arrows pan; '0' closes. */
public class MinimapTest extends GameHarness {
  @Test
  public void zeroOpensOverviewArrowsPanToTheExitZeroCloses() {
    toPlay();
    press('0');
    assertEquals(48, GameScreen.state);
    // The 120x160 view sits at (260, 100); the world is shown at 1/4 scale.
    Player hero = GameScreen.player;
    // The world is drawn at 1/4 scale inside the view. For example, posX 100 and cameraX 0 give
    // 260 + (110 >> 2) = 287.
    int x = 260 + ((hero.posX + 10) >> 2) - (Camera.cameraX >> 2);
    int y = 100 + ((hero.posY - 20) >> 2) - (Camera.cameraY >> 2);
    waitUntil("the blinking hero dot", () -> pixel(x + 2, y + 2) == 0xFFFF0000);
    short heroX = hero.posX;
    // Held for 45 frames so the pan reaches the right end of the map.
    hold(RIGHT, 45);
    assertEquals("RIGHT pans the view, not the hero", heroX, hero.posX);
    // Panned to the right end (offset -280): the exit at world (1560, 300) is a triangle with its
    // tip at (370, 175).
    waitUntil("the exit marker", () -> pixel(364, 173) == 0xFF00FF0F);
    press('0');
    assertEquals(47, GameScreen.state);
  }
}
