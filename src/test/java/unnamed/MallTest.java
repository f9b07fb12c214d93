package unnamed;

import org.junit.Test;

import sms.SmsBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * LSK in play opens the game mall only with the full story bought; each pack asks the
 * billing service, whose stand-in refuses.
 */
public class MallTest extends GameHarness {
  @Test
  public void mallNeedsTheFullStoryAndEachPackAsksBilling() throws Exception {
    toPlay();
    Player hero = GameScreen.player;
    press(LSK);
    assertEquals("请开启完整剧情后使用", message());
    assertEquals(47, GameScreen.state);
    waitUntil("the message closes", () -> !GameScreen.messageOpen);
    GameScreen.bossEncountered = true; // as after buying the full story
    press(LSK);
    assertEquals("the mall", 36, GameScreen.state);
    // Each of the four packs is asked for in turn. DOWN moves to the next pack after each refusal.
    for (int pack = 0; pack < 4; pack++) {
      press(LSK);
      assertEquals("信息发送失败，请重新发送。", message());
      waitUntil("the message closes", () -> !GameScreen.messageOpen);
      press(DOWN);
    }
    // Refused packs grant nothing at all.
    assertFalse(hero.boughtA);
    assertFalse(hero.doubleGold);
    assertEquals(0, hero.gold);
    // The paid answer is switched back off straight after the purchase, so later tests see
    // refusals again.
    SmsBilling.setPaid(true);
    press(UP); // wraps to 购买仙币
    press(LSK);
    SmsBilling.setPaid(false);
    assertEquals("a paid answer grants the pack", 20000, hero.gold);
    press(RSK);
    assertEquals(47, GameScreen.state);
  }
}
