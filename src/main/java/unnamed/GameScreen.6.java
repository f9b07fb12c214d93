package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import xj.fm.midlet.GameMidlet;

public final class GameScreen implements Drawable {

    //当前实例
    public static GameScreen instance;
    //公用资源
    public static Player player;
    public static Actor creature;
    public static boolean busy4;

    private static boolean keepOnEnd, clearOnEnd;

    public static byte state;
    private static byte lastState;

    private static Vector cachedSprites = new Vector();
    public static Vector items = new Vector();
    public static Vector monsters = new Vector();
    public static Vector buttons = new Vector();
    public static Vector effects = new Vector();
    public static Vector bossEventList = new Vector();

    public static String message = "";
    private Vector choices;
    public static boolean hasSave;

    private String goldWarning;
    private String[] buttonLabels;
    private short boxWidth;
    private short frameCount;
    private static byte mode ;
    private byte menuCursor;
    private int frameCounter;
    private Item3 currentDialog;

    private String[] iconLabels;
    private String[] bottomLines;
    private byte selectedIndex;
    private byte optionOffset;
    private static boolean cancelable;

    private static byte animIndex = 0;
    private static byte actionState;
    private static byte bossFlag;
    private short bottomY;

    private int offsetX, offsetY;
    private static String[] mapNames;
    private static short gold, exp;
    public static boolean isPaused;
    private static byte difficulty, langId;
    private static boolean isFullscreen, isSoundOn, exitRequested;
    //动画
    private short centerX, agility, finalX, finalY, currentX, currentY;
    private byte animState, animStep;
    private Vector animQueue;
    private String guildName;
    private short hintDelay;
    private short hintDuration;
    private short expCurrent;

    private static boolean busy2;

    private Image background2;

    private String[] cursorLabels;

    public static short cameraY, cellHeight;
    public static boolean bossEncountered;
    public boolean visible;
    public static Vector cutsceneQueue = new Vector();
    public static int counter;

    // 滚动文字结束或按键跳过时结束
    private void checkScrollBounds() {
        if (background2 == null) {
            // Scrolling ends once the last line has risen above the top margin (one line height,
            // or below the banner image plus 20 when one is shown). The skip key only works after
            // about half the lines have scrolled into view, the same test that shows the skip
            // label.
            if (bottomY + cursorLabels.length * Display.lineHeight < Display.lineHeight || (Display.keyPressed(65536, true) && ((Display.height - Display.lineHeight - bottomY) / Display.lineHeight) >= (cursorLabels.length >> 1))) {
                reset2();
            }
        } else if (bottomY + cursorLabels.length * Display.lineHeight < Display.lineHeight + 20 + background2.getHeight() || (Display.keyPressed(65536, true) && ((Display.height - Display.lineHeight - bottomY) / Display.lineHeight) >= (cursorLabels.length >> 1))) {
            reset2();
        }
    }

    private void drawTextList(Graphics graphics) {
        graphics.setColor(0xffffff);
        if (background2 == null) {
            graphics.setClip(0, Display.lineHeight, Display.width, Display.height - 2 * Display.lineHeight);
        } else {
            graphics.setClip(0, Display.lineHeight + 20 + background2.getHeight(), Display.width, Display.height - (Display.lineHeight + 20 + background2.getHeight()) - Display.lineHeight);
        }
        for (int i = 0; i < cursorLabels.length; i++) {
            graphics.drawString(cursorLabels[i], Display.padding, bottomY + i * Display.lineHeight, 0);
        }
        Draw.flush(graphics);
        // Skip label appears only under the same half-way condition that checkScrollBounds accepts
        // for the skip key, so the hint and the key stay in step.
        if (((Display.height - Display.lineHeight - bottomY) / Display.lineHeight) >= (cursorLabels.length >> 1)) {
            graphics.drawString("跳过", Display.width - (Display.padding << 1) - 2, Display.height - Display.lineHeight - 2, 0);
        }
        // Text moves up 2 pixels per frame. bottomY is a short, so very long text lists keep
        // scrolling until checkScrollBounds ends them.
        bottomY -= 2;
    }

    private void drawMinimap(Graphics graphics) {
        // Minimap area is fixed at 120x160 pixels and tiled with gridTile. A remainder narrower
        // than one tile is left unpainted.
        int tilesX = 120 / Images.gridTile.getWidth();
        int tilesY = 160 / Images.gridTile.getHeight();

        // 绘制背景
        graphics.setColor(0);
        int originX = (Display.width - 120) >> 1;
        int originY = (Display.height - 160) >> 1;
        for (int i = 0; i < tilesX; i++) {
            for (int j = 0; j < tilesY; j++) {
                graphics.drawImage(Images.gridTile, originX + i * Images.gridTile.getWidth(), originY + j * Images.gridTile.getHeight(), 0);
            }
        }

        // 剪切绘制区域
        graphics.setClip(originX, originY, 120, 160);

        // 绘制主角（红色矩形）
        graphics.setColor(0xff0000);
        // World coordinates are shrunk by 4 (>> 2) to minimap scale. The +10 and -20 shift the
        // player marker before scaling, so x=90,y=100 maps to (25,20).
        int playerX = (player.position.x + 10) >> 2;
        int playerY = (player.position.y - 20) >> 2;
        // 闪烁
        if (Display.frameTick % 4 == 0) {
            graphics.fillRect(originX + playerX + offsetX, originY + playerY + offsetY, 5, 5);
        }

        // 绘制标记（绿色三角形）
        graphics.setColor(0xff0f);
        // 闪烁
        if (Display.frameTick % 4 == 0) {
            for (int i = 0; i < Camera.markers.length; i++) {
                int markerX = Camera.markers[i].x >> 2;
                int markerY = Camera.markers[i].y >> 2;
                // Markers whose world x is under 120 point left (tip at the marker, base to the
                // right). The rest point right.
                if (Camera.markers[i].x < 120) {
                    graphics.fillTriangle(originX + markerX + offsetX, originY + markerY + offsetY, originX + markerX + offsetX + 10, originY + markerY + offsetY - 5, originX + markerX + offsetX + 10, originY + markerY + offsetY + 5);
                } else {
                    graphics.fillTriangle(originX + markerX + offsetX, originY + markerY + offsetY, originX + markerX + offsetX - 10, originY + markerY + offsetY - 5, originX + markerX + offsetX - 10, originY + markerY + offsetY + 5);
                }
            }
        }

        // 绘制地图块（白色矩形）
        graphics.setColor(0xffffff);
        for (int i = 0; i < Camera.blocks.length; i++) {
            if (Camera.blocks[i] != null) {
                int blockX = Camera.blocks[i].x >> 2;
                int blockY = Camera.blocks[i].y >> 2;
                int blockW = Camera.blocks[i].w >> 2;
                int blockH = Camera.blocks[i].h >> 2;
                graphics.fillRect(originX + blockX + offsetX, originY + blockY + offsetY, blockW, blockH);
            }
        }

        // 绘制墙（白色矩形）
        for (int i = 0; i < Camera.walls.length; i++) {
            if (Camera.walls[i] != null) {
                int wallX = Camera.walls[i].x >> 2;
                int wallY = Camera.walls[i].y >> 2;
                int wallW = Camera.walls[i].w >> 2;
                int wallH = Camera.walls[i].h >> 2;
                graphics.fillRect(originX + wallX + offsetX, originY + wallY + offsetY, wallW, wallH);
            }
        }
        // Clip is restored to a fixed 240x320 instead of Display.width/height.
        graphics.setClip(0, 0, 240, 320);
    }

    private static void drawBottomBar(Graphics graphics) {
        short panelX = (short) ((Display.width - Images.panelBg.getWidth()) >> 1);
        // Panel sits above the lower half of the bar image, with a 2 pixel gap.
        short panelY = (short) (Display.height - (Images.barBg.getHeight() >> 1) - Images.panelBg.getHeight() - 2);

        graphics.drawImage(Images.panelBg, panelX, panelY, 0);
        switch (state) {
            case 5:
                for (byte i = 0; i < 2; i++) {
                    if (i == actionState) {
                        // Five cells are centred across the screen. In state 5 only odd slots 1
                        // and 3 are used, and actionState 0 or 1 picks the highlighted one.
                        graphics.drawImage(Images.selCell, ((Display.width - 5 * Images.cellBg.getWidth()) >> 1) + (2 * i + 1) * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
                    } else {
                        graphics.drawImage(Images.cellBg, ((Display.width - 5 * Images.cellBg.getWidth()) >> 1) + (2 * i + 1) * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
                    }
                    // barIcon holds two frames stacked vertically. Frame i is its top or bottom
                    // half.
                    Draw.drawRegion(graphics, Images.barIcon, ((Display.width - 5 * Images.cellBg.getWidth()) >> 1) + (2 * i + 1) * Images.cellBg.getWidth() + ((Images.cellBg.getWidth() - Images.barIcon.getWidth()) >> 1), panelY - Images.barIcon.getHeight() / 2, Images.barIcon.getWidth(), Images.barIcon.getHeight() / 2, i);
                }
                break;
            default:
                break;
        }
        short buttonY = (short) (Display.height - Images.barBg.getHeight() - 10);
        graphics.drawImage(Images.barBg, panelX - (Images.barBg.getWidth() >> 1), buttonY, 0);
        graphics.drawImage(Images.barBg, panelX + Images.panelBg.getWidth() - (Images.barBg.getWidth() >> 1), buttonY, 0);
        switch (state) {
            case 5:
                switch (actionState) {
                    case 0:
                        Draw.drawRegion(graphics, Images.barIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.barIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - Images.barIcon.getHeight() / 2) >> 1) + 4, Images.barIcon.getWidth(), Images.barIcon.getHeight() / 2, 0);
                        break;
                    case 1:
                        Draw.drawRegion(graphics, Images.barIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.barIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - Images.barIcon.getHeight() / 2) >> 1) + 4, Images.barIcon.getWidth(), Images.barIcon.getHeight() / 2, 1);
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                // sideIcon holds four stacked frames (height >> 2). Frame 2 is the left button in
                // state 36 and frame 1 is always on the right button.
                Draw.drawRegion(graphics, Images.sideIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.sideIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - (Images.sideIcon.getHeight() >> 2)) >> 1) + 3, Images.sideIcon.getWidth(), Images.sideIcon.getHeight() >> 2, 2);
                break;
            default:
                break;
        }
        Draw.drawRegion(graphics, Images.sideIcon, panelX + Images.panelBg.getWidth() - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.sideIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - (Images.sideIcon.getHeight() >> 2)) >> 1) + 3, Images.sideIcon.getWidth(), Images.sideIcon.getHeight() >> 2, 1);
    }

    // 显示消息框
    public static void displayStoryMessage(String story, boolean fade, boolean pause, byte mode1) {
        isPaused = true;
        Display.setOverlay(true);

        isFullscreen = fade;
        isSoundOn = pause;
        gold = (short) (Display.width - 80);
        // Text wraps at box width minus 20, giving 10 pixels of padding each side. On a 240 wide
        // screen the box is 160 and text is 140.
        String[] lines = Draw.wrapText(story, Display.font, gold - 20, false);
        mapNames = lines;
        difficulty = mode1;
        if (mode1 == 1) {
            langId = 20;
            exp = (short) (lines.length * Display.lineHeight + 20);
        } else {
            // Boxes that wait for a key also reserve room for the hintBox image below the text.
            exp = (short) (lines.length * Display.lineHeight + 25 + Images.hintBox.getHeight());
        }
    }

    // 移除消息框
    private static void closeMessage() {
        isPaused = false;
        mapNames = null;
        Display.setOverlay(false);
        // Leaves cancelable set while state is 4. closeMessageQuiet never touches it.
        if (state != 4 && cancelable) {
            cancelable = false;
        }
        Flags.waiting = false;
        // Overlay is switched back on when busy4 is set, since an underlying menu still needs it.
        if (busy4) {
            Display.setOverlay(true);
        }
        if (instance != null) {
            // Reopens a pending option menu that the message had interrupted, but only if it is
            // not already active.
            if (instance.activeMenu != null && busy4 && !instance.active) {
                instance.showOptions(instance.activeMenu);
                instance.advance();
            }
        }
    }

    private static void closeMessageQuiet() {
        isPaused = false;
        mapNames = null;
        Display.setOverlay(false);
        Flags.waiting = false;
        if (busy4) {
            Display.setOverlay(true);
        }
        if (instance != null) {
            if (instance.activeMenu != null && busy4 && !instance.active) {
                instance.showOptions(instance.activeMenu);
                instance.advance();
            }
        }
    }

    //存档完
    public static void checkSaveComplete() {
        if (!isPaused) {
            return;
        }

        // Acts only while a save is waiting. attachWorld runs before the box closes, then a
        // self-closing confirmation box replaces it.
        if (Display.keyPressed(32768, true) && Flags.waiting) {
            Display.clearKeys();
            Flags.waiting = false;
            attachWorld();
            closeMessage();
            displayStoryMessage("游戏存储成功", false, false, (byte) 1);
        }
    }

    public static void renderMessage(Graphics graphics) {
        if (!isPaused) {
            return;
        }
        // One extra tile in each direction covers any remainder of the screen.
        short tilesX = (short) (Display.width / Images.frameTile.getWidth() + 1);
        short tilesY = (short) (Display.height / Images.frameTile.getHeight() + 1);

        //背景框
        for (short tx = 0; tx < tilesX; tx++) {
            for (short ty = 0; ty < tilesY; ty++) {
                graphics.drawImage(Images.frameTile, tx * Images.frameTile.getWidth(), ty * Images.frameTile.getHeight(), 0);
            }
        }
        short boxX = (short) ((Display.width - gold) >> 1);
        short boxY = (short) ((Display.height - exp) >> 1);

        drawPanel(graphics, boxX, boxY, gold, exp, isFullscreen, isSoundOn);
        graphics.setColor(0x000000);
        short lineCount = (short) mapNames.length;
        for (short i = 0; i < lineCount; i++) {
            // Anchor 17 is HCENTER|TOP, so each line is centred on the screen.
            graphics.drawString(mapNames[i], Display.width >> 1, boxY + 10 + i * Display.lineHeight, 17);
        }

        if (difficulty == 1) {
            // This inner test never holds here, because the outer branch already has difficulty ==
            // 1.
            if (difficulty != 1) {
                return;
            }

            // Countdown for self-closing boxes. langId is reused as the frame counter.
            --langId;
            if (langId > 0) {
                return;
            }

            // State 4 closes without clearing cancelable or busy2.
            if (state == 4) {
                closeMessageQuiet();
            } else {
                closeMessage();
                busy2 = false;
            }
        } else if (Display.keyPressed(65536, true)) {
                Display.clearKeys();
                if (state == 4) {
                    closeMessageQuiet();
                    return;
                } else if (bossFlag == 2) {
                    isPaused = false;
                    mapNames = null;
                    Display.setOverlay(false);
                    return;
                } else {
                    MainMenuScreen.dialogOpen = false;
                    closeMessage();
                    return;
                }
        } else if (isFullscreen && MainMenuScreen.getInstance().getMenuItems() != null && Display.keyPressed(32768, true) && MainMenuScreen.dialogOpen) {
            // Selection 5 opens WebLink.url through platformRequest. Audio is stopped only when a
            // url exists. A failed request is printed and the box still closes.
            if (MainMenuScreen.getInstance().getSelected() == 5) {
                MainMenuScreen.dialogOpen = false;
                MainMenuScreen.getInstance();
                String url;
                if ((url = WebLink.url) != null) {
                    try {
                        GameMidlet.midlet.platformRequest(url);
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    Display.audio.stop();
                }
                closeMessage();
                return;
            } else {
                MainMenuScreen.dialogOpen = false;
                Display.audio.stop();
                closeMessage();
                return;
            }
        } else if (Display.keyPressed(32768, true) && animIndex + 3 == 8) {
            Display.nextState = 1;
            animIndex = 0;
            closeMessage();
            return;
        } else if (Display.keyPressed(32768, true) && state == 4) {
            GameScreen screen = instance;
            // In state 4, confirming commits the pending effect and enters the map stored in
            // Effect before closing.
            Effect.current = Effect.pending;
            screen.enterMap(Effect.mapId, Effect.type, Effect.x, Effect.y);
            animIndex = 0;
            closeMessage();
            return;
        } else if (Display.keyPressed(32768, true) && bossFlag == 2) {
            closeMessage();
            exitRequested = true;
            Display.clearKeys();
        }
    }


    private void clearItems() {
        if (animQueue != null) {
            animQueue.removeAllElements();
        }
    }

    /**
     * Queues an item animation. Type 2 flies from the bottom-right corner toward the right edge,
     * while every other type starts near the top right and ends off-screen at (-30,-30). animQueue
     * must already exist.
     */
    public final void addItem(int id, byte type) {
        short startY = 0;
        centerX = (short) (Display.width >> 1);
        agility = 100;
        finalX = -30;
        finalY = -30;
        short offset = (short) (Display.width - 60);
        // type != 0 is redundant. Only type 2 takes this branch.
        if (type != 0 && type == 2) {
            offset = (short) Display.width;
            startY = (short) Display.height;
            centerX = (short) ((Display.width / 3) * 2);
            agility = (short) ((Display.height / 3) * 2);
            finalX = (short) (Display.width + 30);
            finalY = (short) (Display.height / 3);
        }

        animQueue.addElement(new Integer(id));
        currentX = offset;
        currentY = startY;
        animStep = 0;
        animState = 1;
        return;
    }

    public final void setHint(String hintText) {
        guildName = hintText;
        // Hint waits 30 ticks and then shows for 50. expCurrent restarts its progress.
        hintDelay = 30;
        hintDuration = 50;
        expCurrent = 0;
    }

    private void drawOptions(Graphics graphics) {
        if (iconLabels != null && bottomLines != null) {
            short panelHeight = (short) (Display.lineHeight * iconLabels.length + Display.lineHeight * bottomLines.length + 26);
            short panelY = (short) ((Display.height - panelHeight) >> 1);
            // optionOffset scales the panel in twentieths. With offset -5 the width is
            // width/20*15, and 0 means full size. Negative values draw only the frame, with no
            // text.
            drawFramedPanel(graphics, Images.frameTop, Images.frameMid, Images.frameTile, (Display.width - (optionOffset == 0 ? Display.width : Display.width / 20 * (20 + optionOffset)) >> 1), panelY, optionOffset == 0 ? Display.width : Display.width / 20 * (20 + optionOffset), optionOffset == 0 ? panelHeight : panelHeight / 20 * (20 + optionOffset));
            if (optionOffset < 0) {
                return;
            }
            graphics.setColor(0xfbd4d4);
            byte count = (byte) iconLabels.length;
            for (byte i = 0; i < count; i++) {
                graphics.drawString(iconLabels[i], Display.width >> 1, panelY + 13 + i * Display.lineHeight, 17);
            }
            byte count2 = (byte) bottomLines.length;
            for (byte i = 0; i < count2; i++) {
                int lineY = panelY + 13 + iconLabels.length * Display.lineHeight + i * Display.lineHeight;
                // Selected option is red, the others black.
                if (selectedIndex == i) {
                    graphics.setColor(0xff0000);
                } else {
                    graphics.setColor(0x000000);
                }
                graphics.drawString(bottomLines[i], Display.width >> 1, lineY, 17);
            }
        }
    }

    private void drawPrompt(Graphics graphics) {
        // mode -1 means no prompt. Mode 2 shows only wrapped goldWarning text, and any other mode
        // is the quantity picker.
        if (mode == -1) {
            return;
        }
        short promptX = (short) ((Display.width - boxWidth) >> 1);

        short promptY = (short) ((Display.height - frameCount) >> 1);
        drawPanel(graphics, promptX, promptY, boxWidth, frameCount, true, true);
        if (mode == 2) {
            String[] lines = Draw.wrapText(goldWarning, Display.font, boxWidth - (Images.frameTop.getWidth() << 1), false);
            short textY = (short) (promptY + ((frameCount - lines.length * Display.lineHeight) >> 1));
            graphics.setColor(0x000000);
            short lineCount = (short) lines.length;
            for (short i = 0; i < lineCount; i++) {
                graphics.drawString(lines[i], promptX + (boxWidth >> 1), textY + i * Display.lineHeight, 17);
            }
        } else {
            short labelY = (short) (promptY + Images.frameTop.getHeight());
            graphics.setColor(0x2876eb);
            graphics.drawString(buttonLabels[0], promptX + (boxWidth >> 1), labelY - 5, 17);
            labelY += Display.lineHeight + 1;
            graphics.setColor(0xd9f2d6);
            graphics.fillRect(promptX + 10, labelY - 3, boxWidth - 20, Display.lineHeight + 2);
            graphics.setColor(0x803636);
            graphics.drawRect(promptX + 10, labelY - 3, boxWidth - 20, Display.lineHeight + 2);
            graphics.setColor(0xffffff);
            graphics.drawRect(promptX + 11, labelY - 2, boxWidth - 22, Display.lineHeight);
            // currentDialog is dereferenced here before the null checks below, so it must be set
            // in quantity mode.
            String itemName = ItemTable.getEntry(currentDialog.id).name;
            graphics.setColor(0x000000);
            graphics.drawString(itemName, promptX + 10 + ((boxWidth - 20 - Display.font.stringWidth(itemName)) >> 1), labelY - 2, 20);
            labelY += Display.lineHeight + 4;

            // bob alternates 0 and 1 every 3 frames. The chips above and below the count move in
            // opposite directions.
            byte bob = (byte) (Display.frameTick / 3 % 2);
            // Items 9, 10 and 13 show no chip arrows.
            if (currentDialog != null && currentDialog.id != 9 && currentDialog.id != 10 && currentDialog.id != 13) {
                graphics.drawImage(Images.chip, promptX + (boxWidth >> 1) - (Images.chip.getWidth() >> 1), labelY - 2 - bob, 20);
            }
            short slotX = (short) (promptX + ((boxWidth - (Images.slot.getWidth() << 1)) >> 1));
            short slotY = (short) (labelY + Images.chip.getHeight() - 1);
            graphics.drawImage(Images.slot, slotX, slotY, 0);
            // Second slot half is the same image drawn with transform 2, the horizontal mirror, so
            // the count box is symmetric.
            Draw.drawClipped(graphics, Images.slot, 0, 0, Images.slot.getWidth(), Images.slot.getHeight(), 2, slotX + Images.slot.getWidth(), slotY, 0);

            int numberWidth;
            // Digit glyphs are 7 wide, so the count is centred as 1, 2 or 3 digits. menuCursor is
            // a byte, so 127 is the largest value.
            if (menuCursor < 10) {
                numberWidth = 7;
            } else if (menuCursor < 100) {
                numberWidth = 14;
            } else {
                numberWidth = 21;
            }
            Draw.drawDigits(graphics, Images.digits, menuCursor, slotX + (((Images.slot.getWidth() << 1) - numberWidth) >> 1), slotY + ((Images.slot.getHeight() - 8) >> 1), 7, 8);//数量

            short chipY = (short) (slotY + Images.slot.getHeight());

            if (currentDialog != null && currentDialog.id != 9 && currentDialog.id != 10 && currentDialog.id != 13) {
                // Transform 3 is a 180 degree rotation, which turns the up chip into a down chip.
                Draw.drawClipped(graphics, Images.chip, 0, 0, Images.chip.getWidth(), Images.chip.getHeight(), 3, promptX + (boxWidth >> 1) - (Images.chip.getWidth() >> 1), chipY + 1 + bob, 0);
            }

            short statY = (short) (chipY + Images.chip.getHeight() + 4);
            graphics.setColor(0x2876eb);
            graphics.drawString(buttonLabels[1], promptX + Images.frameTop.getWidth(), statY, 0);
            short statX = (short) (promptX + Images.frameTop.getWidth() + Display.font.stringWidth(buttonLabels[1]) + 2);
            Draw.drawDigits(graphics, Images.digitsSmall, frameCounter, statX, statY + ((Display.lineHeight - 8) >> 1), 7, 8);
        }
    }


    private static void drawChoiceBar(Graphics graphics) {
        short panelX = (short) ((Display.width - Images.panelBg.getWidth()) >> 1);
        short panelY = (short) (Display.height - (Images.barBg.getHeight() >> 1) - Images.panelBg.getHeight() - 2);

        // cellIcon holds nine stacked frames. Cells 0-4 use frames 0-4, and bossFlag picks the
        // highlighted cell.
        for (byte i = 0; i < 5; i++) {
            if (i == bossFlag) {
                graphics.drawImage(Images.selCell, ((Display.width - 5 * Images.cellBg.getWidth()) >> 1) + i * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
            } else {
                graphics.drawImage(Images.cellBg, ((Display.width - 5 * Images.cellBg.getWidth()) >> 1) + i * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
            }
            Draw.drawRegion(graphics, Images.cellIcon, ((Display.width - 5 * Images.cellBg.getWidth()) >> 1) + i * Images.cellBg.getWidth() + ((Images.cellBg.getWidth() - Images.cellIcon.getWidth()) >> 1), panelY - (Images.cellIcon.getHeight() / 9), Images.cellIcon.getWidth(), Images.cellIcon.getHeight() / 9, i);
        }

        graphics.drawImage(Images.panelBg, panelX, panelY, 0);
        short buttonY = (short) (Display.height - Images.barBg.getHeight() - 10);

        // Left soft-key bar is hidden for choice 3, which has no left action.
        if (bossFlag != 3) {
            graphics.drawImage(Images.barBg, panelX - (Images.barBg.getWidth() >> 1), buttonY, 0);//左键栏
        }

        graphics.drawImage(Images.barBg, panelX + Images.panelBg.getWidth() - (Images.barBg.getWidth() >> 1), buttonY, 0);//右键栏
        switch (bossFlag) {
            case 0:
                // Left key icon depends on the choice: cellIcon frame 8 for 0, frame 5 for 1, and
                // sideIcon frame 0 for 2 and 4.
                Draw.drawRegion(graphics, Images.cellIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.cellIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - Images.cellIcon.getHeight() / 9) >> 1) + 3, Images.cellIcon.getWidth(), Images.cellIcon.getHeight() / 9, 8);
                break;
            case 1:
                Draw.drawRegion(graphics, Images.cellIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.cellIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - Images.cellIcon.getHeight() / 9) >> 1) + 3, Images.cellIcon.getWidth(), Images.cellIcon.getHeight() / 9, 5);
                break;
            case 2:
                Draw.drawRegion(graphics, Images.sideIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.sideIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - (Images.sideIcon.getHeight() >> 2)) >> 1) + 3, Images.sideIcon.getWidth(), Images.sideIcon.getHeight() >> 2, 0);
                break;
            case 4:
                Draw.drawRegion(graphics, Images.sideIcon, panelX - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.sideIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - (Images.sideIcon.getHeight() >> 2)) >> 1) + 3, Images.sideIcon.getWidth(), Images.sideIcon.getHeight() >> 2, 0);
                break;
            default:
                break;
        }
        Draw.drawRegion(graphics, Images.sideIcon, panelX + Images.panelBg.getWidth() - (Images.barBg.getWidth() >> 1) + ((Images.barBg.getWidth() - Images.sideIcon.getWidth()) >> 1), buttonY + ((Images.barBg.getHeight() - (Images.sideIcon.getHeight() >> 2)) >> 1) + 3, Images.sideIcon.getWidth(), Images.sideIcon.getHeight() >> 2, 1);
    }
}
