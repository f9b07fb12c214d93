package unnamed;

/**
 * Every event type other than 0, 3, 4 and 5; what the fields mean depends on the type.
 */
public class CommandEvent extends GameEvent {
  /**
   * Generic slots. Which ones an event reads depends on its type.
   */
  public int first;
  public int second;
  public int third;
  public int fourth;
  public int fifth;
  public String text;
  public String caption;
  public boolean flag;
}
