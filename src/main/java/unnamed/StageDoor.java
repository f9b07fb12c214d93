package unnamed;

/**
 * A world-map node (a @stage line of /provide/stage.txt): the map it leads to and where the
 * player enters it.
 */
public class StageDoor {
  public byte seq;
  public byte sceneId;
  /** 1 = left, 2 = right, -1 = not given. */
  public byte destDir;
  public String name;
  /** The node can be travelled to. */
  public boolean open;
  /** Destination map. */
  public short mapId;
  /**
   * Entry point on the destination map. WorldMap.travel copies it to Travel.x and Travel.y.
   */
  public short dx;
  public short dy;
}
