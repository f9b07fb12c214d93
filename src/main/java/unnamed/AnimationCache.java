package unnamed;

/**
 * Cache of loaded animations, released when the game is left. Nothing fills it yet.
 */
public class AnimationCache {
  /**
   * Starts empty, so any loop over it does nothing until entries are added.
   */
  public static AnimationCache[] caches = new AnimationCache[0];
  public Animation animation;
}
