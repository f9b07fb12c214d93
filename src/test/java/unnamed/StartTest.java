package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash shows the logo, asks for music, and the answer opens the main menu. */
public class StartTest extends GameHarness {
  @Test
  public void splashShowsLogoThenMusicYesOpensMenu() {
    frames(3);
    int[] logo = new int[1];
    Draw.loadImage("/logo.png").getRGB(logo, 0, 1, 0, 0, 1, 1);
    // Alpha is forced to full, since only the colour of the logo pixel is compared.
    assertEquals("the logo is drawn at the centre", logo[0] | 0xFF000000, pixel(320, 180));
    toMainMenu(true);
    assertTrue(AudioPlayer.musicOn);
    assertEquals(3, AudioPlayer.volume);
  }
}
