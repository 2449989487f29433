/*
 * Wraps one static AudioTrack that streams 16-bit mono PCM on the music stream; audioCreate must
 * run first, and every other method does nothing while the track is null. audioPlay starts
 * playback when needed and then writes the bytes.
 */
package com.free;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.game.util.T;

public class Media {

	private static AudioTrack track;

	static void audioCreate(int sampleRate, int bits, int channels) {
		// A later call keeps the existing track even if the rate differs.
		if (track == null) {
			// Uses twice the platform minimum buffer size.
			int bufSize = AudioTrack.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)*2;
			T.DEBUG("audioCreate" + bufSize);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufSize, AudioTrack.MODE_STREAM);
			T.DEBUG("audioCreate ok");
		}
	}

	static void audioDestroy() {
		if (track != null) {

			audioStop();
			track.release();
			// Cleared so that a later audioCreate builds a fresh track.
			track = null;
		}
	}

	static void audioPause() {
		if (track != null)
			track.pause();
	}

	public static void audioPlay(byte[] data, int size) {
		if (track != null) {
			if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				track.play();
			track.write(data, 0, size);
		}
	}

	static void audioStart() {
		if (track != null)
			track.play();
	}

	public static void audioStop() {
		if (track != null) {
			track.stop();
			// Flush drops queued samples so a restart does not play stale audio.
			track.flush();
		}
	}

	public static void test() {
		T.DEBUG("test");
	}

}
