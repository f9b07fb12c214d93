package unnamed;

/**
 * A @map group of /provide/stage.txt. maps holds the door data; mapStates holds, per door, only
 * the open flag, which scripts change and the save keeps. Door i is world-map node i.
 */
public class WorldMap {
  public static WorldMap[] maps;
  public static WorldMap[] mapStates;
  /** Bottom panel style of the current map (map file @panel). */
  public static byte panelStyle;
  public short mapId;
  public StageDoor[] doors;
  public StageDoor[] doorStates;

  /**
   * Picks the first open door of world-map node `node` and asks "是否进入…？"; confirming (state 4)
   * enters its map. A node with no open door does nothing.
   */
  public static void travel(Player player, byte node) {
    for (int m = 0; m < maps.length; m++) {
      // Bounds check first: a group with fewer doors is skipped rather than indexed. The first
      // group with an open door wins.
      if (node < mapStates[m].doorStates.length && mapStates[m].doorStates[node].open) {
        // Door data comes from maps, the open flag from mapStates. Both must list groups and doors
        // in the same order.
        StageDoor door = maps[m].doors[node];
        Travel.pending = door;
        Travel.mapId = door.mapId;
        Travel.entrySceneId = door.sceneId;
        Travel.x = door.dx;
        Travel.y = door.dy;
        GameScreen.showMessageBox("是否进入" + door.name + "？", true, true, (byte) 0);
        return;
      }
    }
  }
}
