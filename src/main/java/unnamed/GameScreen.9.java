package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Drawable {

    public static GameScreen instance;
    public static Player player;
    public static Actor creature;
    public static byte state;

    public static Vector monsters = new Vector();
    public static Vector buttons = new Vector();
    public static Vector effects = new Vector();
    public static Vector bossEventList = new Vector();
    public static String currentText = "";

    public static boolean gameOver;
    public static short selectedIndex2;
    public static Slot[] groups;
    public static Vector buffList;
    public static boolean hasSave;

    private static Board board;
    private static byte cursor3;
    private short totalRow;

    private static byte animIndex = 0;
    private static int cursor2;
    private static int scrollOffset;
    private static short lastKey;

    private String[] attrNames;
    private int oldX;

    public static boolean isPaused;
    private static boolean exitRequested;
    private boolean busy3;
    private byte popupActive;
    private Gem pendingDialog;
    private boolean isCombat;
    private byte cursorRow; // current row  0-1
    private byte cursorCol; // current col  0-2
    private short critX;
    private short critY;
    private byte bounce;
    public static short cameraY;
    public boolean active;

    private void drawSocketSlots(Graphics paramGraphics) {
        short i = (short) (Display.width - (Images.listTile.getWidth() << 2) >> 1);
        short j = (short) (Display.height - (Images.headerBar.getHeight() >> 1) - Images.descriptionFrame.getHeight() - 2
                + Images.scrollArrow.getHeight() + 13);
        short k = (short) (Images.listTile.getWidth() << 2);
        short m = (short) ((Images.slotFrame.getHeight() << 2) + 10);
        drawDetailFrame(paramGraphics, (short) (cursor2 + scrollOffset), (short) player.gemLists[0].size());
        // size() >= 0 always holds, so the list is drawn even when empty; the description below is
        // guarded by size() > 0.
        if ((player.gemLists[0] != null) && (player.gemLists[0].size() >= 0)) {
            drawItemList(paramGraphics, player.gemLists[0], cursor2, 5, scrollOffset, i,
                    j + 3, k, m, Assets.get(0).getHeight());
            if ((popupActive == 1) && (!isCombat)) {
                drawAttrNames(paramGraphics, attrNames, oldX, i + (k >> 1),
                        j + 4 + 19 * cursor2);
            }
        }
        short s = (short) (Display.width - Images.descriptionFrame.getWidth() >> 1);
        short i1 = (short) (j + ((Images.slotFrame.getHeight() << 2) + 10) + (Images.scrollArrow.getHeight() << 1) + 23);
        short i2 = (short) (Images.descriptionFrame.getWidth() - 30);
        Images.scrollArrow.getHeight();
        if (player.gemLists[0].size() > 0) {
            // cursor2 + scrollOffset must stay below the list size, or elementAt throws.
            Gem localGemData = (Gem) player.gemLists[0].elementAt(cursor2 + scrollOffset);
            String[] lines = Painter.wrapText(GemTable.find(localGemData.id).description, Display.textWidth,
                    i2 - 10 - (Images.boxCorner.getWidth() << 1), true);
            // Integer division: (3*h - 4) / h is 2 for any line height above 4, so the description
            // box is sized for two lines of text.
            short i4 = (short) ((TextMetrics.lineHeight() * 3 - 4) / TextMetrics.lineHeight());
            drawTextLines(paramGraphics, lines, s + Images.boxCorner.getWidth() + 19,
                    i1 - 20, i2 - 7 - (Images.boxCorner.getWidth() << 1),
                    i4 * TextMetrics.lineHeight() + 12);
            if (isCombat) {
                short i5 = (short) (Images.descriptionFrame.getWidth() - 40);
                short i6 = (short) (Images.descriptionFrame.getHeight() - 100);
                drawPopupBox(paramGraphics, (short) (Display.width - i5 >> 1),
                        (short) (Display.height - i6 >> 1), i5, i6, true, true);
                paramGraphics.drawImage(Images.socketBackdrop,
                        (Display.width - i5 >> 1)
                                + (i5 - Images.socketPlateTypeZero.getWidth() >> 1) - 3,
                        (Display.height - i6 >> 1)
                                + (i6 - Images.socketPlateTypeZero.getHeight() >> 1) + 20,
                        0);
                // The board row is chosen by the type of gem critX; only types 0 and 1 get a plate
                // image, but any type still indexes board.cells.
                short i7 = (short) GemTable.find(critX).type;
                switch (i7) {
                    case 0:
                        paramGraphics.drawImage(Images.socketPlateTypeZero,
                                (Display.width - i5 >> 1)
                                        + (i5 - Images.socketPlateTypeZero.getWidth() >> 1),
                                (Display.height - i6 >> 1)
                                        + (i6 - Images.socketPlateTypeZero.getHeight() >> 1) - 10,
                                0);
                        break;
                    case 1:
                        paramGraphics.drawImage(Images.socketPlateTypeOne,
                                (Display.width - i5 >> 1)
                                        + (i5 - Images.socketPlateTypeOne.getWidth() >> 1),
                                (Display.height - i6 >> 1)
                                        + (i6 - Images.socketPlateTypeOne.getHeight() >> 1) - 10,
                                0);
                        break;
                    default:
                        break;
                }
                // Inside the socket popup the confirm key only opens a dialog; the gem is actually
                // written to the board later, when exitRequested is set.
                if (Display.isKeyDown(49152, false)) {
                    Display.clearKeys();
                    // Only gems with ids 7 to 15 can be socketed, and only when the selected gem
                    // still matches the id recorded in critX when the popup opened.
                    if ((localGemData.id <= 6) || (localGemData.id >= 16)
                            || (critX != localGemData.id)) {
                        showMessage("缺少宝石", false, false, (byte) 1);
                    } else if ((localGemData.count > 0)
                            && (board.cells[i7][cursorRow * 3 + cursorCol] == -1)) {
                        showMessage("是否镶嵌", true, true, (byte) 0);
                    } else if ((localGemData.count > 0)
                            && (board.cells[i7][cursorRow * 3 + cursorCol] != -1)) {
                        showMessage("是否替换", true, true, (byte) 0);
                    }
                } else if (Display.isKeyDown(65536, false)) {
                    closePopup();
                    isCombat = false;
                    busy3 = false;
                    cursorRow = 0;
                    cursorCol = 0;
                } else if (Display.isKeyDown(1024, false)) {
                    // Rows are clamped to 0..1 and columns to 0..2, so cursorRow * 3 + cursorCol
                    // always indexes one of the six cells of the board row.
                    cursorRow = (cursorRow > 0 ? (byte) (cursorRow - 1) : 0);
                } else if (Display.isKeyDown(2048, false)) {
                    cursorRow = (cursorRow <= 0 ? (byte) (cursorRow + 1) : 1);
                } else if (Display.isKeyDown(4096, false)) {
                    cursorCol = (cursorCol > 0 ? (byte) (cursorCol - 1) : 0);
                } else if (Display.isKeyDown(8192, false)) {
                    cursorCol = (cursorCol < 2 ? (byte) (cursorCol + 1) : 2);
                }
                // The board cell is overwritten before the inventory and scroll are updated, so
                // the board change is applied to the player in the same frame.
                if (exitRequested) {
                    board.cells[i7][cursorRow * 3 + cursorCol] = (short) localGemData.id;
                    Gem.attachTo(player, pendingDialog);
                    // The gem list may shrink after attaching, so the scroll position is
                    // recomputed from the new size before the next frame reads elementAt(cursor2 +
                    // scrollOffset).
                    updateScroll(player.gemLists[0].size());
                    player.applyBoard(board);
                    exitRequested = false;
                }
                int i8;
                int i9;
                int i10;
                int i11;
                // The six sockets are drawn as two rows of three; the second row sits at the
                // bottom of the popup, one slot height plus spacer plus 20 pixels above the bottom
                // edge.
                for (i8 = 0; i8 < 2; i8++) {
                    for (i9 = 0; i9 < 3; i9++) {
                        paramGraphics.drawImage(Images.slotFrame,
                                (Display.width - i5 >> 1) + 15 + i9 * (i5 / 3),
                                (Display.height - i6 >> 1) + 10 + i8
                                        * (i6 - Images.slotFrame.getHeight()
                                                - Images.socketRowSpacer.getHeight() - 20),
                                0);
                        if (board.cells[i7][i8 * 3 + i9] != -1) {
                            i10 = (Display.width - i5 >> 1) + 15 + i9
                                    * (i5 / 3) + 5;
                            i11 = (Display.height - i6 >> 1) + 10 + i8
                                    * (i6 - Images.slotFrame.getHeight()
                                            - Images.socketRowSpacer.getHeight() - 20) + 4;
                            // The gem strip holds five frames and socket icons use iconIndex - 9,
                            // so socketed gems are expected to have icon indexes 9 to 13.
                            Painter.drawIcon(paramGraphics, Images.gemIcons, i10, i11, Images.gemIcons.getWidth() / 5,
                                    Images.gemIcons.getHeight(), GemTable.find(board.cells[i7][i8 * 3 + i9]).iconIndex - 9);
                        }
                    }
                }
                // bounce is 1 on every fourth frame and 0 otherwise, nudging the two selection
                // corners outward and back.
                if (Display.frameTick % 4 == 0) {
                    if (bounce <= 0) {
                        bounce++;
                    }
                } else {
                    bounce = 0;
                }
                paramGraphics.drawImage(Images.selectCorner, (Display.width - i5 >> 1)
                        + 15 + cursorCol * (i5 / 3) - bounce,
                        (Display.height - i6 >> 1) + 10 + cursorRow
                                * (i6 - Images.slotFrame.getHeight() - Images.socketRowSpacer.getHeight() - 20),
                        0);
                i8 = Images.selectCorner.getWidth();
                i9 = Images.selectCorner.getHeight();
                i10 = (Display.width - i5 >> 1) + 15 + cursorCol * (i5 / 3)
                        + (Images.slotFrame.getWidth() - Images.selectCorner.getWidth()) + bounce;
                i11 = (Display.height - i6 >> 1) + 10 + cursorRow
                        * (i6 - Images.slotFrame.getHeight() - Images.socketRowSpacer.getHeight() - 20)
                        + (Images.slotFrame.getHeight() - Images.selectCorner.getHeight());
                // The second corner is the same image drawn with transform 3 at the opposite
                // corner of the slot, so the pair frames the selected socket.
                Painter.drawSprite(paramGraphics, Images.selectCorner, 0, 0, i8, i9, 3, i10, i11, 0);
            } else {
                // While no popup is open, critX follows the highlighted gem; that id then picks
                // the board row (via its type) once the popup opens.
                critX = (short) localGemData.id;
            }
        }
        renderMessage(paramGraphics);
    }

    private void drawLevelPanel(Graphics paramGraphics) {
        drawDetailFrame(paramGraphics, (short) 0, (short) 0);
        drawSlotFrames(paramGraphics);
        short i = (short) ((Display.width - (Images.listTile.getWidth() << 2) >> 1) + 5);
        short j = (short) (Display.height - (Images.headerBar.getHeight() >> 1)
                - Images.descriptionFrame.getHeight() + Images.scrollArrow.getHeight() + 13);
        short k;
        // Eight bars, two per skill: one behind the name and level line and one behind the
        // proficiency line.
        for (byte b2 = 0; b2 < 8; b2++) {
            paramGraphics.setColor(6398045);
            paramGraphics.fillRect(i + Images.slotFrame.getWidth() + 5,
                    j + 7 + b2 * ((Images.slotFrame.getHeight() >> 1) + 1),
                    (Images.listTile.getWidth() << 2) - Images.slotFrame.getWidth() - 15, 7);
        }
        for (byte b2 = 0; b2 < 4; b2 = (byte) (b2 + 1)) {
            Painter.drawIcon(paramGraphics, Images.skillIcons,
                    i + (Images.slotFrame.getWidth() - (Images.skillIcons.getWidth() >> 3) >> 1),
                    j + (Images.slotFrame.getHeight() + 2) * b2
                            + (Images.slotFrame.getHeight() - Images.skillIcons.getHeight() >> 1),
                    Images.skillIcons.getWidth() >> 3, Images.skillIcons.getHeight(), b2 << 1);
            Painter.drawText(paramGraphics, player.levels[b2],
                    i + Images.slotFrame.getWidth() + 5,
                    j - 1 + (b2 << 1) * ((Images.slotFrame.getHeight() >> 1) + 1) + 3,
                    15794061, 0);
            Painter.drawText(paramGraphics,
                    new StringBuffer(String.valueOf(player.skillLevels[b2])).append("级")
                            .toString(),
                    i + Images.slotFrame.getWidth() + 5 + 72,
                    j + (b2 << 1) * ((Images.slotFrame.getHeight() >> 1) + 1) + 3, 15794061, 0);
            Painter.drawText(paramGraphics, "熟练度", i + Images.slotFrame.getWidth() + 5,
                    j - 1 + ((b2 << 1) + 1) * ((Images.slotFrame.getHeight() >> 1) + 1) + 3,
                    15794061, 0);
            // experience needed for the next level differs per skill
            switch (b2) {
                case 0:
                    k = (short) ((player.skillLevels[0]
                            * player.skillLevels[0] << 1) + 5);
                    Painter.drawText(paramGraphics,
                            new StringBuffer(String.valueOf(player.skillExp[0])).append("/").append(k).toString(),
                            i + Images.slotFrame.getWidth() + 5 + 72,
                            j + 1 * ((Images.slotFrame.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
                case 1:
                    k = (short) ((player.skillLevels[1]
                            * player.skillLevels[1] << 1) + 10);
                    Painter.drawText(paramGraphics,
                            new StringBuffer(String.valueOf(player.skillExp[1])).append("/").append(k).toString(),
                            i + Images.slotFrame.getWidth() + 5 + 72,
                            j + 3 * ((Images.slotFrame.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
                case 2:
                    k = (short) ((player.skillLevels[2]
                            * player.skillLevels[2] << 1) + player.skillLevels[2] * 3);
                    Painter.drawText(paramGraphics,
                            new StringBuffer(String.valueOf(player.skillExp[2])).append("/").append(k).toString(),
                            i + Images.slotFrame.getWidth() + 5 + 72,
                            j + 5 * ((Images.slotFrame.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
                default:
                    k = (short) ((player.skillLevels[3]
                            * player.skillLevels[3] << 1) + (player.skillLevels[3] << 2));
                    Painter.drawText(paramGraphics,
                            new StringBuffer(String.valueOf(player.skillExp[3])).append("/").append(k).toString(),
                            i + Images.slotFrame.getWidth() + 5 + 72,
                            j + 7 * ((Images.slotFrame.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
            }
        }
        short s = (short) (Display.width - Images.descriptionFrame.getWidth() >> 1);
        k = (short) (j + (Images.slotFrame.getHeight() << 2) + 10 + (Images.scrollArrow.getHeight() << 1) + 23);
        short i2 = (short) (Images.descriptionFrame.getWidth() - 30);
        // In the level panel cursor2 indexes player.descriptions directly, with no scroll offset.
        String[] arrayOfString = Painter.wrapText(player.descriptions[cursor2],
                Display.textWidth, i2 - 10 - (Images.boxCorner.getWidth() << 1), true);
        short i3 = (short) ((TextMetrics.lineHeight() * 3 - 4) / TextMetrics.lineHeight());
        drawTextLines(paramGraphics, arrayOfString, s + Images.boxCorner.getWidth() + 19,
                k - 20, i2 - 7 - (Images.boxCorner.getWidth() << 1),
                i3 * TextMetrics.lineHeight() + 12);
        Painter.drawCursor(paramGraphics, Images.pointerAnimation,
                (Display.width - (Images.listTile.getWidth() << 2) >> 1) - 4,
                Display.height - (Images.headerBar.getHeight() >> 1) - Images.descriptionFrame.getHeight()
                        + Images.scrollArrow.getHeight() + 38 + (Images.slotFrame.getHeight() + 2) * cursor2,
                0, critY, false);
        advanceScroll(2, Images.pointerAnimation, (short) 0);
    }

    private void drawEquipPanel(Graphics paramGraphics) {
        drawDetailFrame(paramGraphics, (short) (cursor2 + scrollOffset),
                (short) player.gemLists[1].size());
        drawSlotFrames(paramGraphics);
        short i = (short) (Display.width - Images.descriptionFrame.getWidth() >> 1);
        short j = (short) (60 + (Images.scrollArrow.getHeight() << 1) + 23);
        short k = (short) (Images.descriptionFrame.getWidth() - 30);
        Images.scrollArrow.getHeight();
        if (player.gemLists[1].size() > 0) {
            Gem localGemData = (Gem) player.gemLists[1].elementAt(cursor2 + scrollOffset);
            Gem localGemEntry = GemTable.find(localGemData.id);
            String[] lines = Painter.wrapText(localGemEntry.description,
                    Display.textWidth, k - 10 - (Images.boxCorner.getWidth() << 1), true);
            short i2 = (short) ((TextMetrics.lineHeight() * 3 - 4) / TextMetrics.lineHeight());
            drawTextLines(paramGraphics, lines, i + Images.boxCorner.getWidth() + 19,
                    j + (Images.slotFrame.getHeight() << 2) + 12 + (Images.scrollArrow.getHeight() << 1) + 23 - 18,
                    k - 7 - (Images.boxCorner.getWidth() << 1), i2 * TextMetrics.lineHeight() + 12);
        }
        short n = (short) ((Display.width - (Images.listTile.getWidth() << 2) >> 1) + 5);
        short i1 = (short) (Display.height - (Images.headerBar.getHeight() >> 1) - Images.descriptionFrame.getHeight()
                + Images.scrollArrow.getHeight() + 13);
        for (byte b2 = 0; b2 < 4; b2++) {
            paramGraphics.setColor(6398045);
            paramGraphics.fillRect(n + Images.slotFrame.getWidth() + 5,
                    i1 + (Images.slotFrame.getHeight() + 2) * b2 + Images.slotFrame.getHeight()
                            - 14,
                    (Images.listTile.getWidth() << 2) - Images.slotFrame.getWidth() - 15, 7);
        }
        if (player.gemLists[1].size() > 0) {
            Vector localVector = player.gemLists[1];
            Images.listTile.getWidth();
            Images.slotFrame.getHeight();
            int i7 = Images.itemIcons.getHeight();
            int i8 = i1 + 4;
            int i9 = n - 10;
            i9 += 15;
            int i10 = localVector.size();
            // at most four rows are visible at once
            lastKey = (short) ((4 > i10) ? i10 : 4);
            for (int i13 = 0; i13 < lastKey; i13++) {
                // Rows are read at i13 + scrollOffset, so scrollOffset plus the visible rows must
                // not exceed the list size.
                Gem localGemData2 = (Gem) localVector.elementAt(i13 + scrollOffset);
                Painter.drawIcon(paramGraphics, Images.itemIcons, i9,
                        i8 + (i7 + 10) * i13, Images.itemIcons.getWidth() / 9,
                        Images.itemIcons.getHeight(), GemTable.find(localGemData2.id).iconIndex);
                Gem localGemEntry = GemTable.find(localGemData2.id);
                Painter.drawText(paramGraphics, localGemEntry.name, i9 + 35,
                        i8 + 4 + (Images.slotFrame.getHeight() + 2) * i13 + 3, 15794061, 0);
                // Only one gem in the equipment list is marked equipped: the one whose id equals
                // player.equippedId.
                if (player.equippedId == localGemEntry.id) {
                    Painter.drawText(paramGraphics, "(已装备)", i9 + 49 + 48,
                            i8 + 4 + (Images.slotFrame.getHeight() + 2) * i13 + 3, 15794061, 0);
                } else {
                    Painter.drawText(paramGraphics, "(未装备)", i9 + 49 + 48,
                            i8 + 4 + (Images.slotFrame.getHeight() + 2) * i13 + 3, 15794061, 0);
                }
                // The pointer is drawn only beside the row that matches cursor2, and its animation
                // frame advances only then.
                if (i13 == cursor2) {
                    Painter.drawCursor(paramGraphics, Images.pointerAnimation,
                            (Display.width - (Images.listTile.getWidth() << 2) >> 1) - 4,
                            Display.height - (Images.headerBar.getHeight() >> 1) - Images.descriptionFrame.getHeight()
                                    + Images.scrollArrow.getHeight() + 38
                                    + (Images.slotFrame.getHeight() + 2) * cursor2,
                            0, critY, false);
                    advanceScroll(2, Images.pointerAnimation, (short) 0);
                }
            }
        }
        if (popupActive == 1) {
            drawAttrNames(paramGraphics, attrNames, oldX, n + (k >> 1), i1 + 4 + 19 * cursor2);
        }
    }

    private static void drawSlotFrames(Graphics paramGraphics) {
        short i = (short) ((Display.width - (Images.listTile.getWidth() << 2) >> 1)
                + 5);
        short j = (short) (Display.height - (Images.headerBar.getHeight() >> 1)
                - Images.descriptionFrame.getHeight() + Images.scrollArrow.getHeight() + 13);
        for (byte b2 = 0; b2 < 4; b2++) {
            paramGraphics.drawImage(Images.slotFrame, i,
                    j + (Images.slotFrame.getHeight() + 2) * b2,
                    0);
        }
    }

    /**
     * Draws the scroll arrows, the bordered list area and the description box; paramInt1 is the
     * absolute selected index and paramInt2 the list length.
     */
    private void drawDetailFrame(Graphics paramGraphics, short paramInt1,
            short paramInt2) {
        short i = (short) (Display.width - Images.scrollArrow.getWidth() >> 1);
        short j = (short) (Display.height - (Images.headerBar.getHeight() >> 1)
                - Images.descriptionFrame.getHeight() - 2);
        short k = (short) (Images.listTile.getWidth() << 2);
        short m = (short) ((Images.slotFrame.getHeight() << 2) + 10);
        // Every third frame bounce flips between 0 and 1 and moves the arrows; on the other frames
        // it keeps its value.
        if (Display.frameTick % 3 == 0) {
            byte b2;
            if (bounce <= 0) {
                bounce = (b2 = (byte) (bounce + 1));
            } else {
                b2 = 0;
            }
            bounce = b2;
        }
        // scroll arrows are shown only when the list has five or more entries
        if ((paramInt1 == 0) && (paramInt2 >= 5)) {
            Painter.drawSprite(paramGraphics, Images.scrollArrow, 0, 0, Images.scrollArrow.getWidth(),
                    Images.scrollArrow.getHeight(), 1,
                    i, j + m + Images.scrollArrow.getHeight() + 18 + bounce,
                    0);
        } else if ((paramInt1 == paramInt2 - 1) && (paramInt2 >= 5)) {
            paramGraphics.drawImage(Images.scrollArrow, i, j + 8 - bounce,
                    0);
        } else if ((paramInt1 > 0) && (paramInt1 < paramInt2 - 1) && (paramInt2 >= 5)) {
            paramGraphics.drawImage(Images.scrollArrow, i, j + 8 - bounce,
                    0);
            Painter.drawSprite(paramGraphics, Images.scrollArrow, 0, 0, Images.scrollArrow.getWidth(),
                    Images.scrollArrow.getHeight(), 1,
                    i, j + m + Images.scrollArrow.getHeight() + 18 + bounce,
                    0);
        }
        short n = (short) (Display.width - k >> 1);
        paramGraphics.setColor(2911016);
        paramGraphics.drawRect(n, j + Images.scrollArrow.getHeight() + 13, k, m);
        paramGraphics.setColor(6398045);
        paramGraphics.drawRect(n + 1, j + Images.scrollArrow.getHeight() + 13 + 1,
                k - 2, m - 2);
        paramGraphics.setColor(10148246);
        paramGraphics.fillRect(n + 2, j + Images.scrollArrow.getHeight() + 13 + 2,
                k - 3, m - 3);
        short i1 = (short) (Display.width - Images.descriptionFrame.getWidth() >> 1);
        short i2 = (short) (Images.descriptionFrame.getWidth() - 30);
        drawBeveledBox(paramGraphics, (short) (i1 + 14),
                (short) (j + m + (Images.scrollArrow.getHeight() << 1) + 20), i2,
                (short) (Display.height
                        - (j + m + (Images.scrollArrow.getHeight() << 1) + 25) - 44));
    }

    /**
     * Fills the box, then tiles the edge image down both sides and along the top and bottom, and
     * finally draws the four corners with flip transforms on top.
     */
    private static void drawBeveledBox(Graphics paramGraphics, short paramInt1,
            short paramInt2, short paramInt3, short paramInt4) {
        paramGraphics.setColor(14283478);
        paramGraphics.fillRect(paramInt1 + 5, paramInt2, paramInt3 - 10, paramInt4);
        // The tile counts round down and the loops run inclusively, so one extra tile covers any
        // remainder; the corners drawn afterwards hide the overlap.
        byte b = (byte) ((paramInt4 - (Images.boxCorner.getHeight() << 1)
                + 2) / Images.boxEdge.getWidth());
        for (byte b2 = 0; b2 <= b; b2++) {
            Painter.drawSprite(paramGraphics, Images.boxEdge, 0, 0, Images.boxEdge.getWidth(),
                    Images.boxEdge.getHeight(), 4,
                    paramInt1 + 3,
                    paramInt2 + Images.boxCorner.getHeight() + b2 * Images.boxEdge.getWidth(),
                    0);
            Painter.drawSprite(paramGraphics, Images.boxEdge, 0, 0, Images.boxEdge.getWidth(),
                    Images.boxEdge.getHeight(), 4,
                    paramInt1 + paramInt3 - 5,
                    paramInt2 + Images.boxCorner.getHeight() + b2 * Images.boxEdge.getWidth(),
                    0);
        }
        b = (byte) ((paramInt3 - 10 - (Images.boxCorner.getWidth() << 1))
                / Images.boxEdge.getWidth() + 1);
        for (byte b2 = 0; b2 <= b; b2++) {
            paramGraphics.drawImage(Images.boxEdge,
                    paramInt1 + Images.boxCorner.getWidth()
                            + b2 * Images.boxEdge.getWidth(),
                    paramInt2, 0);
            Painter.drawSprite(paramGraphics, Images.boxEdge, 0, 0, Images.boxEdge.getWidth(),
                    Images.boxEdge.getHeight(), 3,
                    paramInt1 + Images.boxCorner.getWidth()
                            + b2 * Images.boxEdge.getWidth(),
                    paramInt2 + paramInt4 - 1, 0);
        }
        paramGraphics.drawImage(Images.boxCorner, paramInt1, paramInt2,
                0);
        Painter.drawSprite(paramGraphics, Images.boxCorner, 0, 0, Images.boxCorner.getWidth(),
                Images.boxCorner.getHeight(), 2,
                paramInt3 + paramInt1 - Images.boxCorner.getWidth() + 2, paramInt2,
                0);
        Painter.drawSprite(paramGraphics, Images.boxCorner, 0, 0, Images.boxCorner.getWidth(),
                Images.boxCorner.getHeight(), 1,
                paramInt1, paramInt2 - 5 + paramInt4, 0);
        Painter.drawSprite(paramGraphics, Images.boxCorner, 0, 0, Images.boxCorner.getWidth(),
                Images.boxCorner.getHeight(), 3,
                paramInt3 + paramInt1 - Images.boxCorner.getWidth() + 2,
                paramInt2 - 5 + paramInt4, 0);
    }

    /**
     * Moves critY to the next animation frame every paramInt1 frames and wraps it to 0 after the
     * last frame.
     */
    private void advanceScroll(int paramInt1, Animation paramAnimation,
            short paramInt2) {
        if (Display.frameTick % paramInt1 == 0) {
            if (critY < Animation.length(paramAnimation,
                    paramInt2)
                    - 1) {
                critY++;
                return;
            }
            critY = 0;
        }
    }
}
