package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: /music/<track>.mid through MMAPI. Every media error is swallowed, so a phone
 * without a sound device plays on in silence.
 */
public final class AudioPlayer {
  private static AudioPlayer instance;
  /** Track last asked for (0 menu, 1 maps 1000/1001, 2 default map, 3 GameScreen.hasSave). */
  public static byte currentTrack;
  public static boolean musicOn;
  /** 0..5. */
  public static byte volume;
  private javax.microedition.media.Player player;

  public static AudioPlayer getInstance() {
    if (instance == null) {
      instance = new AudioPlayer();
    }
    return instance;
  }

  /** Plays track from its start (looping if loop); only remembers it while music is off. */
  public void play(byte track, boolean loop) {
    // Recorded even while music is off, so currentTrack always names the last track asked for.
    currentTrack = track;
    if (!musicOn) {
      return;
    }
    // Any running track is closed first, so two tracks never play at once.
    stop();
    try {
      // Track 2 reads "/music/2.mid".
      player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
      player.realize();
      player.prefetch();
      // A loop count of -1 repeats the track without end.
      player.setLoopCount(loop ? -1 : 1);
      applyVolume();
      player.start();
    } catch (Exception e) {
      // After any failure there is no player, and stop and applyVolume return at once.
      player = null;
    }
  }

  public void stop() {
    if (player == null) {
      return;
    }
    try {
      player.close();
    } catch (Exception e) {
    }
    player = null;
  }

  /** Called each paused frame; MMAPI loops the track itself, so nothing to do. */
  public void update() {
  }

  /** Sets the player's level to volume * 20. */
  public void applyVolume() {
    if (player == null) {
      return;
    }
    // volume 0..5 maps to level 0..100. For example, 3 gives 60.
    try {
      ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume * 20);
    } catch (Exception e) {
    }
  }
}
