package unnamed;

/**
 * Item table of /provide/item.txt: the categories, each with its item templates.
 */
public final class ItemTable {
  public static ItemCategory[] types;
  /** Caches dropped with the game's resources; nothing fills them. */
  public static Object gemTable, itemTable;

  /** The template of id (null if none); also sets its baseId = id and action = id - 100. */
  public static Item find(int id) {
    // Linear search over every category. For a duplicated id, the first match wins.
    for (int i = 0; i < types.length; i++) {
      for (int j = 0; j < types[i].items.length; j++) {
        Item t = types[i].items[j];
        if (t.id == id) {
          // This writes into the shared template, so copies made afterwards carry these values.
          t.baseId = id;
          // For example, id 137 gives action 37.
          t.action = id - 100;
          return t;
        }
      }
    }
    return null;
  }

  /** Shop opened: icons load on first use (ItemCategory.get), so nothing to do. */
  public static void prepare() {
  }

  /** Shop closed: nothing held by prepare. */
  public static void release() {
  }
}
