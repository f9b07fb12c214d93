package unnamed;

/**
 * Root of everything that acts on the map: Actor (player, monsters, bosses, enemies) and Actor2
 * (skills and projectiles).
 */
public abstract class BaseActor {
  /** Sub-type: for Actor 0 Player, 1 Item2, 2 Boss, 3 AudioSettings; for Actor2 the skill kind. */
  public byte kind;
}
