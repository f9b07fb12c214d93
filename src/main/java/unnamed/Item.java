package unnamed;

/**
 * An item: a template of ItemTable (filled by the item.txt parser) or a bag entry copied from one.
 */
public class Item {
  public int id;
  /** Category: index in ItemTable.types. */
  public int type;
  public boolean inShop;
  /** Icon cell in the sheet of the type. */
  public byte seq;
  public short red, green, blue;
  /** hp, mp, atk, def, crit%, critDmg, soul, goldDrop, freeze. */
  public int[] attributes;
  public int buyPrice, sellPrice;
  public boolean inlayable;
  public byte inlayType;
  public int level;
  public short effect;
  public String name, intro;
  public int count;
  /**
   * Item the equipment panel describes, and the equipment animation action (set by
   * ItemTable.find).
   */
  public int baseId, action;

  public Item() {
  }

  /** A copy of the template of id, count 1. */
  public Item(int id) {
    // An id missing from ItemTable gives null here and fails on the next line.
    Item t = ItemTable.find(id);
    this.id = t.id;
    type = t.type;
    inShop = t.inShop;
    seq = t.seq;
    red = t.red;
    green = t.green;
    blue = t.blue;
    // The same array as the template's, not a copy: changing it changes the template and every
    // copy made from it.
    attributes = t.attributes;
    buyPrice = t.buyPrice;
    sellPrice = t.sellPrice;
    inlayable = t.inlayable;
    inlayType = t.inlayType;
    level = t.level;
    effect = t.effect;
    name = t.name;
    intro = t.intro;
    baseId = t.baseId;
    action = t.action;
    count = 1;
  }

  public void setCount(byte count) {
    // Taking a byte limits the counts set here to -128..127.
    this.count = count;
  }

  /** Uses the item: adds its hp and mp values, each capped at the maximum. */
  public static void applyTo(Item item, Player player) {
    player.hp = Math.min(player.hp + item.attributes[0], player.maxHp);
    player.mp = Math.min(player.mp + item.attributes[1], player.maxMp);
  }

  /** Takes one off the bag entry; the entry leaves the item bag at 0. */
  public static void removeFrom(Player player, Item item) {
    // Only bag 0 is searched, so an equipment entry in bag 1 stays even at count 0.
    if (--item.count <= 0) {
      player.bags[0].removeElement(item);
    }
  }

  /** Icon sheet (and equipment animation) of an id: ids 0..99 sheet 0, 100..199 sheet 1. */
  public static int iconIndex(int id) {
    // For example, id 137 gives sheet 1.
    return id / 100;
  }
}
