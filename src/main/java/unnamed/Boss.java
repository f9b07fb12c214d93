package unnamed;

/**
 * A script actor (ids 1..5, event 25) in GameScreen.monsters. GameScreen animates it, walks it
 * to targetX (event 20) and draws it; its animation is the SpriteAnimation with its id (action 0).
 */
public class Boss extends Actor {
  public Boss(byte kind, int id, short x, short y) {
    this.kind = kind;
    actorId = id;
    setPosition(x, y);
    // The same id picks both the sprite and the script records below.
    animation = SpriteAnimation.load(id);
    events = ScriptTable.recordsFor(id);
  }

  /** Box of the current frame (its height places the name above the head). */
  public Rect frameBox() {
    return Animation.createBox(animation, action, frameIndex, facingLeft());
  }

  /** End of the walk of event 20: the event is done and the script goes on. */
  public void onArrive() {
    moving = false;
    // The pending event is finished before advance moves the script on to the next one.
    GameScreen.instance.finishEvent(GameScreen.instance.pendingEvent);
    GameScreen.instance.advance();
  }
}
