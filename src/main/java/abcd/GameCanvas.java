/*
 * Runs the game's frame loop and routes input on a full-screen canvas. runDeferred draws
 * currentScreen into an off-screen image, copies it to the display through repaint and
 * serviceRepaints, updates the screen, then sleeps so each pass lasts about frameDelayMs. Keys and
 * touches go to currentScreen unless input is blocked or the canvas is suspended. Input is blocked
 * when verifyPending is set and getState() is at most 4. The canvas is suspended after hideNotify,
 * and the next input then only resumes it. switchScreen puts defaultScreen up while nextScreen
 * holds the requested screen. Two unlock flags are kept as booleans in record 1 of the "FeeState"
 * record store, and onStateChanged sets one of them when its computed value matches.
 */
package abcd;

import game.GameScreen;
import game.IntroScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import tools.KeyState;
import tools.Screen;

/**
 * 游戏画布类，控制游戏的主要逻辑和显示
 */
public final class GameCanvas extends Control.ContentCanvas {
    // ===== 屏幕与场景管理 =====
    // 当前屏幕
    public static ui.Screen currentScreen = null;
    // 下一个屏幕
    public static ui.Screen nextScreen = null;
    // 保存的屏幕
    public static ui.Screen previousScreen = null;
    // 默认屏幕
    public ui.Screen defaultScreen = null;
    
    // ===== 图形渲染相关 =====
    // 图形上下文
    private Graphics graphics = null;
    
    // ===== 游戏核心 =====
    // 游戏主类的引用
    private GameMIDlet midlet = null;
    // 解锁等级控制
    public int unlockLevel = 0;
    
    // ===== 线程控制 =====
    // 可见性标志
    private boolean visible = false;
    // 屏幕暂停标志
    private boolean screenSuspended = false;
    // 帧延迟时间(毫秒)
    private int frameDelayMs = 80;
    // 线程运行控制标志
    private boolean running = false;
    
    // ===== 帧与缓冲 =====
    // 帧计数 - 用于动画控制
    public static int frameTicks = 0;
    // 缓冲图像 - 双缓冲绘制使用
    private Image offscreenImage = null;
    
    /**
     * 是否开启安全验证标志
     */
    public boolean verifyPending = false;
    
    /**
     * 解锁标志
     */
    public boolean[] unlockFlags = {
      false,false
    };
    
    /**
     * 当前处理的验证到第几个
     */
    public int unlockIndex = -1;
    
    /**
     * 构造函数
     */
    public GameCanvas(GameMIDlet midlet,String path, int i) {
	// From here on the constructor depends on Screen having been configured, since createOffscreenGraphics()
	// allocates a Screen.width by Screen.height image.
	super(midlet,path, i);
        // 设置全屏模式
        setFullScreenMode(true);
        // 保存游戏主类引用
        this.midlet = midlet;
        // 从存储读取解锁标志
        if(isExpired() != null){
          // isExpired opens the store again on each call. A null result, meaning no store yet or a
          // read error, keeps the two false defaults.
          unlockFlags = isExpired();
        }
        startDeferred();
        // 创建默认教程屏幕
        defaultScreen = new ui.TutorialScreen(this);
        // 创建并加载游戏logo启动屏幕
	currentScreen = new logo.LogoScreen(this);
	// Loading the logo screen here makes currentScreen non-null from construction on. paintScreen,
	// updateScreen and the input handlers all call it without a null check.
	currentScreen.load();
        // 创建离屏图形上下文
	this.graphics = createOffscreenGraphics();
    }
    
    /**
     * 绘制游戏画面
     */
    private void paintScreen() {
        // 不在暂停状态下绘制当前屏幕
        if ((false == verifyPending || getState() > 4) && !screenSuspended)
            currentScreen.paint(graphics);
    }
    
    /**
     * 更新游戏对象状态
     */
    private final void updateScreen() {
        // 不在暂停状态下更新当前屏幕
        if ((false == verifyPending || getState() > 4) && !screenSuspended)
            currentScreen.update();
    }
    
    /**
     * 处理按键按下事件
     * 
     * @param keyCode 按键码
     * @return 处理结果，返回false时游戏继续处理按键事件
     */
    protected final boolean handleKey(int keyCode) {
        // 验证进行中且游戏状态不大于4时，不处理按键
        if (verifyPending && getState() <= 4) {
            // Returning true here skips both the screen and KeyState, so no key reaches the game
            // while the check is pending. Every other path returns false.
            return true;
        }
        
        // 画面暂停时，任何按键都重置画面
        if (!screenSuspended) {
            // 分发给当前屏幕处理
            currentScreen.onKeyPressed(keyCode);
            KeyState.press(keyCode);
        } else {
            // 画面恢复并播放背景音乐
            screenSuspended = false;
            // Music resumes only when hasDashTag is false, sound is enabled and a player exists.
            // hasDashTag is set from the config string in GameMIDlet.loadScreenConfig, and the
            // same test guards stop() in hideNotify.
            if (!GameState.hasDashTag && GameState.soundEnabled && GameState.soundManager != null) {
                GameState.soundManager.play();
            }
        }
                
        return false;
    }
    
    /**
     * 处理触屏事件
     * 
     * @param touchX 触屏X坐标
     * @param touchY 触屏Y坐标
     */
    public final void pointerPressed(int touchX, int touchY) {
        // 验证进行中且游戏状态不大于4时，不处理触屏
        if (verifyPending && getState() <= 4) {
            return;
        }
        
        // 画面暂停时，任何按键都重置画面
        if (!screenSuspended) {
            // 分发给当前屏幕处理
            currentScreen.onPointer(touchX, touchY);
        } else {
            // 画面恢复并播放背景音乐
            screenSuspended = false;
            // This mirrors the resume in handleKey. Touches are never recorded in KeyState, on
            // either path.
            if (!GameState.hasDashTag && GameState.soundEnabled && GameState.soundManager != null) {
                GameState.soundManager.play();
            }
        }
    }
    
    /**
     * 处理按键释放事件
     * 
     * @param keyCode 按键码
     */
    protected final void keyReleased(int keyCode) {
        // 验证进行中且游戏状态不大于4时，不处理按键释放
        if ((false == verifyPending || getState() > 4) && !screenSuspended) {
            // Releases are dropped, not queued, while blocked or suspended. A key pressed before
            // hideNotify and released after it never reaches onKeyReleased or KeyState.release.
            currentScreen.onKeyReleased(keyCode);
            KeyState.release(keyCode);
        }
    }
    
    /**
     * 显示指定类型的屏幕
     * 
     * @param screenType 屏幕类型代码
     */
    public final void switchScreen(int screenType) {
        // previousScreen keeps the screen being left. currentScreen becomes defaultScreen at once,
        // so the next frames paint it while nextScreen holds the new screen.
        previousScreen = currentScreen;
        currentScreen = defaultScreen;
        nextScreen = createScreen(screenType);
        // Only defaultScreen is loaded here; the screen placed in nextScreen is created but not
        // loaded by this method.
        defaultScreen.load();
    }
    
    /**
     * 根据屏幕类型代码创建对应的屏幕实例
     * 
     * @param screenType 屏幕类型代码
     * @return 对应的屏幕实例
     */
    private ui.Screen createScreen(int screenType) {
        ui.Screen screen = null;
        // When verifyHash0() is true this returns null, so nextScreen can be null after switchScreen().
        if(tools.GameScreen.verifyHash0()) return null;
        
        // Codes 3 and 9 both give a menu screen. Codes 5, 6 and any unlisted code return
        // defaultScreen itself, so nextScreen and currentScreen become the same object.
        switch (screenType) {
            case 1:
                screen = new logo.LogoScreen(this);
                break;
                
            case 2:
                screen = new IntroScreen(this);
                break;
                
            case 3:
            case 9:
                screen = new menu.MenuScreen(this);
                break;
                
            case 4:
                screen = new GameScreen(this);
                break;
                
            case 7:
                screen = new intro.IntroAnimationScene(this);
                break;
                
            case 8:
                screen = new intro.StoryIntroScene(this);
                break;
                
            default:
                screen = defaultScreen;
                break;
        }
        return screen;
    }
    
    /**
     * 画布变为可见时的处理
     */
    protected final void showNotify() {
        // Showing the canvas again does not clear screenSuspended. The loop resumes drawing, but
        // the display stays on the prompt until a key or touch arrives.
        visible = true;
    }
    
    /**
     * 画布变为不可见时的处理
     */
    protected final void hideNotify() {
        visible = false;
        // Marking the canvas suspended makes the next key or touch resume it instead of reaching
        // the screen. It also makes drawContent show the blinking prompt.
        screenSuspended = true;
        // 停止背景音乐
        if (!GameState.hasDashTag && GameState.soundEnabled && GameState.soundManager != null) {
            GameState.soundManager.stop();
        }
    }
    /**
     * 游戏主线程执行方法
     */
    public final void runDeferred() {
        running = true;
        long startTime = 0L;
        long renderStart = 0L;
        long renderTime = 0L;
        
        while (running) {
            // 内存管理
            if (Runtime.getRuntime().freeMemory() < 500L) {
                // A collection is forced only when fewer than 500 bytes are free, checked once per
                // pass.
                System.gc();
            }
            
            startTime = tools.GameScreen.currentMillis();
            
            // 可见时进行绘制和逻辑更新
            if (visible) {
                // Each frame draws into the off-screen image, copies it to the display and waits
                // for that copy, then advances logic. What is shown is therefore the state left by
                // the previous update.
                paintScreen();
                repaintScreen();
                updateScreen();
                // frameTicks advances only while visible, so the prompt's blink in drawContent
                // pauses while the canvas is hidden.
                frameTicks++;
            }
            
            // 帧率控制
            renderStart = tools.GameScreen.currentMillis();
            renderTime = renderStart - startTime;
            
            // 延时以控制帧率
            if (renderTime < frameDelayMs) {
                try {
                    // The sleep makes up the rest of the frame. A pass that takes 30 ms sleeps 80
                    // - 30 = 50 ms, and a pass of 80 ms or more does not sleep. While invisible
                    // the loop still runs and sleeps about 80 ms per pass.
                    Thread.sleep(frameDelayMs - renderTime);
                } catch (Exception ex) {
                }
            }
        }
        
        // The loop ends only after stopLoop() clears running, and then the MIDlet is
        // destroyed from this thread.
        midlet.notifyDestroyed();
    }
    
    /**
     * 停止游戏线程
     */
    public final void stopLoop() {
        // The current pass, including its sleep, finishes before the loop sees the cleared flag.
        running = false;
    }
    
    /**
     * 初始化图形上下文
     */
    private Graphics createOffscreenGraphics() {
        // 创建缓冲图像
        offscreenImage = Image.createImage(Screen.width, Screen.height);
        // The image is sized once from Screen.width and Screen.height. Later changes to those
        // fields do not resize it.
        return offscreenImage.getGraphics();
    }
    
    /**
     * 立即重绘整个屏幕并重置缓冲区裁剪区域
     */
    private void repaintScreen() {
        repaint(0, 0, Screen.width, Screen.height);
        // serviceRepaints blocks until the pending paint has run drawContent, so the image is
        // copied before the next paintScreen draws into it.
        serviceRepaints();
        // The clip is reset to the full image, so the next paintScreen starts unclipped whatever
        // clip a screen's paint left on the shared Graphics.
        graphics.setClip(0, 0, Screen.width, Screen.height);
    }
    
    /**
     * 游戏状态变化时的处理
     * 
     * @param newState 新的游戏状态
     */
    protected final void onStateChanged(int newState) {
        long mask = 16777215L; // 0xFFFFFF
        int timestamp = 0;

        // If verifyHash1 is true the method returns with verifyPending unchanged. Input and
        // drawing then stay blocked while getState() is at most 4.
        if(tools.GameScreen.verifyHash1()) return;
        
        // 生成基于当前时间的验证码
        timestamp = (int)(tools.GameScreen.currentMillis() & mask);
        
        // 加密验证码并进行有效性检查
        long encrypted = encryptValue(timestamp);
        // timestamp holds the low 24 bits of the clock, from 0 to 16777215; a clock value of
        // 16777221 gives 5. The switch runs only if hashKey(encryptValue(timestamp)) returns that
        // same number. Otherwise the flag is cleared and nothing else changes.
        long hash = hashKey(encrypted);
        
        // 验证码不匹配则退出处理
        if (timestamp != hash) {
            verifyPending = false;
            return;
        }
        
        // 根据游戏状态码执行不同操作
        switch (newState) {
            // Cases 7 to 9 index unlockFlags with unlockIndex, which must be 0 or 1 here because
            // the array has two entries. Index 0 sets unlockLevel to 10 and index 1 sets it to 20,
            // after which unlockIndex returns to -1. Only case 7 writes the flags to the record
            // store.
            case 7:
                // 更新解锁标志并保存
                unlockFlags[unlockIndex] = true;
                unlockLevel = (unlockIndex == 0) ? 10 : 20;
                unlockIndex = -1;
                saveUnlockFlags(unlockFlags);
                break;
                
            case 8:
            case 9:
                // 更新解锁标志（不保存）
                unlockFlags[unlockIndex] = true;
                unlockLevel = (unlockIndex == 0) ? 10 : 20;
                unlockIndex = -1;
                break;
                
            default:
                // 延时一秒
                try {
                    // Any other state blocks the calling thread for one second before the flag is
                    // cleared.
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                }
                break;
        }
        
        // Clearing verifyPending lifts the block in paintScreen, updateScreen, the input handlers
        // and drawContent.
        verifyPending = false;
    }
    
    /**
     * 计算安全哈希值
     * 
     * @param value 原始值
     * @return 哈希后的值
     */
    private static long hashKey(long value) {
        long modulus = 2136595441L;
        long key = 257L;
        // This computes value^257 mod 2136595441 through modPow.
        return modPow(value, key, modulus);
    }
    
    /**
     * 模幂运算 (base^exponent mod modulus)
     * 
     * @param base 底数
     * @param exponent 指数
     * @param modulus 模数
     * @return 计算结果
     */
    private static final long modPow(long base, long exponent, long modulus) {
        long result = 1L;
        long b = base;
        long e = exponent;
        
        // Square-and-multiply works through the exponent's bits, lowest first. Each set bit
        // multiplies result by the current power, and the power is then squared. For modPow(3, 5,
        // 7): bit 1 gives result 3 and b 2; bit 0 skips and b becomes 4; bit 1 gives 12 % 7 = 5,
        // which equals 243 % 7. An exponent of 0 returns 1. With a modulus below 2^31, the product
        // of two reduced values stays below 2^62 and fits in a long.
        while (e > 0L) {
            if ((e & 1L) > 0L) {
                result = (result * b) % modulus;
            }
            e >>= 1L;
            b = (b * b) % modulus;
        }
        
        return result;
    }
    /**
     * 保存解锁标志到记录存储
     */
    private static void saveUnlockFlags(boolean[] values) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        
        try {
            // 打开记录存储
            recordStore = RecordStore.openRecordStore("FeeState", true);
            
            // 创建输出流
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            
            // 写入解锁标志
            for (int i = 0; i < values.length; i++) {
                // writeBoolean writes each flag as one byte, 1 or 0, so two flags make a two-byte
                // record.
                dataOutputStream.writeBoolean(values[i]);
            }
            
            // 将解锁标志转换为字节数组
            byteArrayOutputStream.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            
            // 保存到记录存储
            if (recordStore.getNumRecords() == 0) {
                // The first record added to a new store gets ID 1, the same ID that setRecord
                // overwrites and isExpired reads. Any exception is swallowed by the catch below.
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

            // 关闭资源
            byteArrayOutputStream.close();
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // 忽略存储错误
        }
    }
    
    /**
     * 从记录存储读取解锁标志
     * 
     * @return 读取的解锁标志，失败时为null
     */
    private static boolean[] isExpired() {
        boolean[] defaultKeyBuffer = new boolean[2];
        
        // Opening with createIfNecessary false throws when the store does not exist yet, which
        // lands in the catch and returns null.
        try {
            // 打开记录存储(不创建)
            RecordStore recordStore = RecordStore.openRecordStore("FeeState", false);
            
            // 读取记录
            byte[] data = recordStore.getRecord(1);
            
            // 创建输入流
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            
            // 读取解锁标志
            for (int i = 0; i < defaultKeyBuffer.length; i++) {
                // Exactly two booleans are read. A record shorter than two bytes throws
                // EOFException and yields null, and any extra bytes are ignored.
                defaultKeyBuffer[i] = dataInputStream.readBoolean();
            }
            
            // 关闭资源
            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            
            return defaultKeyBuffer;
        } catch (Exception e) {
            // 首次运行或读取失败，返回null
            return null;
        }
    }
    
    /**
     * 绘制画布内容
     * 
     * @param graphics 图形上下文
     * @return 是否已完全绘制
     */
    protected final boolean drawContent(Graphics graphics) {
        graphics.setColor(0xffffff);
        // The whole canvas is cleared to white first, so while input is blocked the display is a
        // blank white screen. That path is the only one that returns true.
        graphics.fillRect(0,0,getWidth(),getHeight());
        // 验证进行中且游戏状态不大于4时，不绘制内容
        if (verifyPending && getState() <= 4) {
            graphics.setColor(0);
            return true;
        }
        
        if (!screenSuspended) {
            // 正常绘制模式
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(offscreenImage, 0, 0, 20);
        } else {
            // 画面暂停模式，绘制提示信息
            String text = "按任意键继续";
            
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setColor(0xFFFFFF);
            
            // The prompt is skipped whenever frameTicks is a multiple of 10. At 80 ms per frame it
            // disappears for one frame in ten, which makes it blink.
            if (frameTicks % 10 != 0) {
                graphics.drawString(text, Screen.centerX, Screen.centerY, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        return false;
    }
}
