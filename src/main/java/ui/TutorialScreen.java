/*
 * Shows a progress bar and a random wrapped tip while the next screen loads. update is ticked each
 * frame and counts timer up. At 7 it resets and drops the previous screen, then holds timer at 7
 * and retries GameCanvas.nextScreen.load() each frame until that returns true. At 10 it makes that
 * screen current. paint draws the bar from timer, or a help hint while GameState.seedValue is
 * nonzero.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import abcd.GameCanvas;
import abcd.GameState;
import tools.Draw;
import tools.GameScreen;

/**
 * 加载提示屏幕类
 * 继承自Screen基类，在加载下一个屏幕时显示进度条和游戏提示
 */
public final class TutorialScreen extends Screen {

	/**
	 * 是否已经开始
	 */
	private boolean started;
	/**
	 * 显示的提示信息索引
	 */
	private int tipIndex;
	/**
	 * 提示信息换行后的List
	 */
	private Vector lines;
	/**
	 * 下一个屏幕是否已加载完成
	 */
	boolean finished;
	/**
	 * 进度条使用
	 */
	private int timer;

	/**
	 * 构造函数，初始化屏幕
	 *
	 * @param gameCanvas 游戏画布引用
	 */
	public TutorialScreen(GameCanvas gameCanvas) {
		started = false;
		tipIndex = 0;
		lines = null;
		finished = false;
		timer = 0;

		this.owner = gameCanvas;
	}

	/**
	 * 重置屏幕状态
	 * 清空提示行信息
	 */
	public final void reset() {
		lines = null;
	}

	/**
	 * 加载屏幕资源
	 * 初始化提示信息和定时器
	 *
	 * @return 加载成功返回true，否则返回false
	 */
	public final boolean load() {
		timer = 0;
		// The index lies in 0..tips.length-1, as passed to Draw.randomInt.
		tipIndex = Draw.randomInt(0, GameScreen.tips.length - 1);
		lines = null;
		lines = new Vector();
		// The wrap width is the screen width less 10, which matches the 5-pixel left margin used
		// in paint plus 5 on the right.
		Draw.wrapText(lines, GameScreen.tips[tipIndex], tools.Screen.width - 10, 0);
		started = false;
		return true;
	}

	/**
	 * 按键按下事件处理
	 * 此界面不处理按键事件
	 *
	 * @param keyCode 按键代码
	 */
	public final void onKeyPressed(int keyCode) {
	}

	/**
	 * 按键释放事件处理
	 * 此界面不处理按键事件
	 *
	 * @param keyCode 按键代码
	 */
	public final void onKeyReleased(int keyCode) {
	}

	/**
	 * 绘制屏幕内容
	 * 绘制背景、加载进度条、提示文字等
	 *
	 * @param g 图形上下文
	 */
	public final void paint(final Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);

		if (GameState.seedValue == 0) {
			if (GameScreen.loadWordImage != null && GameScreen.loadingImage != null) {
				//绘制加载文字图片
				g.drawImage(GameScreen.loadWordImage, 2, tools.Screen.height - 107, Graphics.TOP | Graphics.LEFT);

				//绘制进度条背景槽
				for (int j = 0; j < 5; ++j) {
					g.setClip(0, tools.Screen.height - 95, tools.Screen.width, 10);
					// Drawn 10 pixels higher, so the clip shows the image's second 10-pixel strip
					// as the groove; five copies 68 apart span 340 pixels.
					g.drawImage(GameScreen.loadingImage, j * 68, tools.Screen.height - 95 - 10, Graphics.TOP | Graphics.LEFT);
				}
				//绘制进度条
				for (int j = 0; j < 5; ++j) {
					// The fill grows by a tenth of the screen per tick: on a 240-wide screen,
					// timer 7 gives 168 pixels and timer 10 the full 240.
					g.setClip(0, tools.Screen.height - 95, tools.Screen.width / 10 * timer, 10);
					g.drawImage(GameScreen.loadingImage, j * 68, tools.Screen.height - 95, Graphics.TOP | Graphics.LEFT);

				}
				g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
			}
			if (lines != null) {
				g.setColor(0xffffff);
				g.setFont(Draw.font);
				for (int j = 0; j < lines.size(); ++j) {
					g.drawString((String) lines.elementAt(j), 5, tools.Screen.height - 83 + j * Draw.lineHeight, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			g.setColor(0xffffff);
			g.setFont(Draw.font);
			g.drawString("如果是初次游戏", tools.Screen.centerX, tools.Screen.centerY - Draw.lineHeight, Graphics.TOP | Graphics.HCENTER);
			g.drawString("请查看游戏帮助", tools.Screen.centerX, tools.Screen.centerY + Draw.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * 更新屏幕状态
	 * 处理加载逻辑和进度显示
	 */
	public final void update() {
		++timer;
		// This fires only on the tick when timer first reaches 7; started stays true until the
		// next load.
		if (timer == 7 && !started) {
			started = true;
			if (GameCanvas.previousScreen != null) {
				GameCanvas.previousScreen.reset();
				GameCanvas.previousScreen = null;
			}
		} else if (started && !finished && GameCanvas.nextScreen != null && GameCanvas.nextScreen.load()) {
			finished = true;
		} else if (started && !finished) {
			// Undoes this tick's increment, which holds timer at 7 while nextScreen is null or its
			// load returns false.
			--timer;
		} else if (started && finished && timer >= 10) {
			// After a successful load, timer runs 8, 9, 10, so the switch comes two frames later
			// with the bar full.
			finished = false;
			GameCanvas.currentScreen = GameCanvas.nextScreen;
			GameCanvas.nextScreen = null;
			// Value 1 is cleared here, so the help hint replaces the bar for only this one load.
			if (GameState.seedValue == 1) {
				GameState.seedValue = 0;
			}
		}
	}

	@Override
	public final void onPointer(int x, int y) {

	}
}
