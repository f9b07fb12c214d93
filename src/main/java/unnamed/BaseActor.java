package unnamed;

/**
 * Root of everything that acts on the map: Actor (player, monsters, bosses, enemies) and Projectile
 * (skills and projectiles).
 */
public abstract class BaseActor {
  /** Sub-type: for Actor 0 Player, 1 Monster, 2 Boss, 3 Enemy; for Projectile the skill kind. */
  public byte kind;
}
