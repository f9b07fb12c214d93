/*
 * Shows a sequence of logo images on a white screen, each held for about 20 ticks, and then asks
 * whether to turn music on. The answer sets AudioPlayer.musicOn and its volume, and requests scene
 * 1 through Display.pendingScene. init reads a text resource for the game name, the logo frame
 * list, a debug flag, the movement speed and the loading tips. The shared static Animation is
 * created only once and is kept across release.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
implements Drawable {
    private static SplashScreen instance;
    private String[] options;//选项
    private Vector frames = new Vector();//存放帧的容器
    private byte frameIndex;//当前帧数
    private byte frameDelay;//帧的延迟时间
    public static Animation animation;//动画
    
    public static SplashScreen getInstance() {
        if (instance == null) {
            instance = new SplashScreen();
        }
        return instance;
    }
    
    public final void onPause() {
    }
    
    public final void onResume() {
    }
    
    public final void init() {
        if (animation == null) {
            animation = new Animation("/must/bowen.ani");//动画
        }
        Links.init();
        this.options = new String[]{"是否开启音乐？", "是", "否"};//是否开启音乐
        this.frameDelay = 20;
        String text;
        // Everything below is parsed only when this resource reads as non-empty; otherwise no logo
        // frames load and the music question appears at once.
        if ((text = Draw.readText("/tt")) != null && !text.equals("")) {//读取配置

			// Each value runs from the '=' to the next "\r\n", so the resource needs CRLF line
			// endings; a missing terminator makes indexOf return -1 and substring throw.
			int num = text.indexOf("=", text.indexOf("@gamename=", 0));//游戏名字的值
			SaveGame.setGameName(text.substring(num + 1, text.indexOf("\r\n", num)));//设置游戏名字
			SaveGame.init();//初始化脚本内定义的值
			(new StringBuffer()).append(SaveGame.gameName).toString();


			int pos = text.indexOf("=", text.indexOf("@logo="));//logo
			String logo = text.substring(pos + 1, text.indexOf("\r\n", pos));
			int start = 0;
			// Frame names are split at ".png", and start skips those 4 characters plus one
			// separator. "a.png,b.png" loads "/a.png" and then "/b.png".
			while ((pos = logo.indexOf(".png", start)) != -1) {
				String frameName = logo.substring(start, pos);
				Image buffer = Draw.loadImage((new StringBuffer()).append("/").append(frameName).append(".png").toString());
				this.frames.addElement(buffer);//显示在载入界面
				start = pos + 5;
			}


			String value;
			// Only an exact "true" or "false" changes Display.debug; any other value leaves it as
			// it was.
			if ((value = Draw.readValue("/provide/init.txt", "@isDebug")) != null && !value.equals("")) {
				if (value.equals("true")) {
					Display.debug = true;
				} else if (value.equals("false")) {
					Display.debug = false;
				}
			}
			String speed;
			if ((speed = Draw.readValue("/provide/init.txt", "@moveSpeed")) != null && !speed.equals("")) {
				// A value that is not a byte makes parseByte throw NumberFormatException, which
				// aborts init.
				Actor.moveSpeed = Byte.parseByte(speed);
			}


			// The tips come from their own file; "@count=" gives how many "@tips=" entries to
			// read.
			int k = (num = (text = Draw.readText("/provide/tips.txt")).indexOf("@count=", 0));
			pos = text.indexOf("=", k);//提示个数
			num = Integer.parseInt(value = text.substring(pos + 1, text.indexOf("\r\n", pos)));
			GameScreen.loadingTips = new String[num];
			for(k = 0; k < num; ++k) {

				// Each search starts from the previous '=' position, so the tips are read in file
				// order, one per entry.
				pos = text.indexOf("=", text.indexOf("@tips=", pos));//Tips
				String tipstxt = text.substring(pos + 1, text.indexOf("\r\n", pos));
				GameScreen.loadingTips[k] = tipstxt;//显示在加载界面
			}
        }
    }
    
    public final void update() {
        if (this.frameDelay > 0) {//当停留时间大于0
            --this.frameDelay;//那么减1
        } else if (this.frameIndex < this.frames.size()) {//还有帧未显示
            ++this.frameIndex;//下一帧
            // No delay is added after the last frame, so the question shows on the next tick. With
            // two frames, frame 0 stays for 21 ticks and frame 1 for 20 more.
            if (this.frameIndex != this.frames.size()) {//不是最后一帧时
                this.frameDelay += 20;//停留时间添20
            }
        } else if (Display.isKeyPressed(32768, true)) {//选择是
            AudioPlayer.musicOn = true;//开启音乐
            AudioPlayer.volume = 3;//音量设为3
            Display.pendingScene = 1;//切换到下一个界面
        }else if (Display.isKeyPressed(81920, true)) {//选择否
        	AudioPlayer.musicOn = false;//关闭音乐
            AudioPlayer.volume = 0;//音量设为0
            Display.pendingScene = 1;//切换到下一个界面
        }
    }
    
    public final void draw(Graphics graphics) {
        Draw.fillScreen(graphics, 16777215);//填充白色背景
        if (this.frameIndex < this.frames.size()) {//显示logo帧
            // HCENTER | VCENTER centres the image on the screen midpoint.
            graphics.drawImage((Image)this.frames.elementAt(this.frameIndex), Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else {//显示音乐询问
            graphics.setColor(0);//设置字体颜色为黑色
            graphics.drawString(this.options[0], Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);//画出是否开背景音乐
            graphics.drawString(this.options[1], 2, Display.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);//画是（分别为x，y点的坐标）
            graphics.drawString(this.options[2], Display.screenWidth - 2, Display.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);//画否
        }

        // The loading overlay is drawn over the splash whenever GameScreen is in its loading
        // state.
        switch(GameScreen.state) {
            case 12://加载中
                GameScreen.drawLoading(graphics);
            default:
        }
    }
    
    public final void release() {
        this.options = null;//设置options为空
        // The frames are emptied, but the static animation is kept, so a later init reuses it.
        this.frames.removeAllElements();//清空帧
        instance = null;//定义的对象为空
        System.gc();//回收内存
    }
}
