package unnamed;

/**
 * Table read by GameScreen.loadGameData after the monster table.
 */
public final class ConfigTable {
  /** No content is known for this table: loads nothing. */
  public static void load() {
  }
}
