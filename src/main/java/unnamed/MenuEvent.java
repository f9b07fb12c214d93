package unnamed;

/**
 * Event 5: a choice box; choosing options[i] starts the record values[i] of the owner (a chapter
 * id, else an actor id).
 */
public class MenuEvent extends GameEvent {
  public String text;
  public String[] options;
  /**
   * values[i] pairs with options[i], so both arrays need the same length.
   */
  public int[] values;
  public int ownerId;
}
