/*
 * Keeps track of which of five keys are held, as bits of one static int. press ORs in the bit that
 * maskFor gives for a key and release clears it, with codes -1 to -5 mapping to bits 1, 2, 4, 8
 * and 16. normalizeKey folds digit keys 2, 8, 4, 6 and 5 onto those same codes.
 */
package tools;

public final class KeyState {
	private static int pressedMask = 0;

	/**
	 * 按键按下时置位对应的按键状态位
	 */
	public static void press(int keyCode) {
		pressedMask |= maskFor(keyCode);
	}

	public static void release(int keyCode) {
		// For a key that maskFor doesn't know, ~0 is all ones, so the mask stays unchanged.
		pressedMask = pressedMask & (~maskFor(keyCode));
	}

	/**
	 * 按键码 -1..-5 分别对应状态位 1, 2, 4, 8, 16，其他键返回 0
	 */
	private static int maskFor(int keyCode) {
		switch (keyCode) {
			case -5:
				return 16;
			case -4:
				return 8;
			case -3:
				return 4;
			case -2:
				return 2;
			case -1:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * 提供给输入系统的键码归一化：数字键 2/8/4/6/5 映射为 -1..-5 常量，
	 * 其他可识别键原样返回，未知返回 0。
	 */
	public static int normalizeKey(int keyCode) {
		switch (keyCode) {
			case -7:
				return -7;
			case -6:
				return -6;
			case -5:
			case 53: // '5'
				return -5;
			case -4:
			case 54: // '6'
				return -4;
			case -3:
			case 52: // '4'
				return -3;
			case -2:
			case 56: // '8'
				return -2;
			case -1:
			case 50: // '2'
				return -1;
			case 35: // '#'
				return 35;
			case 42: // '*'
				return 42;
			case 48: // '0'
				return 48;
			case 49: // '1'
				return 49;
			case 51: // '3'
				return 51;
			case 55: // '7'
				return 55;
			case 57: // '9'
				return 57;
			default:
				break;
		}
		return 0;
	}

}
