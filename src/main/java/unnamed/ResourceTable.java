package unnamed;

/**
 * First table read by GameScreen.loadGameData.
 */
public final class ResourceTable {
  /** No content is known for this table: loads nothing. */
  public static void load() {
  }
}
