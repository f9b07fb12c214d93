package unnamed;

/**
 * Cache of loaded animations, released when the game is left. Nothing fills it yet.
 */
public class ImageLoader {
  public static ImageLoader[] loaders = new ImageLoader[0];
  public Animation image;
}
