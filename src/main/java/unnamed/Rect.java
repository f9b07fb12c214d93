package unnamed;

/**
 * A rectangle in world pixels. offsetX/offsetY hold the box offset from its anchor (see
 * Animation.createBox) so the owner can place it with setPosition(x + offsetX, y + offsetY).
 */
public final class Rect {
  public int x;
  public int y;
  public int width;
  public int height;
  public int offsetX;
  public int offsetY;
  /** Block type of a map rect; 1 and 5 are solid ground. */
  public int type;

  public Rect() {
  }

  /**
   * Leaves offsetX, offsetY and type at 0; callers set them separately.
   */
  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Moves the box only; width, height and offsets are kept.
   */
  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
