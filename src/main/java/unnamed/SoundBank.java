package unnamed;

/**
 * Set once the music has been loaded (GameScreen.loadMusic).
 */
public final class SoundBank {
  /**
   * Static, so one flag serves the whole MIDlet run.
   */
  public static boolean loaded;
}
