package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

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
    // Headless at 640x360 with the system classloader, so the tests read the same static fields
    // the game uses.
    org.microemu.app.Headless.main(
        new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360",
            "xj.fm.midlet.GameMidlet"});
    waitUntil("the canvas runs", () -> Display.instance != null && Display.instance.isShown());
    // Frames run four times faster than on the phone; everything counts frames, not time.
    Display.frameDelay = 20;
  }

  /** Waits out the splash logos, answers the music question and waits for the main menu. */
  static void toMainMenu(boolean music) {
    long end = System.currentTimeMillis() + 20000;
    // Keeps pressing until pendingScene is set or the menu shows, failing after 20 s. The first
    // press answers the music question.
    while (Display.pendingScene == -1 && GameScreen.state != 40) {
      assertTrue("the music question was not taken", System.currentTimeMillis() < end);
      press(music ? LSK : RSK);
    }
    waitUntil("the main menu", () -> GameScreen.state == 40);
    frames(10);
  }

  static int frames() {
    return Display.frameCounter;
  }

  /** Starts a new game from the main menu (music off) and skips the story; stays if in play. */
  static void toPlay() {
    // State 47 is play, 46 the story and 40 the main menu.
    if (GameScreen.state == 47) {
      return;
    }
    toMainMenu(false);
    press(FIRE);
    waitUntil("the story", () -> GameScreen.state == 46);
    // RSK skips story pages until the state leaves 46.
    while (GameScreen.state == 46) {
      press(RSK);
    }
    waitUntil("play", () -> GameScreen.state == 47);
  }

  /** Plays and walks right into chapter 100's area (map 1, x 560-680). */
  static void toChapter() {
    toPlay();
    Chapter chapter = GameScreen.getChapterById(100);
    walkUntil(RIGHT, () -> Draw.overlaps(GameScreen.player.hitBox, chapter.area));
  }

  /** Holds an arrow key until the condition holds. */
  static void walkUntil(int key, BooleanSupplier condition) {
    Display.instance.keyPressed(key);
    waitUntil("the walk", condition);
    Display.instance.keyReleased(key);
    // Two frames let the release take effect before the next step.
    frames(2);
  }

  /** The first line of the open message box. */
  static String message() {
    try {
      java.lang.reflect.Field lines = GameScreen.class.getDeclaredField("messageLines");
      lines.setAccessible(true);
      String[] shown = (String[]) lines.get(null);
      assertTrue("a message box is open", GameScreen.messageOpen && shown != null);
      return shown[0];
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Lets n frames of the run loop pass. */
  static void frames(int n) {
    for (int i = 0; i < n; i++) {
      int start = Display.frameCounter;
      long end = System.currentTimeMillis() + 2000;
      // A frame counts once frameCounter moves. After 2 s the wait gives up quietly, so a stopped
      // loop cannot hang the test.
      while (Display.frameCounter == start && System.currentTimeMillis() < end) {
        sleep(5);
      }
    }
  }

  static void press(int keyCode) {
    Display.instance.keyPressed(keyCode);
    // Two frames down and two up, so the run loop sees both the press and the release.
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

  /** The colour of one screen pixel as Display paints it now. */
  static int pixel(int x, int y) {
    Image screen = Image.createImage(640, 360);
    // Paints into a fresh offscreen image, so the result is what paint draws now, not the last
    // shown frame.
    Display.instance.paint(screen.getGraphics());
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is forced opaque so colours compare equal whatever alpha the image reports.
    return rgb[0] | 0xFF000000;
  }

  static void waitUntil(String what, BooleanSupplier condition) {
    // Each wait allows 20 s, then fails naming what it waited for.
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
