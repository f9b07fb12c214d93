/*
 * Runs the title menu. init loads the menu images with loading progress, checks for a save, wraps
 * the intro story and sets GameScreen.state to 40. update and draw both switch on
 * GameScreen.state: 40 is the plain menu, 41 sound settings, 42 and 43 help text, 45 the
 * clear-save confirmation and 46 the scrolling intro. draw also moves counters that update relies
 * on, such as ready and scrollY. The screen is left by setting Display.pendingScene to 2, with
 * newGame telling the next scene whether to start fresh.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen
implements Drawable {
    /**
     * Lazily created singleton; release sets it back to null, so the next getInstance builds a
     * fresh object that needs init again.
     */
    private static MainMenuScreen instance;
    private byte selected;
    private boolean hasSave;
    public static boolean newGame;
    public static boolean canContinue;
    /**
     * Top y of the first intro line; draw lowers it by 2 each frame so the text rises.
     */
    private short scrollY;
    private byte idleTicks;
    private String[] wrappedLines;
    private String[] menuItems;
    public static boolean dialogOpen;
    /**
     * Counts the first draws of the menu; after 6 of them, ready is set and keys are accepted.
     */
    private byte introFrames;
    private boolean ready;
    private byte arrowOffset;
    private short cloudX1;
    private short cloudX2;
    
    public static MainMenuScreen getInstance() {
        if (MainMenuScreen.instance == null) {
            MainMenuScreen.instance = new MainMenuScreen();
        }
        return MainMenuScreen.instance;
    }
    
    public final void onPause() {
        AudioPlayer.getInstance().stop();//停止音乐
    }
    
    public final byte getSelected() {
        return this.selected;//当前选中项
    }
    
    public final String[] getMenuItems() {
        return this.menuItems;//获取菜单项//字符串数组
    }
    
    public final void onResume() {
        // Resumes whatever track was last set as current, looping, rather than always the menu
        // track.
        AudioPlayer.getInstance().play(AudioPlayer.currentTrack, true);//继续播放音乐
    }
    
    public final void init() {
        final String intro = "        话说500年前东胜神洲傲来国花果山一仙石因吸收天地之气孕育而生迎风化作一只石猴。石猴因闯入水帘洞，被花果山群猴拜为大王，后自称为“美猴王”。后拜倒菩提老祖门下，菩提老祖给取名为孙悟空。孙悟空苦练成一身法术后返回花果山过起无忧无虑的生活。";
        newGame = false;
        this.selected = 0;
        this.scrollY = 0;
        this.idleTicks = 0;//将所有对象设为0
        canContinue = true;//设置可继续玩
        GameScreen.loadGameData();//获得游戏数据
        Images.background = Draw.loadImage("/mainMenu/beijing.png");//设置背景
        // Each load is followed by a progress step; only the final call passes true.
        GameScreen.showLoading(1, false);
        Images.menuWord = Draw.loadImage("/mainMenu/menuWord.png");//设置菜单词语
        GameScreen.showLoading(1, false);
        Images.menuWordBack = Draw.loadImage("/mainMenu/menuWordBack.png");//设置菜单背景
        GameScreen.showLoading(1, false);
        Images.menuCloud = Draw.loadImage("/mainMenu/menu_Cloud.png");//菜单云雾
        GameScreen.showLoading(1, false);
        Images.tsdi = Draw.loadImage(Images.tsdi, "/must/tsdi.png");// 设置tsdi
        GameScreen.showLoading(1, false);
        Images.menuArrow = Draw.loadImage("/mainMenu/menuArrow.png");//菜单箭头
        GameScreen.showLoading(1, false);
        Images.uiCorner = Draw.loadImage(Images.uiCorner, "/must/uiCorner.png");//设置界面边角
        GameScreen.showLoading(1, false);
        Images.uiBox = Draw.loadImage(Images.uiBox, "/must/uiBox.png");//设置对话框
        GameScreen.showLoading(1, false);
        Images.insideButton = Draw.loadImage(Images.insideButton, "/must/insideButton.png");//设置内部按钮
        GameScreen.showLoading(1, false);
        Images.trueAndBack = Draw.loadImage(Images.trueAndBack, "/must/trueAndBack.png");//设置设定与返回
        GameScreen.showLoading(1, false);
        Images.menuSetArrow = Draw.loadImage(Images.menuSetArrow, "/must/menuSetArrow.png");//设置菜单箭头
        GameScreen.showLoading(1, false);
        GameScreen.showLoading(2, false);
        this.hasSave = SaveGame.hasSave();//是否有存档
        // When a save exists, index 1 ("继续游戏") is preselected, so this index must stay in step
        // with the menuItems order.
        this.selected = (byte)(this.hasSave ? 1 : 0);//如果是,设为1//否则为0
        GameScreen.showLoading(2, false);
        this.menuItems = new String[]{"新游戏", "继续游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏"};//设为菜单
        GameScreen.showLoading(2, false);
        // Lines are wrapped one charWidth narrower than the screen, matching the charWidth left
        // margin used when drawing.
        this.wrappedLines = Draw.wrapText(intro, Display.font, Display.screenWidth - Display.charWidth, false);//将剧情文字按宽度换行
        GameScreen.showLoading(2, false);
        // The intro starts on the last line row, inside the clip band, and scrolls up from there.
        this.scrollY = (short)(Display.screenHeight - Display.fontHeight);//为Display.screenHeight减去一行的像素
        AudioPlayer.getInstance().play((byte)0, true);//播放菜单音乐
        GameScreen.showLoading(2, true);
        GameScreen.state = 40;//设置为GameScreen.state //菜单画面
    }
    
    public final void update() {
        // Both labels end at the same return, so breaking either one simply ends the frame.
        done: {
            selectionMoved: {
                switch (GameScreen.state) {
                    case 41: {
                        GameScreen.updateSoundSettings();
                        break done;
                    }
                    case 42: 
                    case 43: {
                        GameScreen.updateTextScroll();
                        break done;
                    }
                    case 40: {
                        // Input is ignored until draw has shown the background for 6 frames and
                        // set ready.
                        if (!this.ready) break done;
                        ++this.idleTicks;//每帧加1
                        this.idleTicks = this.idleTicks > 10 ? 10 : this.idleTicks;//最大为10
                        // dialogOpen blocks all menu keys while a message box opened from here is
                        // showing.
                        if (Display.isKeyPressed(5120, true) && !dialogOpen) {//向上
                            --this.selected;//上一项
                            if (this.selected == this.menuItems.length && !Display.circular) {
                                --this.selected;
                            }
                            // Moving up from the first item wraps: 0 becomes -1, then length - 1 =
                            // 5.
                            this.selected = (byte)(this.selected < 0 ? this.menuItems.length - 1 : this.selected);
                            break selectionMoved;
                        }
                        if (Display.isKeyPressed(10240, true) && !dialogOpen) {//向下
                            ++this.selected;
                            if (this.selected == this.menuItems.length && !Display.circular) {
                                ++this.selected;
                            }
                            // Moving down from the last item wraps: 5 becomes 6, which is past
                            // length - 1, so selected becomes 0.
                            this.selected = this.selected > this.menuItems.length - 1 ? 0 : this.selected;
                            break selectionMoved;
                        }
                        if (!Display.isKeyPressed(49184, true) || dialogOpen) break done;//确认选择
                        Display.clearKeyState();
                        // The sub-panel size is set before the dispatch, so every panel opened
                        // below uses 151x185.
                        GameScreen.subPanelWidth = 151;
                        GameScreen.subPanelHeight = 185;//设置X,Y
                        // Actions are chosen by comparing the item text, not its index, so
                        // relabelling an item silently disables its branch.
                        if (this.menuItems[this.selected].equals("新游戏")) {//选择新游戏
                            if (this.hasSave) {
                                GameScreen.state = 45;//提示将清除存档
                                break done;
                            }
                            GameScreen.state = 46;//直接进入剧情
                            break done;
                        }
                        if (this.menuItems[this.selected].equals("继续游戏")) {
                            // Only a real save leaves the menu; without one, a message box is
                            // shown and the menu stays put.
                            if (this.hasSave) {
                                MainMenuScreen.newGame = false;//暂停为false
                                MainMenuScreen.canContinue = false;//继续游戏为false
                                Display.pendingScene = 2;
                                break done;
                            }
                            Display.clearKeyState();
                            MainMenuScreen.dialogOpen = true;
                            GameScreen.showMessageBox("没有游戏存档", false, true, (byte)0);//提示没有存档
                            break done;
                        }
                        if (this.menuItems[this.selected].equals("游戏设置")) {
                            GameScreen.showSoundSettings();//显示音乐设置
                            break done;
                        }
                        //游戏帮助界面
                        if (this.menuItems[this.selected].equals("游戏帮助")) {
                            GameScreen.showHelp();
                            break done;
                        }
                        if (this.menuItems[this.selected].equals("游戏关于")) {
                            GameScreen.showAbout();//呈现游戏相关情况
                            break done;
                        }
                        if (!this.menuItems[this.selected].equals("退出游戏")) break done;
                        Display.clearKeyState();
                        MainMenuScreen.dialogOpen = true;
                        // The first boolean is true here and false for the no-save notice, so only
                        // the exit prompt is opened with that flag set.
                        GameScreen.showMessageBox("是否退出游戏", true, true, (byte)0);//显示是否退出游戏
                        break done;
                    }
                    case 46: {
                        //剧情滚动完毕或按键跳过后进入游戏
                        if (this.scrollY + this.wrappedLines.length * Display.fontHeight >= Display.fontHeight && (!Display.isKeyPressed(65536, true) || (Display.screenHeight - Display.fontHeight - this.scrollY) / Display.fontHeight < this.wrappedLines.length >> 1)) break;
                        // newGame=true tells the next screen this is a new game; continuing uses
                        // false.
                        MainMenuScreen.newGame = true;
                        MainMenuScreen.canContinue = false;
                        Display.pendingScene = 2;
                        break;
                    }
                    case 45: {
                        // Confirming here wipes the old save before the intro plays; the other key
                        // returns to the menu with the save kept.
                        if (Display.isKeyPressed(32768, true)) {
                            SaveGame.clearSave();
                            GameScreen.state = 46;
                            break;
                        }
                        if (!Display.isKeyPressed(65536, true)) break done;
                        GameScreen.state = 40;
                        break;
                    }
                }
            }
            
        }
        return;
    }
    
    public final void draw(Graphics graphics) {
        screen: {
            switch (GameScreen.state) {
                case 45: {
                    Draw.fillScreen(graphics, 0);//填充黑色背景
                    graphics.setColor(16777215);
                    graphics.drawString("确定", 3, Display.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("返回", Display.screenWidth - 3, Display.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                    String[] out = new String[]{"以前存档将会被清除", "是否确定？"};
                    byte b = 0;
                    while (b < out.length) {
                        // The two lines are centred as a block: y = (height - 2 × fontHeight) / 2
                        // + b × fontHeight.
                        graphics.drawString(out[b], Display.screenWidth >> 1, (Display.screenHeight - Display.font.getHeight() * out.length) / 2 + b * Display.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
                        ++b;
                    }
                    break screen;
                }
                case 46: {
                    Draw.fillScreen(graphics, 0);//填充黑色背景
                    graphics.setColor(16777215);
                    // The clip leaves one font-height row free at the top and at the bottom, so
                    // the lines fade in and out at those edges.
                    graphics.setClip(0, Display.fontHeight, Display.screenWidth, Display.screenHeight - 2 * Display.fontHeight);//设置裁剪区域
                    int b = 0;
                    while (b < this.wrappedLines.length) {
                        graphics.drawString(this.wrappedLines[b], Display.charWidth, this.scrollY + b * Display.fontHeight, 0);//画出剧情文字
                        ++b;
                    }
                    Draw.resetClip(graphics);
                    // Uses the same half-the-lines threshold as the skip check in update, so the
                    // label appears exactly when skipping works.
                    if ((Display.screenHeight - Display.fontHeight - this.scrollY) / Display.fontHeight >= this.wrappedLines.length >> 1) {
                        graphics.drawString("跳过", Display.screenWidth - (Display.charWidth << 1) - 2, Display.screenHeight - Display.fontHeight - 2, 0);
                    }
                    // The scroll moves in draw, so its speed follows the frame rate rather than
                    // update ticks.
                    this.scrollY -= 2;
                    break screen;
                }
                case 12: {
                    GameScreen.drawLoading(graphics);
                    break;
                }
                default: {
                    Draw.fillScreen(graphics, 0);//填充黑色背景
                    // Subtraction binds tighter than >>, so this is (screenWidth - imageWidth) /
                    // 2.
                    int x = Display.screenWidth - Images.background.getWidth() >> 1;//背景居中
                    int y = Display.screenHeight - Images.background.getHeight() >> 1;
                    graphics.drawImage(Images.background, x, y, Graphics.TOP | Graphics.LEFT);//画出背景
                    if (this.introFrames >= 6) {//开场帧数足够后显示菜单
                        this.ready = true;
                        byte b = 0;
                        while (b < 3) {
                            // Two cloud rows of three tiles each sit along the bottom; the second
                            // row is offset by three tile widths.
                            graphics.drawImage(Images.menuCloud, this.cloudX1 + b * Images.menuCloud.getWidth(), Display.screenHeight - Images.menuCloud.getHeight(), 0);
                            graphics.drawImage(Images.menuCloud, this.cloudX2 + (b + 3) * Images.menuCloud.getWidth(), Display.screenHeight - Images.menuCloud.getHeight(), 0);
                            ++b;
                        }
                        // The first row slides 3 pixels left per frame until it passes -3w + 3,
                        // then jumps to 3w. With w = 60 it runs down to -177 and then resets to
                        // 180.
                        this.cloudX1 = this.cloudX1 > -Images.menuCloud.getWidth() * 3 + 3 ? (short)(this.cloudX1 - 3) : (short)(Images.menuCloud.getWidth() * 3);//云雾滚动
                        // While the first row is off to the left, the second copies its x;
                        // otherwise it keeps sliding on its own.
                        this.cloudX2 = this.cloudX1 < 0 ? this.cloudX1 : (short)(this.cloudX2 - 3);
                        // The menu backing is drawn twice, the second copy mirrored (TRANS_MIRROR),
                        // so the panel is two image widths wide, centred, 20 pixels above the
                        // bottom.
                        int x2 = Display.screenWidth - (Images.menuWordBack.getWidth() << 1) >> 1;
                        int y2 = Display.screenHeight - Images.menuWordBack.getHeight() - 20;
                        short menuX = (short)(x2 + ((Images.menuWordBack.getWidth() << 1) - Images.menuWord.getWidth() >> 1));
                        // menuWord holds one frame per menu item, stacked vertically; this centres
                        // one frame height, (backHeight - frameHeight) / 2, inside the panel.
                        short menuY = (short)(y2 + (Images.menuWordBack.getHeight() - Images.menuWord.getHeight() / this.menuItems.length >> 1));
                        graphics.drawImage(Images.menuWordBack, x2, y2, 0);
                        Draw.drawRegion(graphics, Images.menuWordBack, 0, 0, Images.menuWordBack.getWidth(), Images.menuWordBack.getHeight(), Sprite.TRANS_MIRROR, x2 + Images.menuWordBack.getWidth(), y2, 0);
                        // Frame number selected is drawn, so the frame order in the image must
                        // match menuItems.
                        Draw.drawFrame(graphics, Images.menuWord, menuX, menuY, Images.menuWord.getWidth(), Images.menuWord.getHeight() / this.menuItems.length, this.selected);
                        short arrowY = (short)(y2 + (Images.menuWordBack.getHeight() - Images.menuArrow.getHeight() >> 1));
                        if (Display.frameCounter % 3 == 0 && GameScreen.state == 40) {
                            // Every third frame while on the plain menu, the offset toggles 0 → 2
                            // → 0, nudging both arrows outward and back.
                            this.arrowOffset = (byte)(this.arrowOffset < 2 ? this.arrowOffset + 2 : 0);//箭头摆动
                        }
                        graphics.drawImage(Images.menuArrow, x2 - this.arrowOffset, arrowY, 0);
                        graphics.drawImage(Images.menuArrow, x2 + (Images.menuWordBack.getWidth() << 1) - Images.menuArrow.getWidth() + this.arrowOffset, arrowY, 0);
                    } else {
                        ++this.introFrames;
                    }
                    // Settings and help are drawn on top of the finished menu picture, not instead
                    // of it.
                    switch (GameScreen.state) {
                        case 41: {
                            GameScreen.drawSoundSettings(graphics);
                            break;
                        }
                        case 42: 
                        case 43: {
                            GameScreen.drawHelpText(graphics);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Runs after every branch, including loading, so message boxes always appear on top.
        GameScreen.renderMessage(graphics);//呈现消息
    }
    
    public final void release() {
        this.menuItems = null;//清空菜单项
        this.wrappedLines = null;//换行项
        // The shared "/must/" images are dropped too, so any later screen that uses them must load
        // them again.
        MainMenuScreen.instance = null;//清空实例
        Images.background = null;//背景
        Images.menuWord = null;//菜单词
        Images.menuWordBack = null;//菜单背景
        Images.menuArrow = null;//菜单箭头
        Images.trueAndBack = null;//按键
        Images.insideButton = null;//按钮
        Images.menuCloud = null;//云雾
        Images.uiCorner = null;
        Images.uiBox = null;
        Images.tsdi = null;
        Images.menuSetArrow = null;//菜单箭头
        System.gc();//回收内存
        System.gc();
    }
}
