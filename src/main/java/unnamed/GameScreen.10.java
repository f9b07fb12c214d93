package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Drawable {

    public static GameScreen instance;
    public static Player player;
    public static Actor creature;
    public static byte state;
    public static Vector buttons = new Vector();
    private static Vector spare = new Vector();
    public static Vector buffList;
    private short frameCount;
    private static byte mode;
    private Vector[] pageLists;
    private static byte actionState;
    private static short lastKey;
    private static byte bossFlag;
    private short screenPanelW = 484;
    private short screenPanelH = 260;
    private static String[] helpLines;
    private static short helpVisible;
    private static short gridSize;
    private static String[] descTable;
    public static short cameraX2;
    public static short cameraY2;
    private byte dialogState;
    private String dialogText;
    private String[] itemNames;
    private String[] shopItemDescs;
    public static boolean isPaused;
    private short critY;
    private short[][] spawnTable;
    private short[][] hitboxTable;
    private byte bounce;
    private static byte armorType;
    private byte shieldType;
    private short shake;
    private short shakeDecay;
    private boolean isGuarded;

    /**
     * Draws the ornament frame and the two side buttons. The top icon depends on state and
     * bossFlag and the bottom icon is always back. Nothing is drawn while paused.
     */
    private static void drawBackdrop(Graphics graphics) {
        if (isPaused) {
            return;
        }
        // The ornament layout is centred on a fixed 214 by 261 area, so the offsets below only
        // line up with art of those sizes.
        short centerX = (short) ((MainCanvas.screenWidth - 214) >> 1);
        short centerY = (short) ((MainCanvas.screenHeight - 261) >> 1);
        graphics.drawImage(Images.edgeOrnament, (centerX - Images.edgeOrnament.getWidth()), (centerY + Images.edgeOrnament.getWidth()) - 22, 0);
        Draw.drawRegion(graphics, Images.edgeOrnament, 0, 0, Images.edgeOrnament.getWidth(), Images.edgeOrnament.getHeight(), 2, ((centerX - (Images.edgeOrnament.getWidth() << 1)) - 5) - Images.edgeOrnament.getHeight() + 30, (centerY + Images.edgeOrnament.getWidth()) - 22, 0);
        Draw.drawRegion(graphics, Images.edgeOrnament, 0, 0, Images.edgeOrnament.getWidth(), Images.edgeOrnament.getHeight(), 4, (centerX - Images.edgeOrnament.getWidth() - 5) - Images.edgeOrnament.getHeight() + 17, ((centerY + Images.edgeOrnament.getWidth()) + Images.edgeOrnament.getHeight()) - 34, 0);
        Draw.drawRegion(graphics, Images.edgeOrnament, 0, 0, Images.edgeOrnament.getWidth(), Images.edgeOrnament.getHeight(), 7, (centerX - Images.edgeOrnament.getWidth() - 5) - Images.edgeOrnament.getHeight() + 17, centerY - 12, 0);
        // The top button slot is hidden when bossFlag is 3 and in states 6 and 7, while the bottom
        // slot at y 134 is always drawn.
        if (bossFlag != 3 && state != 6 && state != 7) {
            graphics.drawImage(Images.buttonBackground, 472, 81, 0);
        }
        graphics.drawImage(Images.buttonBackground, 472, 134, 0);
        l1:
        {
            switch (state) {
				case 3:
				l2:
				{
					switch (bossFlag) {
						case 0:
						// Each icon is centred in the button background by halving the size
						// difference; e.g. a 40 wide background and a 24 wide icon give an x of
						// 472 + 8.
						graphics.drawImage(Images.buttonIconStart, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconStart.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconStart.getHeight() >> 1), 0);
						break l2;
						
						case 1:
						if (actionState == 1) {
							graphics.drawImage(Images.buttonIconConfirm, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconConfirm.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconConfirm.getHeight() >> 1), 0);
						} else {
							graphics.drawImage(Images.buttonIconNext, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconNext.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconNext.getHeight() >> 1), 0);
						}
						break l2;
						
						case 2:
						case 4:
						graphics.drawImage(Images.buttonIconConfirm, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconConfirm.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconConfirm.getHeight() >> 1), 0);
						break l2;
						
						default:
						break l2;
					}
				}
				// Whatever icon the boss sub-state drew, this leaves the whole icon block, so
				// state 3 never gets the default icon at the bottom.
				break l1;
				
				case 5:
				// In state 5 with mode -1, a nonzero actionState shows the use icon; actionState 0
				// leaves the switch and takes the default icon instead.
				if (mode == -1) {
					if (actionState != 0) {
						graphics.drawImage(Images.buttonIconUse, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconUse.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconUse.getHeight() >> 1), 0);
						break l1;
					}
					// falls through to the default icon below
					break;
				}
				graphics.drawImage(Images.buttonIconConfirm, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconConfirm.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconConfirm.getHeight() >> 1), 0);
				break l1;
				
				case 8:
				case 15:
				graphics.drawImage(Images.buttonIconConfirm, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconConfirm.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconConfirm.getHeight() >> 1), 0);
				break l1;
				
				// State 36 has no icon of its own, so it breaks out of the switch and reaches the
				// default icon draw below it.
				case 36:
				break;
				
				// States without a case draw no top icon at all, though the back icon is still
				// drawn.
				default:
				break l1;
			}
            graphics.drawImage(Images.buttonIconDefault, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconDefault.getWidth() >> 1), 81 + (Images.buttonBackground.getHeight() - Images.buttonIconDefault.getHeight() >> 1), 0);
        }
        graphics.drawImage(Images.buttonIconBack, 472 + (Images.buttonBackground.getWidth() - Images.buttonIconBack.getWidth() >> 1), 134 + (Images.buttonBackground.getHeight() - Images.buttonIconBack.getHeight() >> 1), 0);
    }

    private void drawMapLayer(Graphics graphics) {
        graphics.drawImage(Images.mapBackground, 0, 0, 0);
        // The count is cast to byte, so a table longer than 127 rows would wrap to a negative
        // count and no nodes would be drawn.
        int n = (byte) this.spawnTable.length;
        for (int i = 0; i < n; i++) {
            // The node sheet holds 8 frames stacked vertically, and frame i is used for node i, so
            // there can be at most 8 nodes.
            Draw.drawFrame(graphics, Images.mapNodes, this.spawnTable[i][0], this.spawnTable[i][1], Images.mapNodes.getWidth(), Images.mapNodes.getHeight() >> 3, (byte) i);
            // Every Effect instance is checked, so a node marked by several instances gets its
            // marker drawn several times on the same spot.
            for (byte j = 0; j < (byte) Effect.instances.length; j = (byte) (j + 1)) {
                if (Effect.instances[j].nodeStates[i].marked) {
                    // The marker sits horizontally centred on the node and just below half of one
                    // frame height (sheet height >> 4).
                    Draw.drawAnimFrame(graphics, Images.nodeMarker, this.spawnTable[i][0] + (Images.mapNodes.getWidth() >> 1), this.spawnTable[i][1] + (Images.mapNodes.getHeight() >> 4) + 4, 0, this.critY, false);
                }
            }
        }
        advanceScroll(1, Images.nodeMarker, (short) 0);
        // cursor arrows bob between offset 0 and 1 every other frame
        if (MainCanvas.tick % 2 == 0) {
            // bounce only takes the values 0 and 1 and changes every second tick, so the arrows
            // move one pixel in and out.
            this.bounce = this.bounce <= 0?++this.bounce:0;
        }
        // The two arrows move in opposite directions, left arrow leftward and right arrow
        // rightward, so they spread apart and close together.
        graphics.drawImage(Images.cursorArrow, this.screenPanelW - 5 - this.bounce, this.screenPanelH - 2, 0);
        Draw.drawRegion(graphics, Images.cursorArrow, 0, 0, Images.cursorArrow.getWidth(), Images.cursorArrow.getHeight(), 3, this.screenPanelW + Images.mapNodes.getWidth() + 4 + this.bounce, this.screenPanelH + (Images.mapNodes.getHeight() >> 3) + 1, 40);
        graphics.drawImage(Images.softKeyPanel, 0, MainCanvas.screenHeight - Images.softKeyPanel.getHeight(), 0);
        // The soft key label sheet holds 4 frames stacked vertically; frame 0 is the left key and
        // frame 1 the right key.
        Draw.drawFrame(graphics, Images.softKeyLabels, (Images.softKeyPanel.getWidth() - Images.softKeyLabels.getWidth()) >> 1, MainCanvas.screenHeight - (Images.softKeyLabels.getHeight() >> 2) - 3, Images.softKeyLabels.getWidth(), Images.softKeyLabels.getHeight() >> 2, (byte) 0);
        graphics.drawImage(Images.softKeyPanel, MainCanvas.screenWidth - Images.softKeyPanel.getWidth(), MainCanvas.screenHeight - Images.softKeyPanel.getHeight(), 0);
        Draw.drawFrame(graphics, Images.softKeyLabels, (MainCanvas.screenWidth - Images.softKeyPanel.getWidth()) + ((Images.softKeyPanel.getWidth() - Images.softKeyLabels.getWidth()) >> 1), MainCanvas.screenHeight - (Images.softKeyLabels.getHeight() >> 2) - 3, Images.softKeyLabels.getWidth(), Images.softKeyLabels.getHeight() >> 2, (byte) 1);
        if (MainCanvas.debug) {
            // Hitbox rows are x, y, width, height, drawn as outlines only in debug mode.
            for (int i = 0; i < this.hitboxTable.length; i++) {
                graphics.drawRect(this.hitboxTable[i][0], this.hitboxTable[i][1], this.hitboxTable[i][2], this.hitboxTable[i][3]);
            }
        }
        renderMessage(graphics);
    }

    public static void drawStatPanel(Graphics graphics) {
        // Centres a cameraX2 by cameraY2 window on screen; cameraX2 and cameraY2 are used here as
        // the panel size, not as a camera position.
        short cx = (short) ((MainCanvas.screenWidth - cameraX2) >> 1);
        short cy = (short) ((MainCanvas.screenHeight - cameraY2) >> 1);
        if (state == 6) {
            drawBackdrop(graphics);
        }
        if (state == 41) {
            if (MainCanvas.tick % 3 == 0) {
                // armorType steps 0 to 2 and back to 0 every third tick, so the side arrows wobble
                // 2 pixels outward.
                armorType = armorType < 2?(byte) (armorType + 2):0;
            }
            graphics.drawImage(Images.sideArrow, ((cx - 10) - Images.sideArrow.getWidth()) - armorType, (MainCanvas.screenHeight - Images.sideArrow.getHeight()) >> 1, 0);
            Draw.drawRegion(graphics, Images.sideArrow, 0, 0, Images.sideArrow.getWidth(), Images.sideArrow.getHeight(), (byte) 2, cx + cameraX2 + 10 + armorType, (MainCanvas.screenHeight - Images.sideArrow.getHeight()) >> 1, (byte) 0);
        }
        drawWindow(graphics, cx, cy, cameraX2, cameraY2, false, true);
        graphics.setColor(0);
        graphics.drawString(descTable[0], MainCanvas.screenWidth >> 1, cy + 10, 17);
		
        graphics.drawString(descTable[1], MainCanvas.screenWidth >> 1, cy + 10 + MainCanvas.lineHeight + (MainCanvas.lineHeight / 3), 17);
		
        short camX = (short) (cx + ((cameraX2 - 54) >> 1));
        short camY = (short) ((cy + 10 + (MainCanvas.lineHeight << 1)) + (MainCanvas.lineHeight / 3) + 52);
        // Draws five signal-style bars, each 12 px further right and 8 px taller, e.g. bar 4 is 47
        // px tall. Bars below Stats.level are filled, the rest are outlined only.
        for (int i = 0; i < 5; i++) {
            if (i < Stats.level) {
                // The fill uses the colour last set, black from above or from the previous
                // outline, so filled bars are black.
                graphics.fillRect(camX + (i * 12), (camY - 15) - (i * 8), 6, 15 + (i * 8));
            }
			graphics.setColor(0);
            graphics.drawRect(camX + (i * 12), (camY - 15) - (i * 8), 6, 15 + (i * 8));
        }
        graphics.setColor(16711680);
        // The centring uses charWidth times length, which assumes fixed-width glyphs in
        // descTable[2].
        graphics.drawString(descTable[2], camX + ((cameraX2 - (descTable[2].length() * MainCanvas.charWidth)) >> 1), camY + 5, 17);
    }

    public static void drawListPanel(Graphics graphics) {
        short cx = (short) ((MainCanvas.screenWidth - cameraX2) >> 1);
        short cy = (short) ((MainCanvas.screenHeight - cameraY2) >> 1);
        if (state == 7) {
            drawBackdrop(graphics);
        }
        if (state == 42 || state == 43) {
            if (MainCanvas.tick % 3 == 0) {
                armorType = armorType < 2?(byte) (armorType + 2):0;
            }
            graphics.drawImage(Images.sideArrow, ((cx - 10) - Images.sideArrow.getWidth()) - armorType, (MainCanvas.screenHeight - Images.sideArrow.getHeight()) >> 1, 0);
            Draw.drawRegion(graphics, Images.sideArrow, 0, 0, Images.sideArrow.getWidth(), Images.sideArrow.getHeight(), (byte) 2, (cx + cameraX2) + 10 + armorType, (MainCanvas.screenHeight - Images.sideArrow.getHeight()) >> 1, (byte) 0);
        }
        drawWindow(graphics, cx, cy, cameraX2, cameraY2, false, true);
		
        graphics.setColor(0);
        short visible = helpVisible;
        // Shows helpVisible lines starting at gridSize; gridSize + helpVisible must not go past
        // the end of helpLines.
        for (int i = 0; i < visible; i++) {
            graphics.drawString(helpLines[gridSize + i], cx + 12, (cy + 12) + (i * MainCanvas.lineHeight), 0);
        }
    }

    private void drawDialogBox(Graphics graphics) {
        drawBackdrop(graphics);
        short originX = (short) ((MainCanvas.screenWidth - cameraX2) >> 1);
        short originY = (short) (((MainCanvas.screenHeight + 40) - cameraY2) - 20 >> 1);
        drawBottomBar(graphics);
		
        short panelX = (short) ((MainCanvas.screenWidth - 164) >> 1);
        graphics.setColor(2911016);
        graphics.drawRect(panelX, (originY + Images.titleBar.getHeight()) + 13, 164, 130);
        graphics.setColor(6398045);
        graphics.drawRect(panelX + 1, ((originY + Images.titleBar.getHeight()) + 13) + 1, 162, 128);
        graphics.setColor(10148246);
        graphics.fillRect(panelX + 2, ((originY + Images.titleBar.getHeight()) + 13) + 2, 161, 127);
        short ownerX = (short) ((MainCanvas.screenWidth - Images.dialogPanel.getWidth()) >> 1);
        drawBeveledBox(graphics, (short) (ownerX + 14), (short) (originY + Images.titleBar.getHeight() + 123 + (Images.titleBar.getHeight() << 1)), (short) 184,
                (short) (MainCanvas.screenHeight - (173 + (Images.titleBar.getHeight() << 1) + 25) - 80));
		
        // The measured width is discarded, so this call has no effect on the layout.
        MainCanvas.font.stringWidth(this.dialogText);
        short sliderY = (short) (originY + 4);
        Draw.drawOutlinedString(graphics, this.dialogText, ownerX + ((Images.dialogPanel.getWidth() - 50) >> 1), sliderY - 6, 16777215, 8402486);
        short baseItemY = (short) (sliderY + (MainCanvas.lineHeight + (MainCanvas.lineHeight >> 1)));
        for (int i = 0; i < itemNames.length; i++) {
            if (i == dialogState) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(0);
            }
			
            // Each item name is centred in the cameraX2 wide panel, and the row for dialogState is
            // drawn in red.
            short itemX = (short) (originX + ((cameraX2 - MainCanvas.font.stringWidth(itemNames[i])) >> 1));
            graphics.drawString(itemNames[i], itemX, baseItemY - 2 + i * (MainCanvas.lineHeight + 10), 0);
        }
        short boundY = (short) (MainCanvas.screenHeight - (Images.softKeyPanel.getHeight() >> 1) - Images.dialogPanel.getHeight() - 2 + Images.titleBar.getHeight() + 13
                + ((Images.listRow.getHeight() << 2) + 10) + (Images.titleBar.getHeight() << 1) + 23);
        short clipX = (short) ((MainCanvas.screenWidth - Images.dialogPanel.getWidth()) >> 1);
        short clipWidth = (short) (Images.dialogPanel.getWidth() - 30);
        // The description index is dialogState, so shopItemDescs needs an entry for every item
        // name.
        String[] lines = Draw.wrapText(this.shopItemDescs[this.dialogState], MainCanvas.font, clipWidth - 10 - (Images.windowCorner.getWidth() << 1), true);
        // Three line heights minus 4, divided by one line height, gives 2 for any line height
        // above 4.
        short lineCount = (short) ((Font.lineHeight() * 3 - 4) / Font.lineHeight());
		
        drawScrollText(graphics, lines, clipX + Images.windowCorner.getWidth() + 20, boundY - 20, clipWidth - 8 - (Images.windowCorner.getWidth() << 1), lineCount * Font.lineHeight() + 12);
        renderMessage(graphics);
    }

    private static void drawWindow(Graphics graphics, short x, short y, short w, short h, boolean showLeft, boolean showRight) {
        graphics.setColor(14283478);

        graphics.fillRect(x + 5, y, (w - 10), h);
		
        if (showLeft) {
            graphics.drawImage(Images.windowButton, x + 9, (y + h) - Images.windowButton.getHeight() - 3, 0);
            Draw.drawButtonFrame(graphics, Images.softKeyLabels, (x + 9) + ((Images.windowButton.getWidth() - Images.softKeyLabels.getWidth()) >> 1), ((y + h) - Images.windowButton.getHeight() - 5) + ((Images.windowButton.getHeight() - (Images.softKeyLabels.getHeight() >> 2)) >> 1), Images.softKeyLabels.getWidth(), Images.softKeyLabels.getHeight() >> 2, (byte) 0);
        }
        if (showRight) {
            graphics.drawImage(Images.windowButton, (x + w) - Images.windowButton.getWidth() - 7, (y + h) - Images.windowButton.getHeight() - 3, 0);
            Draw.drawButtonFrame(graphics, Images.softKeyLabels, (x + w) - Images.windowButton.getWidth() - 2, ((y + h) - Images.windowButton.getHeight() - 5) + ((Images.windowButton.getHeight() - (Images.softKeyLabels.getHeight() >> 2)) >> 1), Images.softKeyLabels.getWidth(), Images.softKeyLabels.getHeight() >> 2, (byte) 1);
        }
        // The byte cast limits the edge tile count to 127. The loop uses <= so one extra tile is
        // drawn to cover the remainder, which the corners then overdraw.
        int rows = (byte) ((((h - (Images.windowCorner.getHeight() << 1)) + 2)) / Images.windowEdge.getWidth());
        for (int i = 0; i <= rows; i++) {
            Draw.drawRegion(graphics, Images.windowEdge, 0, 0, Images.windowEdge.getWidth(), Images.windowEdge.getHeight(), (byte) 4, x + 3, y + Images.windowCorner.getHeight() + (i * Images.windowEdge.getWidth()), (byte) 0);
            Draw.drawRegion(graphics, Images.windowEdge, 0, 0, Images.windowEdge.getWidth(), Images.windowEdge.getHeight(), (byte) 4, (x + w) - 5, y + Images.windowCorner.getHeight() + (i * Images.windowEdge.getWidth()), (byte) 0);
        }
        int cols = (byte) (((w - 10) - (Images.windowCorner.getWidth() << 1)) / Images.windowEdge.getWidth() + 1);
        for (int j = 0; j <= cols; j++) {
            graphics.drawImage(Images.windowEdge, x + Images.windowCorner.getWidth() + (j * Images.windowEdge.getWidth()), y, 0);
            Draw.drawRegion(graphics, Images.windowEdge, 0, 0, Images.windowEdge.getWidth(), Images.windowEdge.getHeight(), (byte) 3, x + Images.windowCorner.getWidth() + (j * Images.windowEdge.getWidth()), (y + h) - 1, (byte) 0);
        }
        // The corners are drawn last so they sit over the ends of the edge tiles.
        graphics.drawImage(Images.windowCorner, x, y, 0);
        Draw.drawRegion(graphics, Images.windowCorner, 0, 0, Images.windowCorner.getWidth(), Images.windowCorner.getHeight(), (byte) 2, (x + w) - Images.windowCorner.getWidth() + 2, y, (byte) 0);
        Draw.drawRegion(graphics, Images.windowCorner, 0, 0, Images.windowCorner.getWidth(), Images.windowCorner.getHeight(), (byte) 1, x, (y + h) - 5, (byte) 0);
        Draw.drawRegion(graphics, Images.windowCorner, 0, 0, Images.windowCorner.getWidth(), Images.windowCorner.getHeight(), (byte) 3, (x + w) - Images.windowCorner.getWidth() + 2, (y + h) - 5, (byte) 0);
    }

    /**
     * Scrolling only runs while isGuarded is set. Each start also resets the delay and the offset.
     */
    private void startScroll(boolean flag) {
        this.isGuarded = true;
        resetScroll();
    }

    private void resetScroll() {
        this.shake = 0;
        // shieldType is the delay before scrolling starts, falling by 4 per frame, so 20 gives 5
        // frames of still text.
        this.shieldType = 20;
    }

    private void drawScrollText(Graphics graphics, String[] lines, int clipX, int clipY, int clipW, int clipH) {
        graphics.setClip(clipX, clipY, clipW, clipH);
        graphics.setColor(0);
        int lineCount = lines.length;
        // text taller than the clip scrolls upward after a short delay, then restarts from below
        if (lineCount * Font.lineHeight() > clipH && this.isGuarded) {
            if (this.shieldType > 0) {
                this.shieldType -= 4;
                if (this.shieldType <= 0) {
                    // Once the delay runs out, the full text height becomes the point at which the
                    // scroll offset wraps.
                    this.shakeDecay = (short) (lineCount * Font.lineHeight());
                }
                drawTextLines(graphics, lines, clipX, clipY, 0, 20, true);
            } else {
                this.shake += 2;
                drawTextLines(graphics, lines, clipX, clipY - this.shake, 0, 20, true);
                if (this.shake > this.shakeDecay) {
                    // After all the text has scrolled past, the offset restarts at minus the clip
                    // height, so the text comes back in from below the clip.
                    this.shake = (short) (0 - clipH);
                }
            }
        } else {
            drawTextLines(graphics, lines, clipX, clipY, 0, 20, true);
        }
        // The clip has to be reset, or everything drawn later would be cut to the text box.
        Draw.resetClip(graphics);
    }

    /**
     * The anchor, align and clip arguments are ignored; lines are always drawn with anchor 20, one
     * line height apart.
     */
    private static void drawTextLines(Graphics graphics, String[] lines, int x, int y, int anchor, int align, boolean clip) {
        graphics.setColor(0);
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            Draw.drawText(graphics, lines[i], x, y + (i * Font.lineHeight()), 20, true);
        }
    }

    private static void drawChoiceList(Graphics graphics, String[] labels, int selected, int x, int y) {
        short boxWidth = 50;
        int lineCount = labels.length;
        // The box is a fixed 50 px wide and has 5 px of padding above and below the rows.
        short boxHeight = (short) ((lineCount * MainCanvas.lineHeight) + 10);
        graphics.setColor(16184005);

        graphics.fillRect(x, y, boxWidth, boxHeight);
		
        graphics.setColor(7228437);
        graphics.drawRect(x, y, boxWidth, boxHeight);
        graphics.setColor(14924650);
        graphics.drawRect(x + 1, y + 1, boxWidth - 2, boxHeight - 2);
        graphics.setColor(7228437);
        graphics.drawRect(x + 2, y + 2, boxWidth - 4, boxHeight - 4);
        for (short i = 0; i < lineCount; i = (short) (i + 1)) {
            if (i == selected) {
                graphics.setColor(7228437);
                graphics.fillRect(x + 4, y + 5 + (i * MainCanvas.lineHeight), 42, MainCanvas.lineHeight);
            }
			graphics.setColor(0xffffff);
            // Labels are centred in the 50 px box width, no matter what boxWidth holds.
            Draw.drawStyledString(graphics, labels[i], x + ((50 - MainCanvas.font.stringWidth(labels[i])) >> 1), y + 5 + (i * MainCanvas.lineHeight), 15794061, 0, 0, MainCanvas.font);
        }
    }

    private void drawItemRows(Graphics graphics, Vector itemList, int selected, int goldLabel, int listStartY, int x, int y, int w, int h, int rowH) {
        // A null or empty list shows only the no-items text.
        if (itemList == null || itemList.size() <= 0) {
            graphics.setColor(0);
            graphics.drawString("无物品", (x + (w >> 1)), y + (h >> 1) - (MainCanvas.lineHeight >> 1), 17);
            return;
        }
        byte leftPad = 15;
        x += leftPad;
        int size = itemList.size();
        // lastKey keeps the number of rows drawn, at most 5. The list must hold listStartY plus
        // that many elements, or elementAt throws.
        lastKey = size > 5?(short) 5:(short) size;
        short iconW = (short) ImageBank.iconSheet(0).getWidth();
        short iconH = (short) ImageBank.iconSheet(0).getHeight();
        for (int i = 0; i < lastKey; i = (short) (i + 1)) {
            Item3 item3 = (Item3) itemList.elementAt(i + listStartY);
            // The hundreds digit of the id picks the sheet. 0 is a static icon sheet of 14 frames,
            // and 1 is an animation indexed by id minus 100. Other ids get no icon.
            switch (item3.id / 100) {
            case 0:
                Draw.drawFrame(graphics, ImageBank.iconSheet(item3.id / 100), x - 1, y + rowH * i, iconW / 14, iconH, ItemTable.lookup(item3.id).iconFrame);
                break;

            case 1:
                Draw.drawAnimFrame(graphics, ImageBank.animationSheet(item3.id / 100), x - 1, y + rowH * i, item3.id - 100, critY, false);
                advanceScroll(2, ImageBank.animationSheet(item3.id / 100), (short) (item3.id - 100));
                break;
            }
            Item3 temp = ItemTable.lookup(item3.id);
			
            graphics.setColor(temp.red, temp.green, temp.blue);
			
            if (state == 5) {
                // On the last page in state 5 the right column shows the item value, on other
                // pages it shows the player's count of that item.
                if (actionState == pageLists.length - 1) {
                    Font.drawString(graphics, temp.name, ((x - 2) + iconW / 14) + 2, (y + 4) + (iconH - MainCanvas.lineHeight >> 1) + rowH * i, 0);
                    String s = (new StringBuffer()).append(temp.value).toString();
                    // The number is right aligned with a fixed 12 px per digit, so wider glyphs
                    // would push it past the column edge.
                    Font.drawString(graphics, s, ((x + 2) - 20 + w) - 5 - s.length() * 12, (y + 3) + (iconH - MainCanvas.lineHeight >> 1) + rowH * i, 0);
                } else {
                    Font.drawString(graphics, temp.name, ((x - 2) + iconW / 14) + 2, (y + 4) + (iconH - MainCanvas.lineHeight >> 1) + rowH * i, 0);
                    String s = (new StringBuffer()).append(Player.itemCount(temp.id)).toString();
                    Font.drawString(graphics, s, ((x + 2) - 20 + w) - 5 - s.length() * 12, (y + 3) + (iconH - MainCanvas.lineHeight >> 1) + rowH * i, 0);
                }
                if (i == selected) {
                    // The pointer row step uses iconH instead of rowH, so it only lines up with
                    // the row when the two are equal.
                    Draw.drawAnimFrame(graphics, Images.listPointer, x - 10, (y + 20 + iconH * i) + (iconH - Images.pointerFrame.getHeight() >> 1), 0, critY, false);
                    advanceScroll(2, Images.listPointer, (short) 0);
                }
            } else {
                Font.drawString(graphics, temp.name, ((x - 2) + iconW / 14) + 2, (y + 4) + (iconH - MainCanvas.lineHeight >> 1) + rowH * i, 0);
                // Outside state 5 the right column shows the quantity stored on the list entry,
                // not a table value.
                String s = (new StringBuffer()).append(item3.quantity).toString();
                Font.drawString(graphics, s, ((x + 2) - 20 + w) - 10 - s.length() * 12, (y + 3) + (iconH - MainCanvas.lineHeight >> 1) + rowH * i, 0);
                if (i == selected) {
                    Draw.drawAnimFrame(graphics, Images.listPointer, x - 10, (y + 20 + iconH * i) + (iconH - Images.pointerFrame.getHeight() >> 1), 0, critY, false);
                    advanceScroll(2, Images.listPointer, (short) 0);
                }
            }
        }
    }
}
