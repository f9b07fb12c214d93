package unnamed;

import sms.SmsBilling;

/**
 * SMS billing of the six products. Each check sends its request through the billing service
 * (here the stand-in sms.SmsBilling) and blocks; true = paid.
 */
public final class Links {
  /** Product names; the last is replaced by the text of script event 50. */
  public static String[] names;

  public static void init() {
    // Index i belongs to the i-th check (checkA..checkF), so the order must stay the same. init
    // must run before any check, or names is null.
    names = new String[]{"双倍魔魂吸收", "双倍仙币掉落", "购买魔魂", "购买仙币", "九转还魂丹", "完整剧情"};
  }

  /** Double soul. */
  public static boolean checkA(int code) {
    // The call blocks until the billing service answers.
    return SmsBilling.send(code, names[0]);
  }

  /** Double gold. */
  public static boolean checkB(int code) {
    return SmsBilling.send(code, names[1]);
  }

  /** +20000 souls. */
  public static boolean checkC(int code) {
    return SmsBilling.send(code, names[2]);
  }

  /** +20000 gold. */
  public static boolean checkD(int code) {
    return SmsBilling.send(code, names[3]);
  }

  /** Revive. */
  public static boolean checkE(int code) {
    return SmsBilling.send(code, names[4]);
  }

  /** Full story. */
  public static boolean checkF(int code) {
    return SmsBilling.send(code, names[5]);
  }
}
