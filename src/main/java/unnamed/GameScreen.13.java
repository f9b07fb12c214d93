package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Drawable {
    public static GameScreen instance;
    private static Camera camera;
    public static PlayerData player;
    public static Item creature;
    private static boolean clearOnEnd;
    public static byte state;
    private static byte lastState;
    private static Vector cachedSprites = new Vector();
    public static Vector items = new Vector();
    public static Vector monsters = new Vector();
    public static Vector effects = new Vector();
    public static Vector bossEventList = new Vector();
    public static String message = "";
    public static short stage;
    public static Slot[] groups;
    public static Vector actors = new Vector();
    public static Vector items2;
    public static Vector buffList;

    public GameEvent activeMenu;
    private Vector choices;
    private short delay;

    private static Board board;
    private short frameCount;

    private static byte mode;
    public static short cameraY2;
    private Image background2;
    private String[] cursorLabels;
    public boolean active;
    public boolean visible;
    public static Vector cutsceneQueue = new Vector();
    public static int coinsA;
    public static int coinsB;

    private void reset2() {
        background2 = null;
        cursorLabels = null;
        Display.setLocked(true);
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
        showOptions(activeMenu);
        advance();
    }

    public static AudioSettings findObjectById(int id) {
        // Negative ids never match and return null without scanning.
        if (id < 0) {
            return null;
        }
        byte count = (byte) effects.size();
        for (byte index = 0; index < count; index++) {
            AudioSettings audio;
            // Returns the first match only, so a duplicate id is found at its earliest position.
            // The loop count is a byte, so more than 127 effects would wrap to a negative count
            // and no element would be searched.
            if ((audio = (AudioSettings) effects.elementAt(index)).id == id) {
                return audio;
            }
        }
        return null;
    }

    private static void clearObjects() {
        if (effects != null && effects.size() > 0) {
            int size;
            // Unreachable when the outer check passed. Together with the outer check, an empty or
            // null effects vector skips all cleanup below, including clearing the effect sheet and
            // frames.
            if ((size = effects.size()) <= 0) {
                return;
            }
            for (int index = 0; index < size; index++) {
                AudioSettings audio;
                (audio = (AudioSettings) effects.elementAt(index)).release();
            }
            effects.removeAllElements();
            GameImages.effectSheet = null;
            // Every frame slot is nulled before the array itself is dropped, so a caller still
            // holding the array reference cannot keep the frames alive.
            for (byte index = 0; index < GameImages.effectFrames.length; index++) {
                GameImages.effectFrames[index] = null;
            }
            GameImages.effectFrames = null;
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
        showOptions(activeMenu);
        advance();
    }

    public final void hideOverlay() {
        Display.setLocked(true);
        visible = false;
        showOptions(activeMenu);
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
                    Rules.save(player);
                    showMessage("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 1:
                if (Links.checkB(id) && !player.boughtB) {
                    purchased = true;
                    player.boughtB = true;
                    Rules.save(player);
                    showMessage("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 2:
                if (Links.checkC(id)) {
                    purchased = true;
                    // Both coin totals move together, so coinsA and coinsB track only what was
                    // bought since the last clearHistory or releaseResources. The player points
                    // keep the lifetime total.
                    coinsB += 20000;
                    player.pointsB += 20000;
                    Rules.save(player);
                    showMessage("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
                }
                closeMessage();
                break;
            case 3:
                if (Links.checkD(id)) {
                    purchased = true;
                    coinsA += 20000;
                    player.pointsA += 20000;
                    Rules.save(player);
                    showMessage("\u8d2d\u4e70\u6210\u529f\u3002\u5df2\u81ea\u52a8\u4fdd\u5b58", false, false, (byte) 1);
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
                    // One Gem(6) is added and stats are refreshed and recalculated before the two
                    // Gem(0) extras are added, so the extras come after the recalculation. Each
                    // gem's kind is queued as a string for the cutscene queue.
                    Gem gem = new Gem(6);
                    player.addGem(gem);
                    cutsceneQueue.addElement(new StringBuffer().append(gem.kind).toString());
                    player.refreshStats();
                    player.recalcStats();
                    for (byte index = 0; index < 2; index++) {
                        Gem extraGem = new Gem(0);
                        player.addGem(extraGem);
                        cutsceneQueue.addElement(new StringBuffer().append(extraGem.kind).toString());
                    }
                    // Saving happens after every gem has been added, so the saved data holds all
                    // three gems.
                    Rules.save(player);
                    showMessage("\u4f7f\u7528\u4e5d\u8f6c\u8fd8\u9b42\u4e39\uff0c\u6ee1\u72b6\u6001\u590d\u6d3b\u3002", false,
                            false, (byte) 1);
                }
                break;
            default:
                break;
        }
        // Every type that fails its check shows the failure message, and so does an unknown type.
        // Types 0 to 3 have already called closeMessage by then, while types 4 and 5 have not.
        if (!purchased) {
            showMessage("\u4fe1\u606f\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u53d1\u9001\u3002", false, false, (byte) 1);
        }
        return purchased;
    }

    public final void releaseResources() {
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
        Animation.release(player.skills);
        player.skills = null;
        player.extra = null;
        // The bag, equipment and skills are nulled before this collection so the player's large
        // resources can be freed in stages ahead of the image teardown.
        System.gc();
        player = null;
        GameImages.imageS = null;
        GameImages.imageT = null;
        GameImages.imageU = null;
        GameImages.imageV = null;
        GameImages.imageW = null;
        GameImages.imageAb = null;
        GameImages.imageAc = null;
        GameImages.imageAd = null;
        GameImages.imageAe = null;
        GameImages.imageAf = null;
        Animation.release(GameImages.imageAr);
        GameImages.imageAr = null;
        Animation.release(GameImages.imageAa);
        GameImages.imageAa = null;
        GameImages.imageC = null;
        GameImages.imageD = null;
        GameImages.imageE = null;
        GameImages.imageB = null;
        GameImages.imageF = null;
        GameImages.imageG = null;
        GameImages.imageH = null;
        GameImages.imageI = null;
        GameImages.imageJ = null;
        GameImages.imageK = null;
        GameImages.imageL = null;
        GameImages.imageM = null;
        GameImages.imageN = null;
        GameImages.imageO = null;
        GameImages.imageP[0] = null;
        GameImages.imageP[1] = null;
        GameImages.imageQ = null;
        GameImages.imageR = null;
        GameImages.imageAh = null;
        GameImages.imageAi = null;
        GameImages.imageAj = null;
        GameImages.imageAk = null;
        GameImages.imageAl = null;
        GameImages.imageAm = null;
        GameImages.imageAn = null;
        GameImages.imageAo = null;
        GameImages.imageAp = null;
        GameImages.imageAq = null;
        Animation.release(GameImages.imageAs);
        GameImages.imageAs = null;
        Animation.release(GameImages.imageAt);
        GameImages.imageAt = null;
        Animation.release(GameImages.imageAu);
        GameImages.imageAu = null;
        Animation.release(GameImages.imageAv);
        GameImages.imageAv = null;
        Animation.release(GameImages.imageAw);
        GameImages.imageAw = null;
        Animation.release(GameImages.imageAx);
        GameImages.imageAx = null;
        Animation.release(GameImages.imageAy);
        GameImages.imageAy = null;
        Animation.release(GameImages.imageAz);
        GameImages.imageAz = null;
        Animation.release(GameImages.imageAA);
        GameImages.imageAA = null;
        System.gc();
        GameImages.imageAB = null;
        GameImages.imageAC = null;
        GameImages.imageAD = null;
        GameImages.imageAF = null;
        GameImages.imageAH = null;
        GameImages.imageAE = null;
        GameImages.imageAG = null;
        System.gc();
        GameImages.release();
        GemTable.gemTable = null;
        // The icon slots are emptied first, and the arrays themselves are nulled only after both
        // loops, because the second loop still reads iconImages.length.
        for (int i = 0; i < IconSet.icons.length; i++) {
            IconSet.icons[i] = null;
        }
        for (int i = 0; i < IconSet.iconImages.length; i++) {
            Animation.release(IconSet.iconImages[i]);
            IconSet.iconImages[i] = null;
        }
        IconSet.iconImages = null;
        IconSet.icons = null;
        GemTable.itemTable = null;
        creature = null;
        cachedSprites.removeAllElements();
        items.removeAllElements();
        Item.clear();
        monsters.removeAllElements();
        clearEffects();
        clearObjects();
        AudioSettings.reset();
        bossEventList.removeAllElements();
        message = "";
        Slot.clearAll();
        groups = null;
        actors.removeAllElements();
        Actor2.releaseAnimations();
        // Only the loader images are released and nulled. The loaders array and its entries are
        // kept.
        int length = ImageLoader.loaders.length;
        for (int i = 0; i < length; i++) {
            Animation.release(ImageLoader.loaders[i].image);
            ImageLoader.loaders[i].image = null;
        }
        items2 = null;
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
}
