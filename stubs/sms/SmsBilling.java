/*
 * A plain stand-in for the SMS billing service, which cannot be had here (no WMA / operator
 * billing is available). It sends nothing and answers every request unpaid. Only a test's own
 * call to setPaid can make it answer paid; no key, setting, date or start does.
 */
package sms;

public final class SmsBilling {
  private static boolean paid;

  /** For tests only. */
  public static void setPaid(boolean value) {
    paid = value;
  }

  /** One billing request (code, product name): true = paid. */
  public static boolean send(int code, String product) {
    return paid;
  }
}
