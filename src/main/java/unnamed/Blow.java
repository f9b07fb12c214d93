package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The blow of a monster (element of Monster.blows): it lands where the owner's attack box meets the
 * player's body. Enemy.blows holds none (enemies fire Projectile shots instead).
 */
public class Blow {
  /** blowBox = owner.blowBox(..): the attack box on the frame the blow lands, else null. */
  public void apply(Player player, Object blowBox, byte n, Monster owner, UpgradeBoard board) {
    // Damage needs both an attack frame (non-null box) and an overlap with the player's hit box.
    // The cast requires blowBox to be a Rect.
    if (blowBox != null && Draw.overlaps((Rect) blowBox, player.hitBox)) {
      player.hurt(owner.damage);
    }
  }

  /** A hit of the player's attack: a blow takes none. */
  public void apply(Player player, Rect box, Object layer, int damage, byte n, UpgradeBoard board) {
  }

  /** The owner's attack frame shows the blow: nothing of its own to draw. */
  public void draw(Graphics g) {
  }
}
