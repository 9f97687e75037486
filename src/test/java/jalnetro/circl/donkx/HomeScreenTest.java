package jalnetro.circl.donkx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.*;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.google.android.gms.ads.*;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import apiserver.ApiServer;
import jalnetro.circl.donkx.external.volley.download.*;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;

/** Home screen part 1; a local server answers what the stand-in doesn't (directives, content). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ServerTestBase {
	/**
	 * body is what the second server returns to every request; own is its host:port, filled in
	 * once that server is listening.
	 */
	static String body, own;
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * today is the two-digit day of the month, the same format used for toplast and for a per-day
	 * count key.
	 */
	String today = new SimpleDateFormat("dd").format(new Date()), x = "http://x/";
	HomeActivity home;
	RecyclerView list;

	@BeforeClass
	public static void bodies() throws Exception {
		// Port 0 lets the system pick a free port, and a response length of 0 sends the body
		// chunked, so any size fits.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(body.getBytes());
			ex.close();
		});
		s.start();
		own = "127.0.0.1:" + s.getAddress().getPort();
	}

	@Before
	public void sameDay() {
		// Setting toplast to today marks the feed as already fetched today, which the tests change
		// when they need a network fetch.
		p.edit().putBoolean("my_first_time", false).putString("toplast", today).putInt("m_c", 1).putBoolean("rate_asked", true).commit();
	}

	void start(Intent i) {
		home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		list = home.findViewById(R.id.recycler_view);
	}

	void start() {
		start((Intent) null);
	}

	void start(String uri) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * Reads kv as key and value pairs, so an odd count would index past the end of the array.
	 */
	Intent extras(String... kv) {
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	/**
	 * The server answers whatever link it receives with body; the latest dialog right after start
	 * is the loading dialog, and its closing marks the end of handling.
	 */
	void link(String b) throws Exception {
		body = b;
		start("onneto://" + own + "/b?x");
		Dialog pd = ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing());
	}

	JSONObject feed(String path) throws Exception {
		// The \A delimiter makes the scanner return the whole stream as a single token.
		return new JSONObject(new Scanner(new URL(ApiUrls.baseUrl + path).openStream()).useDelimiter("\\A").next());
	}

	void see(String text) throws Exception {
		waitFor(() -> rows(list).toString().contains(text));
	}

	void click(String title) {
		List<String> r = rows(list);
		// Clicks every row that starts with title, so a prefix shared by several rows clicks each
		// of them.
		for (int i = 0; i < r.size(); i++) if (r.get(i).startsWith(title)) list.getChildAt(i).performClick();
	}

	Intent next() {
		// Idling first lets startActivity calls that were posted to the looper run; reading from
		// the application picks up launches made by any activity.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * For example, got("k") after a launch of HomeActivity with extra k=v returns .HomeActivity v.
	 */
	String got(String... keys) {
		Intent i = next();
		String s = i.getComponent().getShortClassName();
		for (String k : keys) s += " " + i.getStringExtra(k);
		return s;
	}

	void viewed(String url) {
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
	}

	void browsed(String url) {
		// web_u holds the URL handed to the browser, so both the class and the page are checked.
		assertEquals(".sheracooo.WebBrowserActivity " + url, got() + " " + p.getString("web_u", ""));
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String bar() {
		return home.getSupportActionBar().getTitle() + " | " + home.getSupportActionBar().getSubtitle();
	}

	String web() {
		return shadowOf(HomeActivity.webView).getLastLoadedUrl();
	}

	void search(Dialog d, String q) {
		d.<EditText>findViewById(R.id.sbox).setText(q);
		d.findViewById(R.id.btnsearch).performClick();
	}

	Menu nav() {
		return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
	}

	@Test
	public void feedOnStartAlarmAndSameDayCache() throws Exception {
		// Clearing every preference makes this a first start, which schedules the alarm and hides
		// some drawer items.
		p.edit().clear().commit();
		start();
		ShadowAlarmManager.ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm fires at 06:35 and repeats every 86400000 ms, which is 24 hours.
		assertEquals("06:35 86400000 .mango.main.AlarmReceiver", String.format("%tR %d %s", a.triggerAtTime, a.interval,
				shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName()));
		assertFalse(nav().findItem(R.id.nav_topv).isVisible() || nav().findItem(R.id.online_browser).isVisible());
		see("Sunrise Over");
		// 00 is never today's day, so this start fetches again, and the top list item becomes
		// visible.
		p.edit().putString("toplast", "00").commit();
		start();
		assertTrue(nav().findItem(R.id.nav_topv).isVisible());
		see("Sunrise Over");
		waitFor(() -> today.equals(p.getString("toplast", "")));
		// Once toplast equals today, stop holds the stored feed; editing its text and restarting
		// proves the list is built from stop without any request, since lastUrl stays null.
		p.edit().putString("stop", p.getString("stop", "").replace("Sunrise", "Cached")).commit();
		start();
		assertNull(home.lastUrl);
		assertTrue(rows(list).toString().contains("Cached Over the Hills"));
	}

	@Test
	public void actionBarSearch() throws Exception {
		// req_content 3 becomes limit=3 in the search URL.
		p.edit().putString("req_content", "3").commit();
		start();
		Toolbar t = home.findViewById(R.id.toolbar);
		((SearchView) t.getMenu().findItem(R.id.action_search).getActionView()).setQuery("baking bread", true);
		see("Baking Bread");
		assertTrue(home.lastUrl.startsWith(ApiUrls.searchUrl + "?q=baking+bread&limit=3&"));
		assertTrue(bar().endsWith("Search :baking bread"));
		android.database.Cursor h = home.database.rawQuery("SELECT * FROM HISTORY", null);
		h.moveToFirst();
		// The history row holds a label for the search and the fetched result text.
		assertTrue(h.getString(0).equals("Search: baking bread (video)") && h.getString(1).contains("Baking Bread at Home"));
	}

	@Test
	public void searchDialog() throws Exception {
		start();
		home.findViewById(R.id.fab).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] radios = {R.id.radioButton18, R.id.radioButton19, R.id.radioButton17, R.id.radioButton20};
		int[] arrays = {R.array.channel_arrays, R.array.country_arrays, R.array.country_arrays, R.array.musjokekzarrays};
		String[] said = {"Channel Videos", "Playlist Videos", "Video", "Music Mp3"};
		// Each radio shows radio_msg followed by its label and loads its own array into the option
		// spinner.
		for (int i = 0; i < 4; i++) {
			d.findViewById(radios[i]).performClick();
			assertEquals(home.getString(R.string.radio_msg) + said[i], toast());
			assertEquals(app.getResources().getStringArray(arrays[i])[1], d.<Spinner>findViewById(R.id.option).getItemAtPosition(1));
		}
		search(d, "night");
		see("Night Drive");
		assertFalse(d.isShowing());
		nav().performIdentifierAction(R.id.nav_start, 0);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.expands).performClick();
		assertTrue(d.findViewById(R.id.advance).isShown());
		int[] spinners = {R.id.duration, R.id.option2, R.id.option3, R.id.option4};
		// i % 3 + 1 selects entries 1, 2, 3 and 1 in the four advanced spinners, and each
		// selection appears in the URL below.
		for (int i = 0; i < 4; i++) d.<Spinner>findViewById(spinners[i]).setSelection(i % 3 + 1);
		search(d, "river");
		see("Mountain River in Spring");
		assertTrue(home.lastUrl.contains("?q=river&limit=20&radio=null&type=0&on=popup&time=1&dur=short&cat=3&co=2&"));
		nav().performIdentifierAction(R.id.nav_start, 0);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btncancel).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void topListsFromTheDrawer() throws Exception {
		start();
		nav().performIdentifierAction(R.id.nav_topv, 0);
		see("[Top video, Baking Bread at Home");
		nav().performIdentifierAction(R.id.nav_topc, 0);
		see("[Top channel, Nature Channel");
		nav().performIdentifierAction(R.id.nav_more, 0);
		see("[Top more, Nature Channel");
	}

	@Test
	public void openingRows() throws Exception {
		// prefcheck pc is passed on as the pref extra of the detail screen.
		JSONObject f = feed("/home.php?limit=9").put("prefcheck", "pc");
		org.json.JSONArray r = f.getJSONArray("result");
		// Row 0 gets act actionview, which views lnk; row 1 gets act web, which browses lnk; row 2
		// gets an open value, which is passed as an extra.
		r.getJSONObject(0).put("act", "actionview").put("lnk", x + "a");
		r.getJSONObject(1).put("act", "web").put("lnk", x + "w");
		r.getJSONObject(2).put("open", "o");
		link(f.toString());
		click("Sunrise");
		viewed(x + "a");
		click("Mountain");
		browsed(x + "w");
		click("Garden");
		String[] keys = {"vid", "title", "date", "url", "open", "pref"};
		assertEquals(".mango.main.VideoDetailActivity v-birds Garden Birds at the Feeder 2024-05-20 http://"
				+ ApiUrls.server + "/thumb.png?id=v-birds o pc", got(keys));
		click("Nature Channel");
		see("Channel: Nature Channel");
		// A music type opens MusicDetailActivity instead, and an error type shows note_a and
		// starts nothing.
		link(f.put("type", "music").toString());
		click("Garden");
		assertTrue(got(keys).startsWith(".mango.main.MusicDetailActivity v-birds Garden Birds"));
		link(f.put("type", "error").toString());
		click("Garden");
		assertEquals(home.getString(R.string.note_a), toast());
		assertNull(next());
	}

	@Test
	public void responseContent() throws Exception {
		// Takes a real home feed and adds every response option under test, including an update
		// link, stored prefs, colours, ad placement, a banner, ad settings and a web back page.
		JSONObject f = feed("/home.php?limit=5").put("pref", true).put("prefs", new JSONObject("{'@webfab':'true',faceb:'fan'}"))
				.put("uplink", "update").put("upurl", x + "up").put("uptitle", "New").put("backcolor", "#123456")
				.put("nativead", true).put("PER_ITEM_AD", 2).put("df", true).put("banner", true).put("webads", true)
				.put("adset", new JSONObject("{show:3,close:7}")).put("webopenback", x + "back").put("rid", "R1");
		link(f.toString());
		viewed(x + "up");
		// The '@webfab' entry is stored as the boolean webfab, while faceb stays a string.
		assertEquals("true fan New", p.getBoolean("webfab", false) + " " + p.getString("faceb", "") + " " + toast());
		List<String> r = rows(list);
		// backcolor #123456 becomes the list background, with full alpha giving ff123456.
		assertEquals("Home 5 of 9 items ff123456", r.get(0) + " " + r.get(8) + " " + Integer.toHexString(((ColorDrawable) list.getBackground()).getColor()));
		// PER_ITEM_AD 2 puts native ads at children 3 and 6.
		assertTrue(list.getChildAt(3) instanceof NativeExpressAdView && list.getChildAt(6) instanceof NativeExpressAdView);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(1)).getOrientation());
		ViewGroup main = home.findViewById(R.id.content_main);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
		assertEquals("true 3 7 http://x/back", p.getBoolean("moads", false) + " " + p.getInt("show", 0) + " " + p.getInt("close", 0) + " " + web());
		// The second response leaves rid at R1, m_c at 3 and the count under today's key at 2,
		// while webads false turns moads off.
		link(f.put("rid", "R2").put("webads", false).put("backcolor", "#abc").toString());
		assertEquals("R1 3 2 false", p.getString("rid", "") + " " + p.getInt("m_c", 0) + " " + p.getInt(today, 0) + " " + p.getBoolean("moads", true));
	}

	@Test
	public void directives() throws Exception {
		link("update://x/up");
		assertEquals(x + "up", p.getString("uplink1", ""));
		viewed(x + "up");
		start();
		viewed(x + "up");
		p.edit().remove("uplink1").commit();
		link("intent://{package:'jalnetro.circl.donkx',class:'jalnetro.circl.donkx.HomeActivity',extra:[{name:'k',action:'v'}]}");
		assertEquals(".HomeActivity v", got("k"));
		// With activity checking on, an unknown class gives a toast, and the MAN class starts
		// nothing.
		shadowOf(app).checkActivities(true);
		link("intent://{package:'jalnetro.circl.donkx',class:'x.Nope',extra:[]}");
		assertTrue(toast().startsWith("App is NOt Exist"));
		link("intent://{package:'jalnetro.circl.donkx',class:'jalnetro.circl.donkx.support.MAN',extra:[]}");
		assertNull(next());
		shadowOf(app).checkActivities(false);
		link("actv://market://details?id=x");
		viewed("market://details?id=x");
		link("open://x/o");
		browsed(x + "o");
		link("plays://x/p");
		assertEquals("Web Browsing... | http://x/p http://x/p", bar() + " " + web());
		link("webapp://x/w");
		assertEquals("Donkx- WebApp Version | HOME WEBAPP http://x/w", bar() + " " + web());
		link("theme://Welcome");
		assertEquals("true Donkx- WebApp Version | HOME WEBAPP Welcome file:///android_asset/myasindex.html",
				p.getBoolean("web_theme", false) + " " + bar() + " " + toast() + " " + web());
	}

	@Test
	public void backupServerRetryAndFailures() throws Exception {
		// 00 forces a fetch; with the main server stopped and the API served on port+1, the start
		// falls back to backupServer.
		p.edit().putString("toplast", "00").commit();
		server.stop();
		View retry;
		try {
			server = ApiServer.start(ApiUrls.port + 1);
			start();
			see("Sunrise Over");
			assertTrue(home.lastUrl.startsWith(ApiUrls.backupServer + "/home.php"));
			server.stop();
			// With no server running at all, the retry buttons and the note_d toast appear, and
			// the dialog's positive button opens the Wi-Fi picker.
			start();
			retry = home.findViewById(R.id.retry_btns);
			waitFor(retry::isShown);
			assertEquals(home.getString(R.string.note_d), toast());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("android.net.wifi.PICK_WIFI_NETWORK", next().getAction());
		} finally {
			// Restarting on both ports inside finally keeps the later steps and later tests
			// supplied with a server.
			server = ApiServer.start(ApiUrls.port, ApiUrls.port + 1);
		}
		retry.performClick();
		see("Sunrise Over");
		assertFalse(retry.isShown());
		// An HTML body fails to parse as a feed, which gives the parse error toast and shows the
		// retry buttons again.
		link("<html>down</html>");
		assertEquals("Error :(Parse Search Result)\n" + home.getString(R.string.note_c), toast());
		assertTrue(home.findViewById(R.id.retry_btns).isShown());
	}

	@Test
	public void linksAndNotificationExtras() throws Exception {
		start("onneto://" + ApiUrls.server + "/search.php?q=soup");
		see("Quick Tomato Soup");
		assertTrue(bar().endsWith("Open App Link"));
		start("onneto://localhost:" + ApiUrls.port + "/search.php?q=soup");
		assertNull(home.lastUrl);
		start("onetu://x/u");
		viewed(x + "u");
		start("onnepl://" + ApiUrls.server + "/files/v-river.mp4");
		Intent pl = next();
		assertEquals(".plx.PLAYER false", pl.getComponent().getShortClassName() + " " + pl.getStringExtra("offline"));
		var v = shadowOf((VideoView) Robolectric.buildActivity(jalnetro.circl.donkx.plx.PLAYER.class, pl).setup().get().findViewById(R.id.palpr_video));
		assertEquals(ApiUrls.baseUrl + "/files/v-river.mp4 " + ShadowVideoView.START, v.getVideoURIString() + " " + v.getCurrentVideoState());
		start("onetw://x/t");
		browsed(x + "t");
		// The uri extra picks the handling: http searches the URL and names the uploader, not
		// opens an app link, dl starts a download, url views the link and webapp loads only URLs
		// on the API server.
		start(extras("uri", "http", "http", ApiUrls.searchUrl + "?q=bread", "user", "Ann"));
		see("Baking Bread");
		assertTrue(bar().endsWith("Upload By :Ann"));
		start(extras("uri", "not", "http", "onneto://" + ApiUrls.server + "/search.php?q=knots", "title", "Knots"));
		see("Five Useful Knots");
		assertTrue(bar().endsWith("| Knots"));
		start(extras("uri", "dl", "http", ApiUrls.baseUrl + "/files/home-dl.mp4", "title", "Soup"));
		assertEquals("Downloading :Soup .DownloadManagerActivity", toast() + " " + got());
		TaskStore s = TaskStore.getInstance(app);
		List<DownloadTask> t = s.getDownloadingTasks();
		t.addAll(s.getDownloadedTasks());
		assertTrue(t.stream().anyMatch(k -> k.getFileName().equals("home-dl.mp4")));
		start(extras("uri", "url", "http", x + "n"));
		viewed(x + "n");
		start(extras("uri", "webapp", "http", x + "wa"));
		assertNull(web());
		start(extras("uri", "webapp", "http", ApiUrls.baseUrl + "/wa"));
		assertEquals("Donkx- WebApp Version | HOME WEBAPP " + ApiUrls.baseUrl + "/wa", bar() + " " + web());
	}

	@Test
	public void frequentUseAsksOnceToRate() throws Exception {
		// m_c 0 with the feed already in stop; the starts below keep using that stored feed.
		p.edit().putInt("m_c", 0).putBoolean("rate_asked", false).putString("stop", feed("/home.php?limit=1").toString()).commit();
		for (int i = 1; i <= 6; i++) {
			start();
			// No dialog appears on starts 1 to 3, and from the fourth start the shown count stays
			// at 1, so the rating dialog is asked once and not again through the sixth start.
			assertEquals(i < 4 ? 0 : 1, ShadowDialog.getShownDialogs().size());
		}
		assertEquals(home.getString(R.string.cltmocvideo_rate_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
