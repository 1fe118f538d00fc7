package org.lordatec.gstrings;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** Robolectric's AudioTrack takes no 16-bit samples: here the device takes them as a speaker does. */
@Implements(AudioTrack.class)
public class ShadowShortAudioTrack extends ShadowAudioTrack {
	/** the samples of the last write */
	static short[] written;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		written = java.util.Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
		return sizeInShorts;
	}
}
