package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hero (actor id 0): keys, walking and jumping on the map blocks, attacks and the four skills,
 * damage taken, stats, bags and gold. Hero actions of /main/zhujue.ani: 0 stand, 1 attack, 2 walk
 * (also in the air). Action 18 (event 102) is a blank pause that ends with GameScreen.resume().
 */
public class Player extends Actor {
  private static final int SPEED = 8;
  private static final int GRAVITY = 3;
  private static final int JUMP = -24;
  private static final int REACH = 60;
  /** Skill keys '7', '9', '*', '#'; their Projectile kinds, MP costs and cooldowns (frames). */
  private static final int[] SKILL_KEYS = {128, 512, 131072, 262144};
  private static final byte[] SKILL_KINDS = {14, 13, 11, 12};
  private static final int[] SKILL_COSTS = {25, 10, 15, 20};
  private static final int[] SKILL_COOLDOWNS = {100, 40, 60, 80};

  public byte sceneId;
  public short saveX, saveY;
  public int mapId;
  /** Body box in world pixels (sprite and bonus are the same object). */
  public Rect hitBox, sprite, bonus;
  public int footY;
  public Object layer, extra;
  /** 1 = facing left, 2 = facing right. */
  public byte facing = 2;
  public byte stage;
  public int hp, maxHp, mp, maxMp, attack, defense, critRate, critDamage;
  public boolean flashing;
  public int flashFrame;
  public boolean blackout;
  /** Same as action (set by setAction). */
  public byte type;
  /** 0 normal, 1 scripted (setState), 3 during action 18. */
  public byte mode;
  public boolean locked, dirty, controllable = true, autoFight, softKeysVisible;
  /** Skill i can be cast while flags[i] (events 108/109). */
  public boolean[] skillEnabled = {true, true, true, true};
  public boolean[] slotReady = {true, true, true, true};
  /** Height of the skill icon already free of the cooldown cover. */
  public int[] cooldownOffset = new int[4];
  /** [0] items, [1] equipment. */
  public Vector[] bags = {new Vector(), new Vector()};
  public int gold, soul;
  public boolean boughtA, doubleGold;
  public int equippedId = -1;
  public String[] skills = {"降龙天雷棍", "龙卷旋风棍", "七十二变", "火眼金睛"};
  public String[] descriptions = {"天雷轰击全屏敌人。消耗25法力。", "旋风卷住身边敌人。消耗10法力。",
      "化身横扫身边敌人。消耗15法力。", "看破并重创身边敌人。消耗20法力。"};
  public int[] skillLevels = {1, 1, 1, 1};
  public int[] skillExp = new int[4];
  public Animation skillAnim, bag, equipment;

  private UpgradeBoard board;
  /**
   * x -10000 keeps the box off the map, so nothing overlaps it until strike places it.
   */
  private Rect attackBox = new Rect(-10000, 0, REACH, 0);
  private int vy;
  private boolean grounded;
  private int jumpDx;
  private int invincible;
  private int actionTimer;
  private short spawnX, spawnY;
  private int[] cooldowns = new int[4];
  private Projectile cast;
  private int castTimer, castDamage;

  public Player(byte kind, UpgradeBoard board) {
    this.kind = kind;
    this.board = board;
    animation = new Animation("/main/zhujue.ani");
    // Created once; place() only repositions it afterwards.
    hitBox = sprite = bonus = Animation.createBox(animation, 0, 0, false);
    events = ScriptTable.recordsFor(0);
    // The board must be non-null. The player then starts with full HP and MP.
    recalcStats();
    hp = maxHp;
    mp = maxMp;
  }

  public void setBoard(UpgradeBoard board) {
    this.board = board;
  }

  /** Map change: stop walking, attacking, casting and falling. */
  public void reset() {
    moving = false;
    cast = null;
    vy = 0;
    jumpDx = 0;
    invincible = 0;
    flashing = false;
    // setAction also resets the frame index and the action timer.
    setAction((byte) 0);
  }

  public void setState(byte state) {
    mode = state;
    setAction((byte) 0);
  }

  public void setStatus(byte status) {
    setState(status);
  }

  public void setScene(byte sceneId) {
    this.sceneId = sceneId;
  }

  /** Where refreshStats (revive) puts the player back. */
  public void setSpawn(short x, short y) {
    spawnX = x;
    spawnY = y;
  }

  public void setAction(byte action) {
    this.action = type = action;
    frameIndex = 0;
    actionTimer = 0;
  }

  public void setFacingLeft(boolean left) {
    super.setFacingLeft(left);
    // Keeps facing in step with the actor's own direction.
    facing = (byte) (left ? 1 : 2);
  }

  public void setPosition(short x, short y) {
    super.setPosition(x, y);
    // Keeps hitBox and footY on the new position.
    place();
  }

  public boolean isDead() {
    return hp <= 0;
  }

  /** Body box, or while a skill is cast its area (Projectile hits with the player's bounds). */
  public Rect bounds() {
    if (cast == null) {
      return hitBox;
    }
    if (cast.kind == 14) {
      // Kind 14 covers the whole screen. Other casts cover posX-160..posX+160 and
      // posY-200..posY+20.
      return new Rect(Camera.cameraX, Camera.cameraY, Display.screenWidth, Display.screenHeight);
    }
    return new Rect(posX - 160, posY - 200, 320, 220);
  }

  /** The attack box on the frame the attack lands, else a box far off the map. */
  public Rect getAttackBox() {
    return attackBox;
  }

  public void update(UpgradeBoard board) {
    mapId = Camera.mapId;
    softKeysVisible = GameScreen.state == 47;
    // Parked off the map every frame; only the strike frame moves it in.
    attackBox.x = -10000;
    if (flashing) {
      flashFrame++;
    }
    if (invincible > 0) {
      invincible--;
    }
    for (int i = 0; i < 4; i++) {
      if (!slotReady[i]) {
        // The slot becomes ready when its countdown reaches 0.
        slotReady[i] = --cooldowns[i] <= 0;
        // Height of the uncovered icon part, e.g. a 32 px icon, cooldown 100 and 75 left gives 32
        // * 25 / 100 = 8.
        cooldownOffset[i] = Images.skillIcon.getHeight() * (SKILL_COOLDOWNS[i] - cooldowns[i]) / SKILL_COOLDOWNS[i];
      }
    }
    // During action 18 nothing moves or falls. After 30 frames the script resumes.
    if (action == 18) {
      if (++actionTimer >= 30) {
        setAction((byte) 0);
        GameScreen.instance.resume();
      }
      return;
    }
    int dx = 0;
    boolean attacking = action == 1;
    if (moving) {
      dx = facingLeft() ? -SPEED : SPEED;
      // Arrival is when the next step would reach or pass targetX. The player snaps to it, then
      // the pending event finishes and the script advances.
      if (facingLeft() ? posX + dx <= targetX : posX + dx >= targetX) {
        dx = 0;
        posX = targetX;
        moving = false;
        setAction((byte) 0);
        GameScreen.instance.finishEvent(GameScreen.instance.pendingEvent);
        GameScreen.instance.advance();
      }
    } else if (controllable && GameScreen.state == 47 && !attacking) {
      if (Display.isKeyHeld(4112, false)) {
        faceLeft();
        dx = -SPEED;
      } else if (Display.isKeyHeld(8256, false)) {
        faceRight();
        dx = SPEED;
      }
      // Jumps start only from the ground. A sideways jump keeps a fixed drift until landing.
      if (grounded && Display.isKeyPressed(1028 | 2 | 8, false)) {
        vy = JUMP;
        jumpDx = 0;
        if (Display.isKeyPressed(2, false)) {
          faceLeft();
          jumpDx = -SPEED;
        } else if (Display.isKeyPressed(8, false)) {
          faceRight();
          jumpDx = SPEED;
        }
      }
      // A tap shorter than one frame shows only in the one-frame set (isKeyPressed).
      if (Display.isKeyHeld(16384, false) || Display.isKeyPressed(16384, false)) {
        attacking = true;
        setAction((byte) 1);
      }
      for (int i = 0; i < 4; i++) {
        if (Display.isKeyPressed(SKILL_KEYS[i], false)) {
          castSkill(i);
        }
      }
    }
    // With no walking input in the air, the jump's drift continues.
    if (dx == 0 && !grounded) {
      dx = jumpDx;
    }
    // Horizontal movement comes before falling, and both come before the action choice below,
    // which reads grounded.
    move(dx);
    fall();
    if (!attacking) {
      // Walking or airborne gives action 2, else 0. An attack is not overridden.
      byte want = (byte) (dx != 0 || !grounded ? 2 : 0);
      if (want != action) {
        setAction(want);
      }
    }
    int count = Animation.frameCount(animation, action);
    // The middle frame is passed once per attack, so each attack strikes once.
    if (attacking && frameIndex == count >> 1) {
      strike(board);
    }
    // Hero frames advance every tick, unlike the actors that step every other tick.
    if (++frameIndex >= count) {
      frameIndex = 0;
      if (attacking) {
        setAction((byte) 0);
      }
    }
    if (cast != null) {
      updateCast(board);
    }
    // Re-placed after fall so hitBox matches the final position.
    place();
  }

  private void move(int dx) {
    posX += dx;
    place();
    for (int i = 0; i < Camera.walls.length; i++) {
      if (Draw.overlaps(hitBox, Camera.walls[i])) {
        // Any wall overlap undoes the whole step. hitBox keeps the blocked spot until the place()
        // at the end of update.
        posX -= dx;
        break;
      }
    }
    // Keeps the body inside the map, e.g. a 40 px body stays within 20..mapWidth-20.
    int half = hitBox.width >> 1;
    if (posX < half) {
      posX = (short) half;
    } else if (posX > Camera.mapWidth - half) {
      posX = (short) (Camera.mapWidth - half);
    }
  }

  /** Gravity; lands on the top of solid blocks (types 1, 5) and on Camera.groundY. */
  private void fall() {
    // With JUMP -24 and GRAVITY 3, the rise lasts 8 frames and reaches 84 px. Falling speed is
    // capped at 24 px per frame.
    vy = Math.min(vy + GRAVITY, 24);
    int y = posY + vy;
    grounded = false;
    for (int i = 0; i < Camera.blocks.length; i++) {
      Rect b = Camera.blocks[i];
      // Lands only when crossing the block top downwards this frame, within its x span. Rising
      // through from below is never caught.
      if ((b.type == 1 || b.type == 5) && posX >= b.x && posX <= b.x + b.width && posY <= b.y && y >= b.y) {
        y = b.y;
        grounded = true;
      }
    }
    // The ground line always holds the player, even where no block is.
    if (y >= Camera.groundY) {
      y = Camera.groundY;
      grounded = true;
    }
    if (grounded) {
      vy = 0;
      jumpDx = 0;
    }
    posY = (short) y;
  }

  private void place() {
    Rect box = Animation.createBox(animation, 0, 0, false);
    hitBox.setPosition(posX + box.offsetX, posY + box.offsetY);
    footY = posY;
  }

  /** The landing frame of an attack: hits every monster in reach in front of the player. */
  private void strike(UpgradeBoard board) {
    int damage = attack;
    if (Draw.random(100) < critRate) {
      // For example, attack 40 with critDamage 150 gives 60.
      damage = damage * critDamage / 100;
    }
    // The box sits beside the body on the facing side, REACH wide and as tall as the body.
    attackBox.setPosition(facingLeft() ? hitBox.x - REACH : hitBox.x + hitBox.width, hitBox.y);
    attackBox.height = hitBox.height;
    sweep(attackBox, damage, board);
  }

  /** Same targets as a Projectile sweep: mapMonsters, actors, enemies and their blows. */
  private void sweep(Rect r, int damage, UpgradeBoard board) {
    if (GameScreen.mapMonsters != null) {
      for (int i = 0; i < GameScreen.mapMonsters.length; i++) {
        // Monsters stand for 10 frames after this hit.
        GameScreen.mapMonsters[i].apply(this, r, layer, damage, (byte) 10, board);
      }
    }
    for (int i = 0; i < GameScreen.actors.size(); i++) {
      ((Monster) GameScreen.actors.elementAt(i)).apply(this, r, layer, damage, (byte) 10, board);
    }
    for (int i = 0; i < GameScreen.enemies.size(); i++) {
      Enemy enemy = (Enemy) GameScreen.enemies.elementAt(i);
      enemy.apply(this, r, layer, damage, (byte) 20, board);
      if (enemy.blows != null) {
        for (int j = 0; j < enemy.blows.length; j++) {
          if (enemy.blows[j] != null) {
            enemy.blows[j].apply(this, r, layer, damage, (byte) 10, board);
          }
        }
      }
    }
  }

  /** Casts skill i if it is enabled, ready, not blocked by another cast and MP allows. */
  private void castSkill(int i) {
    // Only one cast runs at a time. A refused key press costs nothing.
    if (cast != null || !skillEnabled[i] || !slotReady[i] || skillLevels[i] <= 0 || mp < SKILL_COSTS[i]) {
      return;
    }
    mp -= SKILL_COSTS[i];
    slotReady[i] = false;
    cooldowns[i] = SKILL_COOLDOWNS[i];
    cooldownOffset[i] = 0;
    cast = new Projectile(SKILL_KINDS[i]);
    cast.setFacingRight(!facingLeft());
    cast.setVisible(true);
    castTimer = 24;
    // For example, attack 30 at skill level 1 gives 60 per hit.
    castDamage = attack * (1 + skillLevels[i]);
    if (cast.kind == 13 && skillAnim == null) {
      skillAnim = new Animation("/main/bingjineng.ani");
    }
    if (cast.kind == 11 || cast.kind == 12) {
      Effect.add(new Effect((byte) 5, posX, (short) (posY - 40), false));
    }
    int level = skillLevels[i];
    // Casts needed to level up, e.g. level 1 needs 7, 12, 5, 6 and level 2 needs 13, 18, 14, 16.
    int[] needed = {2 * level * level + 5, 2 * level * level + 10, 2 * level * level + 3 * level, 2 * level * level + 4 * level};
    if (++skillExp[i] >= needed[i]) {
      skillExp[i] = 0;
      skillLevels[i]++;
    }
  }

  /** The cast follows the player and hits every 4th frame for castTimer frames. */
  private void updateCast(UpgradeBoard board) {
    cast.setPosition(posX, posY);
    if (cast.kind == 13 && Display.frameCounter % 2 == 0) {
      // Kind 13 loops its frames here, one step every other tick.
      cast.frameIndex = (short) ((cast.frameIndex + 1) % Animation.frameCount(skillAnim, cast.state));
    }
    // Of castTimer 24..1, only 24, 20, 16, 12, 8 and 4 pass 1, so a cast hits 6 times.
    cast.act(this, castDamage, (byte) (castTimer % 4 == 0 ? 1 : -1), null, board);
    if (--castTimer <= 0) {
      cast = null;
    }
  }

  /** Projectile single-target hit (act target 0): hurts the player when the box reaches it. */
  public void hitTarget(Actor attacker, Rect box, Rect box2, int damage, byte stun) {
    if (Draw.overlaps(box, hitBox)) {
      hurt(damage);
    }
  }

  /** Damage less defense (at least 1), red number, corner flash; ignored for 10 frames after. */
  public void hurt(int damage) {
    if (invincible > 0 || hp <= 0) {
      return;
    }
    // For example, 30 against defense 10 deals 20, and 5 against defense 10 still deals 1.
    damage = Math.max(damage - defense, 1);
    hp = Math.max(hp - damage, 0);
    // Further hits are ignored for 10 frames, and draw blinks the hero meanwhile.
    invincible = 10;
    flashing = true;
    Effect.add(new Effect((byte) 1, posX, (short) hitBox.y, damage, false));
  }

  public void draw(Graphics g) {
    // Actions from 3 up, such as 18, are not drawn. Odd invincible frames are skipped, which makes
    // the blink.
    if (action < 3 && (invincible & 1) == 0) {
      Draw.drawFrame(g, animation, posX - Camera.cameraX, posY - Camera.cameraY, action, frameIndex, facingLeft());
    }
    if (cast != null) {
      cast.draw(g);
    }
  }

  /** New board (upgrade, sockets) or equipment: recompute the stats. */
  public void refreshEquip(UpgradeBoard board) {
    this.board = board;
    recalcStats();
  }

  /** Revive: full HP and MP at the spawn point. */
  public void refreshStats() {
    hp = maxHp;
    mp = maxMp;
    setPosition(spawnX, spawnY);
    // 30 frames of immunity after reviving.
    invincible = 30;
  }

  /**
   * Base values + board + socketed gems (ids 7-9 attack, 10-12 defense, 13 HP, 14 MP, 15 crit %,
   * by their effect) + the equipped item's attributes; HP and MP are kept within the new maxima.
   */
  public void recalcStats() {
    // The board must be non-null, and every socketed id must be in ItemTable.
    maxHp = 300 + board.hp;
    maxMp = 100 + board.mana;
    attack = 30 + board.attack;
    defense = 10 + board.defense;
    critRate = 5 + board.critRate;
    critDamage = 150 + board.critBonus;
    for (int r = 0; r < 2; r++) {
      for (int j = 0; j < board.slots[r].length; j++) {
        int id = board.slots[r][j];
        // -1 marks an empty socket.
        if (id == -1) {
          continue;
        }
        int effect = ItemTable.find(id).effect;
        if (id < 10) {
          attack += effect;
        } else if (id < 13) {
          defense += effect;
        } else if (id == 13) {
          maxHp += effect;
        } else if (id == 14) {
          maxMp += effect;
        } else {
          critRate += effect;
        }
      }
    }
    if (equippedId != -1) {
      int[] a = ItemTable.find(equippedId).attributes;
      maxHp += a[0];
      maxMp += a[1];
      attack += a[2];
      defense += a[3];
      critRate += a[4];
      critDamage += a[5];
    }
    // HP and MP are not refilled here. A lower maximum cuts them down.
    hp = Math.min(hp, maxHp);
    mp = Math.min(mp, maxMp);
  }

  public boolean hasSkillLevel(int skill, int level) {
    return skillLevels[skill] >= level;
  }

  public void setSkillLevel(int skill, int level) {
    skillLevels[skill] = level;
  }

  /** The sell list: the item bag itself (selling removes from it). */
  public Vector getItems() {
    return bags[0];
  }

  /** Bag entry of id (items, then equipment), or null. */
  public Item findItem(int id) {
    for (int b = 0; b < 2; b++) {
      for (int i = 0; i < bags[b].size(); i++) {
        Item item = (Item) bags[b].elementAt(i);
        if (item.id == id) {
          return item;
        }
      }
    }
    return null;
  }

  /**
   * Equipment gets its own entry in bag 1; other items stack by id in bag 0 and show their icon
   * flying in (the flight draws icon sheets only; equipment icons are animations).
   */
  public void addItem(Item item) {
    Item own = findItem(item.id);
    // Equipment is checked first, so it never stacks even when an entry with the same id exists.
    if (ItemTable.types[item.type].equip) {
      bags[1].addElement(item);
      return;
    } else if (own != null) {
      // The stacked entry absorbs the count; the item passed in is not kept.
      own.count += item.count;
    } else {
      bags[0].addElement(item);
    }
    GameScreen.instance.queuePickupAnimation(item.id, (byte) item.type);
  }

  public int getGold() {
    return gold;
  }

  public void addGold(int amount) {
    gold += amount;
  }

  public static int priceOf(int id) {
    return ItemTable.find(id).buyPrice;
  }

  /** How many of id the player has. */
  public static int itemCount(int id) {
    // GameScreen.player must be set.
    Item item = GameScreen.player.findItem(id);
    return item == null ? 0 : item.count;
  }
}
