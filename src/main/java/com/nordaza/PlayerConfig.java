/*
 * Playback state shared through static fields, with no synchronization around reads or writes.
 */
package com.nordaza;

public class PlayerConfig {
	// 播放状态, 15: 播放中
	public static int videoState = 0;
	// 播放进度(秒)
	public static int playPosition = 0;
}
