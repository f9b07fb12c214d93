package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Drawable {

    public static GameScreen instance;

    private static Camera battle;

    public static Player player;

    public static byte state;

    private static byte lastState;

    public static Vector items = new Vector();

    public static Vector monsters = new Vector();

    public static Vector buttons = new Vector();

    public static Vector effects = new Vector();

    public static Vector bossEventList = new Vector();

    public static String message = "";

    public static Slot[] groups;

    public static Vector actors = new Vector();

    public static Vector items2;

    public static Vector buffList;

    public GameEvent activeMenu;

    private static Context board;

    private short frameCount;

    private static byte mode;

    private Gem3 currentDialog;

    private int targetId;

    private long startTime;

    private short hurtDamage;

    private byte direction;

    private byte alpha;

    private String[] lines;

    private static boolean cancelable;

    private static int cursor2;

    private static int scrollOffset;

    private static short lastKey;

    private static String[] helpLines;

    private static short helpVisible;

    private static short gridSize;

    private static String[] descTable;

    private String[] attrNames;

    private int oldX;

    private int oldY;

    public static short cameraX2;

    public static short cameraY2;

    private byte dialogState;

    private String dialogText;

    private String[] itemNames;

    private String[] shopItemDescs;

    private static int loadProgress;

    private static int lastTickCount;

    public static String[] mapNames2;

    private static String[] loadLines;

    private static byte chapter;

    private int offsetX;

    private int offsetY;

    private byte popupActive;

    private String[] captionLines;

    public static short cameraY;

    public static short cameraZoom;

    public static short cellHeight;

    private boolean closing;

    private boolean flashing;

    public boolean active;

    public static boolean bossEncountered;

    public boolean visible;

    public short[] cellLevels;

    private short letterboxHeight;

    private short pivotY;

    public static Vector cutsceneQueue = new Vector();

    public static int coinsA;

    public static int coinsB;

    private void reset() {
        captionLines = null;
        // lastState is cleared after popState so a later push starts from no remembered state.
        popState();
        lastState = -1;
        if (activeMenu != null) {
            readFlag(activeMenu);
            advance();
        }
    }

    private void checkTimeout() {
        // Whole elapsed seconds are compared with targetId, so a timeout of 3 fires on the first
        // tick at least 3000 ms after startTime.
        if ((System.currentTimeMillis() - startTime) / 1000L >= (long) targetId) {
            popState();
            targetId = 0;
            startTime = 0L;
            readFlag(activeMenu);
            advance();
        }
    }

    public static void showHelp() {
        pushState(state);
        helpLines = Draw.wrapText(Draw.replaceToken(Draw.loadText("/help"), "@help", "|"), Display.font, cameraX2 - 24, false);
        // The visible line count is the screen height less 24 px of margin and 15 px of footer,
        // divided by the line height; with a height of 320 and lines of 20 px this gives 14.
        helpVisible = (short) ((cameraY2 - 24 - 15) / Display.lineHeight);
        // Short texts show every line, so the scroll limit helpLines.length - helpVisible is never
        // negative.
        if (helpLines.length < helpVisible) {
            helpVisible = (short) helpLines.length;
        }
        gridSize = 0;
        state = 42;
    }

    public static void showAbout() {
        pushState(state);
        helpLines = Draw.wrapText(Draw.replaceToken(Draw.loadText("/tt"), "@about", "\r\n"), Display.font, cameraX2 - 24, false);
        helpVisible = (short) ((cameraY2 - 24 - 15) / Display.lineHeight);
        if (helpLines.length < helpVisible) {
            helpVisible = (short) helpLines.length;
        }
        gridSize = 0;
        state = 43;
    }

    public static void showSoundSettings() {
        pushState(state);
        descTable = new String[3];
        descTable[0] = "音乐设置";
        descTable[1] = "背景音乐";
        descTable[2] = "按左右调节音量";
        state = 41;
    }

    // Left/right change the volume (0..5), back leaves the screen
    public static void updateSoundSettings() {
        if (Display.checkKey(4096, true)) {
            // The pre-decrement writes the new volume before it is clamped, so volume never stays
            // below 0.
            AudioPlayer.volume = --AudioPlayer.volume < 0 ? (byte) 0 : AudioPlayer.volume;
            AudioPlayer.getInstance().applyVolume();
            // At volume 0 music is switched off and stopped instead of only being made quieter.
            if (AudioPlayer.volume <= 0) {
                AudioPlayer.enabled = false;
                AudioPlayer.getInstance().stop();
                return;
            }
        } else {
            if (Display.checkKey(8192, true)) {
                AudioPlayer.volume = ++AudioPlayer.volume > 5 ? (byte) 5 : AudioPlayer.volume;
                // Raising the volume from silence turns music back on, playing track 0 looped when
                // the sound bank is already loaded and loading music otherwise.
                if (!AudioPlayer.enabled && AudioPlayer.volume > 0) {
                    AudioPlayer.enabled = true;
                    if (SoundBank.loaded) {
                        AudioPlayer.getInstance().play((byte) 0, true);
                    } else {
                        loadMusic();
                    }
                }
                AudioPlayer.getInstance().applyVolume();
                return;
            }
            if (Display.checkKey(65536, true)) {
                // States 41 and 6 share this handler; either one drops the text table and returns
                // to the pushed state.
                if (state == 41) {
                    descTable = null;
                    if (cancelable) {
                        cancelable = false;
                    }
                    popState();
                    return;
                }
                if (state == 6) {
                    descTable = null;
                    if (cancelable) {
                        cancelable = false;
                    }
                    popState();
                }
            }
        }
    }

    // Up/down scroll the help or about text, back leaves the screen
    public static void updateTextScroll() {
        if (Display.checkKey(5120, false)) {
            gridSize = --gridSize < 0 ? (short) 0 : gridSize;
            return;
        }
        if (Display.checkKey(10240, false)) {
            if (helpLines.length > helpVisible) {
                // Scrolling down stops at the last full page; with 30 lines and 14 visible,
                // gridSize stops at 16.
                gridSize = (short) (++gridSize > helpLines.length - helpVisible ? helpLines.length - helpVisible : (int) gridSize);
                return;
            }
        } else if (Display.checkKey(65536, false)) {
            if (state == 42) {
                helpLines = null;
                if (cancelable) {
                    cancelable = false;
                }
                popState();
                return;
            }
            if (state == 7) {
                helpLines = null;
                if (cancelable) {
                    cancelable = false;
                }
                popState();
                return;
            }
            if (state == 43) {
                helpLines = null;
                if (cancelable) {
                    cancelable = false;
                }
                popState();
            }
        }
    }

    private static void updateScroll(int count) {
        // When every entry fits in the view, scrolling is reset and the cursor is clamped to the
        // last entry; count must be at least 1, or cursor2 becomes -1.
        if (count <= lastKey) {
            scrollOffset = 0;
            cursor2 = cursor2 >= count ? (count - 1) : cursor2;
            return;
        }
        // Otherwise the offset is clamped so the final page stays full.
        scrollOffset = scrollOffset >= count - lastKey ? count - lastKey : scrollOffset;
    }

    private void showOptions(Gem3 equipment) {
        popupActive = 1;
        oldX = 0;
        oldY = 0;
        int index = ItemTable.find(equipment.id).index;
        attrNames = new String[2];
        // An equippable item offers equip, an item that is not usable offers use, and any other
        // item offers inlay; the second option is always cancel.
        if (ItemTable.entries[index].equippable) attrNames[0] = "装备"; else if (!ItemTable.find(equipment.id).usable) attrNames[0] = "使用"; else attrNames[0] = "镶嵌";
        attrNames[1] = "取消";
    }

    private void closePopup() {
        popupActive = 0;
        attrNames = null;
    }

    private void updateTick() {
        if (state != 13) {
            return;
        }
        if (player.stage == 11) {
            Camera.follow(player);
        }
        // hurtDamage counts up by 4 toward 0 and is capped there; while it is still negative the
        // screen ignores input, so a value such as -20 holds input for five ticks.
        hurtDamage += 4;
        hurtDamage = (hurtDamage >= 0) ? 0 : hurtDamage;
        if (hurtDamage < 0) {
            return;
        }
        // With no caption lines, the confirm keys only close the shop, and only when a menu is
        // active.
        if (lines == null || lines.length < 0) {
            if (Display.checkKey(114688, true)) {
                if (activeMenu != null) closeShop();
            }
            return;
        }
        if (Display.checkKey(114688, true)) {
            if (activeMenu == null) {
                return;
            }
            // Each confirm press moves direction forward one line until lines.length - alpha is
            // reached; the next press closes the shop.
            if (direction < lines.length - alpha) {
                direction++;
            } else {
                closeShop();
            }
        }
    }

    private void updateSlide() {
        if (!closing) {
            return;
        }
        // When flashing, the letterbox grows by 5 up to pivotY; the tick after it arrives, it is
        // pushed one past pivotY so this branch fires only once before the menu flag is read and
        // advance runs.
        if (flashing && letterboxHeight == pivotY) {
            letterboxHeight += 1;
            readFlag(activeMenu);
            advance();
            return;
        }
        // When not flashing, the bar shrinks to 0 and is then set to -1, which keeps this branch
        // from running again and ends the slide.
        if (!flashing && letterboxHeight == 0) {
            letterboxHeight -= 1;
            closing = false;
            readFlag(activeMenu);
            advance();
            return;
        }
        // Steps of 5 are clamped so the bar lands exactly on pivotY or 0, which the equality
        // checks above depend on.
        if (flashing && letterboxHeight < pivotY) {
            letterboxHeight += 5;
            letterboxHeight = (letterboxHeight >= pivotY) ? pivotY : letterboxHeight;
        } else if (!flashing && letterboxHeight > 0) {
            letterboxHeight -= 5;
            letterboxHeight = (letterboxHeight <= 0) ? 0 : letterboxHeight;
        }
    }

    private static void applyGroups(Player target) {
        if (groups != null && groups.length > 0) {
            int length = groups.length;
            for (int i = 0; i < length; i++) {
                Slot slot = groups[i];
                if (slot.enabled) {
                    switch (slot.type) {
                        case 0:
                        case 1:
                        case 2: {
                            // Only slot types 0 to 2 apply their parts; other types and disabled
                            // slots are skipped.
                            byte count = (byte) slot.parts.length;
                            for (byte p = 0; p < count; p++) {
                                slot.parts[p].apply(target, slot.resolve(target.facing), (byte) 0, slot, board);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void initCamera() {
        pushState(state);
        // The camera offsets start at a quarter of the view size, negated.
        offsetX = -(Camera.viewX >> 2);
        offsetY = -(Camera.viewY >> 2);
        state = 48;
    }

    private void showShop() {
        pushState(state);
        dialogState = 0;
        dialogText = "游戏商城";
        itemNames = new String[]{"双倍魔魂吸收", "双倍仙币掉落", "购买魔魂", "购买仙币"};
        shopItemDescs = new String[]{"杀怪后所获得的魔魂数翻倍", "杀怪后所获得的仙币数翻倍", "将获得20000魔魂", "将获得20000仙币"};
        setShopImagesLoaded(true);
        Images.infoBackImg = Draw.loadImage(Images.infoBackImg, "/must/infoBackImg.png");
        Images.infoNameImg = Draw.loadImage(Images.infoNameImg, "/must/infoNameImg.png");
        Images.choosePoint = Draw.loadImage(Images.choosePoint, "/must/choosePoint.png");
        Images.roleInfoButton = Draw.loadImage(Images.roleInfoButton, "/must/roleInfoButton.png");
        Images.arrowsImg = Draw.loadImage(Images.arrowsImg, "/must/arrowsImg.png");
        state = 36;
    }

    private static void drawLayers() {
        if (groups != null && groups.length > 0) {
            for (int i = 0, n = groups.length; i < n; i++) {
                groups[i].update(player, board);
            }
        }
        if (actors != null && actors.size() > 0) {
            for (int i = 0, m = actors.size(); i < m; i++) {
                Slot slot;
                (slot = (Slot) actors.elementAt(i)).update(player, board);
            }
        }
    }

    private static void updateTriggers() {
        if (items2 == null) return;
        int size = items2.size();
        for (int i = 0; i < size; i++) {
            final Item item = (Item) items2.elementAt(i);
            Player p = player;
            // advance the item's animation, wrapping after the last frame
            if (item.frame < Animation.getFrameCount(item.spriteId, item.triggered) - 1) item.frame++; else item.frame = 0;
            if (Draw.contains(p.getPos(), item.getRect(null))) {
                final int[] pos = Draw.hitPoint(p.getPos(), item.getRect(null));
                Effect2.add(new Effect2((byte) 3, (short) pos[0], (short) pos[1], false));
                // triggered is set after the hit so the next frame count comes from the triggered
                // animation.
                item.triggered = 1;
                switch (item.kind) {
                    case 0: {
                        // spread the dropped gems 30 pixels apart, centred on the owner
                        int length = item.gems.length;
                        // Gems are spaced 30 px apart starting at the owner's centre less half the
                        // row width; three gems on an owner 40 px wide at x = 100 land at 75, 105
                        // and 135.
                        int left = item.x + (item.owner.width >> 1) - length * 30 / 2;
                        for (int k = 0; k < length; k++) {
                            addEffect(ItemTable.find(item.gems[k]).index, item.gems[k], (short) (left + k * 30), item.y, 0);
                        }
                        break;
                    }
                    case 1:
                        Camera.triggerEvent(1, 3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void drawEffects() {
        int size;
        if ((size = effects.size()) <= 0) return;
        for (int k = 0; k < size; k++) {
            AudioSettings effect;
            (effect = (AudioSettings) effects.elementAt(k)).update(player, board);
        }
    }

    private static boolean readFlag(Vector custom) {
        // Element 1 of the menu vector must hold a Boolean; any other type throws a
        // ClassCastException.
        return (Boolean) custom.elementAt(1);
    }

    public static void showLoading(int step, boolean finish) {
        // The first call sets up the loading screen: the bar restarts at 0 of 100, the hero
        // animation is loaded once, and a random map caption is wrapped to the screen width.
        if (state != 12) {
            if (Images.heroAnim == null) {
                Images.heroAnim = new Animation("/main/zhujue.ani");
            }
            lastTickCount = 100;
            loadProgress = 0;
            if (chapter != 0) {
                chapter = 0;
            }
            state = 12;
            if (mapNames2 != null) {
                loadLines = Draw.wrapText(mapNames2[Draw.random(mapNames2.length)], Display.font, Display.width - 10, false);
            }
            Display.refresh();
        }
        // Progress adds up across calls and is capped at lastTickCount, so extra steps never run
        // past the end of the bar.
        loadProgress += step;
        if (finish) {
            // run the bar up to the end in steps of 5
            while (loadProgress < lastTickCount) {
                // The last step is clamped, so from 97 the bar goes straight to 100 and the loop
                // ends.
                if ((loadProgress += 5) > lastTickCount) {
                    loadProgress = lastTickCount;
                }
                Display.refresh();
            }
            return;
        }
        if (loadProgress > lastTickCount) {
            loadProgress = lastTickCount;
        }
        Display.refresh();
    }

    public static void drawLoading(Graphics graphics) {
        Draw.resetClip(graphics);
        Draw.fillScreen(graphics, 0);
        graphics.setColor(16777215);
        if (loadLines != null) {
            int top = Display.height / 2 - loadLines.length * Display.lineHeight / 2;
            int length = loadLines.length;
            for (int i = 0; i < length; i++) {
                graphics.drawString(loadLines[i], (Display.width - Display.font.stringWidth(loadLines[i])) / 2, top, 0);
                top += Display.lineHeight;
            }
        }
        // The hero is drawn loadProgress pixels in from the left edge of a 100 px track centred on
        // the screen, so it walks across as loading goes on.
        Draw.drawAnimation(graphics, Images.heroAnim, loadProgress + (Display.width - 100 >> 1), Display.height - 20, 2, chapter, false);
        // chapter is used here as the hero's frame index, looping through its frames once per
        // draw.
        if (chapter < Animation.getFrameCount(Images.heroAnim, 0) - 1) {
            chapter++;
            return;
        }
        chapter = 0;
    }
}
