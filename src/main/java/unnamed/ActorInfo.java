package unnamed;

/**
 * Name and portrait of an actor id, from /provide/actor.txt (Actor.getInfo).
 */
public class ActorInfo {
  /**
   * Both fields hold the text as read from the line, or null when the key is absent.
   */
  public String name;
  public String portrait;
}
