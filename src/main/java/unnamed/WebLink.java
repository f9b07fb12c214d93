package unnamed;

/**
 * Address opened by the "退出游戏" entry through platformRequest; null makes no request.
 */
public final class WebLink {
  /**
   * Null by default, so exit makes no request until this is set.
   */
  public static String url;
}
