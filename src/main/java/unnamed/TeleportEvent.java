package unnamed;

/**
 * Event 3: moves the player to map mapId at (x, y); facing is the scene id it enters with.
 */
public class TeleportEvent extends GameEvent {
  public short mapId;
  public short x;
  public short y;
  public byte facing;
}
