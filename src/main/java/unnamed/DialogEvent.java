package unnamed;

/**
 * Event 0: a dialog box; the text is prefixed with the speaker's name and shows the speaker's
 * portrait (ids below 14).
 */
public class DialogEvent extends GameEvent {
  public Actor actor;
  /**
   * Picks the name prefix. Ids below 14 also get a portrait.
   */
  public int speakerId;
  public String text;
  /** Turns the speaker round before the dialog shows. */
  public boolean toggleFacing;
}
