package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Drawable {
    public static GameScreen instance;
    private static Camera battle;
    public static PlayerData player;
    public static Item currentItem;
    private static boolean sceneFlag;
    private static boolean menuFlag;
    public static byte state;
    private static byte subState;
    private static Vector pendingList = new Vector<>();
    public static Vector items = new Vector<>();
    public static Vector monsters = new Vector<>();
    public static Vector objects = new Vector<>();
    private static Vector effectList = new Vector<>();
    public static Vector effects = new Vector<>();
    public static Vector entities = new Vector<>();
    public static String message = "";
    public static boolean active;
    public static short counter;
    public static NPC[] groups;
    public static Vector actors = new Vector<>();
    public static Vector items2;
    public static Vector extras;
    private byte cursor = 3;
    private String[] hintLines = new String[]{"", "", "", ""};
    private byte[] labelDigits = new byte[4];
    private short boxWidth;
    private short frameCount;
    private static byte selection;
    private Vector[] pageLists;
    private Gem currentDialog;
    private String[] lines;
    private String[] iconLabels;
    private String[] creditLines;
    private short descScroll = 0;
    private short descPageX = 0;
    private short descPageY = 0;
    private short descOffset;
    private static boolean loading;
    private boolean busy;
    private static byte animIndex = 0;
    private static byte actionState;
    private static int cursor2;
    private static int scrollOffset;
    private static short lastKey;
    private static byte bossFlag;
    private short screenPanelW = 484;
    private static short gridSize;
    public static short offsetX;
    public static short offsetY;
    public static String[] textLines;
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
    private byte buffCount;
    public static boolean enabled;
    private int frameIndex;
    private int currentMapId;
    private Image background2;
    private String[] captionLines;
    private byte captionOffset;
    private byte captionIndex;
    public static short cellHeight;
    public static short cellWidth;
    public static short cellCount;
    private boolean closing;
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
    private short letterboxHeight = 0;
    public static Vector eventQueue = new Vector<>();
    public static int globalCounter;

    /**
     * Paints one frame for the current state. Each state either draws its own full screen and
     * returns, or falls through to the map view and then adds a menu layer on top.
     */
    public final void render(Graphics graphics) {
        if (state != 22 || state != 23) {
            // Clears to white before any state-specific drawing. States that need black clear
            // again themselves.
            Painter.clear(graphics, 0xffffff);
        }

        switch (state) {
            case 12:
                paintLoading(graphics);
                return;
            case 17:
                return;
            // Credits screen. Line descOffset fades from black to white while the lines above it
            // stay white and the lines below stay black on the black background, so they cannot be
            // seen yet.
            case 24: {
                // credit lines fade in one after another
                Graphics pen = graphics;
                GameScreen screen = this;
                Painter.clear(pen, 0);
                // All three colour channels rise together by 15 a frame, so the fading line goes
                // through greys. It takes 17 frames to go from 0 to 255 (15 × 17 = 255).
                if (screen.descScroll < 255) {
                    screen.descScroll += 15;
                    screen.descPageY += 15;
                    screen.descPageX += 15;
                    // Once full white is reached the ramp restarts at black for the next line.
                    // descOffset is capped at the line count, so after the last line every index
                    // is below descOffset and all lines stay white.
                    if (screen.descScroll >= 255) {
                        screen.descScroll = 0;
                        screen.descPageX = 0;
                        screen.descPageY = 0;
                        ++screen.descOffset;
                        if (screen.descOffset > screen.creditLines.length) {
                            screen.descOffset = (short) screen.creditLines.length;
                        }
                    }
                }

                int lineCount = screen.creditLines.length;

                for (int i = 0; i < lineCount; ++i) {
                    if (i < screen.descOffset) {
                        pen.setColor(16777215);
                    } else if (i == screen.descOffset) {
                        pen.setColor(screen.descScroll, screen.descPageX, screen.descPageY);
                    } else {
                        pen.setColor(0);
                    }

                    // Lines are stacked one lineHeight apart, starting at y = 10.
                    pen.drawString(screen.creditLines[i], 13, 10 + i * Display.lineHeight, 0);
                }
                return;
            }
            // Scrolling help text. Nothing is drawn until helpLines2 has been set.
            case 31: {
                Graphics pen = graphics;
                GameScreen screen = this;
                if (helpLines2 != null) {
                    Painter.resetClip(pen);
                    Painter.clear(pen, 0);
                    pen.setColor(16777215);
                    // The clip window leaves 1.5 lines at the top and 1.5 lines at the bottom. For
                    // example, with lineHeight 20 it starts at y = 30 and is Display.height − 60
                    // tall. Lines scrolled outside it are cut off.
                    short clipTop = (short) (Display.lineHeight + (Display.lineHeight >> 1));
                    short clipHeight = (short) (Display.height - Display.lineHeight * 3);
                    pen.setClip(0, clipTop, Display.width, clipHeight);
                    int lineCount = screen.helpLines2.length;

                    for (int i = 0; i < lineCount; ++i) {
                        // helpTextY is the scroll position of the first line. Each following line
                        // sits one lineHeight lower.
                        pen.drawString(screen.helpLines2[i], 10, screen.helpTextY + i * Display.lineHeight, 0);
                    }

                    // The clip is reset before the label so the label is not cut by the text
                    // window.
                    Painter.resetClip(pen);
                    // Anchor 24 is RIGHT | TOP, placed at the bottom-right corner of the display.
                    pen.drawString("返回主菜单", Display.width, Display.height, 24 | 16);
                    return;
                }
                return;
            }
            default: {
                Graphics pen = graphics;
                GameScreen screen = this;
                // A dead player gets a plain revive prompt instead of the map. Anchor 17 centres
                // the question horizontally. Anchors 36 and 40 put the two answers in the
                // bottom-left and bottom-right corners.
                if (player.isDead()) {
                    Painter.clear(pen, 0);
                    pen.setColor(16777215);
                    pen.drawString("是否复活？", Display.width >> 1, Display.height >> 1, 17);
                    pen.drawString("是", 0, Display.height, 36);
                    pen.drawString("否", Display.width, Display.height, 40);
                } else {
                    // Draw order is back to front: map, overlay, markers, decorations, monsters,
                    // NPCs, effects, enemies, player, bottom panel, captions, NPC parts, enemy
                    // overlays, cursor, flash, HUD, hints, ticker.
                    battle.drawMap(pen, player);
                    MapOverlay.draw(pen);
                    // Blackout, and player actions 18 and 19, cover the map with solid black.
                    // Everything drawn after this still appears on top.
                    if (player.blackout) {
                        pen.setColor(0);
                        pen.fillRect(0, 0, Display.width, Display.height);
                    }

                    if (player.actionIndex == 18 || player.actionIndex == 19) {
                        pen.setColor(0);
                        pen.fillRect(0, 0, Display.width, Display.height);
                    }

                    Graphics markerPen = pen;
                    GameScreen markerScreen = screen;
                    if (items != null && items.size() > 0) {
                        markerPen.setColor(16711680);
                        int size = items.size();

                        for (int i = 0; i < size; ++i) {
                            Chapter chapter;
                            if ((chapter = (Chapter) items.elementAt(i)).active) {
                                Vector records;
                                // Records are looked up from the raw data when a chapter has none
                                // assigned. A marker is drawn only if there are more records than
                                // the cursor value, which starts at 3.
                                if (chapter.records == null) {
                                    records = findUnregisteredRecord(chapter.rawRecords);
                                } else {
                                    records = chapter.records;
                                }

                                if (records != null && records.size() > markerScreen.cursor) {
                                    Integer.parseInt((String) records.elementAt(2));
                                    Painter.drawMarker(markerPen, 16711680, chapter.area, Camera.viewX, Camera.viewY);
                                }
                            }
                        }
                    }

                    Graphics decorationPen = pen;
                    if (items2 != null && items2.size() > 0) {
                        int size = items2.size();

                        for (int i = 0; i < size; ++i) {
                            Decoration decoration = (Decoration) items2.elementAt(i);
                            // Decoration positions are in world coordinates. They are converted to
                            // screen space by subtracting the camera view, and Camera.yOffset is
                            // added only for decorations.
                            Painter.drawAnimation(decorationPen, decoration.animation, decoration.x - Camera.viewX,
                                    decoration.y - Camera.viewY + Camera.yOffset, decoration.action, decoration.frame, false);
                        }
                    }

                    Graphics monsterPen = pen;
                    GameScreen monsterScreen = screen;
                    if (monsters != null && monsters.size() > 0) {
                        Object unusedTarget = null;
                        int size = monsters.size();

                        for (int i = 0; i < size; ++i) {
                            Boss boss;
                            if ((boss = (Boss) monsters.elementAt(i)).active) {
                                if (boss.active) {
                                    Painter.drawAnimation(monsterPen, boss.animation, boss.posX - Camera.viewX, boss.posY - Camera.viewY,
                                            boss.actionIndex, boss.frameIndex, boss.flipped);
                                    String name = "";
                                    ItemInfo info;
                                    // An unknown type draws an empty name rather than failing.
                                    if ((info = Item.getInfo(boss.typeId)) != null) {
                                        name = info.name;
                                    }

                                    // The name is centred on the assumption of 12 pixels per
                                    // character. For example, a 4-character name is shifted 24
                                    // pixels left. It sits 3 pixels above the current frame box
                                    // plus one text line.
                                    Painter.drawOutlinedText(monsterPen, name, boss.posX - Camera.viewX - (name.length() * 12 >> 1),
                                            boss.posY - Camera.viewY - boss.frameBox().height - TextMetrics.height() - 3, 16777215, 997083);
                                }

                                Vector records;
                                if (boss.records == null) {
                                    records = findUnregisteredRecord(boss.rawRecords);
                                } else {
                                    records = boss.records;
                                }

                                if (records != null && records.size() > monsterScreen.cursor) {
                                    Integer.parseInt((String) records.elementAt(2));
                                }
                            }
                        }
                    }

                    Graphics groupPen = pen;
                    // NPC bodies are drawn here. Their parts are drawn in a later pass so that the
                    // parts appear above the player and the bottom panel.
                    if (groups != null && groups.length > 0) {
                        int length = groups.length;

                        for (int i = 0; i < length; ++i) {
                            groups[i].draw(groupPen);
                        }
                    }

                    if (actors != null && actors.size() > 0) {
                        int size = actors.size();

                        for (int i = 0; i < size; ++i) {
                            ((NPC) actors.elementAt(i)).draw(groupPen);
                        }
                    }

                    Graphics effectPen = pen;
                    int effectCount;
                    // The size is read again into the count, so the loop bound is fixed for this
                    // frame.
                    if (effectList != null && effectList.size() > 0 && (effectCount = effectList.size()) > 0) {
                        for (int i = 0; i < effectCount; ++i) {
                            ((Effect3) effectList.elementAt(i)).draw(effectPen);
                        }
                    }

                    Graphics enemyPen = pen;
                    int enemyCount;
                    if (effects != null && effects.size() > 0 && (enemyCount = effects.size()) > 0) {
                        for (int i = 0; i < enemyCount; ++i) {
                            ((AudioSettings) effects.elementAt(i)).draw(enemyPen);
                        }
                    }

                    player.draw(pen);
                    // The bottom panel is drawn only for Roster.type 0, 1, 3, 5, 6 and 7. It
                    // always sits flush with the bottom edge.
                    if (GameImages.bottomPanel != null) {
                        switch (Roster.type) {
                            case 0:
                                Camera.drawBottomPanel(pen, (short) (Display.height - GameImages.bottomPanel.getHeight()));
                                break;
                            case 1:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                                Camera.drawBottomPanel(pen, (short) (Display.height - GameImages.bottomPanel.getHeight()));
                                break;
                            default:
                                break;
                        }
                    }

                    Graphics captionPen = pen;
                    GameScreen captionScreen = screen;
                    // Caption box. A captionIndex of 0 doubles the text height. 26 pixels of
                    // padding are added either way, and the box is centred vertically.
                    if (screen.captionLines != null && captionScreen.captionLines.length > 0) {
                        short boxHeight;
                        if (captionScreen.captionIndex != 0) {
                            boxHeight = (short) (Display.lineHeight * captionScreen.captionLines.length + 26);
                        } else {
                            boxHeight = (short) ((Display.lineHeight * captionScreen.captionLines.length << 1) + 26);
                        }

                        short boxY = (short) (Display.height - boxHeight >> 1);
                        // A non-zero captionOffset scales the box by (20 + offset) / 20, centred
                        // horizontally. For example, with width 640 and offset −5 the box is 32 ×
                        // 15 = 480 pixels wide at x = 80. An offset of 0 uses the full display
                        // width and the unscaled height.
                        drawFramedPanel(captionPen, GameImages.frameCorner, GameImages.frameEdge, GameImages.frameFill,
                                Display.width - (captionScreen.captionOffset == 0 ? Display.width : Display.width / 20 * (20 + captionScreen.captionOffset)) >> 1,
                                boxY, captionScreen.captionOffset == 0 ? Display.width : Display.width / 20 * (20 + captionScreen.captionOffset),
                                captionScreen.captionOffset == 0 ? (int) boxHeight : boxHeight / 20 * (20 + captionScreen.captionOffset));
                        // Text appears only when the offset is not negative and the state is 22,
                        // so a growing box stays empty until it is done.
                        if (captionScreen.captionOffset >= 0) {
                            captionPen.setColor(16504020);
                            if (state == 22) {
                                for (int i = 0; i < captionScreen.captionLines.length; ++i) {
                                    // Lines are centred (anchor 17), starting 13 pixels below the
                                    // top of the box.
                                    captionPen.drawString(captionScreen.captionLines[i], Display.width >> 1, boxY + 13 + i * Display.lineHeight, 17);
                                }
                            }
                        }
                    }

                    Graphics partPen = pen;
                    if (groups != null && groups.length > 0) {
                        int length = groups.length;

                        for (int i = 0; i < length; ++i) {
                            NPC group = groups[i];
                            if (group.active) {
                                // Only NPC types 0 to 2 have parts drawn in this pass. Inactive
                                // NPCs are skipped.
                                switch (group.typeId) {
                                    case 0:
                                    case 1:
                                    case 2: {
                                        byte partCount = (byte) group.parts.length;

                                        for (byte part = 0; part < partCount; ++part) {
                                            group.parts[part].draw(partPen);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    Graphics overlayPen = pen;
                    int overlayCount;
                    if (effects != null && effects.size() > 0 && (overlayCount = effects.size()) > 0) {
                        for (int i = 0; i < overlayCount; ++i) {
                            ((AudioSettings) effects.elementAt(i)).drawOverlay(overlayPen);
                        }
                    }

                    Graphics shopPen = pen;
                    GameScreen shopScreen = screen;
                    // State 30 shows an animated cursor at a world position. cursorW and cursorH
                    // are passed in the action and frame argument positions.
                    if (state == 30) {
                        Painter.drawAnimation(shopPen, shopScreen.cursorAnim, shopScreen.cursorX - Camera.viewX,
                                shopScreen.cursorY - Camera.viewY, shopScreen.cursorW, shopScreen.cursorH, false);
                    }

                    // screen corner flash
                    Graphics flashPen = pen;
                    PlayerData flashPlayer = player;
                    // The same image is drawn in all four corners. The four transform values give
                    // each corner its own orientation. flashFrame % 2 alternates between the first
                    // two flash images.
                    if (flashPlayer.flashing) {
                        Painter.drawRegion(flashPen, GameImages.flashFrames[flashPlayer.flashFrame % 2], 0, 0, GameImages.flashFrames[flashPlayer.flashFrame % 2].getWidth(), GameImages.flashFrames[flashPlayer.flashFrame % 2].getHeight(), 0, 0, 0, 0);
                        Painter.drawRegion(flashPen, GameImages.flashFrames[flashPlayer.flashFrame % 2], 0, 0, GameImages.flashFrames[flashPlayer.flashFrame % 2].getWidth(), GameImages.flashFrames[flashPlayer.flashFrame % 2].getHeight(), 2, Display.width - GameImages.flashFrames[flashPlayer.flashFrame % 2].getWidth(), 0, 0);
                        Painter.drawRegion(flashPen, GameImages.flashFrames[flashPlayer.flashFrame % 2], 0, 0, GameImages.flashFrames[flashPlayer.flashFrame % 2].getWidth(), GameImages.flashFrames[flashPlayer.flashFrame % 2].getHeight(), 1, 0, Display.height - GameImages.flashFrames[flashPlayer.flashFrame % 2].getHeight(), 0);
                        Painter.drawRegion(flashPen, GameImages.flashFrames[flashPlayer.flashFrame % 2], 0, 0, GameImages.flashFrames[flashPlayer.flashFrame % 2].getWidth(), GameImages.flashFrames[flashPlayer.flashFrame % 2].getHeight(), 3, Display.width - GameImages.flashFrames[flashPlayer.flashFrame % 2].getWidth(), Display.height - GameImages.flashFrames[flashPlayer.flashFrame % 2].getHeight(), 0);
                        // The flash ends once flashFrame reaches twice the number of flash images.
                        // flashFrame is advanced elsewhere, so this check only resets it.
                        if (flashPlayer.flashFrame >= GameImages.flashFrames.length << 1) {
                            flashPlayer.flashFrame = 0;
                            flashPlayer.flashing = false;
                        }
                    }

                    // State 44 skips Effect2 and the whole HUD. Everything below here is hidden
                    // there.
                    if (state != 44) {
                        Effect2.draw(pen);
                        // When closing, letterbox bars are drawn instead of the HUD.
                        if (!screen.closing) {
                            Graphics hudPen = pen;
                            GameScreen hudScreen = screen;
                            // gem icons flying toward their target
                            if (screen.animQueue != null && hudScreen.animQueue.size() > 0) {
                                int queued = hudScreen.animQueue.size();

                                for (int i = 0; i < queued; ++i) {
                                    // Every queued gem is drawn at the same current position. Icon
                                    // sheets hold 14 frames side by side, so one frame is the
                                    // sheet width / 14.
                                    int gemId = (Integer) hudScreen.animQueue.elementAt(i);
                                    Painter.drawFrame(hudPen, IconSet.get(Gem.iconIndex(gemId)), hudScreen.currentX, hudScreen.currentY,
                                            IconSet.get(Gem.iconIndex(gemId)).getWidth() / 14, IconSet.get(Gem.iconIndex(gemId)).getHeight(),
                                            GemTable.get(gemId).frame);
                                }

                                if (queued > 0) {
                                    // Phase 1 moves 7 pixels per frame toward (centerX, agility).
                                    // Each step is clamped so it can never overshoot and
                                    // oscillate.
                                    if (hudScreen.animState == 1) {
                                        if (hudScreen.currentX != hudScreen.centerX) {
                                            if (hudScreen.currentX - hudScreen.centerX < 0) {
                                                hudScreen.currentX += 7;
                                                hudScreen.currentX = hudScreen.currentX >= hudScreen.centerX ? hudScreen.centerX : hudScreen.currentX;
                                            } else {
                                                hudScreen.currentX -= 7;
                                                hudScreen.currentX = hudScreen.currentX <= hudScreen.centerX ? hudScreen.centerX : hudScreen.currentX;
                                            }
                                        }

                                        if (hudScreen.currentY != hudScreen.agility) {
                                            if (hudScreen.currentY - hudScreen.agility < 0) {
                                                hudScreen.currentY += 7;
                                                hudScreen.currentY = hudScreen.currentY >= hudScreen.agility ? hudScreen.agility : hudScreen.currentY;
                                            } else {
                                                hudScreen.currentY -= 7;
                                                hudScreen.currentY = hudScreen.currentY <= hudScreen.agility ? hudScreen.agility : hudScreen.currentY;
                                            }
                                        }

                                        // After arriving, the icon waits until animStep reaches 10
                                        // and then switches to phase 2.
                                        if (hudScreen.currentX == hudScreen.centerX && hudScreen.currentY == hudScreen.agility) {
                                            ++hudScreen.animStep;
                                            if (hudScreen.animStep >= 10) {
                                                hudScreen.animState = 2;
                                            }
                                        }
                                    } else if (hudScreen.animState == 2) {
                                        // Phase 2 moves faster, 10 pixels per frame, toward
                                        // (finalX, finalY), using the same clamping.
                                        if (hudScreen.currentX != hudScreen.finalX) {
                                            if (hudScreen.currentX - hudScreen.finalX < 0) {
                                                hudScreen.currentX += 10;
                                                hudScreen.currentX = hudScreen.currentX >= hudScreen.finalX ? hudScreen.finalX : hudScreen.currentX;
                                            } else {
                                                hudScreen.currentX -= 10;
                                                hudScreen.currentX = hudScreen.currentX <= hudScreen.finalX ? hudScreen.finalX : hudScreen.currentX;
                                            }
                                        }

                                        if (hudScreen.currentY != hudScreen.finalY) {
                                            if (hudScreen.currentY - hudScreen.finalY < 0) {
                                                hudScreen.currentY += 10;
                                                hudScreen.currentY = hudScreen.currentY >= hudScreen.finalY ? hudScreen.finalY : hudScreen.currentY;
                                            } else {
                                                hudScreen.currentY -= 10;
                                                hudScreen.currentY = hudScreen.currentY <= hudScreen.finalY ? hudScreen.finalY : hudScreen.currentY;
                                            }
                                        }

                                        if (hudScreen.currentX == hudScreen.finalX && hudScreen.currentY == hudScreen.finalY) {
                                            // Only the head of the queue is removed when the
                                            // target is reached. currentX, currentY and animState
                                            // are left as they are for the next entry.
                                            hudScreen.animQueue.removeElementAt(0);
                                        }
                                    }
                                }
                            }

                            // status bars and counters
                            hudPen.drawImage(GameImages.statusFace, 0, 0, 0);

                            for (byte row = 0; row < 2; ++row) {
                                // Two status bar strips are drawn to the right of the face: the
                                // first for HP and the second for MP.
                                hudPen.drawImage(GameImages.statusBar, GameImages.statusFace.getWidth(), 2 + row * GameImages.statusBar.getHeight(), 0);
                            }

                            short barWidth = (short) GameImages.barFill.getWidth();
                            // The fill width is proportional. For example, hp 30 of 120 on an
                            // 80-pixel bar gives 20 pixels. maxHp and maxMp must not be zero.
                            short hpWidth = (short) (player.hp * barWidth / player.maxHp);
                            Painter.drawBar(hudPen, GameImages.barFill, GameImages.statusFace.getWidth() + 2, 4, hpWidth, GameImages.barFill.getHeight() >> 1, 0);
                            short mpWidth = (short) (player.mp * barWidth / player.maxMp);
                            Painter.drawBar(hudPen, GameImages.barFill, GameImages.statusFace.getWidth() + 2, 4 + GameImages.statusBar.getHeight(), mpWidth,
                                    GameImages.barFill.getHeight() >> 1, 1);
                            // The digit sheets have 11 frames: digits 0–9 and a separator in frame
                            // 10.
                            short digitWidth = (short) (GameImages.hpDigits.getWidth() / 11);
                            short digitHeight = (short) GameImages.hpDigits.getHeight();
                            short barRight = (short) (GameImages.statusFace.getWidth() + 2 + GameImages.barFill.getWidth());

                            short maxHpDigits = (short) Painter.digitCount(player.maxHp);
                            // The text reads current/max and is right-aligned to barRight. The max
                            // is laid out first so its width places the separator and the current
                            // value. For example, with 8-pixel digits a 3-digit max starts at
                            // barRight − 24.
                            short maxHpWidth = Painter.drawNumber(hudPen, GameImages.hpDigits, player.maxHp, barRight - maxHpDigits * digitWidth, 3, digitWidth, digitHeight);
                            Painter.drawFrame(hudPen, GameImages.hpDigits, barRight - maxHpWidth - digitWidth - 4, 3, digitWidth, digitHeight, 10);
                            short hpDigits = (short) Painter.digitCount(player.hp);
                            // The current value ends 8 pixels plus one digit width left of the
                            // max. This leaves room for the separator, which is drawn 4 pixels
                            // before the max.
                            Painter.drawNumber(hudPen, GameImages.hpDigits, player.hp, barRight - maxHpWidth - 8 - (hpDigits + 1) * digitWidth, 3, digitWidth, digitHeight);

                            short mpRowY = (short) (3 + GameImages.statusBar.getHeight());
                            short maxMpDigits = (short) Painter.digitCount(player.maxMp);
                            short maxMpWidth = Painter.drawNumber(hudPen, GameImages.mpDigits, player.maxMp, barRight - maxMpDigits * digitWidth, mpRowY, digitWidth, digitHeight);
                            Painter.drawFrame(hudPen, GameImages.mpDigits, barRight - maxMpWidth - digitWidth - 4, mpRowY, digitWidth, digitHeight, 10);
                            short mpDigits = (short) Painter.digitCount(player.mp);
                            Painter.drawNumber(hudPen, GameImages.mpDigits, player.mp, barRight - maxMpWidth - 8 - (mpDigits + 1) * digitWidth, mpRowY, digitWidth, digitHeight);

                            // Two counters sit below the face, using icon frames 0 and 1. The
                            // second counter is one icon height plus 2 pixels lower.
                            Painter.drawFrame(hudPen, IconSet.get(0), 1, 6 + GameImages.statusFace.getHeight(), IconSet.get(0).getWidth() / 14, IconSet.get(0).getHeight(), 0);
                            Painter.drawNumber(hudPen, GameImages.countDigits, player.primaryCount, 3 + IconSet.get(0).getWidth() / 14,
                                    1 + GameImages.statusFace.getHeight() + (IconSet.get(0).getHeight() - GameImages.countDigits.getHeight() >> 1) + 5,
                                    GameImages.countDigits.getWidth() / 11, GameImages.countDigits.getHeight());
                            Painter.drawFrame(hudPen, IconSet.get(0), 1, 6 + GameImages.statusFace.getHeight() + IconSet.get(0).getHeight() + 2,
                                    IconSet.get(0).getWidth() / 14, IconSet.get(0).getHeight(), 1);
                            Painter.drawNumber(hudPen, GameImages.countDigits, player.secondaryCount, 3 + IconSet.get(0).getWidth() / 14,
                                    1 + GameImages.statusFace.getHeight() + (IconSet.get(0).getHeight() - GameImages.countDigits.getHeight() >> 1) + 8
                                    + IconSet.get(0).getHeight(), GameImages.countDigits.getWidth() / 11, GameImages.countDigits.getHeight());

                            // first gem slot shows the first of gems 0..2 that is in stock
                            short slotX = (short) (GameImages.statusFace.getWidth() + 5);
                            short slotY = (short) (4 + (GameImages.statusBar.getHeight() << 1));
                            Gem gem;
                            int firstCount;
                            byte firstFrame;
                            // The first stocked gem wins. With none in stock, the count is 0 and
                            // frame 2 is shown as a placeholder.
                            if ((gem = player.getGem(0)) != null && gem.count > 0) {
                                firstCount = gem.count;
                                firstFrame = GemTable.get(0).frame;
                            } else if ((gem = player.getGem(1)) != null && gem.count > 0) {
                                firstCount = gem.count;
                                firstFrame = GemTable.get(1).frame;
                            } else if ((gem = player.getGem(2)) != null && gem.count > 0) {
                                firstCount = gem.count;
                                firstFrame = GemTable.get(2).frame;
                            } else {
                                firstCount = 0;
                                firstFrame = 2;
                            }

                            Painter.drawFrame(hudPen, IconSet.get(0), slotX, slotY, IconSet.get(0).getWidth() / 14, IconSet.get(0).getHeight(), firstFrame);
                            // Frame 10 of the small digits is the prefix before the count. The
                            // small digits are 7 × 9 pixels, with 2 pixels of spacing.
                            Painter.drawFrame(hudPen, GameImages.smallDigits, slotX + 16 + 2, slotY + 3, 7, 9, 10);
                            Painter.drawSmallNumber(hudPen, GameImages.smallDigits, firstCount, slotX + 16 + 2 + 7 + 2, slotY + 3, 7, 9);

                            // second gem slot shows the first of gems 3..5 that is in stock
                            short secondSlotX = (short) (GameImages.statusFace.getWidth() + (GameImages.statusBar.getWidth() >> 1));
                            int secondCount;
                            byte secondFrame;
                            if ((gem = player.getGem(3)) != null && gem.count > 0) {
                                secondCount = gem.count;
                                secondFrame = GemTable.get(3).frame;
                            } else if ((gem = player.getGem(4)) != null && gem.count > 0) {
                                secondCount = gem.count;
                                secondFrame = GemTable.get(4).frame;
                            } else if ((gem = player.getGem(5)) != null && gem.count > 0) {
                                secondCount = gem.count;
                                secondFrame = GemTable.get(5).frame;
                            } else {
                                secondCount = 0;
                                // The empty placeholder for the second slot is frame 5.
                                secondFrame = 5;
                            }

                            Painter.drawFrame(hudPen, IconSet.get(0), secondSlotX, slotY, IconSet.get(0).getWidth() / 14, IconSet.get(0).getHeight(), secondFrame);
                            Painter.drawFrame(hudPen, GameImages.smallDigits, secondSlotX + 16 + 2, slotY + 3, 7, 9, 10);
                            Painter.drawSmallNumber(hudPen, GameImages.smallDigits, secondCount, secondSlotX + 16 + 2 + 7 + 2, slotY + 3, 7, 9);

                            // enemy health bars
                            if (effects != null && effects.size() > 0) {
                                Object unusedEnemy = null;
                                // With several enemies, one bar per enemy is stacked 15 pixels
                                // apart starting at Display.height − 75. A single enemy is drawn
                                // at − 55 instead.
                                if (effects.size() != 1) {
                                    byte count = (byte) effects.size();

                                    for (byte row = 0; row < count; ++row) {
                                        AudioSettings enemy = (AudioSettings) effects.elementAt(row);
                                        Item target = enemy;
                                        // Only enemies that are active and have showHealth set get
                                        // a bar. Hidden ones still use up their row.
                                        if (enemy.showHealth && target.active) {
                                            Painter.drawOutlinedText(hudPen, Item.getInfo(target.typeId).name, 20, Display.height - 75 + row * 15, 15794061, 0);
                                            hudPen.setColor(0);
                                            // The bar is a black border, a white inset and a fill
                                            // 1 pixel further in. The fill width is scaled by hp /
                                            // maxHp.
                                            hudPen.fillRect(22 + 3 * Display.charWidth, Display.height - 70 + row * 15,
                                                    Display.width - 44 - 3 * Display.charWidth, 10);
                                            hudPen.setColor(16777215);
                                            hudPen.fillRect(23 + 3 * Display.charWidth, Display.height - 70 + row * 15 + 1,
                                                    Display.width - 46 - 3 * Display.charWidth, 8);
                                            hudPen.setColor(4852246);
                                            hudPen.fillRect(24 + 3 * Display.charWidth, Display.height - 70 + row * 15 + 2,
                                                    (Display.width - 48 - 3 * Display.charWidth) * target.hp / target.maxHp, 6);
                                        }
                                    }
                                } else {
                                    AudioSettings enemy = (AudioSettings) effects.elementAt(0);
                                    Item target = enemy;
                                    if (enemy.showHealth && target.active) {
                                        Painter.drawOutlinedText(hudPen, Item.getInfo(target.typeId).name, 20, Display.height - 60, 15794061, 0);
                                        hudPen.setColor(0);
                                        hudPen.fillRect(22 + 3 * Display.charWidth, Display.height - 55, Display.width - 44 - 3 * Display.charWidth, 10);
                                        hudPen.setColor(16777215);
                                        hudPen.fillRect(23 + 3 * Display.charWidth, Display.height - 55 + 1, Display.width - 46 - 3 * Display.charWidth, 8);
                                        hudPen.setColor(4852246);
                                        hudPen.fillRect(24 + 3 * Display.charWidth, Display.height - 55 + 2,
                                                (Display.width - 48 - 3 * Display.charWidth) * target.hp / target.maxHp, 6);
                                    }
                                }
                            }

                            // The button image is centred in the 120 × 80 box at (520, 230). The
                            // debug overlay outlines the same box for state 47.
                            hudPen.drawImage(GameImages.buttonImage, 520 + (120 - GameImages.buttonImage.getWidth() >> 1),
                                    230 + (80 - GameImages.buttonImage.getHeight() >> 1), 0);

                            // bottom skill slots
                            Graphics slotPen = hudPen;
                            // Skill slots are hidden in states 18, 19 and 28.
                            if (state != 28 && state != 18 && state != 19) {
                                slotPen.drawImage(GameImages.leftCorner, 0, Display.height - GameImages.leftCorner.getHeight(), 0);
                                slotPen.drawImage(GameImages.rightCorner, Display.width - GameImages.rightCorner.getWidth(), Display.height - GameImages.rightCorner.getHeight(), 0);
                                short startX = (short) (GameImages.leftCorner.getWidth() + 6);
                                short frameY = (short) (Display.height - GameImages.slotFrame.getHeight() - 2);
                                short iconInsetX = (short) (GameImages.slotFrame.getWidth() - GameImages.slotIcons.getWidth() / 8 >> 1);
                                short iconInsetY = (short) (GameImages.slotFrame.getHeight() - GameImages.slotIcons.getHeight() >> 1);
                                // The strip between the two corner images is split into four equal
                                // columns. Each slot frame is centred in its column.
                                short slotSpacing = (short) ((Display.width - GameImages.leftCorner.getWidth() - GameImages.rightCorner.getWidth()) / 4);

                                for (byte slot = 0; slot < 4; ++slot) {
                                    slotPen.drawImage(GameImages.slotFrame, startX + (slotSpacing - GameImages.slotFrame.getWidth()) / 2 + slotSpacing * slot, frameY, 0);
                                    // The icon sheet has 8 frames. Clipping to one frame and
                                    // shifting the sheet left by 2 × slot frames shows frame 2 ×
                                    // slot as the ready icon.
                                    slotPen.setClip(startX + (slotSpacing - GameImages.slotFrame.getWidth()) / 2 + slotSpacing * slot + iconInsetX,
                                            frameY + iconInsetY, GameImages.slotIcons.getWidth() / 8, GameImages.slotIcons.getHeight());
                                    slotPen.drawImage(GameImages.slotIcons,
                                            startX + (slotSpacing - GameImages.slotFrame.getWidth()) / 2 + slotSpacing * slot
                                            - GameImages.slotIcons.getWidth() / 8 * (slot << 1) + iconInsetX, frameY + iconInsetY, 0);
                                    // The clip is restored after every slot so that the next frame
                                    // image is not cut.
                                    slotPen.setClip(0, 0, Display.width, Display.height);
                                }

                                for (byte slot = 0; slot < 4; ++slot) {
                                    // For a slot that is not ready, frame 2 × slot + 1 is drawn
                                    // over it. The clip top is lowered by cooldownOffset, so only
                                    // the lower part shows the cooldown image.
                                    if (!player.slotReady[slot]) {
                                        slotPen.setClip(startX + (slotSpacing - GameImages.slotFrame.getWidth()) / 2 + slotSpacing * slot + iconInsetX,
                                                frameY + iconInsetY + player.cooldownOffset[slot], GameImages.slotIcons.getWidth() / 8, GameImages.slotIcons.getHeight());
                                        slotPen.drawImage(GameImages.slotIcons,
                                                startX + (slotSpacing - GameImages.slotFrame.getWidth()) / 2 + slotSpacing * slot
                                                - GameImages.slotIcons.getWidth() / 8 * (slot << 1) + iconInsetX - GameImages.slotIcons.getWidth() / 8,
                                                frameY + iconInsetY, 0);
                                    }

                                    slotPen.setClip(0, 0, Display.width, Display.height);
                                }
                            }
                        } else {
                            Graphics barPen = pen;
                            GameScreen barScreen = screen;
                            Painter.resetClip(barPen);
                            barPen.setColor(0);
                            // Letterbox bars of letterboxHeight at the top and bottom. At height 0
                            // nothing is visible.
                            barPen.fillRect(0, 0, Display.width, barScreen.letterboxHeight);
                            barPen.fillRect(0, Display.height - barScreen.letterboxHeight, Display.width, barScreen.letterboxHeight);
                            Painter.resetClip(barPen);
                        }
                    }

                    Graphics hintPen = pen;
                    GameScreen hintScreen = screen;
                    if (screen.hintLines != null && hintScreen.hintLines.length > 0) {
                        byte lineCount = (byte) hintScreen.hintLines.length;

                        for (byte line = 0; line < lineCount; ++line) {
                            // Hint line 0 sits three lines above Display.height − 60, and line 3
                            // sits exactly at it, so the block ends 60 pixels above the bottom.
                            Painter.drawShadowText(hintPen, hintScreen.hintLines[line], 2, Display.height - 60 - Display.lineHeight * (3 - line),
                                    16777215, 997083, 0, Display.font);
                        }
                    }

                    // scrolling ticker text
                    Graphics tickerPen = pen;
                    GameScreen tickerScreen = screen;
                    // Ticker text scrolls right to left inside a clip that is inset by hintDelay
                    // on both sides at y = hintDuration.
                    if (screen.guildName != null) {
                        short clipWidth = (short) (Display.width - (tickerScreen.hintDelay << 1));
                        short clipHeight = (short) Display.lineHeight;
                        tickerPen.setClip(tickerScreen.hintDelay, tickerScreen.hintDuration, clipWidth, clipHeight);
                        tickerPen.setColor(16711680);
                        GameScreen mapScreen = tickerScreen;
                        tickerScreen.currentMapId = Camera.mapId;
                        boolean sameMap;
                        // frameIndex records the last map id. On the frame when the map changes,
                        // the text is not drawn but the scroll still advances.
                        if (mapScreen.frameIndex == mapScreen.currentMapId) {
                            sameMap = true;
                        } else {
                            mapScreen.frameIndex = mapScreen.currentMapId;
                            sameMap = false;
                        }

                        if (sameMap) {
                            // The text starts at the right edge of the clip and moves left as
                            // expCurrent falls.
                            tickerPen.drawString(tickerScreen.guildName, tickerScreen.hintDelay + clipWidth + tickerScreen.expCurrent, tickerScreen.hintDuration, 0);
                        }
                        // 10 pixels per frame. The ticker is cleared once the text has gone
                        // completely past the left edge.
                        tickerScreen.expCurrent -= 10;
                        if (tickerScreen.expCurrent < 0 - (clipWidth + Display.font.stringWidth(tickerScreen.guildName))) {
                            tickerScreen.guildName = null;
                        }

                        Painter.resetClip(tickerPen);
                    }
                }

                // The message is drawn over the map view but below any menu layer. Menu states
                // draw it again on top.
                renderMessage(pen);
                // debug overlay
                Graphics debugPen = graphics;
                // Debug overlay: player position, map id, crosshairs at the pointer, and touch
                // areas for selected states.
                if (Display.debug) {
                    debugPen.setColor(16711680);
                    if (player != null) {
                        debugPen.drawString("px = " + player.posX, 0, 70, 0);
                        debugPen.drawString("py = " + player.posY, 0, 70 + Display.lineHeight, 0);
                        debugPen.drawString("mapId = " + Camera.mapId, 0, 70 + (Display.lineHeight << 1), 0);
                    }

                    debugPen.setColor(16776960);
                    debugPen.drawLine(0, Display.pointerY - Camera.viewY, Display.width, Display.pointerY - Camera.viewY);
                    debugPen.drawLine(Display.pointerX - Camera.viewX, 0, Display.pointerX - Camera.viewX, Display.height);
                    debugPen.setColor(16711680);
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
                            for (int area = 6; area < Display.touchAreas.length; ++area) {
                                debugPen.drawRect(Display.touchAreas[area][0], Display.touchAreas[area][1], Display.touchAreas[area][2], Display.touchAreas[area][3]);
                            }
                            break;
                        case 47:
                            for (int area = 0; area < Display.touchAreas.length - 6; ++area) {
                                debugPen.drawRect(Display.touchAreas[area][0], Display.touchAreas[area][1], Display.touchAreas[area][2], Display.touchAreas[area][3]);
                            }
                            debugPen.drawRect(520, 230, 120, 80);
                            break;
                        default:
                            break;
                    }

                    String xLabel = "x = " + Display.pointerX;
                    String yLabel = "y = " + Display.pointerY;
                    // The coordinate labels are moved to the side of the pointer away from the
                    // nearest screen half, so they stay on screen.
                    if (Display.pointerY - Camera.viewY > Display.height / 2) {
                        if (Display.pointerX - Camera.viewX > Display.width / 2) {
                            debugPen.drawString(xLabel, Display.pointerX - Camera.viewX - 2 - Display.font.stringWidth(xLabel),
                                    Display.pointerY - Camera.viewY - 2 - (Display.lineHeight << 1), 0);
                            debugPen.drawString(yLabel, Display.pointerX - Camera.viewX - 2 - Display.font.stringWidth(yLabel),
                                    Display.pointerY - Camera.viewY - 2 - (Display.lineHeight << 1) + Display.lineHeight, 0);
                        } else {
                            debugPen.drawString(xLabel, Display.pointerX - Camera.viewX + 2, Display.pointerY - Camera.viewY + 2 - (Display.lineHeight << 1), 0);
                            debugPen.drawString(yLabel, Display.pointerX - Camera.viewX + 2, Display.pointerY - Camera.viewY + 2 - (Display.lineHeight << 1) + Display.lineHeight, 0);
                        }
                    } else if (Display.pointerX - Camera.viewX > Display.width / 2) {
                        debugPen.drawString(xLabel, Display.pointerX - Camera.viewX - 2 - Display.font.stringWidth(xLabel), Display.pointerY - Camera.viewY + 2, 0);
                        debugPen.drawString(yLabel, Display.pointerX - Camera.viewX - 2 - Display.font.stringWidth(yLabel), Display.pointerY - Camera.viewY + 2 + Display.lineHeight, 0);
                    } else {
                        debugPen.drawString(xLabel, Display.pointerX - Camera.viewX + 2, Display.pointerY - Camera.viewY + 2, 0);
                        debugPen.drawString(yLabel, Display.pointerX - Camera.viewX + 2, Display.pointerY - Camera.viewY + 2 + Display.lineHeight, 0);
                    }
                }

                // Menu layer drawn over the map view.
                switch (state) {
                    case 3: {
                        Graphics panelPen = graphics;
                        GameScreen panelScreen = this;
                        drawMenuBackground(panelPen);
                        drawChoiceBar(panelPen);
                        // bossFlag chooses which sub-panel state 3 shows. Values outside 0 to 4
                        // show only the background and the bar.
                        switch (bossFlag) {
                            case 0:
                                panelScreen.drawDetails(panelPen);
                                break;
                            case 1:
                                panelScreen.drawUpgradePanel(panelPen);
                                break;
                            case 2:
                                panelScreen.drawSocketSlots(panelPen);
                                break;
                            case 3:
                                panelScreen.drawLevelPanel(panelPen);
                                break;
                            case 4:
                                panelScreen.drawEquipPanel(panelPen);
                                break;
                            default:
                                break;
                        }

                        renderMessage(panelPen);
                        return;
                    }
                    case 4:
                        drawStatusScreen(graphics);
                        return;
                    case 5: {
                        Graphics listPen = graphics;
                        GameScreen listScreen = this;
                        drawMenuBackground(listPen);
                        short screenWidth = (short) (Display.width - (GameImages.menuCell.getWidth() << 2) >> 1);
                        short screenHeight = (short) (Display.height - (GameImages.menuTop.getHeight() >> 1) - GameImages.menuPanel.getHeight() - 2
                                + GameImages.menuTab.getHeight() + 13);
                        short menuWidth = (short) (GameImages.menuCell.getWidth() << 2);
                        short menuHeight = (short) ((GameImages.listRow.getHeight() << 2) + 10);
                        drawBottomBar(listPen);
                        // pageLists[actionState] is used before the null check that follows, so it
                        // must already be filled when entering state 5.
                        listScreen.drawDetailFrame(listPen, (short) (cursor2 + scrollOffset), (short) listScreen.pageLists[actionState].size());
                        if (listScreen.pageLists != null && listScreen.pageLists[actionState].size() >= 0) {
                            listScreen.drawGemList(listPen, listScreen.pageLists[actionState], cursor2, 5, scrollOffset, screenWidth, screenHeight + 3,
                                    menuWidth, menuHeight, IconSet.get(0).getHeight());
                        }

                        short detailX = (short) (Display.width - GameImages.menuPanel.getWidth() >> 1);
                        short detailY = (short) (screenHeight + menuHeight + (GameImages.menuTab.getHeight() << 1) + 23);
                        short detailWidth = (short) (GameImages.menuPanel.getWidth() - 30);
                        GameImages.menuTab.getHeight();
                        Object unusedGem = null;
                        // The description box appears only when the page has at least one gem. The
                        // selected gem is at cursor2 + scrollOffset.
                        if (listScreen.pageLists[actionState].size() > 0) {
                            Gem selected;
                            String[] wrapped = Painter.wrapText(
                                    GemTable.get((selected = (Gem) listScreen.pageLists[actionState].elementAt(cursor2 + scrollOffset)).id).description,
                                    Display.font, detailWidth - 10 - (GameImages.frameCorner.getWidth() << 1), true);
                            // (3h − 4) / h gives 2 rows for any text height above 4. For example,
                            // h = 16 gives 44 / 16 = 2.
                            short rowCount = (short) ((TextMetrics.height() * 3 - 4) / TextMetrics.height());
                            listScreen.drawTextBox(listPen, wrapped, detailX + GameImages.frameCorner.getWidth() + 20, detailY - 20,
                                    detailWidth - 8 - (GameImages.frameCorner.getWidth() << 1), rowCount * TextMetrics.height() + 12);
                        }

                        if (listScreen.pageLists != null && listScreen.pageLists[actionState].size() >= 0) {
                            listScreen.drawPrompt(listPen);
                        }

                        renderMessage(listPen);
                        return;
                    }
                    case 6:
                    case 41:
                        drawSkillScreen(graphics);
                        return;
                    case 7:
                    case 42:
                        drawItemScreen(graphics);
                        return;
                    case 8:
                        return;
                    case 13:
                        drawQuitConfirm(graphics);
                        return;
                    case 15: {
                        Graphics loadingPen = graphics;
                        GameScreen loadingScreen = this;
                        // The loading animation advances every other frame and stops on its last
                        // frame instead of looping.
                        if (Display.frameTick % 2 == 0 && loadingScreen.buffCount < Animation.frameCount(GameImages.loadingAnim, animIndex) - 1) {
                            ++loadingScreen.buffCount;
                        }

                        // This is always true inside case 15.
                        if (state != 8) {
                            drawMenuBackground(loadingPen);
                        }

                        Painter.drawAnimation(loadingPen, GameImages.loadingAnim, Display.width - 35, Display.height - GameImages.rightCorner.getHeight() - 3,
                                animIndex, loadingScreen.buffCount, false);
                        renderMessage(loadingPen);
                        return;
                    }
                    case 16: {
                        Graphics waitPen = graphics;
                        graphics.setColor(16776960);
                        waitPen.drawString("请稍等...", Display.width >> 1, Display.height >> 1, 17);
                        return;
                    }
                    case 20:
                        FadeOverlay.draw(graphics);
                        return;
                    case 21:
                        drawOptions(graphics);
                        return;
                    case 36:
                        drawInfoScreen(graphics);
                        return;
                    case 37: {
                        Graphics imagePen = graphics;
                        GameScreen imageScreen = this;
                        Painter.clear(imagePen, 0);
                        if (imageScreen.background2 != null) {
                            imagePen.drawImage(imageScreen.background2, Display.width - imageScreen.background2.getWidth() >> 1, 20, 0);
                        }

                        imagePen.setColor(0xffffff);
                        imageScreen.drawTextList(imagePen);
                        // The break leads to the same return as the other cases.
                        break;
                    }
                    case 48:
                        drawTutorial(graphics);
                        return;
                    default:
                        break;
                }
                return;
            }
        }
    }
}
