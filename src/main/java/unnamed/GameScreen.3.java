package unnamed;

import java.util.Vector;

public final class GameScreen implements Page {
  public static GameScreen instance;
  private static Camera camera;
  public static PlayerData player;
  public static Item item;
  public static boolean busy4;
  private static boolean resumePending;
  private static boolean exitPending;
  public static byte state;
  private static Vector pendingQueue = new Vector<>();
  public static Vector items = new Vector<>();
  public static Vector monsters = new Vector<>();
  public static Vector npcs = new Vector<>();
  private static Vector discarded = new Vector<>();
  public static Vector drops = new Vector<>();
  public static Vector projectiles = new Vector<>();
  public static String statusText = "";
  public static short stageId;
  public static Marker[] markers;
  public static Vector eventScripts;
  public static Vector buffList;
  public Menu activeMenu;
  private Vector choices;
  private short choiceIndex;
  private byte cursor = 3;
  public static boolean soundEnabled;
  private static Board board;
  private String[] infoTexts = {"", "", "", ""};
  private short panelTop;
  private static byte shopMode;
  private byte menuCursor;
  private int frameCounter;
  private Vector[] pageLists;
  private Gem currentDialog;
  private String[] optionTexts;
  private String[] iconLabels;
  private String[] bottomLines;
  private int[] counters;
  private byte selectedIndex;
  private byte optionOffset;
  private Vector lines2;
  private static boolean submenuOpen;
  private boolean detailShown;
  private static byte menuIndex = 0;
  private static byte actionState;
  private static int cursor2;
  private static int scrollOffset;
  private static short lastKey;
  private static byte bossFlag;
  private short mapCursorX = 484;
  private short mapCursorY = 260;
  private byte mapSelection = 0;
  private static String[] helpLines;
  private static short helpVisible;
  private static short helpOffset;
  private static String[] descTable;
  private String[] attrNames;
  private int oldX;
  private int oldY;
  public static short spawnCount;
  public static short gridSize;
  private byte dialogState;
  private String dialogText;
  private String[] itemNames;
  private String[] shopItemDescs;
  public static String[] tipTexts;
  private int offsetX;
  private int offsetY;
  public static boolean isPaused;
  private boolean busy3;
  private byte popupMode;
  private Gem selectedGem;
  private boolean isCombat;
  private byte combatRound;
  private byte combatState;
  private byte buffCount;
  private short[][] mapPoints;
  private short[][] touchAreas;
  public static boolean cameraX;
  private byte captionOffset;
  private byte captionIndex;
  public static short areaX;
  public static short areaY;
  public static short areaSize;
  public boolean ready;
  private String[] helpLines2;
  private short helpTextY;
  public static boolean bossEncountered;
  public boolean hidden;
  public short[] slots;
  private Animation cursorAnim;
  private short cursorW;
  private short cursorH;
  public static Vector pendingEvents = new Vector<>();
  public static int score;
  public static int bonus;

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
        // The "back" key is ignored while busy3 is set, so a popup opened on this screen keeps
        // Back for itself instead of leaving the role screen.
        if (Display.isKeyPressed(65536, false) && !this.busy3) {
          // Leaving from an opened submenu drops every role-info image before resuming, so the
          // screen must reload them when it is next entered. System.gc is called on both sides of
          // resumeGame to release memory as early as possible.
          if (submenuOpen) {
            submenuOpen = false;
            this.detailShown = false;
            this.combatRound = 0;
            this.combatState = 0;
            GameImages.infoBackImg = null;
            GameImages.nameBoxImg = null;
            GameImages.infoChooseImg = null;
            GameImages.infoNameImg = null;
            GameImages.roleInfoButton = null;
            GameImages.choosePoint = null;
            GameImages.roleInfoNum = null;
            GameImages.numBF = null;
            GameImages.weaponImg = null;
            GameImages.weaponTraceImg = null;
            GameImages.arrowsImg = null;
            GameImages.clothesImg = null;
            GameImages.itemInsideImg = null;
            System.gc();
            resumeGame();
            System.gc();
          }
          // The state is always set back to the pause menu (15), even when no submenu was open.
          state = 15;
        } else if (Display.isKeyPressed(4096, false) && !this.busy3) {
          // Tabs wrap around: moving left from tab 0 goes to tab 4 and moving right from tab 4
          // goes to tab 0. A tab change resets the list cursor, scroll position and popup
          // counters, so no index from the previous tab is reused.
          bossFlag = bossFlag > 0 ? --bossFlag : (byte) 4;
          actionState = 0;
          cursor2 = 0;
          scrollOffset = 0;
          this.combatRound = 0;
          this.combatState = 0;
        } else if (Display.isKeyPressed(8192, false) && !this.busy3) {
          bossFlag = bossFlag < 4 ? ++bossFlag : (byte) 0;
          actionState = 0;
          cursor2 = 0;
          scrollOffset = 0;
          this.combatRound = 0;
          this.combatState = 0;
        }
        // bossFlag is used here as the selected tab index, in the range 0..4.
        switch (bossFlag) {
          case 0:
            // On tab 0, confirm jumps straight to the last tab (4).
            if (Display.isKeyPressed(49152, false)) {
              bossFlag = 4;
              this.combatRound = 0;
              this.combatState = 0;
            }
            break;
          case 1:
            if (Display.isKeyPressed(49152, false)) {
              // An entry whose level is already 6 or higher takes action path 2. Otherwise input
              // is cleared and locked, and path 1 runs. busy3 is set on both paths, which blocks
              // tab switching and Back until it is cleared elsewhere.
              if (board.levels[cursor2] >= 6) {
                actionState = 2;
                this.busy3 = true;
              } else {
                Display.clearKeys();
                Display.setInputLocked(true);
                actionState = 1;
                this.busy3 = true;
              }
            } else if (Display.isKeyPressed(1024, false) && !this.busy3) {
              cursor2 = cursor2 > 0 ? --cursor2 : 0;
            } else if (Display.isKeyPressed(2048, false) && !this.busy3) {
              // The cursor can only be 0 or 1 here. Moving down from 0 gives 1, and any other
              // value is clamped to 1.
              cursor2 = cursor2 <= 0 ? ++cursor2 : 1;
            }
            break;
          case 2:
            // popupMode 0 means the bag list is navigated. Any other value means the option popup
            // for selectedGem is open, and the block after this one handles it.
            if (this.popupMode == 0) {
              if (Display.isKeyPressed(1024, false)) {
                this.onCursorMove();
                if (player.bags[0] != null && player.bags[0].size() > 0) {
                  // The list shows lastKey rows, starting at scrollOffset. Moving up at the top
                  // visible row scrolls instead of moving the cursor. The cursor is clamped at 0.
                  if (cursor2 == 0 && scrollOffset > 0) {
                    scrollOffset--;
                  }
                  cursor2 = --cursor2 < 0 ? 0 : cursor2;
                }
              } else if (Display.isKeyPressed(2048, false)) {
                this.onCursorMove();
                int size;
                if (player.bags[0] != null && (size = player.bags[0].size()) > 0) {
                  // Moving down at the last visible row scrolls by one, capped at size - lastKey.
                  // For example, with size 10 and lastKey 4, scrollOffset never goes past 6. If
                  // size < lastKey the cap is negative, so lastKey is expected not to be larger
                  // than the bag.
                  if (cursor2 == lastKey - 1 && ++scrollOffset > size - lastKey) {
                    scrollOffset = size - lastKey;
                  }
                  cursor2 = ++cursor2 > lastKey - 1 ? lastKey - 1 : cursor2;
                }
              } else if (Display.isKeyPressed(49152, false)) {
                Vector bag;
                if (player.bags[0] != null && (bag = player.bags[0]).size() > 0) {
                  // The selected element is at scrollOffset + cursor2, because the cursor is
                  // relative to the visible window.
                  this.selectedGem = (Gem) bag.elementAt(scrollOffset + cursor2);
                  this.showOptions(this.selectedGem);
                }
              } else if (Display.isKeyPressed(65536, false) && !this.busy3) {
                this.closePopup();
              }
              break;
            }
            // While the popup is open, busy3 stays set every frame, so the role screen's Back and
            // tab keys are suppressed.
            this.busy3 = true;
            if (Display.isKeyPressed(1024, false) && !this.isCombat) {
              // The option grid has two columns. oldX is the column (0..1) and oldY the row
              // offset. Moving left from column 0 also moves up one row, so the options read like
              // a wrapped list.
              if (this.oldX == 0 && this.oldY > 0) {
                this.oldY--;
              }
              this.oldX--;
              this.oldX = this.oldX < 0 ? 0 : this.oldX;
            } else if (Display.isKeyPressed(2048, false) && !this.isCombat) {
              int length = this.attrNames.length;
              if (this.oldX == 1) {
                int limit;
                // Moving right from column 1 advances the row, at most to length - 2. With fewer
                // than two options the limit falls back to length itself.
                if (2 <= length) {
                  limit = length - 2;
                } else {
                  limit = length;
                }
                if (this.oldY < limit) {
                  this.oldY++;
                }
              }
              this.oldX++;
              this.oldX = this.oldX > 1 ? 1 : this.oldX;
            } else if (Display.isKeyPressed(49152, false) && !this.isCombat) {
              Display.clearKeys();
              // The chosen option is attrNames[oldX + oldY]. oldY is therefore an index offset
              // rather than a row number, and the pair must stay within the array.
              int index = this.oldX + this.oldY;
              if (this.attrNames[index].equals("使用")) {
                // Item id 6 is refused here with the message that the character is not dead, so it
                // can only be used in the death case.
                if (this.selectedGem != null && this.selectedGem.id == 6) {
                  showMessage("人物未死亡，不可使用", false, false, (byte) 1);
                  return;
                }
                // The item's effect is applied before it is removed from the bag. After removal,
                // the scroll window is refitted to the smaller bag, so the cursor cannot point
                // past the end.
                Gem.applyTo(this.selectedGem, player);
                Gem.removeFrom(player, this.selectedGem);
                updateScroll(player.bags[0].size());
                this.closePopup();
                this.busy3 = false;
              } else if (this.attrNames[index].equals("镶嵌")) {
                // Embedding only sets isCombat. Cursor movement and confirm in this popup are then
                // ignored until the flag is cleared elsewhere.
                this.isCombat = true;
              } else if (this.attrNames[index].equals("取消")) {
                this.closePopup();
                this.busy3 = false;
              }
            }
            break;
          case 3:
            if (Display.isKeyPressed(1024, false)) {
              this.onCursorMove();
              cursor2 = cursor2 > 0 ? --cursor2 : 0;
            } else if (Display.isKeyPressed(2048, false)) {
              this.onCursorMove();
              // The skill cursor is clamped to the range 0 .. skills.length - 1, with no
              // wrap-around.
              cursor2 = cursor2 < player.skills.length - 1 ? ++cursor2 : player.skills.length - 1;
            }
            break;
          // This equipment tab mirrors the item tab above but works on bag 1. It has the same
          // window rules and has no isCombat gate.
          case 4:
            if (this.popupMode == 0) {
              if (Display.isKeyPressed(1024, false)) {
                this.onCursorMove();
                if (player.bags[1] != null && player.bags[1].size() > 0) {
                  if (cursor2 == 0 && scrollOffset > 0) {
                    scrollOffset--;
                  }
                  cursor2 = --cursor2 < 0 ? 0 : cursor2;
                }
              } else if (Display.isKeyPressed(2048, false)) {
                this.onCursorMove();
                int size;
                if (player.bags[1] != null && (size = player.bags[1].size()) > 0) {
                  if (cursor2 == lastKey - 1 && ++scrollOffset > size - lastKey) {
                    scrollOffset = size - lastKey;
                  }
                  cursor2 = ++cursor2 > lastKey - 1 ? lastKey - 1 : cursor2;
                }
              } else if (Display.isKeyPressed(49152, false)) {
                Vector bag;
                if (player.bags[1] != null && (bag = player.bags[1]).size() > 0) {
                  this.selectedGem = (Gem) bag.elementAt(scrollOffset + cursor2);
                  this.showOptions(this.selectedGem);
                }
              } else if (Display.isKeyPressed(65536, false) && !this.busy3) {
                this.closePopup();
              }
              break;
            }
            this.busy3 = true;
            if (Display.isKeyPressed(1024, false)) {
              if (this.oldX == 0 && this.oldY > 0) {
                this.oldY--;
              }
              this.oldX--;
              this.oldX = this.oldX < 0 ? 0 : this.oldX;
            } else if (Display.isKeyPressed(2048, false)) {
              int length = this.attrNames.length;
              if (this.oldX == 1) {
                int limit;
                if (2 <= length) {
                  limit = length - 2;
                } else {
                  limit = length;
                }
                if (this.oldY < limit) {
                  this.oldY++;
                }
              }
              this.oldX++;
              this.oldX = this.oldX > 1 ? 1 : this.oldX;
            } else if (Display.isKeyPressed(49152, false)) {
              int index = this.oldX + this.oldY;
              if (this.attrNames[index].equals("装备")) {
                // Equipping the item that is already equipped is refused. An equippedId of -1
                // means nothing is equipped, so that check does not apply then.
                if (this.selectedGem != null && this.selectedGem.id == player.equippedId && player.equippedId != -1) {
                  showMessage("已装备，不可重复", false, false, (byte) 1);
                  return;
                }
                player.equippedId = (short) this.selectedGem.id;
                // refreshEquip runs right after equippedId changes, so derived stats follow the
                // new item.
                player.refreshEquip(board);
                this.closePopup();
                this.busy3 = false;
              } else if (this.attrNames[index].equals("取消")) {
                this.closePopup();
                this.busy3 = false;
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
        for (int i = 0; i < this.touchAreas.length; i++) {
          if (Display.touchX > this.touchAreas[i][0]
              && Display.touchX < this.touchAreas[i][0] + this.touchAreas[i][2]
              && Display.touchY > this.touchAreas[i][1]
              && Display.touchY < this.touchAreas[i][1] + this.touchAreas[i][3]) {
            if (this.mapCursorX == this.mapPoints[i][0] && this.mapCursorY == this.mapPoints[i][1]) {
              Roster.travel(player, this.mapSelection);
            } else {
              this.mapCursorX = this.mapPoints[i][0];
              this.mapCursorY = this.mapPoints[i][1];
              this.mapSelection = (byte) i;
            }
          }
        }
        if (Display.isKeyPressed(65536, false)) {
          if (submenuOpen) {
            submenuOpen = false;
            this.mapCursorX = 484;
            this.mapCursorY = 260;
            this.mapSelection = 0;
            GameImages.bigMap = null;
            GameImages.yuandi = null;
            GameImages.stageName = null;
            GameImages.choosePoint = null;
            GameImages.roleInfoButton = null;
            Animation.release(GameImages.starAnim);
            GameImages.starAnim = null;
            System.gc();
            resumeGame();
            System.gc();
          }
          // The touch position is zeroed on exit, so a stale touch does not select a point the
          // next time the map opens.
          Display.touchX = 0;
          Display.touchY = 0;
          state = 15;
          return;
        }
        if (Display.isKeyPressed(49152, false)) {
          Roster.travel(player, this.mapSelection);
        }
        return;
      // shop
      case 5:
        tickAnimation();
        // shopMode -1 is the list view, 2 is a message panel closed by any confirm or back key,
        // and any other value is the quantity panel.
        if (shopMode == -1) {
          if (Display.isKeyPressed(49152, false)) {
            if (this.pageLists[actionState] != null && this.pageLists[actionState].size() > 0) {
              // Every page except the last is a buy page. The last page holds the player's own
              // items, so confirming there sells.
              if (actionState < this.pageLists.length - 1) {
                Gem listed;
                Gem template = GemTable.lookup((listed = (Gem) this.pageLists[actionState].elementAt(cursor2 + scrollOffset)).id);
                // A fresh Gem is built from the table template for the purchase, so the listed
                // entry itself is never handed to the player.
                this.currentDialog = new Gem(template.id);
                // The price check is for one unit only. The quantity panel then limits how many
                // can be bought.
                if (player.getGold() < PlayerData.priceOf(this.currentDialog.id)) {
                  showMessage("金币不足", false, false, (byte) 1);
                  return;
                }
                this.setupPanel((byte) 0, PlayerData.priceOf(this.currentDialog.id));
                return;
              }
              this.currentDialog = (Gem) this.pageLists[actionState].elementAt(cursor2 + scrollOffset);
              this.setupPanel((byte) 1, GemTable.lookup(this.currentDialog.id).price);
            }
          } else if (Display.isKeyPressed(65536, false)) {
            this.pageLists = null;
            GameImages.releaseShopImages();
            GemTable.release();
            resumeGame();
            // When the shop was opened by a script menu, that script resumes on exit. Input is
            // locked so the closing key does not also reach the script.
            if (this.activeMenu != null) {
              Display.setInputLocked(true);
              this.releaseItem(this.activeMenu);
              this.advance();
            }
            if (submenuOpen) {
              submenuOpen = false;
            }
            System.gc();
          } else if (Display.isKeyPressed(4096, false)) {
            this.onCursorMove();
            // Switching pages resets the list position only if the page actually changes, which
            // means not when already at the first or last page.
            if (actionState != 0) {
              cursor2 = 0;
              scrollOffset = 0;
              lastKey = 0;
            }
            actionState = --actionState < 0 ? (byte) 0 : actionState;
          } else if (Display.isKeyPressed(8192, false)) {
            this.onCursorMove();
            if (actionState != this.pageLists.length - 1) {
              cursor2 = 0;
              scrollOffset = 0;
              lastKey = 0;
            }
            actionState = (byte) (++actionState > this.pageLists.length - 1 ? this.pageLists.length - 1 : (int) actionState);
          } else if (Display.isKeyPressed(1024, false)) {
            this.onCursorMove();
            if (this.pageLists[actionState] != null && this.pageLists[actionState].size() > 0) {
              if (cursor2 == 0) {
                scrollOffset = --scrollOffset < 0 ? 0 : scrollOffset;
              }
              cursor2 = --cursor2 < 0 ? 0 : cursor2;
            }
          } else if (Display.isKeyPressed(2048, false)) {
            this.onCursorMove();
            int size;
            if (this.pageLists[actionState] != null && (size = this.pageLists[actionState].size()) > 0) {
              // Scrolling down needs lastKey > 0, meaning the visible row count has been set.
              // Otherwise the cursor would be clamped to -1.
              if (lastKey > 0 && size > 0) {
                if (cursor2 == lastKey - 1 && ++scrollOffset > size - lastKey) {
                  scrollOffset = size - lastKey;
                }
                cursor2 = ++cursor2 > lastKey - 1 ? lastKey - 1 : cursor2;
              }
            }
          }
        } else if (shopMode == 2) {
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
              if ((limit = player.getGold() / PlayerData.priceOf(this.currentDialog.id)) > 99) {
                limit = 99;
              }
            } else if ((limit = this.currentDialog.count) > 99) {
              limit = 99;
            }
            this.menuCursor++;
            this.menuCursor = (byte) (this.menuCursor > limit ? limit : (int) this.menuCursor);
            // frameCounter holds the total price: the quantity times the unit price. For example,
            // 3 units at 50 gives 150. Buying uses priceOf, and selling uses the table price.
            this.frameCounter = this.menuCursor * (actionState < this.pageLists.length - 1
                ? PlayerData.priceOf(this.currentDialog.id) : GemTable.lookup(this.currentDialog.id).price);
          } else if (Display.isKeyPressed(2048, false)) {
            this.menuCursor--;
            // The quantity never drops below 1.
            this.menuCursor = this.menuCursor <= 0 ? (byte) 1 : this.menuCursor;
            this.frameCounter = this.menuCursor * (actionState < this.pageLists.length - 1
                ? PlayerData.priceOf(this.currentDialog.id) : GemTable.lookup(this.currentDialog.id).price);
          } else if (Display.isKeyPressed(49152, false)) {
            if (actionState < this.pageLists.length - 1) {
              // Items marked single are added one Gem at a time. Other kinds are added as one
              // stacked Gem with its count set.
              if (GemTable.kinds[GemTable.lookup(this.currentDialog.id).type].single) {
                byte amount = this.menuCursor;
                for (byte k = 0; k < amount; k++) {
                  Gem bought = new Gem(this.currentDialog.id);
                  player.addItem(bought);
                }
              } else {
                this.currentDialog.setCount(this.menuCursor);
                player.addItem(this.currentDialog);
              }
              // The sell page is rebuilt from the inventory after every trade, so it reflects the
              // new items.
              this.pageLists[this.pageLists.length - 1] = player.getItems();
              // Gold is clamped at 0 after paying. This only has an effect if the total somehow
              // exceeds the gold.
              player.gold -= this.frameCounter;
              if (player.gold <= 0) {
                player.gold = 0;
              }
            } else {
              // The index is found before the count is reduced. A stack sold down to zero is then
              // removed from the page.
              int index = this.pageLists[actionState].indexOf(this.currentDialog);
              this.currentDialog.count -= this.menuCursor;
              if (this.currentDialog.count <= 0) {
                this.pageLists[actionState].removeElementAt(index);
              }
              this.pageLists[this.pageLists.length - 1] = player.getItems();
              player.addGold(this.frameCounter);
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
        this.handleInput();
        return;
      case 7:
      case 42:
        this.handleListInput();
        return;
      // pause menu
      case 15:
        if (Display.isKeyPressed(1024, false) && !submenuOpen
            && this.buffCount >= Animation.frameCount(GameImages.menuAnim, menuIndex) - 1) {
          // The pause menu has six entries, 0..5, and moves wrap around.
          menuIndex = menuIndex > 0 ? --menuIndex : (byte) 5;
          this.buffCount = 0;
        } else if (Display.isKeyPressed(2048, false) && !submenuOpen
            && this.buffCount >= Animation.frameCount(GameImages.menuAnim, menuIndex) - 1) {
          menuIndex = menuIndex < 5 ? ++menuIndex : (byte) 0;
          this.buffCount = 0;
        } else if (Display.isKeyPressed(65536, false)) {
          if (submenuOpen) {
            submenuOpen = false;
          } else {
            menuIndex = 0;
            this.buffCount = 0;
            resumeGame();
          }
        } else if (Display.isKeyPressed(49152, false) && !submenuOpen
            && this.buffCount >= Animation.frameCount(GameImages.menuAnim, menuIndex) - 1) {
          submenuOpen = true;
          // Entries are mapped to states by adding 3. For example, entry 0 opens the role screen
          // (3), entry 1 the map (4) and entry 5 the return-to-main-menu prompt.
          switch (menuIndex + 3) {
            case 3:
              // pushState records the pause menu before entering a sub-screen, so resumeGame can
              // return to it.
              pushState(state);
              GameImages.infoBackImg = Painter.loadImage(GameImages.infoBackImg, "/must/infoBackImg.png");
              GameImages.nameBoxImg = Painter.loadImage(GameImages.nameBoxImg, "/must/nameBoxImg.png");
              GameImages.infoChooseImg = Painter.loadImage(GameImages.infoChooseImg, "/must/infoChooseImg.png");
              GameImages.infoNameImg = Painter.loadImage(GameImages.infoNameImg, "/must/infoNameImg.png");
              GameImages.roleInfoButton = Painter.loadImage(GameImages.roleInfoButton, "/must/roleInfoButton.png");
              GameImages.choosePoint = Painter.loadImage(GameImages.choosePoint, "/must/choosePoint.png");
              GameImages.roleInfoNum = Painter.loadImage(GameImages.roleInfoNum, "/must/roleInfoNum.png");
              GameImages.numBF = Painter.loadImage(GameImages.numBF, "/must/numBF.png");
              GameImages.weaponImg = Painter.loadImage(GameImages.weaponImg, "/must/weaponImg.png");
              GameImages.weaponTraceImg = Painter.loadImage(GameImages.weaponTraceImg, "/must/weaponTraceImg.png");
              GameImages.arrowsImg = Painter.loadImage(GameImages.arrowsImg, "/must/arrowsImg.png");
              GameImages.clothesImg = Painter.loadImage(GameImages.clothesImg, "/must/clothesImg.png");
              GameImages.collectImg = Painter.loadImage(GameImages.collectImg, "/item/collectImg.png");
              GameImages.itemInsideImg = Painter.loadImage(GameImages.itemInsideImg, "/item/itemInsideImg.png");
              actionState = 0;
              cursor2 = 0;
              scrollOffset = 0;
              bossFlag = 0;
              String[] tabNames = {"状态", "装备", "道具", "技能", "收藏"};
              this.setBusyFlag(true);
              state = 3;
              break;
            case 4:
              pushState(state);
              GameImages.bigMap = Painter.loadImage(GameImages.bigMap, "/must/bigMap.png");
              GameImages.yuandi = Painter.loadImage(GameImages.yuandi, "/must/yuandi.png");
              GameImages.stageName = Painter.loadImage(GameImages.stageName, "/must/stageName.png");
              GameImages.choosePoint = Painter.loadImage(GameImages.choosePoint, "/must/choosePoint.png");
              GameImages.roleInfoButton = Painter.loadImage(GameImages.roleInfoButton, "/must/roleInfoButton.png");
              if (GameImages.starAnim == null) {
                GameImages.starAnim = new Animation("/must/star.ani");
              }
              state = 4;
              break;
            case 5:
              this.openShop(true);
              break;
            case 6:
              pushState(state);
              descTable = new String[3];
              descTable[0] = "音乐设置";
              descTable[1] = "背景音乐";
              descTable[2] = "按左右调节音量";
              state = 6;
              break;
            case 7:
              pushState(state);
              String helpText = Painter.readText("/help");
              String helpSection = Painter.extractSection(helpText, "@help", "|");
              helpLines = Painter.wrapText(helpSection, Display.font, spawnCount - 24, false);
              // helpVisible is the number of wrapped help lines that fit in the panel height minus
              // its margins. It is capped at the line count, so short help texts do not scroll.
              helpVisible = (short) ((gridSize - 24 - 15) / Display.lineHeight);
              if (helpLines.length < helpVisible) {
                helpVisible = (short) helpLines.length;
              }
              helpOffset = 0;
              state = 7;
              break;
            case 8:
              Display.clearKeys();
              showMessage("是否返回主菜单", true, true, (byte) 0);
              break;
            default:
              break;
          }
        }
        return;
      case 17:
        return;
      case 21:
        // optionOffset and captionOffset rise by 4 per frame towards 0 and are clamped there.
        // Input is only accepted once they have reached 0.
        this.optionOffset += 4;
        this.optionOffset = this.optionOffset >= 0 ? (byte) 0 : this.optionOffset;
        if (this.optionOffset >= 0) {
          if (Display.isKeyPressed(1024, true)) {
            this.selectedIndex--;
            // The choice cursor wraps at both ends of bottomLines.
            this.selectedIndex = (byte) (this.selectedIndex < 0 ? this.bottomLines.length - 1 : (int) this.selectedIndex);
          } else if (Display.isKeyPressed(2048, true)) {
            this.selectedIndex++;
            this.selectedIndex = this.selectedIndex > this.bottomLines.length - 1 ? (byte) 0 : this.selectedIndex;
          } else if (Display.isKeyPressed(114688, true)) {
            resumeGame();
            this.releaseItem(this.activeMenu);
            this.advance();
            // The script linked to the chosen option is looked up before the choice data is
            // dropped, and is then started in its place.
            Vector record = findRecordById(this.lines2, this.counters[this.selectedIndex]);
            this.iconLabels = null;
            this.lines2 = null;
            this.start(record, this.cursor, false, false);
          }
        }
        return;
      // waits for the key combination shown by the caption
      case 22:
        this.captionOffset += 4;
        this.captionOffset = this.captionOffset >= 0 ? (byte) 0 : this.captionOffset;
        if (this.captionOffset >= 0) {
          // Each caption index waits for its own key mask. Index 7 and unknown indices are never
          // completed here.
          switch (this.captionIndex) {
            case 0:
              if (Display.isKeyPressed(114688, true)) this.reset();
              break;
            case 1:
              if (Display.isKeyPressed(2, true)) this.reset();
              break;
            case 2:
              if (Display.isKeyPressed(1028, true)) this.reset();
              break;
            case 3:
              if (Display.isKeyPressed(8, true)) this.reset();
              break;
            case 4:
              if (Display.isKeyPressed(4112, true)) this.reset();
              break;
            case 5:
              if (Display.isKeyPressed(16416, true)) this.reset();
              break;
            case 6:
              if (Display.isKeyPressed(8256, true)) this.reset();
              break;
            case 8:
              if (Display.isKeyPressed(2304, true)) this.reset();
              break;
            case 9:
              if (Display.isKeyPressed(512, true)) this.reset();
              break;
            case 10:
              if (Display.isKeyPressed(262144, true)) this.reset();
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
          resumeGame();
          this.releaseItem(this.activeMenu);
          this.advance();
        }
        return;
      case 30:
        // The animation plays through once, frame by frame. On its last frame it is released and
        // any waiting script menu resumes.
        if (this.cursorH < Animation.frameCount(this.cursorAnim, this.cursorW) - 1) {
          this.cursorH++;
          return;
        }
        this.cursorH = 0;
        Animation.release(this.cursorAnim);
        this.cursorAnim = null;
        if (this.activeMenu != null) {
          resumeGame();
          this.releaseItem(this.activeMenu);
          this.advance();
        }
        return;
      // scrolling text, leaves when skipped or scrolled out
      case 31:
        if (this.helpLines2 != null) {
          int length = this.helpLines2.length;
          this.helpTextY -= 2;
          if (Display.isKeyPressed(65536, true)
              || this.helpTextY <= Display.lineHeight + (Display.lineHeight >> 1) - length * Display.lineHeight) {
            Display.setInputLocked(false);
            Display.screenState = 1;
          }
        }
        return;
      case 36:
        if (Display.isKeyPressed(1024, false)) {
          this.onCursorMove();
          this.dialogState--;
          // The shop-pack cursor wraps at both ends of itemNames.
          this.dialogState = (byte) (this.dialogState < 0 ? this.itemNames.length - 1 : (int) this.dialogState);
        } else if (Display.isKeyPressed(2048, false)) {
          this.onCursorMove();
          this.dialogState++;
          this.dialogState = this.dialogState > this.itemNames.length - 1 ? (byte) 0 : this.dialogState;
        } else if (Display.isKeyPressed(32768, false)) {
          switch (this.dialogState) {
            case 0:
              // Packs 0 and 1 can only be bought once. The flags on player are checked before the
              // purchase.
              if (!player.hasFirstPack) tryPurchase(this.dialogState, 2);
              else showMessage("无需重复购买。", false, false, (byte) 1);
              break;
            case 1:
              if (!player.hasSecondPack) tryPurchase(this.dialogState, 2);
              else showMessage("无需重复购买。", false, false, (byte) 1);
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
          // submenuOpen is never set by it.
          if (!submenuOpen && state != 36) {
            submenuOpen = true;
          }
          GameImages.infoBackImg = null;
          GameImages.infoNameImg = null;
          GameImages.choosePoint = null;
          GameImages.roleInfoButton = null;
          GameImages.arrowsImg = null;
          System.gc();
          resumeGame();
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
          resumeGame();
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

    // save point in range
    if (Flags.anim != null) {
      tickAnimation();
      // The save point animation plays at half the frame rate, wrapping over the frame count of
      // its first sequence.
      Flags.frameIndex = (short) (Display.frameCount / 2 % Animation.frameCount(Flags.anim, 0));
      Flags.frame = Animation.getFrame(Flags.anim, 0, Flags.frameIndex, false, false);
      Flags.frame.moveTo(Flags.x + Flags.frame.offsetX, Flags.y + Flags.frame.offsetY);
      if (!isPaused) {
        // Saving is offered only in normal play (47), when the player is not locked and is not in
        // the excluded actions, and is touching the save point.
        if (state == 47 && player.action != 19 && player.action != 15 && player.action != 18 && player.action != 16
            && Painter.collides(Flags.frame, player.getBounds()) && !player.locked) {
          Flags.active = true;
          if (Display.isKeyPressed(32, false)) {
            // The current position is stored as the save position before the confirmation is
            // shown.
            player.saveX = player.posX;
            player.saveY = player.posY;
            showMessage("是否存储游戏？", true, true, (byte) 0);
          }
        } else {
          Flags.active = false;
        }
      }
    }
    if (!isPaused) {
      if (!player.isDead()) {
        if (state != 20 && !busy4) {
          // Queued buffs take priority. Otherwise the player's own script source is resolved and
          // started, once it is longer than cursor.
          if (buffList != null && buffList.size() > 0) {
            this.start(buffList, (byte) 0, true, false);
          } else if (player.scriptSource != null && player.scriptSource.size() > 0) {
            if (player.script == null) {
              player.setScript(findUnregisteredRecord(player.scriptSource));
            }
            if (player.script != null && player.script.size() > this.cursor) {
              this.choices = player.script;
              player.script = null;
              this.start(this.choices, this.cursor, false, true);
            }
          }
        }
        boolean chapterStarted = false;
        for (int i = 0, n = items.size(); i < n; i++) {
          Chapter chapter;
          // Only the first chapter whose area the player overlaps is handled each frame. It must
          // be on map 3 or on the player's map.
          if ((chapter = (Chapter) items.elementAt(i)).enabled && !busy4 && !AudioSettings.active) {
            Vector list;
            if (chapter.script == null) {
              list = findUnregisteredRecord(chapter.scriptSource);
            } else {
              list = chapter.script;
            }
            if ((chapter.mapId == 3 || chapter.mapId == player.mapId) && Painter.overlaps(player.hitBox, chapter.area)
                && list != null && list.size() > this.cursor) {
              // The resolved list is handed to choices and the chapter's copy is cleared. The
              // chapter is disabled only if readFlag allows it to start.
              chapter.script = list;
              this.choices = chapter.script;
              chapter.script = null;
              if (readFlag(this.choices)) {
                chapter.enabled = false;
                this.start(this.choices, this.cursor, false, false);
              }
              chapterStarted = true;
              break;
            }
          }
        }
        // Bosses are only checked if no chapter matched this frame.
        if (!chapterStarted && monsters != null && monsters.size() > 0) {
          boolean bossStarted = false;
          for (int i = 0, n = monsters.size(); i < n; i++) {
            Boss boss;
            if ((boss = (Boss) monsters.elementAt(i)).alive) {
              // Boss animation frames advance every 4th frame and loop.
              if (Display.frameCount % 4 == 0) {
                if (boss.frame < Animation.frameCount(boss.anim, boss.action) - 1) {
                  boss.frame++;
                } else {
                  boss.frame = 0;
                }
              }
              switch (boss.action) {
                // walk towards the target position
                case 0: {
                  byte step = Item.speed;
                  if (boss.walking) {
                    if (boss.facingLeft()) {
                      boss.x -= step;
                      // When moving past the target, the position snaps onto it and onArrive
                      // fires. The inner equality test always holds after the snap.
                      if (boss.x < boss.targetX) {
                        boss.x = boss.targetX;
                        if (boss.x == boss.targetX) {
                          boss.onArrive();
                        }
                      }
                    } else {
                      boss.x += step;
                      if (boss.x > boss.targetX) {
                        boss.x = boss.targetX;
                        if (boss.x == boss.targetX) {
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
              if (!busy4 && !AudioSettings.active && Painter.overlaps(player.hitBox, boss.getBounds())) {
                Vector list;
                if (boss.script == null) {
                  list = findUnregisteredRecord(boss.scriptSource);
                } else {
                  list = boss.script;
                }
                if (list != null && list.size() > this.cursor) {
                  boss.setScript(list);
                  this.choices = boss.script;
                  boss.script = null;
                  // A boss script does not start while the player's action is 0 or 1. The script
                  // still counts as found, which keeps choices set.
                  if (readFlag(this.choices) && player.action != 0 && player.action != 1) {
                    this.start(this.choices, this.cursor, false, false);
                  }
                  bossStarted = true;
                  break;
                }
              }
            }
          }
          // When no script is within reach, choices is cleared, so the talk key (32) has nothing
          // to start.
          if (!bossStarted && !busy4 && !AudioSettings.active) {
            this.choices = null;
          }
        }
        if (state == 47) {
          if (Display.isKeyPressed(32768, false) && cameraX && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            if (!bossEncountered) {
              showMessage("请开启完整剧情后使用", false, false, (byte) 1);
            } else {
              this.showShop();
            }
          } else if (Display.isKeyPressed(65536, false) && cameraX && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            pushState(state);
            String[] menu = {"返回游戏", "重选关卡", "音乐", "帮助", "退出游戏"};
            // spawnCount and gridSize set the pause panel's width and height. The help layout
            // depends on them.
            spawnCount = 151;
            gridSize = 185;
            state = 15;
          } else if (Display.isKeyPressed(32, false) && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            if (this.choices != null) {
              this.start(this.choices, this.cursor, false, false);
            }
          } else if (Display.isKeyPressed(1, false) && player.action != 18 && player.action != 15
              && player.action != 16 && player.action != 19) {
            this.initCamera();
          }
        }
        camera.follow(player);
        player.update(board);
        updateNpcs();
        updateDrops();
        updateProjectiles();
        updateTriggers(player);
        updateFlashes();
        Effects.update(player);
        this.updateMessages();
        this.updateSlide();
        // The update order follows the player first, then other entities, triggers and effects.
        // The dirty flag is cleared last for the next frame.
        player.dirty = false;
      } else if (Display.isKeyPressed(32768, false)) {
        tryPurchase((byte) 5, 2);
      } else if (Display.isKeyPressed(65536, false)) {
        Display.screenState = 1;
      }
    }
    switch (state) {
      case 13:
        updateTick();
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
}
