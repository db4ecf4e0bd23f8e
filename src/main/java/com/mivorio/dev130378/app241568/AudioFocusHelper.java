/*
 * Requests and abandons audio focus for the music stream and turns focus changes into
 * FocusListener calls.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.media.AudioManager;

/*
 * Wrapper class for the Audio Focus system.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	
	AudioManager audioManager;
	FocusListener listener;

	public AudioFocusHelper(Context context, FocusListener offspring) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		listener = offspring;
	}

	/** Abandons Audio Focus. */
	public final boolean abandonFocus() {
		// True only when the system answers AUDIOFOCUS_REQUEST_GRANTED; any other result gives
		// false.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	/** Requests Audio Focus. */
	public final boolean requestFocus(int interval) {
		// The interval is passed to requestAudioFocus as its duration hint, for example
		// AudioManager.AUDIOFOCUS_GAIN.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, interval);
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.AudioManager.OnAudioFocusChangeListener#
	 * onAudioFocusChange(int)
	 */
	@Override
	public final void onAudioFocusChange(int focusChange) {
		// A null listener makes every change a no-op. A duckable transient loss reports true,
		// while a permanent or plain transient loss reports false. Other codes are ignored.
		if (listener != null) switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			listener.onFocusGained();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			listener.onFocusLost(true);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			listener.onFocusLost(false);
			break;
		}
	}
}
