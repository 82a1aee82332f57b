/*
 * Runs the opening tutorial as a state machine held in state: 0 scrolls the story, 10 offers to
 * enter or skip the instructions, and 20, 30 and 40 animate direction-key, potion and magic demos.
 * load must return true before painting, since it loads the images and lays out the scene. update
 * advances the animations and tick, paint draws the current state, and the key and pointer
 * handlers move between states. Every exit sets GameState.paused and switches the canvas to screen
 * 4. The demos share one hero sprite state (facing, frameIndex, heroOffsetX), and the potion demo
 * borrows the HudPanel of a private GameScreen.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameState;
import elements.Element;
import elements.HudPanel;
import tools.Draw;
import tools.SpriteDraw;
import tools.KeyState;
import ui.Screen;

/*
 * 游戏开场教学界面
 * 功能：剧情介绍、操作说明
 */

public final class IntroScreen
        extends Screen {

    /**
     * All uses here go through its hudPanel, whose overlay and particles the potion demo shows;
     * reset nulls both.
     */
    public GameScreen world = null; // 游戏世界

    private boolean magicActive = false;//是否正在释放魔法

    /**
     * Added to every story line's y; update lowers it by 2 per call, moving the text upward.
     */
    int textScroll = 0; // 剧情文本滚动偏移
    // 当前界面状态
    public int state = 0; // 显示剧情说明
    private int heroOffsetX = 0; // 主角x偏移，相对于屏幕中心
    private int[] particleX = {0, 0, 0}; // 魔法粒子x偏移
    private int[] particleY = {140, 140, 140}; // 魔法粒子y偏移
    /**
     * Also picks the arrow sprite row in the direction demo, and in the potion demo 2 means moving
     * left and 3 moving right.
     */
    private int facing = 0; // 主角朝向，即精灵图的行索引 0~3
    /**
     * Passed as the number to Draw.drawNumber with the key glyph sheet images[3]; each step sets
     * the glyph for its key.
     */
    private int buttonFrame = 2; // 当前显示按键的图像帧索引
    private int frameIndex = 0; // 行走或攻击动画当前帧索引
    // 行走动画帧顺序
    private int[] walkFrames = {1, 2, 3, 2};
    // 攻击动画帧顺序
    private int[] attackFrames = {0, 1, 2, 3, 2, 0};
    private int baseY = 240; // 按键提示图像的基准y坐标
    private int heroY = 100; // 主角绘制的y坐标
    /**
     * Gives equal margins: the story clip runs from y 35 to the screen height minus 35.
     */
    int clipTop = 35; // 剧情文本剪切区域上下边距
    public int tick = 0; //动画运行时间
    /**
     * Set by loadStory to the height of all wrapped lines plus one screen height, so the text
     * scrolls fully off before restarting.
     */
    int textHeight = 0; // 剧情文本区域总高度
    /**
     * Values 0 to 3 wait for key codes -1 to -4 in turn; onKeyPressed stores the negated code, and
     * onKeyReleased moves on to the next step, wrapping from -4 back to 0.
     */
    public int pendingAction = 0; // 方向键教学步骤，负值表示按键已按下、等待松开
    private String promptText = null; // 提示文本 “请按任意键继续”
    private int promptWidth = 0; // 提示文本宽度
    private int waveIndex = 6; // 浮动波形的当前索引
    private Image[] images = null; // 图像资源数组

    private int listTop = 0; // 剧情文本列表顶部位置
    private Vector textLines = null; // 剧情按行拆分

    // 剧情文本
    private String[] storyParagraphs = {
            "天使族和恶魔族的争执一直没有停止过。天使族相信，赐给地上人们“恩惠”的话，地上的人就能够顺利发展。但是恶魔族认为，要给地上人们“试炼”，地上的人才会更坚强，天使族和恶魔族都希望能让地上变的繁荣，只是因为各自的信念不同，所以造成了斗争。",
            "「艾丝库德」一个美丽的天使，为了停止这场争斗，为了让恶魔族知道赐给地上人们“恩惠”才是最好的。不顾触犯天界的禁令，私自前往地上，然而这将成为一场灾难的导火索，于是天神派遣自己的儿子「柯纳」与冰龙族族长的女儿「力夜儿」前往地上找回艾丝库德，故事从这里开始......"
    };

    /**
     * The helper world and its HudPanel are built at once; images and layout come later through
     * load.
     */
    public IntroScreen(GameCanvas canvas) {
        this.owner = canvas;

        world = new GameScreen(canvas);
        world.hudPanel = new HudPanel(canvas, world);
    }

    // 绘制帮助（说明）畫面
    public final void paint(Graphics g) {
        // 将背景涂黑
        fillBackground(g, 0);
        g.setFont(Draw.font);

        // Only the demo states 20, 30 and 40 are above 10.
        if (state > 10) {
            // 在屏幕顶部中央显示按键提示
            Draw.drawTextBox(g, "请<按提示>按键", tools.Screen.centerX, 10, 0, 0, 0, -1, 2, 1);
        }

        switch (state) {
            case 0:
                drawStoryText(g);
                break;
            case 10:
                drawIntroButtons(g);
                break;
            case 20:
                drawDirectionPage(g);
                break;
            case 30:
                drawPotionPage(g);
                break;
            case 40:
                drawMagicPage(g);
                break;
            default:
                break;
        }

        // 操作模拟状态下，绘制“下一步”“跳过”文字按钮
        if (state == 20 || state == 30 || state == 40) {
            g.setColor(0xffffff);
            g.drawString("下一步", 0, tools.Screen.height, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("跳过", tools.Screen.width, tools.Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }// end of paint

    // 绘制剧情文本
    private final void drawStoryText(Graphics g) {
        g.setClip(0, clipTop, tools.Screen.width, tools.Screen.height - (clipTop << 1));
        // 绘制拆分后的文本行
        if (textLines != null) {
            // 设置绘制颜色为白色
            g.setColor(0xffffff);

            // Line i sits lineHeight below line i-1, starting 30 pixels above the bottom plus the
            // scroll offset, so at offset 0 the first line begins near the bottom edge.
            for (int i = 0; i < textLines.size(); i++) {
                g.drawString((String) textLines.elementAt(i), tools.Screen.centerX - 80,
                        tools.Screen.height - 30 + i * Draw.lineHeight + textScroll, 0);
            }
        }
        //设置绘制区域为全屏
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);

        // Drawn after the full-screen clip is restored, so the bottom prompt is outside the story
        // margins and not cut off.
        drawWavePrompt(g);
    }// end of drawStoryText

    // 绘制按键提示图像
    private final void drawKeyHint(Graphics g) {
        int x = 0;

        // In the direction demo the hint shifts 20 pixels left, leaving room for the arrow drawn
        // at centerX + 5.
        if (state == 20) {
            x = tools.Screen.centerX - 20;
        } else {
            x = tools.Screen.centerX;
        }

        // tick % 2 alternates sprite frames 0 and 1 on each update; the key glyph is skipped on
        // every fifth tick so it blinks, and image 2 bobs by one pixel.
        SpriteDraw.drawSpriteRow(g, images[1], tick % 2, 30, 19, x - 15, baseY - 40);

        // 闪烁显示当前按键
        if (tick % 5 != 0) {
            g.setColor(0xffffff);
            Draw.drawNumber(g, images[3], 9, 9, x - 4, baseY - 35, buttonFrame, 0);
        }
        g.drawImage(images[2], x - 7, baseY - 54 + (tick % 2), 0);
    }// end of drawKeyHint

    // 绘制“进入操作说明”页面
    private static void drawIntroButtons(Graphics g) {
        // 设置绘制颜色为白色
        g.setColor(0xffffff);
        g.drawString("进入操作说明", tools.Screen.centerX, tools.Screen.centerY, Graphics.TOP | Graphics.HCENTER);

        g.drawString("进入", 0, tools.Screen.height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("跳过", tools.Screen.width, tools.Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // 绘制“方向键操作”页面
    private final void drawDirectionPage(Graphics g) {
        // When verifyHash0 returns true, this page draws nothing.
        if (tools.GameScreen.verifyHash0()) {
            return;
        }

        // The hero stands on frame 0 until the current step's key is held (pendingAction
        // negative), then walks in place.
        if (pendingAction >= 0) {
            SpriteDraw.drawSpriteFrame(g, images[4], 0, facing, 32, 48,
                    tools.Screen.centerX - 15, heroY);
        } else {
            SpriteDraw.drawSpriteFrame(g, images[4], walkFrames[frameIndex], facing, 32, 48,
                    tools.Screen.centerX - 15, heroY);
        }

        drawKeyHint(g);

        if (facing == 0 || facing == 1) { // 上下方向时纵向晃动
            SpriteDraw.drawSpriteRow(g, images[0], facing, 19, 19,
                    (tools.Screen.centerX - 15) + 20, baseY - 44 + (tick % 2));
        } else { // 左右方向时横向晃动
            SpriteDraw.drawSpriteRow(g, images[0], facing, 19, 19,
                    (tools.Screen.centerX - 15) + 20 + (tick % 2), baseY - 44);
        }
    }// end of drawDirectionPage

    // 绘制“使用药品”页面
    private final void drawPotionPage(Graphics g) {
        // 执行位移动画
        SpriteDraw.drawSpriteFrame(g, images[4], walkFrames[frameIndex], facing, 32, 48,
                (tools.Screen.centerX - 15) + this.heroOffsetX, heroY);
        // The overlay gets tick for its own timing.
        world.hudPanel.drawOverlay(g, tick);

        drawKeyHint(g);

        // 绘制说明文字
        if (world.hudPanel.hasEffect) {
            if (tick % 15 != 0) {
                g.setColor(0xffffff);
                g.drawString("按键 1 能使用药品", tools.Screen.centerX, 20 + Draw.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }// end of drawPotionPage

    // 绘制“使用魔法”页面
    private final void drawMagicPage(Graphics g) {
        if (magicActive) {
            // 绘制施法动作
            SpriteDraw.drawSpriteFrame(g, images[4], attackFrames[frameIndex], facing, 32, 48,
                    tools.Screen.centerX - 15, heroY);
            // Particle offsets are relative to the hero, 40 pixels below heroY.
            for (int i = 0; i < particleX.length; i++) {
                g.drawImage(images[5], (tools.Screen.centerX - 10) + particleX[i], heroY + 40 + particleY[i],
                        0);
            }

            if (tick % 15 != 0) {
                g.setColor(0xffffff);
                g.drawString("按键 0 能使用魔法", tools.Screen.centerX, 20 + Draw.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        } else { // 未施法时绘制站立帧
            SpriteDraw.drawSpriteFrame(g, images[4], 0, facing, 32, 48, tools.Screen.centerX - 15, heroY);
        }

        drawKeyHint(g);
    }// end of drawMagicPage

    //游戏每帧画面运行更新
    public final void update() {
        switch (this.state) {
            case 0: {
                // 文字上滚动，递减。如果上滚动越出文本总高度，归零。
                textScroll = textScroll - 2 < -textHeight ? 0 : textScroll - 2;
                waveIndex++;
                // The wave index cycles 6..19 instead of 0..19 because drawWavePrompt reads
                // waveOffsets[waveIndex - i]; an index below the character count would go
                // negative.
                if (waveIndex > waveOffsets.length - 1) {
                    waveIndex = 6;
                }
            }
            break;

            case 20: // 行走动画
                // Cycles 0, 1, 2, 3, 0, so walkFrames plays 1, 2, 3, 2.
                frameIndex = ++frameIndex > 3 ? 0 : frameIndex;
                break;

            case 30: { // 使用药品演示
                if (world.hudPanel.hasEffect) {
                    // While the effect is on, a particle spawns at the hero's current position on
                    // every update.
                    world.hudPanel.spawnParticle(tools.Screen.centerX + this.heroOffsetX, this.heroY);
                    // 更新处于活动状态的粒子
                    world.hudPanel.updateParticles();
                }

                frameIndex = ++frameIndex > 3 ? 0 : frameIndex;

                // 主角左右往返移动
                if (facing == 2) { // 向左移动
                    // From 42 facing left, 27 steps reach exactly -39; the next step gives -42, so
                    // it clamps to -39 and turns right, and the return trip clamps at 42 the same
                    // way.
                    if ((this.heroOffsetX -= 3) < -39) {
                        this.heroOffsetX = -39;
                        facing = 3; // 改为向右移动
                    }
                } else if (facing == 3) { // 向右移动
                    if ((this.heroOffsetX += 3) > 42) {
                        this.heroOffsetX = 42;
                        facing = 2; // 改为向左移动
                    }
                }
            }
            break;

            case 40: { // 使用魔法演示
                if (magicActive) {
                    frameIndex++;
                    // The frame holds at the last attack frame (0) instead of wrapping.
                    if (frameIndex > attackFrames.length - 1) {
                        frameIndex = attackFrames.length - 1;
                    }
                    // 粒子向外扩散
                    this.particleX[0] -= 6;
                    this.particleX[2] += 6;
                    this.particleY[0] += 6;
                    this.particleY[1] += 6;
                    this.particleY[2] += 6;

                    // From the reset value 0, the middle particle reaches 36 after six updates,
                    // which ends the cast and lets key 0 start another.
                    if (this.particleY[1] >= 36) {
                        frameIndex = 0;
                        magicActive = false;
                    }
                }
            }
            break;

            default:
                break;
        }

        // Keeps tick bounded; the blink and bob checks use only small moduli of it.
        if (++tick > 100000) {
            tick = 0;
        }
    }// end of update

    public final void onKeyPressed(int k) {
        // Key codes are normalized first, so the soft-key and digit comparisons below match.
        k = KeyState.normalizeKey(k);
        boolean suspend = false; // 是否需要暂停

        switch (state) {
            // Any key leaves the story page.
            case 0:
                state = 10;
                return;

            case 10: {//操作说明
                if (k == -6) {//进入到操作说明
                    tick = 0;
                    resetState();
                    state = 20;// 模拟游戏界面
                    return;
                }
                // Skipping from this page is the only exit that leaves paused false; the demo
                // exits set it true.
                if (k == -7) {
                    // 按右软键跳过画面
                    suspend = false;
                } else {
                    return;
                }
            }
            break;

            case 20: {
                // 按教学步骤等待对应的方向键
                if (pendingAction == 0) {
                    // Only the key for the current step is recorded; the -6 and -7 checks below
                    // still run afterward.
                    if (k == -1) {
                        pendingAction = -1;
                    }
                } else if (pendingAction == 1) {
                    if (k == -2) {
                        pendingAction = -2;
                    }
                } else if (pendingAction == 2) {
                    if (k == -3) {
                        pendingAction = -3;
                    }
                } else if (pendingAction == 3) {
                    if (k == -4) {
                        pendingAction = -4;
                    }
                }

                if (k == -6) {//进入下一步
                    tick = 0;

                    // 设置使用药品演示的起始状态
                    buttonFrame = 1;
                    facing = 2;
                    heroOffsetX = 42;
                    state = 30;//切换到使用药品操作
                    return;
                }
                if (k == -7) { // 按右软键，跳过画面
                    suspend = true;
                } else {
                    return;
                }
            }
            break;

            case 30: { //使用药品操作提示
                if (k == 49) { // 按键 1 使用药品
                    // Each press restarts the effect with a fresh 20-slot particle array and a
                    // zeroed blink count.
                    world.hudPanel.clearParticles();
                    world.hudPanel.blinkCount = 0;
                    world.hudPanel.particles = new Element[20];
                    world.hudPanel.canSpawn = true;
                    world.hudPanel.hasEffect = true;
                    return;
                }
                if (k == -6) {//进入魔法操作提示
                    tick = 0;

                    buttonFrame = 0;
                    facing = 1;
                    if (world.hudPanel != null) {
                        world.hudPanel.clearParticles();
                        world.hudPanel.canSpawn = false;
                        world.hudPanel.hasEffect = false;
                        world.hudPanel.blinkCount = 0;
                    }
                    // 重置为初始状态
                    particleX[0] = 0;
                    particleX[1] = 0;
                    particleX[2] = 0;
                    particleY[0] = 0;
                    particleY[1] = 0;
                    particleY[2] = 0;
                    frameIndex = 0;
                    magicActive = false;

                    //切换到使用魔法操作
                    state = 40;
                    return;
                }
                if (k == -7) { // 按右软键，跳过画面
                    suspend = true;
                } else {
                    return;
                }
            }
            break;

            case 40: { // 魔法操作提示
                // Ignored while a cast is running, so pressing 0 mid-cast does not restart it.
                if (!magicActive && k == 48) { // 按键 0 使用魔法
                    particleX[0] = 0;
                    particleX[1] = 0;
                    particleX[2] = 0;
                    particleY[0] = 0;
                    particleY[1] = 0;
                    particleY[2] = 0;
                    magicActive = true;
                }
                // On the last page both soft keys leave the tutorial, since there is no further
                // step.
                if (k == -6 || k == -7) {
                    suspend = true;
                } else {
                    return;
                }
            }
            break;

            default:
                return;
        }
        // 跳到游戏界面
        GameState.paused = suspend;
        // Every path that gets here leaves the tutorial; switchScreen(4) is what the screen switch
        // relies on.
        owner.switchScreen(4);//切换到游戏界面
    }// end of onKeyPressed

    public final void onKeyReleased(int k) {
        // When verifyHash0 returns true, releases are ignored and the step does not advance.
        if (tools.GameScreen.verifyHash0()) {
            return;
        }

        // 松开方向键后转向，并进入下一个教学步骤
        if (pendingAction == -1) {
            facing = 1;
            buttonFrame = 8;
            pendingAction = 1;
        } else if (pendingAction == -2) {
            facing = 2;
            buttonFrame = 4;
            pendingAction = 2;
        } else if (pendingAction == -3) {
            facing = 3;
            buttonFrame = 6;
            pendingAction = 3;
        } else if (pendingAction == -4) {
            facing = 0;
            buttonFrame = 2;
            pendingAction = 0;
        }
    }// end of onKeyReleased

    //事件触发-指触
    public final void onPointer(int x, int y) {
        // Taps in the bottom-left and bottom-right corners, where the soft-key labels are drawn,
        // act as keys -6 and -7.
        if (Draw.inRect(x, y, 0, tools.Screen.height - 25, 44, tools.Screen.height)) {
            this.onKeyPressed(-6);
        } else if (Draw.inRect(x, y, tools.Screen.width - 44, tools.Screen.height - 25, tools.Screen.width, tools.Screen.height)) {
            this.onKeyPressed(-7);
        }
    }//end of onPointer

    private void loadStory() {
        textLines = null;
        textLines = new Vector();

        for (int i = 0; i < this.storyParagraphs.length; i++) {
            // Lines are drawn from centerX - 80, matching the 160 passed to wrapText here.
            Draw.wrapText(textLines, this.storyParagraphs[i], 160, 0);
        }
        this.textHeight = this.textLines.size() * Draw.lineHeight + tools.Screen.height;
    }// end of loadStory

    // 用单一颜色填充整个屏幕
    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
    }

    //释放界面占用的内存资源
    public final void reset() {
        // Drops the images, text and the borrowed HudPanel so their memory can be reclaimed.
        promptText = null;
        clearImages();
        textLines = null;
        if (world.hudPanel != null) {
            world.hudPanel.release();
            world.hudPanel = null;
        }
        world = null;
        System.gc();
    }// end of reset

    //卸载所有的图片
    private void clearImages() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            images = null;
        }
        System.gc();
    }// end of clearImages

    // 分步导入图像并初始化
    public final boolean load() {
        if (tools.GameScreen.verifyHash0()) {
            return false;
        }

        // Each call that does not finish advances mode by one; images load when mode is 5, and
        // mode 7 runs initScene and is the only case that returns true.
        switch (mode) {
            case 5:
                //导入开场教学图片
                loadImages();
                break;
            case 7:
                initScene();
                return true;
            default:
                break;
        }

        mode++;
        return false;
    }// end of load

    private void initScene() { // 初始化介绍画面的位置和偏移
        this.tick = 0;
        // For example, a height of 320 gives 100.
        this.listTop = (tools.Screen.height - 120) >> 1;

        // Screens under 300 pixels tall move the key hint and the hero up by 30 pixels.
        if (tools.Screen.height >= 300) {
            this.baseY = 240;
            this.heroY = 100;
        } else {
            this.baseY = 210;
            this.heroY = 70;
        }

        this.state = 0; // 设置初始为 剧情文本

        this.loadStory();
        this.heroOffsetX = 42;
        // promptWidth is measured from the same text so the per-character layout is centered on
        // the screen.
        this.promptText = new String("请按任意键继续");
        this.promptWidth = Draw.stringWidth("请按任意键继续");

        // Applied last, so the sprite state starts at step 0, facing 0, with key glyph 2.
        this.resetState();
    }// end of initScene

    //重置状态值为原始值
    private void resetState() {
        heroOffsetX = 0;
        facing = 0;
        buttonFrame = 2;
        frameIndex = 0;
        pendingAction = 0;
    }//end of resetState

    // 浮动波形偏移量数组
    private int[] waveOffsets = {0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};

    // 绘制浮动波形文字
    private void drawWavePrompt(Graphics g) {
        if (promptText != null) {
            g.setColor(0xffffff);
            for (int i = 0; i < this.promptText.length(); i++) {
                g.setFont(Draw.font);
                // Characters sit charWidth apart, starting half the prompt width left of centre;
                // with waveIndex 9, character 0 reads offset 3 and rises 3 pixels, while character
                // 2 reads index 7 and rises 1.
                g.drawString(this.promptText.substring(i, i + 1),
                        tools.Screen.centerX + 8 + i * Draw.charWidth
                        - (promptWidth >> 1),
                        tools.Screen.height - 5 - waveOffsets[waveIndex - i],
                        Graphics.BOTTOM | Graphics.HCENTER);

            }
        }
    }// end of drawWavePrompt

    // 加载介绍界面图像集合
    private void loadImages() {
        images = null;
        images = new Image[6];

        // Used as follows: 0 is the arrow sheet, 1 the hint sprite, 2 the bobbing image and 3 the
        // key glyphs; 4 is the hero sheet and 5 the magic particle.
        for (int j = 0; j < 4; j++) {
            images[j] = Draw.loadImage("/title/" + j + ".png");
        }

        images[4] = Draw.loadImage("/game/hero.png");
        images[5] = Draw.loadImage("/game/bing.png");
    }// end of loadImages
}// end of IntroScreen class
