package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An item category of ItemTable.types, and the icon sheets / equipment animations of all
 * categories.
 */
public class ItemCategory {
  public boolean equip;
  /** Icon sheet .png (14 cells across), or .ani for equipment. */
  public String path;
  public Item[] items;

  /**
   * Must have one slot per ItemTable.types entry before the first get.
   */
  public static Image[] icons;
  public static Animation[] equipModels;

  /** Icon sheet n, loaded on first use from ItemTable.types[n].path. */
  public static Image get(int n) {
    if (icons[n] == null) {
      icons[n] = Draw.loadImage(ItemTable.types[n].path);
    }
    return icons[n];
  }

  /**
   * Equipment animation n (action = id - 100), loaded on first use from ItemTable.types[n].path.
   */
  public static Animation getAnimation(int n) {
    if (equipModels[n] == null) {
      // One Animation per category, shared by every item of that category.
      equipModels[n] = new Animation(ItemTable.types[n].path);
    }
    return equipModels[n];
  }
}
