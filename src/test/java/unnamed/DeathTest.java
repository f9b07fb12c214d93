package unnamed;

import org.junit.Test;

import sms.SmsBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The monster's blows take the hero's HP to 0 → "是否复活？"; LSK asks the billing service
 * (refused unpaid, a paid answer revives with item 6), RSK returns to the main menu.
 */
public class DeathTest extends GameHarness {
  @Test
  public void monsterKillsHeroThenReviveIsRefusedUnpaidAndPaidRevives() throws Exception {
    toPlay();
    Player hero = GameScreen.player;
    dieAtTheMonster();
    // An opaque black corner shows the prompt's backdrop is painted over the map.
    assertEquals("the prompt covers the map", 0xFF000000, pixel(5, 5));
    press(LSK);
    assertEquals("信息发送失败，请重新发送。", message());
    assertTrue(hero.isDead());
    // The refused revive leaves the item count at 5; the paid one below ends at 6.
    assertEquals(5, hero.findItem(6).count);
    waitUntil("the message closes", () -> !GameScreen.messageOpen);
    SmsBilling.setPaid(true);
    press(LSK);
    // Paid only for this one press, so the second death below is unpaid again.
    SmsBilling.setPaid(false);
    assertEquals("使用九转还魂丹，满状态复活。", message());
    assertEquals(hero.maxHp, hero.hp);
    assertEquals("back at the map's start", 100, hero.posX);
    assertEquals(6, hero.findItem(6).count);
    waitUntil("the message closes", () -> !GameScreen.messageOpen);
    dieAtTheMonster();
    press(RSK);
    waitUntil("the main menu", () -> GameScreen.state == 40);
  }

  /** Walks into the monster and stands there; each blow takes its damage less the defense. */
  private static void dieAtTheMonster() {
    Player hero = GameScreen.player;
    Monster monster = GameScreen.mapMonsters[0];
    Display.instance.keyPressed(RIGHT);
    waitUntil("the monster", () -> Math.abs(monster.posX - hero.posX) < 20);
    Display.instance.keyReleased(RIGHT);
    while (!hero.isDead()) {
      int before = hero.hp;
      waitUntil("a blow", () -> hero.hp < before);
      // A blow removes damage less defense, capped at the HP left. For example, damage 30, defense
      // 10 and hp 15 lose 15.
      assertEquals(Math.min(monster.damage - hero.defense, before), before - hero.hp);
    }
    frames(2);
  }
}
