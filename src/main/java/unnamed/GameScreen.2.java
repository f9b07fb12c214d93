package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Page {
    public static GameScreen instance;
    private static Vector cachedSprites = new Vector();
    public static byte state;
    public static Vector items = new Vector();
    public static Vector monsters = new Vector();
    public static Vector buttons = new Vector();
    private static Vector effectQueue = new Vector();
    public static String message = "";
    public GameEvent activeMenu;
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
    private Gem currentDialog;
    private Item target;
    private byte alpha;
    private String[] lines;
    private Image background;
    public static PlayerData player;
    private byte optionOffset;
    private static byte actionState;
    private static int cursor2;
    private static int scrollOffset;
    private static short lastKey;
    public static short cameraY2;
    public static String[] mapNames2;
    private static byte chapter;
    public static boolean isPaused;
    public static boolean autoPlay;
    public static short cameraX;
    public static short cameraY;
    public short[] cellLevels;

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
        String aniText = Painter.readText("/provide/mapspriteAni.txt");
        if (aniText != null && !aniText.equals("")) {
            count = Integer.parseInt(Painter.getValue(aniText, "@count", "\r\n"));
            SpriteAnimation.all = new SpriteAnimation[count];
            int i = 0;
            int lineEnd = 0;
            while (i < count) {
                int start = aniText.indexOf("@spriteAni", lineEnd);
                lineEnd = aniText.indexOf("\r\n", start);
                // Skips the leading '@' of the record tag. The "@id" and "@aniPath" keys further
                // along the line are still found.
                String line = aniText.substring(start + 1, lineEnd);
                String idText = Painter.getValue(line, "@id", "|");
                int id = -1;
                if (idText != null && !idText.equals("")) {
                    id = Integer.parseInt(idText);
                }
                final String aniPath = Painter.getValue(line, "@aniPath", "|");
                SpriteAnimation.all[i] = new SpriteAnimation();
                SpriteAnimation.all[i].id = id;
                SpriteAnimation.all[i].path = aniPath;
                ++i;
            }
        }
        GameScreen.showLoading(2, false);
        GameScreen.showLoading(2, false);
        final String itemText = Painter.readText("/provide/item.txt");
        final int headerStart = itemText.indexOf("@count", 0);
        final int headerEnd = itemText.indexOf("\r\n", headerStart);
        final String header = itemText.substring(headerStart, headerEnd);
        final String countText = Painter.getValue(header, "@count", "|");
        int typeCount = 0;
        if (countText != null && !countText.equals("")) {
            typeCount = Integer.parseInt(countText);
        }
        // The header fields are all optional and default to 0, which gives empty arrays.
        GemTable.types = new IconSet[typeCount];
        final String iconCountText = Painter.getValue(header, "@countTypeItem", "|");
        int iconCount = 0;
        if (iconCountText != null && !iconCountText.equals("")) {
            iconCount = Integer.parseInt(iconCountText);
        }
        IconSet.icons = new Image[iconCount];
        final String equipCountText = Painter.getValue(header, "@countTypyEquip", "|");
        int equipCount = 0;
        if (equipCountText != null && !equipCountText.equals("")) {
            equipCount = Integer.parseInt(equipCountText);
        }
        IconSet.equipModels = new ListModel[equipCount];
        int typeLineEnd = headerEnd;
        // Each type header line is followed directly by its itemCount item lines. The item cursor
        // then starts from the type line's end, and the next type search starts from typeLineEnd
        // again. The next "@itemType" search therefore also scans past the item lines.
        for (int i = 0; i < typeCount; ++i) {
            final int typeStart = itemText.indexOf("@itemType", typeLineEnd);
            typeLineEnd = itemText.indexOf("\r\n", typeStart);
            final String typeLine = itemText.substring(typeStart, typeLineEnd);
            final String typeText = Painter.getValue(typeLine, "@type", "|");
            int type = -1;
            if (typeText != null && !typeText.equals("")) {
                type = Integer.parseInt(typeText);
            }
            final String typeName = Painter.getValue(typeLine, "@name", "|");
            final String equipText = Painter.getValue(typeLine, "@isE", "|");
            boolean equip = false;
            if (equipText != null && !equipText.equals("") && equipText.equals("true")) {
                equip = true;
            }
            final String itemCountText = Painter.getValue(typeLine, "@itemCount", "|");
            int itemCount = 0;
            if (itemCountText != null && !itemCountText.equals("")) {
                itemCount = Integer.parseInt(itemCountText);
            }
            final String itemPath = Painter.getValue(typeLine, "@itemPath", "|");
            GemTable.types[i] = new IconSet();
            GemTable.types[i].equip = equip;
            GemTable.types[i].path = itemPath;
            GemTable.types[i].gems = new Gem[itemCount];
            int lineEnd = typeLineEnd;
            for (int j = 0; j < itemCount; ++j) {
                // The trailing '|' keeps this search from matching "@itemType" lines.
                final int itemStart = itemText.indexOf("@item|", lineEnd);
                lineEnd = itemText.indexOf("\r\n", itemStart);
                final String line = itemText.substring(itemStart, lineEnd);
                final String idText = Painter.getValue(line, "@id", "|");
                int id = -1;
                if (idText != null && !idText.equals("")) {
                    id = Integer.parseInt(idText);
                }
                final String shopText = Painter.getValue(line, "@isShop", "|");
                boolean inShop = false;
                if (shopText != null && !shopText.equals("") && shopText.equals("true")) {
                    inShop = true;
                }
                final String dropText = Painter.getValue(line, "@isDrop", "|");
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
                final String attText = Painter.getValue(line, "@att", "|");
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
                final String seqText = Painter.getValue(line, "@itemSeq", "|");
                int seq = 0;
                if (seqText != null && !seqText.equals("")) {
                    seq = Integer.parseInt(seqText);
                }
                final String redText = Painter.getValue(line, "@r", "|");
                int red = 0;
                if (redText != null && !redText.equals("")) {
                    red = Integer.parseInt(redText);
                }
                final String greenText = Painter.getValue(line, "@g", "|");
                int green = 0;
                if (greenText != null && !greenText.equals("")) {
                    green = Integer.parseInt(greenText);
                }
                final String blueText = Painter.getValue(line, "@b", "|");
                int blue = 0;
                if (blueText != null && !blueText.equals("")) {
                    blue = Integer.parseInt(blueText);
                }
                final String buyText = Painter.getValue(line, "@priceIn", "|");
                int buyPrice = 0;
                if (buyText != null && !buyText.equals("")) {
                    buyPrice = Integer.parseInt(buyText);
                }
                final String sellText = Painter.getValue(line, "@priceOut", "|");
                int sellPrice = 0;
                if (sellText != null && !sellText.equals("")) {
                    sellPrice = Integer.parseInt(sellText);
                }
                final String inlayText = Painter.getValue(line, "@inlay", "|");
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
                final String inlayTypeText = Painter.getValue(line, "@inlayType", "|");
                int inlayType = 0;
                if (inlayTypeText != null && !inlayTypeText.equals("")) {
                    inlayType = Integer.parseInt(inlayTypeText);
                }
                final String levelText = Painter.getValue(line, "@itemLv", "|");
                byte level = 0;
                if (levelText != null && !levelText.equals("")) {
                    // Narrowed by casting, so values outside the byte range wrap instead of being
                    // rejected.
                    level = (byte)Integer.parseInt(levelText);
                }
                final String effectText = Painter.getValue(line, "@itemEffect", "|");
                short effect = 0;
                if (effectText != null && !effectText.equals("")) {
                    effect = (short)Integer.parseInt(effectText);
                }
                final String name = Painter.getValue(line, "@name", "|");
                final String intro = Painter.getValue(line, "@intro", "|");
                GemTable.types[i].gems[j] = new Gem();
                GemTable.types[i].gems[j].type = type;
                GemTable.types[i].gems[j].id = id;
                GemTable.types[i].gems[j].inShop = inShop;
                GemTable.types[i].gems[j].seq = (byte)seq;
                GemTable.types[i].gems[j].red = (short)red;
                GemTable.types[i].gems[j].green = (short)green;
                GemTable.types[i].gems[j].blue = (short)blue;
                GemTable.types[i].gems[j].attributes = attributes;
                GemTable.types[i].gems[j].buyPrice = buyPrice;
                GemTable.types[i].gems[j].sellPrice = sellPrice;
                GemTable.types[i].gems[j].inlayable = inlayable;
                GemTable.types[i].gems[j].inlayType = (byte)inlayType;
                GemTable.types[i].gems[j].level = level;
                GemTable.types[i].gems[j].effect = effect;
                GemTable.types[i].gems[j].name = name;
                GemTable.types[i].gems[j].intro = intro;
            }
        }
        GameScreen.showLoading(2, false);
        GameScreen.showLoading(2, false);
        Item.loadData();
        GameScreen.showLoading(2, false);
        Item.loadExtras();
        GameScreen.showLoading(2, false);
        final String stageText = Painter.readText("/provide/stage.txt");
        final String mapCountText = Painter.getValue(stageText, "@count", "\r\n");
        int mapCount = 0;
        int mapLineEnd = 0;
        if (mapCountText != null && !mapCountText.equals("")) {
            mapCount = Integer.parseInt(mapCountText);
        }
        Roster.maps = new Roster[mapCount];
        // mapStates mirrors maps one-to-one but copies only each door's open flag. It is the part
        // that can change at run time, while maps keeps the static door data.
        Roster.mapStates = new Roster[mapCount];
        for (short m = 0; m < mapCount; ++m) {
            final int mapStart = stageText.indexOf("@map|", mapLineEnd);
            mapLineEnd = stageText.indexOf("\r\n", mapStart);
            final String mapLine = stageText.substring(mapStart + 1, mapLineEnd);
            final String mapIdText = Painter.getValue(mapLine, "@mapId", "|");
            short mapId = -1;
            if (mapIdText != null && !mapIdText.equals("")) {
                mapId = Short.parseShort(mapIdText);
            }
            final String doorCountText = Painter.getValue(mapLine, "@doorCount", "|");
            short doorCount = 0;
            if (doorCountText != null && !doorCountText.equals("")) {
                doorCount = Short.parseShort(doorCountText);
            }
            Roster.maps[m] = new Roster();
            Roster.maps[m].mapId = mapId;
            Roster.maps[m].doors = new StageDoor[doorCount];
            Roster.mapStates[m] = new Roster();
            Roster.mapStates[m].mapId = mapId;
            Roster.mapStates[m].doorStates = new StageDoor[doorCount];
            int doorLineEnd = mapLineEnd;
            for (short d = 0; d < doorCount; ++d) {
                final int doorStart = stageText.indexOf("@stage|", doorLineEnd);
                doorLineEnd = stageText.indexOf("\r\n", doorStart);
                final String doorLine = stageText.substring(doorStart + 1, doorLineEnd);
                final String seqText = Painter.getValue(doorLine, "@seq", "|");
                byte seq = 0;
                if (seqText != null && !seqText.equals("")) {
                    seq = Byte.parseByte(seqText);
                }
                final String sceneText = Painter.getValue(doorLine, "@sceneId", "|");
                byte sceneId = -1;
                if (sceneText != null && !sceneText.equals("")) {
                    sceneId = Byte.parseByte(sceneText);
                }
                final String name = Painter.getValue(doorLine, "@name", "|");
                final String openText = Painter.getValue(doorLine, "@isOpen", "|");
                boolean open = false;
                if (openText != null && !openText.equals("") && openText.equals("true")) {
                    open = true;
                }
                final String sxText = Painter.getValue(doorLine, "@sx", "|");
                short startX = 0;
                if (sxText != null && !sxText.equals("")) {
                    startX = Short.parseShort(sxText);
                }
                final String syText = Painter.getValue(doorLine, "@sy", "|");
                short startY = 0;
                if (syText != null && !syText.equals("")) {
                    startY = Short.parseShort(syText);
                }
                // Inside a door line, "@mapId" is the destination map, not the map that owns the
                // door.
                final String targetText = Painter.getValue(doorLine, "@mapId", "|");
                short targetMapId = 0;
                if (targetText != null && !targetText.equals("")) {
                    targetMapId = Short.parseShort(targetText);
                }
                final String dirText = Painter.getValue(doorLine, "@destDir", "|");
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
                final String dxText = Painter.getValue(doorLine, "@dx", "|");
                short dx = 0;
                if (dxText != null && !dxText.equals("")) {
                    dx = Short.parseShort(dxText);
                }
                final String dyText = Painter.getValue(doorLine, "@dy", "|");
                short dy = 0;
                if (dyText != null && !dyText.equals("")) {
                    dy = Short.parseShort(dyText);
                }
                Roster.maps[m].doors[d] = new StageDoor();
                Roster.maps[m].doors[d].seq = seq;
                Roster.maps[m].doors[d].sceneId = sceneId;
                Roster.maps[m].doors[d].name = name;
                Roster.maps[m].doors[d].open = open;
                Roster.maps[m].doors[d].mapId = targetMapId;
                Roster.maps[m].doors[d].destDir = destDir;
                Roster.maps[m].doors[d].dx = dx;
                Roster.maps[m].doors[d].dy = dy;
                Roster.mapStates[m].doorStates[d] = new StageDoor();
                Roster.mapStates[m].doorStates[d].open = open;
            }
        }
        GameScreen.showLoading(2, false);
        final String monsterText = Painter.readText("/provide/monster.txt");
        final String monsterCountText = Painter.getValue(monsterText, "@count", "\r\n");
        if (monsterCountText != null && !monsterCountText.equals("")) {
            final int monsterCount = Integer.parseInt(monsterCountText);
            Slot.monsters = new MonsterInfo[monsterCount];
            int lineEnd = 0;
            for (int i = 0; i < monsterCount; ++i) {
                final int monsterStart = monsterText.indexOf("@mon|", lineEnd);
                lineEnd = monsterText.indexOf("\r\n", monsterStart);
                final String line = monsterText.substring(monsterStart, lineEnd);
                final String idText = Painter.getValue(line, "@mId", "|");
                int id = -1;
                if (idText != null && !idText.equals("")) {
                    id = Integer.parseInt(idText);
                }
                final String aniIdText = Painter.getValue(line, "@monAniId", "|");
                int aniId = -1;
                if (aniIdText != null && !aniIdText.equals("")) {
                    aniId = Integer.parseInt(aniIdText);
                }
                final String monsterName = Painter.getValue(line, "@name", "|");
                final String itemTypeText = Painter.getValue(line, "@itemType", "|");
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
                Slot.monsters[i] = new MonsterInfo();
                Slot.monsters[i].id = id;
                Slot.monsters[i].aniId = aniId;
            }
        }
        GameScreen.showLoading(2, false);
        Slot.init();
        GameScreen.showLoading(2, false);
        ConfigTable.load();
        GameScreen.showLoading(2, false);
        ScriptTable.load();
        GameScreen.showLoading(2, false);
    }

    /**
     * If the queue is null, it is recreated and this effect is dropped rather than queued.
     */
    public static void addEffect(final int n, final int n2, final short n3, final short n4, final int amount) {
        if (GameScreen.effectQueue == null) {
            GameScreen.effectQueue = new Vector();
            return;
        }
        final Effect3 effect = new Effect3(n, n2, n3, n4);
        // Only item 16 carries an amount. For other items the amount argument is ignored.
        if (effect.itemId == 16) {
            effect.amount = amount;
        }
        GameScreen.effectQueue.addElement(effect);
    }

    private static void clearEffects() {
        if (GameScreen.effectQueue != null && GameScreen.effectQueue.size() > 0) {
            GameScreen.effectQueue.removeAllElements();
        }
    }

    /**
     * Runs once per frame. Inactive effects are pruned first, and active ones fall, settle on
     * blocks and are picked up when they touch the player.
     */
    private static void updateEffects() {
        if (GameScreen.effectQueue != null && GameScreen.effectQueue.size() > 0) {
            int size = GameScreen.effectQueue.size();
            if (size <= 0) {
                return;
            }
            for (int i = 0; i < size; ++i) {
                final Effect3 effect = (Effect3)GameScreen.effectQueue.elementAt(i);
                if (!effect.active) {
                    // The index is stepped back after removal so the element shifted into slot i
                    // is not skipped, and the loop bound is refreshed.
                    GameScreen.effectQueue.removeElementAt(i--);
                    size = GameScreen.effectQueue.size();
                }
                else {
                    final PlayerData player = GameScreen.player;
                    if (effect.active) {
                        // the drop falls and is stopped by blocking tiles
                        final Effect3 falling = effect;
                        // Falls 15 units per update and never goes below Camera.groundY.
                        falling.y += 15;
                        if (effect.y > Camera.groundY) {
                            effect.y = Camera.groundY;
                        }
                        effect.bounds.setPosition(effect.x, effect.y);
                        final Rect bounds = effect.bounds;
                        // push keeps the most negative overlap, so the drop is lifted by the
                        // deepest block it has sunk into. Only block types 1 and 5 stop it. For
                        // example, a drop whose bottom is at 110 over a block at y 100 gives
                        // overlap -10 and is raised by 10. Since push starts at 0, positive
                        // overlaps never move it down.
                        int push = 0;
                        for (int length = Camera.blocks.length, b = 0; b < length; ++b) {
                            final Rect block = Camera.blocks[b];
                            final boolean hit = Painter.intersects(bounds, block);
                            int overlap = 0;
                            if (!hit) {
                                overlap = 0;
                            }
                            else if (block.type == 1 || block.type == 5) {
                                overlap = block.y - (bounds.y + bounds.height);
                            }
                            final int offset = overlap;
                            if (offset != 0) {
                                push = ((push > offset) ? offset : push);
                            }
                        }
                        final int correction = push;
                        if (push != 0) {
                            final Effect3 settled = effect;
                            settled.y += correction;
                            effect.bounds.setPosition(effect.x, effect.y);
                        }
                        // A pickup needs the drop's vertical midpoint below the level computed
                        // from footY and hitBox.height, its top no lower than footY, and an
                        // overlap with the player's hit box. Because '-' binds tighter than '>>',
                        // the middle term is (footY - height) / 2.
                        if (effect.bounds.y + (effect.bounds.height >> 1) > player.footY - player.hitBox.height >> 1 && effect.bounds.y <= player.footY && Painter.intersects(player.hitBox, effect.bounds)) {
                            effect.active = false;
                            String string = "获得" + GemTable.find(effect.itemId).name;
                            // item 16 is gold: doubled when active, plus the equipped item's bonus
                            if (effect.itemId == 16) {
                                if (player.equippedId != -1) {
                                    if (player.doubleGold) {
                                        string = string + ((effect.amount << 1) + GemTable.find(player.equippedId).attributes[7]);
                                    }
                                    else {
                                        string = string + (effect.amount + GemTable.find(player.equippedId).attributes[7]);
                                    }
                                }
                                else if (player.doubleGold) {
                                    string = string + (effect.amount << 1);
                                }
                                else {
                                    string = string + effect.amount;
                                }
                            }
                            GameScreen.instance.pushMessage(string);
                            if (effect.itemId == 16) {
                                if (player.equippedId != -1) {
                                    if (player.doubleGold) {
                                        player.addGold((effect.amount << 1) + GemTable.find(player.equippedId).attributes[7]);
                                        // Nothing else remains in this iteration, so continue only
                                        // skips the single-gold branch below.
                                        continue;
                                    }
                                    player.addGold(effect.amount + GemTable.find(player.equippedId).attributes[7]);
                                }
                                else {
                                    if (player.doubleGold) {
                                        player.addGold(effect.amount << 1);
                                        continue;
                                    }
                                    player.addGold(effect.amount);
                                }
                            }
                            else {
                                // Any non-gold drop becomes a new Gem added to the player.
                                player.addGem(new Gem(effect.itemId));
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
            // The counters live in labelDigits, one per hint line, so both arrays must stay the
            // same length.
            for (byte count = (byte)this.hintLines.length, i = 0; i < count; ++i) {
                if (!this.hintLines[i].equals("")) {
                    final byte[] labelDigits = this.labelDigits;
                    final int index = i;
                    ++labelDigits[index];
                    if (this.labelDigits[i] >= 30) {
                        this.hintLines[i] = "";
                        this.labelDigits[i] = 0;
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
        this.labelDigits[0] = this.labelDigits[1];
        this.labelDigits[1] = this.labelDigits[2];
        this.labelDigits[2] = this.labelDigits[3];
        this.labelDigits[3] = 0;
    }

    /**
     * IDs are stored as decimal strings, and each is added at most once.
     */
    private static void addId(final int n) {
        if (GameScreen.buttons == null) {
            return;
        }
        for (int size = GameScreen.buttons.size(), i = 0; i < size; ++i) {
            if (((String)GameScreen.buttons.elementAt(i)).equals(n + "")) {
                return;
            }
        }
        GameScreen.buttons.addElement(n + "");
    }

    /**
     * Removes the first matching entry only. This is enough because addId never stores duplicates.
     */
    private static void removeId(final int n) {
        if (GameScreen.buttons == null) {
            return;
        }
        for (int size = GameScreen.buttons.size(), i = 0; i < size; ++i) {
            if (((String)GameScreen.buttons.elementAt(i)).equals(n + "")) {
                GameScreen.buttons.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * The state stack holds bytes as decimal strings, and popState parses them back.
     */
    private static void pushState(final byte b) {
        GameScreen.cachedSprites.addElement(b + "");
    }

    /**
     * Returns to the most recently pushed state. When the stack is empty, it falls back to
     * resetState rather than failing.
     */
    public static void popState() {
        final int size = GameScreen.cachedSprites.size();
        if (size <= 0) {
            resetState();
            return;
        }
        final String s = (String)GameScreen.cachedSprites.elementAt(GameScreen.cachedSprites.size() - 1);
        GameScreen.cachedSprites.removeElementAt(GameScreen.cachedSprites.size() - 1);
        GameScreen.state = Byte.parseByte(s);
    }

    /**
     * Clears every saved state and returns to state 47.
     */
    private static void resetState() {
        GameScreen.cachedSprites.removeAllElements();
        GameScreen.state = 47;
    }

    /**
     * Mode 2 is the not-enough-gold notice. Mode 0 sets up buying labels, and any other mode sets
     * up selling labels. The box height for buy and sell fits four text lines, two rows of the row
     * image and 20 pixels of padding.
     */
    private void setupPanel(final byte mode, final int n) {
        GameScreen.mode = mode;
        if (mode == 2) {
            this.goldWarning = "金币不足，无法购买";
            this.boxWidth = (short)(Display.width - 40);
            this.frameCount = (short)(Display.lineHeight << 1);
            return;
        }
        if (mode == 0) {
            this.buttonLabels = new String[] { "购买", "花费" };
        }
        else {
            this.buttonLabels = new String[] { "出售", "总价" };
        }
        this.boxWidth = 145;
        this.frameCount = (short)((Display.lineHeight << 2) + (GameImages.rowImage.getHeight() << 1) + 20);
        this.menuCursor = 1;
        // With menuCursor at 1, this starts frameCounter at n.
        this.frameCounter = this.menuCursor * n;
    }

    /**
     * Frees only what the current mode allocated. Mode -1 marks no open panel.
     */
    private void clearPanel() {
        if (GameScreen.mode == 2) {
            this.goldWarning = null;
        }
        else {
            this.buttonLabels = null;
        }
        GameScreen.mode = -1;
    }

    /**
     * The current state is pushed before switching, so closeShop's popState returns to the screen
     * the shop was opened from. State 16 covers the loading below, and state 5 is set only once
     * the shop is ready.
     */
    private void openShop(final boolean b) {
        pushState(GameScreen.state);
        GameScreen.state = 16;
        Display.pushScreen();
        if (this.activeMenu != null) {
            Display.setMenuVisible(false);
        }
        // Page 0 lists every gem marked inShop, in type and table order. Page 1 is the player's
        // own items, for selling.
        this.pageLists = new Vector[2];
        this.pageLists[0] = new Vector();
        this.pageLists[1] = new Vector();
        for (int length = GemTable.types.length, i = 0; i < length; ++i) {
            for (int gemCount = GemTable.types[i].gems.length, j = 0; j < gemCount; ++j) {
                if (GemTable.types[i].gems[j].inShop) {
                    this.pageLists[0].addElement(GemTable.types[i].gems[j]);
                }
            }
        }
        this.pageLists[1] = GameScreen.player.getItems();
        GameImages.shopOptionName = Painter.loadImage(GameImages.shopOptionName, "/ui/shopoptionname.png");
        GameImages.shopMoneyBase = Painter.loadImage(GameImages.shopMoneyBase, "/ui/shopmoneybase.png");
        GameImages.infoBack = Painter.loadImage(GameImages.infoBack, "/must/infoBackImg.png");
        GameImages.nameBox = Painter.loadImage(GameImages.nameBox, "/must/nameBoxImg.png");
        GameImages.infoChoose = Painter.loadImage(GameImages.infoChoose, "/must/infoChooseImg.png");
        GameImages.buyAndSell = Painter.loadImage(GameImages.buyAndSell, "/must/buyAndSellImg.png");
        GameImages.roleInfoButton = Painter.loadImage(GameImages.roleInfoButton, "/must/roleInfoButton.png");
        GameImages.choosePoint = Painter.loadImage(GameImages.choosePoint, "/must/choosePoint.png");
        GameImages.arrows = Painter.loadImage(GameImages.arrows, "/must/arrowsImg.png");
        GemTable.prepare();
        GameScreen.actionState = 0;
        GameScreen.cursor2 = 0;
        GameScreen.scrollOffset = 0;
        GameScreen.lastKey = 0;
        // Starts with no buy, sell or warning panel open and all cursors at zero.
        GameScreen.mode = -1;
        this.currentDialog = null;
        this.refreshShop(true);
        GameScreen.state = 5;
    }

    /**
     * Releases shop references before restoring the previous state and screen. Then it hands the
     * active menu back and advances.
     */
    private void closeShop() {
        this.target = null;
        this.lines = null;
        this.background = null;
        popState();
        Display.popScreen();
        this.releaseItem(this.activeMenu);
        this.advance();
    }
}
