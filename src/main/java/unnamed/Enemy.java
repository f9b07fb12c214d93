package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy of event 34 (ids 6..15) in GameScreen.enemies. While it fights (fighting: event 35 on,
 * event 51 off) it walks towards the player and fires its shot every 60 frames; the player's
 * hits then hurt it. Beaten, it leaves and starts its first unregistered record. Its animation is
 * the SpriteAnimation with its id: action 0 stand/walk, 1 fire.
 */
public class Enemy extends Actor {
  /** Projectile kind of the shot of enemy id 6 + i. */
  private static final byte[] SHOTS = {2, 3, 4, 23, 20, 24, 25, 26, 27, 28};

  /** A battle is on (event 35 until event 51, 24 or the enemy's defeat): blocks other scripts. */
  public static boolean battleOn;
  /** remaining of the last enemy of id 6 + i, kept after it is gone (0 = beaten; event 36). */
  public static int[] remainingById = new int[SHOTS.length];

  /** 1 until beaten (event 35 starts a battle only while it is above 0). */
  public int remaining;
  /** Fighting (events 35 / 51). */
  public boolean fighting;
  /** Health bar in the HUD. */
  public boolean showHealth;
  public int hp, maxHp;
  /** Blows the player's hits reach besides the enemy: none. */
  public Blow[] blows;
  private short speed;
  private int damage;
  private int cooldown;

  public Enemy(byte kind, int id) {
    this.kind = kind;
    actorId = id;
    animation = SpriteAnimation.load(id);
    events = ScriptTable.recordsFor(id);
    // Stats grow with the id: id 6 has 500 hp and 30 damage, id 15 has 2750 hp and 120 damage.
    hp = maxHp = 500 + 250 * (id - 6);
    damage = 30 + 10 * (id - 6);
    // The id must be 6..15. Any other id is outside SHOTS and remainingById and throws here.
    remaining = remainingById[id - 6] = 1;
    active = showHealth = true;
  }

  /** Walking speed (event 34). */
  public void setSpeed(short speed) {
    this.speed = speed;
  }

  public void update(Player player, UpgradeBoard board) {
    if (!active) {
      return;
    }
    // Frames advance every other tick. When an action runs out, the enemy returns to action 0, so
    // a shot animation plays once.
    if (Display.frameCounter % 2 == 0 && ++frameIndex >= Animation.frameCount(animation, action)) {
      action = 0;
      frameIndex = 0;
    }
    if (!fighting) {
      return;
    }
    int dx = player.posX - posX;
    setFacingLeft(dx < 0);
    // The enemy closes in only while it is more than 200 px away, so it keeps that distance and
    // never walks onto the player.
    if (Math.abs(dx) > 200) {
      posX += dx < 0 ? -speed : speed;
    }
    // cooldown starts at 0, so the first shot leaves on the first fighting frame. After that it
    // fires every 60 frames.
    if (--cooldown <= 0) {
      cooldown = 60;
      action = 1;
      frameIndex = 0;
      fire(player);
    }
  }

  /**
   * Fliers start at the enemy's chest and go ahead (angle 90 for kinds 2, 3, 4 and 26); the
   * pagoda (24) and the falling strike (27) drop from above the player to its feet; lightning (25,
   * 28) strikes where the player stands.
   */
  private void fire(Player player) {
    Projectile shot = new Projectile(SHOTS[actorId - 6]);
    shot.damage = damage;
    shot.angle = 90;
    shot.setFacingRight(!facingLeft());
    // The lower limit is the player's y at the moment of firing. A player who moves afterwards is
    // not followed.
    shot.setLimits((short) 0, player.posY);
    switch (shot.kind) {
    case 24:
    case 27:
      // The drop starts 240 px above the player.
      shot.setPosition(player.posX, (short) (player.posY - 240));
      break;
    case 25:
    case 28:
      shot.setPosition(player.posX, player.posY);
      break;
    default:
      shot.setPosition(posX, (short) (posY - 40));
    }
    shot.setVisible(true);
    Projectile.add(shot);
  }

  /** A hit of the player while fighting: damage number; at hp 0 the enemy is beaten. */
  public void apply(Player player, Rect box, Object layer, int damage, byte n, UpgradeBoard board) {
    // Hits outside a fight, or hits whose box misses the body, change nothing.
    if (!active || !fighting || !Draw.overlaps(box, bounds())) {
      return;
    }
    hp -= damage;
    Effect.add(new Effect((byte) 1, posX, (short) bounds().y, damage, false));
    if (hp > 0) {
      return;
    }
    // Clamped so the health bar never gets a negative width.
    hp = 0;
    // Clearing battleOn lets other scripts run again.
    active = fighting = battleOn = false;
    remaining = remainingById[actorId - 6] = 0;
    // Only the first record whose key is not registered starts. If every record is registered,
    // nothing starts.
    for (int i = 0; i < events.size(); i++) {
      Vector record = (Vector) events.elementAt(i);
      if (!GameScreen.isRegistered((String) record.elementAt(0))) {
        GameScreen.instance.start(record, (byte) 3, false, false);
        break;
      }
    }
  }

  public void draw(Graphics g) {
    if (active) {
      Draw.drawFrame(g, animation, posX - Camera.cameraX, posY - Camera.cameraY, action, frameIndex, facingLeft());
    }
  }

  /** A small health bar above the head while fighting (over the player and the blows). */
  public void drawOverlay(Graphics g) {
    if (active && fighting) {
      Rect box = bounds();
      g.setColor(0);
      g.fillRect(posX - Camera.cameraX - 20, box.y - Camera.cameraY - 8, 40, 4);
      g.setColor(4852246);
      // The multiplication comes before the division, e.g. hp 1375 of 2750 gives 40 * 1375 / 2750
      // = 20 px.
      g.fillRect(posX - Camera.cameraX - 20, box.y - Camera.cameraY - 8, 40 * hp / maxHp, 4);
    }
  }

  /** Leaving the map: frees the animation. */
  public void release() {
    Animation.release(animation);
    animation = null;
  }

  /** Leaving the game: no battle. */
  public static void reset() {
    battleOn = false;
  }
}
