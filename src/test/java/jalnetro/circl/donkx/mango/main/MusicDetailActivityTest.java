/*
 * Drives the music detail screen end to end against the local API server: each test first searches
 * music from the home screen, then opens a result row's detail screen, and checks what it shows,
 * plays, downloads, shares and bookmarks. The helpers chain together: row clicks a list entry and
 * returns the intent it starts, create or open builds the detail activity from that intent, and
 * play also starts the floating music service from the intent the play button queues. Results are
 * read from views, toasts, the AppTracker log, the task store and the activity's database.
 */
package jalnetro.circl.donkx.mango.main;

import static jalnetro.circl.donkx.mango.main.data.ApiUrls.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import jalnetro.circl.donkx.*;
import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.download.*;
import jalnetro.circl.donkx.plx.PLAYERW;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicDetailActivityTest.Headers.class)
public class MusicDetailActivityTest extends ServerTestBase {
	/** Keeps the player's headers, which Robolectric drops. */
	@Implements(MediaPlayer.class)
	public static class Headers extends ShadowMediaPlayer {
		/**
		 * Static, so it holds the headers of whichever player most recently set a data source; the
		 * floating player test reads its User-Agent after each play.
		 */
		static Map<String, String> last;

		@Implementation
		protected void setDataSource(Context c, Uri u, Map<String, String> h) throws java.io.IOException {
			last = h;
			super.setDataSource(c, u, h);
		}
	}

	HomeActivity home;
	RecyclerView list;
	String mp3 = baseUrl + "/files/m-drive.mp3";

	/**
	 * Every test needs search results in the home list, so this opens the start dialog from the
	 * drawer, picks the radioButton20 option, searches and waits until a "Night Drive" row is laid
	 * out.
	 */
	@Before
	public void searchMusic() throws Exception {
		home = startHome();
		list = home.findViewById(R.id.recycler_view);
		waitFor(() -> list.getAdapter() != null);
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_start, 0);
		var d = ShadowDialog.getLatestDialog();
		((RadioGroup) d.findViewById(R.id.radiogroup)).check(R.id.radioButton20);
		d.findViewById(R.id.btnsearch).performClick();
		waitFor(() -> rows(list).toString().contains("Night Drive"));
	}

	/**
	 * Clicks each row whose joined text begins with the title; rows() lays the list out first, so
	 * row index i and child i refer to the same entry.
	 */
	Intent row(String title) {
		var r = rows(list);
		for (int i = 0; i < r.size(); i++) if (r.get(i).startsWith(title)) list.getChildAt(i).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Only creates the activity, without start, resume or waiting, so the screen is used before
	 * its data has loaded.
	 */
	MusicDetailActivity create(Intent i) {
		return Robolectric.buildActivity(MusicDetailActivity.class, i).create().get();
	}

	/**
	 * Waits until the loading dialog exists and has been dismissed, which means the detail reply
	 * was handled.
	 */
	MusicDetailActivity open(Intent i) throws Exception {
		var a = Robolectric.buildActivity(MusicDetailActivity.class, i).setup().get();
		waitFor(() -> a.progressDialog != null && !a.progressDialog.isShowing());
		return a;
	}

	/**
	 * The service is built only up to onCreate, from the intent the play button queued on the
	 * application.
	 */
	PLAYERW play(String title) throws Exception {
		open(row(title)).playButton.performClick();
		return Robolectric.buildService(PLAYERW.class, shadowOf(home.getApplication()).getNextStartedService()).create().get();
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String log() {
		return ShadowLog.getLogsForTag("AppTracker").toString();
	}

	@Test
	public void detailsLoadAndFailWithToasts() throws Exception {
		Intent drive = row("Night Drive"), rain = row("Rain on the Roof");
		var a = open(drive);
		var img = List.of(a.image1View, a.image2View, a.image3View, a.image4View);
		waitFor(() -> img.stream().allMatch(v -> v.getDrawable() != null));
		assertEquals("Night Drive|2024-06-11|702|15|music, 2024-06-11", a.titleView.getText() + "|" + a.dateView.getText()
				+ "|" + a.likeView.getText() + "|" + a.dislikeView.getText() + "|" + a.desc2View.getText());
		assertEquals(mp3, a.descView.getUrls()[0].getURL());
		assertNotNull(a.descView.getMovementMethod());
		// The expected color takes the low 7 bits of each channel from the file key's hash and
		// sets the top bit of each channel and full alpha, so every channel lands between 128 and
		// 255.
		assertEquals(0xFF808080 | ("m-drive".hashCode() & 0x7F7F7F), ((ColorDrawable) a.contentLayout.getBackground()).getColor());
		// VISIBLE is 0 and visibilities are never negative, so a sum of 0 means both ad views are
		// shown.
		assertEquals(0, a.findViewById(R.id.adView).getVisibility() + a.nativeAdView.getVisibility());
		// Both intents were taken from the list before any detail screen opened; only the second
		// one gets the open extra.
		rain.putExtra("open", updateUrl);
		var b = open(rain);
		assertEquals("521", "" + b.likeView.getText());
		// GONE is 8 and INVISIBLE is 4, so an AND equal to 8 means both ad views are gone.
		assertEquals(8, b.findViewById(R.id.adView).getVisibility() & b.nativeAdView.getVisibility());
		// The first tracker line must show no open value and the second the form-encoded value
		// that follows opening with the update URL.
		assertTrue(log().matches("(?s).*id=m-drive&open=null.*id=m-rain&open=%3Chtml%3E%3Cbody%3E%3Ch3%3ENo\\+update%3C.*"));
		// A vid of "%" must produce the disconnected toast, while "none" must make the screen
		// finish with the slow-network toast.
		drive.putExtra("vid", "%");
		open(drive);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Intenet/Wifi Net Disconnected"));
		drive.putExtra("vid", "none");
		assertTrue(open(drive).isFinishing() && ShadowToast.showedToast("Intenet/Wifi Net Slow Try Again"));
	}

	@Test
	public void playRestartsPlayerW() throws Exception {
		var a = open(row("Night Drive"));
		// A started player stored in the service's static field, with the activity manager
		// reporting the service as running, models a player that is already playing.
		var old = new MediaPlayer();
		shadowOf(old).setState(ShadowMediaPlayer.State.STARTED);
		PLAYERW.mediaPlayer = old;
		var info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(a, PLAYERW.class);
		shadowOf(a.getSystemService(ActivityManager.class)).setServices(List.of(info));
		a.playButton.performClick();
		// Playing again must release the old player to END and clear the static field before the
		// service is restarted.
		assertEquals("END null", shadowOf(old).getState() + " " + PLAYERW.mediaPlayer);
		var app = shadowOf(a.getApplication());
		assertEquals(info.service + " Night Drive " + mp3, app.getNextStoppedService().getComponent() + " " + PLAYERW.songTitle + " " + PLAYERW.streamUrl);
		assertEquals(info.service, app.getNextStartedService().getComponent());
		assertTrue(log().contains("PLay / Music / " + mp3));
	}

	@Test
	public void downloadAddsATaskAndAnAd() throws Exception {
		// Clicking download before the detail reply arrives must only produce the retry toast.
		create(row("Night Drive")).findViewById(R.id.button).performClick();
		assertTrue(ShadowToast.showedToast("Try Again Or Use Latest Version or Clear Data From App Setting"));
		open(row("Night Drive")).findViewById(R.id.button).performClick();
		open(row("Morning Guitar")).findViewById(R.id.button).performClick();
		// Splitting on the marker gives 4 pieces when it appears three times, because the joined
		// log never ends with the marker.
		waitFor(() -> log().split("INTERSTITIAL / SUCCESS").length == 4);
		var t = TaskStore.getInstance(home).getDownloadingTasks();
		// Tasks are merged from both lists because a download may already have finished when this
		// line runs.
		t.addAll(TaskStore.getInstance(home).getDownloadedTasks());
		assertEquals(List.of(mp3, mp3.replace("drive", "morning")), t.stream().map(DownloadTask::getUrl).sorted().toList());
	}

	@Test
	public void floatingPlayerPlaysInAnOverlay() throws Exception {
		PrefsStore.saveString(home, "agent", "Donkx/1");
		var main = shadowOf(home.getMainLooper());
		// Each entry holds the title, the word that replaces "drive" in the file name, the
		// duration in ms, and the expected total time with the progress after 31 seconds; for
		// example 245000 ms shows as 4:05, and 31 s of it is 12 percent truncated.
		for (String[] it : new String[][] {{"Night Drive", "drive", "245000", "4:05 12"}, {"Rain on the Roof", "rain", "3725000", "1:2:05 0"}}) {
			String t = it[0];
			int d = Integer.parseInt(it[2]);
			// Registers the media with a 500 ms preparation delay, which the one-second idle below
			// passes.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.replace("drive", it[1])), new ShadowMediaPlayer.MediaInfo(d, 500));
			var p = play(t);
			View v = PLAYERW.statusView.getRootView(), toggle = v.findViewById(R.id.playPauseButton);
			assertEquals("(Loading)" + t + "...wait", text(v, R.id.status));
			assertEquals("Donkx/1", Headers.last.get("User-Agent"));
			main.idleFor(Duration.ofSeconds(1));
			var mp = PLAYERW.mediaPlayer;
			assertTrue(v.isAttachedToWindow());
			assertEquals("\u25BA " + t + " true", text(v, R.id.status) + " " + mp.isPlaying());
			toggle.performClick();
			assertEquals("||(Pause)" + t + " false", text(v, R.id.status) + " " + mp.isPlaying());
			toggle.performClick();
			assertEquals("\u25BA" + t + ".. true", text(v, R.id.status) + " " + mp.isPlaying());
			// After 31 more seconds the countdown and the overlay's ad must both be gone.
			main.idleFor(Duration.ofSeconds(31));
			assertEquals(View.GONE, v.findViewById(R.id.countdown).getVisibility() & v.findViewById(R.id.adView).getVisibility());
			SeekBar bar = v.findViewById(R.id.progress);
			waitFor(() -> text(v, R.id.startt).equals("0:31"));
			assertEquals(it[3], text(v, R.id.totalt) + " " + bar.getProgress());
			bar.setProgress(40);
			bar.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 0, 0, 0));
			// Progress 40 must seek to duration / 100 * 40, for example 245000 / 100 * 40 = 98000
			// ms.
			assertEquals(d / 100 * 40, shadowOf(mp).getPendingSeek());
			p.onBufferingUpdate(mp, 37);
			assertEquals(37, bar.getSecondaryProgress());
			var drag = shadowOf(v).getOnTouchListener();
			drag.onTouch(v, obtain(0, 0, ACTION_DOWN, 10, 10, 0));
			// The drag moves the pointer by 50,30, and the overlay must end at 50,130.
			drag.onTouch(v, obtain(0, 0, ACTION_MOVE, 60, 40, 0));
			var at = (WindowManager.LayoutParams) v.getLayoutParams();
			assertEquals("50,130", at.x + "," + at.y);
			shadowOf(mp).invokeErrorListener(1, 0);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Music Play This Songs Error"));
			v.findViewById(R.id.closebt).performClick();
			assertTrue(PLAYERW.mediaPlayer == null && shadowOf(mp).getState() == ShadowMediaPlayer.State.END && shadowOf(p).isStoppedBySelf());
			assertEquals("Player is Close Long Press By You", ShadowToast.getTextOfLatestToast());
			p.onDestroy();
			// A cancelled Timer rejects new tasks with IllegalStateException before it looks at
			// the task, so scheduling null still proves onDestroy cancelled it.
			assertThrows(IllegalStateException.class, () -> ((Timer) VideoDetailActivityTest.get(p, "timer")).schedule(null, 0));
			main.idle();
			assertFalse(v.isAttachedToWindow());
		}
		// No media info is registered for this file, and the player must report that it could not
		// set the music.
		var q = play("Morning Guitar");
		assertEquals("not set the music correctly!", ShadowToast.getTextOfLatestToast());
		var m = PLAYERW.mediaPlayer;
		q.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m).getState());
		ShadowToast.reset();
		// Now the first file's data source throws IOException, which must produce the same toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(mp3), new java.io.IOException());
		play("Night Drive");
		assertEquals("not set the music correctly!", ShadowToast.getTextOfLatestToast());
	}

	String shared(Activity a) {
		shadowOf(a).clickMenuItem(R.id.share);
		return ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	void bookmark(Activity a, int item) {
		shadowOf(a).clickMenuItem(R.id.bookmark);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void menuSharesBookmarksAndGoesBack() throws Exception {
		var drive = row("Night Drive");
		// The share text must carry the id parameter, the Base64 of the intent's url extra and the
		// title.
		String q = "/music/?app=app&id=bS1kcml2ZQ==&u="
				+ Base64.getEncoder().encodeToString(drive.getStringExtra("url").getBytes()) + "&t=Night Drive ";
		// Before the detail reply is loaded the share link uses a fixed host; after loading it
		// uses the API server's base URL.
		assertTrue(shared(create(drive)).contains("http://vvv.com" + q));
		var a = open(drive);
		assertTrue(shared(a).contains(baseUrl + q));
		// The two categories start with counts 3 and 7, so the result shows item 2 filing into
		// Work and raising it to 8, and item 0 storing no category.
		a.database.execSQL("INSERT INTO BMCAT VALUES('Fav',3),('Work',7)");
		bookmark(a, 2);
		bookmark(a, 0);
		var c = a.database.rawQuery("SELECT (SELECT group_concat(count) FROM BMCAT), (SELECT group_concat("
				+ "ifnull(category,'-')) FROM BOOKMARK WHERE sname='m-drive' AND sroll='music')", null);
		c.moveToFirst();
		assertEquals("3,8 Work,-", c.getString(0) + " " + c.getString(1));
		shadowOf(a).clickMenuItem(R.id.back);
		assertTrue(a.isFinishing());
		// Without a vid extra the bookmark item must refuse with a toast.
		drive.removeExtra("vid");
		shadowOf(create(drive)).clickMenuItem(R.id.bookmark);
		assertEquals("Not Valid For Bookmark", ShadowToast.getTextOfLatestToast());
	}
}
