package unnamed;

/**
 * Upgrade board of weapon (0) and armour (1), saved with the player.
 */
public class UpgradeBoard {
  /** The board of the running game (GameScreen makes one per load); SaveGame.save writes it. */
  static UpgradeBoard current;
  /** 1..6. */
  public byte[] levels = {1, 1};
  public int attack, critRate, critBonus, defense, hp, mana;
  /** Cost paid for the last upgrade of each row. */
  public short[] upgradeCost = new short[2];
  public int[] soulProgress = new int[2];
  /** Socketed gem ids, -1 = empty. */
  public short[][] slots = {{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};

  /**
   * Each new board replaces current, so SaveGame.save writes the board constructed most recently.
   */
  public UpgradeBoard() {
    current = this;
  }
}
