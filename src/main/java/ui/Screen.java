package ui;

import javax.microedition.lcdui.Graphics;

import abcd.GameCanvas;

/**
 * 屏幕基类，所有游戏屏幕都继承此类
 * 提供屏幕的基本接口方法
 */
public abstract class Screen {
	/**
	 * 游戏画布引用
	 */
	public GameCanvas owner = null;
	/**
	 * 屏幕模式
	 */
	protected int mode = 0;

	/**
	 * 绘制屏幕内容
	 *
	 * @param g 图形上下文
	 */
	public abstract void paint(Graphics g);

	/**
	 * 更新屏幕状态
	 */
	public abstract void update();

	/**
	 * 按键按下事件处理
	 *
	 * @param keyCode 按键代码
	 */
	public abstract void onKeyPressed(int keyCode);

	/**
	 * 按键释放事件处理
	 *
	 * @param keyCode 按键代码
	 */
	public abstract void onKeyReleased(int keyCode);

	/**
	 * 重置屏幕状态
	 */
	public abstract void reset();

	/**
	 * 加载屏幕资源
	 *
	 * @return 加载成功返回true，否则返回false
	 */
	public abstract boolean load();

	/**
	 * 指针（触摸屏）事件处理
	 *
	 * @param x 指针X坐标
	 * @param y 指针Y坐标
	 */
	public abstract void onPointer(int x, int y);
}
