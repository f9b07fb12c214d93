/*
 * Drives the world map reached through the pause menu, and loads map and world data directly. The
 * first test taps nodes to choose a stage and enters it by confirming. The second loads a test map
 * (90), checks its blocks and save point, and checks that the camera follows the hero within the
 * map's bounds. It also checks the world tables. Both tests go through `toWorldMap`, which reuses
 * the world map when the game is already on it.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Travel over the world map (pause menu → 重选关卡), and the world data it rests on. */
public class TravelTest extends GameHarness {
  @Test
  public void worldMapNodeEntersItsStageAtTheDoor() {
    toWorldMap();
    // Two taps on a node, as at 549, are what ask to enter an open one; here nothing is asked.
    tap(120, 200);
    tap(120, 200);
    press(FIRE);
    assertFalse("node 2 has no open door: nothing asks to enter it", GameScreen.messageOpen);
    tap(190, 80);
    tap(190, 80);
    assertTrue("是否进入… is asked", GameScreen.messageOpen);
    // `Travel.pending` holds the door that the confirm at 553 enters.
    assertSame("map 2's node 1 is the open one", WorldMap.maps[1].doors[1], Travel.pending);
    press(LSK);
    waitUntil("play on the stage's map", () -> GameScreen.state == 47 && Camera.mapId == 2);
    assertEquals(100, GameScreen.player.posX);
    assertEquals(300, GameScreen.player.posY);
  }

  @Test
  public void mapFileStageFileAndCamera() {
    toWorldMap(); // the world stands still here, so the camera can be driven from the test
    Camera.mapId = 90;
    Camera.getInstance().loadMap();
    assertEquals(2, Camera.blocks.length);
    Rect ledge = Camera.blocks[1];
    assertEquals("400,620,120,16,5", ledge.x + "," + ledge.y + "," + ledge.width + "," + ledge.height + "," + ledge.type);
    assertTrue(SavePoint.anim != null && SavePoint.x == 250 && SavePoint.y == 700);
    Player hero = GameScreen.player;
    // Each row is the hero's x and y, then the expected camera x and y. For example, (800, 400)
    // gives (480, 220), which is 320 and 180 less. (1590, 710) is held at (960, 360), and (10, 10)
    // at (0, 0).
    int[][] posToView = {{800, 400, 480, 220}, {1590, 710, 960, 360}, {10, 10, 0, 0}};
    for (int[] p : posToView) {
      hero.setPosition((short) p[0], (short) p[1]);
      Camera.follow(hero);
      assertEquals(p[2] + "," + p[3], Camera.cameraX + "," + Camera.cameraY);
    }
    Camera.mapId = 2;
    Camera.getInstance().loadMap();
    assertNull("map 2 has no save point", SavePoint.anim);

    assertEquals(2, WorldMap.maps.length);
    StageDoor door = WorldMap.maps[0].doors[1];
    assertEquals("1 2 水帘洞 false 2 2 100 300", door.seq + " " + door.sceneId + " " + door.name + " " + door.open
        + " " + door.mapId + " " + door.destDir + " " + door.dx + " " + door.dy);
    // The door's open flag in the static data is false, while the world's state marks map 2's node
    // 1 open.
    assertTrue(WorldMap.maps[1].mapId == 2 && WorldMap.mapStates[1].doorStates[1].open);
  }

  /** From wherever the game is: new game if not playing, then pause menu → 重选关卡. */
  private static void toWorldMap() {
    // State 4 is the world map, so a second call stays there instead of starting play again.
    if (GameScreen.state == 4) {
      return;
    }
    toPlay();
    frames(10);
    press(RSK);
    frames(10);
    press(DOWN);
    frames(10);
    press(FIRE);
    waitUntil("the world map", () -> GameScreen.state == 4);
  }
}
