package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
  implements Drawable
{
  public static Player player;
  public static GameScreen instance;
  public static byte mode;

  public static Vector actors = new Vector();
  public static Vector items = new Vector();
  public static Vector monsters = new Vector();
  public static Vector objects = new Vector();
  public static Vector effects = new Vector();
  public static Vector bossEventList = new Vector();

  // Registered ids, each stored as "@id&"
  public static String message = "";
  private static boolean clearOnEnd;

  private static boolean keepOnEnd;
  private Vector choices;
  private Vector activeItems;
  public static Actor creature;
  public static Item2[] groups;

  private short delay;
  private short counter;
  private static byte savedMode;
  private Actor target;
  private short hurtDamage;
  private byte direction;
  private byte alpha;
  private String[] lines;
  public GameEvent activeMenu;
  public static boolean busy4;

  private void drawTextPanel(Graphics g) {
		if (mode != 13)
			return;

		if (clearBackground) {
			g.setColor(0);
			g.fillRect(0, 0, Display.width, Display.height);
		}
		
		short height = (short) (26 + Display.fontHeight * 2);
		// When hurtDamage is nonzero the box is scaled to (20 + hurtDamage)/20 of full size and
		// centred horizontally; e.g. width 240, hurtDamage 2 gives 12*22 = 264 wide at x = -12.
		drawMenuBox(g, Images.panelCorner, Images.panelEdge, Images.panelFill,
				(Display.width - (hurtDamage == 0 ? Display.width : (Display.width / 20)
						* (20 + hurtDamage))) >> 1, Display.height - height,
				hurtDamage == 0 ? Display.width : (Display.width / 20)
						* (20 + hurtDamage), hurtDamage == 0 ? height
						: (height / 20) * (20 + hurtDamage));
		
		if (background != null) {
			// Portrait sits on the left when the speaker is the player, otherwise on the right
			int xx = (target != null && target.actorId == 0) ? this.hurtDamage
							: (short) (Display.width - background.getWidth() - this.hurtDamage);
			g.drawImage(background, (short) xx, Display.height - height
					- background.getHeight(), 0);
		}

    // Text is only drawn at normal size; alpha is the number of visible lines and direction the
    // index of the first one, so direction + alpha must not exceed lines.length.
    if (this.hurtDamage == 0 && this.lines != null)
    {
      g.setColor(16504020);
      // The clip keeps text inside the panel's two-line text area, 12 pixels in from each side.
      g.setClip(12, Display.height - height + 13, Display.width - 24, Display.fontHeight * 2);

      for (int line = 0; line < this.alpha; line++) {
        Draw.drawString(g, this.lines[line + this.direction], 12, Display.height - height + 13 + line * Display.fontHeight, 0, false);
      }

      Draw.resetClip(g);
    }
  }

  private static void drawMenuBox(Graphics g, Image cornerImage, Image edgeImage, Image fillImage, int x, int y, int width, int height)
  {
    // Draws nothing if any image is missing or the box is smaller than one fill tile.
    if ((cornerImage == null) || (edgeImage == null) || (fillImage == null) || (width < fillImage.getWidth()) || (height < fillImage.getHeight())) {
      return;
    }

    // The fill covers the interior inside a 1-pixel border; whole tiles first, then a partial tile
    // for the remainder. E.g. width 50 with a 16-pixel tile gives 3 columns and a 0-pixel
    // remainder.
    short fillCols = (short) ((width - 2) / fillImage.getWidth());
    short rightRemainder = (short) ((width - 2) % fillImage.getWidth());
    short fillRows = (short) ((height - 2) / fillImage.getHeight());
    short bottomRemainder = (short) ((height - 2) % fillImage.getHeight());

    // A box narrower than one tile plus border still gets one full column, with no partial strip.
    if (fillCols == 0) {
      fillCols = 1;
      rightRemainder = 0;
    }
    if (fillRows == 0) {
      fillRows = 1;
      bottomRemainder = 0;
    }

    
    for (short v = 0; v < fillRows; v++) {
      for (short u = 0; u < fillCols; u++) {
        g.drawImage(fillImage, x + 1 + u * fillImage.getWidth(), y + 1 + v * fillImage.getHeight(), 0);
      }
      // Partial column at the right end of each row.
      Draw.drawRegion(g, fillImage, 0, 0, rightRemainder, fillImage.getHeight(), 0, x + 1 + fillCols * fillImage.getWidth(), y + 1 + v * fillImage.getHeight(), 0);
    }
    // Bottom-right partial corner piece, covering both remainders.
    Draw.drawRegion(g, fillImage, 0, 0, rightRemainder, bottomRemainder, 0, x + 1 + fillCols * fillImage.getWidth(), y + 1 + fillRows * fillImage.getHeight(), 0);

    for (short u = 0; u < fillCols; u++) {
      Draw.drawRegion(g, fillImage, 0, 0, fillImage.getWidth(), bottomRemainder, 0, x + 1 + u * fillImage.getWidth(), y + 1 + fillRows * fillImage.getHeight(), 0);
    }

    // Edges are drawn only where there is room between the two corners; the remainder piece fills
    // the gap left by whole edge tiles.
    if (width > cornerImage.getWidth() * 2) {
      short horizontalEdgeRepetitions = (short) ((width - cornerImage.getWidth() * 2) / edgeImage.getWidth());
      short edgeRemainder = (short) ((width - cornerImage.getWidth() * 2) % edgeImage.getWidth());

      for (int i = 0; i < horizontalEdgeRepetitions; i++) {
        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 0, x + cornerImage.getWidth() + i * edgeImage.getWidth(), y, 0);

        // Transform 3 draws the same edge tile for the bottom side.
        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 3, x + cornerImage.getWidth() + i * edgeImage.getWidth(), y + height - edgeImage.getHeight(), 0);
      }

      Draw.drawRegion(g, edgeImage, 0, 0, edgeRemainder, edgeImage.getHeight(), 0, x + cornerImage.getWidth() + horizontalEdgeRepetitions * edgeImage.getWidth(), y, 0);

      Draw.drawRegion(g, edgeImage, 0, 0, edgeRemainder, edgeImage.getHeight(), 3, x + cornerImage.getWidth() + horizontalEdgeRepetitions * edgeImage.getWidth(), y + height - edgeImage.getHeight(), 0);
    }

    if (height > edgeImage.getHeight() * 2) {
      // Vertical edges reuse the horizontal edge image rotated, so the step along y is the edge
      // image's width.
      short verticalEdgeRepetitions = (short) ((height - cornerImage.getHeight() * 2) / edgeImage.getWidth());
      short verticalEdgeRemainder = (short) ((height - cornerImage.getHeight() * 2) % edgeImage.getWidth());

      for (int i = 0; i < verticalEdgeRepetitions; i++) {
        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 6, x, y + cornerImage.getHeight() + i * edgeImage.getWidth(), 0);

        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 5, x + width - edgeImage.getHeight(), y + cornerImage.getHeight() + i * edgeImage.getWidth(), 0);
      }

      Draw.drawRegion(g, edgeImage, 0, 0, verticalEdgeRemainder, edgeImage.getHeight(), 6, x, y + cornerImage.getHeight() + verticalEdgeRepetitions * edgeImage.getWidth(), 0);

      Draw.drawRegion(g, edgeImage, 0, 0, verticalEdgeRemainder, edgeImage.getHeight(), 5, x + width - edgeImage.getHeight(), y + cornerImage.getHeight() + verticalEdgeRepetitions * edgeImage.getWidth(), 0);
    }

    // Corners are drawn last so they cover the ends of the edge strips.
    g.drawImage(cornerImage, x, y, 0); // top-left corner
    Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, x + width - cornerImage.getWidth(), y, 0); // top-right corner

    Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 3, x + width - cornerImage.getWidth(), y + height - cornerImage.getHeight(), 0); // bottom-right corner

    Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 1, x, y + height - cornerImage.getHeight(), 0); // bottom-left corner
  }

  private static void registerId(int id) {
    if (message.indexOf(new StringBuffer().append("@").append(id).append("&").toString()) != -1) return;
    message = new StringBuffer().append(message).append("@").append(id).append("&").toString();
  }

  /**
   * Returns the first record whose first element, parsed as an int, equals targetId; null or empty
   * records are skipped. A non-numeric first element throws NumberFormatException.
   */
  private static Vector findRecordById(Vector vec, int targetId) {
    if ((vec == null) || (vec.size() <= 0)) return null;
    for (int i = 0; i < vec.size(); i++) {
      Vector v = (Vector)vec.elementAt(i);
      if ((v == null) || (v.size() <= 0))
        continue;
      String idStr = (String)v.elementAt(0);
      int storedId = Integer.parseInt(idStr);
      if (storedId == targetId) return v;
    }

    return null;
  }

  /**
   * Searches the monsters' events before the items' events, so a matching id among monsters wins.
   * Every element of monsters is cast to Boss and every element of items to Chapter.
   */
  private static Vector findRecordAnywhere(int targetId)
  {
    Vector v;
    int j;
    if (monsters != null && monsters.size() > 0) {
      for (int i = 0; i < monsters.size(); i++) {
        Actor m = (Boss)monsters.elementAt(i);
        if (m.events == null)
          continue;
        for (j = 0; j < m.events.size(); j++) {
          v = (Vector)m.events.elementAt(j);
          if ((v == null) || (v.size() <= 0))
            continue;
          int storedId = Integer.parseInt((String)v.elementAt(0));

          if (storedId == targetId) {
            return v;
          }
        }
      }
    }
    if ((items == null) || (items.size() <= 0)) return null;

    for (int i = 0; i < items.size(); i++) {
      Chapter t = (Chapter)items.elementAt(i);
      if (t.events == null)
        continue;
      for (j = 0; j < t.events.size(); j++) {
        v = (Vector)t.events.elementAt(j);
        if ((v == null) || (v.size() <= 0))
          continue;
        int storedId = Integer.parseInt((String)v.elementAt(0));

        if (storedId == targetId) {
          return v;
        }
      }
    }

    return null;
  }

  /**
   * Returns the first record whose id has not been registered yet, or null if all are.
   */
  private static Vector findUnregisteredRecord(Vector vec)
  {
    if ((vec == null) || (vec.size() <= 0)) return null;
    for (int i = 0; i < vec.size(); i++) {
      Vector unregisteredRecord = (Vector)vec.elementAt(i);
      if ((unregisteredRecord == null) || (unregisteredRecord.size() <= 0))
        continue;
      String idStr = (String)unregisteredRecord.elementAt(0);
      if (!isRegistered(idStr)) {
        return unregisteredRecord;
      }
    }
    return null;
  }

  public static Vector findBossEvent(int id) {
    if ((bossEventList == null) || (bossEventList.size() <= 0)) return null;
    int bossTotal = bossEventList.size();
    new StringBuffer("bossEventVec.size() ========= ").append(bossTotal).toString();
    for (int i = 0; i < bossEventList.size(); i++) {
      Vector record = (Vector)bossEventList.elementAt(i);
      if ((record == null) || (record.size() <= 0))
        continue;
      int recordId = Integer.parseInt((String)record.elementAt(0));
      if (recordId == id) {
        return record;
      }
    }
    return null;
  }

  public static Chapter getEventById(int id) {
    for (int i = 0; i < items.size(); i++) {
      Chapter chapter = (Chapter)items.elementAt(i);
      if (chapter.id == id) {
        return chapter;
      }
    }
    return null;
  }

  /**
   * Type 0 is the player, types 1 to 5 are looked up in monsters, and anything higher in effects.
   */
  public static Actor getStageByType(int type) {
    if (type == 0) return player;
    if (type < 6) {
      if ((monsters == null) || (monsters.size() <= 0)) return null;
      for (int i = 0; i < monsters.size(); i++) {
        Actor actor = (Actor)monsters.elementAt(i);
        if (actor.actorId == type) return actor;
      }
      return null;
    }if ((effects == null) || (effects.size() <= 0)) return null;
    for (short i = 0; i < effects.size(); i = (short)(i + 1)) {
      Actor actor = (Actor)effects.elementAt(i);
      if (actor.actorId == type) return actor;
    }

    return null;
  }

  /**
   * Starts a queue of event batches at startIndex. Does nothing for a null or empty queue, leaving
   * state and input untouched.
   */
  public final void start(Vector vector, byte startIndex, boolean clearFlag, boolean keepFlag) {
    if ((vector == null) || (vector.size() <= 0)) return;
    keepOnEnd = keepFlag;
    clearOnEnd = clearFlag;

    if (groups != null && groups.length > 0) {
      for (int i = 0; i < groups.length; i++) {
        groups[i].setState((byte)0);
      }
    }
    if (actors != null && actors.size() > 0) {
      for (int i = 0; i < actors.size(); i++) {
        ((Item2)actors.elementAt(i)).setState((byte)0);
      }
    }
    // Player control is taken away and the display marked busy until advance() finishes the whole
    // queue.
    player.setState((byte)1);
    player.controllable = false;
    busy4 = true;
    Display.setBusy(true);
    choices = vector;
    delay = startIndex;
    // Processing runs only if a batch exists at startIndex; otherwise the screen stays busy until
    // advance() is called.
    activeItems = nextQueueItem();
    if (activeItems == null) return;
    processEvents(activeItems);
  }

  public final void releaseItem(GameEvent item) {
    if (item != null) {
      item.running = false;
      // Clears activeMenu only if it is the item being released.
      if (item == activeMenu)
        activeMenu = null;
    }
  }

  /**
   * Returns false while any event in the current batch is still running; otherwise moves to the
   * next batch, or ends the sequence once the queue is used up.
   */
  public final boolean advance()
  {
    if (activeItems == null) {
      activeItems = nextQueueItem();
      return true;
    }
    boolean done = isQueueComplete(activeItems);
    if (!done) {
      return false;
    }
    // delay doubles as the index of the next batch to take from choices.
    if ((choices != null) && (delay < choices.size())) {
      activeItems = null;
      activeItems = nextQueueItem();
      processEvents(activeItems);
      return true;
    }
    // Only when one of the flags is set is the caller's queue emptied, and both flags are reset
    // for the next start.
    if ((keepOnEnd) || (clearOnEnd)) {
      if (choices != null) {
        boolean keepBackup = keepOnEnd;
        keepOnEnd = false;
        boolean clearBackup = clearOnEnd;
        clearOnEnd = false;

        choices.removeAllElements();
      }
    }
    activeItems = null;

    choices = null;
    activeItems = null;
    busy4 = false;
    Display.setBusy(false);

    // Runs after busy flags are cleared, so the end handling sees the screen as idle.
    endEvents();
    return true;
  }

  // The current batch is complete once none of its events is still running
  private boolean isQueueComplete(Vector queue) {
    // A null batch is never complete.
    boolean ready = queue != null;
    int size;
    if (ready) {
      ready = true;
      int i = 0; for (size = queue.size(); i < size; i++) {
        GameEvent currentEvent = (GameEvent)queue.elementAt(i);
        if (currentEvent.running)
          ready = false;
      }
    }
    return ready;
  }

  public static boolean isRegistered(String id) {
    return message.indexOf(new StringBuffer().append("@").append(id).append("&").toString()) != -1;
  }
  
  /**
   * Returns the batch at delay and advances delay, or null once the queue is used up.
   */
  private Vector nextQueueItem()
  {
    if (choices == null) {
      return null;
    }
    Vector nextItem = null;

    int size = choices.size();
    if (delay < size) {
      nextItem = (Vector)choices.elementAt(delay);
      delay = (short)(delay + 1);
    }
    return nextItem;
  }

  private Image background;
  private boolean clearBackground;

}
