package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item or gold drop (GameScreen.drops): it falls, settles on blocks and is picked up by
 * the player (GameScreen.updateDrops). Drawn as the item's icon cell.
 */
public class Drop {
  public int itemId;
  /** Gold carried by item 16. */
  public int amount;
  /** Cleared on pickup; the drop is then removed from the queue. */
  public boolean active;
  /** Top-left in the world. */
  public short x;
  public short y;
  /** Icon cell at (x, y). */
  public Rect bounds;

  /** typeIndex (the item's category) is not kept: the icon sheet is found from itemId. */
  public Drop(int typeIndex, int itemId, short x, short y) {
    this.itemId = itemId;
    this.x = x;
    this.y = y;
    active = true;
    // The icon sheet is one row of 14 cells. A 224-px-wide sheet gives 16-px cells.
    Image icons = ItemCategory.get(Item.iconIndex(itemId));
    bounds = new Rect(x, y, icons.getWidth() / 14, icons.getHeight());
  }

  public void draw(Graphics g) {
    Image icons = ItemCategory.get(Item.iconIndex(itemId));
    // The cell is the item's seq from ItemTable, not its id.
    Draw.drawFrame(g, icons, x - Camera.cameraX, y - Camera.cameraY, icons.getWidth() / 14, icons.getHeight(), ItemTable.find(itemId).seq);
  }

  /** Called on entering a map; drops keep no per-map state (the queue is emptied by GameScreen). */
  public static void init() {
  }

  /** Called when a script aborts (event 13); drops keep no state to reset. */
  public static void reset() {
  }
}
