package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene held by Display: init on entry, update and draw once per frame, release on leaving.
 * onPause and onResume follow the canvas being hidden and shown again.
 */
public interface Drawable {
  void onPause();

  void onResume();

  void init();

  void update();

  void draw(Graphics g);

  void release();
}
