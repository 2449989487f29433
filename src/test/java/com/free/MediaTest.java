/*
 * Checks Media's static AudioTrack through Robolectric's ShadowAudioTrack. One test calls Media
 * directly. The other checks that NesMain's lifecycle pauses, resumes and frees the track. The
 * bytes written to any track are collected in written, and the private track field is read by
 * reflection.
 */
package com.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	final ByteArrayOutputStream written = new ByteArrayOutputStream();
	final ShadowAudioTrack.OnAudioDataWrittenListener listener =
			(track, data, format) -> written.write(data, 0, data.length);

	static AudioTrack track() {
		return ReflectionHelpers.getStaticField(Media.class, "track");
	}

	@After
	public void free() {
		// The track is static, so it is destroyed after each test; otherwise it would carry over
		// into the next one. The listener is removed for the same reason.
		ShadowAudioTrack.removeAudioDataListener(listener);
		Media.audioDestroy();
	}

	@Test
	public void trackIsCreatedOncePlaysQueuedBytesAndObeysControls() {
		ShadowAudioTrack.addAudioDataListener(listener);
		Media.audioCreate(22050, 16, 2);
		AudioTrack track = track();
		Media.audioCreate(44100, 16, 2);
		// A second audioCreate keeps the first track, whose rate of 22050 stays in place of the
		// new 44100.
		assertSame(track, track());
		assertEquals(22050, track.getSampleRate());

		Media.audioPlay(new byte[] { 1, 2, 3, 4, 5, 6 }, 4);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		// Only the first 4 of the 6 bytes are written, because the count argument limits the
		// write. Playback starts with that write.
		assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(written.toByteArray()));
		Media.audioPause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		Media.audioStart();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		Media.audioStop();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		Media.audioDestroy();
		assertNull(track());
		Media.audioPlay(new byte[] { 7, 8 }, 2);
		// With no track left, the play writes nothing, so the 4 bytes from before stay the total.
		assertEquals(4, written.size());
	}

	@Test
	public void nesMainPausesResumesAndFreesTheTrack() {
		// setup runs NesMain through create and resume, so the track created next belongs to a
		// running activity.
		ActivityController<NesMain> nes = Robolectric.buildActivity(NesMain.class).setup();
		Media.audioCreate(22050, 16, 2);
		AudioTrack track = track();
		Media.audioPlay(new byte[] { 1, 2 }, 2);
		nes.pause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		nes.resume();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		nes.pause().stop().destroy();
		assertNull(track());
	}
}
