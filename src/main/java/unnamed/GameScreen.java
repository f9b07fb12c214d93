package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * 游戏引擎
 */
public final class GameScreen implements Drawable {
    public static GameScreen instance;
    private static Camera camera;
    public static Player player;
    public static Actor creature;
    public static boolean busy4;
    private static boolean assetsLoaded;
    private static boolean initialized;
    public static byte state;
    private static byte prevState;
    private static Vector cachedSprites = new Vector();
    public static Vector items = new Vector();

    public static Vector monsters = new Vector();
    public static Vector buttons = new Vector();
    private static Vector pendingEvents = new Vector();
    public static Vector effects = new Vector();
    public static Vector bossEventList = new Vector();
    public static String message = "";
    public static boolean autoFight;
    public static boolean showHint;
    public static boolean gameOver;
    public static short selectedIndex2;
    public static short screenHeight;
    public static Item2[] groups;
    public static Vector actors = new Vector();
    public static Vector items2;
    public static Vector buffList;
    public GameEvent activeMenu;
    private Vector activeItems;
    private Vector choices;
    private short delay;
    private byte cursor = 3;
    public static boolean hasSave;
    private static Context board;
    private String[] hintLines = new String[]{"", "", "", ""};
    private byte[] labelDigits = new byte[4];
    private String goldWarning;
    private String[] buttonLabels;
    private short boxWidth;
    private short frameCount;
    private static byte mode;
    private byte menuCursor;
    private int frameCounter;
    private Vector[] pageLists;
    private Item3 currentDialog;
    private int targetId;
    private long startTime;
    private Actor target;
    private short hurtDamage;
    private byte direction;
    private byte alpha;
    private String[] lines;
    private Image background;
    private String[] iconLabels;
    private String[] bottomLines;
    private int[] counters;
    private byte selectedIndex;
    private byte optionOffset;
    private Vector lines2;
    private String[] creditLines;
    private short descScroll = 0;
    private short descPageX = 0;
    private short descPageY = 0;
    private short descOffset;
    private static boolean cancelable;
    private boolean busy;
    private static byte animIndex = 0;
    private static byte actionState;
    private static int cursor2;
    private static int scrollOffset;
    private static short lastKey;
    private static byte bossFlag;
    private short screenPanelW = 484;
    private short screenPanelH = 260;
    private byte hoverIndex = 0;
    private static String[] helpLines;
    private static short pageOffsetX;
    private static short gridSize;
    private static String[] descTable;
    private String[] attrNames;
    private int oldX;
    private int oldY;
    public static short markerX;
    public static short markerY;
    private byte dialogState;
    private String dialogText;
    private String[] itemNames;
    private String[] shopItemDescs;
    private static int loadProgress;
    private static int lastTickCount;
    public static String[] infoLines;
    private static String[] loadLines;
    private static byte chapter;
    private short bottomY;
    private int offsetX;
    private int offsetY;
    private static String[] mapNames;
    private static short gold;
    private static short exp;
    public static boolean isPaused;
    private static byte difficulty;
    private static byte langId;
    private static boolean isFullscreen;
    private static boolean isSoundOn;
    private static boolean exitRequested;
    private short centerX;
    private short agility;
    private short finalX;
    private short finalY;
    private short currentX;
    private short currentY;
    private byte animState;
    private byte animStep;
    private Vector animQueue;
    private String guildName;
    private short hintDelay;
    private short hintDuration;
    private short expCurrent;
    private boolean busy3;
    private byte popupActive;
    private Item3 pendingDialog;
    private boolean isCombat;
    private byte combatRound;
    private byte combatState;
    private byte[] frames;
    private String[] labels;
    private static boolean busy2;
    private byte cursorRow;
    private byte cursorCol;
    private short critX;
    private short critY;
    private byte buffCount;
    private short[][] spawnTable;
    private short[][] hitboxTable;
    private byte bounce;
    private static byte armorType;
    private byte shieldType;
    private short shake;
    private short shakeDecay;
    private boolean isGuarded;
    public static boolean autoPlay;
    private int frameIndex;
    private int currentMapId;
    private Image background2;
    private String[] cursorLabels;
    private String[] captionLines;
    private byte captionOffset;
    private byte captionIndex;
    public static short cameraX;
    public static short cameraY;
    public static short cameraZoom;
    public static short cellHeight;
    private boolean closing;
    private boolean flashing;
    private boolean drawBackground;
    public boolean active;
    private String[] helpLines2;
    private short helpTextY;
    public static boolean bossEncountered;
    public boolean visible;
    public short[] cellLevels;
    private Animation cursorAnim;
    private short cursorW;
    private short cursorH;
    private short cursorX;
    private short cursorY;
    private short letterboxHeight;
    private short pivotY;
    public static Vector cutsceneQueue = new Vector();
    public static int coinsA;
    public static int coinsB;

    /**
     * The layout table is built and then dropped when the constructor returns; only animQueue,
     * frames, labels and the two tables are kept.
     */
    public GameScreen() {
        // 未使用的布局表
        short[][] layout = new short[8][];
        short[] row0 = new short[4];
        row0[0] = 2;
        row0[2] = 4;
        row0[3] = 6;
        layout[0] = row0;
        layout[1] = new short[]{7, 5, 1, 3};
        short[] row2 = new short[4];
        row2[0] = 6;
        row2[1] = 4;
        row2[2] = 5;
        layout[2] = row2;
        layout[3] = new short[]{7, 5, 1, 6};
        short[] row4 = new short[4];
        row4[0] = 2;
        row4[1] = 4;
        row4[2] = 4;
        layout[4] = row4;
        layout[5] = new short[]{3, 2, 1, 6};
        short[] row6 = new short[4];
        row6[0] = 3;
        row6[1] = 2;
        row6[2] = 5;
        layout[6] = row6;
        layout[7] = new short[]{7, 3, 1, 7};
        this.animQueue = new Vector();
        // frames holds {0, 2, 3, 4, 5, 6, 7, 12}; index 0 keeps the default 0.
        byte[] frameValues = new byte[8];
        frameValues[1] = 2;
        frameValues[2] = 3;
        frameValues[3] = 4;
        frameValues[4] = 5;
        frameValues[5] = 6;
        frameValues[6] = 7;
        frameValues[7] = 12;
        this.frames = frameValues;
        this.labels = new String[]{"\u6c14\u8840\u503c", "\u6cd5\u529b\u503c", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b",
                "\u66b4\u51fb\u7387", "\u66b4\u51fb\u52a0\u6210"};
        // spawnTable and hitboxTable line up by index: entry i holds an x, y pair and the matching
        // x, y, width, height box, for example entry 1 is (155, 70) with box (155, 65, 85, 30).
        this.spawnTable = new short[][]{{484, 260}, {155, 70}, {105, 190}, {354, 93}, {32, 250}, {250, 165}, {368, 204}, {484, 68}};
        this.hitboxTable = new short[][]{{470, 250, 120, 40}, {155, 65, 85, 30}, {105, 185, 85, 30}, {352, 88, 85, 30}, {45, 246, 60, 30}, {250, 160, 80, 30}, {370, 200, 80, 30}, {485, 65, 80, 30}};
        // frameIndex takes the map id current at construction and is not updated when enterMap
        // changes Camera.mapId.
        this.frameIndex = Camera.mapId;
    }

    /**
     * 获取单例
     */
    public static GameScreen getInstance() {
        // Created lazily on first call, with no locking, so the first call should come from a
        // single thread.
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * 停止背景音乐
     */
    public final void pauseGame() {
        // Pausing only stops the music; game state is left as is.
        AudioPlayer.getInstance().stop();
    }

    /**
     * 恢复背景音乐
     */
    public final void resumeGame() {
        // Resumes whatever AudioPlayer.currentTrack holds, looping, so the track chosen by
        // showMenuScene continues.
        AudioPlayer.getInstance().play(AudioPlayer.currentTrack, true);
    }

    /**
     * 根据当前地图播放背景音乐
     */
    private static void showMenuScene() {
        // Maps 1000 and 1001 always use track 1; elsewhere track 3 plays when hasSave is set and
        // track 2 otherwise.
        if (Camera.mapId == 1000 || Camera.mapId == 1001) {
            AudioPlayer.getInstance().play((byte) 1, true);
        } else if (hasSave) {
            AudioPlayer.getInstance().play((byte) 3, true);
        } else {
            AudioPlayer.getInstance().play((byte) 2, true);
        }
    }

    /**
     * 加载资源
     */
    public final void loadAssets() {
        // showLoading is called between load stages so the loading display keeps moving during the
        // long image load.
        showLoading(3, false);
        busy4 = false;
        // A fresh Context and Player are made on every load, and creature and player refer to the
        // same object.
        Context board = new Context();
        this.board = board;
        Context context = board;
        this.creature = this.player = new Player((byte) 0, context);
        this.camera = Camera.getInstance();
        // Music is stopped while assets load; enterMap later picks a track through showMenuScene.
        AudioPlayer.getInstance().stop();
        showLoading(2, false);
        Images.mapBack = Draw.loadImage(Images.mapBack, "/must/mapBack.png");
        Images.frameBorder = Draw.loadImage(Images.frameBorder, "/must/toukuang.png");
        Images.heroNote = Draw.loadImage(Images.heroNote, "/must/zhujubiji.png");
        Images.cornerMark = Draw.loadImage(Images.cornerMark, "/must/wangjiao.png");
        Images.tagImage = Draw.loadImage(Images.tagImage, "/must/szi.png");
        Images.whiteFrame = Draw.loadImage(Images.whiteFrame, "/must/biakuang.png");
        Images.digits1 = Draw.loadImage(Images.digits1, "/must/shuzi1.png");
        Images.digits2 = Draw.loadImage(Images.digits2, "/must/shuzi2.png");
        Images.bigArrow = Draw.loadImage(Images.bigArrow, "/must/dajiantou.png");
        Images.guideImage = Draw.loadImage(Images.guideImage, "/must/guenluen.png");
        Images.ringImage = Draw.loadImage(Images.ringImage, "/must/yuanqiou.png");
        Images.insideButton = Draw.loadImage(Images.insideButton, "/must/insideButton.png");
        Images.jinqingImage = Draw.loadImage(Images.jinqingImage, "/must/jinqingdngji.png");
        Images.trueAndBack = Draw.loadImage(Images.trueAndBack, "/must/trueAndBack.png");
        Images.mainMenuAnim = new Animation("/must/mainMenu.ani");
        Images.arrowAnim = new Animation("/must/jiantou.ani");
        Images.hintIcon = Draw.loadImage(Images.hintIcon, "/must/hinticon.png");
        Images.uiCorner = Draw.loadImage(Images.uiCorner, "/must/uiCorner.png");
        Images.uiBox = Draw.loadImage(Images.uiBox, "/must/uiBox.png");
        Images.tsdiImage = Draw.loadImage(Images.tsdiImage, "/must/tsdi.png");
        Images.arrowImage = Draw.loadImage(Images.arrowImage, "/must/jiantou.png");
        Images.whiteNumber = Draw.loadImage(Images.whiteNumber, "/must/whitenumber.png");
        Images.redNumber = Draw.loadImage(Images.redNumber, "/must/rednumber.png");
        Images.businessButton = Draw.loadImage(Images.businessButton, "/must/businessbutton.png");
        Images.businessArrow = Draw.loadImage(Images.businessArrow, "/must/businessarrow.png");
        Images.businessNumberBase = Draw.loadImage(Images.businessNumberBase, "/must/businessnumberbase.png");
        Images.uiBar = Draw.loadImage(Images.uiBar, "/must/uitiao.png");
        Images.critNumber = Draw.loadImage(Images.critNumber, "/must/baojishuzi.png");
        Images.numbers = Draw.loadImage(Images.numbers, "/must/shuzi.png");
        Images.blackNumber = Draw.loadImage(Images.blackNumber, "/must/blacknumber.png");
        Images.ssImages = new Image[2];

        // Loads /must/ss_0.png and /must/ss_1.png into the two-slot array.
        for (byte i = 0; i < Images.ssImages.length; ++i) {
            Images.ssImages[i] = Draw.loadImage(Images.ssImages[i], (new StringBuffer()).append("/must/").append("ss").append("_").append(i).append(".png").toString());
        }
        Images.hpNum = Draw.loadImage(Images.hpNum, "/must/hpNumImg.png");
        Images.mpNum = Draw.loadImage(Images.mpNum, "/must/mpNumImg.png");
        Images.keyArrows = Draw.loadImage(Images.keyArrows, "/must/keyArrows.png");
        Images.systemButton = Draw.loadImage(Images.systemButton, "/must/systemButton.png");
        Images.jumpKey = Draw.loadImage(Images.jumpKey, "/must/jumpKey.png");
        Images.treasure = Draw.loadImage(Images.treasure, "/must/baowu.png");
        Images.soulImage = Draw.loadImage(Images.soulImage, "/must/qianhun.png");
        Images.buyImage = Draw.loadImage(Images.buyImage, "/must/mairu.png");
        Images.sellImage = Draw.loadImage(Images.sellImage, "/must/maichu.png");
        Images.okImage = Draw.loadImage(Images.okImage, "/must/queding.png");
        Images.backImage = Draw.loadImage(Images.backImage, "/must/fanhui.png");
        Images.attackImage = Draw.loadImage(Images.attackImage, "/must/atk.png");
        // These animations are built only when still null, so a repeated load reuses them, unlike
        // the images above, which are always passed to loadImage again.
        if (Images.selfHitAnim == null) {
            Images.selfHitAnim = new Animation("/zidaji.ani");
        }

        if (Images.originHitAnim == null) {
            Images.originHitAnim = new Animation("/yuandaji.ani");
        }

        if (Images.targetHitAnim == null) {
            Images.targetHitAnim = new Animation("/beidaji.ani");
        }

        if (Images.critAnim == null) {
            Images.critAnim = new Animation("/baoji.ani");
        }

        if (Images.critBaseAnim == null) {
            Images.critBaseAnim = new Animation("/baojibaidi.ani");
        }

        if (Images.appearAnim == null) {
            Images.appearAnim = new Animation("/must/chuxiangxiaoguo.ani");
        }

        if (Images.deathAnim == null) {
            Images.deathAnim = new Animation("/must/siwangxikaoguo.ani");
        }

        if (Images.dodgeAnim == null) {
            Images.dodgeAnim = new Animation("/must/aniou.ani");
        }

        if (Images.battleCloudAnim == null) {
            Images.battleCloudAnim = new Animation("/must/jingdouyun.ani");
        }

        showLoading(2, false);
        Images.shopButton = Draw.loadImage(Images.shopButton, "/must/buttonShop.png");
        Images.menuButton = Draw.loadImage(Images.menuButton, "/must/buttonMenu.png");
        Images.skillBox = Draw.loadImage(Images.skillBox, "/must/skillBox.png");
        Images.skillIcon = Draw.loadImage(Images.skillIcon, "/must/skillIcon.png");
        Images.roleHead = Draw.loadImage(Images.roleHead, "/must/roleHead.png");
        Images.hpMpBox = Draw.loadImage(Images.hpMpBox, "/must/hpMpBox.png");
        Images.hpMp = Draw.loadImage(Images.hpMp, "/must/hpMp.png");
        Images.skillBoxTwo = Draw.loadImage(Images.skillBoxTwo, "/must/skillBoxTwo.png");
        Images.skillIconTwo = Draw.loadImage(Images.skillIconTwo, "/must/skillIconTwo.png");
        showLoading(2, false);
        showLoading(3, false);
        // When MainMenuScreen.paused is set a new game starts from init.txt; otherwise the saved
        // player is restored into the new board and prepared before entering its saved map, scene
        // and position.
        if (MainMenuScreen.paused) {
            startGame();
        } else {
            GameScreen screen = this;
            Rules.restore(player, board);
            Rules.prepare(player);
            player.setContext(board);
            screen.enterMap(Camera.mapId, player.sceneId, player.posX, player.posY);
        }

    }

    /**
     * 开始游戏
     */
    private void startGame() {
        // A new game gives the player five copies of item 6 and one of item 100 before the start
        // map is read.
        for (int i = 0; i < 5; ++i) {
            Item3 item = new Item3(6);
            player.addItem(item);
        }
        Item3 item = new Item3(100);
        player.addItem(item);
        String startMapId = Draw.readValue("/provide/init.txt", "@startMapId");
        String startSceneId;
        // The start scene read from init.txt goes to Effect.sceneId, while the player itself
        // enters the start map with scene 2.
        Effect.sceneId = Byte.parseByte(startSceneId = Draw.readValue("/provide/init.txt", "@startSceneId"));
        String startX = Draw.readValue("/provide/init.txt", "@startX");
        String startY = Draw.readValue("/provide/init.txt", "@startY");
        Rules.prepare(player);
        // init.txt must hold @startMapId, @startX and @startY as numbers in short range, or the
        // parse throws before the map is entered.
        enterMap(Short.parseShort(startMapId), (byte) 2, Short.parseShort(startX), Short.parseShort(startY));
    }

    /**
     * 绑定游戏上下文
     */
    private static void attachWorld() {
        // Links the current player to the current board through Rules.attach.
        Rules.attach(player, board);
    }

    /**
     * 进入地图
     */
    public final void enterMap(short mapId, byte sceneId, short x, short y) {
        // Teardown runs before Camera.mapId changes, so sprites, items, objects, effects and
        // actors from the old map are gone before the new map and its monsters load.
        AudioSettings.pending = false;
        Effect2.clear();
        cachedSprites.removeAllElements();
        instance.clearItems();
        clearObjects();
        clearEffects();
        Actor2.clear();
        player.reset();
        Actor.clearAll();
        showLoading(3, false);
        // The map id must be set before Effect3.init, camera.loadMap and loadMonsters, since
        // loadMonsters looks up its block by Camera.mapId.
        Camera.mapId = mapId;
        showLoading(3, false);
        Effect3.init();
        showLoading(3, false);
        // The player is placed and its spawn point set to the same spot before the map loads, so a
        // respawn returns to the entry point.
        player.setState((byte) 1);
        player.setPosition(x, y);
        player.setSpawn(x, y);
        player.setScene(sceneId);
        showLoading(3, false);
        camera.loadMap();
        showLoading(3, false);
        loadMonsters();
        // The last loading step passes true, unlike the earlier ones.
        showLoading(3, true);
        // State is reset and the music chosen only after the monsters exist, then the screen is
        // switched and the game advanced.
        resetState();
        showMenuScene();
        switchScreen(true, false);
        // Entering a map always leaves cancelable false.
        if (cancelable) {
            cancelable = false;
        }

        advance();
    }

    /**
     * Same teardown and load order as enterMap, but without resetState, switchScreen and advance,
     * and with the music chosen before the final loading step.
     */
    private void enterMapQuick(short mapId, byte sceneId, short x, short y) {
        AudioSettings.pending = false;
        Effect2.clear();
        cachedSprites.removeAllElements();
        clearItems();
        clearObjects();
        clearEffects();
        Actor2.clear();
        player.reset();
        Actor.clearAll();
        Camera.mapId = mapId;
        showLoading(3, false);
        Effect3.init();
        showLoading(3, false);
        player.setState((byte) 1);
        player.setScene(sceneId);
        showLoading(3, false);
        player.setPosition(x, y);
        player.setSpawn(x, y);
        Player playerRef;
        (playerRef = player).setState((byte) 1);
        showLoading(3, false);
        camera.loadMap();
        loadMonsters();
        showMenuScene();
        showLoading(3, true);
    }

    /**
     * 加载怪物
     */
    private static void loadMonsters() {
        Item2.clearAll();
        groups = null;
        actors.removeAllElements();
        String monsterText = Draw.readText("/maps/monster.m");
        int startIndex = 0;
        int startPos;
        int endPos;
        // A map's monsters sit between the markers "@map<id>Start" and "@map<id>End" in
        // /maps/monster.m; if either marker is missing, groups stays null and actors stays empty,
        // so the map has no monsters.
        if ((startPos = monsterText.indexOf((new StringBuffer()).append("@map").append(Camera.mapId).append("Start").toString(), startIndex)) != -1 && (endPos = monsterText.indexOf((new StringBuffer()).append("@map").append(Camera.mapId).append("End").toString(), startIndex)) != -1) {
            String block;
            String countStr;
            // An empty or absent "@count" line ends the load here, leaving groups null rather than
            // a zero-length array.
            if ((countStr = Draw.extractValue(block = monsterText.substring(startPos, endPos), "@count", "\r\n")) == null || countStr.equals("")) {
                return;
            }

            new StringBuffer("countStr ********** ").append(countStr).toString();
            int count;
            // The array is sized from "@count", not from the number of "@mon|" lines, so the block
            // must hold at least that many lines; extra lines past count are ignored.
            groups = new Item2[count = Integer.parseInt(countStr)];
            new StringBuffer("count ********** ").append(count).toString();
            int searchFrom = 0;
            for (int i = 0; i < count; ++i) {
                // Each entry runs from "@mon|" to the next CRLF, and searchFrom moves to that CRLF
                // so the next search starts after the entry just read.
                startPos = block.indexOf("@mon|", searchFrom);
                endPos = block.indexOf("\r\n", startPos);
                String monText = block.substring(startPos, endPos);
                searchFrom = endPos;
                String idStr = Draw.extractValue(monText, "@id", "|");
                // Absent or empty numeric fields fall back to defaults: id and taskId become -1,
                // position, speed, steps and level become 0.
                int id = -1;
                if (idStr != null && !idStr.equals("")) {
                    id = Integer.parseInt(idStr);
                }

                String mxStr = Draw.extractValue(monText, "@mx", "|");
                short mx = 0;
                if (mxStr != null && !mxStr.equals("")) {
                    mx = Short.parseShort(mxStr);
                }

                String myStr = Draw.extractValue(monText, "@my", "|");
                short my = 0;
                if (myStr != null && !myStr.equals("")) {
                    my = Short.parseShort(myStr);
                }

                String directionStr = Draw.extractValue(monText, "@dir", "|");
                // Only the exact text "left" faces the monster left; any other value faces it
                // right.
                boolean direction = false;
                if (directionStr.equals("left")) {
                    direction = true;
                }

                String speedStr = Draw.extractValue(monText, "@speed", "|");
                short speed = 0;
                if (speedStr != null && !speedStr.equals("")) {
                    speed = Short.parseShort(speedStr);
                }

                String lStepsStr = Draw.extractValue(monText, "@lSteps", "|");
                short lSteps = 0;
                if (lStepsStr != null && !lStepsStr.equals("")) {
                    lSteps = Short.parseShort(lStepsStr);
                }

                String rStepsStr = Draw.extractValue(monText, "@rSteps", "|");
                short rSteps = 0;
                if (rStepsStr != null && !rStepsStr.equals("")) {
                    rSteps = Short.parseShort(rStepsStr);
                }

                String levelStr = Draw.extractValue(monText, "@level", "|");
                short level = 0;
                if (levelStr != null && !levelStr.equals("")) {
                    level = Short.parseShort(levelStr);
                }

                int taskId = -1;
                String taskIdStr;
                if ((taskIdStr = Draw.extractValue(monText, "@taskId", "|")) != null && !taskIdStr.equals("")) {
                    taskId = Integer.parseInt(taskIdStr);
                }

                // With no "@itemId" field the monster gets an empty id array, never null.
                short[] itemIds = new short[0];
                String itemIdStr;
                if ((itemIdStr = Draw.extractValue(monText, "@itemId", "|")) != null && !itemIdStr.equals("")) {
                    int start = 0;
                    Vector parts = new Vector();

                    // Splits the "@itemId" list on commas, for example "3,7,12" gives {3, 7, 12};
                    // the text after the last comma is added after the loop, so a list with no
                    // comma yields one id.
                    for (int comma = itemIdStr.indexOf(",", 0); comma != -1; comma = itemIdStr.indexOf(",", start)) {
                        parts.addElement(itemIdStr.substring(start, comma));
                        start = comma + 1;
                    }

                    parts.addElement(itemIdStr.substring(start, itemIdStr.length()));
                    itemIds = new short[parts.size()];

                    for (startPos = 0; startPos < parts.size(); ++startPos) {
                        itemIds[startPos] = Short.parseShort((String) parts.elementAt(startPos));
                    }
                }

                // Every group is built with type 1; facing, position, speed and patrol range are
                // set afterwards on the same object.
                groups[i] = new Item2((byte) 1, id, level, taskId, itemIds);
                groups[i].setFacingLeft(direction);
                groups[i].setPosition(mx, my);
                Item2 group = groups[i];
                short speedValue = speed;
                Item2 sameGroup = group;
                group.speed = speedValue;
                // lSteps and rSteps are passed as read, so a missing field gives a patrol range of
                // 0 on that side.
                groups[i].setPatrolRange(lSteps, rSteps);
            }
        }
    }
}
