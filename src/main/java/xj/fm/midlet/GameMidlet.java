package xj.fm.midlet;

import javax.microedition.midlet.MIDlet;

/**
 * Entry point: shows the game canvas. The canvas' run loop calls quit when it ends.
 */
public class GameMidlet extends MIDlet {
  public static GameMidlet midlet;
  private unnamed.Display canvas;

  /**
   * Also called when the MIDlet resumes after pauseApp, so the canvas is created only once.
   */
  protected void startApp() {
    midlet = this;
    if (canvas == null) {
      canvas = new unnamed.Display();
    }
    javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
    // pauseApp follows startApp in the MIDlet lifecycle, so canvas is already set.
    canvas.pause();
  }

  protected void destroyApp(boolean unconditional) {
    canvas.stop();
  }

  public static void quit() {
    // Uses the MIDlet stored by startApp. notifyDestroyed does not call destroyApp.
    midlet.notifyDestroyed();
  }
}
