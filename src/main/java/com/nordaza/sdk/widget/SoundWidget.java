/*
 * An image button that mutes and restores the music stream, showing a sound or mute icon loaded on
 * first use from assets. `savedVolume` (default 5) is the level to restore, and `pressMuted`
 * records whether the widget considers itself muted. A click toggles between the two states. The
 * owner must call `onVolumeChanged` whenever the system volume changes to keep icon and state in
 * sync.
 */
package com.nordaza.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.nordaza.AssetImageLoader;
import com.nordaza.SdkUtils;

public class SoundWidget extends ImageView implements View.OnClickListener {

	private Bitmap muteBitmap;
	private int savedVolume = 5;
	private Bitmap soundBitmap;
	public boolean pressMuted = false;
	private Context context;
	private AudioManager audioManager;

	public SoundWidget(Context context) {
		super(context);
		// The starting icon follows the current volume, and a nonzero volume becomes
		// `savedVolume`. If this fails the trace is printed, and the widget still gets its scale
		// type and click handler.
		try {
			this.context = context;
			audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			if (isVolumeZero()) {
				loadMuteBitmap();
				setImageBitmap(muteBitmap);
			} else {
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				loadSoundBitmap();
				setImageBitmap(soundBitmap);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		setScaleType(ScaleType.CENTER_INSIDE);
		setOnClickListener(this);
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	public int getSavedVolume() {
		return savedVolume;
	}

	public void setSavedVolume(int savedVolume) {
		this.savedVolume = savedVolume;
	}

	private void loadSoundBitmap() {
		// Each bitmap is loaded once and then reused.
		if (soundBitmap == null)
			soundBitmap = AssetImageLoader.loadAssetImage(context, "sound.png");
	}

	private void loadMuteBitmap() {
		if (muteBitmap == null)
			muteBitmap = AssetImageLoader.loadAssetImage(context, "nosound.png");
	}

	public void mute() {
		loadMuteBitmap();
		setImageBitmap(muteBitmap);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	public void unmute() {
		showSoundIcon();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}

	private void showSoundIcon() {
		loadSoundBitmap();
		setImageBitmap(soundBitmap);
	}

	/**
	 * Syncs the icon and the mute state with the current music volume.
	 */
	public final void onVolumeChanged() {
		int volume = getVolume();
		SdkUtils.log("volumeChange isPressMute " + pressMuted + " volume " + volume);
		// Volume reaching zero from outside a click counts as a mute. `savedVolume` is reset to 5
		// so a later unmute restores an audible level.
		if (volume <= 0) {
			if (pressMuted) {
				mute();
			} else {
				mute();
				pressMuted = true;
				savedVolume = 5;
			}

		} else if (pressMuted) {
			showSoundIcon();
			savedVolume = getVolume();
			pressMuted = false;
		} else {
			showSoundIcon();
		}
	}

	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private boolean isVolumeZero() {
		return getVolume() <= 0;
	}

	@Override
	public void onClick(View view) {
		// For example, at volume 9 a click saves 9 and sets the volume to 0. The next click
		// restores 9.
		if (isVolumeZero()) {
			unmute();
			pressMuted = false;
		} else {
			savedVolume = getVolume();
			mute();
			pressMuted = true;
		}
	}
}
