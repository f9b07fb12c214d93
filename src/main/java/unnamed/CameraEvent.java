package unnamed;

/**
 * Event 4: moves the camera to (x, y) with zoom.
 */
public class CameraEvent extends GameEvent {
  /**
   * Applied together with x and y as one camera move.
   */
  public short zoom;
  public short x;
  public short y;
}
