package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map (read from /maps/map&lt;mapId&gt;.txt) and the view onto it. Screen position =
 * world position - (cameraX, cameraY).
 */
public final class Camera {
  private static Camera instance;
  public static short mapId;
  /** View top-left in the world. */
  public static int cameraX;
  public static int cameraY;
  public static int mapWidth;
  public static int mapHeight;
  /** Drops never fall below this y. */
  public static short groundY;
  /** Added to the y of decorations when drawn; no map sets it, so it stays 0. */
  public static int yOffset;
  /** Never null; empty when the map has none. */
  public static Rect[] blocks = new Rect[0];
  public static Rect[] walls = new Rect[0];
  public static Rect[] obstacles = new Rect[0];
  /** Exits shown on the minimap (x, y only). */
  public static Rect[] markers = new Rect[0];
  /**
   * While locked (setLimit, event 9) the view stays within world x in [limitLeft, limitRight];
   * event 10 unlocks.
   */
  public static boolean locked;
  public static int limitLeft;
  public static int limitRight;
  /** 2 = the player status is kept when a script wait ends (GameScreen.resume); nothing sets it. */
  public static byte mode;
  private Image background;

  public static Camera getInstance() {
    if (instance == null) {
      instance = new Camera();
    }
    return instance;
  }

  /**
   * Reads map mapId: size, ground, background, bottom-panel style, blocks, walls, obstacles,
   * minimap markers, decorations (GameScreen.decorations) and the save point (SavePoint), then
   * centres the view on the player.
   */
  public void loadMap() {
    // The previous map's images are freed before the new ones load.
    release();
    String text = Draw.readText("/maps/map" + mapId + ".txt");
    // @width, @height, @groundY and @panel must be present. A missing one reaches the parse call
    // as null, and the parse throws NumberFormatException.
    mapWidth = Integer.parseInt(Draw.extractValue(text, "@width", "\r\n"));
    mapHeight = Integer.parseInt(Draw.extractValue(text, "@height", "\r\n"));
    groundY = Short.parseShort(Draw.extractValue(text, "@groundY", "\r\n"));
    background = Draw.loadImage(Draw.extractValue(text, "@bg", "\r\n"));
    WorldMap.panelStyle = Byte.parseByte(Draw.extractValue(text, "@panel", "\r\n"));
    blocks = rects(text, "@block|");
    walls = rects(text, "@wall|");
    obstacles = rects(text, "@obstacle|");
    markers = rects(text, "@marker|");
    Vector lines = lines(text, "@deco|");
    GameScreen.decorations = new Vector();
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      Decoration d = new Decoration();
      int sprite = value(line, "@sprite");
      // @sprite must match an entry of SpriteAnimation.all, since createBox below reads the
      // animation's frames. If several entries match, the last one wins.
      for (int s = 0; s < SpriteAnimation.all.length; s++) {
        if (SpriteAnimation.all[s].id == sprite) {
          d.animation = new Animation(SpriteAnimation.all[s].path);
        }
      }
      d.x = (short) value(line, "@x");
      d.y = (short) value(line, "@y");
      d.kind = value(line, "@kind");
      d.gems = shorts(Draw.extractValue(line, "@gems", "|"));
      // The box of action 0, frame 0 is taken once and kept for spreading the gem drops.
      d.box = Animation.createBox(d.animation, 0, 0, false);
      GameScreen.decorations.addElement(d);
    }
    lines = lines(text, "@save|");
    // Only the first @save line counts. With none, SavePoint.anim stays null from release and no
    // save point is drawn.
    if (lines.size() > 0) {
      String line = (String) lines.elementAt(0);
      SavePoint.anim = new Animation(Draw.extractValue(line, "@ani", "|"));
      SavePoint.x = (short) value(line, "@x");
      SavePoint.y = (short) value(line, "@y");
      SavePoint.frameIndex = 0;
    }
    // Runs last, so the view is clamped against the new map size.
    follow(GameScreen.player);
  }

  /** Centres the view on the player, within the setLimit bounds while locked and within the map. */
  public static void follow(Player player) {
    // Centres the player. At x 300 on a 240-wide screen this gives cameraX 180.
    cameraX = player.posX - (Display.screenWidth >> 1);
    cameraY = player.posY - (Display.screenHeight >> 1);
    if (locked) {
      // The right limit is applied before the left one, so if the limits are narrower than the
      // screen, limitLeft wins.
      if (cameraX > limitRight - Display.screenWidth) cameraX = limitRight - Display.screenWidth;
      if (cameraX < limitLeft) cameraX = limitLeft;
    }
    // The map clamps come after the lock clamps and override them. On a map narrower than the
    // screen, cameraX ends at 0 because the < 0 test is last.
    if (cameraX > mapWidth - Display.screenWidth) cameraX = mapWidth - Display.screenWidth;
    if (cameraX < 0) cameraX = 0;
    if (cameraY > mapHeight - Display.screenHeight) cameraY = mapHeight - Display.screenHeight;
    if (cameraY < 0) cameraY = 0;
  }

  /** Recomputes the view now (event 6). */
  public static void update() {
    follow(GameScreen.player);
  }

  /** Keeps the view within world x in [left, right] until event 10 unlocks it (event 9). */
  public static void setLimit(int left, int right) {
    locked = true;
    limitLeft = left;
    limitRight = right;
  }

  /** Map event from a decoration of kind 1; the code gives no evidence of its meaning. */
  public static void triggerEvent(int a, int b) {
  }

  /** Background, then the save point. */
  public void drawMap(Graphics g, Player player) {
    // Drawn at minus the camera offset, so world (0, 0) lands where the view puts it.
    g.drawImage(background, -cameraX, -cameraY, 0);
    Draw.drawFrame(g, SavePoint.anim, SavePoint.x - cameraX, SavePoint.y - cameraY, 0, SavePoint.frameIndex, false);
  }

  public static void drawBottomPanel(Graphics g, short y) {
    g.drawImage(Images.bottomPanel, 0, y, 0);
  }

  /** Frees the map images: background, decorations, save point. */
  public void release() {
    background = null;
    // decorations is null before the first map has loaded.
    if (GameScreen.decorations != null) {
      for (int i = 0; i < GameScreen.decorations.size(); i++) {
        Animation.release(((Decoration) GameScreen.decorations.elementAt(i)).animation);
      }
    }
    Animation.release(SavePoint.anim);
    SavePoint.anim = null;
  }

  /** Every line of text that starts with tag, without its line end. */
  private static Vector lines(String text, String tag) {
    Vector out = new Vector();
    // The search resumes one character past each match. The tag may occur anywhere in the text,
    // and every match needs a CRLF after it for the substring end.
    for (int pos = text.indexOf(tag); pos != -1; pos = text.indexOf(tag, pos + 1)) {
      out.addElement(text.substring(pos, text.indexOf("\r\n", pos)));
    }
    return out;
  }

  /** Rects of the lines that start with tag: @x, @y, @w, @h, @type (absent = 0). */
  private static Rect[] rects(String text, String tag) {
    Vector lines = lines(text, tag);
    Rect[] out = new Rect[lines.size()];
    for (int i = 0; i < out.length; i++) {
      String line = (String) lines.elementAt(i);
      out[i] = new Rect(value(line, "@x"), value(line, "@y"), value(line, "@w"), value(line, "@h"));
      out[i].type = value(line, "@type");
    }
    return out;
  }

  /** Integer field of a "|"-terminated line; 0 if absent. */
  private static int value(String line, String key) {
    String v = Draw.extractValue(line, key, "|");
    // An absent key and an empty value both give 0.
    return v == null || v.equals("") ? 0 : Integer.parseInt(v);
  }

  /** "16,16" -> {16, 16}; absent -> empty. */
  private static short[] shorts(String list) {
    if (list == null || list.equals("")) {
      return new short[0];
    }
    Vector parts = ScriptTable.split(list);
    short[] out = new short[parts.size()];
    for (int i = 0; i < out.length; i++) {
      out[i] = Short.parseShort((String) parts.elementAt(i));
    }
    return out;
  }
}
