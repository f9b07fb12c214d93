package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import xj.fm.midlet.GameMidlet;

/**
 * 游戏引擎
 */
public final class GameScreen implements Drawable {
    public static GameScreen instance;
    private static Camera camera;
    public static Player player;
    public static Actor creature;
    public static boolean scriptRunning;
    private static boolean keepOnEnd;
    private static boolean clearOnEnd;
    public static byte state;
    private static byte lastState;
    private static Vector stateStack = new Vector();
    public static Vector chapters = new Vector();

    public static Vector bosses = new Vector();
    public static Vector flagIds = new Vector();
    private static Vector drops = new Vector();
    public static Vector enemies = new Vector();
    public static Vector bossEventList = new Vector();
    public static String registeredIds = "";
    public static boolean autoFight;
    public static boolean showHint;
    public static boolean gameOver;
    public static short selectedIndex2;
    public static short screenHeight;
    public static Monster[] mapMonsters;
    public static Vector actors = new Vector();
    public static Vector decorations;
    public static Vector buffList;
    public GameEvent pendingEvent;
    private Vector currentBatch;
    private Vector runningRecord;
    private short nextBatchIndex;
    private byte firstBatchIndex = 3;
    public static boolean hasSave;
    private static UpgradeBoard board;
    private String[] hintLines = new String[]{"", "", "", ""};
    private byte[] hintAges = new byte[4];
    private String goldWarning;
    private String[] tradeLabels;
    private short boxWidth;
    private short promptHeight;
    private static byte mode;
    private byte quantity;
    private int totalPrice;
    private Vector[] pageLists;
    private Item tradeItem;
    private int waitSeconds;
    private long startTime;
    private Actor dialogSpeaker;
    private short dialogGrow;
    private byte dialogFirstLine;
    private byte dialogVisibleLines;
    private String[] lines;
    private Image speakerPortrait;
    private String[] menuLines;
    private String[] menuOptions;
    private int[] optionRecordIds;
    private byte selectedIndex;
    private byte menuGrow;
    private Vector menuRecords;
    private String[] creditLines;
    private short fadeRed = 0;
    private short fadeGreen = 0;
    private short fadeBlue = 0;
    private short fadingLine;
    private static boolean cancelable;
    private boolean busy;
    private static byte animIndex = 0;
    private static byte actionState;
    private static int cursor;
    private static int scrollOffset;
    private static short visibleRows;
    private static byte roleTab;
    private short mapPointX = 484;
    private short mapPointY = 260;
    private byte hoverIndex = 0;
    private static String[] helpLines;
    private static short helpVisible;
    private static short helpScroll;
    private static String[] soundTexts;
    private String[] popupOptions;
    private int popupColumn;
    private int popupRow;
    public static short subPanelWidth;
    public static short subPanelHeight;
    private byte dialogState;
    private String dialogText;
    private String[] itemNames;
    private String[] shopItemDescs;
    private static int loadProgress;
    private static int loadTotal;
    public static String[] loadingTips;
    private static String[] loadLines;
    private static byte loadingHeroFrame;
    private short storyTextY;
    private int offsetX;
    private int offsetY;
    private static String[] messageLines;
    private static short messageWidth;
    private static short messageHeight;
    public static boolean messageOpen;
    private static byte messageMode;
    private static byte messageTimer;
    private static boolean messageShowLeft;
    private static boolean messageShowRight;
    private static boolean socketConfirmed;
    private short flyMidX;
    private short flyMidY;
    private short finalX;
    private short finalY;
    private short currentX;
    private short currentY;
    private byte animState;
    private byte animStep;
    private Vector animQueue;
    private String tickerText;
    private short tickerInset;
    private short tickerY;
    private short tickerScroll;
    private boolean roleTabsLocked;
    private byte popupActive;
    private Item selectedItem;
    private boolean socketPopupOpen;
    private byte previewFrame;
    private byte previewActionIndex;
    private byte[] previewActions;
    private String[] labels;
    private static boolean upgradeDone;
    private byte cursorRow;
    private byte cursorCol;
    private short socketGemId;
    private short uiAnimFrame;
    private byte pauseMenuFrame;
    private short[][] nodePositions;
    private short[][] hitboxTable;
    private byte bounce;
    private static byte arrowWobble;
    private byte scrollDelay;
    private short textScrollY;
    private short textScrollEnd;
    private boolean textScrollOn;
    public static boolean mapEntered;
    private int tickerMapId;
    private int currentMapId;
    private Image storyImage;
    private String[] storyLines;
    private String[] captionLines;
    private byte captionOffset;
    private byte captionKey;
    public static short cameraTargetX;
    public static short cameraTargetY;
    public static short cameraZoom;
    public static short waitTicks;
    private boolean letterboxOn;
    private boolean letterboxGrowing;
    private boolean drawBackground;
    public boolean active;
    private String[] endingLines;
    private short endingTextY;
    public static boolean bossEncountered;
    public boolean overlayVisible;
    public short[] cellLevels;
    private Animation sceneAnim;
    private short sceneAnimAction;
    private short sceneAnimFrame;
    private short sceneAnimX;
    private short sceneAnimY;
    private short letterboxHeight;
    private short letterboxTarget;
    public static Vector cutsceneQueue = new Vector();
    public static int coinsA;
    public static int coinsB;

    /**
     * The layout table is built and then dropped when the constructor returns; only animQueue,
     * previewActions, labels and the two tables are kept.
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
        // previewActions holds {0, 2, 3, 4, 5, 6, 7, 12}; index 0 keeps the default 0.
        byte[] frameValues = new byte[8];
        frameValues[1] = 2;
        frameValues[2] = 3;
        frameValues[3] = 4;
        frameValues[4] = 5;
        frameValues[5] = 6;
        frameValues[6] = 7;
        frameValues[7] = 12;
        this.previewActions = frameValues;
        this.labels = new String[]{"\u6c14\u8840\u503c", "\u6cd5\u529b\u503c", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b",
                "\u66b4\u51fb\u7387", "\u66b4\u51fb\u52a0\u6210"};
        // nodePositions and hitboxTable line up by index: entry i holds an x, y pair and the
        // matching x, y, width, height box, for example entry 1 is (155, 70) with box
        // (155, 65, 85, 30).
        this.nodePositions = new short[][]{{484, 260}, {155, 70}, {105, 190}, {354, 93}, {32, 250}, {250, 165}, {368, 204}, {484, 68}};
        this.hitboxTable = new short[][]{{470, 250, 120, 40}, {155, 65, 85, 30}, {105, 185, 85, 30}, {352, 88, 85, 30}, {45, 246, 60, 30}, {250, 160, 80, 30}, {370, 200, 80, 30}, {485, 65, 80, 30}};
        // tickerMapId takes the map id current at construction and is not updated when enterMap
        // changes Camera.mapId.
        this.tickerMapId = Camera.mapId;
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
    public final void onPause() {
        // Pausing only stops the music; game state is left as is.
        AudioPlayer.getInstance().stop();
    }

    /**
     * 恢复背景音乐
     */
    public final void onResume() {
        // Resumes whatever AudioPlayer.currentTrack holds, looping, so the track chosen by
        // playMapMusic continues.
        AudioPlayer.getInstance().play(AudioPlayer.currentTrack, true);
    }

    /**
     * 根据当前地图播放背景音乐
     */
    private static void playMapMusic() {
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
    public final void init() {
        // showLoading is called between load stages so the loading display keeps moving during the
        // long image load.
        showLoading(3, false);
        scriptRunning = false;
        // A fresh UpgradeBoard and Player are made on every load, and creature and player refer to
        // the same object.
        UpgradeBoard board = new UpgradeBoard();
        this.board = board;
        this.creature = this.player = new Player((byte) 0, board);
        this.camera = Camera.getInstance();
        // Music is stopped while assets load; enterMap later picks a track through playMapMusic.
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
        Images.tsdi = Draw.loadImage(Images.tsdi, "/must/tsdi.png");
        Images.arrowImage = Draw.loadImage(Images.arrowImage, "/must/jiantou.png");
        Images.whiteNumber = Draw.loadImage(Images.whiteNumber, "/must/whitenumber.png");
        Images.digitsRed = Draw.loadImage(Images.digitsRed, "/must/rednumber.png");
        Images.businessButton = Draw.loadImage(Images.businessButton, "/must/businessbutton.png");
        Images.businessArrow = Draw.loadImage(Images.businessArrow, "/must/businessarrow.png");
        Images.businessNumberBase = Draw.loadImage(Images.businessNumberBase, "/must/businessnumberbase.png");
        Images.uiBar = Draw.loadImage(Images.uiBar, "/must/uitiao.png");
        Images.digitsGreen = Draw.loadImage(Images.digitsGreen, "/must/baojishuzi.png");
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
        Images.bottomPanel = Draw.loadImage(Images.bottomPanel, "/must/bottomPanel.png");
        Images.listTile = Draw.loadImage(Images.listTile, "/must/listTile.png");
        Images.frameCorner = Draw.loadImage(Images.frameCorner, "/must/frameCorner.png");
        Images.frameEdge = Draw.loadImage(Images.frameEdge, "/must/frameEdge.png");
        Images.frameFill = Draw.loadImage(Images.frameFill, "/must/frameFill.png");
        Images.smallDigits = Draw.loadImage(Images.smallDigits, "/must/smallDigits.png");
        Images.countDigits = Draw.loadImage(Images.countDigits, "/must/countDigits.png");
        Images.gridTile = Draw.loadImage(Images.gridTile, "/must/gridTile.png");
        Images.cellBg = Draw.loadImage(Images.cellBg, "/must/cellBg.png");
        Images.selCell = Draw.loadImage(Images.selCell, "/must/selCell.png");
        Images.barIcon = Draw.loadImage(Images.barIcon, "/must/barIcon.png");
        Images.cellIcon = Draw.loadImage(Images.cellIcon, "/must/cellIcon.png");
        Images.chip = Draw.loadImage(Images.chip, "/must/chip.png");
        Images.slot = Draw.loadImage(Images.slot, "/must/slot.png");
        Images.digits = Draw.loadImage(Images.digits, "/must/digits.png");
        Images.digitsSmall = Draw.loadImage(Images.digitsSmall, "/must/digitsSmall.png");
        Images.cornerImage = Draw.loadImage(Images.cornerImage, "/must/cornerImage.png");
        Images.slotImage = Draw.loadImage(Images.slotImage, "/must/slotImage.png");
        Images.slotFrameImage = Draw.loadImage(Images.slotFrameImage, "/must/slotFrameImage.png");
        Images.gauge = Draw.loadImage(Images.gauge, "/must/gauge.png");
        Images.gemIcons = Draw.loadImage(Images.gemIcons, "/must/gemIcons.png");
        Images.emblem = Draw.loadImage(Images.emblem, "/must/emblem.png");
        Images.dot = Draw.loadImage(Images.dot, "/must/dot.png");
        Images.barBack = Draw.loadImage(Images.barBack, "/must/barBack.png");
        Images.digitSheet = Draw.loadImage(Images.digitSheet, "/must/digitSheet.png");
        Images.socketBackdrop = Draw.loadImage(Images.socketBackdrop, "/must/socketBackdrop.png");
        Images.socketPlateTypeZero = Draw.loadImage(Images.socketPlateTypeZero, "/must/socketPlateTypeZero.png");
        Images.socketPlateTypeOne = Draw.loadImage(Images.socketPlateTypeOne, "/must/socketPlateTypeOne.png");
        Images.socketRowSpacer = Draw.loadImage(Images.socketRowSpacer, "/must/socketRowSpacer.png");
        Images.selectCorner = Draw.loadImage(Images.selectCorner, "/must/selectCorner.png");
        Images.itemIcons = Draw.loadImage(Images.itemIcons, "/must/itemIcons.png");
        Images.edgeOrnament = Draw.loadImage(Images.edgeOrnament, "/must/edgeOrnament.png");
        Images.buttonBackground = Draw.loadImage(Images.buttonBackground, "/must/buttonBackground.png");
        Images.buttonIconStart = Draw.loadImage(Images.buttonIconStart, "/must/buttonIconStart.png");
        Images.buttonIconConfirm = Draw.loadImage(Images.buttonIconConfirm, "/must/buttonIconConfirm.png");
        Images.buttonIconNext = Draw.loadImage(Images.buttonIconNext, "/must/buttonIconNext.png");
        Images.buttonIconUse = Draw.loadImage(Images.buttonIconUse, "/must/buttonIconUse.png");
        Images.buttonIconDefault = Draw.loadImage(Images.buttonIconDefault, "/must/buttonIconDefault.png");
        Images.buttonIconBack = Draw.loadImage(Images.buttonIconBack, "/must/buttonIconBack.png");
        Images.pointerFrame = Draw.loadImage(Images.pointerFrame, "/must/pointerFrame.png");
        if (Images.frameImages == null) {
            Images.frameImages = new Image[]{Draw.loadImage("/must/frameImages.png")};
        }

        if (Images.effectSpriteA == null) {
            Images.effectSpriteA = new Animation("/must/effectSpriteA.ani");
        }

        if (Images.effectSpriteB == null) {
            Images.effectSpriteB = new Animation("/must/effectSpriteB.ani");
        }

        if (Images.effectSpriteC == null) {
            Images.effectSpriteC = new Animation("/must/effectSpriteC.ani");
        }

        if (Images.effectSpriteD == null) {
            Images.effectSpriteD = new Animation("/must/effectSpriteD.ani");
        }

        if (Images.effectSpriteE == null) {
            Images.effectSpriteE = new Animation("/must/effectSpriteE.ani");
        }

        if (Images.effectOverlay == null) {
            Images.effectOverlay = new Animation("/must/effectOverlay.ani");
        }
        showLoading(2, false);
        showLoading(3, false);
        // When MainMenuScreen.newGame is set a new game starts from init.txt; otherwise the saved
        // player is restored into the new board and prepared before entering its saved map, scene
        // and position.
        if (MainMenuScreen.newGame) {
            startGame();
        } else {
            SaveGame.restore(player, board);
            SaveGame.prepare(player);
            player.setBoard(board);
            enterMap(Camera.mapId, player.sceneId, player.posX, player.posY);
        }

    }

    /**
     * 开始游戏
     */
    private void startGame() {
        // A new game gives the player five copies of item 6 and one of item 100 before the start
        // map is read.
        for (int i = 0; i < 5; ++i) {
            Item item = new Item(6);
            player.addItem(item);
        }
        Item item = new Item(100);
        player.addItem(item);
        String startMapId = Draw.readValue("/provide/init.txt", "@startMapId");
        // The start scene read from init.txt goes to Travel.sceneId, while the player itself
        // enters the start map with scene 2.
        Travel.sceneId = Byte.parseByte(Draw.readValue("/provide/init.txt", "@startSceneId"));
        String startX = Draw.readValue("/provide/init.txt", "@startX");
        String startY = Draw.readValue("/provide/init.txt", "@startY");
        SaveGame.prepare(player);
        // init.txt must hold @startMapId, @startX and @startY as numbers in short range, or the
        // parse throws before the map is entered.
        enterMap(Short.parseShort(startMapId), (byte) 2, Short.parseShort(startX), Short.parseShort(startY));
    }

    /**
     * 保存游戏
     */
    private static void writeSave() {
        // Writes the player, the board and the world through SaveGame.write.
        SaveGame.write(player, board);
    }

    /**
     * 进入地图
     */
    public final void enterMap(short mapId, byte sceneId, short x, short y) {
        // Teardown runs before Camera.mapId changes, so states, pickups, enemies, drops and
        // actors from the old map are gone before the new map and its monsters load.
        Enemy.battleOn = false;
        Effect.clear();
        stateStack.removeAllElements();
        instance.clearPickupAnimations();
        clearEnemies();
        clearDrops();
        Projectile.clear();
        player.reset();
        Actor.clearAll();
        showLoading(3, false);
        // The map id must be set before Drop.init, camera.loadMap and loadMonsters, since
        // loadMonsters looks up its block by Camera.mapId.
        Camera.mapId = mapId;
        showLoading(3, false);
        Drop.init();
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
        playMapMusic();
        switchScreen(true, false);
        // Entering a map always leaves cancelable false.
        if (cancelable) {
            cancelable = false;
        }

        advance();
        mapEntered = true;
    }

    /**
     * Same teardown and load order as enterMap, but without resetState, switchScreen and advance,
     * and with the music chosen before the final loading step.
     */
    private void enterMapQuick(short mapId, byte sceneId, short x, short y) {
        Enemy.battleOn = false;
        Effect.clear();
        stateStack.removeAllElements();
        clearPickupAnimations();
        clearEnemies();
        clearDrops();
        Projectile.clear();
        player.reset();
        Actor.clearAll();
        Camera.mapId = mapId;
        showLoading(3, false);
        Drop.init();
        showLoading(3, false);
        player.setState((byte) 1);
        player.setScene(sceneId);
        showLoading(3, false);
        player.setPosition(x, y);
        player.setSpawn(x, y);
        player.setState((byte) 1);
        showLoading(3, false);
        camera.loadMap();
        loadMonsters();
        playMapMusic();
        showLoading(3, true);
    }

    /**
     * 加载怪物
     */
    private static void loadMonsters() {
        Monster.clearAll();
        mapMonsters = null;
        actors.removeAllElements();
        String monsterText = Draw.readText("/maps/monster.m");
        int startIndex = 0;
        int startPos;
        int endPos;
        // A map's monsters sit between the markers "@map<id>Start" and "@map<id>End" in
        // /maps/monster.m; if either marker is missing, mapMonsters stays null and actors stays
        // empty, so the map has no monsters.
        if ((startPos = monsterText.indexOf((new StringBuffer()).append("@map").append(Camera.mapId).append("Start").toString(), startIndex)) != -1 && (endPos = monsterText.indexOf((new StringBuffer()).append("@map").append(Camera.mapId).append("End").toString(), startIndex)) != -1) {
            String block;
            String countStr;
            // An empty or absent "@count" line ends the load here, leaving mapMonsters null rather
            // than a zero-length array.
            if ((countStr = Draw.extractValue(block = monsterText.substring(startPos, endPos), "@count", "\r\n")) == null || countStr.equals("")) {
                return;
            }

            new StringBuffer("countStr ********** ").append(countStr).toString();
            int count;
            // The array is sized from "@count", not from the number of "@mon|" lines, so the block
            // must hold at least that many lines; extra lines past count are ignored.
            mapMonsters = new Monster[count = Integer.parseInt(countStr)];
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
                boolean facingLeft = false;
                if ("left".equals(directionStr)) {
                    facingLeft = true;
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
                mapMonsters[i] = new Monster((byte) 1, id, level, taskId, itemIds);
                mapMonsters[i].setFacingLeft(facingLeft);
                mapMonsters[i].setPosition(mx, my);
                mapMonsters[i].speed = speed;
                // lSteps and rSteps are passed as read, so a missing field gives a patrol range of
                // 0 on that side.
                mapMonsters[i].setPatrolRange(lSteps, rSteps);
            }
        }
    }

    /**
     * Reads every data table in a fixed order, with a loading step between tables. Each parser
     * walks its file with a cursor (the end of the previous record), so records are taken in file
     * order and lines must end in "\r\n". A header count larger than the number of records makes
     * indexOf return -1, and the substring then fails.
     */
    public static void loadGameData() {
        GameScreen.showLoading(2, false);
        ResourceTable.load();
        GameScreen.showLoading(2, false);
        int count;
        String aniText = Draw.readText("/provide/mapspriteAni.txt");
        if (aniText != null && !aniText.equals("")) {
            count = Integer.parseInt(Draw.extractValue(aniText, "@count", "\r\n"));
            SpriteAnimation.all = new SpriteAnimation[count];
            int i = 0;
            int lineEnd = 0;
            while (i < count) {
                int start = aniText.indexOf("@spriteAni", lineEnd);
                lineEnd = aniText.indexOf("\r\n", start);
                // Skips the leading '@' of the record tag. The "@id" and "@aniPath" keys further
                // along the line are still found.
                String line = aniText.substring(start + 1, lineEnd);
                String idText = Draw.extractValue(line, "@id", "|");
                int id = -1;
                if (idText != null && !idText.equals("")) {
                    id = Integer.parseInt(idText);
                }
                final String aniPath = Draw.extractValue(line, "@aniPath", "|");
                SpriteAnimation.all[i] = new SpriteAnimation();
                SpriteAnimation.all[i].id = id;
                SpriteAnimation.all[i].path = aniPath;
                ++i;
            }
        }
        GameScreen.showLoading(2, false);
        GameScreen.showLoading(2, false);
        final String itemText = Draw.readText("/provide/item.txt");
        final int headerStart = itemText.indexOf("@count", 0);
        final int headerEnd = itemText.indexOf("\r\n", headerStart);
        final String header = itemText.substring(headerStart, headerEnd);
        final String countText = Draw.extractValue(header, "@count", "|");
        int typeCount = 0;
        if (countText != null && !countText.equals("")) {
            typeCount = Integer.parseInt(countText);
        }
        // The header fields are all optional and default to 0, which gives empty arrays.
        ItemTable.types = new ItemCategory[typeCount];
        final String iconCountText = Draw.extractValue(header, "@countTypeItem", "|");
        int iconCount = 0;
        if (iconCountText != null && !iconCountText.equals("")) {
            iconCount = Integer.parseInt(iconCountText);
        }
        ItemCategory.icons = new Image[iconCount];
        final String equipCountText = Draw.extractValue(header, "@countTypyEquip", "|");
        int equipCount = 0;
        if (equipCountText != null && !equipCountText.equals("")) {
            equipCount = Integer.parseInt(equipCountText);
        }
        ItemCategory.equipModels = new Animation[equipCount];
        int typeLineEnd = headerEnd;
        // Each type header line is followed directly by its itemCount item lines. The item cursor
        // then starts from the type line's end, and the next type search starts from typeLineEnd
        // again. The next "@itemType" search therefore also scans past the item lines.
        for (int i = 0; i < typeCount; ++i) {
            final int typeStart = itemText.indexOf("@itemType", typeLineEnd);
            typeLineEnd = itemText.indexOf("\r\n", typeStart);
            final String typeLine = itemText.substring(typeStart, typeLineEnd);
            final String typeText = Draw.extractValue(typeLine, "@type", "|");
            int type = -1;
            if (typeText != null && !typeText.equals("")) {
                type = Integer.parseInt(typeText);
            }
            final String typeName = Draw.extractValue(typeLine, "@name", "|");
            final String equipText = Draw.extractValue(typeLine, "@isE", "|");
            boolean equip = false;
            if (equipText != null && !equipText.equals("") && equipText.equals("true")) {
                equip = true;
            }
            final String itemCountText = Draw.extractValue(typeLine, "@itemCount", "|");
            int itemCount = 0;
            if (itemCountText != null && !itemCountText.equals("")) {
                itemCount = Integer.parseInt(itemCountText);
            }
            final String itemPath = Draw.extractValue(typeLine, "@itemPath", "|");
            ItemTable.types[i] = new ItemCategory();
            ItemTable.types[i].equip = equip;
            ItemTable.types[i].path = itemPath;
            ItemTable.types[i].items = new Item[itemCount];
            int lineEnd = typeLineEnd;
            for (int j = 0; j < itemCount; ++j) {
                // The trailing '|' keeps this search from matching "@itemType" lines.
                final int itemStart = itemText.indexOf("@item|", lineEnd);
                lineEnd = itemText.indexOf("\r\n", itemStart);
                final String line = itemText.substring(itemStart, lineEnd);
                final String idText = Draw.extractValue(line, "@id", "|");
                int id = -1;
                if (idText != null && !idText.equals("")) {
                    id = Integer.parseInt(idText);
                }
                final String shopText = Draw.extractValue(line, "@isShop", "|");
                boolean inShop = false;
                if (shopText != null && !shopText.equals("") && shopText.equals("true")) {
                    inShop = true;
                }
                final String dropText = Draw.extractValue(line, "@isDrop", "|");
                boolean drop = false;
                if (dropText != null && !dropText.equals("")) {
                    if (dropText.equals("true")) {
                        drop = true;
                    }
                    else if (dropText.equals("false")) {
                        drop = false;
                    }
                }
                // "@att" is required and must hold exactly 9 comma-separated integers. The last
                // field has no comma, so the end of the string stands in for it. For example,
                // "1,2,3,4,5,6,7,8,9" gives attributes[8] = 9. Fewer fields make parseInt fail on
                // an empty substring.
                final String attText = Draw.extractValue(line, "@att", "|");
                int attStart = 0;
                int comma = 0;
                final int[] attributes = new int[9];
                for (byte k = 0; k < attributes.length; ++k) {
                    if ((comma = attText.indexOf(",", attStart)) == -1) {
                        comma = attText.length();
                    }
                    attributes[k] = Integer.parseInt(attText.substring(attStart, comma));
                    attStart = comma + 1;
                }
                final String seqText = Draw.extractValue(line, "@itemSeq", "|");
                int seq = 0;
                if (seqText != null && !seqText.equals("")) {
                    seq = Integer.parseInt(seqText);
                }
                final String redText = Draw.extractValue(line, "@r", "|");
                int red = 0;
                if (redText != null && !redText.equals("")) {
                    red = Integer.parseInt(redText);
                }
                final String greenText = Draw.extractValue(line, "@g", "|");
                int green = 0;
                if (greenText != null && !greenText.equals("")) {
                    green = Integer.parseInt(greenText);
                }
                final String blueText = Draw.extractValue(line, "@b", "|");
                int blue = 0;
                if (blueText != null && !blueText.equals("")) {
                    blue = Integer.parseInt(blueText);
                }
                final String buyText = Draw.extractValue(line, "@priceIn", "|");
                int buyPrice = 0;
                if (buyText != null && !buyText.equals("")) {
                    buyPrice = Integer.parseInt(buyText);
                }
                final String sellText = Draw.extractValue(line, "@priceOut", "|");
                int sellPrice = 0;
                if (sellText != null && !sellText.equals("")) {
                    sellPrice = Integer.parseInt(sellText);
                }
                final String inlayText = Draw.extractValue(line, "@inlay", "|");
                boolean inlayable = false;
                if (inlayText != null && !inlayText.equals("")) {
                    // Only 0 and 1 are recognised. Any other number leaves the item not inlayable.
                    if (Integer.parseInt(inlayText) == 0) {
                        inlayable = false;
                    }
                    else if (Integer.parseInt(inlayText) == 1) {
                        inlayable = true;
                    }
                }
                final String inlayTypeText = Draw.extractValue(line, "@inlayType", "|");
                int inlayType = 0;
                if (inlayTypeText != null && !inlayTypeText.equals("")) {
                    inlayType = Integer.parseInt(inlayTypeText);
                }
                final String levelText = Draw.extractValue(line, "@itemLv", "|");
                byte level = 0;
                if (levelText != null && !levelText.equals("")) {
                    // Narrowed by casting, so values outside the byte range wrap instead of being
                    // rejected.
                    level = (byte)Integer.parseInt(levelText);
                }
                final String effectText = Draw.extractValue(line, "@itemEffect", "|");
                short effect = 0;
                if (effectText != null && !effectText.equals("")) {
                    effect = (short)Integer.parseInt(effectText);
                }
                final String name = Draw.extractValue(line, "@name", "|");
                final String intro = Draw.extractValue(line, "@intro", "|");
                ItemTable.types[i].items[j] = new Item();
                ItemTable.types[i].items[j].type = type;
                ItemTable.types[i].items[j].id = id;
                ItemTable.types[i].items[j].inShop = inShop;
                ItemTable.types[i].items[j].seq = (byte)seq;
                ItemTable.types[i].items[j].red = (short)red;
                ItemTable.types[i].items[j].green = (short)green;
                ItemTable.types[i].items[j].blue = (short)blue;
                ItemTable.types[i].items[j].attributes = attributes;
                ItemTable.types[i].items[j].buyPrice = buyPrice;
                ItemTable.types[i].items[j].sellPrice = sellPrice;
                ItemTable.types[i].items[j].inlayable = inlayable;
                ItemTable.types[i].items[j].inlayType = (byte)inlayType;
                ItemTable.types[i].items[j].level = level;
                ItemTable.types[i].items[j].effect = effect;
                ItemTable.types[i].items[j].name = name;
                ItemTable.types[i].items[j].intro = intro;
            }
        }
        GameScreen.showLoading(2, false);
        GameScreen.showLoading(2, false);
        Actor.loadData();
        GameScreen.showLoading(2, false);
        Actor.loadExtras();
        GameScreen.showLoading(2, false);
        final String stageText = Draw.readText("/provide/stage.txt");
        final String mapCountText = Draw.extractValue(stageText, "@count", "\r\n");
        int mapCount = 0;
        int mapLineEnd = 0;
        if (mapCountText != null && !mapCountText.equals("")) {
            mapCount = Integer.parseInt(mapCountText);
        }
        WorldMap.maps = new WorldMap[mapCount];
        // mapStates mirrors maps one-to-one but copies only each door's open flag. It is the part
        // that can change at run time, while maps keeps the static door data.
        WorldMap.mapStates = new WorldMap[mapCount];
        for (short m = 0; m < mapCount; ++m) {
            final int mapStart = stageText.indexOf("@map|", mapLineEnd);
            mapLineEnd = stageText.indexOf("\r\n", mapStart);
            final String mapLine = stageText.substring(mapStart + 1, mapLineEnd);
            final String mapIdText = Draw.extractValue(mapLine, "@mapId", "|");
            short mapId = -1;
            if (mapIdText != null && !mapIdText.equals("")) {
                mapId = Short.parseShort(mapIdText);
            }
            final String doorCountText = Draw.extractValue(mapLine, "@doorCount", "|");
            short doorCount = 0;
            if (doorCountText != null && !doorCountText.equals("")) {
                doorCount = Short.parseShort(doorCountText);
            }
            WorldMap.maps[m] = new WorldMap();
            WorldMap.maps[m].mapId = mapId;
            WorldMap.maps[m].doors = new StageDoor[doorCount];
            WorldMap.mapStates[m] = new WorldMap();
            WorldMap.mapStates[m].mapId = mapId;
            WorldMap.mapStates[m].doorStates = new StageDoor[doorCount];
            int doorLineEnd = mapLineEnd;
            for (short d = 0; d < doorCount; ++d) {
                final int doorStart = stageText.indexOf("@stage|", doorLineEnd);
                doorLineEnd = stageText.indexOf("\r\n", doorStart);
                final String doorLine = stageText.substring(doorStart + 1, doorLineEnd);
                final String seqText = Draw.extractValue(doorLine, "@seq", "|");
                byte seq = 0;
                if (seqText != null && !seqText.equals("")) {
                    seq = Byte.parseByte(seqText);
                }
                final String sceneText = Draw.extractValue(doorLine, "@sceneId", "|");
                byte sceneId = -1;
                if (sceneText != null && !sceneText.equals("")) {
                    sceneId = Byte.parseByte(sceneText);
                }
                final String name = Draw.extractValue(doorLine, "@name", "|");
                final String openText = Draw.extractValue(doorLine, "@isOpen", "|");
                boolean open = false;
                if (openText != null && !openText.equals("") && openText.equals("true")) {
                    open = true;
                }
                final String sxText = Draw.extractValue(doorLine, "@sx", "|");
                short startX = 0;
                if (sxText != null && !sxText.equals("")) {
                    startX = Short.parseShort(sxText);
                }
                final String syText = Draw.extractValue(doorLine, "@sy", "|");
                short startY = 0;
                if (syText != null && !syText.equals("")) {
                    startY = Short.parseShort(syText);
                }
                // Inside a door line, "@mapId" is the destination map, not the map that owns the
                // door.
                final String targetText = Draw.extractValue(doorLine, "@mapId", "|");
                short targetMapId = 0;
                if (targetText != null && !targetText.equals("")) {
                    targetMapId = Short.parseShort(targetText);
                }
                final String dirText = Draw.extractValue(doorLine, "@destDir", "|");
                // Only "left" maps to 1 and "right" to 2. Anything else, including a missing
                // value, stays -1.
                byte destDir = -1;
                if (dirText != null && !dirText.equals("")) {
                    if (dirText.equals("left")) {
                        destDir = 1;
                    }
                    else if (dirText.equals("right")) {
                        destDir = 2;
                    }
                }
                final String dxText = Draw.extractValue(doorLine, "@dx", "|");
                short dx = 0;
                if (dxText != null && !dxText.equals("")) {
                    dx = Short.parseShort(dxText);
                }
                final String dyText = Draw.extractValue(doorLine, "@dy", "|");
                short dy = 0;
                if (dyText != null && !dyText.equals("")) {
                    dy = Short.parseShort(dyText);
                }
                WorldMap.maps[m].doors[d] = new StageDoor();
                WorldMap.maps[m].doors[d].seq = seq;
                WorldMap.maps[m].doors[d].sceneId = sceneId;
                WorldMap.maps[m].doors[d].name = name;
                WorldMap.maps[m].doors[d].open = open;
                WorldMap.maps[m].doors[d].mapId = targetMapId;
                WorldMap.maps[m].doors[d].destDir = destDir;
                WorldMap.maps[m].doors[d].dx = dx;
                WorldMap.maps[m].doors[d].dy = dy;
                WorldMap.mapStates[m].doorStates[d] = new StageDoor();
                WorldMap.mapStates[m].doorStates[d].open = open;
            }
        }
        GameScreen.showLoading(2, false);
        final String monsterText = Draw.readText("/provide/monster.txt");
        final String monsterCountText = Draw.extractValue(monsterText, "@count", "\r\n");
        if (monsterCountText != null && !monsterCountText.equals("")) {
            final int monsterCount = Integer.parseInt(monsterCountText);
            Monster.monsters = new MonsterInfo[monsterCount];
            int lineEnd = 0;
            for (int i = 0; i < monsterCount; ++i) {
                final int monsterStart = monsterText.indexOf("@mon|", lineEnd);
                lineEnd = monsterText.indexOf("\r\n", monsterStart);
                final String line = monsterText.substring(monsterStart, lineEnd);
                final String idText = Draw.extractValue(line, "@mId", "|");
                int id = -1;
                if (idText != null && !idText.equals("")) {
                    id = Integer.parseInt(idText);
                }
                final String aniIdText = Draw.extractValue(line, "@monAniId", "|");
                int aniId = -1;
                if (aniIdText != null && !aniIdText.equals("")) {
                    aniId = Integer.parseInt(aniIdText);
                }
                final String monsterName = Draw.extractValue(line, "@name", "|");
                final String itemTypeText = Draw.extractValue(line, "@itemType", "|");
                // The drop type list is parsed into itemTypes, but only id and aniId are stored on
                // the MonsterInfo.
                int[] itemTypes = null;
                if (itemTypeText != null && !itemTypeText.equals("")) {
                    int start = 0;
                    final Vector<String> parts = new Vector<String>();
                    int comma = itemTypeText.indexOf(",", start);
                    while (comma != -1) {
                        parts.addElement(itemTypeText.substring(start, comma));
                        start = comma + 1;
                        comma = itemTypeText.indexOf(",", start);
                    }
                    parts.addElement(itemTypeText.substring(start, itemTypeText.length()));
                    itemTypes = new int[parts.size()];
                    for (int j = 0; j < parts.size(); ++j) {
                        itemTypes[j] = Integer.parseInt(parts.elementAt(j));
                    }
                }
                Monster.monsters[i] = new MonsterInfo();
                Monster.monsters[i].id = id;
                Monster.monsters[i].aniId = aniId;
            }
        }
        GameScreen.showLoading(2, false);
        Monster.init();
        GameScreen.showLoading(2, false);
        ConfigTable.load();
        GameScreen.showLoading(2, false);
        ScriptTable.load();
        GameScreen.showLoading(2, false);
    }

    /**
     * If the queue is null, it is recreated and this effect is dropped rather than queued.
     */
    public static void addDrop(final int typeIndex, final int itemId, final short x, final short y, final int amount) {
        if (GameScreen.drops == null) {
            GameScreen.drops = new Vector();
            return;
        }
        final Drop drop = new Drop(typeIndex, itemId, x, y);
        // Only item 16 carries an amount. For other items the amount argument is ignored.
        if (drop.itemId == 16) {
            drop.amount = amount;
        }
        GameScreen.drops.addElement(drop);
    }

    private static void clearDrops() {
        if (GameScreen.drops != null && GameScreen.drops.size() > 0) {
            GameScreen.drops.removeAllElements();
        }
    }

    /**
     * Runs once per frame. Inactive effects are pruned first, and active ones fall, settle on
     * blocks and are picked up when they touch the player.
     */
    private static void updateDrops() {
        if (GameScreen.drops != null && GameScreen.drops.size() > 0) {
            int size = GameScreen.drops.size();
            if (size <= 0) {
                return;
            }
            for (int i = 0; i < size; ++i) {
                final Drop drop = (Drop)GameScreen.drops.elementAt(i);
                if (!drop.active) {
                    // The index is stepped back after removal so the element shifted into slot i
                    // is not skipped, and the loop bound is refreshed.
                    GameScreen.drops.removeElementAt(i--);
                    size = GameScreen.drops.size();
                }
                else {
                    if (drop.active) {
                        // the drop falls and is stopped by blocking tiles
                        // Falls 15 units per update and never goes below Camera.groundY.
                        drop.y += 15;
                        if (drop.y > Camera.groundY) {
                            drop.y = Camera.groundY;
                        }
                        drop.bounds.setPosition(drop.x, drop.y);
                        final Rect bounds = drop.bounds;
                        // push keeps the most negative overlap, so the drop is lifted by the
                        // deepest block it has sunk into. Only block types 1 and 5 stop it. For
                        // example, a drop whose bottom is at 110 over a block at y 100 gives
                        // overlap -10 and is raised by 10. Since push starts at 0, positive
                        // overlaps never move it down.
                        int push = 0;
                        for (int length = Camera.blocks.length, b = 0; b < length; ++b) {
                            final Rect block = Camera.blocks[b];
                            final boolean hit = Draw.overlaps(bounds, block);
                            int overlap = 0;
                            if (!hit) {
                                overlap = 0;
                            }
                            else if (block.type == 1 || block.type == 5) {
                                overlap = block.y - (bounds.y + bounds.height);
                            }
                            if (overlap != 0) {
                                push = ((push > overlap) ? overlap : push);
                            }
                        }
                        if (push != 0) {
                            drop.y += push;
                            drop.bounds.setPosition(drop.x, drop.y);
                        }
                        // A pickup needs the drop's vertical midpoint below the level computed
                        // from footY and hitBox.height, its top no lower than footY, and an
                        // overlap with the player's hit box.
                        if (drop.bounds.y + (drop.bounds.height >> 1) > player.footY - (player.hitBox.height >> 1) && drop.bounds.y <= player.footY && Draw.overlaps(player.hitBox, drop.bounds)) {
                            drop.active = false;
                            String pickupText = "获得" + ItemTable.find(drop.itemId).name;
                            // item 16 is gold: doubled when active, plus the equipped item's bonus
                            if (drop.itemId == 16) {
                                if (player.equippedId != -1) {
                                    if (player.doubleGold) {
                                        pickupText = pickupText + ((drop.amount << 1) + ItemTable.find(player.equippedId).attributes[7]);
                                    }
                                    else {
                                        pickupText = pickupText + (drop.amount + ItemTable.find(player.equippedId).attributes[7]);
                                    }
                                }
                                else if (player.doubleGold) {
                                    pickupText = pickupText + (drop.amount << 1);
                                }
                                else {
                                    pickupText = pickupText + drop.amount;
                                }
                            }
                            GameScreen.instance.pushMessage(pickupText);
                            if (drop.itemId == 16) {
                                if (player.equippedId != -1) {
                                    if (player.doubleGold) {
                                        player.addGold((drop.amount << 1) + ItemTable.find(player.equippedId).attributes[7]);
                                        // Nothing else remains in this iteration, so continue only
                                        // skips the single-gold branch below.
                                        continue;
                                    }
                                    player.addGold(drop.amount + ItemTable.find(player.equippedId).attributes[7]);
                                }
                                else {
                                    if (player.doubleGold) {
                                        player.addGold(drop.amount << 1);
                                        continue;
                                    }
                                    player.addGold(drop.amount);
                                }
                            }
                            else {
                                // Any non-gold drop becomes a new Item added to the player.
                                player.addItem(new Item(drop.itemId));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ages every visible hint line once per call. A line is cleared and its counter reset after 30
     * calls, so each hint lasts 30 updates.
     */
    private void updateMessages() {
        if (this.hintLines != null && this.hintLines.length > 0) {
            // The counters live in hintAges, one per hint line, so both arrays must stay the
            // same length.
            for (byte count = (byte)this.hintLines.length, i = 0; i < count; ++i) {
                if (!this.hintLines[i].equals("")) {
                    ++this.hintAges[i];
                    if (this.hintAges[i] >= 30) {
                        this.hintLines[i] = "";
                        this.hintAges[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the four hint lines up. The oldest (slot 0) is dropped, and the new text enters slot
     * 3 with age 0. Each line's age moves with its text.
     */
    public final void pushMessage(final String s) {
        this.hintLines[0] = this.hintLines[1];
        this.hintLines[1] = this.hintLines[2];
        this.hintLines[2] = this.hintLines[3];
        this.hintLines[3] = s;
        this.hintAges[0] = this.hintAges[1];
        this.hintAges[1] = this.hintAges[2];
        this.hintAges[2] = this.hintAges[3];
        this.hintAges[3] = 0;
    }

    /**
     * IDs are stored as decimal strings, and each is added at most once.
     */
    private static void addId(final int id) {
        if (GameScreen.flagIds == null) {
            return;
        }
        for (int size = GameScreen.flagIds.size(), i = 0; i < size; ++i) {
            if (((String)GameScreen.flagIds.elementAt(i)).equals(id + "")) {
                return;
            }
        }
        GameScreen.flagIds.addElement(id + "");
    }

    /**
     * Removes the first matching entry only. This is enough because addId never stores duplicates.
     */
    private static void removeId(final int id) {
        if (GameScreen.flagIds == null) {
            return;
        }
        for (int size = GameScreen.flagIds.size(), i = 0; i < size; ++i) {
            if (((String)GameScreen.flagIds.elementAt(i)).equals(id + "")) {
                GameScreen.flagIds.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * The state stack holds bytes as decimal strings, and popState parses them back.
     */
    private static void pushState(final byte stateId) {
        GameScreen.stateStack.addElement(stateId + "");
    }

    /**
     * Returns to the most recently pushed state. When the stack is empty, it falls back to
     * resetState rather than failing.
     */
    public static void popState() {
        final int size = GameScreen.stateStack.size();
        if (size <= 0) {
            resetState();
            return;
        }
        final String s = (String)GameScreen.stateStack.elementAt(GameScreen.stateStack.size() - 1);
        GameScreen.stateStack.removeElementAt(GameScreen.stateStack.size() - 1);
        GameScreen.state = Byte.parseByte(s);
    }

    /**
     * Clears every saved state and returns to state 47.
     */
    private static void resetState() {
        GameScreen.stateStack.removeAllElements();
        GameScreen.state = 47;
    }

    /**
     * Mode 2 is the not-enough-gold notice. Mode 0 sets up buying labels, and any other mode sets
     * up selling labels. The box height for buy and sell fits four text lines, two rows of the row
     * image and 20 pixels of padding.
     */
    private void setupPanel(final byte mode, final int unitPrice) {
        GameScreen.mode = mode;
        if (mode == 2) {
            this.goldWarning = "金币不足，无法购买";
            this.boxWidth = (short)(Display.screenWidth - 40);
            this.promptHeight = (short)(Display.fontHeight << 1);
            return;
        }
        if (mode == 0) {
            this.tradeLabels = new String[] { "购买", "花费" };
        }
        else {
            this.tradeLabels = new String[] { "出售", "总价" };
        }
        this.boxWidth = 145;
        this.promptHeight = (short)((Display.fontHeight << 2) + (Images.chip.getHeight() << 1) + 20);
        this.quantity = 1;
        // With quantity at 1, this starts totalPrice at unitPrice.
        this.totalPrice = this.quantity * unitPrice;
    }

    /**
     * Frees only what the current mode allocated. Mode -1 marks no open panel.
     */
    private void clearPanel() {
        if (GameScreen.mode == 2) {
            this.goldWarning = null;
        }
        else {
            this.tradeLabels = null;
        }
        GameScreen.mode = -1;
    }

    /**
     * The current state is pushed before switching, so the popState that closes it returns to the
     * screen the shop was opened from. State 16 covers the loading below, and state 5 is set only
     * once the shop is ready.
     */
    private void openShop(final boolean b) {
        pushState(GameScreen.state);
        GameScreen.state = 16;
        Display.repaintScreen();
        if (this.pendingEvent != null) {
            Display.setInputLocked(false);
        }
        // Page 0 lists every gem marked inShop, in type and table order. Page 1 is the player's
        // own items, for selling.
        this.pageLists = new Vector[2];
        this.pageLists[0] = new Vector();
        this.pageLists[1] = new Vector();
        for (int length = ItemTable.types.length, i = 0; i < length; ++i) {
            for (int gemCount = ItemTable.types[i].items.length, j = 0; j < gemCount; ++j) {
                if (ItemTable.types[i].items[j].inShop) {
                    this.pageLists[0].addElement(ItemTable.types[i].items[j]);
                }
            }
        }
        this.pageLists[1] = GameScreen.player.getItems();
        Images.shopOptionName = Draw.loadImage(Images.shopOptionName, "/ui/shopoptionname.png");
        Images.shopMoneyBase = Draw.loadImage(Images.shopMoneyBase, "/ui/shopmoneybase.png");
        Images.infoBackImg = Draw.loadImage(Images.infoBackImg, "/must/infoBackImg.png");
        Images.nameBoxImg = Draw.loadImage(Images.nameBoxImg, "/must/nameBoxImg.png");
        Images.infoChooseImg = Draw.loadImage(Images.infoChooseImg, "/must/infoChooseImg.png");
        Images.buyAndSell = Draw.loadImage(Images.buyAndSell, "/must/buyAndSellImg.png");
        Images.roleInfoButton = Draw.loadImage(Images.roleInfoButton, "/must/roleInfoButton.png");
        Images.choosePoint = Draw.loadImage(Images.choosePoint, "/must/choosePoint.png");
        Images.arrowsImg = Draw.loadImage(Images.arrowsImg, "/must/arrowsImg.png");
        ItemTable.prepare();
        GameScreen.actionState = 0;
        GameScreen.cursor = 0;
        GameScreen.scrollOffset = 0;
        GameScreen.visibleRows = 0;
        // Starts with no buy, sell or warning panel open and all cursors at zero.
        GameScreen.mode = -1;
        this.tradeItem = null;
        this.startScroll(true);
        GameScreen.state = 5;
    }

    /**
     * Releases shop references before restoring the previous state and screen. Then it hands the
     * active menu back and advances.
     */
    private void closeDialog() {
        this.dialogSpeaker = null;
        this.lines = null;
        this.speakerPortrait = null;
        popState();
        this.finishEvent(this.pendingEvent);
        this.advance();
    }

  /**
   * Per-frame input and logic step. Each screen state handles its own keys and returns early.
   * States not handled there fall through to the world update below: the save point, scripts,
   * bosses and the per-frame subsystems. A few of those states also get a final tick after the
   * world update.
   */
  public final void update() {
    switch (state) {
      // role info screen
      case 3:
        // The "back" key is ignored while roleTabsLocked is set, so a popup opened on this screen
        // keeps Back for itself instead of leaving the role screen.
        if (Display.isKeyPressed(65536, false) && !this.roleTabsLocked) {
          // Leaving from an opened submenu drops every role-info image before resuming, so the
          // screen must reload them when it is next entered. System.gc is called on both sides of
          // popState to release memory as early as possible.
          if (cancelable) {
            cancelable = false;
            this.busy = false;
            this.previewFrame = 0;
            this.previewActionIndex = 0;
            Images.infoBackImg = null;
            Images.nameBoxImg = null;
            Images.infoChooseImg = null;
            Images.infoNameImg = null;
            Images.roleInfoButton = null;
            Images.choosePoint = null;
            Images.roleInfoNum = null;
            Images.numBF = null;
            Images.weaponImg = null;
            Images.weaponTraceImg = null;
            Images.arrowsImg = null;
            Images.clothesImg = null;
            Images.itemInsideImg = null;
            System.gc();
            popState();
            System.gc();
          }
          // The state is always set back to the pause menu (15), even when no submenu was open.
          state = 15;
        } else if (Display.isKeyPressed(4096, false) && !this.roleTabsLocked) {
          // Tabs wrap around: moving left from tab 0 goes to tab 4 and moving right from tab 4
          // goes to tab 0. A tab change resets the list cursor, scroll position and popup
          // counters, so no index from the previous tab is reused.
          roleTab = roleTab > 0 ? --roleTab : (byte) 4;
          actionState = 0;
          cursor = 0;
          scrollOffset = 0;
          this.previewFrame = 0;
          this.previewActionIndex = 0;
        } else if (Display.isKeyPressed(8192, false) && !this.roleTabsLocked) {
          roleTab = roleTab < 4 ? ++roleTab : (byte) 0;
          actionState = 0;
          cursor = 0;
          scrollOffset = 0;
          this.previewFrame = 0;
          this.previewActionIndex = 0;
        }
        // roleTab is used here as the selected tab index, in the range 0..4.
        switch (roleTab) {
          case 0:
            // On tab 0, confirm jumps straight to the last tab (4).
            if (Display.isKeyPressed(49152, false)) {
              roleTab = 4;
              this.previewFrame = 0;
              this.previewActionIndex = 0;
            }
            break;
          case 1:
            if (Display.isKeyPressed(49152, false) && !this.roleTabsLocked) {
              // An entry whose level is already 6 or higher takes action path 2. Otherwise input is
              // cleared and locked, and path 1 runs. roleTabsLocked is set on both paths, which
              // blocks tab switching, Back and this confirm (held in the upgrade box) until it is
              // cleared elsewhere.
              if (board.levels[cursor] >= 6) {
                actionState = 2;
                this.roleTabsLocked = true;
              } else {
                Display.clearKeyState();
                Display.setInputLocked(true);
                actionState = 1;
                this.roleTabsLocked = true;
              }
            } else if (Display.isKeyPressed(1024, false) && !this.roleTabsLocked) {
              cursor = cursor > 0 ? --cursor : 0;
            } else if (Display.isKeyPressed(2048, false) && !this.roleTabsLocked) {
              // The cursor can only be 0 or 1 here. Moving down from 0 gives 1, and any other
              // value is clamped to 1.
              cursor = cursor <= 0 ? ++cursor : 1;
            }
            break;
          case 2:
            // popupActive 0 means the bag list is navigated. Any other value means the option popup
            // for selectedItem is open, and the block after this one handles it.
            if (this.popupActive == 0) {
              if (Display.isKeyPressed(1024, false)) {
                this.resetScroll();
                if (player.bags[0] != null && player.bags[0].size() > 0) {
                  // The list shows visibleRows rows, starting at scrollOffset. Moving up at the top
                  // visible row scrolls instead of moving the cursor. The cursor is clamped at 0.
                  if (cursor == 0 && scrollOffset > 0) {
                    scrollOffset--;
                  }
                  cursor = --cursor < 0 ? 0 : cursor;
                }
              } else if (Display.isKeyPressed(2048, false)) {
                this.resetScroll();
                int size;
                if (player.bags[0] != null && (size = player.bags[0].size()) > 0) {
                  // Moving down at the last visible row scrolls by one, capped at size -
                  // visibleRows. For example, with size 10 and visibleRows 4, scrollOffset never
                  // goes past 6. If size < visibleRows the cap is negative, so visibleRows is
                  // expected not to be larger than the bag.
                  if (cursor == visibleRows - 1 && ++scrollOffset > size - visibleRows) {
                    scrollOffset = size - visibleRows;
                  }
                  cursor = ++cursor > visibleRows - 1 ? visibleRows - 1 : cursor;
                }
              } else if (Display.isKeyPressed(49152, false)) {
                Vector bag;
                if (player.bags[0] != null && (bag = player.bags[0]).size() > 0) {
                  // The selected element is at scrollOffset + cursor, because the cursor is
                  // relative to the visible window.
                  this.selectedItem = (Item) bag.elementAt(scrollOffset + cursor);
                  this.showOptions(this.selectedItem);
                }
              } else if (Display.isKeyPressed(65536, false) && !this.roleTabsLocked) {
                this.closePopup();
              }
              break;
            }
            // While the popup is open, roleTabsLocked stays set every frame, so the role screen's
            // Back and tab keys are suppressed.
            this.roleTabsLocked = true;
            if (Display.isKeyPressed(1024, false) && !this.socketPopupOpen) {
              // The option grid has two columns. popupColumn is the column (0..1) and popupRow the
              // row offset. Moving left from column 0 also moves up one row, so the options read
              // like a wrapped list.
              if (this.popupColumn == 0 && this.popupRow > 0) {
                this.popupRow--;
              }
              this.popupColumn--;
              this.popupColumn = this.popupColumn < 0 ? 0 : this.popupColumn;
            } else if (Display.isKeyPressed(2048, false) && !this.socketPopupOpen) {
              int length = this.popupOptions.length;
              if (this.popupColumn == 1) {
                int limit;
                // Moving right from column 1 advances the row, at most to length - 2. With fewer
                // than two options the limit falls back to length itself.
                if (2 <= length) {
                  limit = length - 2;
                } else {
                  limit = length;
                }
                if (this.popupRow < limit) {
                  this.popupRow++;
                }
              }
              this.popupColumn++;
              this.popupColumn = this.popupColumn > 1 ? 1 : this.popupColumn;
            } else if (Display.isKeyPressed(49152, false) && !this.socketPopupOpen) {
              Display.clearKeyState();
              // The chosen option is popupOptions[popupColumn + popupRow]. popupRow is therefore an
              // index offset rather than a row number, and the pair must stay within the array.
              int index = this.popupColumn + this.popupRow;
              if (this.popupOptions[index].equals("使用")) {
                // Item id 6 is refused here with the message that the character is not dead, so it
                // can only be used in the death case.
                if (this.selectedItem != null && this.selectedItem.id == 6) {
                  showMessageBox("人物未死亡，不可使用", false, false, (byte) 1);
                  return;
                }
                // The item's effect is applied before it is removed from the bag. After removal,
                // the scroll window is refitted to the smaller bag, so the cursor cannot point
                // past the end.
                Item.applyTo(this.selectedItem, player);
                Item.removeFrom(player, this.selectedItem);
                updateScroll(player.bags[0].size());
                this.closePopup();
                this.roleTabsLocked = false;
              } else if (this.popupOptions[index].equals("镶嵌")) {
                // Embedding only sets socketPopupOpen. Cursor movement and confirm in this popup
                // are then ignored until the flag is cleared elsewhere.
                this.socketPopupOpen = true;
              } else if (this.popupOptions[index].equals("取消")) {
                this.closePopup();
                this.roleTabsLocked = false;
              }
            }
            break;
          case 3:
            if (Display.isKeyPressed(1024, false)) {
              this.resetScroll();
              cursor = cursor > 0 ? --cursor : 0;
            } else if (Display.isKeyPressed(2048, false)) {
              this.resetScroll();
              // The skill cursor is clamped to the range 0 .. skills.length - 1, with no
              // wrap-around.
              cursor = cursor < player.skills.length - 1 ? ++cursor : player.skills.length - 1;
            }
            break;
          // This equipment tab mirrors the item tab above but works on bag 1. It has the same
          // window rules and has no socketPopupOpen gate.
          case 4:
            if (this.popupActive == 0) {
              if (Display.isKeyPressed(1024, false)) {
                this.resetScroll();
                if (player.bags[1] != null && player.bags[1].size() > 0) {
                  if (cursor == 0 && scrollOffset > 0) {
                    scrollOffset--;
                  }
                  cursor = --cursor < 0 ? 0 : cursor;
                }
              } else if (Display.isKeyPressed(2048, false)) {
                this.resetScroll();
                int size;
                if (player.bags[1] != null && (size = player.bags[1].size()) > 0) {
                  if (cursor == visibleRows - 1 && ++scrollOffset > size - visibleRows) {
                    scrollOffset = size - visibleRows;
                  }
                  cursor = ++cursor > visibleRows - 1 ? visibleRows - 1 : cursor;
                }
              } else if (Display.isKeyPressed(49152, false)) {
                Vector bag;
                if (player.bags[1] != null && (bag = player.bags[1]).size() > 0) {
                  this.selectedItem = (Item) bag.elementAt(scrollOffset + cursor);
                  this.showOptions(this.selectedItem);
                }
              } else if (Display.isKeyPressed(65536, false) && !this.roleTabsLocked) {
                this.closePopup();
              }
              break;
            }
            this.roleTabsLocked = true;
            if (Display.isKeyPressed(1024, false)) {
              if (this.popupColumn == 0 && this.popupRow > 0) {
                this.popupRow--;
              }
              this.popupColumn--;
              this.popupColumn = this.popupColumn < 0 ? 0 : this.popupColumn;
            } else if (Display.isKeyPressed(2048, false)) {
              int length = this.popupOptions.length;
              if (this.popupColumn == 1) {
                int limit;
                if (2 <= length) {
                  limit = length - 2;
                } else {
                  limit = length;
                }
                if (this.popupRow < limit) {
                  this.popupRow++;
                }
              }
              this.popupColumn++;
              this.popupColumn = this.popupColumn > 1 ? 1 : this.popupColumn;
            } else if (Display.isKeyPressed(49152, false)) {
              int index = this.popupColumn + this.popupRow;
              if (this.popupOptions[index].equals("装备")) {
                // Equipping the item that is already equipped is refused. An equippedId of -1
                // means nothing is equipped, so that check does not apply then.
                if (this.selectedItem != null && this.selectedItem.id == player.equippedId && player.equippedId != -1) {
                  showMessageBox("已装备，不可重复", false, false, (byte) 1);
                  return;
                }
                player.equippedId = (short) this.selectedItem.id;
                // refreshEquip runs right after equippedId changes, so derived stats follow the
                // new item.
                player.refreshEquip(board);
                this.closePopup();
                this.roleTabsLocked = false;
              } else if (this.popupOptions[index].equals("取消")) {
                this.closePopup();
                this.roleTabsLocked = false;
              }
            }
            break;
          default:
            break;
        }
        return;
      // map screen
      case 4:
        // A touch strictly inside area i selects map point i. Touching the point that is already
        // selected travels there, so it takes two taps to travel. Overlapping areas are all
        // checked, and the last hit wins.
        for (int i = 0; i < this.hitboxTable.length; i++) {
          if (Display.touchDownX > this.hitboxTable[i][0]
              && Display.touchDownX < this.hitboxTable[i][0] + this.hitboxTable[i][2]
              && Display.touchDownY > this.hitboxTable[i][1]
              && Display.touchDownY < this.hitboxTable[i][1] + this.hitboxTable[i][3]) {
            if (this.mapPointX == this.nodePositions[i][0] && this.mapPointY == this.nodePositions[i][1]) {
              WorldMap.travel(player, this.hoverIndex);
            } else {
              this.mapPointX = this.nodePositions[i][0];
              this.mapPointY = this.nodePositions[i][1];
              this.hoverIndex = (byte) i;
            }
          }
        }
        if (Display.isKeyPressed(65536, false)) {
          if (cancelable) {
            cancelable = false;
            this.mapPointX = 484;
            this.mapPointY = 260;
            this.hoverIndex = 0;
            Images.bigMap = null;
            Images.yuandi = null;
            Images.stageName = null;
            Images.choosePoint = null;
            Images.roleInfoButton = null;
            Animation.release(Images.starAnim);
            Images.starAnim = null;
            System.gc();
            popState();
            System.gc();
          }
          // The touch position is zeroed on exit, so a stale touch does not select a point the
          // next time the map opens.
          Display.touchDownX = 0;
          Display.touchDownY = 0;
          state = 15;
          return;
        }
        if (Display.isKeyPressed(49152, false)) {
          WorldMap.travel(player, this.hoverIndex);
        }
        return;
      // shop
      case 5:
        checkSaveConfirm();
        // mode -1 is the list view, 2 is a message panel closed by any confirm or back key,
        // and any other value is the quantity panel.
        if (mode == -1) {
          if (Display.isKeyPressed(49152, false)) {
            if (this.pageLists[actionState] != null && this.pageLists[actionState].size() > 0) {
              // Every page except the last is a buy page. The last page holds the player's own
              // items, so confirming there sells.
              if (actionState < this.pageLists.length - 1) {
                Item listed;
                Item template = ItemTable.find((listed = (Item) this.pageLists[actionState].elementAt(cursor + scrollOffset)).id);
                // A fresh Item is built from the table template for the purchase, so the listed
                // entry itself is never handed to the player.
                this.tradeItem = new Item(template.id);
                // The price check is for one unit only. The quantity panel then limits how many
                // can be bought.
                if (player.getGold() < Player.priceOf(this.tradeItem.id)) {
                  showMessageBox("金币不足", false, false, (byte) 1);
                  return;
                }
                this.setupPanel((byte) 0, Player.priceOf(this.tradeItem.id));
                return;
              }
              this.tradeItem = (Item) this.pageLists[actionState].elementAt(cursor + scrollOffset);
              this.setupPanel((byte) 1, ItemTable.find(this.tradeItem.id).sellPrice);
            }
          } else if (Display.isKeyPressed(65536, false)) {
            this.pageLists = null;
            Images.releaseShopImages();
            ItemTable.release();
            popState();
            // When the shop was opened by a script menu, that script resumes on exit. Input is
            // locked so the closing key does not also reach the script.
            if (this.pendingEvent != null) {
              Display.setInputLocked(true);
              this.finishEvent(this.pendingEvent);
              this.advance();
            }
            if (cancelable) {
              cancelable = false;
            }
            System.gc();
          } else if (Display.isKeyPressed(4096, false)) {
            this.resetScroll();
            // Switching pages resets the list position only if the page actually changes, which
            // means not when already at the first or last page.
            if (actionState != 0) {
              cursor = 0;
              scrollOffset = 0;
              visibleRows = 0;
            }
            actionState = --actionState < 0 ? 0 : actionState;
          } else if (Display.isKeyPressed(8192, false)) {
            this.resetScroll();
            if (actionState != this.pageLists.length - 1) {
              cursor = 0;
              scrollOffset = 0;
              visibleRows = 0;
            }
            actionState = (byte) (++actionState > this.pageLists.length - 1 ? this.pageLists.length - 1 : actionState);
          } else if (Display.isKeyPressed(1024, false)) {
            this.resetScroll();
            if (this.pageLists[actionState] != null && this.pageLists[actionState].size() > 0) {
              if (cursor == 0) {
                scrollOffset = --scrollOffset < 0 ? 0 : scrollOffset;
              }
              cursor = --cursor < 0 ? 0 : cursor;
            }
          } else if (Display.isKeyPressed(2048, false)) {
            this.resetScroll();
            int size;
            if (this.pageLists[actionState] != null && (size = this.pageLists[actionState].size()) > 0) {
              // Scrolling down needs visibleRows > 0, meaning the visible row count has been set.
              // Otherwise the cursor would be clamped to -1.
              if (visibleRows > 0 && size > 0) {
                if (cursor == visibleRows - 1 && ++scrollOffset > size - visibleRows) {
                  scrollOffset = size - visibleRows;
                }
                cursor = ++cursor > visibleRows - 1 ? visibleRows - 1 : cursor;
              }
            }
          }
        } else if (mode == 2) {
          if (Display.isKeyPressed(114688, false)) {
            this.clearPanel();
          }
        } else {
          if (Display.isKeyPressed(1024, false)) {
            int limit;
            if (actionState < this.pageLists.length - 1) {
              // The buy quantity is limited by how many units the gold can pay for. The sell
              // quantity is limited by the stack count. Both are capped at 99, which also keeps
              // the byte quantity in range.
              if ((limit = player.getGold() / Player.priceOf(this.tradeItem.id)) > 99) {
                limit = 99;
              }
            } else if ((limit = this.tradeItem.count) > 99) {
              limit = 99;
            }
            this.quantity++;
            this.quantity = (byte) (this.quantity > limit ? limit : this.quantity);
            // totalPrice is the quantity times the unit price. For example,
            // 3 units at 50 gives 150. Buying uses priceOf, and selling uses the table price.
            this.totalPrice = this.quantity * (actionState < this.pageLists.length - 1
                ? Player.priceOf(this.tradeItem.id) : ItemTable.find(this.tradeItem.id).sellPrice);
          } else if (Display.isKeyPressed(2048, false)) {
            this.quantity--;
            // The quantity never drops below 1.
            this.quantity = this.quantity <= 0 ? 1 : this.quantity;
            this.totalPrice = this.quantity * (actionState < this.pageLists.length - 1
                ? Player.priceOf(this.tradeItem.id) : ItemTable.find(this.tradeItem.id).sellPrice);
          } else if (Display.isKeyPressed(49152, false)) {
            if (actionState < this.pageLists.length - 1) {
              // Items marked single are added one Item at a time. Other kinds are added as one
              // stacked Item with its count set.
              if (ItemTable.types[ItemTable.find(this.tradeItem.id).type].equip) {
                byte amount = this.quantity;
                for (byte k = 0; k < amount; k++) {
                  Item bought = new Item(this.tradeItem.id);
                  player.addItem(bought);
                }
              } else {
                this.tradeItem.setCount(this.quantity);
                player.addItem(this.tradeItem);
              }
              // The sell page is rebuilt from the inventory after every trade, so it reflects the
              // new items.
              this.pageLists[this.pageLists.length - 1] = player.getItems();
              // Gold is clamped at 0 after paying. This only has an effect if the total somehow
              // exceeds the gold.
              player.gold -= this.totalPrice;
              if (player.gold <= 0) {
                player.gold = 0;
              }
            } else {
              // The index is found before the count is reduced. A stack sold down to zero is then
              // removed from the page.
              int index = this.pageLists[actionState].indexOf(this.tradeItem);
              this.tradeItem.count -= this.quantity;
              if (this.tradeItem.count <= 0) {
                this.pageLists[actionState].removeElementAt(index);
              }
              this.pageLists[this.pageLists.length - 1] = player.getItems();
              player.addGold(this.totalPrice);
              updateScroll(this.pageLists[this.pageLists.length - 1].size());
            }
            this.clearPanel();
          } else if (Display.isKeyPressed(65536, false)) {
            this.clearPanel();
          }
        }
        return;
      case 6:
      case 41:
        this.updateSoundSettings();
        return;
      case 7:
      case 42:
        this.updateTextScroll();
        return;
      // pause menu
      case 15:
        if (Display.isKeyPressed(1024, false) && !cancelable
            && this.pauseMenuFrame >= Animation.frameCount(Images.mainMenuAnim, animIndex) - 1) {
          // The pause menu has six entries, 0..5, and moves wrap around.
          animIndex = animIndex > 0 ? --animIndex : (byte) 5;
          this.pauseMenuFrame = 0;
        } else if (Display.isKeyPressed(2048, false) && !cancelable
            && this.pauseMenuFrame >= Animation.frameCount(Images.mainMenuAnim, animIndex) - 1) {
          animIndex = animIndex < 5 ? ++animIndex : (byte) 0;
          this.pauseMenuFrame = 0;
        } else if (Display.isKeyPressed(65536, false)) {
          if (cancelable) {
            cancelable = false;
          } else {
            animIndex = 0;
            this.pauseMenuFrame = 0;
            popState();
          }
        } else if (Display.isKeyPressed(49152, false) && !cancelable
            && this.pauseMenuFrame >= Animation.frameCount(Images.mainMenuAnim, animIndex) - 1) {
          cancelable = true;
          // Entries are mapped to states by adding 3. For example, entry 0 opens the role screen
          // (3), entry 1 the map (4) and entry 5 the return-to-main-menu prompt.
          switch (animIndex + 3) {
            case 3:
              // pushState records the pause menu before entering a sub-screen, so popState can
              // return to it.
              pushState(state);
              Images.infoBackImg = Draw.loadImage(Images.infoBackImg, "/must/infoBackImg.png");
              Images.nameBoxImg = Draw.loadImage(Images.nameBoxImg, "/must/nameBoxImg.png");
              Images.infoChooseImg = Draw.loadImage(Images.infoChooseImg, "/must/infoChooseImg.png");
              Images.infoNameImg = Draw.loadImage(Images.infoNameImg, "/must/infoNameImg.png");
              Images.roleInfoButton = Draw.loadImage(Images.roleInfoButton, "/must/roleInfoButton.png");
              Images.choosePoint = Draw.loadImage(Images.choosePoint, "/must/choosePoint.png");
              Images.roleInfoNum = Draw.loadImage(Images.roleInfoNum, "/must/roleInfoNum.png");
              Images.numBF = Draw.loadImage(Images.numBF, "/must/numBF.png");
              Images.weaponImg = Draw.loadImage(Images.weaponImg, "/must/weaponImg.png");
              Images.weaponTraceImg = Draw.loadImage(Images.weaponTraceImg, "/must/weaponTraceImg.png");
              Images.arrowsImg = Draw.loadImage(Images.arrowsImg, "/must/arrowsImg.png");
              Images.clothesImg = Draw.loadImage(Images.clothesImg, "/must/clothesImg.png");
              Images.collectImg = Draw.loadImage(Images.collectImg, "/item/collectImg.png");
              Images.itemInsideImg = Draw.loadImage(Images.itemInsideImg, "/item/itemInsideImg.png");
              actionState = 0;
              cursor = 0;
              scrollOffset = 0;
              roleTab = 0;
              String[] tabNames = {"状态", "装备", "道具", "技能", "收藏"};
              this.startScroll(true);
              state = 3;
              break;
            case 4:
              pushState(state);
              Images.bigMap = Draw.loadImage(Images.bigMap, "/must/bigMap.png");
              Images.yuandi = Draw.loadImage(Images.yuandi, "/must/yuandi.png");
              Images.stageName = Draw.loadImage(Images.stageName, "/must/stageName.png");
              Images.choosePoint = Draw.loadImage(Images.choosePoint, "/must/choosePoint.png");
              Images.roleInfoButton = Draw.loadImage(Images.roleInfoButton, "/must/roleInfoButton.png");
              if (Images.starAnim == null) {
                Images.starAnim = new Animation("/must/star.ani");
              }
              state = 4;
              break;
            case 5:
              this.openShop(true);
              break;
            case 6:
              pushState(state);
              soundTexts = new String[3];
              soundTexts[0] = "音乐设置";
              soundTexts[1] = "背景音乐";
              soundTexts[2] = "按左右调节音量";
              state = 6;
              break;
            case 7:
              pushState(state);
              String helpText = Draw.readText("/help");
              String helpSection = Draw.extractValue(helpText, "@help", "|");
              helpLines = Draw.wrapText(helpSection, Display.font, subPanelWidth - 24, false);
              // helpVisible is the number of wrapped help lines that fit in the panel height minus
              // its margins. It is capped at the line count, so short help texts do not scroll.
              helpVisible = (short) ((subPanelHeight - 24 - 15) / Display.fontHeight);
              if (helpLines.length < helpVisible) {
                helpVisible = (short) helpLines.length;
              }
              helpScroll = 0;
              state = 7;
              break;
            case 8:
              Display.clearKeyState();
              showMessageBox("是否返回主菜单", true, true, (byte) 0);
              break;
            default:
              break;
          }
        }
        return;
      case 17:
        return;
      // Script camera (event 4): the view slides 8 pixels a frame to (cameraTargetX, cameraTargetY)
      // with the world paused, then stays at cameraTargetX until event 10 unlocks it. cameraZoom is
      // not drawn.
      case 18:
        Camera.cameraX += Math.max(-8, Math.min(8, cameraTargetX - Camera.cameraX));
        Camera.cameraY += Math.max(-8, Math.min(8, cameraTargetY - Camera.cameraY));
        if (Camera.cameraX == cameraTargetX && Camera.cameraY == cameraTargetY) {
          Camera.setLimit(cameraTargetX, cameraTargetX + Display.screenWidth);
          popState();
          this.finishEvent(this.pendingEvent);
          this.advance();
        }
        return;
      case 21:
        // menuGrow and captionOffset rise by 4 per frame towards 0 and are clamped there.
        // Input is only accepted once they have reached 0.
        this.menuGrow += 4;
        this.menuGrow = this.menuGrow >= 0 ? 0 : this.menuGrow;
        if (this.menuGrow >= 0) {
          if (Display.isKeyPressed(1024, true)) {
            this.selectedIndex--;
            // The choice cursor wraps at both ends of menuOptions.
            this.selectedIndex = (byte) (this.selectedIndex < 0 ? this.menuOptions.length - 1 : this.selectedIndex);
          } else if (Display.isKeyPressed(2048, true)) {
            this.selectedIndex++;
            this.selectedIndex = this.selectedIndex > this.menuOptions.length - 1 ? 0 : this.selectedIndex;
          } else if (Display.isKeyPressed(114688, true)) {
            popState();
            this.finishEvent(this.pendingEvent);
            this.advance();
            // The script linked to the chosen option is looked up before the choice data is
            // dropped, and is then started in its place.
            Vector record = findRecordById(this.menuRecords, this.optionRecordIds[this.selectedIndex]);
            this.menuLines = null;
            this.menuRecords = null;
            this.start(record, this.firstBatchIndex, false, false);
          }
        }
        return;
      // waits for the key combination shown by the caption
      case 22:
        this.captionOffset += 4;
        this.captionOffset = this.captionOffset >= 0 ? 0 : this.captionOffset;
        if (this.captionOffset >= 0) {
          // Each caption index waits for its own key mask. Index 7 and unknown indices are never
          // completed here.
          switch (this.captionKey) {
            case 0:
              if (Display.isKeyPressed(114688, true)) this.closeCaption();
              break;
            case 1:
              if (Display.isKeyPressed(2, true)) this.closeCaption();
              break;
            case 2:
              if (Display.isKeyPressed(1028, true)) this.closeCaption();
              break;
            case 3:
              if (Display.isKeyPressed(8, true)) this.closeCaption();
              break;
            case 4:
              if (Display.isKeyPressed(4112, true)) this.closeCaption();
              break;
            case 5:
              if (Display.isKeyPressed(16416, true)) this.closeCaption();
              break;
            case 6:
              if (Display.isKeyPressed(8256, true)) this.closeCaption();
              break;
            case 8:
              if (Display.isKeyPressed(2304, true)) this.closeCaption();
              break;
            case 9:
              if (Display.isKeyPressed(512, true)) this.closeCaption();
              break;
            case 10:
              if (Display.isKeyPressed(262144, true)) this.closeCaption();
              break;
            default:
              break;
          }
        }
        return;
      case 23:
        return;
      case 24:
        if (Display.isKeyPressed(98304, true)) {
          popState();
          this.finishEvent(this.pendingEvent);
          this.advance();
        }
        return;
      case 30:
        // The animation plays through once, frame by frame. On its last frame it is released and
        // any waiting script menu resumes.
        if (this.sceneAnimFrame < Animation.frameCount(this.sceneAnim, this.sceneAnimAction) - 1) {
          this.sceneAnimFrame++;
          return;
        }
        this.sceneAnimFrame = 0;
        Animation.release(this.sceneAnim);
        this.sceneAnim = null;
        if (this.pendingEvent != null) {
          popState();
          this.finishEvent(this.pendingEvent);
          this.advance();
        }
        return;
      // scrolling text, leaves when skipped or scrolled out
      case 31:
        if (this.endingLines != null) {
          int length = this.endingLines.length;
          this.endingTextY -= 2;
          if (Display.isKeyPressed(65536, true)
              || this.endingTextY <= Display.fontHeight + (Display.fontHeight >> 1) - length * Display.fontHeight) {
            Display.setInputLocked(false);
            Display.pendingScene = 1;
          }
        }
        return;
      case 36:
        if (Display.isKeyPressed(1024, false)) {
          this.resetScroll();
          this.dialogState--;
          // The shop-pack cursor wraps at both ends of itemNames.
          this.dialogState = (byte) (this.dialogState < 0 ? this.itemNames.length - 1 : this.dialogState);
        } else if (Display.isKeyPressed(2048, false)) {
          this.resetScroll();
          this.dialogState++;
          this.dialogState = this.dialogState > this.itemNames.length - 1 ? 0 : this.dialogState;
        } else if (Display.isKeyPressed(32768, false)) {
          switch (this.dialogState) {
            case 0:
              // Packs 0 and 1 can only be bought once. The flags on player are checked before the
              // purchase.
              if (!player.boughtA) tryPurchase(this.dialogState, 2);
              else showMessageBox("无需重复购买。", false, false, (byte) 1);
              break;
            case 1:
              if (!player.doubleGold) tryPurchase(this.dialogState, 2);
              else showMessageBox("无需重复购买。", false, false, (byte) 1);
              break;
            case 2:
              tryPurchase(this.dialogState, 2);
              break;
            case 3:
              tryPurchase(this.dialogState, 2);
              break;
            default:
              break;
          }
        } else if (Display.isKeyPressed(65536, false)) {
          this.dialogText = null;
          this.itemNames = null;
          this.shopItemDescs = null;
          // Because this branch only runs in state 36, the condition is never true here and
          // cancelable is never set by it.
          if (!cancelable && state != 36) {
            cancelable = true;
          }
          Images.infoBackImg = null;
          Images.infoNameImg = null;
          Images.choosePoint = null;
          Images.roleInfoButton = null;
          Images.arrowsImg = null;
          System.gc();
          popState();
        }
        return;
      case 37:
        this.checkScrollBounds();
        return;
      // map view scrolling
      case 48:
        if (Display.isKeyPressed(1, true)) {
          this.offsetX = 0;
          this.offsetY = 0;
          popState();
        } else if (Display.isKeyHeld(1024, true)) {
          // The map view pans in 8-pixel steps. Offsets stay at or below 0 and stop once a quarter
          // of the map size, plus the offset, fits the 120 by 160 view.
          if (this.offsetY < 0) this.offsetY += 8;
        } else if (Display.isKeyHeld(2048, true)) {
          if (this.offsetY + (Camera.mapHeight >> 2) > 160) this.offsetY -= 8;
        } else if (Display.isKeyHeld(4096, true)) {
          if (this.offsetX < 0) this.offsetX += 8;
        } else if (Display.isKeyHeld(8192, true) && this.offsetX + (Camera.mapWidth >> 2) > 120) {
          this.offsetX -= 8;
        }
        return;
      default:
        break;
    }

    // Event 200 overlay: any key closes it and the script goes on.
    if (this.overlayVisible && Display.isKeyPressed(114688, false)) {
      this.hideOverlay();
    }
    // save point in range
    if (SavePoint.anim != null) {
      checkSaveConfirm();
      // The save point animation plays at half the frame rate, wrapping over the frame count of
      // its first sequence.
      SavePoint.frameIndex = (short) (Display.frameCounter / 2 % Animation.frameCount(SavePoint.anim, 0));
      SavePoint.frame = Animation.createBox(SavePoint.anim, 0, SavePoint.frameIndex, false);
      SavePoint.frame.setPosition(SavePoint.x + SavePoint.frame.offsetX, SavePoint.y + SavePoint.frame.offsetY);
      if (!messageOpen) {
        // Saving is offered only in normal play (47), when the player is not locked and is not in
        // the excluded actions, and is touching the save point.
        if (state == 47 && player.action != 19 && player.action != 15 && player.action != 18 && player.action != 16
            && Draw.overlaps(SavePoint.frame, player.bounds()) && !player.locked) {
          SavePoint.active = true;
          if (Display.isKeyPressed(32, false)) {
            // The current position is stored as the save position before the confirmation is
            // shown.
            player.saveX = player.posX;
            player.saveY = player.posY;
            showMessageBox("是否存储游戏？", true, true, (byte) 0);
          }
        } else {
          SavePoint.active = false;
        }
      }
    }
    if (!messageOpen) {
      if (!player.isDead()) {
        if (state != 20 && !scriptRunning) {
          // Queued buffs take priority. Otherwise the player's own script source is resolved and
          // started, once it is longer than firstBatchIndex.
          if (buffList != null && buffList.size() > 0) {
            this.start(buffList, (byte) 0, true, false);
          } else if (player.events != null && player.events.size() > 0) {
            if (player.script == null) {
              player.setScript(findUnregisteredRecord(player.events));
            }
            if (player.script != null && player.script.size() > this.firstBatchIndex) {
              this.runningRecord = player.script;
              player.script = null;
              this.start(this.runningRecord, this.firstBatchIndex, false, true);
            }
          }
        }
        boolean chapterStarted = false;
        for (int i = 0, n = chapters.size(); i < n; i++) {
          Chapter ch;
          // Only the first chapter whose area the player overlaps is handled each frame. It must
          // be on map 3 or on the player's map.
          if ((ch = (Chapter) chapters.elementAt(i)).enabled && !scriptRunning && !Enemy.battleOn) {
            Vector list;
            if (ch.script == null) {
              list = findUnregisteredRecord(ch.events);
            } else {
              list = ch.script;
            }
            if ((ch.mapId == 3 || ch.mapId == player.mapId) && Draw.overlaps(player.hitBox, ch.area)
                && list != null && list.size() > this.firstBatchIndex) {
              // The resolved list is handed to runningRecord and the chapter's copy is cleared. The
              // chapter is disabled only if readFlag allows it to start.
              ch.script = list;
              this.runningRecord = ch.script;
              ch.script = null;
              if (readFlag(this.runningRecord)) {
                ch.enabled = false;
                this.start(this.runningRecord, this.firstBatchIndex, false, false);
              }
              chapterStarted = true;
              break;
            }
          }
        }
        // Bosses are only checked if no chapter matched this frame.
        if (!chapterStarted && bosses != null && bosses.size() > 0) {
          boolean bossStarted = false;
          for (int i = 0, n = bosses.size(); i < n; i++) {
            Boss boss;
            if ((boss = (Boss) bosses.elementAt(i)).active) {
              // Boss animation frames advance every 4th frame and loop.
              if (Display.frameCounter % 4 == 0) {
                if (boss.frameIndex < Animation.frameCount(boss.animation, boss.action) - 1) {
                  boss.frameIndex++;
                } else {
                  boss.frameIndex = 0;
                }
              }
              switch (boss.action) {
                // walk towards the target position
                case 0: {
                  byte step = Actor.moveSpeed;
                  if (boss.moving) {
                    if (boss.facingLeft()) {
                      boss.posX -= step;
                      // When moving past the target, the position snaps onto it and onArrive
                      // fires. The inner equality test always holds after the snap.
                      if (boss.posX < boss.targetX) {
                        boss.posX = boss.targetX;
                        if (boss.posX == boss.targetX) {
                          boss.onArrive();
                        }
                      }
                    } else {
                      boss.posX += step;
                      if (boss.posX > boss.targetX) {
                        boss.posX = boss.targetX;
                        if (boss.posX == boss.targetX) {
                          boss.onArrive();
                        }
                      }
                    }
                  }
                  break;
                }
                default:
                  break;
              }
              if (!scriptRunning && !Enemy.battleOn && Draw.overlaps(player.hitBox, boss.bounds())) {
                Vector list;
                if (boss.script == null) {
                  list = findUnregisteredRecord(boss.events);
                } else {
                  list = boss.script;
                }
                if (list != null && list.size() > this.firstBatchIndex) {
                  boss.setScript(list);
                  this.runningRecord = boss.script;
                  boss.script = null;
                  // A boss script does not start while the player's action is 0 or 1. The script
                  // still counts as found, which keeps runningRecord set.
                  if (readFlag(this.runningRecord) && player.action != 0 && player.action != 1) {
                    this.start(this.runningRecord, this.firstBatchIndex, false, false);
                  }
                  bossStarted = true;
                  break;
                }
              }
            }
          }
          // When no script is within reach, runningRecord is cleared, so the talk key (32) has
          // nothing to start.
          if (!bossStarted && !scriptRunning && !Enemy.battleOn) {
            this.runningRecord = null;
          }
        }
        if (state == 47) {
          if (Display.isKeyPressed(32768, false) && mapEntered && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            if (!bossEncountered) {
              showMessageBox("请开启完整剧情后使用", false, false, (byte) 1);
            } else {
              this.showMall();
            }
          } else if (Display.isKeyPressed(65536, false) && mapEntered && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            pushState(state);
            String[] menu = {"返回游戏", "重选关卡", "音乐", "帮助", "退出游戏"};
            // subPanelWidth and subPanelHeight set the pause panel's width and height. The help
            // layout depends on them.
            subPanelWidth = 151;
            subPanelHeight = 185;
            state = 15;
          } else if (Display.isKeyPressed(32, false) && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            if (this.runningRecord != null) {
              this.start(this.runningRecord, this.firstBatchIndex, false, false);
            }
          } else if (Display.isKeyPressed(1, false) && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            this.openMinimap();
          }
        }
        camera.follow(player);
        player.update(board);
        updateMonsters();
        updateDrops();
        updateEnemies();
        Projectile.updateAll(player, board);
        applyMonsterBlows(player);
        updateDecorations();
        Effect.update(player);
        this.updateMessages();
        this.updateSlide();
        // The update order follows the player first, then other entities, triggers and effects.
        // The dirty flag is cleared last for the next frame.
        player.dirty = false;
      } else if (Display.isKeyPressed(32768, false)) {
        tryPurchase((byte) 5, 2);
      } else if (Display.isKeyPressed(65536, false)) {
        Display.pendingScene = 1;
      }
    }
    switch (state) {
      case 13:
        updateDialog();
        return;
      // script wait (event 47): the world runs on for waitTicks frames
      case 19:
        if (--waitTicks <= 0) {
          popState();
          this.finishEvent(this.pendingEvent);
          this.advance();
        }
        return;
      case 20:
        FadeOverlay.update();
        return;
      case 26:
        checkTimeout();
        return;
      case 37:
        this.checkScrollBounds();
        break;
      default:
        break;
    }
  }

    private void closeCaption() {
        captionLines = null;
        // lastState is cleared after popState so a later push starts from no remembered state.
        popState();
        lastState = -1;
        if (pendingEvent != null) {
            finishEvent(pendingEvent);
            advance();
        }
    }

    private void checkTimeout() {
        // Whole elapsed seconds are compared with waitSeconds, so a timeout of 3 fires on the first
        // tick at least 3000 ms after startTime.
        if ((System.currentTimeMillis() - startTime) / 1000L >= waitSeconds) {
            popState();
            waitSeconds = 0;
            startTime = 0L;
            finishEvent(pendingEvent);
            advance();
        }
    }

    public static void showHelp() {
        pushState(state);
        helpLines = Draw.wrapText(Draw.extractValue(Draw.readText("/help"), "@help", "|"), Display.font, subPanelWidth - 24, false);
        // The visible line count is the screen height less 24 px of margin and 15 px of footer,
        // divided by the line height; with a height of 320 and lines of 20 px this gives 14.
        helpVisible = (short) ((subPanelHeight - 24 - 15) / Display.fontHeight);
        // Short texts show every line, so the scroll limit helpLines.length - helpVisible is never
        // negative.
        if (helpLines.length < helpVisible) {
            helpVisible = (short) helpLines.length;
        }
        helpScroll = 0;
        state = 42;
    }

    public static void showAbout() {
        pushState(state);
        helpLines = Draw.wrapText(Draw.extractValue(Draw.readText("/tt"), "@about", "\r\n"), Display.font, subPanelWidth - 24, false);
        helpVisible = (short) ((subPanelHeight - 24 - 15) / Display.fontHeight);
        if (helpLines.length < helpVisible) {
            helpVisible = (short) helpLines.length;
        }
        helpScroll = 0;
        state = 43;
    }

    public static void showSoundSettings() {
        pushState(state);
        soundTexts = new String[3];
        soundTexts[0] = "音乐设置";
        soundTexts[1] = "背景音乐";
        soundTexts[2] = "按左右调节音量";
        state = 41;
    }

    // Left/right change the volume (0..5), back leaves the screen
    public static void updateSoundSettings() {
        if (Display.isKeyPressed(4096, true)) {
            // The pre-decrement writes the new volume before it is clamped, so volume never stays
            // below 0.
            AudioPlayer.volume = --AudioPlayer.volume < 0 ? 0 : AudioPlayer.volume;
            AudioPlayer.getInstance().applyVolume();
            // At volume 0 music is switched off and stopped instead of only being made quieter.
            if (AudioPlayer.volume <= 0) {
                AudioPlayer.musicOn = false;
                AudioPlayer.getInstance().stop();
                return;
            }
        } else {
            if (Display.isKeyPressed(8192, true)) {
                AudioPlayer.volume = ++AudioPlayer.volume > 5 ? 5 : AudioPlayer.volume;
                // Raising the volume from silence turns music back on, playing track 0 looped when
                // the sound bank is already loaded and loading music otherwise.
                if (!AudioPlayer.musicOn && AudioPlayer.volume > 0) {
                    AudioPlayer.musicOn = true;
                    if (SoundBank.loaded) {
                        AudioPlayer.getInstance().play((byte) 0, true);
                    } else {
                        loadMusic();
                    }
                }
                AudioPlayer.getInstance().applyVolume();
                return;
            }
            if (Display.isKeyPressed(65536, true)) {
                // States 41 and 6 share this handler; either one drops the text table and returns
                // to the pushed state.
                if (state == 41) {
                    soundTexts = null;
                    if (cancelable) {
                        cancelable = false;
                    }
                    popState();
                    return;
                }
                if (state == 6) {
                    soundTexts = null;
                    if (cancelable) {
                        cancelable = false;
                    }
                    popState();
                }
            }
        }
    }

    /**
     * Music switched on from silence before the sound bank was loaded: marks it loaded and starts
     * the menu track.
     */
    private static void loadMusic() {
        SoundBank.loaded = true;
        AudioPlayer.getInstance().play((byte) 0, true);
    }

    // Up/down scroll the help or about text, back leaves the screen
    public static void updateTextScroll() {
        if (Display.isKeyPressed(5120, false)) {
            helpScroll = --helpScroll < 0 ? 0 : helpScroll;
            return;
        }
        if (Display.isKeyPressed(10240, false)) {
            if (helpLines.length > helpVisible) {
                // Scrolling down stops at the last full page; with 30 lines and 14 visible,
                // helpScroll stops at 16.
                helpScroll = (short) (++helpScroll > helpLines.length - helpVisible ? helpLines.length - helpVisible : helpScroll);
                return;
            }
        } else if (Display.isKeyPressed(65536, false)) {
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
        // last entry; count must be at least 1, or cursor becomes -1.
        if (count <= visibleRows) {
            scrollOffset = 0;
            cursor = cursor >= count ? (count - 1) : cursor;
            return;
        }
        // Otherwise the offset is clamped so the final page stays full.
        scrollOffset = scrollOffset >= count - visibleRows ? count - visibleRows : scrollOffset;
    }

    private void showOptions(Item item) {
        popupActive = 1;
        popupColumn = 0;
        popupRow = 0;
        int index = ItemTable.find(item.id).type;
        popupOptions = new String[2];
        // An equippable item offers equip, an item that is not usable offers use, and any other
        // item offers inlay; the second option is always cancel.
        if (ItemTable.types[index].equip) popupOptions[0] = "装备"; else if (!ItemTable.find(item.id).inlayable) popupOptions[0] = "使用"; else popupOptions[0] = "镶嵌";
        popupOptions[1] = "取消";
    }

    private void closePopup() {
        popupActive = 0;
        popupOptions = null;
    }

    private void updateDialog() {
        if (state != 13) {
            return;
        }
        if (player.stage == 11) {
            Camera.follow(player);
        }
        // dialogGrow counts up by 4 toward 0 and is capped there; while it is still negative the
        // screen ignores input, so a value such as -20 holds input for five ticks.
        dialogGrow += 4;
        dialogGrow = (dialogGrow >= 0) ? 0 : dialogGrow;
        if (dialogGrow < 0) {
            return;
        }
        // With no caption lines, the confirm keys only close the dialog, and only when a menu is
        // active.
        if (lines == null || lines.length < 0) {
            if (Display.isKeyPressed(114688, true)) {
                if (pendingEvent != null) closeDialog();
            }
            return;
        }
        if (Display.isKeyPressed(114688, true)) {
            if (pendingEvent == null) {
                return;
            }
            // Each confirm press moves dialogFirstLine forward one line until lines.length -
            // dialogVisibleLines is reached; the next press closes the dialog.
            if (dialogFirstLine < lines.length - dialogVisibleLines) {
                dialogFirstLine++;
            } else {
                closeDialog();
            }
        }
    }

    private void updateSlide() {
        if (!letterboxOn) {
            return;
        }
        // While letterboxGrowing, the letterbox grows by 5 up to letterboxTarget; the tick after it
        // arrives, it is pushed one past letterboxTarget so this branch fires only once before the
        // menu flag is read and advance runs.
        if (letterboxGrowing && letterboxHeight == letterboxTarget) {
            letterboxHeight += 1;
            finishEvent(pendingEvent);
            advance();
            return;
        }
        // Otherwise the bar shrinks to 0 and is then set to -1, which keeps this branch
        // from running again and ends the slide.
        if (!letterboxGrowing && letterboxHeight == 0) {
            letterboxHeight -= 1;
            letterboxOn = false;
            finishEvent(pendingEvent);
            advance();
            return;
        }
        // Steps of 5 are clamped so the bar lands exactly on letterboxTarget or 0, which the
        // equality checks above depend on.
        if (letterboxGrowing && letterboxHeight < letterboxTarget) {
            letterboxHeight += 5;
            letterboxHeight = (letterboxHeight >= letterboxTarget) ? letterboxTarget : letterboxHeight;
        } else if (!letterboxGrowing && letterboxHeight > 0) {
            letterboxHeight -= 5;
            letterboxHeight = (letterboxHeight <= 0) ? 0 : letterboxHeight;
        }
    }

    private static void applyMonsterBlows(Player target) {
        if (mapMonsters != null && mapMonsters.length > 0) {
            int length = mapMonsters.length;
            for (int i = 0; i < length; i++) {
                Monster monster = mapMonsters[i];
                if (monster.active) {
                    switch (monster.typeId) {
                        case 0:
                        case 1:
                        case 2: {
                            // Only slot types 0 to 2 apply their parts; other types and disabled
                            // slots are skipped.
                            byte count = (byte) monster.blows.length;
                            for (byte p = 0; p < count; p++) {
                                monster.blows[p].apply(target, monster.blowBox(target.facing), (byte) 0, monster, board);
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

    private void openMinimap() {
        pushState(state);
        // The minimap offsets start at the camera position at quarter scale, negated.
        offsetX = -(Camera.cameraX >> 2);
        offsetY = -(Camera.cameraY >> 2);
        state = 48;
    }

    private void showMall() {
        pushState(state);
        dialogState = 0;
        dialogText = "游戏商城";
        itemNames = new String[]{"双倍魔魂吸收", "双倍仙币掉落", "购买魔魂", "购买仙币"};
        shopItemDescs = new String[]{"杀怪后所获得的魔魂数翻倍", "杀怪后所获得的仙币数翻倍", "将获得20000魔魂", "将获得20000仙币"};
        startScroll(true);
        Images.infoBackImg = Draw.loadImage(Images.infoBackImg, "/must/infoBackImg.png");
        Images.infoNameImg = Draw.loadImage(Images.infoNameImg, "/must/infoNameImg.png");
        Images.choosePoint = Draw.loadImage(Images.choosePoint, "/must/choosePoint.png");
        Images.roleInfoButton = Draw.loadImage(Images.roleInfoButton, "/must/roleInfoButton.png");
        Images.arrowsImg = Draw.loadImage(Images.arrowsImg, "/must/arrowsImg.png");
        state = 36;
    }

    private static void updateMonsters() {
        if (mapMonsters != null && mapMonsters.length > 0) {
            for (int i = 0, n = mapMonsters.length; i < n; i++) {
                mapMonsters[i].update(player, board);
            }
        }
        if (actors != null && actors.size() > 0) {
            for (int i = 0, m = actors.size(); i < m; i++) {
                Monster monster;
                (monster = (Monster) actors.elementAt(i)).update(player, board);
            }
        }
    }

    private static void updateDecorations() {
        if (decorations == null) return;
        int size = decorations.size();
        for (int i = 0; i < size; i++) {
            final Decoration decoration = (Decoration) decorations.elementAt(i);
            // advance the item's animation, wrapping after the last frame
            if (decoration.frame < Animation.frameCount(decoration.animation, decoration.action) - 1) decoration.frame++; else decoration.frame = 0;
            if (decoration.action == 0 && Draw.overlaps(player.getAttackBox(), decoration.getRect(null))) {
                final int[] pos = Draw.hitPoint(player.getAttackBox(), decoration.getRect(null));
                Effect.add(new Effect((byte) 3, (short) pos[0], (short) pos[1], false));
                // action is set to 1 after the hit so the next frame count comes from action 1.
                decoration.action = 1;
                switch (decoration.kind) {
                    case 0: {
                        // spread the dropped gems 30 pixels apart, centred on the owner
                        int length = decoration.gems.length;
                        // Gems are spaced 30 px apart starting at the owner's centre less half the
                        // row width; three gems on an owner 40 px wide at x = 100 land at 75, 105
                        // and 135.
                        int left = decoration.x + (decoration.box.width >> 1) - length * 30 / 2;
                        for (int k = 0; k < length; k++) {
                            addDrop(ItemTable.find(decoration.gems[k]).type, decoration.gems[k], (short) (left + k * 30), decoration.y, 0);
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

    private static void updateEnemies() {
        int size;
        if ((size = enemies.size()) <= 0) return;
        for (int k = 0; k < size; k++) {
            Enemy enemy;
            (enemy = (Enemy) enemies.elementAt(k)).update(player, board);
        }
    }

    private static boolean readFlag(Vector record) {
        // Element 1 of the menu vector must hold a Boolean; any other type throws a
        // ClassCastException.
        return (Boolean) record.elementAt(1);
    }

    public static void showLoading(int step, boolean finish) {
        // The first call sets up the loading screen: the bar restarts at 0 of 100, the hero
        // animation is loaded once, and a random loading tip is wrapped to the screen width.
        if (state != 12) {
            if (Images.heroAnim == null) {
                Images.heroAnim = new Animation("/main/zhujue.ani");
            }
            loadTotal = 100;
            loadProgress = 0;
            if (loadingHeroFrame != 0) {
                loadingHeroFrame = 0;
            }
            state = 12;
            if (loadingTips != null) {
                loadLines = Draw.wrapText(loadingTips[Draw.random(loadingTips.length)], Display.font, Display.screenWidth - 10, false);
            }
            Display.repaintScreen();
        }
        // Progress adds up across calls and is capped at loadTotal, so extra steps never run
        // past the end of the bar.
        loadProgress += step;
        if (finish) {
            // run the bar up to the end in steps of 5
            while (loadProgress < loadTotal) {
                // The last step is clamped, so from 97 the bar goes straight to 100 and the loop
                // ends.
                if ((loadProgress += 5) > loadTotal) {
                    loadProgress = loadTotal;
                }
                Display.repaintScreen();
            }
            return;
        }
        if (loadProgress > loadTotal) {
            loadProgress = loadTotal;
        }
        Display.repaintScreen();
    }

    public static void drawLoading(Graphics graphics) {
        Draw.resetClip(graphics);
        Draw.fillScreen(graphics, 0);
        graphics.setColor(16777215);
        if (loadLines != null) {
            int top = Display.screenHeight / 2 - loadLines.length * Display.fontHeight / 2;
            int length = loadLines.length;
            for (int i = 0; i < length; i++) {
                graphics.drawString(loadLines[i], (Display.screenWidth - Display.font.stringWidth(loadLines[i])) / 2, top, 0);
                top += Display.fontHeight;
            }
        }
        // The hero is drawn loadProgress pixels in from the left edge of a 100 px track centred on
        // the screen, so it walks across as loading goes on.
        Draw.drawFrame(graphics, Images.heroAnim, loadProgress + (Display.screenWidth - 100 >> 1), Display.screenHeight - 20, 2, loadingHeroFrame, false);
        // loadingHeroFrame loops through the hero's frames once per draw.
        if (loadingHeroFrame < Animation.frameCount(Images.heroAnim, 0) - 1) {
            loadingHeroFrame++;
            return;
        }
        loadingHeroFrame = 0;
    }

    /**
     * Paints one frame for the current state. Each state either draws its own full screen and
     * returns, or falls through to the map view and then adds a menu layer on top.
     */
    public final void draw(Graphics graphics) {
        if (state != 22 || state != 23) {
            // Clears to white before any state-specific drawing. States that need black clear
            // again themselves.
            Draw.fillScreen(graphics, 0xffffff);
        }

        switch (state) {
            case 12:
                drawLoading(graphics);
                return;
            case 17:
                return;
            // Credits screen. Line fadingLine fades from black to white while the lines above it
            // stay white and the lines below stay black on the black background, so they cannot be
            // seen yet.
            case 24: {
                // credit lines fade in one after another
                Draw.fillScreen(graphics, 0);
                // All three colour channels rise together by 15 a frame, so the fading line goes
                // through greys. It takes 17 frames to go from 0 to 255 (15 × 17 = 255).
                if (this.fadeRed < 255) {
                    this.fadeRed += 15;
                    this.fadeBlue += 15;
                    this.fadeGreen += 15;
                    // Once full white is reached the ramp restarts at black for the next line.
                    // fadingLine is capped at the line count, so after the last line every index
                    // is below fadingLine and all lines stay white.
                    if (this.fadeRed >= 255) {
                        this.fadeRed = 0;
                        this.fadeGreen = 0;
                        this.fadeBlue = 0;
                        ++this.fadingLine;
                        if (this.fadingLine > this.creditLines.length) {
                            this.fadingLine = (short) this.creditLines.length;
                        }
                    }
                }

                int lineCount = this.creditLines.length;

                for (int i = 0; i < lineCount; ++i) {
                    if (i < this.fadingLine) {
                        graphics.setColor(16777215);
                    } else if (i == this.fadingLine) {
                        graphics.setColor(this.fadeRed, this.fadeGreen, this.fadeBlue);
                    } else {
                        graphics.setColor(0);
                    }

                    // Lines are stacked one Display.fontHeight apart, starting at y = 10.
                    graphics.drawString(this.creditLines[i], 13, 10 + i * Display.fontHeight, 0);
                }
                return;
            }
            // Scrolling help text. Nothing is drawn until endingLines has been set.
            case 31: {
                if (endingLines != null) {
                    Draw.resetClip(graphics);
                    Draw.fillScreen(graphics, 0);
                    graphics.setColor(16777215);
                    // The clip window leaves 1.5 lines at the top and 1.5 lines at the bottom. For
                    // example, with Display.fontHeight 20 it starts at y = 30 and is
                    // Display.screenHeight − 60 tall. Lines scrolled outside it are cut off.
                    short clipTop = (short) (Display.fontHeight + (Display.fontHeight >> 1));
                    short clipHeight = (short) (Display.screenHeight - Display.fontHeight * 3);
                    graphics.setClip(0, clipTop, Display.screenWidth, clipHeight);
                    int lineCount = this.endingLines.length;

                    for (int i = 0; i < lineCount; ++i) {
                        // endingTextY is the scroll position of the first line. Each following line
                        // sits one Display.fontHeight lower.
                        graphics.drawString(this.endingLines[i], 10, this.endingTextY + i * Display.fontHeight, 0);
                    }

                    // The clip is reset before the label so the label is not cut by the text
                    // window.
                    Draw.resetClip(graphics);
                    // The anchor is RIGHT | TOP, placed at the bottom-right corner of the display.
                    graphics.drawString("返回主菜单", Display.screenWidth, Display.screenHeight, Graphics.TOP | Graphics.RIGHT);
                    return;
                }
                return;
            }
            default: {
                // A dead player gets a plain revive prompt instead of the map. HCENTER | TOP
                // centres the question horizontally. BOTTOM | LEFT and BOTTOM | RIGHT put the two
                // answers in the bottom-left and bottom-right corners.
                if (player.isDead()) {
                    Draw.fillScreen(graphics, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("是否复活？", Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, Display.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("否", Display.screenWidth, Display.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    // Draw order is back to front: map, overlay, markers, decorations, bosses,
                    // monsters, effects, enemies, player, bottom panel, captions, monster blows,
                    // enemy overlays, cursor, flash, HUD, hints, ticker.
                    camera.drawMap(graphics, player);
                    MapOverlay.draw(graphics);
                    // Blackout, and player actions 18 and 19, cover the map with solid black.
                    // Everything drawn after this still appears on top.
                    if (player.blackout) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
                    }

                    if (player.action == 18 || player.action == 19) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
                    }

                    if (chapters != null && chapters.size() > 0) {
                        graphics.setColor(16711680);
                        int size = chapters.size();

                        for (int i = 0; i < size; ++i) {
                            Chapter chapter;
                            if ((chapter = (Chapter) chapters.elementAt(i)).enabled) {
                                Vector records;
                                // Records are looked up from the raw data when a chapter has none
                                // assigned. A marker is drawn only if there are more records than
                                // firstBatchIndex, which is 3.
                                if (chapter.script == null) {
                                    records = findUnregisteredRecord(chapter.events);
                                } else {
                                    records = chapter.script;
                                }

                                if (records != null && records.size() > this.firstBatchIndex) {
                                    Integer.parseInt((String) records.elementAt(2));
                                    Draw.drawMarker(graphics, 16711680, chapter.area, Camera.cameraX, Camera.cameraY);
                                }
                            }
                        }
                    }

                    if (decorations != null && decorations.size() > 0) {
                        int size = decorations.size();

                        for (int i = 0; i < size; ++i) {
                            Decoration decoration = (Decoration) decorations.elementAt(i);
                            // Decoration positions are in world coordinates. They are converted to
                            // screen space by subtracting the camera view, and Camera.yOffset is
                            // added only for decorations.
                            Draw.drawFrame(graphics, decoration.animation, decoration.x - Camera.cameraX,
                                    decoration.y - Camera.cameraY + Camera.yOffset, decoration.action, decoration.frame, false);
                        }
                    }

                    if (bosses != null && bosses.size() > 0) {
                        int size = bosses.size();

                        for (int i = 0; i < size; ++i) {
                            Boss boss;
                            if ((boss = (Boss) bosses.elementAt(i)).active) {
                                if (boss.active) {
                                    Draw.drawFrame(graphics, boss.animation, boss.posX - Camera.cameraX, boss.posY - Camera.cameraY,
                                            boss.action, boss.frameIndex, boss.facingLeft());
                                    String name = "";
                                    ActorInfo info;
                                    // An unknown type draws an empty name rather than failing.
                                    if ((info = Actor.getInfo(boss.actorId)) != null) {
                                        name = info.name;
                                    }

                                    // The name is centred on the assumption of 12 pixels per
                                    // character. For example, a 4-character name is shifted 24
                                    // pixels left. It sits 3 pixels above the current frame box
                                    // plus one text line.
                                    Draw.drawText(graphics, name, boss.posX - Camera.cameraX - (name.length() * 12 >> 1),
                                            boss.posY - Camera.cameraY - boss.frameBox().height - Display.fontHeight - 3, 16777215, 997083);
                                }

                                Vector records;
                                if (boss.script == null) {
                                    records = findUnregisteredRecord(boss.events);
                                } else {
                                    records = boss.script;
                                }

                                if (records != null && records.size() > this.firstBatchIndex) {
                                    Integer.parseInt((String) records.elementAt(2));
                                }
                            }
                        }
                    }

                    // NPC bodies are drawn here. Their parts are drawn in a later pass so that the
                    // parts appear above the player and the bottom panel.
                    if (mapMonsters != null && mapMonsters.length > 0) {
                        int length = mapMonsters.length;

                        for (int i = 0; i < length; ++i) {
                            mapMonsters[i].draw(graphics);
                        }
                    }

                    if (actors != null && actors.size() > 0) {
                        int size = actors.size();

                        for (int i = 0; i < size; ++i) {
                            ((Monster) actors.elementAt(i)).draw(graphics);
                        }
                    }

                    int effectCount;
                    // The size is read again into the count, so the loop bound is fixed for this
                    // frame.
                    if (drops != null && drops.size() > 0 && (effectCount = drops.size()) > 0) {
                        for (int i = 0; i < effectCount; ++i) {
                            ((Drop) drops.elementAt(i)).draw(graphics);
                        }
                    }

                    int enemyCount;
                    if (enemies != null && enemies.size() > 0 && (enemyCount = enemies.size()) > 0) {
                        for (int i = 0; i < enemyCount; ++i) {
                            ((Enemy) enemies.elementAt(i)).draw(graphics);
                        }
                    }

                    player.draw(graphics);
                    // The bottom panel is drawn only for WorldMap.type 0, 1, 3, 5, 6 and 7. It
                    // always sits flush with the bottom edge.
                    if (Images.bottomPanel != null) {
                        switch (WorldMap.panelStyle) {
                            case 0:
                                Camera.drawBottomPanel(graphics, (short) (Display.screenHeight - Images.bottomPanel.getHeight()));
                                break;
                            case 1:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                                Camera.drawBottomPanel(graphics, (short) (Display.screenHeight - Images.bottomPanel.getHeight()));
                                break;
                            default:
                                break;
                        }
                    }

                    // Caption box. A captionKey of 0 doubles the text height. 26 pixels of
                    // padding are added either way, and the box is centred vertically.
                    if (this.captionLines != null && this.captionLines.length > 0) {
                        short boxHeight;
                        if (this.captionKey != 0) {
                            boxHeight = (short) (Display.fontHeight * this.captionLines.length + 26);
                        } else {
                            boxHeight = (short) ((Display.fontHeight * this.captionLines.length << 1) + 26);
                        }

                        short boxY = (short) (Display.screenHeight - boxHeight >> 1);
                        // A non-zero captionOffset scales the box by (20 + offset) / 20, centred
                        // horizontally. For example, with width 640 and offset −5 the box is 32 ×
                        // 15 = 480 pixels wide at x = 80. An offset of 0 uses the full display
                        // width and the unscaled height.
                        drawMenuBox(graphics, Images.frameCorner, Images.frameEdge, Images.frameFill,
                                Display.screenWidth - (this.captionOffset == 0 ? Display.screenWidth : Display.screenWidth / 20 * (20 + this.captionOffset)) >> 1,
                                boxY, this.captionOffset == 0 ? Display.screenWidth : Display.screenWidth / 20 * (20 + this.captionOffset),
                                this.captionOffset == 0 ? boxHeight : boxHeight / 20 * (20 + this.captionOffset));
                        // Text appears only when the offset is not negative and the state is 22,
                        // so a growing box stays empty until it is done.
                        if (this.captionOffset >= 0) {
                            graphics.setColor(16504020);
                            if (state == 22) {
                                for (int i = 0; i < this.captionLines.length; ++i) {
                                    // Lines are centred (HCENTER | TOP), starting 13 pixels below
                                    // the top of the box.
                                    graphics.drawString(this.captionLines[i], Display.screenWidth >> 1, boxY + 13 + i * Display.fontHeight, Graphics.HCENTER | Graphics.TOP);
                                }
                            }
                        }
                    }

                    if (mapMonsters != null && mapMonsters.length > 0) {
                        int length = mapMonsters.length;

                        for (int i = 0; i < length; ++i) {
                            Monster monster = mapMonsters[i];
                            if (monster.active) {
                                // Only NPC types 0 to 2 have parts drawn in this pass. Inactive
                                // NPCs are skipped.
                                switch (monster.typeId) {
                                    case 0:
                                    case 1:
                                    case 2: {
                                        byte partCount = (byte) monster.blows.length;

                                        for (byte part = 0; part < partCount; ++part) {
                                            monster.blows[part].draw(graphics);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    int overlayCount;
                    if (enemies != null && enemies.size() > 0 && (overlayCount = enemies.size()) > 0) {
                        for (int i = 0; i < overlayCount; ++i) {
                            ((Enemy) enemies.elementAt(i)).drawOverlay(graphics);
                        }
                    }
                    Projectile.drawAll(graphics);

                    // State 30 plays the event 44 animation at a world position.
                    if (state == 30) {
                        Draw.drawFrame(graphics, this.sceneAnim, this.sceneAnimX - Camera.cameraX,
                                this.sceneAnimY - Camera.cameraY, this.sceneAnimAction, this.sceneAnimFrame, false);
                    }

                    // screen corner flash
                    // The same image is drawn in all four corners. The four transform values give
                    // each corner its own orientation. flashFrame % 2 alternates between the first
                    // two flash images.
                    if (player.flashing) {
                        Draw.drawRegion(graphics, Images.ssImages[player.flashFrame % 2], 0, 0, Images.ssImages[player.flashFrame % 2].getWidth(), Images.ssImages[player.flashFrame % 2].getHeight(), Sprite.TRANS_NONE, 0, 0, 0);
                        Draw.drawRegion(graphics, Images.ssImages[player.flashFrame % 2], 0, 0, Images.ssImages[player.flashFrame % 2].getWidth(), Images.ssImages[player.flashFrame % 2].getHeight(), Sprite.TRANS_MIRROR, Display.screenWidth - Images.ssImages[player.flashFrame % 2].getWidth(), 0, 0);
                        Draw.drawRegion(graphics, Images.ssImages[player.flashFrame % 2], 0, 0, Images.ssImages[player.flashFrame % 2].getWidth(), Images.ssImages[player.flashFrame % 2].getHeight(), Sprite.TRANS_MIRROR_ROT180, 0, Display.screenHeight - Images.ssImages[player.flashFrame % 2].getHeight(), 0);
                        Draw.drawRegion(graphics, Images.ssImages[player.flashFrame % 2], 0, 0, Images.ssImages[player.flashFrame % 2].getWidth(), Images.ssImages[player.flashFrame % 2].getHeight(), Sprite.TRANS_ROT180, Display.screenWidth - Images.ssImages[player.flashFrame % 2].getWidth(), Display.screenHeight - Images.ssImages[player.flashFrame % 2].getHeight(), 0);
                        // The flash ends once flashFrame reaches twice the number of flash images.
                        // flashFrame is advanced elsewhere, so this check only resets it.
                        if (player.flashFrame >= Images.ssImages.length << 1) {
                            player.flashFrame = 0;
                            player.flashing = false;
                        }
                    }

                    // State 44 skips Effect and the whole HUD. Everything below here is hidden
                    // there.
                    if (state != 44) {
                        Effect.draw(graphics);
                        // While letterboxOn, letterbox bars are drawn instead of the HUD.
                        if (!this.letterboxOn) {
                            // gem icons flying toward their target
                            if (this.animQueue != null && this.animQueue.size() > 0) {
                                int queued = this.animQueue.size();

                                for (int i = 0; i < queued; ++i) {
                                    // Every queued gem is drawn at the same current position. Icon
                                    // sheets hold 14 frames side by side, so one frame is the
                                    // sheet width / 14.
                                    int gemId = (Integer) this.animQueue.elementAt(i);
                                    Draw.drawFrame(graphics, ItemCategory.get(Item.iconIndex(gemId)), this.currentX, this.currentY,
                                            ItemCategory.get(Item.iconIndex(gemId)).getWidth() / 14, ItemCategory.get(Item.iconIndex(gemId)).getHeight(),
                                            ItemTable.find(gemId).seq);
                                }

                                if (queued > 0) {
                                    // Phase 1 moves 7 pixels per frame toward (flyMidX, flyMidY).
                                    // Each step is clamped so it can never overshoot and
                                    // oscillate.
                                    if (this.animState == 1) {
                                        if (this.currentX != this.flyMidX) {
                                            if (this.currentX - this.flyMidX < 0) {
                                                this.currentX += 7;
                                                this.currentX = this.currentX >= this.flyMidX ? this.flyMidX : this.currentX;
                                            } else {
                                                this.currentX -= 7;
                                                this.currentX = this.currentX <= this.flyMidX ? this.flyMidX : this.currentX;
                                            }
                                        }

                                        if (this.currentY != this.flyMidY) {
                                            if (this.currentY - this.flyMidY < 0) {
                                                this.currentY += 7;
                                                this.currentY = this.currentY >= this.flyMidY ? this.flyMidY : this.currentY;
                                            } else {
                                                this.currentY -= 7;
                                                this.currentY = this.currentY <= this.flyMidY ? this.flyMidY : this.currentY;
                                            }
                                        }

                                        // After arriving, the icon waits until animStep reaches 10
                                        // and then switches to phase 2.
                                        if (this.currentX == this.flyMidX && this.currentY == this.flyMidY) {
                                            ++this.animStep;
                                            if (this.animStep >= 10) {
                                                this.animState = 2;
                                            }
                                        }
                                    } else if (this.animState == 2) {
                                        // Phase 2 moves faster, 10 pixels per frame, toward
                                        // (finalX, finalY), using the same clamping.
                                        if (this.currentX != this.finalX) {
                                            if (this.currentX - this.finalX < 0) {
                                                this.currentX += 10;
                                                this.currentX = this.currentX >= this.finalX ? this.finalX : this.currentX;
                                            } else {
                                                this.currentX -= 10;
                                                this.currentX = this.currentX <= this.finalX ? this.finalX : this.currentX;
                                            }
                                        }

                                        if (this.currentY != this.finalY) {
                                            if (this.currentY - this.finalY < 0) {
                                                this.currentY += 10;
                                                this.currentY = this.currentY >= this.finalY ? this.finalY : this.currentY;
                                            } else {
                                                this.currentY -= 10;
                                                this.currentY = this.currentY <= this.finalY ? this.finalY : this.currentY;
                                            }
                                        }

                                        if (this.currentX == this.finalX && this.currentY == this.finalY) {
                                            // Only the head of the queue is removed when the
                                            // target is reached. currentX, currentY and animState
                                            // are left as they are for the next entry.
                                            this.animQueue.removeElementAt(0);
                                        }
                                    }
                                }
                            }

                            // status bars and counters
                            graphics.drawImage(Images.roleHead, 0, 0, 0);

                            for (byte row = 0; row < 2; ++row) {
                                // Two status bar strips are drawn to the right of the face: the
                                // first for HP and the second for MP.
                                graphics.drawImage(Images.hpMpBox, Images.roleHead.getWidth(), 2 + row * Images.hpMpBox.getHeight(), 0);
                            }

                            short barWidth = (short) Images.hpMp.getWidth();
                            // The fill width is proportional. For example, hp 30 of 120 on an
                            // 80-pixel bar gives 20 pixels. maxHp and maxMp must not be zero.
                            short hpWidth = (short) (player.hp * barWidth / player.maxHp);
                            Draw.drawBar(graphics, Images.hpMp, Images.roleHead.getWidth() + 2, 4, hpWidth, Images.hpMp.getHeight() >> 1, 0);
                            short mpWidth = (short) (player.mp * barWidth / player.maxMp);
                            Draw.drawBar(graphics, Images.hpMp, Images.roleHead.getWidth() + 2, 4 + Images.hpMpBox.getHeight(), mpWidth,
                                    Images.hpMp.getHeight() >> 1, 1);
                            // The digit sheets have 11 frames: digits 0–9 and a separator in frame
                            // 10.
                            short digitWidth = (short) (Images.hpNum.getWidth() / 11);
                            short digitHeight = (short) Images.hpNum.getHeight();
                            short barRight = (short) (Images.roleHead.getWidth() + 2 + Images.hpMp.getWidth());

                            short maxHpDigits = (short) Draw.digitCount(player.maxHp);
                            // The text reads current/max and is right-aligned to barRight. The max
                            // is laid out first so its width places the separator and the current
                            // value. For example, with 8-pixel digits a 3-digit max starts at
                            // barRight − 24.
                            short maxHpWidth = Draw.drawNumber(graphics, Images.hpNum, player.maxHp, barRight - maxHpDigits * digitWidth, 3, digitWidth, digitHeight);
                            Draw.drawFrame(graphics, Images.hpNum, barRight - maxHpWidth - digitWidth - 4, 3, digitWidth, digitHeight, 10);
                            short hpDigits = (short) Draw.digitCount(player.hp);
                            // The current value ends 8 pixels plus one digit width left of the
                            // max. This leaves room for the separator, which is drawn 4 pixels
                            // before the max.
                            Draw.drawNumber(graphics, Images.hpNum, player.hp, barRight - maxHpWidth - 8 - (hpDigits + 1) * digitWidth, 3, digitWidth, digitHeight);

                            short mpRowY = (short) (3 + Images.hpMpBox.getHeight());
                            short maxMpDigits = (short) Draw.digitCount(player.maxMp);
                            short maxMpWidth = Draw.drawNumber(graphics, Images.mpNum, player.maxMp, barRight - maxMpDigits * digitWidth, mpRowY, digitWidth, digitHeight);
                            Draw.drawFrame(graphics, Images.mpNum, barRight - maxMpWidth - digitWidth - 4, mpRowY, digitWidth, digitHeight, 10);
                            short mpDigits = (short) Draw.digitCount(player.mp);
                            Draw.drawNumber(graphics, Images.mpNum, player.mp, barRight - maxMpWidth - 8 - (mpDigits + 1) * digitWidth, mpRowY, digitWidth, digitHeight);

                            // Two counters sit below the face, using icon frames 0 and 1. The
                            // second counter is one icon height plus 2 pixels lower.
                            Draw.drawFrame(graphics, ItemCategory.get(0), 1, 6 + Images.roleHead.getHeight(), ItemCategory.get(0).getWidth() / 14, ItemCategory.get(0).getHeight(), 0);
                            Draw.drawNumber(graphics, Images.countDigits, player.soul, 3 + ItemCategory.get(0).getWidth() / 14,
                                    1 + Images.roleHead.getHeight() + (ItemCategory.get(0).getHeight() - Images.countDigits.getHeight() >> 1) + 5,
                                    Images.countDigits.getWidth() / 11, Images.countDigits.getHeight());
                            Draw.drawFrame(graphics, ItemCategory.get(0), 1, 6 + Images.roleHead.getHeight() + ItemCategory.get(0).getHeight() + 2,
                                    ItemCategory.get(0).getWidth() / 14, ItemCategory.get(0).getHeight(), 1);
                            Draw.drawNumber(graphics, Images.countDigits, player.gold, 3 + ItemCategory.get(0).getWidth() / 14,
                                    1 + Images.roleHead.getHeight() + (ItemCategory.get(0).getHeight() - Images.countDigits.getHeight() >> 1) + 8
                                    + ItemCategory.get(0).getHeight(), Images.countDigits.getWidth() / 11, Images.countDigits.getHeight());

                            // first gem slot shows the first of gems 0..2 that is in stock
                            short slotX = (short) (Images.roleHead.getWidth() + 5);
                            short slotY = (short) (4 + (Images.hpMpBox.getHeight() << 1));
                            Item gem;
                            int firstCount;
                            byte firstFrame;
                            // The first stocked gem wins. With none in stock, the count is 0 and
                            // frame 2 is shown as a placeholder.
                            if ((gem = player.findItem(0)) != null && gem.count > 0) {
                                firstCount = gem.count;
                                firstFrame = ItemTable.find(0).seq;
                            } else if ((gem = player.findItem(1)) != null && gem.count > 0) {
                                firstCount = gem.count;
                                firstFrame = ItemTable.find(1).seq;
                            } else if ((gem = player.findItem(2)) != null && gem.count > 0) {
                                firstCount = gem.count;
                                firstFrame = ItemTable.find(2).seq;
                            } else {
                                firstCount = 0;
                                firstFrame = 2;
                            }

                            Draw.drawFrame(graphics, ItemCategory.get(0), slotX, slotY, ItemCategory.get(0).getWidth() / 14, ItemCategory.get(0).getHeight(), firstFrame);
                            // Frame 10 of the small digits is the prefix before the count. The
                            // small digits are 7 × 9 pixels, with 2 pixels of spacing.
                            Draw.drawFrame(graphics, Images.smallDigits, slotX + 16 + 2, slotY + 3, 7, 9, 10);
                            Draw.drawNumber(graphics, Images.smallDigits, firstCount, slotX + 16 + 2 + 7 + 2, slotY + 3, 7, 9);

                            // second gem slot shows the first of gems 3..5 that is in stock
                            short secondSlotX = (short) (Images.roleHead.getWidth() + (Images.hpMpBox.getWidth() >> 1));
                            int secondCount;
                            byte secondFrame;
                            if ((gem = player.findItem(3)) != null && gem.count > 0) {
                                secondCount = gem.count;
                                secondFrame = ItemTable.find(3).seq;
                            } else if ((gem = player.findItem(4)) != null && gem.count > 0) {
                                secondCount = gem.count;
                                secondFrame = ItemTable.find(4).seq;
                            } else if ((gem = player.findItem(5)) != null && gem.count > 0) {
                                secondCount = gem.count;
                                secondFrame = ItemTable.find(5).seq;
                            } else {
                                secondCount = 0;
                                // The empty placeholder for the second slot is frame 5.
                                secondFrame = 5;
                            }

                            Draw.drawFrame(graphics, ItemCategory.get(0), secondSlotX, slotY, ItemCategory.get(0).getWidth() / 14, ItemCategory.get(0).getHeight(), secondFrame);
                            Draw.drawFrame(graphics, Images.smallDigits, secondSlotX + 16 + 2, slotY + 3, 7, 9, 10);
                            Draw.drawNumber(graphics, Images.smallDigits, secondCount, secondSlotX + 16 + 2 + 7 + 2, slotY + 3, 7, 9);

                            // enemy health bars
                            if (enemies != null && enemies.size() > 0) {
                                // With several enemies, one bar per enemy is stacked 15 pixels
                                // apart starting at Display.screenHeight − 75. A single enemy is
                                // drawn at − 55 instead.
                                if (enemies.size() != 1) {
                                    byte count = (byte) enemies.size();

                                    for (byte row = 0; row < count; ++row) {
                                        Enemy enemy = (Enemy) enemies.elementAt(row);
                                        // Only enemies that are active and have showHealth set get
                                        // a bar. Hidden ones still use up their row.
                                        if (enemy.showHealth && enemy.active) {
                                            Draw.drawText(graphics, Actor.getInfo(enemy.actorId).name, 20, Display.screenHeight - 75 + row * 15, 15794061, 0);
                                            graphics.setColor(0);
                                            // The bar is a black border, a white inset and a fill
                                            // 1 pixel further in. The fill width is scaled by hp /
                                            // maxHp.
                                            graphics.fillRect(22 + 3 * Display.charWidth, Display.screenHeight - 70 + row * 15,
                                                    Display.screenWidth - 44 - 3 * Display.charWidth, 10);
                                            graphics.setColor(16777215);
                                            graphics.fillRect(23 + 3 * Display.charWidth, Display.screenHeight - 70 + row * 15 + 1,
                                                    Display.screenWidth - 46 - 3 * Display.charWidth, 8);
                                            graphics.setColor(4852246);
                                            graphics.fillRect(24 + 3 * Display.charWidth, Display.screenHeight - 70 + row * 15 + 2,
                                                    (Display.screenWidth - 48 - 3 * Display.charWidth) * enemy.hp / enemy.maxHp, 6);
                                        }
                                    }
                                } else {
                                    Enemy enemy = (Enemy) enemies.elementAt(0);
                                    if (enemy.showHealth && enemy.active) {
                                        Draw.drawText(graphics, Actor.getInfo(enemy.actorId).name, 20, Display.screenHeight - 60, 15794061, 0);
                                        graphics.setColor(0);
                                        graphics.fillRect(22 + 3 * Display.charWidth, Display.screenHeight - 55, Display.screenWidth - 44 - 3 * Display.charWidth, 10);
                                        graphics.setColor(16777215);
                                        graphics.fillRect(23 + 3 * Display.charWidth, Display.screenHeight - 55 + 1, Display.screenWidth - 46 - 3 * Display.charWidth, 8);
                                        graphics.setColor(4852246);
                                        graphics.fillRect(24 + 3 * Display.charWidth, Display.screenHeight - 55 + 2,
                                                (Display.screenWidth - 48 - 3 * Display.charWidth) * enemy.hp / enemy.maxHp, 6);
                                    }
                                }
                            }

                            // The button image is centred in the 120 × 80 box at (520, 230). The
                            // debug overlay outlines the same box for state 47.
                            graphics.drawImage(Images.attackImage, 520 + (120 - Images.attackImage.getWidth() >> 1),
                                    230 + (80 - Images.attackImage.getHeight() >> 1), 0);

                            // bottom skill slots
                            // Skill slots are hidden in states 18, 19 and 28.
                            if (state != 28 && state != 18 && state != 19) {
                                graphics.drawImage(Images.shopButton, 0, Display.screenHeight - Images.shopButton.getHeight(), 0);
                                graphics.drawImage(Images.menuButton, Display.screenWidth - Images.menuButton.getWidth(), Display.screenHeight - Images.menuButton.getHeight(), 0);
                                short startX = (short) (Images.shopButton.getWidth() + 6);
                                short frameY = (short) (Display.screenHeight - Images.skillBox.getHeight() - 2);
                                short iconInsetX = (short) (Images.skillBox.getWidth() - Images.skillIcon.getWidth() / 8 >> 1);
                                short iconInsetY = (short) (Images.skillBox.getHeight() - Images.skillIcon.getHeight() >> 1);
                                // The strip between the two corner images is split into four equal
                                // columns. Each slot frame is centred in its column.
                                short slotSpacing = (short) ((Display.screenWidth - Images.shopButton.getWidth() - Images.menuButton.getWidth()) / 4);

                                for (byte slot = 0; slot < 4; ++slot) {
                                    graphics.drawImage(Images.skillBox, startX + (slotSpacing - Images.skillBox.getWidth()) / 2 + slotSpacing * slot, frameY, 0);
                                    // The icon sheet has 8 frames. Clipping to one frame and
                                    // shifting the sheet left by 2 × slot frames shows frame 2 ×
                                    // slot as the ready icon.
                                    graphics.setClip(startX + (slotSpacing - Images.skillBox.getWidth()) / 2 + slotSpacing * slot + iconInsetX,
                                            frameY + iconInsetY, Images.skillIcon.getWidth() / 8, Images.skillIcon.getHeight());
                                    graphics.drawImage(Images.skillIcon,
                                            startX + (slotSpacing - Images.skillBox.getWidth()) / 2 + slotSpacing * slot
                                            - Images.skillIcon.getWidth() / 8 * (slot << 1) + iconInsetX, frameY + iconInsetY, 0);
                                    // The clip is restored after every slot so that the next frame
                                    // image is not cut.
                                    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                                }

                                for (byte slot = 0; slot < 4; ++slot) {
                                    // For a slot that is not ready, frame 2 × slot + 1 is drawn
                                    // over it. The clip top is lowered by cooldownOffset, so only
                                    // the lower part shows the cooldown image.
                                    if (!player.slotReady[slot]) {
                                        graphics.setClip(startX + (slotSpacing - Images.skillBox.getWidth()) / 2 + slotSpacing * slot + iconInsetX,
                                                frameY + iconInsetY + player.cooldownOffset[slot], Images.skillIcon.getWidth() / 8, Images.skillIcon.getHeight());
                                        graphics.drawImage(Images.skillIcon,
                                                startX + (slotSpacing - Images.skillBox.getWidth()) / 2 + slotSpacing * slot
                                                - Images.skillIcon.getWidth() / 8 * (slot << 1) + iconInsetX - Images.skillIcon.getWidth() / 8,
                                                frameY + iconInsetY, 0);
                                    }

                                    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                                }
                            }
                        } else {
                            Draw.resetClip(graphics);
                            graphics.setColor(0);
                            // Letterbox bars of letterboxHeight at the top and bottom. At height 0
                            // nothing is visible.
                            graphics.fillRect(0, 0, Display.screenWidth, this.letterboxHeight);
                            graphics.fillRect(0, Display.screenHeight - this.letterboxHeight, Display.screenWidth, this.letterboxHeight);
                            Draw.resetClip(graphics);
                        }
                    }

                    if (this.hintLines != null && this.hintLines.length > 0) {
                        byte lineCount = (byte) this.hintLines.length;

                        for (byte line = 0; line < lineCount; ++line) {
                            // Hint line 0 sits three lines above Display.screenHeight − 60, and
                            // line 3 sits exactly at it, so the block ends 60 pixels above the
                            // bottom.
                            Draw.drawText(graphics, this.hintLines[line], 2, Display.screenHeight - 60 - Display.fontHeight * (3 - line),
                                    16777215, 997083, 0, Display.font);
                        }
                    }

                    // scrolling ticker text
                    // Ticker text scrolls right to left inside a clip that is inset by tickerInset
                    // on both sides at y = tickerY.
                    if (this.tickerText != null) {
                        short clipWidth = (short) (Display.screenWidth - (this.tickerInset << 1));
                        short clipHeight = (short) Display.fontHeight;
                        graphics.setClip(this.tickerInset, this.tickerY, clipWidth, clipHeight);
                        graphics.setColor(16711680);
                        this.currentMapId = Camera.mapId;
                        boolean sameMap;
                        // tickerMapId records the last map id. On the frame when the map changes,
                        // the text is not drawn but the scroll still advances.
                        if (this.tickerMapId == this.currentMapId) {
                            sameMap = true;
                        } else {
                            this.tickerMapId = this.currentMapId;
                            sameMap = false;
                        }

                        if (sameMap) {
                            // The text starts at the right edge of the clip and moves left as
                            // tickerScroll falls.
                            graphics.drawString(this.tickerText, this.tickerInset + clipWidth + this.tickerScroll, this.tickerY, 0);
                        }
                        // 10 pixels per frame. The ticker is cleared once the text has gone
                        // completely past the left edge.
                        this.tickerScroll -= 10;
                        if (this.tickerScroll < 0 - (clipWidth + Display.font.stringWidth(this.tickerText))) {
                            this.tickerText = null;
                        }

                        Draw.resetClip(graphics);
                    }

                    // Event 200 overlay, closed by a key in update (hideOverlay).
                    if (this.overlayVisible && this.cellLevels != null) {
                        graphics.setColor(16777215);
                        graphics.drawString("按任意键继续", Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                    }
                }

                // The message is drawn over the map view. Menu states that draw it on top (3, 4, 5,
                // 15, 36) skip it here, since each call also takes its keys.
                if (state != 3 && state != 4 && state != 5 && state != 15 && state != 36) {
                    renderMessage(graphics);
                }
                // debug overlay
                // Debug overlay: player position, map id, crosshairs at the pointer, and touch
                // areas for selected states.
                if (Display.debug) {
                    graphics.setColor(16711680);
                    if (player != null) {
                        graphics.drawString("px = " + player.posX, 0, 70, 0);
                        graphics.drawString("py = " + player.posY, 0, 70 + Display.fontHeight, 0);
                        graphics.drawString("mapId = " + Camera.mapId, 0, 70 + (Display.fontHeight << 1), 0);
                    }

                    graphics.setColor(16776960);
                    graphics.drawLine(0, Display.touchWorldY - Camera.cameraY, Display.screenWidth, Display.touchWorldY - Camera.cameraY);
                    graphics.drawLine(Display.touchWorldX - Camera.cameraX, 0, Display.touchWorldX - Camera.cameraX, Display.screenHeight);
                    graphics.setColor(16711680);
                    switch (state) {
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 15:
                        case 36:
                            // Map and menu states outline the touch areas from index 6 onward.
                            // State 47 outlines the first six and the button box instead.
                            for (int area = 6; area < Display.buttonRects.length; ++area) {
                                graphics.drawRect(Display.buttonRects[area][0], Display.buttonRects[area][1], Display.buttonRects[area][2], Display.buttonRects[area][3]);
                            }
                            break;
                        case 47:
                            for (int area = 0; area < Display.buttonRects.length - 6; ++area) {
                                graphics.drawRect(Display.buttonRects[area][0], Display.buttonRects[area][1], Display.buttonRects[area][2], Display.buttonRects[area][3]);
                            }
                            graphics.drawRect(520, 230, 120, 80);
                            break;
                        default:
                            break;
                    }

                    String xLabel = "x = " + Display.touchWorldX;
                    String yLabel = "y = " + Display.touchWorldY;
                    // The coordinate labels are moved to the side of the pointer away from the
                    // nearest screen half, so they stay on screen.
                    if (Display.touchWorldY - Camera.cameraY > Display.screenHeight / 2) {
                        if (Display.touchWorldX - Camera.cameraX > Display.screenWidth / 2) {
                            graphics.drawString(xLabel, Display.touchWorldX - Camera.cameraX - 2 - Display.font.stringWidth(xLabel),
                                    Display.touchWorldY - Camera.cameraY - 2 - (Display.fontHeight << 1), 0);
                            graphics.drawString(yLabel, Display.touchWorldX - Camera.cameraX - 2 - Display.font.stringWidth(yLabel),
                                    Display.touchWorldY - Camera.cameraY - 2 - (Display.fontHeight << 1) + Display.fontHeight, 0);
                        } else {
                            graphics.drawString(xLabel, Display.touchWorldX - Camera.cameraX + 2, Display.touchWorldY - Camera.cameraY + 2 - (Display.fontHeight << 1), 0);
                            graphics.drawString(yLabel, Display.touchWorldX - Camera.cameraX + 2, Display.touchWorldY - Camera.cameraY + 2 - (Display.fontHeight << 1) + Display.fontHeight, 0);
                        }
                    } else if (Display.touchWorldX - Camera.cameraX > Display.screenWidth / 2) {
                        graphics.drawString(xLabel, Display.touchWorldX - Camera.cameraX - 2 - Display.font.stringWidth(xLabel), Display.touchWorldY - Camera.cameraY + 2, 0);
                        graphics.drawString(yLabel, Display.touchWorldX - Camera.cameraX - 2 - Display.font.stringWidth(yLabel), Display.touchWorldY - Camera.cameraY + 2 + Display.fontHeight, 0);
                    } else {
                        graphics.drawString(xLabel, Display.touchWorldX - Camera.cameraX + 2, Display.touchWorldY - Camera.cameraY + 2, 0);
                        graphics.drawString(yLabel, Display.touchWorldX - Camera.cameraX + 2, Display.touchWorldY - Camera.cameraY + 2 + Display.fontHeight, 0);
                    }
                }

                // Menu layer drawn over the map view.
                switch (state) {
                    case 3: {
                        drawBackdrop(graphics);
                        drawChoiceBar(graphics);
                        // roleTab chooses which sub-panel state 3 shows. Values outside 0 to 4
                        // show only the background and the bar.
                        switch (roleTab) {
                            case 0:
                                this.drawDetails(graphics);
                                break;
                            case 1:
                                this.drawUpgradePanel(graphics);
                                break;
                            case 2:
                                this.drawSocketSlots(graphics);
                                break;
                            case 3:
                                this.drawSkillPanel(graphics);
                                break;
                            case 4:
                                this.drawEquipPanel(graphics);
                                break;
                            default:
                                break;
                        }

                        renderMessage(graphics);
                        return;
                    }
                    case 4:
                        drawWorldMap(graphics);
                        return;
                    case 5: {
                        drawBackdrop(graphics);
                        short listX = (short) (Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1);
                        short listY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() - 2
                                + Images.arrowsImg.getHeight() + 13);
                        short listWidth = (short) (Images.listTile.getWidth() << 2);
                        short listHeight = (short) ((Images.skillBox.getHeight() << 2) + 10);
                        drawBottomBar(graphics);
                        // pageLists[actionState] is used before the null check that follows, so it
                        // must already be filled when entering state 5.
                        this.drawDetailFrame(graphics, (short) (cursor + scrollOffset), (short) this.pageLists[actionState].size());
                        if (this.pageLists != null && this.pageLists[actionState].size() >= 0) {
                            this.drawItemRows(graphics, this.pageLists[actionState], cursor, 5, scrollOffset, listX, listY + 3,
                                    listWidth, listHeight, ItemCategory.get(0).getHeight());
                        }

                        short detailX = (short) (Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
                        short detailY = (short) (listY + listHeight + (Images.arrowsImg.getHeight() << 1) + 23);
                        short detailWidth = (short) (Images.infoBackImg.getWidth() - 30);
                        Images.arrowsImg.getHeight();
                        // The description box appears only when the page has at least one gem. The
                        // selected gem is at cursor + scrollOffset.
                        if (this.pageLists[actionState].size() > 0) {
                            Item selected;
                            String[] wrapped = Draw.wrapText(
                                    ItemTable.find((selected = (Item) this.pageLists[actionState].elementAt(cursor + scrollOffset)).id).intro,
                                    Display.font, detailWidth - 10 - (Images.frameCorner.getWidth() << 1), true);
                            // (3h − 4) / h gives 2 rows for any text height above 4. For example,
                            // h = 16 gives 44 / 16 = 2.
                            short rowCount = (short) ((Display.fontHeight * 3 - 4) / Display.fontHeight);
                            this.drawScrollText(graphics, wrapped, detailX + Images.frameCorner.getWidth() + 20, detailY - 20,
                                    detailWidth - 8 - (Images.frameCorner.getWidth() << 1), rowCount * Display.fontHeight + 12);
                        }

                        if (this.pageLists != null && this.pageLists[actionState].size() >= 0) {
                            this.drawPrompt(graphics);
                        }

                        renderMessage(graphics);
                        return;
                    }
                    case 6:
                    case 41:
                        drawSoundSettings(graphics);
                        return;
                    case 7:
                    case 42:
                        drawHelpText(graphics);
                        return;
                    case 8:
                        return;
                    case 13:
                        drawTextPanel(graphics);
                        return;
                    case 15: {
                        // The pause-menu animation advances every other frame and stops on its last
                        // frame instead of looping.
                        if (Display.frameCounter % 2 == 0 && this.pauseMenuFrame < Animation.frameCount(Images.mainMenuAnim, animIndex) - 1) {
                            ++this.pauseMenuFrame;
                        }

                        // This is always true inside case 15.
                        if (state != 8) {
                            drawBackdrop(graphics);
                        }

                        Draw.drawFrame(graphics, Images.mainMenuAnim, Display.screenWidth - 35, Display.screenHeight - Images.menuButton.getHeight() - 3,
                                animIndex, this.pauseMenuFrame, false);
                        renderMessage(graphics);
                        return;
                    }
                    case 16: {
                        graphics.setColor(16776960);
                        graphics.drawString("请稍等...", Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                        return;
                    }
                    case 20:
                        FadeOverlay.draw(graphics);
                        return;
                    case 21:
                        drawOptions(graphics);
                        return;
                    case 36:
                        drawMall(graphics);
                        return;
                    case 37: {
                        Draw.fillScreen(graphics, 0);
                        if (this.storyImage != null) {
                            graphics.drawImage(this.storyImage, Display.screenWidth - this.storyImage.getWidth() >> 1, 20, 0);
                        }

                        graphics.setColor(0xffffff);
                        this.drawTextList(graphics);
                        // The break leads to the same return as the other cases.
                        break;
                    }
                    case 48:
                        drawMinimap(graphics);
                        return;
                    default:
                        break;
                }
                return;
            }
        }
    }

    // 滚动文字结束或按键跳过时结束
    private void checkScrollBounds() {
        if (storyImage == null) {
            // Scrolling ends once the last line has risen above the top margin (one line height,
            // or below the banner image plus 20 when one is shown). The skip key only works after
            // about half the lines have scrolled into view, the same test that shows the skip
            // label.
            if (storyTextY + storyLines.length * Display.fontHeight < Display.fontHeight || (Display.isKeyPressed(65536, true) && ((Display.screenHeight - Display.fontHeight - storyTextY) / Display.fontHeight) >= (storyLines.length >> 1))) {
                endScrollText();
            }
        } else if (storyTextY + storyLines.length * Display.fontHeight < Display.fontHeight + 20 + storyImage.getHeight() || (Display.isKeyPressed(65536, true) && ((Display.screenHeight - Display.fontHeight - storyTextY) / Display.fontHeight) >= (storyLines.length >> 1))) {
            endScrollText();
        }
    }

    private void drawTextList(Graphics graphics) {
        graphics.setColor(0xffffff);
        if (storyImage == null) {
            graphics.setClip(0, Display.fontHeight, Display.screenWidth, Display.screenHeight - 2 * Display.fontHeight);
        } else {
            graphics.setClip(0, Display.fontHeight + 20 + storyImage.getHeight(), Display.screenWidth, Display.screenHeight - (Display.fontHeight + 20 + storyImage.getHeight()) - Display.fontHeight);
        }
        for (int i = 0; i < storyLines.length; i++) {
            graphics.drawString(storyLines[i], Display.charWidth, storyTextY + i * Display.fontHeight, 0);
        }
        Draw.resetClip(graphics);
        // Skip label appears only under the same half-way condition that checkScrollBounds accepts
        // for the skip key, so the hint and the key stay in step.
        if (((Display.screenHeight - Display.fontHeight - storyTextY) / Display.fontHeight) >= (storyLines.length >> 1)) {
            graphics.drawString("跳过", Display.screenWidth - (Display.charWidth << 1) - 2, Display.screenHeight - Display.fontHeight - 2, 0);
        }
        // Text moves up 2 pixels per frame. storyTextY is a short, so very long text lists keep
        // scrolling until checkScrollBounds ends them.
        storyTextY -= 2;
    }

    private void drawMinimap(Graphics graphics) {
        // Minimap area is fixed at 120x160 pixels and tiled with gridTile. A remainder narrower
        // than one tile is left unpainted.
        int tilesX = 120 / Images.gridTile.getWidth();
        int tilesY = 160 / Images.gridTile.getHeight();

        // 绘制背景
        graphics.setColor(0);
        int originX = (Display.screenWidth - 120) >> 1;
        int originY = (Display.screenHeight - 160) >> 1;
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
        int playerX = (player.posX + 10) >> 2;
        int playerY = (player.posY - 20) >> 2;
        // 闪烁
        if (Display.frameCounter % 4 == 0) {
            graphics.fillRect(originX + playerX + offsetX, originY + playerY + offsetY, 5, 5);
        }

        // 绘制标记（绿色三角形）
        graphics.setColor(0xff0f);
        // 闪烁
        if (Display.frameCounter % 4 == 0) {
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
                int blockW = Camera.blocks[i].width >> 2;
                int blockH = Camera.blocks[i].height >> 2;
                graphics.fillRect(originX + blockX + offsetX, originY + blockY + offsetY, blockW, blockH);
            }
        }

        // 绘制墙（白色矩形）
        for (int i = 0; i < Camera.walls.length; i++) {
            if (Camera.walls[i] != null) {
                int wallX = Camera.walls[i].x >> 2;
                int wallY = Camera.walls[i].y >> 2;
                int wallW = Camera.walls[i].width >> 2;
                int wallH = Camera.walls[i].height >> 2;
                graphics.fillRect(originX + wallX + offsetX, originY + wallY + offsetY, wallW, wallH);
            }
        }
        Draw.resetClip(graphics);
    }

    private static void drawBottomBar(Graphics graphics) {
        short panelX = (short) ((Display.screenWidth - Images.infoBackImg.getWidth()) >> 1);
        // Panel sits above the lower half of the bar image, with a 2 pixel gap.
        short panelY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() - 2);

        graphics.drawImage(Images.infoBackImg, panelX, panelY, 0);
        switch (state) {
            case 5:
                for (byte i = 0; i < 2; i++) {
                    if (i == actionState) {
                        // Five cells are centred across the screen. In state 5 only odd slots 1
                        // and 3 are used, and actionState 0 or 1 picks the highlighted one.
                        graphics.drawImage(Images.selCell, ((Display.screenWidth - 5 * Images.cellBg.getWidth()) >> 1) + (2 * i + 1) * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
                    } else {
                        graphics.drawImage(Images.cellBg, ((Display.screenWidth - 5 * Images.cellBg.getWidth()) >> 1) + (2 * i + 1) * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
                    }
                    // barIcon holds two frames stacked vertically. Frame i is its top or bottom
                    // half.
                    Draw.drawFrame(graphics, Images.barIcon, ((Display.screenWidth - 5 * Images.cellBg.getWidth()) >> 1) + (2 * i + 1) * Images.cellBg.getWidth() + ((Images.cellBg.getWidth() - Images.barIcon.getWidth()) >> 1), panelY - Images.barIcon.getHeight() / 2, Images.barIcon.getWidth(), Images.barIcon.getHeight() / 2, i);
                }
                break;
            default:
                break;
        }
        short buttonY = (short) (Display.screenHeight - Images.roleInfoButton.getHeight() - 10);
        graphics.drawImage(Images.roleInfoButton, panelX - (Images.roleInfoButton.getWidth() >> 1), buttonY, 0);
        graphics.drawImage(Images.roleInfoButton, panelX + Images.infoBackImg.getWidth() - (Images.roleInfoButton.getWidth() >> 1), buttonY, 0);
        switch (state) {
            case 5:
                switch (actionState) {
                    case 0:
                        Draw.drawFrame(graphics, Images.barIcon, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.barIcon.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - Images.barIcon.getHeight() / 2) >> 1) + 4, Images.barIcon.getWidth(), Images.barIcon.getHeight() / 2, 0);
                        break;
                    case 1:
                        Draw.drawFrame(graphics, Images.barIcon, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.barIcon.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - Images.barIcon.getHeight() / 2) >> 1) + 4, Images.barIcon.getWidth(), Images.barIcon.getHeight() / 2, 1);
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                // trueAndBack holds four stacked frames (height >> 2). Frame 2 is the left button
                // in state 36 and frame 1 is always on the right button.
                Draw.drawFrame(graphics, Images.trueAndBack, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1) + 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 2);
                break;
            default:
                break;
        }
        Draw.drawFrame(graphics, Images.trueAndBack, panelX + Images.infoBackImg.getWidth() - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1) + 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 1);
    }

    // 显示消息框
    public static void showMessageBox(String text, boolean showLeft, boolean showRight, byte boxMode) {
        messageOpen = true;
        Display.setInputLocked(true);

        messageShowLeft = showLeft;
        messageShowRight = showRight;
        messageWidth = (short) (Display.screenWidth - 80);
        // Text wraps at box width minus 20, giving 10 pixels of padding each side. On a 240 wide
        // screen the box is 160 and text is 140.
        String[] lines = Draw.wrapText(text, Display.font, messageWidth - 20, false);
        messageLines = lines;
        messageMode = boxMode;
        if (boxMode == 1) {
            messageTimer = 20;
            messageHeight = (short) (lines.length * Display.fontHeight + 20);
        } else {
            // Boxes that wait for a key also reserve room for the tsdi image below the text.
            messageHeight = (short) (lines.length * Display.fontHeight + 25 + Images.tsdi.getHeight());
        }
    }

    // 移除消息框
    private static void closeMessage() {
        messageOpen = false;
        messageLines = null;
        Display.setInputLocked(false);
        // Leaves cancelable set while state is 3 or 4 (the pause-menu sub-screen is still open).
        // closeMessageQuiet never touches it.
        if (state != 3 && state != 4 && cancelable) {
            cancelable = false;
        }
        SavePoint.active = false;
        // Overlay is switched back on when scriptRunning is set, since an underlying menu still
        // needs it.
        if (scriptRunning) {
            Display.setInputLocked(true);
        }
        if (instance != null) {
            // Reopens a pending option menu that the message had interrupted, but only if it is
            // not already active.
            if (instance.pendingEvent != null && scriptRunning && !instance.active) {
                instance.finishEvent(instance.pendingEvent);
                instance.advance();
            }
        }
    }

    private static void closeMessageQuiet() {
        messageOpen = false;
        messageLines = null;
        Display.setInputLocked(false);
        SavePoint.active = false;
        if (scriptRunning) {
            Display.setInputLocked(true);
        }
        if (instance != null) {
            if (instance.pendingEvent != null && scriptRunning && !instance.active) {
                instance.finishEvent(instance.pendingEvent);
                instance.advance();
            }
        }
    }

    //存档完
    public static void checkSaveConfirm() {
        if (!messageOpen) {
            return;
        }

        // Acts only while a save is waiting. writeSave runs before the box closes, then a
        // self-closing confirmation box replaces it.
        if (Display.isKeyPressed(32768, true) && SavePoint.active) {
            Display.clearKeyState();
            SavePoint.active = false;
            writeSave();
            closeMessage();
            showMessageBox("游戏存储成功", false, false, (byte) 1);
        }
    }

    public static void renderMessage(Graphics graphics) {
        if (!messageOpen) {
            return;
        }
        // One extra tile in each direction covers any remainder of the screen.
        short tilesX = (short) (Display.screenWidth / Images.tsdi.getWidth() + 1);
        short tilesY = (short) (Display.screenHeight / Images.tsdi.getHeight() + 1);

        //背景框
        for (short tx = 0; tx < tilesX; tx++) {
            for (short ty = 0; ty < tilesY; ty++) {
                graphics.drawImage(Images.tsdi, tx * Images.tsdi.getWidth(), ty * Images.tsdi.getHeight(), 0);
            }
        }
        short boxX = (short) ((Display.screenWidth - messageWidth) >> 1);
        short boxY = (short) ((Display.screenHeight - messageHeight) >> 1);

        drawWindow(graphics, boxX, boxY, messageWidth, messageHeight, messageShowLeft, messageShowRight);
        graphics.setColor(0x000000);
        short lineCount = (short) messageLines.length;
        for (short i = 0; i < lineCount; i++) {
            // HCENTER | TOP centres each line on the screen.
            graphics.drawString(messageLines[i], Display.screenWidth >> 1, boxY + 10 + i * Display.fontHeight, Graphics.HCENTER | Graphics.TOP);
        }

        if (messageMode == 1) {
            // This inner test never holds here, because the outer branch already has messageMode ==
            // 1.
            if (messageMode != 1) {
                return;
            }

            // Countdown for self-closing boxes.
            --messageTimer;
            if (messageTimer > 0) {
                return;
            }

            // State 4 closes without clearing cancelable or upgradeDone.
            if (state == 4) {
                closeMessageQuiet();
            } else {
                closeMessage();
                upgradeDone = false;
            }
        } else if (Display.isKeyPressed(65536, true)) {
                Display.clearKeyState();
                if (state == 4) {
                    closeMessageQuiet();
                    return;
                } else if (roleTab == 2) {
                    messageOpen = false;
                    messageLines = null;
                    Display.setInputLocked(false);
                    return;
                } else {
                    MainMenuScreen.dialogOpen = false;
                    closeMessage();
                    return;
                }
        } else if (messageShowLeft && MainMenuScreen.getInstance().getMenuItems() != null && Display.isKeyPressed(32768, true) && MainMenuScreen.dialogOpen) {
            // Selection 5 opens WebLink.url through platformRequest (audio is stopped only when a
            // url exists; a failed request is printed), then stops the run loop, which quits the
            // MIDlet.
            if (MainMenuScreen.getInstance().getSelected() == 5) {
                MainMenuScreen.dialogOpen = false;
                MainMenuScreen.getInstance();
                if (WebLink.url != null) {
                    try {
                        GameMidlet.midlet.platformRequest(WebLink.url);
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    AudioPlayer.getInstance().stop();
                }
                Display.instance.stop();
                closeMessage();
                return;
            } else {
                MainMenuScreen.dialogOpen = false;
                AudioPlayer.getInstance().stop();
                closeMessage();
                return;
            }
        } else if (Display.isKeyPressed(32768, true) && animIndex + 3 == 8) {
            Display.pendingScene = 1;
            animIndex = 0;
            closeMessage();
            return;
        } else if (Display.isKeyPressed(32768, true) && state == 4) {
            // In state 4, confirming commits the pending door and enters the map stored in
            // Travel before closing.
            Travel.current = Travel.pending;
            instance.enterMap(Travel.mapId, Travel.entrySceneId, Travel.x, Travel.y);
            animIndex = 0;
            closeMessage();
            return;
        } else if (Display.isKeyPressed(32768, true) && roleTab == 2) {
            closeMessage();
            socketConfirmed = true;
            Display.clearKeyState();
        }
    }


    private void clearPickupAnimations() {
        if (animQueue != null) {
            animQueue.removeAllElements();
        }
    }

    /**
     * Queues an item animation. Type 2 flies from the bottom-right corner toward the right edge,
     * while every other type starts near the top right and ends off-screen at (-30,-30). animQueue
     * must already exist.
     */
    public final void queuePickupAnimation(int id, byte type) {
        short startY = 0;
        flyMidX = (short) (Display.screenWidth >> 1);
        flyMidY = 100;
        finalX = -30;
        finalY = -30;
        short startX = (short) (Display.screenWidth - 60);
        // type != 0 is redundant. Only type 2 takes this branch.
        if (type != 0 && type == 2) {
            startX = (short) Display.screenWidth;
            startY = (short) Display.screenHeight;
            flyMidX = (short) ((Display.screenWidth / 3) * 2);
            flyMidY = (short) ((Display.screenHeight / 3) * 2);
            finalX = (short) (Display.screenWidth + 30);
            finalY = (short) (Display.screenHeight / 3);
        }

        animQueue.addElement(new Integer(id));
        currentX = startX;
        currentY = startY;
        animStep = 0;
        animState = 1;
        return;
    }

    public final void setHint(String hintText) {
        tickerText = hintText;
        // The ticker is inset 30 px on each side at y 50; its scroll restarts at 0.
        tickerInset = 30;
        tickerY = 50;
        tickerScroll = 0;
    }

    private void drawOptions(Graphics graphics) {
        if (menuLines != null && menuOptions != null) {
            short panelHeight = (short) (Display.fontHeight * menuLines.length + Display.fontHeight * menuOptions.length + 26);
            short panelY = (short) ((Display.screenHeight - panelHeight) >> 1);
            // menuGrow scales the panel in twentieths. With offset -5 the width is
            // width/20*15, and 0 means full size. Negative values draw only the frame, with no
            // text.
            drawMenuBox(graphics, Images.frameCorner, Images.frameEdge, Images.frameFill, (Display.screenWidth - (menuGrow == 0 ? Display.screenWidth : Display.screenWidth / 20 * (20 + menuGrow)) >> 1), panelY, menuGrow == 0 ? Display.screenWidth : Display.screenWidth / 20 * (20 + menuGrow), menuGrow == 0 ? panelHeight : panelHeight / 20 * (20 + menuGrow));
            if (menuGrow < 0) {
                return;
            }
            graphics.setColor(0xfbd4d4);
            byte titleCount = (byte) menuLines.length;
            for (byte i = 0; i < titleCount; i++) {
                graphics.drawString(menuLines[i], Display.screenWidth >> 1, panelY + 13 + i * Display.fontHeight, Graphics.HCENTER | Graphics.TOP);
            }
            byte optionCount = (byte) menuOptions.length;
            for (byte i = 0; i < optionCount; i++) {
                int lineY = panelY + 13 + menuLines.length * Display.fontHeight + i * Display.fontHeight;
                // Selected option is red, the others black.
                if (selectedIndex == i) {
                    graphics.setColor(0xff0000);
                } else {
                    graphics.setColor(0x000000);
                }
                graphics.drawString(menuOptions[i], Display.screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    private void drawPrompt(Graphics graphics) {
        // mode -1 means no prompt. Mode 2 shows only wrapped goldWarning text, and any other mode
        // is the quantity picker.
        if (mode == -1) {
            return;
        }
        short promptX = (short) ((Display.screenWidth - boxWidth) >> 1);

        short promptY = (short) ((Display.screenHeight - promptHeight) >> 1);
        drawWindow(graphics, promptX, promptY, boxWidth, promptHeight, true, true);
        if (mode == 2) {
            String[] lines = Draw.wrapText(goldWarning, Display.font, boxWidth - (Images.frameCorner.getWidth() << 1), false);
            short textY = (short) (promptY + ((promptHeight - lines.length * Display.fontHeight) >> 1));
            graphics.setColor(0x000000);
            short lineCount = (short) lines.length;
            for (short i = 0; i < lineCount; i++) {
                graphics.drawString(lines[i], promptX + (boxWidth >> 1), textY + i * Display.fontHeight, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            short labelY = (short) (promptY + Images.frameCorner.getHeight());
            graphics.setColor(0x2876eb);
            graphics.drawString(tradeLabels[0], promptX + (boxWidth >> 1), labelY - 5, Graphics.HCENTER | Graphics.TOP);
            labelY += Display.fontHeight + 1;
            graphics.setColor(0xd9f2d6);
            graphics.fillRect(promptX + 10, labelY - 3, boxWidth - 20, Display.fontHeight + 2);
            graphics.setColor(0x803636);
            graphics.drawRect(promptX + 10, labelY - 3, boxWidth - 20, Display.fontHeight + 2);
            graphics.setColor(0xffffff);
            graphics.drawRect(promptX + 11, labelY - 2, boxWidth - 22, Display.fontHeight);
            // tradeItem is dereferenced here before the null checks below, so it must be set
            // in quantity mode.
            String itemName = ItemTable.find(tradeItem.id).name;
            graphics.setColor(0x000000);
            graphics.drawString(itemName, promptX + 10 + ((boxWidth - 20 - Display.font.stringWidth(itemName)) >> 1), labelY - 2, Graphics.TOP | Graphics.LEFT);
            labelY += Display.fontHeight + 4;

            // bob alternates 0 and 1 every 3 frames. The chips above and below the count move in
            // opposite directions.
            byte bob = (byte) (Display.frameCounter / 3 % 2);
            // Items 9, 10 and 13 show no chip arrows.
            if (tradeItem != null && tradeItem.id != 9 && tradeItem.id != 10 && tradeItem.id != 13) {
                graphics.drawImage(Images.chip, promptX + (boxWidth >> 1) - (Images.chip.getWidth() >> 1), labelY - 2 - bob, Graphics.TOP | Graphics.LEFT);
            }
            short slotX = (short) (promptX + ((boxWidth - (Images.slot.getWidth() << 1)) >> 1));
            short slotY = (short) (labelY + Images.chip.getHeight() - 1);
            graphics.drawImage(Images.slot, slotX, slotY, 0);
            // Second slot half is the same image drawn with TRANS_MIRROR, the horizontal mirror, so
            // the count box is symmetric.
            Draw.drawRegion(graphics, Images.slot, 0, 0, Images.slot.getWidth(), Images.slot.getHeight(), Sprite.TRANS_MIRROR, slotX + Images.slot.getWidth(), slotY, 0);

            int numberWidth;
            // Digit glyphs are 7 wide, so the count is centred as 1, 2 or 3 digits. quantity is
            // a byte, so 127 is the largest value.
            if (quantity < 10) {
                numberWidth = 7;
            } else if (quantity < 100) {
                numberWidth = 14;
            } else {
                numberWidth = 21;
            }
            Draw.drawNumber(graphics, Images.digits, quantity, slotX + (((Images.slot.getWidth() << 1) - numberWidth) >> 1), slotY + ((Images.slot.getHeight() - 8) >> 1), 7, 8);//数量

            short chipY = (short) (slotY + Images.slot.getHeight());

            if (tradeItem != null && tradeItem.id != 9 && tradeItem.id != 10 && tradeItem.id != 13) {
                // TRANS_ROT180 is a 180 degree rotation, which turns the up chip into a down chip.
                Draw.drawRegion(graphics, Images.chip, 0, 0, Images.chip.getWidth(), Images.chip.getHeight(), Sprite.TRANS_ROT180, promptX + (boxWidth >> 1) - (Images.chip.getWidth() >> 1), chipY + 1 + bob, 0);
            }

            short statY = (short) (chipY + Images.chip.getHeight() + 4);
            graphics.setColor(0x2876eb);
            graphics.drawString(tradeLabels[1], promptX + Images.frameCorner.getWidth(), statY, 0);
            short statX = (short) (promptX + Images.frameCorner.getWidth() + Display.font.stringWidth(tradeLabels[1]) + 2);
            Draw.drawNumber(graphics, Images.digitsSmall, totalPrice, statX, statY + ((Display.fontHeight - 8) >> 1), 7, 8);
        }
    }


    private static void drawChoiceBar(Graphics graphics) {
        short panelX = (short) ((Display.screenWidth - Images.infoBackImg.getWidth()) >> 1);
        short panelY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() - 2);

        // cellIcon holds nine stacked frames. Cells 0-4 use frames 0-4, and roleTab picks the
        // highlighted cell.
        for (byte i = 0; i < 5; i++) {
            if (i == roleTab) {
                graphics.drawImage(Images.selCell, ((Display.screenWidth - 5 * Images.cellBg.getWidth()) >> 1) + i * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
            } else {
                graphics.drawImage(Images.cellBg, ((Display.screenWidth - 5 * Images.cellBg.getWidth()) >> 1) + i * Images.cellBg.getWidth(), panelY - Images.cellBg.getHeight(), 0);
            }
            Draw.drawFrame(graphics, Images.cellIcon, ((Display.screenWidth - 5 * Images.cellBg.getWidth()) >> 1) + i * Images.cellBg.getWidth() + ((Images.cellBg.getWidth() - Images.cellIcon.getWidth()) >> 1), panelY - (Images.cellIcon.getHeight() / 9), Images.cellIcon.getWidth(), Images.cellIcon.getHeight() / 9, i);
        }

        graphics.drawImage(Images.infoBackImg, panelX, panelY, 0);
        short buttonY = (short) (Display.screenHeight - Images.roleInfoButton.getHeight() - 10);

        // Left soft-key bar is hidden for choice 3, which has no left action.
        if (roleTab != 3) {
            graphics.drawImage(Images.roleInfoButton, panelX - (Images.roleInfoButton.getWidth() >> 1), buttonY, 0);//左键栏
        }

        graphics.drawImage(Images.roleInfoButton, panelX + Images.infoBackImg.getWidth() - (Images.roleInfoButton.getWidth() >> 1), buttonY, 0);//右键栏
        switch (roleTab) {
            case 0:
                // Left key icon depends on the choice: cellIcon frame 8 for 0, frame 5 for 1, and
                // trueAndBack frame 0 for 2 and 4.
                Draw.drawFrame(graphics, Images.cellIcon, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.cellIcon.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - Images.cellIcon.getHeight() / 9) >> 1) + 3, Images.cellIcon.getWidth(), Images.cellIcon.getHeight() / 9, 8);
                break;
            case 1:
                Draw.drawFrame(graphics, Images.cellIcon, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.cellIcon.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - Images.cellIcon.getHeight() / 9) >> 1) + 3, Images.cellIcon.getWidth(), Images.cellIcon.getHeight() / 9, 5);
                break;
            case 2:
                Draw.drawFrame(graphics, Images.trueAndBack, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1) + 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 0);
                break;
            case 4:
                Draw.drawFrame(graphics, Images.trueAndBack, panelX - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1) + 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 0);
                break;
            default:
                break;
        }
        Draw.drawFrame(graphics, Images.trueAndBack, panelX + Images.infoBackImg.getWidth() - (Images.roleInfoButton.getWidth() >> 1) + ((Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), buttonY + ((Images.roleInfoButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1) + 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 1);
    }

    /**
     * Draws the character panel: stat rows, the animated portrait and the details of the equipped item.
     */
    private void drawDetails(Graphics g) {
        short[] subjectStats;
        // Centers the panel horizontally, since the shift binds looser than the minus: a 240-wide
        // screen and a 200-wide panel give (240 - 200) >> 1 = 20. The top edge sits 2 pixels above
        // half the bar's height from the bottom.
        short panelX = (short) (Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
        short panelY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1)
                - Images.infoBackImg.getHeight() - 2);
        // This array is sized from labels but only slots 0 to 5 are filled. labels must have at
        // least six entries or the writes below throw, and any extra rows print 0.
        subjectStats = new short[this.labels.length];
        subjectStats[0] = (short) player.hp;
        subjectStats[1] = (short) player.mp;
        subjectStats[2] = (short) player.attack;
        subjectStats[3] = (short) player.defense;
        subjectStats[4] = (short) player.critRate;
        subjectStats[5] = (short) player.critDamage;

        short numberWidth;
        g.setColor(13388619);
        for (byte row = 0; row < this.labels.length; row++) {
            g.fillRect((panelX + 90), ((panelY + 21)
                    + (row * 18)), 113, 7);
        }
        for (byte row = 0; row < this.labels.length; row++) {
            Draw.drawText(g, this.labels[row], (panelX + 90),
                    ((panelY + 16) + (row * 18)), 15794061, 0);
            // Rows 0 to 3 show a bare number. Rows 4 and up draw the suffix image right after the
            // digits, placed by the width that drawNumber returns.
            if (row < 4) {
                // The digit image is a strip of ten equal glyphs, so one glyph is a tenth of its
                // width.
                Draw.drawNumber(g, Images.roleInfoNum, subjectStats[row], ((panelX + 90) + 65),
                        ((panelY + 18) + (row * 18)),
                        Images.roleInfoNum.getWidth() / 10, Images.roleInfoNum.getHeight());
            } else {
                numberWidth = Draw.drawNumber(g, Images.roleInfoNum, subjectStats[row],
                        ((panelX + 90) + 65), ((panelY + 18) + (row * 18)),
                        Images.roleInfoNum.getWidth() / 10, Images.roleInfoNum.getHeight());
                g.drawImage(Images.numBF, ((panelX + 90) + 65)
                        + numberWidth, ((panelY + 18) + (row * 18)), 0);
            }
        }

        Draw.drawFrame(g, player.animation, (panelX + 50), (panelY + 90),
                this.previewActions[this.previewActionIndex], this.previewFrame, false);
        byte currentAction = this.previewActions[this.previewActionIndex];
        // Animation steps only on even ticks. When the last frame of the current action ends, it
        // wraps to frame 0 and moves to the next entry of frames, looping back to the first after
        // the last. previewActionIndex must stay a valid index into frames.
        if (Display.frameCounter % 2 == 0) {
            if (this.previewFrame < Animation.frameCount(player.animation,
                    currentAction) - 1) {
                this.previewFrame++;
            } else {
                this.previewFrame = 0;
                if (this.previewActionIndex < this.previewActions.length - 1) {
                    this.previewActionIndex++;
                } else {
                    this.previewActionIndex = 0;
                }
            }
        }

        if (Display.frameCounter % 3 == 0) {
            // bounce toggles between 0 and 1 every third tick. The corners below add or subtract
            // it, so they pulse by one pixel.
            this.bounce = (byte) (this.bounce > 0 ? 0 : this.bounce + 1);
        }

        g.drawImage(Images.cornerImage, (panelX + 10) + this.bounce,
                (panelY + 20) + this.bounce, 0);
        // The same corner image is drawn with different transform codes so one asset covers the
        // other three corners.
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), Sprite.TRANS_ROT180, (panelX + 70) - this.bounce,
                (panelY + 90) - this.bounce, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), Sprite.TRANS_MIRROR, (panelX + 70) - this.bounce,
                (panelY + 20) + this.bounce, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, (panelX + 10) + this.bounce,
                (panelY + 90) - this.bounce, 0);
        short boxX = (short) (((Display.screenWidth - Images.infoBackImg.getWidth())
                >> 1) + 10);
        g.setColor(2911016);
        // The nested frame uses an outer outline, an outline inset by 1 (height 84) and a fill
        // inset by 2 (height 83), so each layer stays inside the one before.
        g.drawRect(boxX, (panelY + 140),
                Images.infoBackImg.getWidth() - 20, 86);
        g.setColor(6398045);
        g.drawRect((boxX + 1), ((panelY + 140) + 1),
                (Images.infoBackImg.getWidth() - 20) - 2, 84);
        g.setColor(10148246);
        g.fillRect((boxX + 1) + 1,
                ((panelY + 140) + 1) + 1,
                ((Images.infoBackImg.getWidth() - 20) - 2) - 1, 84 - 1);
        g.setColor(6398045);
        g.fillRect((boxX + Images.cornerImage.getWidth()) + 50
                + 2, panelY + 144,
                Images.infoBackImg.getWidth() - 90, 79);
        // An equippedId of -1 means nothing is equipped. The item details are skipped, but the
        // surrounding frame and corners are still drawn.
        if (player.equippedId != -1) {
            g.drawImage(Images.slotImage, (boxX
                    + 6) + ((50 - Images.slotFrameImage.getWidth()) >> 1),
                    ((panelY + 142) + 11) + 44, 0);
            Draw.drawFrame(g, ItemCategory.getAnimation(1), boxX + 33,
                    ((panelY + 142) + 21) + 44, ItemTable.find(player.equippedId).action,
                    this.uiAnimFrame, false);
            // The frame count is taken from action baseId - 100, not from the equipped id.
            advanceAnimFrame(2, ItemCategory.getAnimation(1),
                    (short) (ItemTable.find(player.equippedId).baseId - 100));
            Item item = ItemTable.find(player.equippedId);
            Item baseItem = ItemTable.find(item.baseId);
            // '#' wraps the name and closes the text, and '&' ends each entry, as markers for the
            // wrapped-text drawing.
            String str = new StringBuffer("#")
                    .append(baseItem.name)
                    .append("#&").toString();
            String text = new StringBuffer(String.valueOf(str)).append("\u6765\u5386\uff1a")
                     .append(baseItem.intro).append("&").toString();
            // Only nonzero bonuses get a line, so a blank item shows just its name and origin.
            if (baseItem.attributes[0] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u6c14\u8840\uff1a")
                         .append(baseItem.attributes[0]).append("&").toString();
            }
            if (baseItem.attributes[1] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u6cd5\u529b\uff1a")
                         .append(baseItem.attributes[1]).append("&").toString();
            }
            if (baseItem.attributes[2] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u653b\u51fb\u529b\uff1a")
                         .append(baseItem.attributes[2]).append("&").toString();
            }
            if (baseItem.attributes[3] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u9632\u5fa1\u529b\uff1a")
                         .append(baseItem.attributes[3]).append("&").toString();
            }
            if (baseItem.attributes[4] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u66b4\u51fb\u7387\uff1a")
                         .append(baseItem.attributes[4]).append("&").toString();
            }
            if (baseItem.attributes[5] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u66b4\u51fb\u4f24\u5bb3\uff1a")
                         .append(baseItem.attributes[5]).append("&").toString();
            }
            if (baseItem.attributes[6] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u5438\u9b42\uff1a")
                         .append(baseItem.attributes[6]).append("&").toString();
            }
            if (baseItem.attributes[7] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u4ed9\u5e01\u6389\u843d\uff1a")
                         .append(baseItem.attributes[7]).append("&").toString();
            }
            // Slot 8 is used only as a flag: its value is never printed, only a fixed label is
            // shown.
            if (baseItem.attributes[8] != 0) {
                text = new StringBuffer(String.valueOf(text)).append("\u6548\u679c\uff1a\u51b0\u5c01&").toString();
            }
            text = new StringBuffer(String.valueOf(text)).append("#").toString();
            // The wrap width equals the box width passed below, so wrapped lines fit the box.
            drawScrollText(g, Draw.wrapText(text, Display.font,
                    (Images.infoBackImg.getWidth() - 70)
                    - (Images.uiCorner.getWidth() << 1), true),
                    (boxX + Images.cornerImage.getWidth()) + 60,
                    panelY + 152,
                    (Images.infoBackImg.getWidth() - 70)
                    - (Images.uiCorner.getWidth() << 1), 65);
        }

        // The corners are drawn last so they sit on top of the box and text.
        g.drawImage(Images.cornerImage, boxX + 4,
                panelY + 144, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), Sprite.TRANS_ROT180, boxX + 50, panelY + 208, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), Sprite.TRANS_MIRROR, boxX + 50, panelY + 144, 0);
        Draw.drawRegion(g, Images.cornerImage, 0, 0, Images.cornerImage.getWidth(),
                Images.cornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, boxX + 4, panelY + 208, 0);
    }


    private void drawUpgradePanel(Graphics graphics) {
        short left = (short)(Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
        short top = (short)(Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() - 2);
        short boxWidth = (short)(3 * Images.skillBox.getWidth());
        short boxHeight = (short)(Images.clothesImg.getHeight() + 70);
        graphics.setColor(2911016);
        graphics.drawRect(left + 12, top + Images.arrowsImg.getHeight() + 15, boxWidth, boxHeight);
        graphics.setColor(6398045);
        graphics.drawRect(left + 12 + 1, top + Images.arrowsImg.getHeight() + 15 + 1, boxWidth - 2, boxHeight - 2);
        graphics.setColor(10148246);
        graphics.fillRect(left + 12 + 2, top + Images.arrowsImg.getHeight() + 15 + 2, boxWidth - 3, boxHeight - 3);
        // the selection frame bobs by one pixel every third tick
        if (Display.frameCounter % 3 == 0) {
            // bounce toggles between 0 and 1 and is stored on the instance, so the bob phase
            // survives from frame to frame.
            this.bounce = (byte)(this.bounce <= 0 ? this.bounce + 1 : 0);
        }

        graphics.drawImage(Images.emblem, left + 12 + 2 + (boxWidth - 2 - Images.weaponImg.getWidth() >> 1), top + Images.arrowsImg.getHeight() + 5 + 2 + Images.weaponImg.getHeight() + (boxHeight - 2 - Images.weaponImg.getHeight() >> 1), 0);
        if (cursor == 1) {
            graphics.drawImage(Images.arrowsImg, left + 15 + (boxWidth - Images.arrowsImg.getWidth() >> 1), top + 10 - this.bounce, 0);
            graphics.drawImage(Images.clothesImg, left + 15 + 2 + (boxWidth - 2 - Images.clothesImg.getWidth() >> 1), top + Images.arrowsImg.getHeight() + 15 + 2 + (boxHeight - 2 - Images.clothesImg.getHeight() >> 1), 0);
        } else {
            Draw.drawRegion(graphics, Images.arrowsImg, 0, 0, Images.arrowsImg.getWidth(), Images.arrowsImg.getHeight(), Sprite.TRANS_MIRROR_ROT180, left + 15 + (boxWidth - Images.arrowsImg.getWidth() >> 1), top + Images.arrowsImg.getHeight() + 15 + boxHeight + 5 + this.bounce, 0);
            graphics.drawImage(Images.weaponImg, left + 15 + 2 + (boxWidth - 2 - Images.weaponImg.getWidth() >> 1), top + Images.arrowsImg.getHeight() + 15 + 2 + (boxHeight - 2 - Images.weaponImg.getHeight() >> 1), 0);
        }

        for(byte row = 0; row < 2; ++row) {
            for(byte col = 0; col < 3; ++col) {
                graphics.drawImage(Images.skillBox, left + 13 + col * Images.skillBox.getWidth(), top + Images.arrowsImg.getHeight() + 15 + row * (boxHeight - Images.skillBox.getHeight()), 0);
                // -1 marks an empty slot. Only filled slots are looked up, and each one's icon
                // frame is its item icon index minus 9.
                if (board.slots[cursor][row * 3 + col] != -1) {
                    Draw.drawFrame(graphics, Images.gauge, left + 13 + col * Images.skillBox.getWidth() + 5, top + Images.arrowsImg.getHeight() + 15 + row * (boxHeight - Images.skillBox.getHeight()) + 4, Images.gauge.getWidth() / 5, Images.gauge.getHeight(), ItemTable.find(board.slots[cursor][row * 3 + col]).seq - 9);
                }
            }
        }

        graphics.setColor(13388619);

        for(int line = 0; line < 4; ++line) {
            graphics.fillRect(left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 24 + line * 26, 90, 7);
        }

        Draw.drawText(graphics, "品质", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19, 15794061, 0);
        if (cursor == 0) {
            Draw.drawText(graphics, "攻击力", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19 + 26, 15794061, 0);
            Draw.drawText(graphics, "暴击率", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19 + 52, 15794061, 0);
            Draw.drawText(graphics, "暴击加成", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19 + 78, 15794061, 0);
            Draw.drawText(graphics, board.levels[0] + " 级", left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 20, 15794061, 0);
            // Values of four or more digits start 12 pixels further left so they stay inside the
            // panel.
            if (board.attack < 1000) {
                Draw.drawText(graphics, "" + board.attack, left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 20 + 26, 15794061, 0);
            } else {
                Draw.drawText(graphics, "" + board.attack, left + 8 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 20 + 26, 15794061, 0);
            }

            Draw.drawText(graphics, board.critRate + "%", left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 20 + 52, 15794061, 0);
            Draw.drawText(graphics, "" + board.critBonus, left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 20 + 78, 15794061, 0);
        } else {
            Draw.drawText(graphics, "防御力", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19 + 26, 15794061, 0);
            Draw.drawText(graphics, "气血", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19 + 52, 15794061, 0);
            Draw.drawText(graphics, "法力", left + 20 + boxWidth, top + Images.arrowsImg.getHeight() + 19 + 78, 15794061, 0);
            Draw.drawText(graphics, board.levels[1] + " 级", left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 19, 15794061, 0);
            Draw.drawText(graphics, "" + board.defense, left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 19 + 26, 15794061, 0);
            if (board.hp < 1000) {
                Draw.drawText(graphics, "" + board.hp, left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 19 + 52, 15794061, 0);
            } else {
                Draw.drawText(graphics, "" + board.hp, left + 8 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 19 + 52, 15794061, 0);
            }

            Draw.drawText(graphics, "" + board.mana, left + 20 + boxWidth + 4 + 48, top + Images.arrowsImg.getHeight() + 19 + 78, 15794061, 0);
        }

        short infoX = (short)(left + 15);
        short infoY = (short)(top + Images.arrowsImg.getHeight() + 8 + 108 + 30);
        short infoWidth = (short)(Images.infoBackImg.getWidth() - 30);
        // The info box fills down to 50 pixels above the screen bottom. On short screens the
        // height can reach zero or go negative.
        short infoHeight = (short)(Display.screenHeight - infoY - 50);
        this.drawBeveledBox(graphics, infoX, infoY, infoWidth, infoHeight);
        String description = "";
        switch(cursor) {
            case 0:
                for(byte idx = 0; idx < board.slots[cursor].length; ++idx) {
                    if (board.slots[cursor][idx] != -1) {
                        // The weapon panel lists types 7 to 9 as attack items and type 15 as crit
                        // items. Other types are skipped. Each entry is wrapped in # and ended
                        // with & as markup for the text block.
                        if (ItemTable.find(board.slots[cursor][idx]).id > 6 && ItemTable.find(board.slots[cursor][idx]).id < 10) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.find(board.slots[cursor][idx]).name).append("(").append(ItemTable.find(board.slots[cursor][idx]).level).append("级):加").append(ItemTable.find(board.slots[cursor][idx]).effect).append("攻").append("#&").toString();
                        } else if (ItemTable.find(board.slots[cursor][idx]).id == 15) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.find(board.slots[cursor][idx]).name).append("(").append(ItemTable.find(board.slots[cursor][idx]).level).append("级):加").append(ItemTable.find(board.slots[cursor][idx]).effect).append("%暴击").append("#&").toString();
                        }
                    }
                }
                break;
            case 1:
                for(byte idx = 0; idx < board.slots[cursor].length; ++idx) {
                    if (board.slots[cursor][idx] != -1) {
                        // The armour panel lists types 10 to 12 as defense, 13 as HP and 14 as
                        // mana. cursor selects the panel and the slot row, so it must stay 0 or
                        // 1.
                        if (ItemTable.find(board.slots[cursor][idx]).id > 9 && ItemTable.find(board.slots[cursor][idx]).id < 13) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.find(board.slots[cursor][idx]).name).append("(").append(ItemTable.find(board.slots[cursor][idx]).level).append("级):加").append(ItemTable.find(board.slots[cursor][idx]).effect).append("防").append("#&").toString();
                        } else if (ItemTable.find(board.slots[cursor][idx]).id == 13) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.find(board.slots[cursor][idx]).name).append("(").append(ItemTable.find(board.slots[cursor][idx]).level).append("级):加").append(ItemTable.find(board.slots[cursor][idx]).effect).append("气血").append("#&").toString();
                        } else if (ItemTable.find(board.slots[cursor][idx]).id == 14) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.find(board.slots[cursor][idx]).name).append("(").append(ItemTable.find(board.slots[cursor][idx]).level).append("级):加").append(ItemTable.find(board.slots[cursor][idx]).effect).append("法力").append("#&").toString();
                        }
                    }
                }
        }

        this.drawScrollText(graphics, Draw.wrapText(description, Display.font, infoWidth - 10 - (Images.uiCorner.getWidth() << 1), true), infoX + 4 + Images.uiCorner.getWidth(), infoY + 7, infoWidth - 7 - (Images.uiCorner.getWidth() << 1), infoHeight - 15);
        short upgradeTop = (short)(Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() + 18);
        short upgradeHeight = (short)(Display.screenHeight - upgradeTop - 70);
        // State 2 means the upgrade was refused for being at the top level. It shows the message
        // once and returns to the idle state.
        if (actionState == 2) {
            this.showMessageBox("已是最高等级", false, false, (byte)1);
            actionState = 0;
            this.roleTabsLocked = false;
        }

        if (actionState == 1) {
            // The cost to reach the next level grows with the square of the current level and adds
            // the cost paid for the previous upgrade, so each level costs more than the one
            // before. For example, level 2 with a previous cost of 300 gives 300*2*2 + 300 = 1500.
            // The result is narrowed to short, so large levels or stored costs wrap.
            short cost = (short)(300 * board.levels[cursor] * board.levels[cursor] + board.upgradeCost[cursor]);
            // Holding the key repeats this branch every frame. upgradeDone is set after a
            // successful upgrade, so one press can't upgrade twice. The level cap of 6 is checked
            // here as well as inside, so at level 6 the hold does nothing and the inner max-level
            // message is never reached.
            if (Display.isKeyHeld(49152, false) && !upgradeDone && board.levels[cursor] < 6) {
                if (board.levels[cursor] >= 6) {
                    this.showMessageBox("已是最高等级", false, false, (byte)1);
                } else if (board.soulProgress[cursor] >= cost) {
                    // stat gains depend on the level before the upgrade
                    byte kind = (byte)cursor;
                    // The gain is read before the level is incremented below, so a level 1 attack
                    // upgrade adds 1*1*40 = 40 attack, 1 crit rate and 5 crit bonus.
                    byte level = board.levels[cursor];
                    if (kind >= 0 && kind <= 1) {
                        switch (kind) {
                            case 0:
                                board.attack += level * level * 40;
                                board.critRate += level;
                                board.critBonus += level * 5;
                                break;
                            case 1:
                                board.hp += level * level * 35;
                                board.mana += level * level * 12;
                                board.defense += level * level * 6;
                                break;
                            default:
                                break;
                        }
                    }
                    // The increment repeats the cap of 6 so levels never go above six even if the
                    // outer guard changes.
                    if (kind >= 0 && kind <= 1 && board.levels[kind] < 6) {
                        board.levels[kind]++;
                    }
                    // The paid cost is stored so the next level's formula builds on it, and the
                    // same amount is taken from progress. Any extra progress carries over to the
                    // next level.
                    board.upgradeCost[cursor] = cost;
                    board.soulProgress[cursor] -= cost;
                    upgradeDone = true;
                    // The player's stats are recalculated from the board right after the stat and
                    // level change.
                    player.refreshEquip(board);
                    this.showMessageBox("升级成功，品质提升", false, false, (byte)1);
                } else if (player.soul > 0) {
                    // feed souls into the progress bar, at most ten per level per press
                    if (player.soul >= 10 * board.levels[cursor]) {
                        board.soulProgress[cursor] += 10 * board.levels[cursor];
                        player.soul -= 10 * board.levels[cursor];
                    } else {
                        board.soulProgress[cursor] += player.soul;
                        player.soul = 0;
                    }
                } else {
                    this.showMessageBox("魔魂不足", false, false, (byte)1);
                }
            } else if (Display.isKeyPressed(65536, false)) {
                actionState = 0;
                this.roleTabsLocked = false;
            }

            this.drawWindow(graphics, infoX, (short)(upgradeTop + 20), infoWidth, upgradeHeight, true, true);
            graphics.setColor(6398045);

            for(byte line = 0; line < 4; ++line) {
                graphics.fillRect(infoX + 15, upgradeTop + 48 + line * 30, infoWidth - 30, 7);
            }

            for(byte line = 0; line < 3; ++line) {
                Draw.drawText(graphics, "→", infoX + 17 + 8 + 84, upgradeTop + 43 + line * 30, 16711680, 0);
            }

            if (cursor == 0) {
                Draw.drawText(graphics, "攻击力", infoX + 15, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, "暴击率", infoX + 15, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "暴击加成", infoX + 15, upgradeTop + 43 + 60, 15794061, 0);
                Draw.drawText(graphics, "" + board.attack, infoX + 20 + 6 + 36, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, board.critRate + "%", infoX + 20 + 6 + 36, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "" + board.critBonus, infoX + 20 + 6 + 36, upgradeTop + 43 + 60, 15794061, 0);
                // This preview uses the same formulas as the upgrade above, so the two must be
                // changed together. A level 2 attack of 100 previews as 100 + 40*2*2 = 260.
                short nextAttack = (short)(board.attack + 40 * board.levels[cursor] * board.levels[cursor]);
                short nextCritRate = (short)(board.critRate + board.levels[cursor]);
                short nextCritBonus = (short)(board.critBonus + 5 * board.levels[cursor]);
                Draw.drawText(graphics, "" + nextAttack, infoX + 20 + 28 + 72, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, nextCritRate + "%", infoX + 20 + 28 + 72, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "" + nextCritBonus, infoX + 20 + 28 + 72, upgradeTop + 43 + 60, 15794061, 0);
            } else {
                Draw.drawText(graphics, "防御力", infoX + 15, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, "气血", infoX + 15, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "法力", infoX + 15, upgradeTop + 43 + 60, 15794061, 0);
                Draw.drawText(graphics, "" + board.defense, infoX + 20 + 6 + 36, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, "" + board.hp, infoX + 20 + 6 + 36, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "" + board.mana, infoX + 20 + 6 + 36, upgradeTop + 43 + 60, 15794061, 0);
                short nextHp = (short)(board.hp + 35 * board.levels[cursor] * board.levels[cursor]);
                short nextMana = (short)(board.mana + 12 * board.levels[cursor] * board.levels[cursor]);
                short nextDefense = (short)(board.defense + 6 * board.levels[cursor] * board.levels[cursor]);
                Draw.drawText(graphics, "" + nextDefense, infoX + 20 + 28 + 72, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, "" + nextHp, infoX + 20 + 28 + 72, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "" + nextMana, infoX + 20 + 28 + 72, upgradeTop + 43 + 60, 15794061, 0);
            }

            Draw.drawFrame(graphics, ItemCategory.get(0), infoX + 28, upgradeTop + 32 + 90, ItemCategory.get(0).getWidth() / 14, ItemCategory.get(0).getHeight(), 0);
            Draw.drawText(graphics, "" + player.soul, infoX + 15 + 6 + 36, upgradeTop + 43 + 90, 15794061, 0);
            graphics.drawImage(Images.dot, infoX + 20, upgradeTop + 32 + 90 + 40, 0);
            short barWidth = (short)Images.barBack.getWidth();
            // The fill is progress times full width over cost. With progress 750, width 100 and
            // cost 1500, that is 50 pixels. Cost is above zero only when level or stored cost is;
            // a zero cost would divide by zero.
            short filledWidth = (short)(board.soulProgress[cursor] * barWidth / cost);
            Draw.drawBar(graphics, Images.barBack, infoX + 22, upgradeTop + 32 + 90 + 42, filledWidth, Images.barBack.getHeight() >> 1, 0);
            short costDigits = (short)Draw.digitCount(cost);
            // The digit sheet is sliced into 11 equal cells. Frame 10, drawn after the cost, is
            // used as the separator between progress and cost.
            short digitWidth = (short)(Images.digitSheet.getWidth() / 11);
            short costWidth = Draw.drawNumber(graphics, Images.digitSheet, cost, infoX + 20 + barWidth - costDigits * digitWidth, upgradeTop + 32 + 90 + 41, Images.digitSheet.getWidth() / 11, Images.digitSheet.getHeight());
            Draw.drawFrame(graphics, Images.digitSheet, infoX + 20 + barWidth - costWidth - Images.digitSheet.getWidth() / 11 - 4, upgradeTop + 32 + 90 + 41, Images.digitSheet.getWidth() / 11, Images.digitSheet.getHeight(), 10);
            short progressDigits = (short)Draw.digitCount(board.soulProgress[cursor]);
            // Progress is right-aligned to the left of the separator, one extra digit cell further
            // left, so it reads as "progress sep cost".
            Draw.drawNumber(graphics, Images.digitSheet, board.soulProgress[cursor], infoX + 20 + barWidth - costWidth - 8 - (progressDigits + 1) * (Images.digitSheet.getWidth() / 11), upgradeTop + 32 + 90 + 41, Images.digitSheet.getWidth() / 11, Images.digitSheet.getHeight());
            // Input is unlocked every frame while in upgrade mode.
            Display.setInputLocked(false);
        }
    }


    private void drawSocketSlots(Graphics graphics) {
        short listX = (short) (Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1);
        short listY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() - 2
                + Images.arrowsImg.getHeight() + 13);
        short listWidth = (short) (Images.listTile.getWidth() << 2);
        short listHeight = (short) ((Images.skillBox.getHeight() << 2) + 10);
        drawDetailFrame(graphics, (short) (cursor + scrollOffset), (short) player.bags[0].size());
        // size() >= 0 always holds, so the list is drawn even when empty; the description below is
        // guarded by size() > 0.
        if ((player.bags[0] != null) && (player.bags[0].size() >= 0)) {
            drawItemRows(graphics, player.bags[0], cursor, 5, scrollOffset, listX,
                    listY + 3, listWidth, listHeight, ItemCategory.get(0).getHeight());
            if ((popupActive == 1) && (!socketPopupOpen)) {
                drawChoiceList(graphics, popupOptions, popupColumn, listX + (listWidth >> 1),
                        listY + 4 + 19 * cursor);
            }
        }
        short detailX = (short) (Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
        short detailY = (short) (listY + ((Images.skillBox.getHeight() << 2) + 10) + (Images.arrowsImg.getHeight() << 1) + 23);
        short detailWidth = (short) (Images.infoBackImg.getWidth() - 30);
        Images.arrowsImg.getHeight();
        if (player.bags[0].size() > 0) {
            // cursor + scrollOffset must stay below the list size, or elementAt throws.
            Item gem = (Item) player.bags[0].elementAt(cursor + scrollOffset);
            String[] lines = Draw.wrapText(ItemTable.find(gem.id).intro, Display.font,
                    detailWidth - 10 - (Images.uiCorner.getWidth() << 1), true);
            // Integer division: (3*h - 4) / h is 2 for any line height above 4, so the description
            // box is sized for two lines of text.
            short rowCount = (short) ((Display.fontHeight * 3 - 4) / Display.fontHeight);
            drawScrollText(graphics, lines, detailX + Images.uiCorner.getWidth() + 19,
                    detailY - 20, detailWidth - 7 - (Images.uiCorner.getWidth() << 1),
                    rowCount * Display.fontHeight + 12);
            if (socketPopupOpen) {
                short popupWidth = (short) (Images.infoBackImg.getWidth() - 40);
                short popupHeight = (short) (Images.infoBackImg.getHeight() - 100);
                drawWindow(graphics, (short) (Display.screenWidth - popupWidth >> 1),
                        (short) (Display.screenHeight - popupHeight >> 1), popupWidth, popupHeight, true, true);
                graphics.drawImage(Images.socketBackdrop,
                        (Display.screenWidth - popupWidth >> 1)
                                + (popupWidth - Images.socketPlateTypeZero.getWidth() >> 1) - 3,
                        (Display.screenHeight - popupHeight >> 1)
                                + (popupHeight - Images.socketPlateTypeZero.getHeight() >> 1) + 20,
                        0);
                // The board row is chosen by the type of gem socketGemId; only types 0 and 1 get a
                // plate image, but any type still indexes board.cells.
                short boardRow = ItemTable.find(socketGemId).inlayType;
                switch (boardRow) {
                    case 0:
                        graphics.drawImage(Images.socketPlateTypeZero,
                                (Display.screenWidth - popupWidth >> 1)
                                        + (popupWidth - Images.socketPlateTypeZero.getWidth() >> 1),
                                (Display.screenHeight - popupHeight >> 1)
                                        + (popupHeight - Images.socketPlateTypeZero.getHeight() >> 1) - 10,
                                0);
                        break;
                    case 1:
                        graphics.drawImage(Images.socketPlateTypeOne,
                                (Display.screenWidth - popupWidth >> 1)
                                        + (popupWidth - Images.socketPlateTypeOne.getWidth() >> 1),
                                (Display.screenHeight - popupHeight >> 1)
                                        + (popupHeight - Images.socketPlateTypeOne.getHeight() >> 1) - 10,
                                0);
                        break;
                    default:
                        break;
                }
                // Inside the socket popup the confirm key only opens a dialog; the gem is actually
                // written to the board later, when socketConfirmed is set.
                if (Display.isKeyPressed(49152, false)) {
                    Display.clearKeyState();
                    // Only gems with ids 7 to 15 can be socketed, and only when the selected gem
                    // still matches the id recorded in socketGemId when the popup opened.
                    if ((gem.id <= 6) || (gem.id >= 16)
                            || (socketGemId != gem.id)) {
                        showMessageBox("缺少宝石", false, false, (byte) 1);
                    } else if ((gem.count > 0)
                            && (board.slots[boardRow][cursorRow * 3 + cursorCol] == -1)) {
                        showMessageBox("是否镶嵌", true, true, (byte) 0);
                    } else if ((gem.count > 0)
                            && (board.slots[boardRow][cursorRow * 3 + cursorCol] != -1)) {
                        showMessageBox("是否替换", true, true, (byte) 0);
                    }
                } else if (Display.isKeyPressed(65536, false)) {
                    closePopup();
                    socketPopupOpen = false;
                    roleTabsLocked = false;
                    cursorRow = 0;
                    cursorCol = 0;
                } else if (Display.isKeyPressed(1024, false)) {
                    // Rows are clamped to 0..1 and columns to 0..2, so cursorRow * 3 + cursorCol
                    // always indexes one of the six cells of the board row.
                    cursorRow = (cursorRow > 0 ? (byte) (cursorRow - 1) : 0);
                } else if (Display.isKeyPressed(2048, false)) {
                    cursorRow = (cursorRow <= 0 ? (byte) (cursorRow + 1) : 1);
                } else if (Display.isKeyPressed(4096, false)) {
                    cursorCol = (cursorCol > 0 ? (byte) (cursorCol - 1) : 0);
                } else if (Display.isKeyPressed(8192, false)) {
                    cursorCol = (cursorCol < 2 ? (byte) (cursorCol + 1) : 2);
                }
                // The board cell is overwritten before the inventory and scroll are updated, so
                // the board change is applied to the player in the same frame.
                if (socketConfirmed) {
                    board.slots[boardRow][cursorRow * 3 + cursorCol] = (short) gem.id;
                    Item.removeFrom(player, selectedItem);
                    // The gem list may shrink after attaching, so the scroll position is
                    // recomputed from the new size before the next frame reads elementAt(cursor +
                    // scrollOffset).
                    updateScroll(player.bags[0].size());
                    player.refreshEquip(board);
                    socketConfirmed = false;
                }
                int i8;
                int i9;
                int drawX;
                int drawY;
                // The six sockets are drawn as two rows of three; the second row sits at the
                // bottom of the popup, one slot height plus spacer plus 20 pixels above the bottom
                // edge.
                for (i8 = 0; i8 < 2; i8++) {
                    for (i9 = 0; i9 < 3; i9++) {
                        graphics.drawImage(Images.skillBox,
                                (Display.screenWidth - popupWidth >> 1) + 15 + i9 * (popupWidth / 3),
                                (Display.screenHeight - popupHeight >> 1) + 10 + i8
                                        * (popupHeight - Images.skillBox.getHeight()
                                                - Images.socketRowSpacer.getHeight() - 20),
                                0);
                        if (board.slots[boardRow][i8 * 3 + i9] != -1) {
                            drawX = (Display.screenWidth - popupWidth >> 1) + 15 + i9
                                    * (popupWidth / 3) + 5;
                            drawY = (Display.screenHeight - popupHeight >> 1) + 10 + i8
                                    * (popupHeight - Images.skillBox.getHeight()
                                            - Images.socketRowSpacer.getHeight() - 20) + 4;
                            // The gem strip holds five frames and socket icons use iconIndex - 9,
                            // so socketed gems are expected to have icon indexes 9 to 13.
                            Draw.drawFrame(graphics, Images.gemIcons, drawX, drawY, Images.gemIcons.getWidth() / 5,
                                    Images.gemIcons.getHeight(), ItemTable.find(board.slots[boardRow][i8 * 3 + i9]).seq - 9);
                        }
                    }
                }
                // bounce is 1 on every fourth frame and 0 otherwise, nudging the two selection
                // corners outward and back.
                if (Display.frameCounter % 4 == 0) {
                    if (bounce <= 0) {
                        bounce++;
                    }
                } else {
                    bounce = 0;
                }
                graphics.drawImage(Images.selectCorner, (Display.screenWidth - popupWidth >> 1)
                        + 15 + cursorCol * (popupWidth / 3) - bounce,
                        (Display.screenHeight - popupHeight >> 1) + 10 + cursorRow
                                * (popupHeight - Images.skillBox.getHeight() - Images.socketRowSpacer.getHeight() - 20),
                        0);
                i8 = Images.selectCorner.getWidth();
                i9 = Images.selectCorner.getHeight();
                drawX = (Display.screenWidth - popupWidth >> 1) + 15 + cursorCol * (popupWidth / 3)
                        + (Images.skillBox.getWidth() - Images.selectCorner.getWidth()) + bounce;
                drawY = (Display.screenHeight - popupHeight >> 1) + 10 + cursorRow
                        * (popupHeight - Images.skillBox.getHeight() - Images.socketRowSpacer.getHeight() - 20)
                        + (Images.skillBox.getHeight() - Images.selectCorner.getHeight());
                // The second corner is the same image drawn with TRANS_ROT180 at the opposite
                // corner of the slot, so the pair frames the selected socket.
                Draw.drawRegion(graphics, Images.selectCorner, 0, 0, i8, i9, Sprite.TRANS_ROT180, drawX, drawY, 0);
            } else {
                // While no popup is open, socketGemId follows the highlighted gem; that id then
                // picks the board row (via its type) once the popup opens.
                socketGemId = (short) gem.id;
            }
        }
        renderMessage(graphics);
    }

    private void drawSkillPanel(Graphics graphics) {
        drawDetailFrame(graphics, (short) 0, (short) 0);
        drawSlotFrames(graphics);
        short slotX = (short) ((Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1) + 5);
        short slotY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1)
                - Images.infoBackImg.getHeight() + Images.arrowsImg.getHeight() + 13);
        short k;
        // Eight bars, two per skill: one behind the name and level line and one behind the
        // proficiency line.
        for (byte bar = 0; bar < 8; bar++) {
            graphics.setColor(6398045);
            graphics.fillRect(slotX + Images.skillBox.getWidth() + 5,
                    slotY + 7 + bar * ((Images.skillBox.getHeight() >> 1) + 1),
                    (Images.listTile.getWidth() << 2) - Images.skillBox.getWidth() - 15, 7);
        }
        for (byte skill = 0; skill < 4; skill++) {
            Draw.drawFrame(graphics, Images.skillIcon,
                    slotX + (Images.skillBox.getWidth() - (Images.skillIcon.getWidth() >> 3) >> 1),
                    slotY + (Images.skillBox.getHeight() + 2) * skill
                            + (Images.skillBox.getHeight() - Images.skillIcon.getHeight() >> 1),
                    Images.skillIcon.getWidth() >> 3, Images.skillIcon.getHeight(), skill << 1);
            Draw.drawText(graphics, player.skills[skill],
                    slotX + Images.skillBox.getWidth() + 5,
                    slotY - 1 + (skill << 1) * ((Images.skillBox.getHeight() >> 1) + 1) + 3,
                    15794061, 0);
            Draw.drawText(graphics,
                    new StringBuffer(String.valueOf(player.skillLevels[skill])).append("级")
                            .toString(),
                    slotX + Images.skillBox.getWidth() + 5 + 72,
                    slotY + (skill << 1) * ((Images.skillBox.getHeight() >> 1) + 1) + 3, 15794061, 0);
            Draw.drawText(graphics, "熟练度", slotX + Images.skillBox.getWidth() + 5,
                    slotY - 1 + ((skill << 1) + 1) * ((Images.skillBox.getHeight() >> 1) + 1) + 3,
                    15794061, 0);
            // experience needed for the next level differs per skill
            switch (skill) {
                case 0:
                    k = (short) ((player.skillLevels[0]
                            * player.skillLevels[0] << 1) + 5);
                    Draw.drawText(graphics,
                            new StringBuffer(String.valueOf(player.skillExp[0])).append("/").append(k).toString(),
                            slotX + Images.skillBox.getWidth() + 5 + 72,
                            slotY + 1 * ((Images.skillBox.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
                case 1:
                    k = (short) ((player.skillLevels[1]
                            * player.skillLevels[1] << 1) + 10);
                    Draw.drawText(graphics,
                            new StringBuffer(String.valueOf(player.skillExp[1])).append("/").append(k).toString(),
                            slotX + Images.skillBox.getWidth() + 5 + 72,
                            slotY + 3 * ((Images.skillBox.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
                case 2:
                    k = (short) ((player.skillLevels[2]
                            * player.skillLevels[2] << 1) + player.skillLevels[2] * 3);
                    Draw.drawText(graphics,
                            new StringBuffer(String.valueOf(player.skillExp[2])).append("/").append(k).toString(),
                            slotX + Images.skillBox.getWidth() + 5 + 72,
                            slotY + 5 * ((Images.skillBox.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
                default:
                    k = (short) ((player.skillLevels[3]
                            * player.skillLevels[3] << 1) + (player.skillLevels[3] << 2));
                    Draw.drawText(graphics,
                            new StringBuffer(String.valueOf(player.skillExp[3])).append("/").append(k).toString(),
                            slotX + Images.skillBox.getWidth() + 5 + 72,
                            slotY + 7 * ((Images.skillBox.getHeight() >> 1) + 1) + 3,
                            15794061, 0);
                    break;
            }
        }
        short detailX = (short) (Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
        k = (short) (slotY + (Images.skillBox.getHeight() << 2) + 10 + (Images.arrowsImg.getHeight() << 1) + 23);
        short detailWidth = (short) (Images.infoBackImg.getWidth() - 30);
        // In the level panel cursor indexes player.descriptions directly, with no scroll offset.
        String[] descLines = Draw.wrapText(player.descriptions[cursor],
                Display.font, detailWidth - 10 - (Images.uiCorner.getWidth() << 1), true);
        short rowCount = (short) ((Display.fontHeight * 3 - 4) / Display.fontHeight);
        drawScrollText(graphics, descLines, detailX + Images.uiCorner.getWidth() + 19,
                k - 20, detailWidth - 7 - (Images.uiCorner.getWidth() << 1),
                rowCount * Display.fontHeight + 12);
        Draw.drawFrame(graphics, Images.arrowAnim,
                (Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1) - 4,
                Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight()
                        + Images.arrowsImg.getHeight() + 38 + (Images.skillBox.getHeight() + 2) * cursor,
                0, uiAnimFrame, false);
        advanceAnimFrame(2, Images.arrowAnim, (short) 0);
    }

    private void drawEquipPanel(Graphics graphics) {
        drawDetailFrame(graphics, (short) (cursor + scrollOffset),
                (short) player.bags[1].size());
        drawSlotFrames(graphics);
        short detailX = (short) (Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
        short j = (short) (60 + (Images.arrowsImg.getHeight() << 1) + 23);
        short detailWidth = (short) (Images.infoBackImg.getWidth() - 30);
        Images.arrowsImg.getHeight();
        if (player.bags[1].size() > 0) {
            Item selected = (Item) player.bags[1].elementAt(cursor + scrollOffset);
            Item template = ItemTable.find(selected.id);
            String[] lines = Draw.wrapText(template.intro,
                    Display.font, detailWidth - 10 - (Images.uiCorner.getWidth() << 1), true);
            short rowCount = (short) ((Display.fontHeight * 3 - 4) / Display.fontHeight);
            drawScrollText(graphics, lines, detailX + Images.uiCorner.getWidth() + 19,
                    j + (Images.skillBox.getHeight() << 2) + 12 + (Images.arrowsImg.getHeight() << 1) + 23 - 18,
                    detailWidth - 7 - (Images.uiCorner.getWidth() << 1), rowCount * Display.fontHeight + 12);
        }
        short slotX = (short) ((Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1) + 5);
        short slotY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight()
                + Images.arrowsImg.getHeight() + 13);
        for (byte bar = 0; bar < 4; bar++) {
            graphics.setColor(6398045);
            graphics.fillRect(slotX + Images.skillBox.getWidth() + 5,
                    slotY + (Images.skillBox.getHeight() + 2) * bar + Images.skillBox.getHeight()
                            - 14,
                    (Images.listTile.getWidth() << 2) - Images.skillBox.getWidth() - 15, 7);
        }
        if (player.bags[1].size() > 0) {
            Images.listTile.getWidth();
            Images.skillBox.getHeight();
            int iconHeight = Images.itemIcons.getHeight();
            int firstRowY = slotY + 4;
            int iconX = slotX - 10;
            iconX += 15;
            int listSize = player.bags[1].size();
            // at most four rows are visible at once
            visibleRows = (short) ((4 > listSize) ? listSize : 4);
            for (int row = 0; row < visibleRows; row++) {
                // Rows are read at i13 + scrollOffset, so scrollOffset plus the visible rows must
                // not exceed the list size.
                Item rowItem = (Item) player.bags[1].elementAt(row + scrollOffset);
                Draw.drawFrame(graphics, Images.itemIcons, iconX,
                        firstRowY + (iconHeight + 10) * row, Images.itemIcons.getWidth() / 9,
                        Images.itemIcons.getHeight(), ItemTable.find(rowItem.id).seq);
                Item rowTemplate = ItemTable.find(rowItem.id);
                Draw.drawText(graphics, rowTemplate.name, iconX + 35,
                        firstRowY + 4 + (Images.skillBox.getHeight() + 2) * row + 3, 15794061, 0);
                // Only one gem in the equipment list is marked equipped: the one whose id equals
                // player.equippedId.
                if (player.equippedId == rowTemplate.id) {
                    Draw.drawText(graphics, "(已装备)", iconX + 49 + 48,
                            firstRowY + 4 + (Images.skillBox.getHeight() + 2) * row + 3, 15794061, 0);
                } else {
                    Draw.drawText(graphics, "(未装备)", iconX + 49 + 48,
                            firstRowY + 4 + (Images.skillBox.getHeight() + 2) * row + 3, 15794061, 0);
                }
                // The pointer is drawn only beside the row that matches cursor, and its animation
                // frame advances only then.
                if (row == cursor) {
                    Draw.drawFrame(graphics, Images.arrowAnim,
                            (Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1) - 4,
                            Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight()
                                    + Images.arrowsImg.getHeight() + 38
                                    + (Images.skillBox.getHeight() + 2) * cursor,
                            0, uiAnimFrame, false);
                    advanceAnimFrame(2, Images.arrowAnim, (short) 0);
                }
            }
        }
        if (popupActive == 1) {
            drawChoiceList(graphics, popupOptions, popupColumn, slotX + (detailWidth >> 1), slotY + 4 + 19 * cursor);
        }
    }

    private static void drawSlotFrames(Graphics graphics) {
        short slotX = (short) ((Display.screenWidth - (Images.listTile.getWidth() << 2) >> 1)
                + 5);
        short slotY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1)
                - Images.infoBackImg.getHeight() + Images.arrowsImg.getHeight() + 13);
        for (byte slot = 0; slot < 4; slot++) {
            graphics.drawImage(Images.skillBox, slotX,
                    slotY + (Images.skillBox.getHeight() + 2) * slot,
                    0);
        }
    }

    /**
     * Draws the scroll arrows, the bordered list area and the description box; selected is the
     * absolute selected index and count the list length.
     */
    private void drawDetailFrame(Graphics graphics, short selected,
            short count) {
        short arrowX = (short) (Display.screenWidth - Images.arrowsImg.getWidth() >> 1);
        short panelY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1)
                - Images.infoBackImg.getHeight() - 2);
        short listWidth = (short) (Images.listTile.getWidth() << 2);
        short listHeight = (short) ((Images.skillBox.getHeight() << 2) + 10);
        // Every third frame bounce flips between 0 and 1 and moves the arrows; on the other frames
        // it keeps its value.
        if (Display.frameCounter % 3 == 0) {
            byte nextBounce;
            if (bounce <= 0) {
                bounce = (nextBounce = (byte) (bounce + 1));
            } else {
                nextBounce = 0;
            }
            bounce = nextBounce;
        }
        // scroll arrows are shown only when the list has five or more entries
        if ((selected == 0) && (count >= 5)) {
            Draw.drawRegion(graphics, Images.arrowsImg, 0, 0, Images.arrowsImg.getWidth(),
                    Images.arrowsImg.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                    arrowX, panelY + listHeight + Images.arrowsImg.getHeight() + 18 + bounce,
                    0);
        } else if ((selected == count - 1) && (count >= 5)) {
            graphics.drawImage(Images.arrowsImg, arrowX, panelY + 8 - bounce,
                    0);
        } else if ((selected > 0) && (selected < count - 1) && (count >= 5)) {
            graphics.drawImage(Images.arrowsImg, arrowX, panelY + 8 - bounce,
                    0);
            Draw.drawRegion(graphics, Images.arrowsImg, 0, 0, Images.arrowsImg.getWidth(),
                    Images.arrowsImg.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                    arrowX, panelY + listHeight + Images.arrowsImg.getHeight() + 18 + bounce,
                    0);
        }
        short listX = (short) (Display.screenWidth - listWidth >> 1);
        graphics.setColor(2911016);
        graphics.drawRect(listX, panelY + Images.arrowsImg.getHeight() + 13, listWidth, listHeight);
        graphics.setColor(6398045);
        graphics.drawRect(listX + 1, panelY + Images.arrowsImg.getHeight() + 13 + 1,
                listWidth - 2, listHeight - 2);
        graphics.setColor(10148246);
        graphics.fillRect(listX + 2, panelY + Images.arrowsImg.getHeight() + 13 + 2,
                listWidth - 3, listHeight - 3);
        short detailX = (short) (Display.screenWidth - Images.infoBackImg.getWidth() >> 1);
        short detailWidth = (short) (Images.infoBackImg.getWidth() - 30);
        drawBeveledBox(graphics, (short) (detailX + 14),
                (short) (panelY + listHeight + (Images.arrowsImg.getHeight() << 1) + 20), detailWidth,
                (short) (Display.screenHeight
                        - (panelY + listHeight + (Images.arrowsImg.getHeight() << 1) + 25) - 44));
    }

    /**
     * Fills the box, then tiles the edge image down both sides and along the top and bottom, and
     * finally draws the four corners with flip transforms on top.
     */
    private static void drawBeveledBox(Graphics graphics, short x,
            short y, short w, short h) {
        graphics.setColor(14283478);
        graphics.fillRect(x + 5, y, w - 10, h);
        // The tile counts round down and the loops run inclusively, so one extra tile covers any
        // remainder; the corners drawn afterwards hide the overlap.
        byte tiles = (byte) ((h - (Images.uiCorner.getHeight() << 1)
                + 2) / Images.uiBox.getWidth());
        for (byte b2 = 0; b2 <= tiles; b2++) {
            Draw.drawRegion(graphics, Images.uiBox, 0, 0, Images.uiBox.getWidth(),
                    Images.uiBox.getHeight(), Sprite.TRANS_MIRROR_ROT270,
                    x + 3,
                    y + Images.uiCorner.getHeight() + b2 * Images.uiBox.getWidth(),
                    0);
            Draw.drawRegion(graphics, Images.uiBox, 0, 0, Images.uiBox.getWidth(),
                    Images.uiBox.getHeight(), Sprite.TRANS_MIRROR_ROT270,
                    x + w - 5,
                    y + Images.uiCorner.getHeight() + b2 * Images.uiBox.getWidth(),
                    0);
        }
        tiles = (byte) ((w - 10 - (Images.uiCorner.getWidth() << 1))
                / Images.uiBox.getWidth() + 1);
        for (byte b2 = 0; b2 <= tiles; b2++) {
            graphics.drawImage(Images.uiBox,
                    x + Images.uiCorner.getWidth()
                            + b2 * Images.uiBox.getWidth(),
                    y, 0);
            Draw.drawRegion(graphics, Images.uiBox, 0, 0, Images.uiBox.getWidth(),
                    Images.uiBox.getHeight(), Sprite.TRANS_ROT180,
                    x + Images.uiCorner.getWidth()
                            + b2 * Images.uiBox.getWidth(),
                    y + h - 1, 0);
        }
        graphics.drawImage(Images.uiCorner, x, y,
                0);
        Draw.drawRegion(graphics, Images.uiCorner, 0, 0, Images.uiCorner.getWidth(),
                Images.uiCorner.getHeight(), Sprite.TRANS_MIRROR,
                w + x - Images.uiCorner.getWidth() + 2, y,
                0);
        Draw.drawRegion(graphics, Images.uiCorner, 0, 0, Images.uiCorner.getWidth(),
                Images.uiCorner.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                x, y - 5 + h, 0);
        Draw.drawRegion(graphics, Images.uiCorner, 0, 0, Images.uiCorner.getWidth(),
                Images.uiCorner.getHeight(), Sprite.TRANS_ROT180,
                w + x - Images.uiCorner.getWidth() + 2,
                y - 5 + h, 0);
    }

    /**
     * Moves uiAnimFrame to the next animation frame every interval frames and wraps it to 0 after
     * the last frame.
     */
    private void advanceAnimFrame(int interval, Animation animation,
            short action) {
        if (Display.frameCounter % interval == 0) {
            if (uiAnimFrame < Animation.frameCount(animation,
                    action)
                    - 1) {
                uiAnimFrame++;
                return;
            }
            uiAnimFrame = 0;
        }
    }


    /**
     * Draws the ornament frame and the two side buttons. The top icon depends on state and
     * roleTab and the bottom icon is always back. Nothing is drawn while paused.
     */
    private static void drawBackdrop(Graphics graphics) {
        if (messageOpen) {
            return;
        }
        // The ornament layout is centred on a fixed 214 by 261 area, so the offsets below only
        // line up with art of those sizes.
        short areaX = (short) ((Display.screenWidth - 214) >> 1);
        short areaY = (short) ((Display.screenHeight - 261) >> 1);
        graphics.drawImage(Images.edgeOrnament, (areaX - Images.edgeOrnament.getWidth()), (areaY + Images.edgeOrnament.getWidth()) - 22, 0);
        Draw.drawRegion(graphics, Images.edgeOrnament, 0, 0, Images.edgeOrnament.getWidth(), Images.edgeOrnament.getHeight(), Sprite.TRANS_MIRROR, ((areaX - (Images.edgeOrnament.getWidth() << 1)) - 5) - Images.edgeOrnament.getHeight() + 30, (areaY + Images.edgeOrnament.getWidth()) - 22, 0);
        Draw.drawRegion(graphics, Images.edgeOrnament, 0, 0, Images.edgeOrnament.getWidth(), Images.edgeOrnament.getHeight(), Sprite.TRANS_MIRROR_ROT270, (areaX - Images.edgeOrnament.getWidth() - 5) - Images.edgeOrnament.getHeight() + 17, ((areaY + Images.edgeOrnament.getWidth()) + Images.edgeOrnament.getHeight()) - 34, 0);
        Draw.drawRegion(graphics, Images.edgeOrnament, 0, 0, Images.edgeOrnament.getWidth(), Images.edgeOrnament.getHeight(), Sprite.TRANS_MIRROR_ROT90, (areaX - Images.edgeOrnament.getWidth() - 5) - Images.edgeOrnament.getHeight() + 17, areaY - 12, 0);
        // The top button slot is hidden when roleTab is 3 and in states 6 and 7, while the bottom
        // slot at y 134 is always drawn.
        if (roleTab != 3 && state != 6 && state != 7) {
            graphics.drawImage(Images.buttonBackground, 472, 81, 0);
        }
        graphics.drawImage(Images.buttonBackground, 472, 134, 0);
        l1:
        {
            switch (state) {
				case 3:
				l2:
				{
					switch (roleTab) {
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

    private void drawWorldMap(Graphics graphics) {
        graphics.drawImage(Images.bigMap, 0, 0, 0);
        // The count is cast to byte, so a table longer than 127 rows would wrap to a negative
        // count and no nodes would be drawn.
        int nodeCount = (byte) this.nodePositions.length;
        for (int i = 0; i < nodeCount; i++) {
            // The node sheet holds 8 frames stacked vertically, and frame i is used for node i, so
            // there can be at most 8 nodes.
            Draw.drawFrame(graphics, Images.stageName, this.nodePositions[i][0], this.nodePositions[i][1], Images.stageName.getWidth(), Images.stageName.getHeight() >> 3, (byte) i);
            // Every map of WorldMap.mapStates is checked, so a node open in several maps gets its
            // marker drawn several times on the same spot.
            for (byte j = 0; j < (byte) WorldMap.mapStates.length; j++) {
                if (WorldMap.mapStates[j].doorStates[i].open) {
                    // The marker sits horizontally centred on the node and just below half of one
                    // frame height (sheet height >> 4).
                    Draw.drawFrame(graphics, Images.starAnim, this.nodePositions[i][0] + (Images.stageName.getWidth() >> 1), this.nodePositions[i][1] + (Images.stageName.getHeight() >> 4) + 4, 0, this.uiAnimFrame, false);
                }
            }
        }
        advanceAnimFrame(1, Images.starAnim, (short) 0);
        // cursor arrows bob between offset 0 and 1 every other frame
        if (Display.frameCounter % 2 == 0) {
            // bounce only takes the values 0 and 1 and changes every second tick, so the arrows
            // move one pixel in and out.
            this.bounce = this.bounce <= 0?++this.bounce:0;
        }
        // The two arrows move in opposite directions, left arrow leftward and right arrow
        // rightward, so they spread apart and close together.
        graphics.drawImage(Images.choosePoint, this.mapPointX - 5 - this.bounce, this.mapPointY - 2, 0);
        Draw.drawRegion(graphics, Images.choosePoint, 0, 0, Images.choosePoint.getWidth(), Images.choosePoint.getHeight(), Sprite.TRANS_ROT180, this.mapPointX + Images.stageName.getWidth() + 4 + this.bounce, this.mapPointY + (Images.stageName.getHeight() >> 3) + 1, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(Images.roleInfoButton, 0, Display.screenHeight - Images.roleInfoButton.getHeight(), 0);
        // The soft key label sheet holds 4 frames stacked vertically; frame 0 is the left key and
        // frame 1 the right key.
        Draw.drawFrame(graphics, Images.trueAndBack, (Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1, Display.screenHeight - (Images.trueAndBack.getHeight() >> 2) - 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 0);
        graphics.drawImage(Images.roleInfoButton, Display.screenWidth - Images.roleInfoButton.getWidth(), Display.screenHeight - Images.roleInfoButton.getHeight(), 0);
        Draw.drawFrame(graphics, Images.trueAndBack, (Display.screenWidth - Images.roleInfoButton.getWidth()) + ((Images.roleInfoButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), Display.screenHeight - (Images.trueAndBack.getHeight() >> 2) - 3, Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 1);
        if (Display.debug) {
            // Hitbox rows are x, y, width, height, drawn as outlines only in debug mode.
            for (int i = 0; i < this.hitboxTable.length; i++) {
                graphics.drawRect(this.hitboxTable[i][0], this.hitboxTable[i][1], this.hitboxTable[i][2], this.hitboxTable[i][3]);
            }
        }
        renderMessage(graphics);
    }

    public static void drawSoundSettings(Graphics graphics) {
        // Centres a subPanelWidth by subPanelHeight window on screen; subPanelWidth and
        // subPanelHeight are used here as the panel size, not as a camera position.
        short cx = (short) ((Display.screenWidth - subPanelWidth) >> 1);
        short cy = (short) ((Display.screenHeight - subPanelHeight) >> 1);
        if (state == 6) {
            drawBackdrop(graphics);
        }
        if (state == 41) {
            if (Display.frameCounter % 3 == 0) {
                // arrowWobble steps 0 to 2 and back to 0 every third tick, so the side arrows
                // wobble 2 pixels outward.
                arrowWobble = arrowWobble < 2?(byte) (arrowWobble + 2):0;
            }
            graphics.drawImage(Images.menuSetArrow, ((cx - 10) - Images.menuSetArrow.getWidth()) - arrowWobble, (Display.screenHeight - Images.menuSetArrow.getHeight()) >> 1, 0);
            Draw.drawRegion(graphics, Images.menuSetArrow, 0, 0, Images.menuSetArrow.getWidth(), Images.menuSetArrow.getHeight(), Sprite.TRANS_MIRROR, cx + subPanelWidth + 10 + arrowWobble, (Display.screenHeight - Images.menuSetArrow.getHeight()) >> 1, 0);
        }
        drawWindow(graphics, cx, cy, subPanelWidth, subPanelHeight, false, true);
        graphics.setColor(0);
        graphics.drawString(soundTexts[0], Display.screenWidth >> 1, cy + 10, Graphics.HCENTER | Graphics.TOP);
		
        graphics.drawString(soundTexts[1], Display.screenWidth >> 1, cy + 10 + Display.fontHeight + (Display.fontHeight / 3), Graphics.HCENTER | Graphics.TOP);
		
        short barsX = (short) (cx + ((subPanelWidth - 54) >> 1));
        short barsBaseY = (short) ((cy + 10 + (Display.fontHeight << 1)) + (Display.fontHeight / 3) + 52);
        // Draws five signal-style bars, each 12 px further right and 8 px taller, e.g. bar 4 is 47
        // px tall. Bars below AudioPlayer.volume are filled, the rest are outlined only.
        for (int i = 0; i < 5; i++) {
            if (i < AudioPlayer.volume) {
                // The fill uses the colour last set, black from above or from the previous
                // outline, so filled bars are black.
                graphics.fillRect(barsX + (i * 12), (barsBaseY - 15) - (i * 8), 6, 15 + (i * 8));
            }
			graphics.setColor(0);
            graphics.drawRect(barsX + (i * 12), (barsBaseY - 15) - (i * 8), 6, 15 + (i * 8));
        }
        graphics.setColor(16711680);
        // The centring uses charWidth times length, which assumes fixed-width glyphs in
        // soundTexts[2].
        graphics.drawString(soundTexts[2], barsX + ((subPanelWidth - (soundTexts[2].length() * Display.charWidth)) >> 1), barsBaseY + 5, Graphics.HCENTER | Graphics.TOP);
    }

    public static void drawHelpText(Graphics graphics) {
        short cx = (short) ((Display.screenWidth - subPanelWidth) >> 1);
        short cy = (short) ((Display.screenHeight - subPanelHeight) >> 1);
        if (state == 7) {
            drawBackdrop(graphics);
        }
        if (state == 42 || state == 43) {
            if (Display.frameCounter % 3 == 0) {
                arrowWobble = arrowWobble < 2?(byte) (arrowWobble + 2):0;
            }
            graphics.drawImage(Images.menuSetArrow, ((cx - 10) - Images.menuSetArrow.getWidth()) - arrowWobble, (Display.screenHeight - Images.menuSetArrow.getHeight()) >> 1, 0);
            Draw.drawRegion(graphics, Images.menuSetArrow, 0, 0, Images.menuSetArrow.getWidth(), Images.menuSetArrow.getHeight(), Sprite.TRANS_MIRROR, (cx + subPanelWidth) + 10 + arrowWobble, (Display.screenHeight - Images.menuSetArrow.getHeight()) >> 1, 0);
        }
        drawWindow(graphics, cx, cy, subPanelWidth, subPanelHeight, false, true);
		
        graphics.setColor(0);
        // Shows helpVisible lines starting at helpScroll; helpScroll + helpVisible must not go past
        // the end of helpLines.
        for (int i = 0; i < helpVisible; i++) {
            graphics.drawString(helpLines[helpScroll + i], cx + 12, (cy + 12) + (i * Display.fontHeight), 0);
        }
    }

    private void drawMall(Graphics graphics) {
        drawBackdrop(graphics);
        short originX = (short) ((Display.screenWidth - subPanelWidth) >> 1);
        short originY = (short) (((Display.screenHeight + 40) - subPanelHeight) - 20 >> 1);
        drawBottomBar(graphics);
		
        short panelX = (short) ((Display.screenWidth - 164) >> 1);
        graphics.setColor(2911016);
        graphics.drawRect(panelX, (originY + Images.arrowsImg.getHeight()) + 13, 164, 130);
        graphics.setColor(6398045);
        graphics.drawRect(panelX + 1, ((originY + Images.arrowsImg.getHeight()) + 13) + 1, 162, 128);
        graphics.setColor(10148246);
        graphics.fillRect(panelX + 2, ((originY + Images.arrowsImg.getHeight()) + 13) + 2, 161, 127);
        short infoBoxX = (short) ((Display.screenWidth - Images.infoBackImg.getWidth()) >> 1);
        drawBeveledBox(graphics, (short) (infoBoxX + 14), (short) (originY + Images.arrowsImg.getHeight() + 123 + (Images.arrowsImg.getHeight() << 1)), (short) 184,
                (short) (Display.screenHeight - (173 + (Images.arrowsImg.getHeight() << 1) + 25) - 80));
		
        // The measured width is discarded, so this call has no effect on the layout.
        Display.font.stringWidth(this.dialogText);
        short titleY = (short) (originY + 4);
        Draw.drawText(graphics, this.dialogText, infoBoxX + ((Images.infoBackImg.getWidth() - 50) >> 1), titleY - 6, 16777215, 8402486);
        short baseItemY = (short) (titleY + (Display.fontHeight + (Display.fontHeight >> 1)));
        for (int i = 0; i < itemNames.length; i++) {
            if (i == dialogState) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(0);
            }
			
            // Each item name is centred in the subPanelWidth wide panel, and the row for
            // dialogState is drawn in red.
            short itemX = (short) (originX + ((subPanelWidth - Display.font.stringWidth(itemNames[i])) >> 1));
            graphics.drawString(itemNames[i], itemX, baseItemY - 2 + i * (Display.fontHeight + 10), 0);
        }
        short boundY = (short) (Display.screenHeight - (Images.roleInfoButton.getHeight() >> 1) - Images.infoBackImg.getHeight() - 2 + Images.arrowsImg.getHeight() + 13
                + ((Images.skillBox.getHeight() << 2) + 10) + (Images.arrowsImg.getHeight() << 1) + 23);
        short clipX = (short) ((Display.screenWidth - Images.infoBackImg.getWidth()) >> 1);
        short clipWidth = (short) (Images.infoBackImg.getWidth() - 30);
        // The description index is dialogState, so shopItemDescs needs an entry for every item
        // name.
        String[] lines = Draw.wrapText(this.shopItemDescs[this.dialogState], Display.font, clipWidth - 10 - (Images.uiCorner.getWidth() << 1), true);
        // Three line heights minus 4, divided by one line height, gives 2 for any line height
        // above 4.
        short lineCount = (short) ((Display.fontHeight * 3 - 4) / Display.fontHeight);
		
        drawScrollText(graphics, lines, clipX + Images.uiCorner.getWidth() + 20, boundY - 20, clipWidth - 8 - (Images.uiCorner.getWidth() << 1), lineCount * Display.fontHeight + 12);
        renderMessage(graphics);
    }

    private static void drawWindow(Graphics graphics, short x, short y, short w, short h, boolean showLeft, boolean showRight) {
        graphics.setColor(14283478);

        graphics.fillRect(x + 5, y, (w - 10), h);
		
        if (showLeft) {
            graphics.drawImage(Images.insideButton, x + 9, (y + h) - Images.insideButton.getHeight() - 3, 0);
            Draw.drawFrame(graphics, Images.trueAndBack, (x + 9) + ((Images.insideButton.getWidth() - Images.trueAndBack.getWidth()) >> 1), ((y + h) - Images.insideButton.getHeight() - 5) + ((Images.insideButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1), Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 0);
        }
        if (showRight) {
            graphics.drawImage(Images.insideButton, (x + w) - Images.insideButton.getWidth() - 7, (y + h) - Images.insideButton.getHeight() - 3, 0);
            Draw.drawFrame(graphics, Images.trueAndBack, (x + w) - Images.insideButton.getWidth() - 2, ((y + h) - Images.insideButton.getHeight() - 5) + ((Images.insideButton.getHeight() - (Images.trueAndBack.getHeight() >> 2)) >> 1), Images.trueAndBack.getWidth(), Images.trueAndBack.getHeight() >> 2, 1);
        }
        // The byte cast limits the edge tile count to 127. The loop uses <= so one extra tile is
        // drawn to cover the remainder, which the corners then overdraw.
        int rows = (byte) ((((h - (Images.uiCorner.getHeight() << 1)) + 2)) / Images.uiBox.getWidth());
        for (int i = 0; i <= rows; i++) {
            Draw.drawRegion(graphics, Images.uiBox, 0, 0, Images.uiBox.getWidth(), Images.uiBox.getHeight(), Sprite.TRANS_MIRROR_ROT270, x + 3, y + Images.uiCorner.getHeight() + (i * Images.uiBox.getWidth()), 0);
            Draw.drawRegion(graphics, Images.uiBox, 0, 0, Images.uiBox.getWidth(), Images.uiBox.getHeight(), Sprite.TRANS_MIRROR_ROT270, (x + w) - 5, y + Images.uiCorner.getHeight() + (i * Images.uiBox.getWidth()), 0);
        }
        int cols = (byte) (((w - 10) - (Images.uiCorner.getWidth() << 1)) / Images.uiBox.getWidth() + 1);
        for (int j = 0; j <= cols; j++) {
            graphics.drawImage(Images.uiBox, x + Images.uiCorner.getWidth() + (j * Images.uiBox.getWidth()), y, 0);
            Draw.drawRegion(graphics, Images.uiBox, 0, 0, Images.uiBox.getWidth(), Images.uiBox.getHeight(), Sprite.TRANS_ROT180, x + Images.uiCorner.getWidth() + (j * Images.uiBox.getWidth()), (y + h) - 1, 0);
        }
        // The corners are drawn last so they sit over the ends of the edge tiles.
        graphics.drawImage(Images.uiCorner, x, y, 0);
        Draw.drawRegion(graphics, Images.uiCorner, 0, 0, Images.uiCorner.getWidth(), Images.uiCorner.getHeight(), Sprite.TRANS_MIRROR, (x + w) - Images.uiCorner.getWidth() + 2, y, 0);
        Draw.drawRegion(graphics, Images.uiCorner, 0, 0, Images.uiCorner.getWidth(), Images.uiCorner.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, (y + h) - 5, 0);
        Draw.drawRegion(graphics, Images.uiCorner, 0, 0, Images.uiCorner.getWidth(), Images.uiCorner.getHeight(), Sprite.TRANS_ROT180, (x + w) - Images.uiCorner.getWidth() + 2, (y + h) - 5, 0);
    }

    /**
     * Scrolling only runs while textScrollOn is set. Each start also resets the delay and the
     * offset.
     */
    private void startScroll(boolean flag) {
        this.textScrollOn = true;
        resetScroll();
    }

    private void resetScroll() {
        this.textScrollY = 0;
        // scrollDelay is the delay before scrolling starts, falling by 4 per frame, so 20 gives 5
        // frames of still text.
        this.scrollDelay = 20;
    }

    private void drawScrollText(Graphics graphics, String[] lines, int clipX, int clipY, int clipW, int clipH) {
        graphics.setClip(clipX, clipY, clipW, clipH);
        graphics.setColor(0);
        int lineCount = lines.length;
        // text taller than the clip scrolls upward after a short delay, then restarts from below
        if (lineCount * Display.fontHeight > clipH && this.textScrollOn) {
            if (this.scrollDelay > 0) {
                this.scrollDelay -= 4;
                if (this.scrollDelay <= 0) {
                    // Once the delay runs out, the full text height becomes the point at which the
                    // scroll offset wraps.
                    this.textScrollEnd = (short) (lineCount * Display.fontHeight);
                }
                drawTextLines(graphics, lines, clipX, clipY, 0, 20, true);
            } else {
                this.textScrollY += 2;
                drawTextLines(graphics, lines, clipX, clipY - this.textScrollY, 0, 20, true);
                if (this.textScrollY > this.textScrollEnd) {
                    // After all the text has scrolled past, the offset restarts at minus the clip
                    // height, so the text comes back in from below the clip.
                    this.textScrollY = (short) (0 - clipH);
                }
            }
        } else {
            drawTextLines(graphics, lines, clipX, clipY, 0, 20, true);
        }
        // The clip has to be reset, or everything drawn later would be cut to the text box.
        Draw.resetClip(graphics);
    }

    /**
     * The anchor, align and clip arguments are ignored; lines are always drawn with TOP | LEFT, one
     * line height apart.
     */
    private static void drawTextLines(Graphics graphics, String[] lines, int x, int y, int anchor, int align, boolean clip) {
        graphics.setColor(0);
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            Draw.drawText(graphics, lines[i], x, y + (i * Display.fontHeight), Graphics.TOP | Graphics.LEFT, true);
        }
    }

    private static void drawChoiceList(Graphics graphics, String[] labels, int selected, int x, int y) {
        short boxWidth = 50;
        int lineCount = labels.length;
        // The box is a fixed 50 px wide and has 5 px of padding above and below the rows.
        short boxHeight = (short) ((lineCount * Display.fontHeight) + 10);
        graphics.setColor(16184005);

        graphics.fillRect(x, y, boxWidth, boxHeight);
		
        graphics.setColor(7228437);
        graphics.drawRect(x, y, boxWidth, boxHeight);
        graphics.setColor(14924650);
        graphics.drawRect(x + 1, y + 1, boxWidth - 2, boxHeight - 2);
        graphics.setColor(7228437);
        graphics.drawRect(x + 2, y + 2, boxWidth - 4, boxHeight - 4);
        for (short i = 0; i < lineCount; i++) {
            if (i == selected) {
                graphics.setColor(7228437);
                graphics.fillRect(x + 4, y + 5 + (i * Display.fontHeight), 42, Display.fontHeight);
            }
			graphics.setColor(0xffffff);
            // Labels are centred in the 50 px box width, no matter what boxWidth holds.
            Draw.drawText(graphics, labels[i], x + ((50 - Display.font.stringWidth(labels[i])) >> 1), y + 5 + (i * Display.fontHeight), 15794061, 0, 0, Display.font);
        }
    }

    private void drawItemRows(Graphics graphics, Vector itemList, int selected, int goldLabel, int firstIndex, int x, int y, int w, int h, int rowH) {
        // A null or empty list shows only the no-items text.
        if (itemList == null || itemList.size() <= 0) {
            graphics.setColor(0);
            graphics.drawString("无物品", (x + (w >> 1)), y + (h >> 1) - (Display.fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
            return;
        }
        byte leftPad = 15;
        x += leftPad;
        int size = itemList.size();
        // visibleRows keeps the number of rows drawn, at most 5. The list must hold firstIndex plus
        // that many elements, or elementAt throws.
        visibleRows = size > 5?(short) 5:(short) size;
        short iconW = (short) ItemCategory.get(0).getWidth();
        short iconH = (short) ItemCategory.get(0).getHeight();
        for (int i = 0; i < visibleRows; i++) {
            Item entry = (Item) itemList.elementAt(i + firstIndex);
            // The hundreds digit of the id picks the sheet. 0 is a static icon sheet of 14 frames,
            // and 1 is an animation indexed by id minus 100. Other ids get no icon.
            switch (entry.id / 100) {
            case 0:
                Draw.drawFrame(graphics, ItemCategory.get(entry.id / 100), x - 1, y + rowH * i, iconW / 14, iconH, ItemTable.find(entry.id).seq);
                break;

            case 1:
                Draw.drawFrame(graphics, ItemCategory.getAnimation(entry.id / 100), x - 1, y + rowH * i, entry.id - 100, uiAnimFrame, false);
                advanceAnimFrame(2, ItemCategory.getAnimation(entry.id / 100), (short) (entry.id - 100));
                break;
            }
            Item tableItem = ItemTable.find(entry.id);
			
            graphics.setColor(tableItem.red, tableItem.green, tableItem.blue);
			
            if (state == 5) {
                // On the last page in state 5 the right column shows the item value, on other
                // pages it shows the player's count of that item.
                if (actionState == pageLists.length - 1) {
                    graphics.drawString(tableItem.name, ((x - 2) + iconW / 14) + 2, (y + 4) + (iconH - Display.fontHeight >> 1) + rowH * i, 0);
                    String s = (new StringBuffer()).append(tableItem.sellPrice).toString();
                    // The number is right aligned with a fixed 12 px per digit, so wider glyphs
                    // would push it past the column edge.
                    graphics.drawString(s, ((x + 2) - 20 + w) - 5 - s.length() * 12, (y + 3) + (iconH - Display.fontHeight >> 1) + rowH * i, 0);
                } else {
                    graphics.drawString(tableItem.name, ((x - 2) + iconW / 14) + 2, (y + 4) + (iconH - Display.fontHeight >> 1) + rowH * i, 0);
                    String s = (new StringBuffer()).append(Player.itemCount(tableItem.id)).toString();
                    graphics.drawString(s, ((x + 2) - 20 + w) - 5 - s.length() * 12, (y + 3) + (iconH - Display.fontHeight >> 1) + rowH * i, 0);
                }
                if (i == selected) {
                    // The pointer row step uses iconH instead of rowH, so it only lines up with
                    // the row when the two are equal.
                    Draw.drawFrame(graphics, Images.arrowAnim, x - 10, (y + 20 + iconH * i) + (iconH - Images.pointerFrame.getHeight() >> 1), 0, uiAnimFrame, false);
                    advanceAnimFrame(2, Images.arrowAnim, (short) 0);
                }
            } else {
                graphics.drawString(tableItem.name, ((x - 2) + iconW / 14) + 2, (y + 4) + (iconH - Display.fontHeight >> 1) + rowH * i, 0);
                // Outside state 5 the right column shows the quantity stored on the list entry,
                // not a table value.
                String s = (new StringBuffer()).append(entry.count).toString();
                graphics.drawString(s, ((x + 2) - 20 + w) - 10 - s.length() * 12, (y + 3) + (iconH - Display.fontHeight >> 1) + rowH * i, 0);
                if (i == selected) {
                    Draw.drawFrame(graphics, Images.arrowAnim, x - 10, (y + 20 + iconH * i) + (iconH - Images.pointerFrame.getHeight() >> 1), 0, uiAnimFrame, false);
                    advanceAnimFrame(2, Images.arrowAnim, (short) 0);
                }
            }
        }
    }

  private void drawTextPanel(Graphics g) {
		if (state != 13)
			return;

		if (drawBackground) {
			g.setColor(0);
			g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		}
		
		short height = (short) (26 + Display.fontHeight * 2);
		// When dialogGrow is nonzero the box is scaled to (20 + dialogGrow)/20 of full size and
		// centred horizontally; e.g. width 240, dialogGrow 2 gives 12*22 = 264 wide at x = -12.
		drawMenuBox(g, Images.frameCorner, Images.frameEdge, Images.frameFill,
				(Display.screenWidth - (dialogGrow == 0 ? Display.screenWidth : (Display.screenWidth / 20)
						* (20 + dialogGrow))) >> 1, Display.screenHeight - height,
				dialogGrow == 0 ? Display.screenWidth : (Display.screenWidth / 20)
						* (20 + dialogGrow), dialogGrow == 0 ? height
						: (height / 20) * (20 + dialogGrow));
		
		if (speakerPortrait != null) {
			// Portrait sits on the left when the speaker is the player, otherwise on the right
			int portraitX = (dialogSpeaker != null && dialogSpeaker.actorId == 0) ? this.dialogGrow
							: (short) (Display.screenWidth - speakerPortrait.getWidth() - this.dialogGrow);
			g.drawImage(speakerPortrait, (short) portraitX, Display.screenHeight - height
					- speakerPortrait.getHeight(), 0);
		}

    // Text is only drawn at normal size; dialogVisibleLines is the number of visible lines and
    // dialogFirstLine the index of the first one, so their sum must not exceed lines.length.
    if (this.dialogGrow == 0 && this.lines != null)
    {
      g.setColor(16504020);
      // The clip keeps text inside the panel's two-line text area, 12 pixels in from each side.
      g.setClip(12, Display.screenHeight - height + 13, Display.screenWidth - 24, Display.fontHeight * 2);

      for (int line = 0; line < this.dialogVisibleLines; line++) {
        Draw.drawText(g, this.lines[line + this.dialogFirstLine], 12, Display.screenHeight - height + 13 + line * Display.fontHeight, 0, false);
      }

      Draw.resetClip(g);
    }
  }

  private static void drawMenuBox(Graphics g, Image cornerImage, Image edgeImage, Image fillImage, int x, int y, int width, int height)
  {
    // Draws nothing if any image is missing or the box is smaller than one fill tile.
    if ((cornerImage == null) || (edgeImage == null) || (fillImage == null) || (width < fillImage.getWidth()) || (height < fillImage.getHeight())) {
      return;
    }

    // The fill covers the interior inside a 1-pixel border; whole tiles first, then a partial tile
    // for the remainder. E.g. width 50 with a 16-pixel tile gives 3 columns and a 0-pixel
    // remainder.
    short fillCols = (short) ((width - 2) / fillImage.getWidth());
    short rightRemainder = (short) ((width - 2) % fillImage.getWidth());
    short fillRows = (short) ((height - 2) / fillImage.getHeight());
    short bottomRemainder = (short) ((height - 2) % fillImage.getHeight());

    // A box narrower than one tile plus border still gets one full column, with no partial strip.
    if (fillCols == 0) {
      fillCols = 1;
      rightRemainder = 0;
    }
    if (fillRows == 0) {
      fillRows = 1;
      bottomRemainder = 0;
    }

    
    for (short v = 0; v < fillRows; v++) {
      for (short u = 0; u < fillCols; u++) {
        g.drawImage(fillImage, x + 1 + u * fillImage.getWidth(), y + 1 + v * fillImage.getHeight(), 0);
      }
      // Partial column at the right end of each row.
      Draw.drawRegion(g, fillImage, 0, 0, rightRemainder, fillImage.getHeight(), Sprite.TRANS_NONE, x + 1 + fillCols * fillImage.getWidth(), y + 1 + v * fillImage.getHeight(), 0);
    }
    // Bottom-right partial corner piece, covering both remainders.
    Draw.drawRegion(g, fillImage, 0, 0, rightRemainder, bottomRemainder, Sprite.TRANS_NONE, x + 1 + fillCols * fillImage.getWidth(), y + 1 + fillRows * fillImage.getHeight(), 0);

    for (short u = 0; u < fillCols; u++) {
      Draw.drawRegion(g, fillImage, 0, 0, fillImage.getWidth(), bottomRemainder, Sprite.TRANS_NONE, x + 1 + u * fillImage.getWidth(), y + 1 + fillRows * fillImage.getHeight(), 0);
    }

    // Edges are drawn only where there is room between the two corners; the remainder piece fills
    // the gap left by whole edge tiles.
    if (width > cornerImage.getWidth() * 2) {
      short horizontalEdgeRepetitions = (short) ((width - cornerImage.getWidth() * 2) / edgeImage.getWidth());
      short edgeRemainder = (short) ((width - cornerImage.getWidth() * 2) % edgeImage.getWidth());

      for (int i = 0; i < horizontalEdgeRepetitions; i++) {
        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), Sprite.TRANS_NONE, x + cornerImage.getWidth() + i * edgeImage.getWidth(), y, 0);

        // TRANS_ROT180 draws the same edge tile for the bottom side.
        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), Sprite.TRANS_ROT180, x + cornerImage.getWidth() + i * edgeImage.getWidth(), y + height - edgeImage.getHeight(), 0);
      }

      Draw.drawRegion(g, edgeImage, 0, 0, edgeRemainder, edgeImage.getHeight(), Sprite.TRANS_NONE, x + cornerImage.getWidth() + horizontalEdgeRepetitions * edgeImage.getWidth(), y, 0);

      Draw.drawRegion(g, edgeImage, 0, 0, edgeRemainder, edgeImage.getHeight(), Sprite.TRANS_ROT180, x + cornerImage.getWidth() + horizontalEdgeRepetitions * edgeImage.getWidth(), y + height - edgeImage.getHeight(), 0);
    }

    if (height > cornerImage.getHeight() * 2) {
      // Vertical edges reuse the horizontal edge image rotated, so the step along y is the edge
      // image's width.
      short verticalEdgeRepetitions = (short) ((height - cornerImage.getHeight() * 2) / edgeImage.getWidth());
      short verticalEdgeRemainder = (short) ((height - cornerImage.getHeight() * 2) % edgeImage.getWidth());

      for (int i = 0; i < verticalEdgeRepetitions; i++) {
        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), Sprite.TRANS_ROT270, x, y + cornerImage.getHeight() + i * edgeImage.getWidth(), 0);

        Draw.drawRegion(g, edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), Sprite.TRANS_ROT90, x + width - edgeImage.getHeight(), y + cornerImage.getHeight() + i * edgeImage.getWidth(), 0);
      }

      Draw.drawRegion(g, edgeImage, 0, 0, verticalEdgeRemainder, edgeImage.getHeight(), Sprite.TRANS_ROT270, x, y + cornerImage.getHeight() + verticalEdgeRepetitions * edgeImage.getWidth(), 0);

      Draw.drawRegion(g, edgeImage, 0, 0, verticalEdgeRemainder, edgeImage.getHeight(), Sprite.TRANS_ROT90, x + width - edgeImage.getHeight(), y + cornerImage.getHeight() + verticalEdgeRepetitions * edgeImage.getWidth(), 0);
    }

    // Corners are drawn last so they cover the ends of the edge strips.
    g.drawImage(cornerImage, x, y, 0); // top-left corner
    Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_MIRROR, x + width - cornerImage.getWidth(), y, 0); // top-right corner

    Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_ROT180, x + width - cornerImage.getWidth(), y + height - cornerImage.getHeight(), 0); // bottom-right corner

    Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y + height - cornerImage.getHeight(), 0); // bottom-left corner
  }

  private static void registerId(int id) {
    if (registeredIds.indexOf(new StringBuffer().append("@").append(id).append("&").toString()) != -1) return;
    registeredIds = new StringBuffer().append(registeredIds).append("@").append(id).append("&").toString();
  }

  /**
   * Returns the first record whose first element, parsed as an int, equals targetId; null or empty
   * records are skipped. A non-numeric first element throws NumberFormatException.
   */
  private static Vector findRecordById(Vector vec, int targetId) {
    if ((vec == null) || (vec.size() <= 0)) return null;
    for (int i = 0; i < vec.size(); i++) {
      Vector v = (Vector)vec.elementAt(i);
      if ((v == null) || (v.size() <= 0))
        continue;
      String idStr = (String)v.elementAt(0);
      int storedId = Integer.parseInt(idStr);
      if (storedId == targetId) return v;
    }

    return null;
  }

  /**
   * Searches the bosses' events before the chapters' events, so a matching id among bosses wins.
   * Every element of bosses is cast to Boss and every element of chapters to Chapter.
   */
  private static Vector findRecordAnywhere(int targetId)
  {
    Vector v;
    int j;
    if (bosses != null && bosses.size() > 0) {
      for (int i = 0; i < bosses.size(); i++) {
        Actor m = (Boss)bosses.elementAt(i);
        if (m.events == null)
          continue;
        for (j = 0; j < m.events.size(); j++) {
          v = (Vector)m.events.elementAt(j);
          if ((v == null) || (v.size() <= 0))
            continue;
          int storedId = Integer.parseInt((String)v.elementAt(0));

          if (storedId == targetId) {
            return v;
          }
        }
      }
    }
    if ((chapters == null) || (chapters.size() <= 0)) return null;

    for (int i = 0; i < chapters.size(); i++) {
      Chapter t = (Chapter)chapters.elementAt(i);
      if (t.events == null)
        continue;
      for (j = 0; j < t.events.size(); j++) {
        v = (Vector)t.events.elementAt(j);
        if ((v == null) || (v.size() <= 0))
          continue;
        int storedId = Integer.parseInt((String)v.elementAt(0));

        if (storedId == targetId) {
          return v;
        }
      }
    }

    return null;
  }

  /**
   * Returns the first record whose id has not been registered yet, or null if all are.
   */
  private static Vector findUnregisteredRecord(Vector vec)
  {
    if ((vec == null) || (vec.size() <= 0)) return null;
    for (int i = 0; i < vec.size(); i++) {
      Vector unregisteredRecord = (Vector)vec.elementAt(i);
      if ((unregisteredRecord == null) || (unregisteredRecord.size() <= 0))
        continue;
      String idStr = (String)unregisteredRecord.elementAt(0);
      if (!isRegistered(idStr)) {
        return unregisteredRecord;
      }
    }
    return null;
  }

  public static Vector findBossEvent(int id) {
    if ((bossEventList == null) || (bossEventList.size() <= 0)) return null;
    int bossTotal = bossEventList.size();
    new StringBuffer("bossEventVec.size() ========= ").append(bossTotal).toString();
    for (int i = 0; i < bossEventList.size(); i++) {
      Vector record = (Vector)bossEventList.elementAt(i);
      if ((record == null) || (record.size() <= 0))
        continue;
      int recordId = Integer.parseInt((String)record.elementAt(0));
      if (recordId == id) {
        return record;
      }
    }
    return null;
  }

  public static Chapter getChapterById(int id) {
    for (int i = 0; i < chapters.size(); i++) {
      Chapter chapter = (Chapter)chapters.elementAt(i);
      if (chapter.id == id) {
        return chapter;
      }
    }
    return null;
  }

  /**
   * Id 0 is the player, ids 1 to 5 are looked up in bosses, and anything higher in enemies.
   */
  public static Actor findActorById(int actorId) {
    if (actorId == 0) return player;
    if (actorId < 6) {
      if ((bosses == null) || (bosses.size() <= 0)) return null;
      for (int i = 0; i < bosses.size(); i++) {
        Actor actor = (Actor)bosses.elementAt(i);
        if (actor.actorId == actorId) return actor;
      }
      return null;
    }if ((enemies == null) || (enemies.size() <= 0)) return null;
    for (short i = 0; i < enemies.size(); i++) {
      Actor actor = (Actor)enemies.elementAt(i);
      if (actor.actorId == actorId) return actor;
    }

    return null;
  }

  /**
   * Starts a queue of event batches at startIndex. Does nothing for a null or empty queue, leaving
   * state and input untouched.
   */
  public final void start(Vector vector, byte startIndex, boolean clearFlag, boolean keepFlag) {
    if ((vector == null) || (vector.size() <= 0)) return;
    keepOnEnd = keepFlag;
    clearOnEnd = clearFlag;

    if (mapMonsters != null && mapMonsters.length > 0) {
      for (int i = 0; i < mapMonsters.length; i++) {
        mapMonsters[i].setState((byte)0);
      }
    }
    if (actors != null && actors.size() > 0) {
      for (int i = 0; i < actors.size(); i++) {
        ((Monster)actors.elementAt(i)).setState((byte)0);
      }
    }
    // Player control is taken away and the display marked busy until advance() finishes the whole
    // queue.
    player.setState((byte)1);
    player.controllable = false;
    scriptRunning = true;
    Display.setInputLocked(true);
    runningRecord = vector;
    nextBatchIndex = startIndex;
    // Processing runs only if a batch exists at startIndex; otherwise the screen stays busy until
    // advance() is called.
    currentBatch = nextQueueItem();
    if (currentBatch == null) return;
    processEvents(currentBatch);
  }

  public final void finishEvent(GameEvent event) {
    if (event != null) {
      event.running = false;
      // Clears pendingEvent only if it is the item being released.
      if (event == pendingEvent)
        pendingEvent = null;
    }
  }

  /**
   * Returns false while any event in the current batch is still running; otherwise moves to the
   * next batch, or ends the sequence once the queue is used up.
   */
  public final boolean advance()
  {
    if (currentBatch == null) {
      currentBatch = nextQueueItem();
      return true;
    }
    boolean done = isBatchComplete(currentBatch);
    if (!done) {
      return false;
    }
    // nextBatchIndex is the index of the next batch to take from runningRecord.
    if ((runningRecord != null) && (nextBatchIndex < runningRecord.size())) {
      currentBatch = null;
      currentBatch = nextQueueItem();
      processEvents(currentBatch);
      return true;
    }
    // Only when one of the flags is set is the caller's queue emptied, and both flags are reset
    // for the next start.
    if ((keepOnEnd) || (clearOnEnd)) {
      if (runningRecord != null) {
        boolean keepBackup = keepOnEnd;
        keepOnEnd = false;
        boolean clearBackup = clearOnEnd;
        clearOnEnd = false;

        runningRecord.removeAllElements();
      }
    }
    currentBatch = null;

    runningRecord = null;
    currentBatch = null;
    scriptRunning = false;
    Display.setInputLocked(false);

    // Runs after busy flags are cleared, so the end handling sees the screen as idle.
    endEvents();
    return true;
  }

  /**
   * The script queue is used up: the player is back in normal play and under control again.
   */
  private void endEvents() {
    player.setState((byte)1);
    player.controllable = true;
  }

  // The current batch is complete once none of its events is still running
  private boolean isBatchComplete(Vector queue) {
    // A null batch is never complete.
    boolean ready = queue != null;
    int size;
    if (ready) {
      ready = true;
      int i = 0; for (size = queue.size(); i < size; i++) {
        GameEvent currentEvent = (GameEvent)queue.elementAt(i);
        if (currentEvent.running)
          ready = false;
      }
    }
    return ready;
  }

  public static boolean isRegistered(String id) {
    return registeredIds.indexOf(new StringBuffer().append("@").append(id).append("&").toString()) != -1;
  }
  
  /**
   * Returns the batch at nextBatchIndex and advances it, or null once the queue is used up.
   */
  private Vector nextQueueItem()
  {
    if (runningRecord == null) {
      return null;
    }
    Vector nextItem = null;

    int size = runningRecord.size();
    if (nextBatchIndex < size) {
      nextItem = (Vector)runningRecord.elementAt(nextBatchIndex);
      nextBatchIndex++;
    }
    return nextItem;
  }

	// Runs each script event in order, dispatching on its type code.
	private void processEvents(Vector events) {
		if (events != null) {
			int size = events.size();

			for (int i = 0; i < size; i++) {
				GameEvent event = (GameEvent) events.elementAt(i);
				if (event != null) {
					// The flag is set before dispatch, so an event whose case changes state or
					// starts another list still counts as handled.
					event.running = true;

					switch (event.type) {
						case 0:
							// Dialog events push the current state and switch to state 13. The
							// event stays in pendingEvent, so the dialog screen knows which event
							// it is showing.
							DialogEvent dialog = (DialogEvent) event;
							pendingEvent = dialog;
							dialogSpeaker = dialog.actor;
							int id = dialog.speakerId;

							pushState(state);
							ActorInfo info = Actor.getInfo(id);
							String text = dialog.text;
							if (info != null) {
								// When the speaker has info, the speaker name and a full-width
								// colon are put in front of the text. For example, speaker name A
								// and text B give "A：B".
								text = info.name + "：" + text;
							}

							if (dialog.toggleFacing) {
								// This dereferences the result without a null check, so a dialog
								// that sets toggleFacing needs a speaker id that findActorById
								// resolves.
								Actor speaker = findActorById(id);
								speaker.setFacingLeft(!speaker.facingLeft());
							}

							lines = Draw.wrapText(text, Display.font, Display.screenWidth - 24, false);
							// The number of visible lines is capped at two. Five wrapped lines
							// give 2, and one wrapped line gives 1.
							if (lines.length > 2) {
								dialogVisibleLines = 2;
							} else {
								dialogVisibleLines = (byte) lines.length;
							}

							// Portraits are looked up only for ids below 14. For other ids,
							// speakerPortrait keeps its previous value.
							if (id < 14) {
								info = Actor.getInfo(id);
								if (info != null && info.portrait != null && !info.portrait.equals("")) {
									speakerPortrait = Draw.loadImage(info.portrait);
								} else {
									speakerPortrait = null;
								}
							}

							dialogFirstLine = 0;
							// These start values are set before entering state 13, so the dialog's
							// animation fields begin in the same place every time.
							dialogGrow = -20;
							state = 13;
							break;
						case 2:
							CommandEvent command = (CommandEvent) event;
							pendingEvent = command;
							// The command's flag is passed straight to switchScreen, together with
							// true.
							switchScreen(command.flag, true);
							break;
						case 3:
							TeleportEvent teleport = (TeleportEvent) event;
							pendingEvent = teleport;
							// The overlay flags are cleared before the quick map change, so no
							// fade or letterbox carries over into the new map.
							drawBackground = false;
							letterboxOn = false;
							letterboxGrowing = false;
							enterMapQuick(teleport.mapId, teleport.facing, teleport.x, teleport.y);
							finishEvent(teleport);
							advance();
							break;
						case 4:
							CameraEvent cameraEvent = (CameraEvent) event;
							pendingEvent = cameraEvent;
							cameraZoom = cameraEvent.zoom;
							cameraTargetX = cameraEvent.x;
							cameraTargetY = cameraEvent.y;
							// Zoom and position are stored before the push, so state 18 reads the
							// new camera values on its first frame.
							pushState(state);
							state = 18;
							break;
						case 5:
							MenuEvent menu = (MenuEvent) event;
							pendingEvent = menu;
							int menuId = menu.ownerId;

							pushState(state);
							menuLines = Draw.wrapText(menu.text, Display.font, Display.screenWidth - 24, false);
							menuOptions = menu.options;
							optionRecordIds = menu.values;
							selectedIndex = 0;
							menuGrow = -20;
							menuRecords = new Vector();
							// Menu events can belong to a chapter or to an actor. The chapter list
							// is tried first, and the actor's events are the fallback. If neither
							// resolves, findActorById's result is dereferenced.
							Chapter chapter = getChapterById(menuId);
							if (chapter == null) {
								menuRecords = findActorById(menuId).events;
							} else {
								menuRecords = chapter.events;
							}

							state = 21;
							break;
						case 6:
							CommandEvent command6 = (CommandEvent) event;
							// Cases that call finishEvent then advance finish at once and do not
							// wait for a screen. Cases that only set state leave the event to the
							// state they enter.
							Camera.update();
							finishEvent(command6);
							advance();
							break;
						case 7:
							CommandEvent command7 = (CommandEvent) event;
							pendingEvent = command7;
							String caption = command7.text;
							captionKey = (byte) command7.first;
							pushState(state);
							captionLines = Draw.wrapText(caption, Display.font, Display.screenWidth - 24, false);
							captionOffset = -20;
							// lastState is kept only when the previous state was not already this
							// caption state. This stops a chain of captions from saving state 22
							// as its own return point.
							if (lastState != 22) {
								lastState = state;
							}

							state = 22;
							break;
						case 8:
							CommandEvent command8 = (CommandEvent) event;
							pendingEvent = command8;
							String caption8 = command8.text;
							pushState(state);
							creditLines = Draw.wrapText(caption8, Display.font, Display.screenWidth - 24, false);
							fadeRed = 0;
							fadeGreen = 0;
							fadeBlue = 0;
							fadingLine = 0;
							state = 24;
							break;
						case 9:
							CommandEvent command9 = (CommandEvent) event;
							// 9999999 is passed as the second limit together with the event's
							// first value.
							Camera.setLimit(command9.first, 9999999);
							finishEvent(command9);
							advance();
							break;
						case 10:
							CommandEvent command10 = (CommandEvent) event;
							Camera.locked = false;
							Camera.limitLeft = 0;
							Camera.limitRight = 0;
							finishEvent(command10);
							advance();
							break;
						case 13:
							CommandEvent command13 = (CommandEvent) event;
							Drop.reset();
							finishEvent(command13);
							advance();
							runningRecord = null;
							currentBatch = null;
							resetState();
							break;
						case 14:
							CommandEvent command14 = (CommandEvent) event;
							int num = command14.first;
							// After a boss encounter, these four ids are registered here, and then
							// registered again by the general check below, because none of them is
							// -1.
							if (bossEncountered && (
								num == 100021 || num == 100099 || num == 100098 || num == 100001
							)) {
								registerId(num);
							}

							// An id of -1 means there is nothing to register.
							if (num != -1) {
								registerId(num);
							}

							finishEvent(command14);
							advance();
							break;
						case 15:
							CommandEvent command15 = (CommandEvent) event;
							int eventId = command15.first;
							// The id is removed from registeredIds only if it is registered. This
							// relies on registeredIds holding "@id&". If it does not, start is -1
							// and substring throws.
							if (isRegistered(eventId + "")) {
								String marker = "@" + eventId + "&";
								int start = registeredIds.indexOf(marker, 0);
								int end = registeredIds.indexOf("&", start);
								String left = registeredIds.substring(0, start);
								String right = registeredIds.substring(end + 1, registeredIds.length());
								registeredIds = left + right;
							}

							finishEvent(command15);
							advance();
							break;
						case 16:
							CommandEvent command16 = (CommandEvent) event;
							pendingEvent = command16;
							openShop(true);
							break;
						case 17:
							CommandEvent command17 = (CommandEvent) event;
							int skillType = command17.first;
							int requiredLevel = command17.second;
							int trueEventId = command17.third;
							int falseEventId = command17.fourth;
							// The script is advanced before the branch list is started, so the
							// chosen list follows this event rather than replacing it.
							finishEvent(command17);
							advance();
							Vector eventList;
							if (player.hasSkillLevel(skillType, requiredLevel)) {
								eventList = findRecordAnywhere(trueEventId);
							} else {
								eventList = findRecordAnywhere(falseEventId);
							}

							start(eventList, firstBatchIndex, false, false);
							break;
						case 18:
							CommandEvent command18 = (CommandEvent) event;
							finishEvent(command18);
							advance();
							break;
						case 19:
							CommandEvent command19 = (CommandEvent) event;
							int creatureId = command19.first;
							creature = findActorById(creatureId);
							finishEvent(command19);
							advance();
							break;
						case 20:
							CommandEvent command20 = (CommandEvent) event;
							int walkerId = command20.first;
							// Direction 1 targets position minus distance, and direction 2 targets
							// position plus distance. Any other value leaves the target at 0. For
							// example, position 100, direction 1 and distance 30 give 70.
							byte walkDirection = (byte) command20.second;
							short distance = (short) command20.third;
							Actor actor = findActorById(walkerId);
							if (actor != null) {
								pendingEvent = command20;
								short targetX = 0;
								if (walkDirection == 1) {
									targetX = (short) (actor.posX - distance);
								} else if (walkDirection == 2) {
									targetX = (short) (actor.posX + distance);
								}

								// Actor id 0 is cast to Player and any other id to Boss. The actor
								// keeps the event as pendingEvent until it reaches targetX. The
								// script advances here only when the actor is missing.
								if (walkerId == 0) {
									Player walkingPlayer = (Player) actor;
									walkingPlayer.moving = true;
									if (walkDirection == 1) {
										walkingPlayer.moveLeft();
									} else if (walkDirection == 2) {
										walkingPlayer.moveRight();
									}

									walkingPlayer.targetX = targetX;
								} else {
									Boss walkingBoss = (Boss) actor;
									walkingBoss.moving = true;
									if (walkDirection == 1) {
										walkingBoss.moveLeft();
									} else if (walkDirection == 2) {
										walkingBoss.moveRight();
									}

									walkingBoss.targetX = targetX;
								}
							} else {
								finishEvent(command20);
								advance();
							}
							break;
						case 21:
							CommandEvent command21 = (CommandEvent) event;
							int placeId = command21.first;
							byte placeFacing = (byte) command21.second;
							short placeX = (short) command21.third;
							short placeY = (short) command21.fourth;
							Actor placedActor = findActorById(placeId);
							if (placedActor != null) {
								// The kind decides the cast: 0 is Player, 2 is Boss and 3 is
								// Enemy. For other kinds, the position and direction are
								// left unchanged.
								if (placedActor.kind == 0) {
									((Player) placedActor).setPosition(placeX, placeY);
									((Player) placedActor).setDirection(placeFacing);
								} else if (placedActor.kind == 2) {
									((Boss) placedActor).setPosition(placeX, placeY);
									((Boss) placedActor).setDirection(placeFacing);
								} else if (placedActor.kind == 3) {
									((Enemy) placedActor).setPosition(placeX, placeY);
									((Enemy) placedActor).setDirection(placeFacing);
								}
							}

							finishEvent(command21);
							advance();
							break;
						case 23:
							CommandEvent command23 = (CommandEvent) event;
							Actor.rank = (byte) command23.first;
							finishEvent(command23);
							advance();
							break;
						case 24:
							CommandEvent command24 = (CommandEvent) event;
							int deactivateId = command24.first;
							Actor deactivatedActor = findActorById(deactivateId);
							// This dereferences the result without a null check, so the actor id
							// has to resolve to an actor.
							deactivatedActor.setActive(false);
							if (deactivatedActor.kind == 3) {
								AudioPlayer.getInstance().play((byte) 2, true);
							}

							if (deactivatedActor.kind == 3) {
								Enemy.battleOn = false;
							}

							finishEvent(command24);
							advance();
							break;
						case 25:
							CommandEvent command25 = (CommandEvent) event;
							int bossId = command25.first;
							byte bossFacing = (byte) command25.second;
							short bossX = (short) command25.third;
							short bossY = (short) command25.fourth;
							// The new Boss goes into bosses first. Then the actor found by the
							// same id is activated, and it has to exist.
							Actor newBoss = new Boss((byte) 2, bossId, bossX, bossY);
							if (bossFacing == 1) {
								newBoss.faceLeft();
							} else if (bossFacing == 2) {
								newBoss.faceRight();
							}

							bosses.addElement(newBoss);
							Actor bossToActivate = findActorById(bossId);
							bossToActivate.setActive(true);
							finishEvent(command25);
							advance();
							break;
						case 26:
							CommandEvent command26 = (CommandEvent) event;
							int turnId = command26.first;
							byte turnDirection = (byte) command26.second;
							Actor turnedActor = findActorById(turnId);
							if (turnedActor != null) {
								if (turnId == 0) {
									if (turnDirection == 1) {
										((Player) turnedActor).moveLeft();
									} else if (turnDirection == 2) {
										((Player) turnedActor).moveRight();
									}
								} else if (turnDirection == 1) {
									((Boss) turnedActor).moveLeft();
								} else if (turnDirection == 2) {
									((Boss) turnedActor).moveRight();
								}
							}

							finishEvent(command26);
							advance();
							break;
						case 27:
							CommandEvent command27 = (CommandEvent) event;
							pendingEvent = command27;
							pushState(state);
							state = 26;
							waitSeconds = command27.first;
							// The start time is recorded so that state 26 can measure how long it
							// has been running.
							startTime = System.currentTimeMillis();
							break;
						case 28:
							CommandEvent command28 = (CommandEvent) event;
							int itemId = command28.first;
							int itemLevel = command28.second;
							Item newItem = new Item(itemId);
							newItem.level = (byte) itemLevel;
							player.addItem(newItem);
							finishEvent(command28);
							advance();
							break;
						case 29:
							CommandEvent command29 = (CommandEvent) event;
							int skill = command29.first;
							int skillLevel = command29.second;
							player.setSkillLevel(skill, skillLevel);
							finishEvent(command29);
							advance();
							break;
						case 30:
							CommandEvent command30 = (CommandEvent) event;
							int idToAdd = command30.first;
							if (idToAdd >= 0) {
								addId(idToAdd);
							}

							finishEvent(command30);
							advance();
							break;
						case 31:
							CommandEvent command31 = (CommandEvent) event;
							int idToRemove = command31.first;
							if (idToRemove >= 0) {
								removeId(idToRemove);
							}

							finishEvent(command31);
							advance();
							break;
						case 34:
							CommandEvent command34 = (CommandEvent) event;
							int enemyId = command34.first;
							byte startSide = (byte) command34.second;
							short startX = (short) command34.third;
							short startY = (short) command34.fourth;
							short speed = (short) command34.fifth;
							Enemy enemy = null;
							// A negative id creates no object. The image load runs only when an
							// object was added.
							if (enemyId >= 0) {
								enemy =  new Enemy((byte) 3, enemyId);
								enemies.addElement(enemy);
							}

							if (enemy != null) {
								enemy.setPosition(startX, startY);
								enemy.setSpeed(speed);
								if (startSide == 1) {
									enemy.faceLeft();
								} else if (startSide == 2) {
									enemy.faceRight();
								}

								Images.load();
							}

							finishEvent(command34);
							advance();
							break;
						case 35:
							CommandEvent command35 = (CommandEvent) event;
							int fightEnemyId = command35.first;
							Enemy fightEnemy = findEnemyById(fightEnemyId);
							if (fightEnemy != null && fightEnemy.remaining > 0) {
								fightEnemy.fighting = true;
								Enemy.battleOn = true;
								System.currentTimeMillis();
							}

							finishEvent(command35);
							advance();
							break;
						case 36:
							CommandEvent command36 = (CommandEvent) event;
							int checkedEnemyId = command36.first;
							int beatenEventId = command36.second;
							int unbeatenEventId = command36.third;
							finishEvent(command36);
							advance();
							Vector enemyEventList = null;
							Actor checkedEnemy = findEnemyById(checkedEnemyId);
							if (checkedEnemy != null) {
								// levels is indexed by actorId minus 6, so this event assumes the
								// enemy's actorId is 6 or higher.
								if (Enemy.remainingById[checkedEnemy.actorId - 6] == 0) {
									enemyEventList = findRecordAnywhere(beatenEventId);
								} else {
									enemyEventList = findRecordAnywhere(unbeatenEventId);
								}

								start(enemyEventList, firstBatchIndex, false, false);
							}
							break;
						case 37:
							CommandEvent command37 = (CommandEvent) event;
							Travel.openDoor((short) command37.first, (short) command37.second, (short) command37.third);
							finishEvent(command37);
							advance();
							break;
						case 38:
							CommandEvent command38 = (CommandEvent) event;
							Travel.closeDoor((short) command38.first, (short) command38.second, (short) command38.third);
							finishEvent(command38);
							advance();
							break;
						case 41:
							CommandEvent command41 = (CommandEvent) event;
							pendingEvent = command41;
							boolean start = command41.flag;
							if (start) {
								letterboxOn = start;
								letterboxGrowing = true;
								// Letterbox height starts at 0, and the pivot starts at twice the
								// display unit.
								letterboxHeight = 0;
								letterboxTarget = (short) (Display.fontHeight << 1);
							} else {
								letterboxGrowing = false;
							}
							break;
						case 44:
							CommandEvent command44 = (CommandEvent) event;
							pendingEvent = command44;
							String animPath = command44.text;
							// pendingEvent was just assigned, so this check is always true here.
							if (pendingEvent != null) {
								pushState(state);
							}

							sceneAnim = new Animation(animPath);
							sceneAnimAction = (short) command44.first;
							sceneAnimFrame = 0;
							sceneAnimX = (short) command44.second;
							sceneAnimY = (short) command44.third;
							state = 30;
							break;
						case 45:
							CommandEvent command45 = (CommandEvent) event;
							drawBackground = command45.flag;
							finishEvent(command45);
							advance();
							break;
						case 47:
							CommandEvent command47 = (CommandEvent) event;
							pendingEvent = command47;
							waitTicks = (short) command47.first;
							pushState(state);
							state = 19;
							break;
						case 48:
							CommandEvent command48 = (CommandEvent) event;
							pendingEvent = command48;
							writeSave();
							showMessageBox("游戏已保存", false, false, (byte) 1);
							break;
						case 49:
							CommandEvent command49 = (CommandEvent) event;
							String content = "";
							if (command49.text != null) {
								content = command49.text;
							}

							// Help text uses a narrower wrap margin (20) than dialogs (24). It
							// starts one and a half units above the bottom of the screen. For
							// example, with unit 16 and height 320, y is 296.
							endingLines = Draw.wrapText(content, Display.font, Display.screenWidth - 20, false);
							endingTextY = (short) (Display.screenHeight - Display.fontHeight - (Display.fontHeight >> 1));
							state = 31;
							keepOnEnd = false;
							clearOnEnd = false;
							// Case 13 sets runningRecord to null; then there is nothing to clear.
							if (runningRecord != null) {
								runningRecord.removeAllElements();
							}
							break;
						case 50:
							CommandEvent command50 = (CommandEvent) event;
							int costType = command50.first;
							int fallbackEventId = command50.second;
							int successEventId = command50.third;
							int rewardEventId = command50.fourth;
							String novelName = command50.text;
							finishEvent(command50);
							advance();
							// The event's text replaces the last entry of Links.names before the
							// purchase is tried.
							Links.names[Links.names.length - 1] = novelName;
							// Once bossEncountered is true, this event only advances. A successful
							// purchase also applies SaveGame to the player, then runs the success
							// record from the fallback chapter. A failed purchase runs the reward
							// record instead.
							if (!bossEncountered) {
								bossEncountered = tryPurchase((byte) 4, costType);
								Chapter combatEvent = getChapterById(fallbackEventId);
								int resolvedEventId;
								if (bossEncountered) {
									resolvedEventId = successEventId;
									SaveGame.apply(player);
								} else {
									resolvedEventId = rewardEventId;
								}

								if (combatEvent != null) {
									start(findRecordById(combatEvent.events, resolvedEventId), firstBatchIndex, false, false);
								}
							}
							break;
						case 51:
							CommandEvent command51 = (CommandEvent) event;
							int stopEnemyId = command51.first;
							Enemy stoppedEnemy = findEnemyById(stopEnemyId);
							if (stoppedEnemy != null) {
								stoppedEnemy.fighting = false;
								Enemy.battleOn = false;
								System.currentTimeMillis();
							}

							finishEvent(command51);
							advance();
							break;
						case 52:
							CommandEvent command52 = (CommandEvent) event;
							pendingEvent = command52;
							String backgroundUrl = command52.text;
							String caption52 = command52.caption;
							pushState(state);
							Display.setInputLocked(false);
							// The literal string "null" means no background image. A Java null
							// text would throw here.
							if (!backgroundUrl.equals("null")) {
								storyImage = Draw.loadImage(storyImage, backgroundUrl);
							} else {
								storyImage = null;
							}

							storyLines = Draw.wrapText(caption52, Display.font, Display.screenWidth - Display.charWidth, false);
							storyTextY = (short) (Display.screenHeight - Display.fontHeight);
							// This uses the same guard as state 22, so that chaining into state 37
							// keeps the earlier return state.
							if (lastState != 37) {
								lastState = state;
							}

							state = 37;
							finishEvent(command52);
							break;
						case 101:
							CommandEvent command101 = (CommandEvent) event;
							Travel.theme = (byte) command101.first;
							finishEvent(command101);
							advance();
							break;
						case 102:
							CommandEvent command102 = (CommandEvent) event;
							pendingEvent = command102;
							active = true;
							player.setAction((byte) 18);
							player.mode = 3;
							break;
						case 103:
							CommandEvent command103 = (CommandEvent) event;
							int monsterType = command103.first;
							byte monsterSide = (byte) command103.second;
							short monsterX = (short) command103.third;
							short monsterY = (short) command103.fourth;
							short monsterLevel = (short) command103.fifth;
							boolean monsterFacesLeft = false;
							// Direction 1 flips the weapon. Any other value leaves it unflipped.
							if (monsterSide == 1) {
								monsterFacesLeft = true;
							} else if (monsterSide == 2) {
								monsterFacesLeft = false;
							}

							short[] noItemIds = new short[0];
							Actor monster = new Monster((byte) 1, monsterType, monsterLevel, -1, noItemIds);
							monster.setFacingLeft(monsterFacesLeft);
							monster.setPosition(monsterX, monsterY);
							if (actors == null) {
								actors = new Vector();
							}

							actors.addElement(monster);
							finishEvent(command103);
							advance();
							break;
						case 108:
							CommandEvent command108 = (CommandEvent) event;
							byte cheatIndex = (byte) command108.first;
							// Out-of-range indexes are ignored. Only indexes 0 to 3 have a
							// message, so a larger valid index shows an empty one.
							if (cheatIndex >= 0 && cheatIndex < player.skillEnabled.length) {
								player.skillEnabled[cheatIndex] = true;
								String message = "";
								switch (cheatIndex) {
									case 0:
										message = "降龙天雷棍开启";
										break;
									case 1:
										message = "龙卷旋风棍开启";
										break;
									case 2:
										message = "七十二变已开启";
										break;
									case 3:
										message = "火眼金睛已开启";
								}

								showMessageBox(message, false, false, (byte) 1);
							}

							finishEvent(command108);
							advance();
							break;
						case 109:
							CommandEvent command109 = (CommandEvent) event;
							byte disabledCheatIndex = (byte) command109.first;
							if (disabledCheatIndex >= 0 && disabledCheatIndex < player.skillEnabled.length) {
								player.skillEnabled[disabledCheatIndex] = false;
							}

							finishEvent(command109);
							advance();
							break;
						case 110:
							CommandEvent command110 = (CommandEvent) event;
							player.autoFight = command110.flag;
							Effect.add(new Effect((byte) 10, player.posX, (short) player.bonus.y, "获得如意金箍棒"));

							finishEvent(command110);
							advance();
							break;
						case 200:
							CommandEvent command200 = (CommandEvent) event;
							pendingEvent = command200;
							overlayVisible = true;
							cellLevels = new short[2];
							// This case neither applies nor advances: the script waits until a key
							// closes the overlay (update calls hideOverlay).
							Display.setInputLocked(false);
					}
				}
			}
		}
	}


    private void endScrollText() {
        storyImage = null;
        storyLines = null;
        Display.setInputLocked(true);
        // The state must be popped before advance so the screen resumes in the state saved by
        // switchScreen. lastState is then set to -1, which differs from any state set in this
        // class, so the next comparison counts as changed.
        popState();
        advance();
        lastState = -1;
    }

    private static void switchScreen(boolean fadeIn, boolean fadeOut) {
        // The current state is saved before being replaced by 20, so popState can later restore
        // it.
        pushState(state);
        state = 20;
        FadeOverlay.start(fadeIn, fadeOut);
    }

    public final void refreshScreen() {
        popState();
        finishEvent(pendingEvent);
        advance();
    }

    public static Enemy findEnemyById(int id) {
        // Negative ids never match and return null without scanning.
        if (id < 0) {
            return null;
        }
        byte count = (byte) enemies.size();
        for (byte index = 0; index < count; index++) {
            Enemy enemy;
            // Returns the first match only, so a duplicate id is found at its earliest position.
            // The loop count is a byte, so more than 127 enemies would wrap to a negative count
            // and no element would be searched.
            if ((enemy = (Enemy) enemies.elementAt(index)).actorId == id) {
                return enemy;
            }
        }
        return null;
    }

    private static void clearEnemies() {
        if (enemies != null && enemies.size() > 0) {
            int size;
            // Unreachable when the outer check passed. Together with the outer check, an empty or
            // null enemies vector skips all cleanup below, including clearing the effect sheet and
            // frames.
            if ((size = enemies.size()) <= 0) {
                return;
            }
            for (int index = 0; index < size; index++) {
                ((Enemy) enemies.elementAt(index)).release();
            }
            enemies.removeAllElements();
            Images.effectSheet = null;
            // Every frame slot is nulled before the array itself is dropped, so a caller still
            // holding the array reference cannot keep the frames alive.
            for (byte index = 0; index < Images.effectFrames.length; index++) {
                Images.effectFrames[index] = null;
            }
            Images.effectFrames = null;
            System.gc();
            return;
        }
    }

    public final void resume() {
        // Repeated calls do nothing once the flag has been cleared. When Camera.mode is 2, the
        // player status is left untouched.
        if (!active) {
            return;
        }
        active = false;
        if (Camera.mode != 2) {
            player.setStatus((byte) 0);
        }
        finishEvent(pendingEvent);
        advance();
    }

    public final void hideOverlay() {
        Display.setInputLocked(true);
        overlayVisible = false;
        finishEvent(pendingEvent);
        advance();
    }

    public static void clearHistory() {
        cutsceneQueue.removeAllElements();
        coinsA = 0;
        coinsB = 0;
    }

    // Grants the bought item once its payment check passes and saves the player
    private static boolean tryPurchase(byte type, int id) {
        boolean purchased = false;
        switch (type) {
            case 0:
                // A success message is shown only when the check passes and the flag is still
                // unset, so a repeated purchase of an owned item falls through to the failure
                // message.
                if (Links.checkA(id) && !player.boughtA) {
                    purchased = true;
                    player.boughtA = true;
                    SaveGame.save(player);
                    showMessageBox("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 1:
                if (Links.checkB(id) && !player.doubleGold) {
                    purchased = true;
                    player.doubleGold = true;
                    SaveGame.save(player);
                    showMessageBox("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 2:
                if (Links.checkC(id)) {
                    purchased = true;
                    // Both coin totals move together, so coinsA and coinsB track only what was
                    // bought since the last clearHistory or release. The player points
                    // keep the lifetime total.
                    coinsB += 20000;
                    player.soul += 20000;
                    SaveGame.save(player);
                    showMessageBox("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 3:
                if (Links.checkD(id)) {
                    purchased = true;
                    coinsA += 20000;
                    player.gold += 20000;
                    SaveGame.save(player);
                    showMessageBox("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 4:
                // Type 4 only reports the check result. It grants nothing, does not save and shows
                // no success message.
                if (Links.checkF(id)) {
                    purchased = true;
                }
                break;
            case 5:
                if (Links.checkE(id)) {
                    purchased = true;
                    // One Item(6) is added and stats are refreshed and recalculated before the two
                    // Item(0) extras are added, so the extras come after the recalculation. Each
                    // gem's kind is queued as a string for the cutscene queue.
                    Item gem = new Item(6);
                    player.addItem(gem);
                    cutsceneQueue.addElement(new StringBuffer().append(gem.type).toString());
                    player.refreshStats();
                    player.recalcStats();
                    for (byte index = 0; index < 2; index++) {
                        Item extraGem = new Item(0);
                        player.addItem(extraGem);
                        cutsceneQueue.addElement(new StringBuffer().append(extraGem.type).toString());
                    }
                    // Saving happens after every gem has been added, so the saved data holds all
                    // three gems.
                    SaveGame.save(player);
                    showMessageBox("\u4f7f\u7528\u4e5d\u8f6c\u8fd8\u9b42\u4e39\uff0c\u6ee1\u72b6\u6001\u590d\u6d3b\u3002", false,
                            false, (byte) 1);
                }
                break;
            default:
                break;
        }
        // Every type that fails its check shows the failure message, and so does an unknown type.
        // Types 0 to 3 have already called closeMessage by then, while types 4 and 5 have not.
        if (!purchased) {
            showMessageBox("\u4fe1\u606f\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u53d1\u9001\u3002", false, false, (byte) 1);
        }
        return purchased;
    }

    public final void release() {
        Animation.release(SplashScreen.animation);
        SplashScreen.animation = null;
        // The camera is released before its reference is dropped. After this method runs, camera
        // and player are null, so any method here that uses them must not run until they are set
        // again.
        camera.release();
        camera = null;
        board = null;
        // Each of these animations is released before its field is nulled. This same
        // release-then-null order is kept for every animation-backed image below.
        Animation.release(player.bag);
        player.bag = null;
        Animation.release(player.equipment);
        player.equipment = null;
        Animation.release(player.skillAnim);
        player.skillAnim = null;
        player.extra = null;
        // The bag, equipment and skills are nulled before this collection so the player's large
        // resources can be freed in stages ahead of the image teardown.
        System.gc();
        player = null;
        System.gc();
        System.gc();
        Images.release();
        ItemTable.gemTable = null;
        // The icon slots are emptied first, and the arrays themselves are nulled only after both
        // loops, because the second loop still reads ItemCategory.equipModels.length.
        for (int i = 0; i < ItemCategory.icons.length; i++) {
            ItemCategory.icons[i] = null;
        }
        for (int i = 0; i < ItemCategory.equipModels.length; i++) {
            Animation.release(ItemCategory.equipModels[i]);
            ItemCategory.equipModels[i] = null;
        }
        ItemCategory.equipModels = null;
        ItemCategory.icons = null;
        ItemTable.itemTable = null;
        creature = null;
        stateStack.removeAllElements();
        chapters.removeAllElements();
        Actor.clearAll();
        bosses.removeAllElements();
        clearDrops();
        clearEnemies();
        Enemy.reset();
        bossEventList.removeAllElements();
        registeredIds = "";
        Monster.clearAll();
        mapMonsters = null;
        actors.removeAllElements();
        Projectile.releaseAnimations();
        // Only the loader images are released and nulled. The caches array and its entries are
        // kept.
        int length = AnimationCache.caches.length;
        for (int i = 0; i < length; i++) {
            Animation.release(AnimationCache.caches[i].animation);
            AnimationCache.caches[i].animation = null;
        }
        decorations = null;
        buffList = null;
        releaseLocalResources();
        SceneCache.clear();
        // This repeats clearHistory inline, so the coin totals and cutscene queue restart empty on
        // the next session.
        cutsceneQueue.removeAllElements();
        coinsA = 0;
        coinsB = 0;
        System.gc();
    }

    /**
     * Drops this screen's own images, texts and script references when the game is left.
     */
    private void releaseLocalResources() {
        speakerPortrait = null;
        storyImage = null;
        Animation.release(sceneAnim);
        sceneAnim = null;
        pageLists = null;
        helpLines = null;
        endingLines = null;
        creditLines = null;
        captionLines = null;
        lines = null;
        animQueue.removeAllElements();
        pendingEvent = null;
        runningRecord = null;
        currentBatch = null;
    }
}
