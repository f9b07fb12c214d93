package unnamed;

/**
 * A map decoration (GameScreen.decorations, from the map file's @deco lines). When the player's
 * attack box touches it, it switches to action 1 and, by kind, drops its gems (0) or fires
 * Camera.triggerEvent (1).
 */
public class Decoration {
  public Animation animation;
  public short x;
  public short y;
  /** 0 = whole, 1 = hit. */
  public byte action;
  public int frame;
  public int kind;
  /** Item ids dropped by kind 0. */
  public short[] gems;
  /** Box of the whole decoration (action 0, frame 0); its width spreads the drops. */
  public Rect box;

  /** Box of the current frame in world coordinates; callers pass null (the argument is unused). */
  public Rect getRect(Rect unused) {
    Rect r = Animation.createBox(animation, action, frame, false);
    // yOffset is added here as well as when drawing, so the hit box matches the drawn position.
    // animation must be non-null.
    r.setPosition(x + r.offsetX, y + Camera.yOffset + r.offsetY);
    return r;
  }
}
