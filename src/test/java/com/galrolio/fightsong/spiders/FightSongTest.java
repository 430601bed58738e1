/*
 * Drives the FightSong activity through Robolectric lifecycles and clicks, checking song playback
 * through its private mplayer, the ad banner fed by the AdServerClient stub, the screens and links
 * it opens, and an accelerometer registration that must exist only while the activity is resumed.
 * Timed ad behaviour is checked by advancing the paused main looper's clock by one ad interval.
 * Each test builds its own activities, so ad counters start again from the first ad.
 */
package com.galrolio.fightsong.spiders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import com.galrolio.lib.AccelerometerManager;
import com.willowtreeapps.adserver.AdServerClient;

@RunWith(RobolectricTestRunner.class)
public class FightSongTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The host's audio: every data source plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// AsyncTasks run at once on the calling thread, so background work started during setup()
		// has finished when setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static boolean playing(FightSong activity) {
		// Reads the activity's private MediaPlayer field named mplayer by reflection; renaming
		// that field breaks every playback test.
		return ((MediaPlayer) ReflectionHelpers.getField(activity, "mplayer")).isPlaying();
	}

	private static int bannerColor(FightSong activity) {
		// The cast holds only because the stub hands out ColorDrawable ads; its four colours
		// cycle, so two consecutive ads always differ.
		return ((ColorDrawable) ((ImageButton) activity.findViewById(R.id.AdBannerBtn)).getDrawable()).getColor();
	}

	private static Uri clickAd(FightSong activity) {
		activity.findViewById(R.id.AdBannerBtn).performClick();
		// If the click started no activity, intent is null and the next line throws
		// NullPointerException rather than failing an assertion.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	private static void waitOneAdInterval() {
		// Advancing the main looper clock by INTERVAL_MS runs the ad task's next delayed post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdServerClient.INTERVAL_MS));
	}

	@Test
	public void startHandsDeviceIdOrPlaceholderAndKeyToAdClient() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// setup() runs create, start and resume, so the first ad is already shown and clickAd gets
		// a link.
		Uri ad = clickAd(Robolectric.buildActivity(FightSong.class).setup().get());
		assertEquals(context.getString(R.string.status_unavailable), ad.getQueryParameter("device"));
		assertEquals(context.getString(R.string.adserver_key), ad.getQueryParameter("app"));

		// A non-empty ANDROID_ID must reach the ad link unchanged.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
		FightSong activity = Robolectric.buildActivity(FightSong.class).setup().get();
		assertEquals("0123abcd", clickAd(activity).getQueryParameter("device"));
		assertEquals(android.media.AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
	}

	@Test
	public void tapsOnEitherViewPlayThenPauseTheSong() {
		FightSong activity = Robolectric.buildActivity(FightSong.class).setup().get();
		assertFalse(playing(activity));
		activity.findViewById(R.id.taptoplay).performClick();
		assertTrue(playing(activity));
		// After the first tap, either view toggles between pause and play.
		activity.findViewById(R.id.maingraphic).performClick();
		assertFalse(playing(activity));
		activity.findViewById(R.id.maingraphic).performClick();
		assertTrue(playing(activity));
	}

	@Test
	public void leavingPausesAPlayingSongAndComingBackPlaysIt() {
		ActivityController<FightSong> controller = Robolectric.buildActivity(FightSong.class).setup();
		controller.get().findViewById(R.id.taptoplay).performClick();
		controller.pause();
		assertFalse(playing(controller.get()));
		controller.resume();
		assertTrue(playing(controller.get()));
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mplayer");
		// Destroying the activity must release the player, which leaves its shadow in the END
		// state.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void infoButtonOpensInfo() {
		FightSong activity = Robolectric.buildActivity(FightSong.class).setup().get();
		activity.findViewById(R.id.infobtn).performClick();
		assertEquals(Info.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerShowsEachAdWhileAttachedAndClickOpensIt() {
		ActivityController<FightSong> controller = Robolectric.buildActivity(FightSong.class).setup();
		FightSong activity = controller.get();
		// Trace: ad 0 shows at resume; one interval later ad 1 replaces it, so the colour differs
		// and the click reports 1.
		int first = bannerColor(activity);
		waitOneAdInterval();
		int second = bannerColor(activity);
		assertTrue(first != second);
		assertEquals("1", clickAd(activity).getQueryParameter("ad"));

		// Pausing must stop the rotation: a full interval later the banner and the ad number are
		// still those of ad 1.
		controller.pause();
		waitOneAdInterval();
		assertEquals(second, bannerColor(activity));
		assertEquals("1", clickAd(activity).getQueryParameter("ad"));
		controller.resume();
		// Resuming restarts the rotation with an immediate post, which idle() runs, giving ad 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", clickAd(activity).getQueryParameter("ad"));
		assertTrue(bannerColor(activity) != second);
	}

	@Test
	public void rotationHandsTheRunningAdTaskToTheNewScreen() {
		ActivityController<FightSong> controller = Robolectric.buildActivity(FightSong.class).setup();
		int before = bannerColor(controller.get());
		// recreate() builds a new activity; its first click reports ad 1 rather than 0 and its
		// banner differs from ad 0's colour, so the ad counter carried over instead of starting
		// again.
		controller.recreate();
		FightSong activity = controller.get();
		assertTrue(bannerColor(activity) != before);
		assertEquals("1", clickAd(activity).getQueryParameter("ad"));
		waitOneAdInterval();
		assertEquals("2", clickAd(activity).getQueryParameter("ad"));
	}

	@Test
	public void listensToTheAccelerometerOnlyWhileResumed() {
		ActivityController<FightSong> controller = Robolectric.buildActivity(FightSong.class).setup();
		// The shadow SensorManager has no accelerometer yet, so startListening returns early and
		// listening stays false.
		assertFalse(AccelerometerManager.isListening());
		controller.pause().stop().destroy();

		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(FightSong.class).setup();
		assertTrue(AccelerometerManager.isListening());
		// Exactly one registration: the manager's shared SensorEventListener.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		controller.pause();
		assertFalse(AccelerometerManager.isListening());
		// Pausing must unregister from the SensorManager, not merely clear the running flag.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertTrue(AccelerometerManager.isListening());
		controller.pause().stop().destroy();
		assertFalse(AccelerometerManager.isListening());
	}
}
