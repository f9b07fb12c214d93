package unnamed;

/**
 * An animation file of /provide/mapspriteAni.txt. Its id is looked up by map decorations (Camera),
 * monster types (MonsterInfo.aniId) and script actors (Boss and Enemy: their actor id).
 */
public class SpriteAnimation {
  /** Empty while the optional file is absent. */
  public static SpriteAnimation[] all = new SpriteAnimation[0];
  public int id;
  public String path;

  /** A new Animation of the entry with this id, or null if there is none. */
  public static Animation load(int id) {
    // Linear search: the first entry with a matching id wins. Each call builds a new Animation.
    for (int i = 0; i < all.length; i++) {
      if (all[i].id == id) {
        return new Animation(all[i].path);
      }
    }
    return null;
  }
}
