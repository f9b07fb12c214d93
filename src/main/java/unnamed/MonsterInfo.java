package unnamed;

/**
 * A monster type of /provide/monster.txt (Monster.monsters): type id and SpriteAnimation id.
 */
public class MonsterInfo {
  public int id;
  /**
   * Passed to SpriteAnimation.load.
   */
  public int aniId;
}
