/*
 * Drives MusicPlayManager against a MusicPlayService hosted by Robolectric, recording each
 * listener callback as a short string in heard. take advances the main looper by a number of
 * milliseconds and drains heard, so each assertion sees only the events of that stretch of time.
 * host registers the service's binder so that bindService delivers it, and tracks registers three
 * media files, each one second long, with the shadow media player. The tests cover playback, play
 * modes, a binder that arrives late, resuming a track that is still preparing, and a service
 * destroyed while it still listens to the phone.
 */
package com.midaza.abc.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayManagerTest {
	/**
	 * Filled by the listener on the main looper and emptied only by take, so each list holds the
	 * events since the last take.
	 */
	private final List<String> heard = new ArrayList<>();

	/**
	 * The listener is a Stub, so it can be handed to the manager and to the service's binder like
	 * a remote listener.
	 */
	private final IMusicPlayListener listener = new IMusicPlayListener.Stub() {
		public void onPreparing(Music music) { heard.add("preparing " + music.getMusicName()); }
		public void onStart(Music music) { heard.add("start " + music.getMusicName()); }
		public void onPlaying(int position, int duration) {
			// the progress poll repeats every 200 ms: one entry per run of polls
			if (heard.isEmpty() || !heard.get(heard.size() - 1).equals("playing")) heard.add("playing");
		}
		public void onBuffering(float progress) {}
		public void onPause() { heard.add("pause"); }
		public void onComplete(Music music) { heard.add("complete " + music.getMusicName()); }
		public void onExit() { heard.add("exit"); }
		public void onPlayModeChanged(int mode) { heard.add("mode " + mode); }
		public void onNotWifi(Music music) {}
		public void onDebug(String msg) {}
	};

	/** Plays the host: the binder bindService hands over, and the media the player can open (1 s each). */
	private static List<Music> host() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is only created here. Binding to its component name then hands over the
		// binder that its onBind returns.
		MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
				service.onBind(new Intent(app, MusicPlayService.class)));
		return tracks();
	}

	private static List<Music> tracks() {
		List<Music> list = new ArrayList<>();
		for (String name : new String[]{"a", "b", "c"}) {
			String url = "/sdcard/music/" + name + ".mp3";
			// MediaInfo(1000, 0) gives each track a duration of 1000 ms and no preparation delay,
			// so a track starts within the same take.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
			list.add(new Music(url, name, "singer"));
		}
		return list;
	}

	/**
	 * Runs every main-looper task due within ms milliseconds before copying the events heard, so
	 * callbacks posted by the service are included.
	 */
	private List<String> take(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		List<String> out = new ArrayList<>(heard);
		heard.clear();
		return out;
	}

	@Test
	public void playsListThroughService() {
		List<Music> list = host();
		MusicPlayManager.registerListener(listener);
		MusicPlayManager.playList(list, 0);
		assertEquals(Arrays.asList("preparing a", "start a", "playing"), take(300));
		// playList also starts the service, besides binding it.
		assertEquals(MusicPlayService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		MusicPlayManager.pause();
		assertEquals(MusicPlayService.STATE_PAUSE, MusicPlayManager.getPlayState());
		MusicPlayManager.resume();
		assertEquals(Arrays.asList("pause", "start a", "playing"), take(300));

		MusicPlayManager.previous();
		// On the first track, previous only shows a toast and fires no callback.
		assertEquals("当前是第一首", ShadowToast.getTextOfLatestToast());
		MusicPlayManager.next();
		MusicPlayManager.previous();
		// b starts preparing but is replaced by a before it starts, so only a reports start.
		assertEquals(Arrays.asList("preparing b", "preparing a", "start a", "playing"), take(300));

		// a list started without a mode plays on in sequence: a ends, b follows
		MusicPlayManager.seekTo(900);
		assertEquals(Arrays.asList("playing", "complete a", "preparing b", "start b", "playing"), take(300));

		// at the end of the list, sequence stops; list loop wraps to the first track
		MusicPlayManager.next();
		assertEquals(Arrays.asList("preparing c", "start c", "playing"), take(300));
		MusicPlayManager.seekTo(990);
		// At the last track, sequence mode completes c and starts nothing after it.
		assertEquals(Arrays.asList("complete c"), take(300));
		MusicPlayManager.setPlayMode(MusicPlayService.MODE_LIST_LOOP);
		MusicPlayManager.seekTo(990);
		// The mode change is reported as 2. Seeking the completed c starts it again, and once it
		// completes, list loop wraps to a.
		assertEquals(Arrays.asList("mode 2", "start c", "complete c", "preparing a", "start a", "playing"), take(300));

		MusicPlayManager.exit();
		assertEquals(Arrays.asList("exit"), take(300));
	}

	@Test
	public void aRequestMadeWhileTheRunningServiceConnectsIsPlayedAndExitUnbindsOnce() {
		List<Music> list = host();
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayManager.registerListener(listener);
		MusicPlayManager.play(list.get(0));
		// the service now runs, and its binder has not reached the manager yet
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MusicPlayService.class);
		// Makes ActivityManager report the service as running while the manager still waits for
		// the binder, so the second play is made in that window and must still be played.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		MusicPlayManager.play(list.get(1));
		take(300);
		assertEquals("b", MusicPlayManager.getCurrMusic().getMusicName());
		assertEquals(MusicPlayService.STATE_START, MusicPlayManager.getPlayState());

		int unbound = shadowOf(app).getUnboundServiceConnections().size();
		MusicPlayManager.exit();
		MusicPlayManager.exit();
		// The second exit finds nothing left to unbind, so the count grows by exactly one.
		assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void resumeWhilePreparingWaitsForTheTrack() {
		List<Music> list = host();
		String url = "/sdcard/music/slow.mp3";
		// This track needs 500 ms to prepare, so after take(100) it is still preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 500));
		MusicPlayManager.registerListener(listener);
		MusicPlayManager.play(new Music(url, "slow", "singer"));
		take(100);
		MusicPlayManager.resume();
		// resume during preparation does not start the track. It starts only when preparation
		// ends, within the next 700 ms.
		assertEquals(MusicPlayService.STATE_PREPARING, MusicPlayManager.getPlayState());
		assertEquals(Arrays.asList("start slow", "playing"), take(700));
		MusicPlayManager.exit();
	}

	@Test
	public void aServiceDestroyedWithoutExitStopsPlayingAndListeningToCalls() throws Exception {
		List<Music> list = tracks();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MusicPlayService> controller = Robolectric.buildService(MusicPlayService.class).create();
		IMusicPlayService binder = IMusicPlayService.Stub.asInterface(
				controller.get().onBind(new Intent(app, MusicPlayService.class)));
		binder.registerPlayListener(listener);
		binder.play(list.get(0));
		assertEquals(Arrays.asList("preparing a", "start a", "playing"), take(300));
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("暂停", ShadowToast.getTextOfLatestToast());
		// take(0) runs only the work already due, without letting time pass.
		assertEquals(Arrays.asList("pause"), take(0));
		binder.doAction(MusicPlayService.ACTION_RESUME);
		assertEquals(Arrays.asList("start a", "playing"), take(300));
		// The toast is cleared so that the null check at the end sees only what happens after the
		// destroy.
		ShadowToast.reset();

		// Destroyed without exit: the listener hears nothing more, and a later ringing call raises
		// no pause toast.
		controller.destroy();
		assertEquals(Arrays.asList(), take(300));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
