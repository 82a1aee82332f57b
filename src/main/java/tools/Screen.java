package tools;

/** 屏幕尺寸：由 GameMIDlet.loadScreenConfig 从 /scnb.png 写入，各处读取 */
public final class Screen {
	/**
	 * These defaults hold until the screen config overwrites them; width, height and the centres
	 * must be changed together.
	 */
	public static int width = 240, height = 320, centerX = 120, centerY = 160;
}
