/*
 * Checks the video detail screen opened from the home feed and the YouTube player screen it
 * starts. open clicks a home row and waits until the detail screen has both its thumbnail and an
 * enabled play button; youTube builds on it to start the YouTube screen. Player results are read
 * through private fields by reflection, and the static YouTubePlayerView.result chooses whether
 * initialization succeeds or fails, so it is cleared after each test.
 */
package jalnetro.circl.donkx.mango.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.google.android.youtube.player.*;
import com.google.android.youtube.player.YouTubePlayer.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import jalnetro.circl.donkx.*;
import jalnetro.circl.donkx.mango.player.TPLAYR;
import jalnetro.circl.donkx.plx.VPLAYERW;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends ServerTestBase {
	/** Clicks home feed row n (1 Sunrise, 9 the Calm Evenings playlist); the detail screen once answered. */
	public static VideoDetailActivity open(int n) throws Exception {
		var home = startHome();
		RecyclerView list = home.findViewById(R.id.recycler_view);
		waitFor(() -> list.getAdapter() != null);
		// rows() measures and lays the list out, which creates the child views that getChildAt
		// needs.
		rows(list);
		list.getChildAt(n).performClick();
		var d = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> d.findViewById(R.id.play).isEnabled() && ((ImageView) d.findViewById(R.id.thumb)).getDrawable() != null);
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDetailsStartsThePlayersAndTellsABadReply() throws Exception {
		for (String it : new String[] {"1v-sunrise|Sunrise Over the Hills|2024-03-12|A slow timelapse of the sun coming up over green hills.",
				"9p-calm|Calm Evenings|2024-06-01|Three quiet nature videos for the end of the day."}) {
			// The first character is the row number, 1 or 9, and the rest is the expected video
			// id, title, date and description.
			VideoDetailActivity d = open(it.charAt(0) - '0');
			assertSame(d, VideoDetailActivity.current);
			d.findViewById(R.id.play).performClick();
			d.findViewById(R.id.play_float).performClick();
			d.findViewById(R.id.play_yt).performClick();
			// Activities come back newest first, which is what the class-name check confirms: y is
			// the YouTube screen from the last click and p the player from the first.
			Intent y = shadowOf(d).getNextStartedActivity(), p = shadowOf(d).getNextStartedActivity();
			assertTrue((y.getStringExtra("video") + "|" + text(d, R.id.vidtitle) + "|" + text(d, R.id.date) + "|" + text(d, R.id.des)).startsWith(it.substring(1)));
			assertEquals(".plx.PLAYER.plx.VPLAYERW.mango.player.TPLAYR", p.getComponent().getShortClassName()
					+ shadowOf(d).getNextStartedService().getComponent().getShortClassName() + y.getComponent().getShortClassName());
			assertEquals(p.getStringExtra("videourl"), VPLAYERW.playlistData);
		}
		Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("vid", "nope")).setup();
		waitFor(() -> "Internet/Wifi slow, try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones; the music test
	 * also uses it to reach the player service's timer.
	 */
	static Object get(Object o, String f) throws Exception {
		var x = o.getClass().getDeclaredField(f);
		x.setAccessible(true);
		return x.get(o);
	}

	static TPLAYR youTube(int row) throws Exception {
		Activity d = open(row);
		d.findViewById(R.id.play_yt).performClick();
		var t = Robolectric.buildActivity(TPLAYR.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// A condition that is already true idles the main looper once and returns.
		waitFor(() -> true);
		return t;
	}

	/**
	 * The static result would otherwise carry a forced failure into later tests in this JVM.
	 */
	@After
	public void reset() {
		YouTubePlayerView.result = null;
	}

	@Test
	public void youTubePlayerLogsEveryEventOrShowsTheFailure() throws Exception {
		// Runs for row 1 and row 9.
		for (int i = 1; i < 10; i += 8) {
			var t = youTube(i);
			Object p = get(t, "youTubePlayer");
			// Captures the toast and player settings right after initialization, before the events
			// below change anything.
			String set = ShadowToast.getTextOfLatestToast() + get(p, "style") + get(p, "fullscreen");
			var s = (PlayerStateChangeListener) get(p, "stateListener");
			var e = (PlaybackEventListener) get(p, "playbackListener");
			s.onAdStarted(); s.onError(ErrorReason.NOT_PLAYABLE); s.onVideoEnded();
			e.onBuffering(true); e.onPaused(); e.onSeekTo(5); e.onStopped();
			((YouTubePlayer) p).setFullscreen(false);
			t.findViewById(R.id.btnviewfullscreen).performClick();
			assertEquals("onInitialization Success()MINIMALtruetrue", set + get(p, "fullscreen"));
			// The log text is collapsed to S and P markers with one semicolon per entry, so the
			// whole event order can be compared in a single string.
			assertEquals("SonLoading();SonLoaded(): " + (i == 1 ? "v-sunrise" : "p-calm") + ";SonVideoStarted();PonPlaying();SonAdStarted();"
					+ "SonError(): NOT_PLAYABLE;SonVideoEnded();PonBuffering(): true;PonPaused();PonSeekTo(): 5;PonStopped();",
					text(t, R.id.videolog).replace("MyPlayerStateChangeListener\n", "S").replace("MyPlaybackEventListener\n-", "P").replace("\n\n=====", ";"));
		}
		// With the service missing a dialog must show; with a network error, the fullscreen click
		// must show the failure toast.
		YouTubePlayerView.result = YouTubeInitializationResult.SERVICE_MISSING;
		youTube(1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		YouTubePlayerView.result = YouTubeInitializationResult.NETWORK_ERROR;
		youTube(9).findViewById(R.id.btnviewfullscreen).performClick();
		assertEquals("onInitialization Failure(): (Check Network Setting And Try Again)NETWORK_ERROR", ShadowToast.getTextOfLatestToast());
	}
}
