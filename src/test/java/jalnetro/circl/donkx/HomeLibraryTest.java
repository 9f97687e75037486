/*
 * Exercises the HomeActivity features reached through the drawer and its dialogs: bookmark
 * categories, search history, subscribed channels, layout choices, the web app mode with its
 * WebView callbacks, web downloads, navigation, exit and scroll behaviour. start opens home on the
 * loaded feed before every test, and the small helpers work on the latest dialog and the latest
 * started intent. Several steps click something and then call idle, because the reactions are
 * posted to the main looper.
 */
package jalnetro.circl.donkx;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.security.Permission;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.download.TaskStore;
import jalnetro.circl.donkx.filemanager.ONETASKF;
import jalnetro.circl.donkx.mango.db.*;
import jalnetro.circl.donkx.mango.main.*;
import jalnetro.circl.donkx.sheracooo.WebBrowserActivity;
import jalnetro.circl.donkx.support.MAN;

import static jalnetro.circl.donkx.mango.main.data.ApiUrls.*;

@RunWith(RobolectricTestRunner.class)
public class HomeLibraryTest extends ServerTestBase {
	/**
	 * HOME is the asset page that the web app loads, and ERR is the asset page loaded on a WebView
	 * error, with the code and message added as a query.
	 */
	static final String HOME = "file:///android_asset/myasindex.html", ERR = "file:///android_asset/myaserror.html";
	HomeActivity home;
	RecyclerView list;

	@Before
	public void start() throws Exception {
		home = startHome();
		list = (RecyclerView) home.findViewById(R.id.recycler_view);
		waitRows("Sunrise");
	}

	void waitRows(String text) throws Exception { waitFor(() -> rows(list).toString().contains(text)); }

	/**
	 * Each drawer action is followed by idle, so any dialog or launch that the action posts exists
	 * before the caller looks for it.
	 */
	void nav(int id) { ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0); idle(); }
	/**
	 * Advances the main looper by 500 ms, so delayed posts that fall within that window run as
	 * well.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
	static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
	static String items() { return Arrays.toString(shadowOf(dialog()).getItems()); }
	static void pick(int i) { shadowOf(dialog()).clickOnItem(i); idle(); }
	/**
	 * Consumes the intent, so consecutive calls return consecutive launches.
	 */
	Intent next() { return shadowOf(home).getNextStartedActivity(); }
	static String toast() { return ShadowToast.getTextOfLatestToast(); }

	// Categories added in the dialog, music bookmarked on its screen, listed per category.
	@Test
	public void bookmarksByCategory() throws Exception {
		// Jazz is added twice and Rock once, yet the category dialog lists Jazz only once further
		// down.
		for (String cat : new String[] {"Jazz", "Jazz", "Rock"}) {
			nav(R.id.nav_gallery);
			// The last item of the gallery dialog adds a category and opens a dialog whose view is
			// a text field.
			pick(shadowOf(dialog()).getItems().length - 1);
			((EditText) shadowOf(dialog()).getView()).setText(cat);
			dialog().getButton(BUTTON_POSITIVE).performClick();
			idle();
		}
		// A radio=3 search returns music rows, and rows 1 and 2 get bookmarked from their detail
		// screens.
		home.fetchResults(searchUrl + "?q=&limit=9&radio=3", true);
		waitRows("Night Drive");
		for (int i = 1; i < 3; i++) {
			list.getChildAt(i).performClick();
			shadowOf(Robolectric.buildActivity(MusicDetailActivity.class, next()).setup().get()).clickMenuItem(R.id.bookmark);
			// Row 1 is put under dialog item 1 and row 2 under item 0; the counts below show that
			// Jazz received one bookmark and Rock none.
			pick(2 - i);
		}
		nav(R.id.nav_gallery);
		assertEquals("[All Boomark Video, Jazz (1), Rock (0), Add New Category( + )]", items());
		// Item 1 is Jazz, so only its one bookmark is listed.
		pick(1);
		assertEquals("[Rain on the Roof | Your Bookmark List -2023-09-30 | music]", rows(list).toString());
		nav(R.id.nav_gallery);
		// Item 0 lists every bookmark, so Night Drive appears, and clicking it starts a screen
		// with vid m-drive.
		pick(0);
		assertTrue(rows(list).get(1).startsWith("Night Drive"));
		list.getChildAt(1).performClick();
		assertEquals("m-drive", next().getStringExtra("vid"));
		nav(R.id.nav_gallery);
		// Rock has no bookmarks, which gives a toast and the retry buttons instead of rows.
		pick(2);
		assertEquals("Bookmark Is Empty", toast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.retry_btns).getVisibility());
	}

	@Test
	public void searchHistory() throws Exception {
		nav(R.id.nav_topv);
		waitRows("Top video");
		nav(R.id.nav_histroy);
		// The two visited pages sit below the clear entry, and the Home entry must carry two
		// digits followed by a slash inside its brackets.
		assertTrue(items(), items().matches("\\[\\*\\* Clear History, Home\\(\\d\\d/.+\\), Top video\\(.+\\)\\]"));
		pick(1);
		assertEquals("Home", rows(list).get(0));
		nav(R.id.nav_histroy);
		// Item 0 clears the history, so the next open shows a toast instead of a dialog.
		pick(0);
		nav(R.id.nav_histroy);
		assertEquals("No Search History records found", toast());
	}

	@Test
	public void subscribedChannels() throws Exception {
		nav(R.id.nav_subchnl);
		assertEquals("Your Are Not Subcribed Any Channel", toast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.retry_btns).getVisibility());
		new DatabaseHelper().open(home).execSQL("INSERT INTO Channel VALUES(?,?,?),(?,?,?)",
				new Object[] {"Nature Channel", "c-nature", "Rivers", "Kitchen Basics", "c-kitchen", "Cooking"});
		nav(R.id.nav_subchnl);
		assertEquals("[Nature Channel | Rivers | Channel, Kitchen Basics | Cooking | Channel]", rows(list).toString());
		// The thumbnail loads asynchronously, so the test waits for it before the click opens the
		// channel's own video list.
		ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.item_thumb);
		waitFor(() -> thumb.getDrawable() != null);
		list.getChildAt(1).performClick();
		waitRows("Channel: Kitchen Basics");
		assertTrue(rows(list).toString().contains("Baking Bread at Home"));
	}

	// Spinner row, button clicked, button hidden, layout: span*10 + orientation (0 horizontal).
	@Test
	public void viewTypeDialog() {
		// Take the case {3, button1, button3, 31}: spinner row 3 hides button3, and button1 yields
		// a grid with 3 spans and vertical orientation 1, so 3*10+1 = 31. The case {0, button3,
		// button1, 0} yields a plain horizontal list, which scores 0.
		int[][] cases = {{3, R.id.button1, R.id.button3, 31}, {2, R.id.button2, R.id.button4, 20},
				{0, R.id.button3, R.id.button1, 0}, {0, R.id.button4, R.id.button2, 1}};
		for (int[] c : cases) {
			nav(R.id.nav_set_instant);
			Dialog d = ShadowDialog.getLatestDialog();
			((Spinner) d.findViewById(R.id.option)).setSelection(c[0]);
			// The spinner's selection listener runs from the looper, so the matching button is
			// hidden only after idle.
			idle();
			assertEquals(View.GONE, d.findViewById(c[2]).getVisibility());
			d.findViewById(c[1]).performClick();
			LinearLayoutManager m = (LinearLayoutManager) list.getLayoutManager();
			assertEquals(c[3], (m instanceof GridLayoutManager ? ((GridLayoutManager) m).getSpanCount() * 10 : 0) + m.getOrientation());
		}
		// With k=1 then k=0, button5 followed by desing2 or desing1 stores 1 or 0 under
		// desing_row; reopening a history page rebuilds the rows, and the orientation of row 1 is
		// 1-k, so desing2 gives horizontal rows.
		for (int k = 1; k >= 0; k--) {
			nav(R.id.nav_set_instant);
			Dialog d = ShadowDialog.getLatestDialog();
			d.findViewById(R.id.button5).performClick();
			d.findViewById(k == 1 ? R.id.desing2 : R.id.desing1).performClick();
			assertEquals("" + k, PrefsStore.readString(home, "desing_row", null));
			nav(R.id.nav_histroy);
			pick(1);
			rows(list);
			assertEquals(1 - k, ((LinearLayout) list.getChildAt(1)).getOrientation());
		}
	}

	// A later start on the day the alarm stored the feed, with the web_theme setting on.
	void startWebApp() throws Exception {
		// The broadcast is sent by action name, and stop being written shows that the receiver has
		// stored the feed.
		home.sendBroadcast(new Intent("jalnetro.circl.donkx.broadcast.AlarmReceiver"));
		waitFor(() -> PrefsStore.readString(home, "stop", null) != null);
		PrefsStore.saveBoolean(home, "web_theme", true);
		home = startHome();
	}

	@Test
	public void webAppCallbacksReachHome() throws Exception {
		startWebApp();
		WebView web = HomeActivity.webView;
		ShadowWebView w = shadowOf(web);
		assertEquals(HOME, w.getLastLoadedUrl());
		// Copying the headers into a TreeMap sorts them by key, which keeps the string comparison
		// independent of map order.
		assertEquals("{X-Requested-With=, appid=jalnetro.circl.donkx, apx=" + PrefsStore.readString(home, "apx", null)
				+ ", simple=&package=jalnetro.circl.donkx&v=1&a=1&info=null}", new TreeMap<>(w.getLastAdditionalHttpHeaders()).toString());
		assertEquals("HOME WEBAPP", home.getSupportActionBar().getSubtitle());
		// Error -2 shows its description in a dialog and loads ERR with the code and the message
		// as its query.
		w.getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", "http://nowhere.invalid/");
		assertEquals("net::ERR_FAILED", shadowOf(dialog()).getMessage());
		assertEquals(ERR + "?code=-2&error=net::ERR_FAILED", w.getLastLoadedUrl());
		// With webfab on and a page load completed, a fab click reloads HOME, the progress dialog
		// reaches 100 % and hides, and a toast reports the end of the load.
		PrefsStore.saveBoolean(home, "webfab", true);
		w.performSuccessfulPageLoadClientCallbacks();
		home.findViewById(R.id.fab).performClick();
		idle();
		assertEquals(HOME, w.getLastLoadedUrl());
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading:100 %", shadowOf(pd).getMessage());
		assertFalse(pd.isShowing());
		assertEquals("Finished loading", toast());
		w.pushEntryToHistory(HOME);
		w.pushEntryToHistory(ERR);
		// With the web app up, the history item lists the WebView's back-forward entries instead
		// of saved searches, and item 0 loads HOME.
		nav(R.id.nav_histroy);
		assertEquals("[" + HOME + ", " + ERR + "]", items());
		pick(0);
		assertEquals(HOME, w.getLastLoadedUrl());
		home.onBackPressed();
		assertEquals(1, w.getGoBackInvocations());
		// The one-element array lets the lambda keep the URIs it receives; the result passed to
		// receiveResult comes back through that callback.
		Uri[][] chosen = new Uri[1][];
		w.getWebChromeClient().onShowFileChooser(web, v -> chosen[0] = v, new WebChromeClient.FileChooserParams() {
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
			public int getMode() { return 0; }
			public String[] getAcceptTypes() { return null; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
		});
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
		assertEquals("content://docs/7", chosen[0][0].toString());
		// A URL inside the asset page stays in the WebView, while a search URL is taken over by
		// the app, which fetches its results into the list and hides the web app.
		assertFalse(w.getWebViewClient().shouldOverrideUrlLoading(web, HOME + "#top"));
		assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(web, searchUrl + "?q=bread&limit=20&on=webapp"));
		waitRows("Baking Bread at Home");
		assertEquals(View.GONE, home.findViewById(R.id.webapp).getVisibility());
	}

	@Test
	public void webDownloads() throws Exception {
		// An .apk link shows no dialog, so the latest dialog is still the one that existed before.
		Dialog before = ShadowDialog.getLatestDialog();
		DownloadListener dl = shadowOf(HomeActivity.webView).getDownloadListener();
		dl.onDownloadStart(baseUrl + "/files/app.apk", "Agent", null, null, 9);
		assertSame(before, ShadowDialog.getLatestDialog());
		String url = baseUrl + "/files/m-rain.mp3";
		CookieManager.getInstance().setCookie(url, "sid=7");
		// The same mp3 link is offered twice and answered with the positive and then the neutral
		// button; between them they produce a TaskStore task named drizzle.mp3 and a single
		// DownloadManager request.
		for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEUTRAL}) {
			// The file name comes from the Content-Disposition value, not from the URL's last
			// segment.
			dl.onDownloadStart(url, "Agent", "attachment; filename=\"drizzle.mp3\"", "audio/mpeg", 9);
			dialog().getButton(button).performClick();
			idle();
		}
		waitFor(() -> TaskStore.getInstance(home).getDownloadedTasks().stream().anyMatch(t -> t.getFileName().equals("drizzle.mp3")));
		ShadowDownloadManager dm = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor(() -> dm.getRequestCount() == 1);
		ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(0));
		assertEquals("drizzle.mp3", r.getTitle());
		assertTrue(r.getDestination().toString().endsWith("/Download/drizzle.mp3"));
		// The request carries the cookie set for this URL, an extra NEXTONE flag and the user
		// agent given to the callback.
		assertEquals("[Pair{cookie sid=7}, Pair{NEXTONE true}, Pair{User-Agent Agent}]", r.getRequestHeaders().toString());
	}

	@Test
	public void drawerNavigation() {
		PrefsStore.saveString(home, "faceb", "donkx.page");
		int[] ids = {R.id.nav_dmanage, R.id.nav_setting, R.id.nav_filemanager, R.id.online_browser, R.id.nav_bm_set,
				R.id.nav_supp, R.id.nav_fb_like};
		Class<?>[] screens = {DownloadManagerActivity.class, ShowSettingsActivity.class, ONETASKF.class,
				WebBrowserActivity.class, view.class, MAN.class, WebBrowserActivity.class};
		Intent intent = null;
		for (int i = 0; i < ids.length; i++) {
			nav(ids[i]);
			intent = next();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Index 5 is nav_supp, whose intent carries from=web.
			if (i == 5) assertEquals("web", intent.getStringExtra("from"));
		}
		Activity fb = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		assertEquals("https://touch.facebook.com/donkx.page",
				shadowOf((WebView) fb.findViewById(R.id.web_browser_view)).getLastLoadedUrl());
		// The overflow action_settings also opens settings; nav_main_menu opens the drawer, and a
		// back press closes it without finishing home.
		shadowOf(home).clickMenuItem(R.id.action_settings);
		assertEquals(ShowSettingsActivity.class.getName(), next().getComponent().getClassName());
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		shadowOf(home).clickMenuItem(R.id.nav_main_menu);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		home.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFalse(home.isFinishing());
	}

	// Robolectric draws no frames: settle the drawer's slide as a frame would.
	static void settle(View v) { idle(); v.computeScroll(); idle(); }

	@Test
	public void exitDialog() {
		nav(R.id.nav_exit);
		// The negative button minimizes: it starts the launcher home intent and posts a
		// notification whose tap reopens HomeActivity.
		dialog().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		Notification n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("App is Minimized", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		nav(R.id.nav_exit);
		// Throwing from checkExit turns System.exit into a SecurityException carrying the status,
		// so the test process survives and the status 0 can be checked; checkPermission is emptied
		// so nothing else is refused. The finally block removes the manager so later tests run
		// without it.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) { }
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			dialog().getButton(BUTTON_POSITIVE).performClick();
			idle();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Before the exit call, the positive button has already started the home intent and
		// finished the activity.
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}

	@Test
	public void scrollHidesActionBar() {
		// requestLayout and idle lay out the rows so there is content to scroll; scrolling down by
		// 300 hides the bar, and scrolling back up shows it again.
		list.requestLayout();
		idle();
		list.smoothScrollBy(0, 300);
		idle();
		assertFalse(home.getSupportActionBar().isShowing());
		list.smoothScrollBy(0, -300);
		idle();
		assertTrue(home.getSupportActionBar().isShowing());
		PrefsStore.saveBoolean(home, "full_scr", true);
		// full_scr is read at start, so a freshly started home has no visible bar.
		assertFalse(startHome().getSupportActionBar().isShowing());
	}
}
