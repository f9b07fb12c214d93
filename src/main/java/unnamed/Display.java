/*
 * Runs the game's full-screen canvas and its frame loop. A thread started by the constructor
 * repeats the same steps each frame: it latches key input, switches to any requested scene,
 * updates the active scene, repaints, then sleeps for the rest of frameDelay milliseconds. Key
 * events and touch events both become bit masks in static fields, and touch events are mapped
 * through fixed hit rectangles chosen by GameScreen.state, so scenes read keys and touches alike
 * through isKeyPressed and isKeyHeld. When the canvas is hidden, pause clears input and shows an
 * overlay; the loop stays paused until mask 16384 is newly pressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import xj.fm.midlet.GameMidlet;

/**
 * The constructor stores itself in instance, and repaintScreen uses that field, so repaintScreen
 * needs a constructed Display.
 */
public final class Display extends Canvas implements Runnable {
  public static boolean enabled = true;
  public static byte defaultSize = 80;
  /**
   * The minimum length of one loop iteration in milliseconds: if a frame's work takes 30 ms the
   * loop sleeps 50 ms, and work over 80 ms gets no sleep.
   */
  public static short frameDelay = 80;
  /**
   * A value of -1 means no switch is requested; run applies any other value at the start of the
   * next unpaused frame through setScene, which resets it to -1.
   */
  public static byte pendingScene = -1;
  public static boolean initialized;
  public static boolean debug, circular;
  private boolean running;
  public boolean paused;
  public static int screenWidth;
  public static int screenHeight;
  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int charWidth;
  public static int fontHeight;
  /**
   * While this is true, isKeyPressed and isKeyHeld return false unless their ignoreLock argument
   * is set, and isIdle returns false.
   */
  private static boolean inputLocked;
  /**
   * pressedKeys and releasedKeys collect masks from the event callbacks between frames, and
   * latchInput folds them into newKeys and downKeys.
   */
  private static int pressedKeys;
  private static int releasedKeys;
  private static int newKeys;
  private static int downKeys;
  /**
   * Advances only on unpaused frames and cycles through 0..1001: 1000 becomes 1001, and 1001
   * becomes 0.
   */
  public static short frameCounter;
  public static Display instance;
  public static boolean ready = true;
  private Drawable currentScene;
  /**
   * Each row is {x, y, width, height} in screen pixels. Rows 0 and 1 are the bottom corner keys,
   * tested from row 0's y down to the screen bottom, with row 1 running to the right screen edge.
   * Rows 2–5 split the bottom bar from x 50 to 590, rows 6–9 form a direction cross, and rows
   * 10–11 are two stacked buttons.
   */
  public static short[][] buttonRects =
      new short[][] {
        {0, 310, 50, 50},
        {590, 310, 50, 50},
        {50, 310, 135, 50},
        {185, 310, 135, 50},
        {320, 310, 135, 50},
        {455, 310, 135, 50},
        {80, 43, 61, 67},
        {80, 171, 61, 67},
        {13, 110, 67, 61},
        {141, 110, 67, 61},
        {478, 82, 117, 44},
        {478, 138, 117, 44}
      };
  /**
   * The number of frames to wait before a swipe may send another key; run lowers it by one each
   * frame until it reaches 0.
   */
  private byte cooldown;
  /**
   * The last press point in world coordinates, which is the screen point plus the camera offset:
   * px 100 with cameraX 250 gives 350.
   */
  public static short touchWorldX;
  public static short touchWorldY;
  /**
   * The screen point of the last press, where paint draws the touch feedback animation while
   * pressed is true.
   */
  private short pressX;
  private short pressY;
  private boolean pressed;
  /**
   * The origin for swipe detection in state 47, where (0,0) means no drag is active. A press in
   * the play area sets it, and every release clears it.
   */
  private static short dragStartX;
  private static short dragStartY;
  /**
   * The press point, recorded only in state 4 and set back to zero on every release.
   */
  public static short touchDownX = 0;
  public static short touchDownY = 0;
  /**
   * The frame index of the touch feedback animation that paint draws at pressX and pressY.
   */
  private byte animationFrame;

  /**
   * The instance and screen size are set before the splash scene is initialised, and the thread
   * starts last, so the first loop iteration already finds a currentScene.
   */
  public Display() {
    this.setFullScreenMode(true);
    instance = this;
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
    inputLocked = false;
    this.running = true;
    this.paused = false;
    this.setScene((byte) 0);
    new Thread(this).start();
  }

  /**
   * All four masks are cleared so that a key held when the canvas was hidden is not still reported
   * as held. In state 11 the scene is only told onPause: no overlay is shown and the loop keeps
   * updating.
   */
  public final void pause() {
    newKeys = 0;
    pressedKeys = newKeys;
    releasedKeys = newKeys;
    downKeys = newKeys;
    this.currentScene.onPause();
    if (GameScreen.state != 11) {
      this.paused = true;
    }
  }

  /**
   * Only the scene is notified here. The paused flag is cleared by run, so showNotify alone does
   * not remove the overlay.
   */
  private void resume() {
    this.currentScene.onResume();
  }

  protected final void hideNotify() {
    this.pause();
  }

  protected final void showNotify() {
    this.resume();
  }

  public static void setInputLocked(boolean locked) {
    inputLocked = locked;
  }

  /**
   * Hardware presses are ignored in state 12. The mask is ORed in, so pressing the same key twice
   * within one frame counts the same as pressing it once.
   */
  protected final void keyPressed(int keyCode) {
    if (GameScreen.state == 12) return;
    int mask = Draw.getKeyMask(keyCode);
    synchronized (Display.class) {
      pressedKeys |= mask;
    }
  }

  /**
   * The argument is tested as a bit mask against downKeys, so a value holding several masks
   * returns true if any one of them is held.
   */
  public static boolean isKeyHeld(int keyCode, boolean ignoreLock) {
    if (!ignoreLock && inputLocked) return false;
    if ((downKeys & keyCode) != 0) return true;
    return false;
  }

  /**
   * Returns true only when input is unlocked and no mask is either newly pressed or held.
   */
  public static boolean isIdle(boolean ignoreLock) {
    boolean idle;
    if (!inputLocked) {
      if (newKeys == 0 && downKeys == 0) {
        idle = true;
      } else {
        idle = false;
      }
    } else {
      idle = false;
    }
    return idle;
  }

  /**
   * newKeys holds masks only for the one frame after the latch that picked them up, so this
   * reports a press once, not for as long as the key is held.
   */
  public static boolean isKeyPressed(int keyCode, boolean ignoreLock) {
    if (!ignoreLock && inputLocked) return false;
    if ((keyCode & newKeys) != 0) return true;
    return false;
  }

  /**
   * Unlike keyPressed this is not filtered in state 12, so a key pressed before entering that
   * state can still be released.
   */
  protected final void keyReleased(int keyCode) {
    synchronized (Display.class) {
      releasedKeys |= Draw.getKeyMask(keyCode);
    }
  }

  /**
   * Folds the key events gathered since the last frame into per-frame state. newKeys gets only
   * the masks pressed since the previous latch, so it is set for one frame (isKeyPressed).
   * downKeys keeps a mask until its release arrives (isKeyHeld). A press and release within
   * one frame leave the mask in newKeys for that frame but clear it from downKeys.
   */
  public static synchronized void latchInput() {
    newKeys = pressedKeys;
    downKeys = downKeys | pressedKeys;
    downKeys = downKeys & ~releasedKeys;
    pressedKeys = 0;
    releasedKeys = pressedKeys;
  }

  /**
   * newKeys is left as it is, so a press latched on this frame still reads as pressed until the
   * next latch.
   */
  public static void clearKeyState() {
    downKeys = 0;
    pressedKeys = 0;
    releasedKeys = pressedKeys;
  }

  /**
   * Only acts in state 47, and only after a press has set the drag origin. Each move of more than
   * 10 pixels on either axis from the origin may send one direction key.
   */
  protected final void pointerDragged(int px, int py) {
    if (GameScreen.state == 12) return;
    // The value -9999 marks that no key has been chosen.
    int key = -9999;
    if (GameScreen.state != 47) return;
    if (dragStartX == 0 && dragStartY == 0) {
      if (key != -9999) {
        resetKeyState();
        this.keyPressed(key);
      }
    } else {
      int dx = px - dragStartX;
      int dy = py - dragStartY;
      int absDx = Math.abs(px - dragStartX);
      int absDy = Math.abs(py - dragStartY);
      // A swipe along the dominant axis is turned into a direction key
      if (absDx > 10 || absDy > 10) {
        // The origin moves to the current point, so each further leg of more than 10 pixels starts
        // fresh. For example, from (100,100) to (115,104) gives absDx 15 > absDy 4 and dx > 0,
        // which sends -4, and the origin becomes (115,104).
        dragStartX = (short) px;
        dragStartY = (short) py;
        // While cooldown is positive the origin still moves, but no key is chosen.
        if (cooldown <= 0) {
          // When both distances are equal, neither branch runs and no key is sent.
          if (absDx > absDy) {
            if (dx > 0) {
              key = -4;
            } else {
              key = -3;
            }
          } else if (absDx < absDy) {
            if (dy > 0) {
              key = -2;
            } else {
              key = -1;
            }
          }
          if (GameScreen.state != 47) {
            cooldown = 3;
          } else {
            cooldown = 0;
          }
        }
      }
      if (key != -9999) {
        // Clearing first leaves the swipe direction as the only pending mask, so an earlier swipe
        // direction does not stay held alongside it.
        resetKeyState();
        this.keyPressed(key);
      }
    }
  }

  private static void resetKeyState() {
    downKeys = 0;
    pressedKeys = 0;
    releasedKeys = pressedKeys;
  }

  /**
   * Maps a touch to key codes depending on the screen state. All tests use strict comparisons, so
   * a touch exactly on an edge misses: px 185 matches neither row 2, which needs px < 185, nor row
   * 3, which needs px > 185.
   */
  protected final void pointerPressed(int px, int py) {
    if (GameScreen.state == 12) return;
    // The screen point is converted to world coordinates using the camera offset at the moment of
    // the press.
    touchWorldX = (short) (px + Camera.cameraX);
    touchWorldY = (short) (py + Camera.cameraY);
    pressX = (short) px;
    pressY = (short) py;
    pressed = true;
    // While paused, a touch anywhere inside the screen sends KEY_NUM5.
    if (this.paused) {
      // Edge pixels such as px 0 do not resume the game, because the bounds are exclusive.
      if (px > 0 && px < screenWidth && py > 0 && py < screenHeight) {
        this.keyPressed(KEY_NUM5);
        return;
      } else return;
    }
    // While a message is open only its two buttons respond, and every other touch is swallowed.
    if (GameScreen.messageOpen) {
      if (px > 40 && px < 102 && py > 170 && py < 217) {
        this.keyPressed(-6);
        return;
      } else if (px > 540 && px < 602 && py > 170 && py < 217) {
        this.keyPressed(-7);
        return;
      } else return;
    }
    if (GameScreen.state == 4) {
      touchDownX = (short) px;
      touchDownY = (short) py;
    }
    // The corner keys can fire here and again in the state switch below. Pressing the same mask
    // twice is harmless because keyPressed ORs it in.
    if (GameScreen.player != null && GameScreen.player.softKeysVisible) {
      if (px > buttonRects[0][0] && px < buttonRects[0][2] && py > buttonRects[0][1] && py < screenHeight) {
        this.keyPressed(-6);
      } else if (px > buttonRects[1][0] && px < screenWidth && py > buttonRects[0][1] && py < screenHeight) {
        this.keyPressed(-7);
      }
    }
    switch (GameScreen.state) {
      case 0: // 状态 0
      case 4: // 状态 4
      case 37: // 状态 37
      case 45: // 状态 45
      case 46: // 状态 46
        // Row 0 starts at x 0, so its width of 50 also serves as its right edge.
        if (px > buttonRects[0][0] && px < buttonRects[0][2] && py > buttonRects[0][1] && py < screenHeight) {
          this.keyPressed(-6);
          return;
        } else if (px > buttonRects[1][0] && px < screenWidth && py > buttonRects[0][1] && py < screenHeight) {
          this.keyPressed(-7);
          return;
        } else return;
      case 47: // 状态 47
        if (px > buttonRects[0][0] && px < buttonRects[0][2] && py > buttonRects[0][1] && py < screenHeight) {
          this.keyPressed(-6);
        } else if (px > buttonRects[1][0] && px < screenWidth && py > buttonRects[0][1] && py < screenHeight) {
          this.keyPressed(-7);
        } else if (px > buttonRects[2][0]
            && px < buttonRects[2][0] + buttonRects[2][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyPressed('7');
        } else if (px > buttonRects[3][0]
            && px < buttonRects[3][0] + buttonRects[3][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyPressed('9');
        } else if (px > buttonRects[4][0]
            && px < buttonRects[4][0] + buttonRects[4][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyPressed('*');
        } else if (px > buttonRects[5][0]
            && px < buttonRects[5][0] + buttonRects[5][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyPressed('#');
        } else if (px > 520 && px < screenWidth && py > 230 && py < buttonRects[0][1]) {
          this.keyPressed(KEY_NUM5);
        } else if (px > 0 && px < 520 && py > 0 && py < buttonRects[0][1]) {
          dragStartX = (short) px;
          dragStartY = (short) py;
        }
        // These player-relative tests run after the button tests, so one touch can both set the
        // drag origin and press -1. With the player at screen x 300 and width 40, -1 covers
        // 270..330 exclusive, '1' covers px below 300, and '3' starts above 350.
        if (py < GameScreen.player.posY - Camera.cameraY - GameScreen.player.sprite.height
            && px > GameScreen.player.posX - (GameScreen.player.sprite.width >> 1) - Camera.cameraX - 10
            && px < GameScreen.player.posX - Camera.cameraX + (GameScreen.player.sprite.width >> 1) + 10) {
          this.keyPressed(-1);
          return;
        } else if (py < GameScreen.player.posY - Camera.cameraY - GameScreen.player.sprite.height
            && px > 0
            && px < GameScreen.player.posX - Camera.cameraX) {
          this.keyPressed('1');
          return;
        } else if (py < GameScreen.player.posY - Camera.cameraY - GameScreen.player.sprite.height
            && px > (GameScreen.player.posX - Camera.cameraX) + GameScreen.player.sprite.width + 10
            && px < screenWidth) {
          this.keyPressed('3');
          return;
        } else return;
      case 3: // 状态 3
      case 5: // 状态 5
      case 6: // 状态 6
      case 7: // 状态 7
      case 8: // 状态 8
      case 15: // 状态 15
      case 36: // 状态 36
        // Rows 6–9 send -1, -2, -3 and -4: row 6 lies above the cross, row 7 below it, row 8 to
        // the left and row 9 to the right, matching the codes a swipe up, down, left and right
        // sends.
        if (px > buttonRects[6][0]
            && px < buttonRects[6][0] + buttonRects[6][2]
            && py > buttonRects[6][1]
            && py < buttonRects[6][1] + buttonRects[6][3]) {
          this.keyPressed(-1);
          return;
        } else if (px > buttonRects[7][0]
            && px < buttonRects[7][0] + buttonRects[7][2]
            && py > buttonRects[7][1]
            && py < buttonRects[7][1] + buttonRects[7][3]) {
          this.keyPressed(-2);
          return;
        } else if (px > buttonRects[8][0]
            && px < buttonRects[8][0] + buttonRects[8][2]
            && py > buttonRects[8][1]
            && py < buttonRects[8][1] + buttonRects[8][3]) {
          this.keyPressed(-3);
          return;
        } else if (px > buttonRects[9][0]
            && px < buttonRects[9][0] + buttonRects[9][2]
            && py > buttonRects[9][1]
            && py < buttonRects[9][1] + buttonRects[9][3]) {
          this.keyPressed(-4);
          return;
        } else if (px > buttonRects[10][0]
            && px < buttonRects[10][0] + buttonRects[10][2]
            && py > buttonRects[10][1]
            && py < buttonRects[10][1] + buttonRects[10][3]) {
          this.keyPressed(-6);
          return;
        } else if (px > buttonRects[11][0]
            && px < buttonRects[11][0] + buttonRects[11][2]
            && py > buttonRects[11][1]
            && py < buttonRects[11][1] + buttonRects[11][3]) {
          this.keyPressed(-7);
          return;
        } else return;
      case 13: // 状态 13
      case 22: // 状态 22
        // In these states a touch anywhere inside the screen acts as KEY_NUM5.
        if (px > 0 && px < screenWidth && py > 0 && py < screenHeight) {
          this.keyPressed(KEY_NUM5);
        }
        return;
      case 40: // 状态 40
        // The band from y 279 to 341 is split into three parts: x below 215 sends -3, x above 425
        // sends -4, and the middle sends KEY_NUM5.
        if (px > 0 && px < 215 && py > 279 && py < 341) {
          this.keyPressed(-3);
          return;
        } else if (px > 425 && px < screenWidth && py > 279 && py < 341) {
          this.keyPressed(-4);
          return;
        } else if (px > 215 && px < 425 && py > 279 && py < 341) {
          this.keyPressed(KEY_NUM5);
          return;
        } else return;
      case 41: // 状态 41
      case 42: // 状态 42
      case 43: // 状态 43
        // One box sends -7, and the two tall boxes either side of the middle send -3 and -4.
        if (px > 330 && px < 395 && py > 240 && py < 280) {
          this.keyPressed(-7);
          return;
        } else if (px > 197 && px < 232 && py > 132 && py < 228) {
          this.keyPressed(-3);
          return;
        } else if (px > 407 && px < 442 && py > 132 && py < 228) {
          this.keyPressed(-4);
          return;
        } else return;
      default:
        return;
    }
  }

  /**
   * Drag and touch-down points are cleared, then every mask down or pending is marked released, so
   * the next latch still shows a tap shorter than one frame in newKeys for that frame and then
   * removes all masks from downKeys.
   */
  protected final void pointerReleased(int px, int py) {
    touchDownX = 0;
    touchDownY = 0;
    dragStartX = 0;
    dragStartY = 0;
    releasedKeys = downKeys | pressedKeys;
    if (this.paused && px > 0 && px < screenWidth && py > 0 && py < screenHeight) {
      this.keyReleased(KEY_NUM5);
    }
    if (GameScreen.player != null && GameScreen.player.softKeysVisible) {
      if (px > buttonRects[0][0] && px < buttonRects[0][2] && py > buttonRects[0][1] && py < screenHeight) {
        this.keyReleased(-6);
      } else if (px > buttonRects[1][0] && px < screenWidth && py > buttonRects[0][1] && py < screenHeight) {
        this.keyReleased(-7);
      }
    }
    // Each branch sends the release for the code that the matching press area sends, and the mask
    // is ORed into releasedKeys next to the masks set above.
    switch (GameScreen.state) {
      case 0: // 状态 0
      case 4: // 状态 4
      case 37: // 状态 37
      case 45: // 状态 45
      case 46: // 状态 46
        if (px > buttonRects[0][0] && px < buttonRects[0][2] && py > buttonRects[0][1] && py < screenHeight) {
          this.keyReleased(-6);
        } else if (px > buttonRects[1][0] && px < screenWidth && py > buttonRects[0][1] && py < screenHeight) {
          this.keyReleased(-7);
        } else return;
        return;
      case 47: // 状态 47
        if (px > buttonRects[0][0] && px < buttonRects[0][2] && py > buttonRects[0][1] && py < screenHeight) {
          this.keyReleased(-6);
        } else if (px > buttonRects[1][0] && px < screenWidth && py > buttonRects[1][1] && py < screenHeight) {
          this.keyReleased(-7);
        } else if (px > buttonRects[2][0]
            && px < buttonRects[2][0] + buttonRects[2][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyReleased('7');
        } else if (px > buttonRects[3][0]
            && px < buttonRects[3][0] + buttonRects[3][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyReleased('9');
        } else if (px > buttonRects[4][0]
            && px < buttonRects[4][0] + buttonRects[4][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyReleased('*');
        } else if (px > buttonRects[5][0]
            && px < buttonRects[5][0] + buttonRects[5][2]
            && py > buttonRects[0][1]
            && py < screenHeight) {
          this.keyReleased('#');
        } else if (px > 520 && px < screenWidth && py > 230 && py < buttonRects[0][1]) {
          this.keyReleased(KEY_NUM5);
        }
        if (py < GameScreen.player.posY - Camera.cameraY - GameScreen.player.sprite.height
            && px > GameScreen.player.posX - Camera.cameraX - 10 - (GameScreen.player.sprite.width >> 1)
            && px < GameScreen.player.posX - Camera.cameraX + (GameScreen.player.sprite.width >> 1) + 10) {
          this.keyReleased(-1);
          return;
        } else if (py < GameScreen.player.posY - Camera.cameraY - GameScreen.player.sprite.height
            && px > 0
            && px < GameScreen.player.posX - Camera.cameraX) {
          this.keyReleased('1');
          return;
        } else if (py < GameScreen.player.posY - Camera.cameraY - GameScreen.player.sprite.height
            && px > (GameScreen.player.posX - Camera.cameraX) + GameScreen.player.sprite.width + 10
            && px < screenWidth) {
          this.keyReleased('3');
          return;
        } else return;
      case 3: // 状态 3
      case 5: // 状态 5
      case 6: // 状态 6
      case 7: // 状态 7
      case 8: // 状态 8
      case 15: // 状态 15
        if (px > buttonRects[6][0]
            && px < buttonRects[6][0] + buttonRects[6][2]
            && py > buttonRects[6][1]
            && py < buttonRects[6][1] + buttonRects[6][3]) {
          this.keyReleased(-1);
          return;
        } else if (px > buttonRects[7][0]
            && px < buttonRects[7][0] + buttonRects[7][2]
            && py > buttonRects[7][1]
            && py < buttonRects[7][1] + buttonRects[7][3]) {
          this.keyReleased(-2);
          return;
        } else if (px > buttonRects[8][0]
            && px < buttonRects[8][0] + buttonRects[8][2]
            && py > buttonRects[8][1]
            && py < buttonRects[8][1] + buttonRects[8][3]) {
          this.keyReleased(-3);
          return;
        } else if (px > buttonRects[9][0]
            && px < buttonRects[9][0] + buttonRects[9][2]
            && py > buttonRects[9][1]
            && py < buttonRects[9][1] + buttonRects[9][3]) {
          this.keyReleased(-4);
          return;
        } else if (px > buttonRects[10][0]
            && px < buttonRects[10][0] + buttonRects[10][2]
            && py > buttonRects[10][1]
            && py < buttonRects[10][1] + buttonRects[10][3]) {
          this.keyReleased(-6);
          return;
        } else if (px > buttonRects[11][0]
            && px < buttonRects[11][0] + buttonRects[11][2]
            && py > buttonRects[11][1]
            && py < buttonRects[11][1] + buttonRects[11][3]) {
          this.keyReleased(-7);
          return;
        } else return;
      case 40: // 状态 40
        if (px > 0 && px < 215 && py > 279 && py < 341) {
          this.keyReleased(-3);
          return;
        } else if (px > 425 && px < screenWidth && py > 279 && py < 341) {
          this.keyReleased(-4);
          return;
        } else if (px > 215 && px < 425 && py > 279 && py < 341) {
          this.keyReleased(KEY_NUM5);
          return;
        } else return;
      case 41: // 状态 41
      case 42: // 状态 42
      case 43: // 状态 43
        if (px > 330 && px < 395 && py > 240 && py < 280) {
          this.keyReleased(-7);
          return;
        } else if (px > 197 && px < 232 && py > 132 && py < 228) {
          this.keyReleased(-3);
          return;
        } else if (px > 407 && px < 442 && py > 132 && py < 228) {
          this.keyReleased(-4);
        } else return;
        return;
      default:
    }
    return;
  }

  /**
   * The request is cleared before switching so that run does not apply it again. The old scene is
   * released before the new one is chosen. Any value other than 0, 1 or 2 keeps the scene that was
   * just released and initialises it again.
   */
  private void setScene(byte scene) {
    pendingScene = -1;
    if (this.currentScene != null) {
      this.currentScene.release();
    }
    switch (scene) {
      case 0:
        this.currentScene = SplashScreen.getInstance();
        break;
      case 1:
        this.currentScene = MainMenuScreen.getInstance();
        break;
      case 2:
        this.currentScene = GameScreen.getInstance();
        break;
      default:
        break;
    }
    // init runs only after currentScene points to the chosen scene.
    this.currentScene.init();
  }

  /**
   * The canvas is cleared to white (0xFFFFFF) each frame. The pause overlay is black with white
   * text: HCENTER | TOP centres the text at its top, HCENTER | BOTTOM at its bottom.
   */
  protected final void paint(Graphics graphics) {
    Draw.begin(graphics);
    Draw.fillScreen(graphics, 16777215);
    graphics.setFont(font);
    if (!this.paused) {
      this.currentScene.draw(graphics);
    } else {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      // The upper line reads "game paused"; the lower one reads "touch the screen to continue the
      // game" and sits 5 pixels above the bottom edge.
      graphics.drawString("游戏暂停", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("触摸屏幕继续游戏", screenWidth >> 1, screenHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
    }
    // In state 12 the touch feedback is reset and not drawn, which matches pointerPressed ignoring
    // touches in that state.
    if (GameScreen.state == 12) {
      this.animationFrame = 0;
      this.pressed = false;
      return;
    }
    // Plays the touch animation once at the press point and then hides it. It needs the animation
    // from SplashScreen to be loaded.
    if (SplashScreen.animation != null && this.pressed) {
      Draw.drawFrame(graphics, SplashScreen.animation, this.pressX, this.pressY, 0, this.animationFrame, false);
      // The frame advances only when frameCounter is even. With 4 frames it takes four advancing
      // paints to reach the end, which at the default 80 ms delay is about 640 ms.
      if (frameCounter % 2 == 0) {
        if (this.animationFrame < Animation.frameCount(SplashScreen.animation, 0) - 1) {
          this.animationFrame++;
        } else {
          this.animationFrame = 0;
          this.pressed = false;
        }
      }
    }
  }

  /**
   * serviceRepaints waits until the pending paint has finished, so drawing completes before the
   * loop measures its time and sleeps, and it never overlaps the next update.
   */
  public static void repaintScreen() {
    instance.repaint();
    instance.serviceRepaints();
  }

  /**
   * Each iteration latches input first so that update and the pause check see this frame's
   * presses. The loop ends when stop clears running or the sleep is interrupted, and either way
   * GameMidlet.quit runs.
   */
  public final void run() {
    try {
      while (this.running) {
        long currentTimeMillis = System.currentTimeMillis();
        latchInput();
        if (this.cooldown > 0) {
          this.cooldown--;
        }
        if (!this.paused) {
          // The screen size is read again on every unpaused frame, so the static sizes follow any
          // change to the canvas size.
          screenWidth = this.getWidth();
          screenHeight = this.getHeight();
          // A requested scene switch takes effect before update, so the new scene gets its first
          // update on the same frame.
          if (pendingScene != -1) {
            this.setScene(pendingScene);
          }
          this.currentScene.update();
          frameCounter = frameCounter > 1000 ? 0 : (short) (frameCounter + 1);
        } else if (isKeyPressed(16384, true)) {
          // Latching again empties newKeys, so the key that ended the pause is not also seen as
          // pressed on the first resumed frame.
          latchInput();
          this.paused = false;
          this.resume();
        } else {
          // While the game stays paused, only the audio player is updated; the scene gets no
          // update but the overlay is still repainted.
          AudioPlayer.getInstance().update();
        }
        repaintScreen();
        long elapsed;
        // The time spent so far this frame is subtracted from frameDelay, so the loop runs at a
        // steady rate as long as the work fits within the budget.
        if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < frameDelay) {
          Thread.sleep(frameDelay - elapsed);
        }
      }
    } catch (InterruptedException interruptedException) {
      interruptedException.printStackTrace();
    }
    GameMidlet.quit();
  }

  /**
   * The loop finishes its current iteration before it sees the flag, then leaves the loop and
   * calls GameMidlet.quit.
   */
  public final void stop() {
    this.running = false;
  }

  static {
    // charWidth is the width of one CJK glyph in the small system font, and fontHeight is that
    // font's line height; both are measured once when the class loads.
    charWidth = font.stringWidth("我");
    fontHeight = font.getHeight();
  }
}
