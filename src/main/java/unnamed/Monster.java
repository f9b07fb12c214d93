package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster of /maps/monster.m (GameScreen.mapMonsters) or of event 103 (GameScreen.actors). It
 * patrols its range; types 0..2 strike a player in reach (their blow lands on the player,
 * GameScreen applyMonsterBlows). Killed, it drops its items and gives souls. Animation of its type:
 * action 0 walk, 1 attack.
 */
public class Monster extends Actor {
  /** Patrol range per step of setPatrolRange, and the distance from which it strikes. */
  private static final int STEP = 20;
  /**
   * The same distance applies both horizontally and vertically.
   */
  private static final int REACH = 60;

  /** Monster types of /provide/monster.txt. */
  public static MonsterInfo[] monsters = new MonsterInfo[0];
  /** Animation of each type (index as monsters), loaded by the first monster of the type. */
  private static Animation[] animations = new Animation[0];

  public short speed;
  public int typeId;
  public Blow[] blows = {new Blow()};
  /** Damage of a blow (before the player's defense). */
  public int damage;
  private short level;
  private short[] itemIds;
  private int hp;
  private int minX, maxX;
  /** Frames left standing after a hit. */
  private int stun;

  /** taskId: no use of it is known. */
  public Monster(byte kind, int typeId, short level, int taskId, short[] itemIds) {
    this.kind = kind;
    this.typeId = typeId;
    this.level = level;
    this.itemIds = itemIds;
    // Level 0 gives 60 hp and 15 damage; level 3 gives 240 hp and 30 damage.
    hp = 60 * (level + 1);
    damage = 15 + 5 * level;
    active = true;
    // A typeId that is not in monsters leaves animation unset.
    for (int i = 0; i < monsters.length; i++) {
      if (monsters[i].id == typeId) {
        // Shared by every monster of the type and loaded only once until clearAll.
        if (animations[i] == null) {
          animations[i] = SpriteAnimation.load(monsters[i].aniId);
        }
        animation = animations[i];
      }
    }
  }

  public static void init() {
    // Sizes the cache to the current table, so call it after monsters is filled.
    animations = new Animation[monsters.length];
  }

  /** Map change: frees the type animations (the next map's monsters load theirs again). */
  public static void clearAll() {
    for (int i = 0; i < animations.length; i++) {
      Animation.release(animations[i]);
      // Nulled so that the next monster of the type loads the animation again.
      animations[i] = null;
    }
  }

  /** Patrols l steps left and r steps right of the current position. */
  public void setPatrolRange(short l, short r) {
    // For example, posX 400, l 2, r 3 patrols 360..460.
    minX = posX - l * STEP;
    maxX = posX + r * STEP;
  }

  /** 0 walk, 1 attack (a script start sets 0). */
  public void setState(byte state) {
    action = state;
    frameIndex = 0;
  }

  /** Frames advance every other tick; stands while hit and while a script runs. */
  public void update(Player player, UpgradeBoard board) {
    if (!active) {
      return;
    }
    // The end of any action, including an attack, returns the monster to walking.
    if (Display.frameCounter % 2 == 0 && ++frameIndex >= Animation.frameCount(animation, action)) {
      setState((byte) 0);
    }
    if (stun > 0) {
      stun--;
      return;
    }
    // An attack in progress is neither interrupted nor restarted.
    if (GameScreen.scriptRunning || action == 1) {
      return;
    }
    int dx = player.posX - posX;
    // Only types 0..2 attack, and only when the player is within 60 px on both axes.
    if (typeId < 3 && Math.abs(dx) < REACH && Math.abs(player.posY - posY) < REACH) {
      setFacingLeft(dx < 0);
      setState((byte) 1);
    } else if (speed > 0) {
      posX += facingLeft() ? -speed : speed;
      // The monster turns at each end of its range and keeps walking the other way.
      if (posX <= minX) {
        faceRight();
      } else if (posX >= maxX) {
        faceLeft();
      }
    }
  }

  /**
   * The attack box on the frame the blow lands (half-way through action 1): the body and REACH in
   * front of it. Else null.
   */
  public Object blowBox(byte facing) {
    // The blow lands on one frame only, the middle one: 8 frames give frame 4.
    if (action != 1 || frameIndex != Animation.frameCount(animation, 1) >> 1) {
      return null;
    }
    Rect box = bounds();
    if (facingLeft()) {
      // Facing left, the box shifts left by REACH; the widening then covers the body too.
      box.x -= REACH;
    }
    box.width += REACH;
    return box;
  }

  /** A hit of the player's attack box: damage number, n frames standing, death at hp 0. */
  public void apply(Player player, Rect box, Object layer, int damage, byte n, UpgradeBoard board) {
    if (!active || !Draw.overlaps(box, bounds())) {
      return;
    }
    hp -= damage;
    stun = n;
    // A hit cancels an attack in progress.
    setState((byte) 0);
    Effect.add(new Effect((byte) 1, posX, (short) bounds().y, damage, false));
    if (hp > 0) {
      return;
    }
    // From here on, update, draw and apply all skip this monster.
    active = false;
    // drops 30 px apart, centred on the monster; gold (item 16) is worth 10 per level
    int left = posX - itemIds.length * 15;
    for (int i = 0; i < itemIds.length; i++) {
      // Every id in itemIds must be in ItemTable.
      GameScreen.addDrop(ItemTable.find(itemIds[i]).type, itemIds[i], (short) (left + i * 30), (short) (posY - 40), level * 10);
    }
    // souls: 5 per level plus the equipped item's soul bonus, doubled by pack A
    int soul = 5 * level;
    if (player.equippedId != -1) {
      soul += ItemTable.find(player.equippedId).attributes[6];
    }
    // For example, level 4 with a bonus of 3 gives 23 souls, or 46 with pack A.
    player.soul += player.boughtA ? soul << 1 : soul;
  }

  public void draw(Graphics g) {
    if (active) {
      Draw.drawFrame(g, animation, posX - Camera.cameraX, posY - Camera.cameraY, action, frameIndex, facingLeft());
    }
  }
}
