/*
 * Fades the whole screen to or from black by stacking copies of a small translucent black tile.
 * start sets the direction and the starting alpha. draw, called each frame, both steps alpha by 2
 * and paints alpha layers of tiles. update reads the alpha that draw has moved, then ends the
 * fade, pops the GameScreen state and, when switchOnEnd is set, finishes the pending event and
 * advances. All fields are static, so only one fade can run at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeOverlay {
    private static boolean active;
    private static boolean fadeIn;
    private static boolean switchOnEnd;
    private static Image buffer;
    private static Graphics bufferGraphics;
    private static int alpha = 0;
    /**
     * Also the layer count at full strength; from maxAlpha - 1 upward, draw paints solid black as
     * well.
     */
    private static int maxAlpha = 15;//最大渐变层数
    
    static {
        // Runs once at class load: a 50x50 opaque black tile is built and then rebuilt below with
        // per-pixel alpha.
        bufferGraphics = (buffer = Image.createImage(50, 50)).getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        int[] rgbData = new int[buffer.getWidth() * buffer.getHeight()];
        buffer.getRGB(rgbData, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
        int length = rgbData.length;
        
        //只保留半透明的黑色
        for(int i = 0; i < length; ++i) {
            // Applied to every pixel of the opaque black fill, so only the bits kept by the mask
            // survive.
            rgbData[i] &= 805306368;
        }
        
        // processAlpha true makes the masked top byte act as each pixel's alpha, so a single tile
        // darkens only partly.
        buffer = Image.createRGBImage(rgbData, buffer.getWidth(), buffer.getHeight(), true);
    }
    
    public static void start(boolean fadeIn, boolean switchOnEnd) {
        active = true;
        FadeOverlay.fadeIn = fadeIn;
        FadeOverlay.switchOnEnd = switchOnEnd;
        // A fade in starts fully dark and clears; a fade out starts clear and darkens.
        if(FadeOverlay.fadeIn) {
            alpha = maxAlpha;
        } else {
            alpha = 0;
        }
    }
    
    public static void update() {
        if (!active) {
            return;
        } else {
            if(fadeIn) {
                // alpha only changes in draw, so the fade never ends if draw stops being called.
                // Fade in: 15, 13, ..., 1, then -1 is clamped to 0 on the eighth draw, and the
                // next update ends it.
                if(alpha <= 0) {
                    active = false;
                    // Popping the state before finishEvent and advance returns GameScreen to the
                    // state beneath the fade before the pending event is processed.
                    GameScreen.popState();
                    if(switchOnEnd) {
                        GameScreen.instance.finishEvent(GameScreen.instance.pendingEvent);
                        GameScreen.instance.advance();
                    }
                }
            } else if(alpha >= maxAlpha) {
                active = false;
                GameScreen.popState();
                if(switchOnEnd) {
                    GameScreen.instance.finishEvent(GameScreen.instance.pendingEvent);
                    GameScreen.instance.advance();
                }
            }
        }
    }
    
    public static void draw(Graphics graphics) {
        if(!active) {
            return;
        } else {
            Draw.resetClip(graphics);
            if(fadeIn) {
                alpha -= 2;
                if(alpha < 0) {
                    alpha = 0;
                }
            } else {
                alpha += 2;
                if(alpha > maxAlpha) {
                    alpha = maxAlpha;
                }
            }
            
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            // One extra column and row cover the remainder: a width of 240 gives 240/50 = 4, plus
            // 1 is 5 columns spanning 250 pixels.
            int cols = Display.screenWidth / width;
            int rows = Display.screenHeight / height;
            ++cols;
            ++rows;
            
            // Each layer darkens further, so the cost is alpha × cols × rows drawImage calls per
            // frame.
            for(int layer = 0; layer < alpha; ++layer) {
                for(int col = 0; col < cols; ++col) {
                    for(int row = 0; row < rows; ++row) {
                        graphics.drawImage(buffer, col * width, row * height, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            
            // A fade out reaches 14 on its seventh draw, and from then on the screen is painted
            // solid black.
            if(alpha >= maxAlpha - 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
            }
            Draw.resetClip(graphics);
        }
    }
}
