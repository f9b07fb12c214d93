package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shop from the pause menu buys and sells with quantity and total price, refuses when
 * gold is short; a script's shop event opens it and the script goes on when it closes. Also the
 * item table of /provide/item.txt it lists.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameHarness {
  @Test
  public void a_buyAndSellFromThePauseMenu() throws Exception {
    toPlay();
    Player hero = GameScreen.player;
    press(RSK);
    frames(10);
    press(DOWN);
    frames(10);
    press(DOWN);
    frames(10);
    press(FIRE);
    assertEquals("the shop", 5, GameScreen.state);
    // 仙桃 costs 50 each and the hero has 0 gold, so the buy is refused.
    press(FIRE); // 仙桃, 50 each, with no gold
    assertEquals("金币不足", message());
    waitUntil("the message closes", () -> !GameScreen.messageOpen);
    hero.gold = 1000;
    press(FIRE);
    // The quantity starts at 1, and one UP makes it 2: 2 × 50 = 100.
    press(UP);
    assertEquals("total of 2 × 50", 100, field("totalPrice"));
    press(FIRE);
    assertEquals(2, Player.itemCount(0));
    // 1000 − 100 = 900.
    assertEquals(900, hero.gold);
    press(RIGHT); // sell page: 九转还魂丹 ×5 (250 each), 仙桃 ×2
    press(FIRE);
    for (int i = 0; i < 5; i++) {
      // Five UPs from 1 would reach 6, but the quantity stops at the 5 in the stack: 5 × 250 =
      // 1250.
      press(UP);
    }
    assertEquals("at most the stack of 5", 1250, field("totalPrice"));
    press(FIRE);
    assertNull("the stack is gone", hero.findItem(6));
    // 900 + 1250 = 2150.
    assertEquals(2150, hero.gold);
    press(LEFT);
    // Four DOWNs reach the fifth buy entry.
    for (int i = 0; i < 4; i++) {
      press(DOWN);
    }
    int equipment = hero.bags[1].size();
    press(FIRE); // 镔铁棍, 800 each
    press(UP);
    press(FIRE);
    // Equipment does not stack, so buying 2 adds two bag entries.
    assertEquals("one bag entry per piece", equipment + 2, hero.bags[1].size());
    // 2150 − 2 × 800 = 550.
    assertEquals(550, hero.gold);
    pixel(0, 0); // the frame still draws: equipment sends no icon flying to the HUD
    // The first RSK leaves the shop for state 15, and the second returns to play.
    press(RSK);
    assertEquals(15, GameScreen.state);
    frames(10);
    press(RSK);
    assertEquals(47, GameScreen.state);
  }

  @Test
  public void b_scriptShopEventOpensTheShopAndTheScriptEndsOnClose() {
    toChapter();
    press('5');
    frames(6);
    press(FIRE);
    assertEquals("the choice menu", 21, GameScreen.state);
    frames(6);
    press(FIRE); // 商店
    waitUntil("the shop", () -> GameScreen.state == 5);
    press(RSK);
    waitUntil("the script ends", () -> GameScreen.state == 47 && !GameScreen.scriptRunning);
  }

  /**
   * GameScreen.loadGameData read /provide/item.txt into ItemTable and ItemCategory on the way to
   * play.
   */
  @Test
  public void c_itemTableHoldsTheFieldsOfItemTxt() {
    toPlay();
    assertEquals(2, ItemTable.types.length);
    assertEquals(2, ItemCategory.icons.length);
    assertEquals(2, ItemCategory.equipModels.length);
    assertFalse(ItemTable.types[0].equip);
    assertTrue(ItemTable.types[1].equip);
    assertEquals("/item/equip1.ani", ItemTable.types[1].path);
    assertEquals(5, ItemTable.types[0].items.length);
    Item staff = ItemTable.find(101);
    assertArrayEquals(new int[] {0, 0, 20, 5, 0, 0, 0, 0, 0}, staff.attributes);
    assertEquals("1 true 800 400 2 镔铁棍", staff.type + " " + staff.inShop + " " + staff.buyPrice + " "
        + staff.sellPrice + " " + staff.level + " " + staff.name);
    Item gem = ItemTable.find(7);
    assertEquals("true 0 10 9 0,255,255", gem.inlayable + " " + gem.inlayType + " " + gem.effect + " "
        + gem.seq + " " + gem.red + "," + gem.green + "," + gem.blue);
    assertFalse("金币 is not sold", ItemTable.find(16).inShop);
  }

  /**
   * This reads a private field of the live GameScreen. A wrong name throws NoSuchFieldException.
   */
  private static int field(String name) throws Exception {
    java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(GameScreen.instance);
  }
}
