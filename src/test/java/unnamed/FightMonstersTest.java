/*
 * Plays map 1's first monster through a full fight. The hero walks in until he is hit from range
 * and then closes in with FIRE held until the monster is inactive. The test then reads painted
 * pixels to check the damage number and the fallen item icon, and walks on to collect the drops.
 * Reflection on GameScreen's private hintLines and drops checks the pickup hints and that a struck
 * decoration drops only once.
 */
package unnamed;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The monster of map 1 patrols, strikes a hero in reach, is hit (damage number) until it dies, and its drops fall and are picked up. */
public class FightMonstersTest extends GameHarness {
  @Test
  public void killedMonsterDropsFallOntoTheGroundAndArePickedUp() throws Exception {
    toPlay();
    Player hero = GameScreen.player;
    Monster monster = GameScreen.mapMonsters[0];
    // Read before any frame passes, so that one patrol step is enough to change the position.
    short start = monster.posX;
    frames(3);
    assertTrue("it patrols", monster.posX != start);
    walkUntil(RIGHT, () -> hero.posX >= 508);
    int hp = hero.hp;
    waitUntil("a blow from where it stops, out of body contact", () -> hero.hp < hp);
    // A gap of over 50 shows the blow came from range, not from touching bodies.
    assertTrue(monster.posX - hero.posX > 50);
    walkUntil(RIGHT, () -> monster.posX - hero.posX < 95);
    Display.instance.keyPressed(FIRE);
    waitUntil("the monster dies", () -> !monster.active);
    Display.instance.keyReleased(FIRE);
    // World to screen coordinates: subtract the camera offset.
    int x = monster.posX - Camera.cameraX, y = monster.posY - Camera.cameraY;
    assertEquals("the last hit's number", colour(Draw.loadImage("/must/rednumber.png"), 2, 2), pixel(x - 10, y - 48));
    frames(10);
    assertEquals("no pickup out of reach", 0, hero.gold);
    // Category 0's image holds 24-pixel-wide icons in seq order, so seq 3 is sampled at x 74, 2
    // pixels inside its cell.
    int icon = colour(ItemCategory.get(0), 24 * ItemTable.find(7).seq + 2, 2);
    assertEquals("item 7 lies on the ground block", icon, pixel(x + 12, y - 2));
    // The same icon 24 pixels higher would mean the drop was still in the air.
    assertNotEquals(icon, pixel(x + 12, y - 26));
    walkUntil(RIGHT, () -> hero.gold > 0 && hero.findItem(7) != null);
    assertEquals("gold of a level-1 monster", 10, hero.gold);
    assertEquals(1, hero.findItem(7).count);
    assertEquals(5, hero.soul);
    // hintLines is an instance field, so it is read through GameScreen.instance. drops below is
    // static and is read with null.
    java.lang.reflect.Field hints = GameScreen.class.getDeclaredField("hintLines");
    hints.setAccessible(true);
    assertTrue(Arrays.asList((String[]) hints.get(GameScreen.instance)).containsAll(Arrays.asList("获得金币10", "获得攻击宝石")));

    walkUntil(RIGHT, () -> hero.posX >= 1440);
    hold(FIRE, 30);
    java.lang.reflect.Field drops = GameScreen.class.getDeclaredField("drops");
    drops.setAccessible(true);
    // Holding FIRE for 30 frames strikes the decoration several times, yet only two entries are
    // added.
    assertEquals("the struck decoration drops its two coins once", 2, ((java.util.Vector) drops.get(null)).size());
  }

  /**
   * Alpha is forced to opaque so that image colours compare equal to pixel() results.
   */
  private static int colour(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] | 0xFF000000;
  }
}
