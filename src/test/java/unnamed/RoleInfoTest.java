package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The role screen's tabs; item 6 is refused while alive, equipping works once and is
 * refused again; a gem goes into a socket and souls upgrade the weapon.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleInfoTest extends GameHarness {
  /**
   * Name prefixes fix the order; each test calls toPlay itself.
   */
  @Test
  public void a_tabsUseAndEquip() throws Exception {
    toPlay();
    Player hero = GameScreen.player;
    openRoleInfo();
    press(RIGHT);
    press(RIGHT);
    // Each RIGHT moves one tab, from 0 to 2.
    assertEquals("items tab", 2, field("roleTab"));
    press(FIRE); // 九转还魂丹: 使用 / 取消
    press(FIRE);
    assertEquals("人物未死亡，不可使用", message());
    assertEquals(5, hero.findItem(6).count);
    waitUntil("the message closes", () -> !GameScreen.messageOpen);
    press(DOWN);
    press(FIRE); // 取消
    press(RIGHT);
    press(RIGHT);
    assertEquals("equipment tab", 4, field("roleTab"));
    int attack = hero.attack;
    press(FIRE); // 如意棒: 装备 / 取消
    press(FIRE);
    assertEquals(100, hero.equippedId);
    assertEquals("如意棒 adds 10 attack", attack + 10, hero.attack);
    // Equipping the same item a second time is refused.
    press(FIRE);
    press(FIRE);
    assertEquals("已装备，不可重复", message());
    waitUntil("the message closes", () -> !GameScreen.messageOpen);
    press(DOWN);
    press(FIRE);
    press(RSK);
    assertEquals(15, GameScreen.state);
    frames(10);
    press(RSK);
    assertEquals("play resumes after a message on the role screen", 47, GameScreen.state);
  }

  /** The key that confirms "是否镶嵌" must not reach the board again; held FIRE feeds souls. */
  @Test
  public void b_gemIntoSocketAndSoulsUpgradeTheWeapon() throws Exception {
    toPlay();
    Player hero = GameScreen.player;
    hero.addItem(new Item(7)); // 攻击宝石, +10 attack
    hero.soul = 400;
    int attack = hero.attack;
    openRoleInfo();
    press(RIGHT);
    press(RIGHT);
    press(DOWN);
    press(FIRE); // 镶嵌 / 取消
    press(FIRE); // the board opens on the first socket of the weapon row
    assertEquals("是否镶嵌", message());
    // The two frames let the confirming key be consumed before the board is checked.
    press(LSK);
    frames(2);
    // The gem (7) sits in row 0, socket 0; -1 marks an empty socket.
    assertArrayEquals(new short[] {7, -1, -1, -1, -1, -1}, UpgradeBoard.current.slots[0]);
    assertNull(hero.findItem(7));
    assertEquals(5, hero.findItem(6).count);
    assertEquals(attack + 10, hero.attack);
    press(RSK);
    press(LEFT);
    assertEquals("upgrade tab", 1, field("roleTab"));
    press(FIRE); // the upgrade box of the weapon
    Display.instance.keyPressed(FIRE);
    waitUntil("level 2", () -> UpgradeBoard.current.levels[0] == 2);
    Display.instance.keyReleased(FIRE);
    // The gem adds 10 and level 2 adds 40, for 50 in all.
    assertEquals("level 1 → 2 adds 40 attack", attack + 50, hero.attack);
    // 400 souls minus the cost of 300 leaves 100, counting souls still held in progress.
    assertEquals("cost 300 paid in souls", 100, hero.soul + UpgradeBoard.current.soulProgress[0]);
  }

  private static void openRoleInfo() {
    frames(10);
    press(RSK);
    frames(10);
    press(FIRE);
    assertEquals(3, GameScreen.state);
  }

  private static Object field(String name) throws Exception {
    java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    // Converted to int so that byte or short fields compare with int literals. These fields are
    // read from the instance, not as statics.
    return ((Number) f.get(GameScreen.instance)).intValue();
  }
}
