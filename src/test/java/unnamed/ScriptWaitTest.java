/*
 * Runs script records in chapter 100 that hold a waiting event, and checks each wait. Each `run`
 * call builds a record of one batch per event and adds a herb grant at the end. It puts the record
 * first in the chapter, talks to start it, and checks that the wait holds while no herb is
 * granted. It then waits for play to return, checks the herb arrived, removes the record and
 * checks that the player walks again.
 */
package unnamed;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Script events that wait (4, 47, 102, 200, 20) hold the next batch until released; then control returns. */
public class ScriptWaitTest extends GameHarness {
  @Test
  public void waitingEventsHoldTheNextBatchUntilReleased() {
    toChapter();
    Player hero = GameScreen.player;
    CameraEvent pan = new CameraEvent();
    pan.type = 4;
    // Pans the camera 80 pixels to the right of where it stands now; state 18 holds while it pans.
    pan.x = (short) (Camera.cameraX + 80);
    pan.y = (short) Camera.cameraY;
    pan.running = true;
    run(() -> GameScreen.state == 18, pan);
    assertEquals("camera panned", pan.x, Camera.cameraX);
    run(() -> GameScreen.state == 19, event(47, 30, 0, 0));
    run(() -> hero.action == 18, event(102, 0, 0, 0));
    run(() -> GameScreen.instance.overlayVisible, event(200, 0, 0, 0));
    short x = hero.posX;
    run(() -> hero.moving, event(20, 0, 2, 80));
    assertEquals("player walked", x + 80, hero.posX);
    CommandEvent spawn = event(25, 1, 1, x + 200);
    spawn.fourth = hero.posY;
    run(() -> ((Boss) GameScreen.bosses.lastElement()).moving, spawn, event(20, 1, 1, 80));
    assertEquals("boss walked", x + 120, ((Boss) GameScreen.bosses.lastElement()).posX);
  }

  /**
   * Runs a record of one batch per event plus a herb grant from chapter 100: it must wait while
   * waiting holds (event 200 until a key), then grant the herb and let the player walk.
   */
  private static void run(BooleanSupplier waiting, GameEvent... events) {
    int herbs = Player.itemCount(3);
    Vector record = new Vector();
    record.addElement("9001");
    record.addElement(Boolean.FALSE);
    record.addElement("0");
    for (int i = 0; i < events.length; i++) {
      record.addElement(batch(events[i]));
    }
    // Event 28 with (3, 1) grants one of item 3, so `herbs + 1` shows that the batches after the
    // wait ran.
    record.addElement(batch(event(28, 3, 1, 0)));
    // Put first in the records, so the next talk with '5' runs this record ahead of the chapter's
    // own.
    GameScreen.getChapterById(100).events.insertElementAt(record, 0);
    frames(2);
    press('5');
    // Checked straight after the talk starts, while the wait must still hold; the message names
    // the last event's type.
    assertTrue("event " + events[events.length - 1].type + " waits", waiting.getAsBoolean() && GameScreen.scriptRunning);
    assertEquals("no grant while waiting", herbs, Player.itemCount(3));
    // Event 200 releases only on a key, so it is checked still running after five frames, then
    // released with FIRE.
    if (events[0].type == 200) {
      frames(5);
      assertTrue(GameScreen.scriptRunning);
      press(FIRE);
    }
    waitUntil("the script ends", () -> GameScreen.state == 47 && !GameScreen.scriptRunning);
    assertFalse(waiting.getAsBoolean());
    assertEquals(herbs + 1, Player.itemCount(3));
    // Removed so that later talks reach the chapter's own records again.
    GameScreen.getChapterById(100).events.removeElement(record);
    short x = GameScreen.player.posX;
    // Walking right for the same time afterwards puts the player back near where the next call
    // expects him.
    hold(LEFT, 2);
    assertTrue("the player walks again", GameScreen.player.posX < x);
    hold(RIGHT, 2);
  }

  /**
   * Every event is marked running, as script events are when they are queued.
   */
  private static CommandEvent event(int type, int first, int second, int third) {
    CommandEvent event = new CommandEvent();
    event.type = type;
    event.first = first;
    event.second = second;
    event.third = third;
    event.running = true;
    return event;
  }

  private static Vector batch(GameEvent event) {
    Vector batch = new Vector();
    batch.addElement(event);
    return batch;
  }
}
