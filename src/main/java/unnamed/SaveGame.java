/*
 * Saves and restores one game in a single record of the RecordStore named by gameName, which
 * setGameName must set before any other call. write turns the player, the upgrade board, the map
 * id, GameScreen's script ids and every WorldMap door state into one byte array, and restore reads
 * them back in the same order. No field counts or version are stored for the fixed parts, so any
 * change to the write order must be mirrored in restore. Every store error is caught and ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Save game: one record in the RecordStore named gameName, the fields below in fixed order.
 */
public final class SaveGame {
  public static String gameName;

  public static void setGameName(String name) {
    gameName = name;
  }

  /** Nothing to set up: the store is opened by each call. */
  public static void init() {
  }

  /**
   * Opens the store without creating it, so a missing store throws and is reported as no save, the
   * same as an empty store.
   */
  public static boolean hasSave() {
    try {
      RecordStore store = RecordStore.openRecordStore(gameName, false);
      boolean has = store.getNumRecords() > 0;
      store.closeRecordStore();
      return has;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Deletes the whole store, not just the record; errors such as a store that does not exist are
   * ignored.
   */
  public static void clearSave() {
    try {
      RecordStore.deleteRecordStore(gameName);
    } catch (Exception e) {
    }
  }

  /** Writes the full save: player, map, board, script ids and door states. */
  public static void write(Player p, UpgradeBoard board) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // Order matters from here on: restore reads each value back with the matching read call, so
      // an int written here must be read with readInt at the same position.
      out.writeInt(p.gold);
      out.writeInt(p.soul);
      out.writeInt(p.hp);
      out.writeInt(p.maxHp);
      out.writeInt(p.mp);
      out.writeInt(p.maxMp);
      out.writeInt(p.attack);
      out.writeInt(p.defense);
      out.writeInt(p.critRate);
      out.writeInt(p.critDamage);
      // Each of the two bags is a short count followed by an id and count int pair per item; a bag
      // of 2 items takes 2 + 2 * 8 = 18 bytes.
      for (int b = 0; b < 2; b++) {
        out.writeShort(p.bags[b].size());
        for (int i = 0; i < p.bags[b].size(); i++) {
          Item item = (Item) p.bags[b].elementAt(i);
          out.writeInt(item.id);
          out.writeInt(item.count);
        }
      }
      out.writeShort(p.equippedId);
      writeInts(out, p.skillLevels);
      writeInts(out, p.skillExp);
      // The length is written first so restore can size the array before reading the flags.
      out.writeShort(p.skillEnabled.length);
      for (int i = 0; i < p.skillEnabled.length; i++) {
        out.writeBoolean(p.skillEnabled[i]);
      }
      out.writeBoolean(p.boughtA);
      out.writeBoolean(p.doubleGold);
      out.writeBoolean(p.autoFight);
      out.writeShort(p.saveX);
      out.writeShort(p.saveY);
      out.writeByte(p.sceneId);
      out.writeShort(Camera.mapId);
      for (int i = 0; i < 2; i++) {
        out.writeByte(board.levels[i]);
        out.writeShort(board.upgradeCost[i]);
        out.writeInt(board.soulProgress[i]);
        for (int j = 0; j < 6; j++) {
          out.writeShort(board.slots[i][j]);
        }
      }
      out.writeInt(board.attack);
      out.writeInt(board.critRate);
      out.writeInt(board.critBonus);
      out.writeInt(board.defense);
      out.writeInt(board.hp);
      out.writeInt(board.mana);
      out.writeUTF(GameScreen.registeredIds);
      out.writeShort(GameScreen.flagIds.size());
      for (int i = 0; i < GameScreen.flagIds.size(); i++) {
        out.writeUTF((String) GameScreen.flagIds.elementAt(i));
      }
      out.writeBoolean(GameScreen.bossEncountered);
      // No count is written for the door states: restore walks the same mapStates layout, so the
      // number of maps and doors must be the same at load time as when saving.
      for (int i = 0; i < WorldMap.mapStates.length; i++) {
        for (int j = 0; j < WorldMap.mapStates[i].doorStates.length; j++) {
          out.writeBoolean(WorldMap.mapStates[i].doorStates[j].open);
        }
      }
      byte[] data = bytes.toByteArray();
      // The save always lives in record 1: the first write adds it, and later writes overwrite it
      // in place.
      RecordStore store = RecordStore.openRecordStore(gameName, true);
      if (store.getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /** Save after a purchase, with the running game's board. */
  public static void save(Player p) {
    // Uses the board most recently constructed, because each UpgradeBoard constructor makes itself
    // current.
    write(p, UpgradeBoard.current);
  }

  /** Reads the save into player and board, and sets the map, script ids and door states. */
  public static void restore(Player p, UpgradeBoard board) {
    try {
      RecordStore store = RecordStore.openRecordStore(gameName, false);
      // getRecord returns a copy of the bytes, so the store can be closed before parsing. A
      // missing store or record throws and leaves the player and board untouched.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      p.gold = in.readInt();
      p.soul = in.readInt();
      p.hp = in.readInt();
      p.maxHp = in.readInt();
      p.mp = in.readInt();
      p.maxMp = in.readInt();
      p.attack = in.readInt();
      p.defense = in.readInt();
      p.critRate = in.readInt();
      p.critDamage = in.readInt();
      // The bags are replaced with new Vectors rather than cleared, so references to the old bag
      // Vectors no longer see the player's items.
      p.bags = new Vector[2];
      for (int b = 0; b < 2; b++) {
        p.bags[b] = new Vector();
        for (int n = in.readShort(), i = 0; i < n; i++) {
          Item item = new Item(in.readInt());
          item.count = in.readInt();
          p.bags[b].addElement(item);
        }
      }
      p.equippedId = in.readShort();
      p.skillLevels = readInts(in);
      p.skillExp = readInts(in);
      p.skillEnabled = new boolean[in.readShort()];
      for (int i = 0; i < p.skillEnabled.length; i++) {
        p.skillEnabled[i] = in.readBoolean();
      }
      p.boughtA = in.readBoolean();
      p.doubleGold = in.readBoolean();
      p.autoFight = in.readBoolean();
      p.saveX = in.readShort();
      p.saveY = in.readShort();
      // The live position is reset to the saved spot, so the player starts at the save point.
      p.posX = p.saveX;
      p.posY = p.saveY;
      p.sceneId = in.readByte();
      Camera.mapId = in.readShort();
      for (int i = 0; i < 2; i++) {
        board.levels[i] = in.readByte();
        board.upgradeCost[i] = in.readShort();
        board.soulProgress[i] = in.readInt();
        for (int j = 0; j < 6; j++) {
          board.slots[i][j] = in.readShort();
        }
      }
      board.attack = in.readInt();
      board.critRate = in.readInt();
      board.critBonus = in.readInt();
      board.defense = in.readInt();
      board.hp = in.readInt();
      board.mana = in.readInt();
      GameScreen.registeredIds = in.readUTF();
      // The list is emptied first so restored ids replace, not add to, the ids of the running
      // session.
      GameScreen.flagIds.removeAllElements();
      for (int n = in.readShort(), i = 0; i < n; i++) {
        GameScreen.flagIds.addElement(in.readUTF());
      }
      GameScreen.bossEncountered = in.readBoolean();
      for (int i = 0; i < WorldMap.mapStates.length; i++) {
        for (int j = 0; j < WorldMap.mapStates[i].doorStates.length; j++) {
          WorldMap.mapStates[i].doorStates[j].open = in.readBoolean();
        }
      }
    } catch (Exception e) {
    }
  }

  /** Before entering the first map (new game or restored): stats from equipment and board. */
  public static void prepare(Player p) {
    // Recomputes derived stats from equipment and the current board; call it after restore, since
    // restore only sets raw fields.
    p.refreshEquip(UpgradeBoard.current);
  }

  /** After the full story is bought: keeps bossEncountered in the save. */
  public static void apply(Player p) {
    // Writes the whole save again, so every current value is stored, not only bossEncountered.
    save(p);
  }

  /**
   * Writes a short length and then each int; an empty array takes only the 2-byte length.
   */
  private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
    out.writeShort(values.length);
    for (int i = 0; i < values.length; i++) {
      out.writeInt(values[i]);
    }
  }

  /**
   * Mirror of writeInts: the short length sizes the array, and that many ints follow.
   */
  private static int[] readInts(DataInputStream in) throws java.io.IOException {
    int[] values = new int[in.readShort()];
    for (int i = 0; i < values.length; i++) {
      values[i] = in.readInt();
    }
    return values;
  }
}
