// Stand-in for the outside payment (billing) SDK class Control.ContentCanvas; it is not part of the game.
// It answers "unpaid" to every charge request: no key, no signature, nothing stored in RMS.
// Only the members the project calls are here.
package Control;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class ContentCanvas extends Canvas {
	/** 拒绝状态（>4，不阻塞绘制、更新与按键；不是 7/8/9 的付费成功状态） */
	private static final int STATE_REFUSED = 5;

	/** midlet 与配置路径（/id.d）都不使用 */
	protected ContentCanvas(MIDlet midlet, String config, int n) {
	}

	protected abstract boolean handleKey(int keyCode);

	protected abstract boolean drawContent(Graphics g);

	protected abstract void onStateChanged(int state);

	public abstract void runDeferred();

	protected void paint(Graphics g) {
		drawContent(g);
	}

	protected void keyPressed(int keyCode) {
		handleKey(keyCode);
	}

	/** 在新线程中运行游戏循环，立即返回 */
	protected void startDeferred() {
		new Thread(new Runnable() {
			public void run() {
				runDeferred();
			}
		}).start();
	}

	protected int getState() {
		return STATE_REFUSED;
	}

	/** 没有有效签名 */
	protected long encryptValue(int t) {
		return -1L;
	}

	/** 计费请求：立即以拒绝状态回调 */
	public void showMessage(String text, int chargePoint, boolean flag) {
		onStateChanged(getState());
	}
}
