package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Playing map 1 by touch (drag, tap above the hero, attack zone, bar key), and the rules it
 * rests on: blocks and walls, skill MP and cooldown, the .ani boxes.
 */
public class PlayMapTest extends GameHarness {
  /**
   * All tests share one play session, so the hero keeps the position and MP the previous test
   * left.
   */
  @BeforeClass
  public static void startPlay() {
    toPlay();
  }

  @Test
  public void touchesWalkJumpAttackAndCastWithTheHud() {
    Player hero = GameScreen.player;
    // Dragging right of the press point walks the hero right until release.
    Display.instance.pointerPressed(100, 150);
    Display.instance.pointerDragged(130, 150);
    waitUntil("the drag walks right", () -> hero.posX >= 360);
    Display.instance.pointerReleased(130, 150);
    frames(2);
    int x = hero.posX;
    frames(3);
    assertEquals("the release stops the walk", x, hero.posX);
    // The camera keeps the hero at screen x 320. For example, posX 360 gives cameraX 40.
    assertEquals("the camera follows", x - 320, Camera.cameraX);

    // This taps above the hero at his screen x.
    tap(x - Camera.cameraX, 100);
    waitUntil("a tap above the hero jumps", () -> hero.posY < 250);
    waitUntil("and lands", () -> hero.posY == Camera.groundY);

    // A press and release with no frame between them counts as a short tap.
    Display.instance.pointerPressed(580, 270);
    Display.instance.pointerReleased(580, 270);
    waitUntil("a short tap on the attack zone attacks", () -> hero.action == 1);
    waitUntil("the attack ends", () -> hero.action != 1);

    // MP bar row y 16..24 from x 50; x 164 lies between the MP digits.
    int bar = pixel(164, 20);
    int mp = hero.mp;
    // (522, 335) is bar key 4, which is slot index 3.
    tap(522, 335);
    assertEquals("bar key 4 casts skill '#' for 20 MP", mp - 20, hero.mp);
    assertFalse(hero.slotReady[3]);
    assertNotEquals("the MP bar is shorter", bar, pixel(164, 20));
  }

  /** A jump lands on the top of a solid block, walking off it falls, and a wall stops a walk. */
  @Test
  public void jumpLandsOnBlockAndWallStopsWalk() {
    Player hero = GameScreen.player;
    Display.instance.keyPressed(RIGHT);
    waitUntil("the walk", () -> hero.posX >= 340);
    Display.instance.keyReleased(RIGHT);
    press('3');
    waitUntil("lands on the block at y 220 (x 400..520)", () -> hero.posY == 220);
    frames(5);
    assertEquals("stands on it", 220, hero.posY);
    Display.instance.keyPressed(LEFT);
    waitUntil("walks off and falls to the ground", () -> hero.posY == 300);
    waitUntil("the wall (x 0..8)", () -> hero.posX < 40);
    frames(5);
    Display.instance.keyReleased(LEFT);
    // 28 is the wall's right edge (8) plus the body half width (20).
    assertEquals("stopped by the wall, body half width 20", 28, hero.posX);
  }

  /** A skill costs its MP and cools down; cooling or without the MP, its key is refused. */
  @Test
  public void skillCostsMpAndIsRefusedWhileCoolingOrShortOfMp() {
    Player hero = GameScreen.player;
    // The cooldown outlasts 26 frames, so the same wait after the cast still finds the skill
    // cooling.
    frames(26);
    hero.mp = hero.maxMp;
    press('9');
    assertEquals(hero.maxMp - 10, hero.mp);
    assertFalse(hero.slotReady[1]);
    frames(26);
    press('9');
    assertEquals("refused while cooling", hero.maxMp - 10, hero.mp);
    waitUntil("cooled down", () -> hero.slotReady[1]);
    // 9 MP is one short of the skill's cost of 10.
    hero.mp = 9;
    press('9');
    assertEquals("refused without the MP", 9, hero.mp);
    assertTrue(hero.slotReady[1]);
    hero.mp = hero.maxMp;
  }

  @Test
  public void aniGivesFrameCountsAndMirroredBoxes() {
    Animation a = new Animation("/test/box.ani");
    assertEquals(2, Animation.frameCount(a, 0));
    assertEquals(1, Animation.frameCount(a, 1));
    // A null animation counts as one frame.
    assertEquals(1, Animation.frameCount(null, 3));
    Rect box = Animation.createBox(a, 1, 0, false);
    assertEquals(-30, box.offsetX);
    assertEquals(-40, box.offsetY);
    assertEquals(20, box.width);
    assertEquals(40, box.height);
    Rect flipped = Animation.createBox(a, 1, 0, true);
    // The box spans x -30..-10. Mirrored about x 0, it spans 10..30, so offsetX is 10.
    assertEquals("mirrored about the feet", 10, flipped.offsetX);
    assertEquals(-40, flipped.offsetY);
    assertEquals(20, flipped.width);
  }
}
