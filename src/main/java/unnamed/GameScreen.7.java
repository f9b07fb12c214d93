package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements ScreenHandler {
    public static GameScreen instance;
    public static Player player;
    public static Actor creature;
    public static byte state;
    public static Vector monsters = new Vector<>();
    public static Vector buttons = new Vector<>();
    public static Vector effects = new Vector<>();
    public static Vector bossEventList = new Vector<>();
    private short frameCount;
    public static boolean gameOver;
    public static short selectedIndex2;
    public static Item2[] groups;
    private static byte mode;
    private Item3 currentDialog;
    public static boolean isPaused;
    private byte combatRound;
    private byte combatState;
    private byte[] frames;
    private String[] labels;
    private short critY;
    private byte bounce;
    public static short cameraY;

    /**
     * Draws the character panel: stat rows, the animated portrait and the details of the equipped item.
     */
    private void draw(Graphics g) {
        short[] subjectStats;
        // Centers the panel horizontally, since the shift binds looser than the minus: a 240-wide
        // screen and a 200-wide panel give (240 - 200) >> 1 = 20. The top edge sits 2 pixels above
        // half the bar's height from the bottom.
        short dialogWidth2 = (short) (MainCanvas.screenWidth - Images.panelImage.getWidth() >> 1);
        short dialogHeight2 = (short) (MainCanvas.screenHeight - (Images.barImage.getHeight() >> 1)
                - Images.panelImage.getHeight() - 2);
        // This array is sized from labels but only slots 0 to 5 are filled. labels must have at
        // least six entries or the writes below throw, and any extra rows print 0.
        subjectStats = new short[this.labels.length];
        subjectStats[0] = (short) player.hp;
        subjectStats[1] = (short) player.mp;
        subjectStats[2] = (short) player.attack;
        subjectStats[3] = (short) player.defense;
        subjectStats[4] = (short) player.critRate;
        subjectStats[5] = (short) player.critDamage;

        short numberWidth2;
        g.setColor(13388619);
        for (byte i3 = (byte) 0; i3 < this.labels.length; i3 = (byte) (i3 + 1)) {
            g.fillRect((dialogWidth2 + 90), ((dialogHeight2 + 21)
                    + (i3 * 18)), 113, 7);
        }
        for (byte i4 = (byte) 0; i4 < this.labels.length; i4 = (byte) (i4 + 1)) {
            Draw.drawString(g, this.labels[i4], (dialogWidth2 + 90),
                    ((dialogHeight2 + 16) + (i4 * 18)), 15794061, 0);
            // Rows 0 to 3 show a bare number. Rows 4 and up draw the suffix image right after the
            // digits, placed by the width that drawNumber returns.
            if (i4 < 4) {
                // The digit image is a strip of ten equal glyphs, so one glyph is a tenth of its
                // width.
                Draw.drawNumber(g, Images.digitImage, subjectStats[i4], ((dialogWidth2 + 90) + 65),
                        ((dialogHeight2 + 18) + (i4 * 18)),
                        Images.digitImage.getWidth() / 10, Images.digitImage.getHeight());
            } else {
                numberWidth2 = Draw.drawNumber(g, Images.digitImage, subjectStats[i4],
                        ((dialogWidth2 + 90) + 65), ((dialogHeight2 + 18) + (i4 * 18)),
                        Images.digitImage.getWidth() / 10, Images.digitImage.getHeight());
                g.drawImage(Images.suffixImage, ((dialogWidth2 + 90) + 65)
                        + numberWidth2, ((dialogHeight2 + 18) + (i4 * 18)), 0);
            }
        }

        Draw.drawAnimation(g, player.animation, (dialogWidth2 + 50), (dialogHeight2 + 90),
                this.frames[this.combatState], this.combatRound, false);
        Animation animation = player.animation;
        byte currentAction = this.frames[this.combatState];
        // Animation steps only on even ticks. When the last frame of the current action ends, it
        // wraps to frame 0 and moves to the next entry of frames, looping back to the first after
        // the last. combatState must stay a valid index into frames.
        if (MainCanvas.frameTick % 2 == 0) {
            if (this.combatRound < Animation.getFrameCount(animation,
                    currentAction) - 1) {
                this.combatRound = (byte) (this.combatRound + 1);
            } else {
                this.combatRound = (byte) 0;
                if (this.combatState < this.frames.length - 1) {
                    this.combatState = (byte) (this.combatState + 1);
                } else {
                    this.combatState = (byte) 0;
                }
            }
        }

        if (MainCanvas.frameTick % 3 == 0) {
            // bounce toggles between 0 and 1 every third tick. The corners below add or subtract
            // it, so they pulse by one pixel.
            this.bounce = (byte) (this.bounce > 0 ? 0 : (byte) (this.bounce + 1));
        }

        g.drawImage(Images.cornerImage, (dialogWidth2 + 10) + this.bounce,
                (dialogHeight2 + 20) + this.bounce, 0);
        // The same corner image is drawn with different transform codes so one asset covers the
        // other three corners.
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), 3, (dialogWidth2 + 70) - this.bounce,
                (dialogHeight2 + 90) - this.bounce, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), 2, (dialogWidth2 + 70) - this.bounce,
                (dialogHeight2 + 20) + this.bounce, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), 1, (dialogWidth2 + 10) + this.bounce,
                (dialogHeight2 + 90) - this.bounce, 0);
        short dialogWidth3 = (short) (((MainCanvas.screenWidth - Images.panelImage.getWidth())
                >> 1) + 10);
        g.setColor(2911016);
        // The nested frame uses an outer outline, an outline inset by 1 (height 84) and a fill
        // inset by 2 (height 83), so each layer stays inside the one before.
        g.drawRect(dialogWidth3, (dialogHeight2 + 140),
                Images.panelImage.getWidth() - 20, 86);
        g.setColor(6398045);
        g.drawRect((dialogWidth3 + 1), ((dialogHeight2 + 140) + 1),
                (Images.panelImage.getWidth() - 20) - 2, 84);
        g.setColor(10148246);
        g.fillRect((dialogWidth3 + 1) + 1,
                ((dialogHeight2 + 140) + 1) + 1,
                ((Images.panelImage.getWidth() - 20) - 2) - 1, 84 - 1);
        g.setColor(6398045);
        g.fillRect((dialogWidth3 + Images.cornerImage.getWidth()) + 50
                + 2, dialogHeight2 + 144,
                Images.panelImage.getWidth() - 90, 79);
        // An equippedItemId of -1 means nothing is equipped. The item details are skipped, but the
        // surrounding frame and corners are still drawn.
        if (player.equippedItemId != -1) {
            g.drawImage(Images.slotImage, (dialogWidth3
                    + 6) + ((50 - Images.slotFrameImage.getWidth()) >> 1),
                    ((dialogHeight2 + 142) + 11) + 44, 0);
            Draw.drawAnimation(g, ImageBank.getAnimation(1), dialogWidth3 + 33,
                    ((dialogHeight2 + 142) + 21) + 44, ItemTable.get(player.equippedItemId).action,
                    this.critY, false);
            // The scroll is keyed by the base id less 100, not by the equipped id.
            advanceScroll(2, ImageBank.getAnimation(1),
                    (short) (ItemTable.get(player.equippedItemId).baseId - 100));
            Item3 item = ItemTable.get(player.equippedItemId);
            Item3 baseItem = ItemTable.get(item.baseId);
            // '#' wraps the name and closes the text, and '&' ends each entry, as markers for the
            // wrapped-text drawing.
            String str = new StringBuffer("#")
                    .append(baseItem.name)
                    .append("#&").toString();
            String text = new StringBuffer(String.valueOf(str)).append("\u6765\u5386\uff1a")
                     .append(baseItem.origin).append("&").toString();
            // Only nonzero bonuses get a line, so a blank item shows just its name and origin.
            if (baseItem.bonuses[0] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u6c14\u8840\uff1a")
                         .append(baseItem.bonuses[0]).append("&").toString();
            }
            if (baseItem.bonuses[1] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u6cd5\u529b\uff1a")
                         .append(baseItem.bonuses[1]).append("&").toString();
            }
            if (baseItem.bonuses[2] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u653b\u51fb\u529b\uff1a")
                         .append(baseItem.bonuses[2]).append("&").toString();
            }
            if (baseItem.bonuses[3] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u9632\u5fa1\u529b\uff1a")
                         .append(baseItem.bonuses[3]).append("&").toString();
            }
            if (baseItem.bonuses[4] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u66b4\u51fb\u7387\uff1a")
                         .append(baseItem.bonuses[4]).append("&").toString();
            }
            if (baseItem.bonuses[5] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u66b4\u51fb\u4f24\u5bb3\uff1a")
                         .append(baseItem.bonuses[5]).append("&").toString();
            }
            if (baseItem.bonuses[6] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u5438\u9b42\uff1a")
                         .append(baseItem.bonuses[6]).append("&").toString();
            }
            if (baseItem.bonuses[7] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u4ed9\u5e01\u6389\u843d\uff1a")
                         .append(baseItem.bonuses[7]).append("&").toString();
            }
            // Slot 8 is used only as a flag: its value is never printed, only a fixed label is
            // shown.
            if (baseItem.bonuses[8] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u6548\u679c\uff1a\u51b0\u5c01&").toString();
            }
            text = new StringBuffer(String.valueOf(text)).append("#").toString();
            // The wrap width equals the box width passed below, so wrapped lines fit the box.
            drawBeveledBox(g, Draw.wrapText(text, MainCanvas.font,
                    (Images.panelImage.getWidth() - 70)
                    - (Images.borderImage.getWidth() << 1), true),
                    (dialogWidth3 + Images.cornerImage.getWidth()) + 60,
                    dialogHeight2 + 152,
                    (Images.panelImage.getWidth() - 70)
                    - (Images.borderImage.getWidth() << 1), 65);
        }

        // The corners are drawn last so they sit on top of the box and text.
        g.drawImage(Images.cornerImage, dialogWidth3 + 4,
                dialogHeight2 + 144, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), 3, dialogWidth3 + 50, dialogHeight2 + 208, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), 2, dialogWidth3 + 50, dialogHeight2 + 144, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), 1, dialogWidth3 + 4, dialogHeight2 + 208, 0);
    }

}
