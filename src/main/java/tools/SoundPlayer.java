package tools;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频播放器类
 */
public final class SoundPlayer {
	/**
	 * 播放器实例
	 */
	private Player player = null;
	/**
	 * 音量
	 */
	private int volume = 100;

	/**
	 * 构造函数
	 *
	 * @param filename 音频文件名
	 * @param type     音频类型（0 为 MIDI，1 为 WAV）
	 * @param loop     循环次数
	 */
	public SoundPlayer(final String filename, final int type, final int loop) {
		/**
		 * 媒体类型数组
		 */
		final String[] mediaTypes = new String[]{"audio/midi", "audio/x-wav"};
		// Any failure here is only printed, leaving player null or partly set up; play, stop and
		// close then do nothing without a player.
		try {
			player = Manager.createPlayer(
					GameScreen.getResourceStream(getClass(), filename), mediaTypes[type]);
			// Realize then prefetch must precede start so playback begins without loading delay;
			// prefetch requires a realized player.
			player.realize();
			player.prefetch();
			player.setLoopCount(loop);
			// Volume control exists only after realize, so this must follow it.
			applyVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放音频
	 */
	public final void play() {
		if (player == null) return;
		try {
			player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止音频
	 */
	public final void stop() {
		if (player == null) return;
		try {
			player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放播放器
	 */
	public final void close() {
		// Deallocate releases prefetched resources before close makes the player unusable; call
		// once.
		if (player == null) return;
		player.deallocate();
		player.close();
	}

	private void applyVolume(final int vol) {
		try {
			final VolumeControl vc = (VolumeControl) player
					.getControl("VolumeControl");
			// A missing VolumeControl gives null, and the resulting exception is caught and
			// ignored.
			vc.setLevel(vol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
