package unnamed;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scripts of /provide/script.txt run their batches and give control back; the rules they rest on. */
public class ScriptTest extends GameHarness {
  @Test
  public void chapterTalkDialogMenuChoiceGrantsItemsThenPlayerMovesAgain() {
    toChapter();
    Player hero = GameScreen.player;
    press('5');
    assertEquals("the dialog", 13, GameScreen.state);
    confirm();
    assertEquals("the choice menu", 21, GameScreen.state);
    frames(6);
    // DOWN picks the second choice, which runs record 1003.
    press(DOWN);
    press(FIRE);
    waitUntil("record 1003's dialog", () -> GameScreen.state == 13);
    assertEquals("gem granted", 1, Player.itemCount(7));
    assertEquals("peach granted", 1, Player.itemCount(0));
    assertTrue("skill granted", hero.hasSkillLevel(0, 1));
    confirm();
    assertEquals(47, GameScreen.state);
    // The player moves again only once the script has stopped running.
    assertFalse(GameScreen.scriptRunning);
    short x = hero.posX;
    hold(LEFT, 5);
    assertTrue("the player walks again", hero.posX < x);
  }

  /**
   * 试炼 (record 1004) spawns 妖兵 and starts its battle (event 35): its shot hurts the hero, his
   * hits lower its HP until it is beaten; then the chapter starts again, and going back to the
   * main menu with the enemy's sheets loaded leaves the menu running.
   */
  @Test
  public void trialBattleRunsUntilTheEnemyIsBeaten() {
    toChapter();
    Player hero = GameScreen.player;
    press('5');
    confirm();
    frames(6);
    press(DOWN);
    // Two DOWNs pick the third choice, record 1004.
    press(DOWN);
    press(FIRE);
    waitUntil("the caption", () -> GameScreen.state == 22);
    Enemy enemy = (Enemy) GameScreen.enemies.elementAt(0);
    assertTrue("the battle is on", enemy.fighting && Enemy.battleOn);
    confirm();
    walkUntil(RIGHT, () -> hero.posX >= 700); // out of the monster's reach
    int hp = hero.hp;
    waitUntil("the enemy's shot", () -> hero.hp < hp);
    hold(FIRE, 20);
    assertTrue("the hero's hits", enemy.hp < enemy.maxHp);
    // FIRE is held until the enemy is beaten.
    Display.instance.keyPressed(FIRE);
    waitUntil("the enemy is beaten", () -> !enemy.active);
    Display.instance.keyReleased(FIRE);
    assertFalse(Enemy.battleOn);
    hold(LEFT, 3);
    talkAndLeave("the chapter's dialog again");
    press(RSK);
    frames(10);
    // From the first pause entry, UP wraps to the return to the main menu; LSK then confirms the
    // box.
    press(UP);
    frames(10);
    press(FIRE);
    press(LSK);
    waitUntil("the main menu", () -> GameScreen.state == 40);
    int frame = frames();
    // Frames still advancing show the menu loop is not stuck.
    waitUntil("the menu runs", () -> frames() > frame + 5);
  }

  @Test
  public void parserBuildsRecordsOfBatches() {
    toPlay();
    Vector records = GameScreen.getChapterById(100).events;
    assertEquals(7, records.size());
    Vector first = (Vector) records.elementAt(0);
    assertEquals("1001", first.elementAt(0));
    assertEquals(Boolean.FALSE, first.elementAt(1));
    // A record holds its id, a Boolean, a third header element, then its batches. So 3 + 2 batches
    // gives 5.
    assertEquals("header + 2 batches", 5, first.size());
    // This is the first event of the second batch.
    MenuEvent menu = (MenuEvent) ((Vector) first.elementAt(4)).elementAt(0);
    assertArrayEquals(new int[] {1002, 1003, 1004, 1005, 1006, 1007}, menu.values);
    assertEquals(100, menu.ownerId);
    CommandEvent enemy = (CommandEvent) ((Vector) ((Vector) records.elementAt(3)).elementAt(4)).elementAt(0);
    assertEquals("34 6 1 760 300 2", enemy.type + " " + enemy.first + " " + enemy.second + " " + enemy.third
        + " " + enemy.fourth + " " + enemy.fifth);
    assertEquals("2001", ((Vector) ScriptTable.recordsFor(1).elementAt(0)).elementAt(0));
  }

  /**
   * A timed wait holds the next batch until its screen (26) releases it; a record that registers
   * its id (event 14) moves on one batch, to a text page (52) that holds the next, and is passed
   * over, so the next talk runs the chapter's next record.
   */
  @Test
  public void waitHoldsBatchAndRegisteredRecordRunsOnce() {
    toChapter();
    int herbs = Player.itemCount(3);
    Vector page = batch(52, 0, 0);
    ((CommandEvent) page.elementAt(0)).text = "null";
    ((CommandEvent) page.elementAt(0)).caption = "花果山";
    // The batches are: a timed wait, registering id 9001, the text page, then granting one of item
    // 3.
    Vector record = record("9001", batch(27, 1, 0), batch(14, 9001, 0), page, batch(28, 3, 1));
    frames(2);
    press('5');
    assertEquals("the timed wait", 26, GameScreen.state);
    frames(5);
    assertEquals("nothing granted while waiting", herbs, Player.itemCount(3));
    waitUntil("the text page", () -> GameScreen.state == 37);
    frames(5);
    assertEquals("nothing granted while the page shows", herbs, Player.itemCount(3));
    waitUntil("the script ends", () -> GameScreen.state == 47 && !GameScreen.scriptRunning);
    assertEquals(herbs + 1, Player.itemCount(3));
    frames(2);
    talkAndLeave("record 1001's dialog, not 9001 again");
    assertEquals(47, GameScreen.state);
    assertEquals(herbs + 1, Player.itemCount(3));
    // Taken out so later talks see only the chapter's own records.
    GameScreen.getChapterById(100).events.removeElement(record);
  }

  /** A batch that ends the script (event 13) and then scrolls the closing text (49) shows it. */
  @Test
  public void endThenClosingTextInOneBatchShowsTheText() {
    toChapter();
    Vector batch = batch(13, 0, 0);
    batch.addElement(batch(49, 0, 0).elementAt(0));
    Vector record = record("9002", batch);
    frames(2);
    press('5');
    // The record is removed once the talk has started; the running script still plays it.
    GameScreen.getChapterById(100).events.removeElement(record);
    waitUntil("the closing text", () -> GameScreen.state == 31);
    press(FIRE);
    waitUntil("the main menu", () -> GameScreen.state == 40);
  }

  /**
   * Enemy 11's pagoda, fired as Enemy.fire does, drops onto the hero, then plays its
   * landing frames before it goes.
   */
  @Test
  public void pagodaPlaysItsLandingFramesBeforeItGoes() {
    toPlay();
    Player hero = GameScreen.player;
    Projectile pagoda = new Projectile((byte) 24);
    // The lower limit is the hero's feet, so the pagoda stops there.
    pagoda.setLimits((short) 0, hero.posY);
    // It starts 240 above the hero.
    pagoda.setPosition(hero.posX, (short) (hero.posY - 240));
    pagoda.setVisible(true);
    Projectile.add(pagoda);
    waitUntil("it lands", () -> pagoda.state == 1);
    // Frames are counted from the landing, not from the drop.
    int landed = frames();
    waitUntil("it goes", () -> !pagoda.visible);
    assertTrue("its four landing frames, two frames each", frames() - landed >= 5);
  }

  /** A record of these batches, put first in chapter 100's records. */
  private static Vector record(String id, Vector... batches) {
    Vector record = new Vector();
    record.addElement(id);
    record.addElement(Boolean.FALSE);
    record.addElement("0");
    for (Vector batch : batches) {
      record.addElement(batch);
    }
    // Put first so the next talk runs this record before 1001.
    GameScreen.getChapterById(100).events.insertElementAt(record, 0);
    return record;
  }

  /** Talks ('5') to the chapter: record 1001's dialog, then 离开 in its choice menu. */
  private static void talkAndLeave(String dialog) {
    press('5');
    assertEquals(dialog, 13, GameScreen.state);
    confirm();
    frames(6);
    // UP from the first choice wraps to the last one.
    press(UP); // wraps to 离开
    press(FIRE);
    confirm();
  }

  /** Dialogs and menus slide in for five frames before they take keys. */
  private static void confirm() {
    // Six frames cover the five-frame slide-in.
    frames(6);
    press(FIRE);
  }

  private static Vector batch(int type, int first, int second) {
    CommandEvent event = new CommandEvent();
    event.type = type;
    event.first = first;
    event.second = second;
    event.running = true;
    Vector batch = new Vector();
    batch.addElement(event);
    return batch;
  }
}
