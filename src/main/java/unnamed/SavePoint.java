package unnamed;

/**
 * The map's save point (map file @save line): standing on it and pressing '5' offers to save.
 */
public final class SavePoint {
  /** null = the map has no save point. */
  public static Animation anim;
  public static short frameIndex;
  /** Box of the current frame in world coordinates. */
  public static Rect frame;
  /**
   * Where the save point is placed on the map.
   */
  public static short x;
  public static short y;
  /** The player stands on the save point (the save confirm acts only then). */
  public static boolean active;
}
