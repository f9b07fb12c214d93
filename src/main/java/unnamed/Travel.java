package unnamed;

/**
 * World-map travel state: the chosen door and where it leads.
 */
public final class Travel {
  /** Start scene of a new game (init.txt @startSceneId). */
  public static byte sceneId;
  /** Door of the map last entered from the world map. */
  public static StageDoor current;
  /** Door chosen on the world map, waiting for the confirm. */
  public static StageDoor pending;
  /**
   * Destination of the pending door, copied by WorldMap.travel.
   */
  public static short mapId;
  /** Scene the player enters with. */
  public static byte entrySceneId;
  public static short x;
  public static short y;
  /** Set by event 101; nothing reads it. */
  public static byte theme;

  /**
   * Event 37: opens door `door` (its line order) of the stage.txt map `mapId`. The third value has
   * no known meaning and is unused.
   */
  public static void openDoor(short mapId, short door, short unused) {
    setOpen(mapId, door, true);
  }

  /** Event 38: closes it again. */
  public static void closeDoor(short mapId, short door, short unused) {
    setOpen(mapId, door, false);
  }

  /**
   * Sets the flag in every mapStates group with that map id. door must be in range for each such
   * group. An unknown mapId changes nothing.
   */
  private static void setOpen(short mapId, short door, boolean open) {
    for (int m = 0; m < WorldMap.mapStates.length; m++) {
      if (WorldMap.mapStates[m].mapId == mapId) {
        WorldMap.mapStates[m].doorStates[door].open = open;
      }
    }
  }
}
