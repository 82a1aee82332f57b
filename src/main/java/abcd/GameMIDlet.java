/*
 * Starts the game and owns its canvas and display. The first startApp builds a tools.GameScreen
 * with this MIDlet and starts its thread; every later startApp just shows the canvas. init first
 * reads the screen size and two separator flags from the resource "/scnb.png". It then builds the
 * GameCanvas, which needs Screen.width and Screen.height already set, gets the Display, and
 * derives the GameState layout fields from the size. restart and showCanvasAgain simply repeat
 * init and showCanvas.
 */
package abcd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tools.GameScreen;
import tools.Screen;

/**
 * 游戏主类，负责游戏的启动和画布管理
 */
public class GameMIDlet extends MIDlet {
    // 私有成员变量
    private GameCanvas canvas;       // 游戏画布实例
    private Display display;         // 显示实例
    public static int startCount = 0; // 启动计数器
    
    /**
     * 重写应用启动方法
     */
    protected void startApp() {
        // startCount is static, so it stays above zero while the class is loaded. A startApp that
        // follows pauseApp therefore only calls showCanvas.
        if (startCount == 0) {
            // 首次启动时执行启动流程
            GameScreen gameScreen = new GameScreen(this);
            gameScreen.startThread();
            startCount++;
        } else {
            // 后续启动直接显示画布
            showCanvas();
        }
    }
    
    /**
     * 重写应用销毁方法
     */
    protected void destroyApp(boolean unconditional) {
    }
    
    /**
     * 重写应用暂停方法
     */
    protected void pauseApp() {
    }
    
    /**
     * 读取并解析屏幕配置文件
     */
    private static void loadScreenConfig() {
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        
        try {
            inputStream = new Object().getClass().getResourceAsStream("/scnb.png");
            dataInputStream = new DataInputStream(inputStream);
            // The first 20 bytes are skipped. The next UTF string must hold a three-digit width, a
            // one-character separator and then the height. For example, "176-208" gives width 176,
            // hasDashTag true, height 208 and centre (88, 104).
            dataInputStream.skip(20L);
            
            // 解析屏幕分辨率
            String configStr = dataInputStream.readUTF();
            String widthStr = configStr.substring(0, 3);
            Screen.width = Integer.parseInt(widthStr);
            
            // 解析分隔符标志
            GameState.hasUnderscoreTag = configStr.substring(3, 4).equals("_");
            GameState.hasDashTag = configStr.substring(3, 4).equals("-");
            
            String heightStr = configStr.substring(4, configStr.length());
            // A non-numeric width or height throws NumberFormatException. The IOException handler
            // does not catch it, so it escapes into init.
            Screen.height = Integer.parseInt(heightStr);
            
            // 计算屏幕中心点
            Screen.centerX = Screen.width >> 1;
            Screen.centerY = Screen.height >> 1;
            
            // 读取游戏信息
            dataInputStream.readUTF(); // 跳过一个字符串
            String info = dataInputStream.readUTF();
            
            // 解析游戏信息
            StringBuffer versionInfo = new StringBuffer();
            versionInfo.append(info.substring(0, 1))
                   .append(".").append(info.substring(1, 2));
            
            // 解析其他配置
            boolean feature = info.substring(2, 3).equals("1");
            String infoRemaining = info.substring(3, info.length());
            int intValue = dataInputStream.readInt();
            
        } catch (IOException e) {
            // On an IOException the Screen fields keep their earlier values, and init goes on to
            // build the canvas with them.
            e.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 初始化屏幕相关配置
     */
    private static void initScreenLayout() {
        // 设置屏幕宽度标志
        GameState.isWide = Screen.width == 240;
        
        // 根据屏幕尺寸设置不同的UI布局
        if (Screen.width == 176) {
            // Some sizes leave screenVariant at its previous value: widths other than 176, 208 and
            // 240, and width 176 with a height from 209 to 219 or above 220. Only width 240 sets
            // isWide.
            if (Screen.height == 220) {
                GameState.screenVariant = 2;
            } else if (Screen.height <= 208) {
                GameState.screenVariant = 1;
            }
        } else if (Screen.width == 208) {
            GameState.screenVariant = 3;
        } else if (Screen.width == 240) {
            GameState.screenVariant = 0;
        }
    }
    
    /**
     * 初始化游戏主体
     */
    public void init() {
        // 初始化游戏画布
        canvas = null;
        display = null;
        
        // 加载屏幕配置
        loadScreenConfig();
        
        // 创建并设置游戏画布
        canvas = new GameCanvas(this, "/id.d", -1);
        display = Display.getDisplay(this);
        
        // 初始化屏幕布局
        initScreenLayout();
    }
    
    /**
     * 显示游戏画布
     */
    public void showCanvas() {
        display.setCurrent(canvas);
    }
    
    /**
     * 重新初始化
     */
    public void restart() {
        init();
    }
    
    /**
     * 重新显示画布
     */
    public void showCanvasAgain() {
        showCanvas();
    }
}
