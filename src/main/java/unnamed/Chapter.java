package unnamed;

import java.util.Vector;

/**
 * A story area (GameScreen.items, from /provide/script.txt): when the player enters area on its
 * map, its first unregistered record starts once.
 */
public class Chapter {
  public int id;
  /** Map the chapter belongs to; 3 = any map. */
  public int mapId;
  /** Cleared when the chapter's record starts. */
  public boolean enabled = true;
  public Rect area;
  /** Record resolved for the next start. */
  public Vector script;
  /** Records (Vector of records). */
  public Vector events;
}
