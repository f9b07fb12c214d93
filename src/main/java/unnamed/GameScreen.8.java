package unnamed;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Drawable {
    public static GameScreen instance;
    public static Player player;
    private static Context board;
    private short frameCount;
    private static byte panelMode;
    private static byte actionState;
    private static int cursor2;
    private int offsetY;
    private boolean busy3;
    private static boolean busy2;
    private byte bounce;

    private void drawUpgradePanel(Graphics graphics) {
        short left = (short)(Display.width - Images.panel.getWidth() >> 1);
        short top = (short)(Display.height - (Images.header.getHeight() >> 1) - Images.panel.getHeight() - 2);
        short boxWidth = (short)(3 * Images.slot.getWidth());
        short boxHeight = (short)(Images.footer.getHeight() + 70);
        graphics.setColor(2911016);
        graphics.drawRect(left + 12, top + Images.frame.getHeight() + 15, boxWidth, boxHeight);
        graphics.setColor(6398045);
        graphics.drawRect(left + 12 + 1, top + Images.frame.getHeight() + 15 + 1, boxWidth - 2, boxHeight - 2);
        graphics.setColor(10148246);
        graphics.fillRect(left + 12 + 2, top + Images.frame.getHeight() + 15 + 2, boxWidth - 3, boxHeight - 3);
        // the selection frame bobs by one pixel every third tick
        if (Display.tick % 3 == 0) {
            // bounce toggles between 0 and 1 and is stored on the instance, so the bob phase
            // survives from frame to frame.
            this.bounce = (byte)(this.bounce <= 0 ? this.bounce + 1 : 0);
        }

        graphics.drawImage(Images.emblem, left + 12 + 2 + (boxWidth - 2 - Images.icon.getWidth() >> 1), top + Images.frame.getHeight() + 5 + 2 + Images.icon.getHeight() + (boxHeight - 2 - Images.icon.getHeight() >> 1), 0);
        if (cursor2 == 1) {
            graphics.drawImage(Images.frame, left + 15 + (boxWidth - Images.frame.getWidth() >> 1), top + 10 - this.bounce, 0);
            graphics.drawImage(Images.footer, left + 15 + 2 + (boxWidth - 2 - Images.footer.getWidth() >> 1), top + Images.frame.getHeight() + 15 + 2 + (boxHeight - 2 - Images.footer.getHeight() >> 1), 0);
        } else {
            Draw.drawRegion(graphics, Images.frame, 0, 0, Images.frame.getWidth(), Images.frame.getHeight(), 1, left + 15 + (boxWidth - Images.frame.getWidth() >> 1), top + Images.frame.getHeight() + 15 + boxHeight + 5 + this.bounce, 0);
            graphics.drawImage(Images.icon, left + 15 + 2 + (boxWidth - 2 - Images.icon.getWidth() >> 1), top + Images.frame.getHeight() + 15 + 2 + (boxHeight - 2 - Images.icon.getHeight() >> 1), 0);
        }

        for(byte row = 0; row < 2; ++row) {
            for(byte col = 0; col < 3; ++col) {
                graphics.drawImage(Images.slot, left + 13 + col * Images.slot.getWidth(), top + Images.frame.getHeight() + 15 + row * (boxHeight - Images.slot.getHeight()), 0);
                // -1 marks an empty slot. Only filled slots are looked up, and each one's icon
                // frame is its item icon index minus 9.
                if (board.slots[cursor2][row * 3 + col] != -1) {
                    Draw.drawBar(graphics, Images.gauge, left + 13 + col * Images.slot.getWidth() + 5, top + Images.frame.getHeight() + 15 + row * (boxHeight - Images.slot.getHeight()) + 4, Images.gauge.getWidth() / 5, Images.gauge.getHeight(), ItemTable.findItem(board.slots[cursor2][row * 3 + col]).iconIndex - 9);
                }
            }
        }

        graphics.setColor(13388619);

        for(int line = 0; line < 4; ++line) {
            graphics.fillRect(left + 20 + boxWidth, top + Images.frame.getHeight() + 24 + line * 26, 90, 7);
        }

        Draw.drawText(graphics, "品质", left + 20 + boxWidth, top + Images.frame.getHeight() + 19, 15794061, 0);
        if (cursor2 == 0) {
            Draw.drawText(graphics, "攻击力", left + 20 + boxWidth, top + Images.frame.getHeight() + 19 + 26, 15794061, 0);
            Draw.drawText(graphics, "暴击率", left + 20 + boxWidth, top + Images.frame.getHeight() + 19 + 52, 15794061, 0);
            Draw.drawText(graphics, "暴击加成", left + 20 + boxWidth, top + Images.frame.getHeight() + 19 + 78, 15794061, 0);
            Draw.drawText(graphics, board.levels[0] + " 级", left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 20, 15794061, 0);
            // Values of four or more digits start 12 pixels further left so they stay inside the
            // panel.
            if (board.attack < 1000) {
                Draw.drawText(graphics, "" + board.attack, left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 20 + 26, 15794061, 0);
            } else {
                Draw.drawText(graphics, "" + board.attack, left + 8 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 20 + 26, 15794061, 0);
            }

            Draw.drawText(graphics, board.critRate + "%", left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 20 + 52, 15794061, 0);
            Draw.drawText(graphics, "" + board.critBonus, left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 20 + 78, 15794061, 0);
        } else {
            Draw.drawText(graphics, "防御力", left + 20 + boxWidth, top + Images.frame.getHeight() + 19 + 26, 15794061, 0);
            Draw.drawText(graphics, "气血", left + 20 + boxWidth, top + Images.frame.getHeight() + 19 + 52, 15794061, 0);
            Draw.drawText(graphics, "法力", left + 20 + boxWidth, top + Images.frame.getHeight() + 19 + 78, 15794061, 0);
            Draw.drawText(graphics, board.levels[1] + " 级", left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 19, 15794061, 0);
            Draw.drawText(graphics, "" + board.defense, left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 19 + 26, 15794061, 0);
            if (board.hp < 1000) {
                Draw.drawText(graphics, "" + board.hp, left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 19 + 52, 15794061, 0);
            } else {
                Draw.drawText(graphics, "" + board.hp, left + 8 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 19 + 52, 15794061, 0);
            }

            Draw.drawText(graphics, "" + board.mana, left + 20 + boxWidth + 4 + 48, top + Images.frame.getHeight() + 19 + 78, 15794061, 0);
        }

        short infoX = (short)(left + 15);
        short infoY = (short)(top + Images.frame.getHeight() + 8 + 108 + 30);
        short infoWidth = (short)(Images.panel.getWidth() - 30);
        // The info box fills down to 50 pixels above the screen bottom. On short screens the
        // height can reach zero or go negative.
        short infoHeight = (short)(Display.height - infoY - 50);
        this.drawBeveledBox(graphics, infoX, infoY, infoWidth, infoHeight);
        String description = "";
        switch(cursor2) {
            case 0:
                for(byte idx = 0; idx < board.slots[cursor2].length; ++idx) {
                    if (board.slots[cursor2][idx] != -1) {
                        // The weapon panel lists types 7 to 9 as attack items and type 15 as crit
                        // items. Other types are skipped. Each entry is wrapped in # and ended
                        // with & as markup for the text block.
                        if (ItemTable.findItem(board.slots[cursor2][idx]).type > 6 && ItemTable.findItem(board.slots[cursor2][idx]).type < 10) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.findItem(board.slots[cursor2][idx]).name).append("(").append(ItemTable.findItem(board.slots[cursor2][idx]).level).append("级):加").append(ItemTable.findItem(board.slots[cursor2][idx]).value).append("攻").append("#&").toString();
                        } else if (ItemTable.findItem(board.slots[cursor2][idx]).type == 15) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.findItem(board.slots[cursor2][idx]).name).append("(").append(ItemTable.findItem(board.slots[cursor2][idx]).level).append("级):加").append(ItemTable.findItem(board.slots[cursor2][idx]).value).append("%暴击").append("#&").toString();
                        }
                    }
                }
                break;
            case 1:
                for(byte idx = 0; idx < board.slots[cursor2].length; ++idx) {
                    if (board.slots[cursor2][idx] != -1) {
                        // The armour panel lists types 10 to 12 as defense, 13 as HP and 14 as
                        // mana. cursor2 selects the panel and the slot row, so it must stay 0 or
                        // 1.
                        if (ItemTable.findItem(board.slots[cursor2][idx]).type > 9 && ItemTable.findItem(board.slots[cursor2][idx]).type < 13) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.findItem(board.slots[cursor2][idx]).name).append("(").append(ItemTable.findItem(board.slots[cursor2][idx]).level).append("级):加").append(ItemTable.findItem(board.slots[cursor2][idx]).value).append("防").append("#&").toString();
                        } else if (ItemTable.findItem(board.slots[cursor2][idx]).type == 13) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.findItem(board.slots[cursor2][idx]).name).append("(").append(ItemTable.findItem(board.slots[cursor2][idx]).level).append("级):加").append(ItemTable.findItem(board.slots[cursor2][idx]).value).append("气血").append("#&").toString();
                        } else if (ItemTable.findItem(board.slots[cursor2][idx]).type == 14) {
                            description = new StringBuffer(String.valueOf(description)).append("#").append(ItemTable.findItem(board.slots[cursor2][idx]).name).append("(").append(ItemTable.findItem(board.slots[cursor2][idx]).level).append("级):加").append(ItemTable.findItem(board.slots[cursor2][idx]).value).append("法力").append("#&").toString();
                        }
                    }
                }
        }

        this.drawTextBlock(graphics, Draw.wrapText(description, Display.font, infoWidth - 10 - (Images.scrollBar.getWidth() << 1), true), infoX + 4 + Images.scrollBar.getWidth(), infoY + 7, infoWidth - 7 - (Images.scrollBar.getWidth() << 1), infoHeight - 15);
        short upgradeTop = (short)(Display.height - (Images.header.getHeight() >> 1) - Images.panel.getHeight() + 18);
        short upgradeHeight = (short)(Display.height - upgradeTop - 70);
        // State 2 means the upgrade was refused for being at the top level. It shows the message
        // once and returns to the idle state.
        if (actionState == 2) {
            this.showMessage("已是最高等级", false, false, (byte)1);
            actionState = 0;
            this.busy3 = false;
        }

        if (actionState == 1) {
            // The cost to reach the next level grows with the square of the current level and adds
            // the cost paid for the previous upgrade, so each level costs more than the one
            // before. For example, level 2 with a previous cost of 300 gives 300*2*2 + 300 = 1500.
            // The result is narrowed to short, so large levels or stored costs wrap.
            short cost = (short)(300 * board.levels[cursor2] * board.levels[cursor2] + board.upgradeCost[cursor2]);
            // Holding the key repeats this branch every frame. busy2 is set after a successful
            // upgrade, so one press can't upgrade twice. The level cap of 6 is checked here as
            // well as inside, so at level 6 the hold does nothing and the inner max-level message
            // is never reached.
            if (Display.isKeyHeld(49152, false) && !busy2 && board.levels[cursor2] < 6) {
                if (board.levels[cursor2] >= 6) {
                    this.showMessage("已是最高等级", false, false, (byte)1);
                } else if (board.soulProgress[cursor2] >= cost) {
                    // stat gains depend on the level before the upgrade
                    byte kind = (byte)cursor2;
                    // The gain is read before the level is incremented below, so a level 1 attack
                    // upgrade adds 1*1*40 = 40 attack, 1 crit rate and 5 crit bonus.
                    byte level = board.levels[cursor2];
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
                    board.upgradeCost[cursor2] = cost;
                    board.soulProgress[cursor2] -= cost;
                    busy2 = true;
                    // The board is saved right after the stat and level change, so a later failure
                    // can't undo a paid upgrade.
                    player.saveBoard(board);
                    this.showMessage("升级成功，品质提升", false, false, (byte)1);
                } else if (player.soul > 0) {
                    // feed souls into the progress bar, at most ten per level per press
                    if (player.soul >= 10 * board.levels[cursor2]) {
                        board.soulProgress[cursor2] += 10 * board.levels[cursor2];
                        player.soul -= 10 * board.levels[cursor2];
                    } else {
                        board.soulProgress[cursor2] += player.soul;
                        player.soul = 0;
                    }
                } else {
                    this.showMessage("魔魂不足", false, false, (byte)1);
                }
            } else if (Display.isKeyPressed(65536, false)) {
                actionState = 0;
                this.busy3 = false;
            }

            this.drawPanelFrame(graphics, infoX, (short)(upgradeTop + 20), infoWidth, upgradeHeight, true, true);
            graphics.setColor(6398045);

            for(byte line = 0; line < 4; ++line) {
                graphics.fillRect(infoX + 15, upgradeTop + 48 + line * 30, infoWidth - 30, 7);
            }

            for(byte line = 0; line < 3; ++line) {
                Draw.drawText(graphics, "→", infoX + 17 + 8 + 84, upgradeTop + 43 + line * 30, 16711680, 0);
            }

            if (cursor2 == 0) {
                Draw.drawText(graphics, "攻击力", infoX + 15, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, "暴击率", infoX + 15, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "暴击加成", infoX + 15, upgradeTop + 43 + 60, 15794061, 0);
                Draw.drawText(graphics, "" + board.attack, infoX + 20 + 6 + 36, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, board.critRate + "%", infoX + 20 + 6 + 36, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "" + board.critBonus, infoX + 20 + 6 + 36, upgradeTop + 43 + 60, 15794061, 0);
                // This preview uses the same formulas as the upgrade above, so the two must be
                // changed together. A level 2 attack of 100 previews as 100 + 40*2*2 = 260.
                short nextAttack = (short)(board.attack + 40 * board.levels[cursor2] * board.levels[cursor2]);
                short nextCritRate = (short)(board.critRate + board.levels[cursor2]);
                short nextCritBonus = (short)(board.critBonus + 5 * board.levels[cursor2]);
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
                short nextHp = (short)(board.hp + 35 * board.levels[cursor2] * board.levels[cursor2]);
                short nextMana = (short)(board.mana + 12 * board.levels[cursor2] * board.levels[cursor2]);
                short nextDefense = (short)(board.defense + 6 * board.levels[cursor2] * board.levels[cursor2]);
                Draw.drawText(graphics, "" + nextDefense, infoX + 20 + 28 + 72, upgradeTop + 43, 15794061, 0);
                Draw.drawText(graphics, "" + nextHp, infoX + 20 + 28 + 72, upgradeTop + 43 + 30, 15794061, 0);
                Draw.drawText(graphics, "" + nextMana, infoX + 20 + 28 + 72, upgradeTop + 43 + 60, 15794061, 0);
            }

            Draw.drawBar(graphics, ImageBank.getImage(0), infoX + 28, upgradeTop + 32 + 90, ImageBank.getImage(0).getWidth() / 14, ImageBank.getImage(0).getHeight(), 0);
            Draw.drawText(graphics, "" + player.soul, infoX + 15 + 6 + 36, upgradeTop + 43 + 90, 15794061, 0);
            graphics.drawImage(Images.dot, infoX + 20, upgradeTop + 32 + 90 + 40, 0);
            short barWidth = (short)Images.barBack.getWidth();
            // The fill is progress times full width over cost. With progress 750, width 100 and
            // cost 1500, that is 50 pixels. Cost is above zero only when level or stored cost is;
            // a zero cost would divide by zero.
            short filledWidth = (short)(board.soulProgress[cursor2] * barWidth / cost);
            Draw.drawClipped(graphics, Images.barBack, infoX + 22, upgradeTop + 32 + 90 + 42, filledWidth, Images.barBack.getHeight() >> 1, 0);
            short costDigits = (short)Draw.digitCount(cost);
            // The digit sheet is sliced into 11 equal cells. Frame 10, drawn after the cost, is
            // used as the separator between progress and cost.
            short digitWidth = (short)(Images.digitSheet.getWidth() / 11);
            short costWidth = Draw.drawNumber(graphics, Images.digitImage, cost, infoX + 20 + barWidth - costDigits * digitWidth, upgradeTop + 32 + 90 + 41, Images.digitSheet.getWidth() / 11, Images.digitSheet.getHeight());
            Draw.drawBar(graphics, Images.digitImage, infoX + 20 + barWidth - costWidth - Images.digitSheet.getWidth() / 11 - 4, upgradeTop + 32 + 90 + 41, Images.digitSheet.getWidth() / 11, Images.digitSheet.getHeight(), 10);
            short progressDigits = (short)Draw.digitCount(board.soulProgress[cursor2]);
            // Progress is right-aligned to the left of the separator, one extra digit cell further
            // left, so it reads as "progress sep cost".
            Draw.drawNumber(graphics, Images.digitImage, board.soulProgress[cursor2], infoX + 20 + barWidth - costWidth - 8 - (progressDigits + 1) * (Images.digitSheet.getWidth() / 11), upgradeTop + 32 + 90 + 41, Images.digitSheet.getWidth() / 11, Images.digitSheet.getHeight());
            // The screen is marked for redraw every frame while in upgrade mode, so the live soul
            // and progress numbers stay current.
            Display.setDirty(false);
        }
    }
}
