package unnamed;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

import static org.junit.Assert.assertTrue;

/**
 * Starts GameMidlet in MicroEmulator without a window (one emulator per test class, see the
 * surefire settings) and drives it the way a user does: key and pointer events into Display, with
 * its own run loop doing the rest.
 */
public abstract class GameHarness {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

  @BeforeClass
  public static void startGame() {
    org.microemu.app.Headless.main(
        new String[] {"--appclassloader", "system", "xj.fm.midlet.GameMidlet"});
    waitUntil("the canvas runs", () -> Display.instance != null && Display.instance.isShown());
  }

  /** Waits for the splash, answers the music question and waits for the main menu (state 40). */
  static void toMainMenu(boolean music) {
    waitUntil("the music question", () -> SplashScreen.getInstance() != null && frames() > 0
        && GameScreen.state != 40 && musicAsked());
    press(music ? LSK : RSK);
    waitUntil("the main menu", () -> GameScreen.state == 40);
    frames(10);
  }

  private static boolean musicAsked() {
    return Display.pendingScene == -1 && splashDone();
  }

  private static boolean splashDone() {
    frames(1);
    return Display.frameCounter > 60;
  }

  static int frames() {
    return Display.frameCounter;
  }

  /** Lets n frames of the run loop pass. */
  static void frames(int n) {
    for (int i = 0; i < n; i++) {
      int start = Display.frameCounter;
      long end = System.currentTimeMillis() + 2000;
      while (Display.frameCounter == start && System.currentTimeMillis() < end) {
        sleep(5);
      }
    }
  }

  static void press(int keyCode) {
    Display.instance.keyPressed(keyCode);
    frames(2);
    Display.instance.keyReleased(keyCode);
    frames(2);
  }

  /** Holds a key down for n frames. */
  static void hold(int keyCode, int n) {
    Display.instance.keyPressed(keyCode);
    frames(n);
    Display.instance.keyReleased(keyCode);
    frames(2);
  }

  static void tap(int x, int y) {
    Display.instance.pointerPressed(x, y);
    frames(1);
    Display.instance.pointerReleased(x, y);
    frames(2);
  }

  static void waitUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep(10);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
