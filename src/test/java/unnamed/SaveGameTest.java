/*
 * Plays one game across five tests: continuing without a save, saving at a save point, returning
 * to the main menu, continuing from the save and starting a new game over it. `NAME_ASCENDING`
 * runs the a_ to e_ methods in that order, and each test starts in the screen state the previous
 * one left. The `savedX` field carries the hero's saved position from b to d. `SaveGame.hasSave()`
 * tracks whether a save exists at each step.
 */
package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Continue, the save point and the return to the main menu, played in this order in one game,
 * then the overwrite confirm of a new game over the save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest extends GameHarness {
  /**
   * Static, because JUnit builds a new instance for each test method; b writes it and d reads it.
   */
  static short savedX;

  @Test
  public void a_continueWithoutSaveSaysSo() {
    toMainMenu(false);
    press(DOWN);
    press(FIRE);
    assertEquals("没有游戏存档", message());
    press(RSK);
    assertFalse(GameScreen.messageOpen);
    assertEquals(40, GameScreen.state);
  }

  @Test
  public void b_savePointSavesTheGame() {
    // Test a left the cursor on 继续游戏, and UP moves it to the new game entry. After the opening,
    // RSK leads on to play (state 47).
    press(UP);
    press(FIRE);
    frames(40);
    press(RSK);
    waitUntil("play", () -> GameScreen.state == 47);
    Player hero = GameScreen.player;
    hero.addGold(345);
    hero.addItem(new Item(7));
    hero.hp = 123;
    UpgradeBoard.current.attack = 9;
    hero.recalcStats();
    // Ids are stored as "@id&" pieces, so d can check that 1001 and 1003 are registered while 1002
    // is not.
    GameScreen.registeredIds += "@1001&@1003&";
    // The key is held until the hero stands on the save point, and only then released.
    Display.instance.keyPressed(RIGHT);
    waitUntil("the hero on the save point", () -> SavePoint.active);
    Display.instance.keyReleased(RIGHT);
    frames(5);
    press('5');
    assertEquals("是否存储游戏？", message());
    // Taken before the save is confirmed, so that test d can compare the restored `posX` with it.
    savedX = hero.posX;
    press(LSK);
    assertEquals("游戏存储成功", message());
    assertTrue(SaveGame.hasSave());
  }

  @Test
  public void c_pauseMenuReturnsToMainMenu() {
    waitUntil("the box closes", () -> !GameScreen.messageOpen);
    hold(RIGHT, 10);
    press(RSK);
    frames(10);
    press(UP);
    frames(10);
    press(FIRE);
    assertEquals("是否返回主菜单", message());
    press(LSK);
    waitUntil("the main menu", () -> GameScreen.state == 40);
  }

  @Test
  public void d_continueRestoresTheSave() {
    frames(10);
    press(FIRE); // the cursor starts on 继续游戏 when there is a save
    waitUntil("play", () -> GameScreen.state == 47);
    Player hero = GameScreen.player;
    assertEquals(1, Camera.mapId);
    assertEquals(savedX, hero.posX);
    assertEquals(300, hero.posY);
    assertEquals(345, hero.gold);
    assertEquals(123, hero.hp);
    assertEquals("the board's attack counts", 39, hero.attack);
    assertEquals(5, hero.findItem(6).count);
    assertEquals(1, hero.findItem(7).count);
    assertEquals(1, hero.findItem(100).count);
    assertTrue(GameScreen.isRegistered("1001") && GameScreen.isRegistered("1003"));
    assertFalse(GameScreen.isRegistered("1002"));
  }

  @Test
  public void e_newGameOverTheSaveAsksFirst() {
    // Repeats test c's steps to return to the main menu from play.
    c_pauseMenuReturnsToMainMenu();
    frames(10);
    // With a save, the cursor starts on 继续游戏, so UP selects the new game.
    press(UP);
    press(FIRE);
    assertEquals("以前存档将会被清除 是否确定？", 45, GameScreen.state);
    press(RSK);
    assertEquals(40, GameScreen.state);
    assertTrue("back keeps the save", SaveGame.hasSave());
    press(FIRE);
    assertEquals(45, GameScreen.state);
    press(LSK);
    assertEquals("the story of a new game", 46, GameScreen.state);
    assertFalse("confirm clears the save", SaveGame.hasSave());
  }
}
