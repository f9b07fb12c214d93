package unnamed;

/**
 * One script event (GameScreen.processEvents dispatches on type). A batch of a record is complete
 * once none of its events is running; the loader creates events running.
 */
public class GameEvent {
  public int type;
  /**
   * Cleared when the event finishes; its batch waits until then.
   */
  public boolean running;
}
