package unnamed;

/**
 * Cache emptied when the game is left.
 */
public final class SceneCache {
  /** No content is known for this cache: nothing to clear. */
  public static void clear() {
  }
}
