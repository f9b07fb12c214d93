package unnamed;

import java.util.Vector;

/**
 * An actor on the map: position, facing, current animation frame and its script records.
 */
public abstract class Actor extends BaseActor {
  /** Lookup id: 0 player, 1..5 bosses, 6 and up enemies. */
  public int actorId;
  /** Script records of this actor (Vector of records). */
  public Vector events;
  /** Record resolved for the next start. */
  public Vector script;
  public short posX;
  public short posY;
  public byte action;
  public int frameIndex;
  public Animation animation;
  public boolean active;
  /** Walking to targetX (event 20). */
  public boolean moving;
  public short targetX;
  protected boolean left;

  /** Set by event 23. */
  public static byte rank;
  /** Walk step of scripted walks (init.txt @moveSpeed). */
  public static byte moveSpeed;
  /**
   * Parallel arrays: infoIds[i] is the id of infos[i]. Both start empty, so getInfo returns null
   * until loadData has run.
   */
  private static ActorInfo[] infos = new ActorInfo[0];
  private static int[] infoIds = new int[0];

  public void setScript(Vector script) {
    this.script = script;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setFacingLeft(boolean left) {
    this.left = left;
  }

  public boolean facingLeft() {
    return left;
  }

  public void faceLeft() {
    setFacingLeft(true);
  }

  public void faceRight() {
    setFacingLeft(false);
  }

  /** 1 = left, 2 = right, anything else keeps the facing. */
  public void setDirection(byte direction) {
    if (direction == 1) {
      faceLeft();
    } else if (direction == 2) {
      faceRight();
    }
  }

  public void setPosition(short x, short y) {
    posX = x;
    posY = y;
  }

  public void moveLeft() {
    faceLeft();
  }

  public void moveRight() {
    faceRight();
  }

  /** Box of the current frame in world coordinates. */
  public Rect bounds() {
    Rect r = Animation.createBox(animation, action, frameIndex, left);
    // createBox gives offsets from the anchor. Adding posX and posY turns them into world
    // coordinates.
    r.setPosition(posX + r.offsetX, posY + r.offsetY);
    return r;
  }

  /** Info of an actor id, or null if actor.txt has none. */
  public static ActorInfo getInfo(int id) {
    // Linear search, so the first entry wins if actor.txt lists an id twice.
    for (int i = 0; i < infos.length; i++) {
      if (infoIds[i] == id) {
        return infos[i];
      }
    }
    return null;
  }

  /** Reads /provide/actor.txt: "@count=N" then N lines "@actor|@id=|@name=|@portrait=|". */
  public static void loadData() {
    String text = Draw.readText("/provide/actor.txt");
    // A missing or empty file keeps the previous tables, which are empty at start.
    if (text == null || text.equals("")) {
      return;
    }
    // @count sizes both arrays. Each line is then found by searching for "@actor" from the end of
    // the previous line, so the file needs at least count such CRLF-ended lines.
    int count = Integer.parseInt(Draw.extractValue(text, "@count", "\r\n"));
    infos = new ActorInfo[count];
    infoIds = new int[count];
    int end = 0;
    for (int i = 0; i < count; i++) {
      int start = text.indexOf("@actor", end);
      end = text.indexOf("\r\n", start);
      // start + 1 drops the leading '@', so the line begins "actor|". The "@id=" field further on
      // is still found.
      String line = text.substring(start + 1, end);
      infoIds[i] = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
      infos[i] = new ActorInfo();
      infos[i].name = Draw.extractValue(line, "@name", "|");
      infos[i].portrait = Draw.extractValue(line, "@portrait", "|");
    }
  }

  public static void loadExtras() {
  }

  /** Removes the map's bosses. */
  public static void clearAll() {
    GameScreen.bosses.removeAllElements();
  }
}
