/*
 * Drives the download manager against the server at ApiUrls: downloads start from the music
 * screen, a notification intent, the web view's download listener, view intents and
 * DownloadHelper, and each saved file must match the bytes the server returns. Helpers reopen the
 * activity and its two lists, pause a task mid-transfer, long-press rows and pick dialog items.
 * The tests cover failure, pause and resume, the task store across restart(), deletion, options on
 * finished files, tabs and the menu.
 */
package jalnetro.circl.donkx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import apiserver.ApiServer;
import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.download.*;
import jalnetro.circl.donkx.filemanager.ONETASKF;
import jalnetro.circl.donkx.mango.main.MusicDetailActivity;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends ServerTestBase {
	static final String H = "http://" + ApiUrls.host + ":", F = ApiUrls.primaryServer + "/files/";
	ActivityController<DownloadManagerActivity> c;
	DownloadManagerActivity dm;
	/**
	 * ing is the in-progress list and ed the finished list; both are read again on each open.
	 */
	ListView ing, ed;
	/**
	 * Run by delete between showing the dialog and picking its item; it does nothing unless a test
	 * replaces it.
	 */
	Runnable meanwhile = () -> {};

	// a new process: the store singleton would outlive each test, so it is dropped

	void open(Intent i) {
		// setup() takes the activity through create, start and resume, so the lists exist when
		// they are read; c is kept for newIntent.
		dm = (c = Robolectric.buildActivity(DownloadManagerActivity.class, i).setup()).get();
		ing = dm.findViewById(R.id.downloadingListView);
		ed = dm.findViewById(R.id.downloadedListView);
	}

	void open(String url) {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	void add(String name) {
		DownloadHelper.addDownload(F + name, dm);
	}

	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
	}

	static TaskStore store() {
		return TaskStore.getInstance(RuntimeEnvironment.getApplication());
	}

	static String names(List<DownloadTask> tasks) {
		List<String> names = new ArrayList<>();
		for (DownloadTask t : tasks) names.add(t.getFileName());
		return names.toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static byte[] get(String name) throws Exception {
		return new URL(F + name).openStream().readAllBytes();
	}

	static byte[] done(String name) throws Exception {
		// Waits until the store lists the file as downloaded, and only then reads it from disk.
		waitFor(() -> names(store().getDownloadedTasks()).contains(name));
		return Files.readAllBytes(file(name).toPath());
	}

	static void same(String... names) throws Exception {
		for (String n : names) assertArrayEquals(n, get(n), done(n));
	}

	void pauseMid(int i) throws Exception {
		DownloadTask t = dm.downloadingTasks.get(i);
		// Polls until task i is downloading with at least one byte, then taps its row to pause it,
		// all under the store's lock; a task that finishes first fails the test.
		waitFor(() -> {
			synchronized (store()) {
				assertNotEquals(TaskStatus.FINISHED, t.getStatus());
				if (t.getStatus() != TaskStatus.DOWNLOADING || t.getDownloadedSize() == 0) return false;
				ing.performItemClick(null, i, 0);
			}
			return true;
		});
		assertEquals("Download paused:\n" + t.getFileName(), toast());
		assertTrue(file(t.getFileName()).length() < 204800);
	}

	void dialog(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	Intent started() {
		return shadowOf(dm).getNextStartedActivity();
	}

	@Test
	public void downloadsFromMusicNotificationWebViewAndManager() throws Exception {
		startHome();
		MusicDetailActivity music = Robolectric.buildActivity(MusicDetailActivity.class,
				new Intent().putExtra("vid", "m-rain")).setup().get();
		TextView like = music.findViewById(R.id.like);
		waitFor(() -> like.length() > 0);
		music.findViewById(R.id.button).performClick();
		HomeActivity note = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("uri", "dl").putExtra("http", F + "n.mp4")).setup().get();
		assertEquals(DownloadManagerActivity.class.getName(),
				shadowOf(note).getNextStartedActivity().getComponent().getClassName());
		// The header filename=web.bin makes the file web.bin although the url ends in w.bin;
		// button -1 is the dialog's positive button.
		shadowOf(HomeActivity.webView).getDownloadListener().onDownloadStart(F + "w.bin", "", "filename=web.bin", "", 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		open("market://x");
		assertTrue(ShadowToast.showedToast("Invalid Content URL Downloading"));
		open(F + "a.mp4");
		same("m-rain.mp3", "n.mp4", "a.mp4");
		assertArrayEquals(get("w.bin"), done("web.bin"));
		waitFor(() -> names(dm.downloadedTasks).contains("a.mp4"));
	}

	@Test
	public void rowShowsProgressAsReportedThenFinishedOrFailed() throws Exception {
		open(ApiUrls.primaryServer + "/no.mp4");
		waitFor(() -> rows(ing).toString().equals("[no.mp4 | 0% | Failed]"));
		add("p.mp4");
		waitFor(() -> rows(ed).toString().equals("[p.mp4 | 100% | Finished]"));
		// 30000000 of 40000000 bytes shows 75%, and the speed 37 is shown as given: 37 KB/s.
		dm.new DownloadCallback(dm.downloadingTasks.get(0)).onProgress(30000000, 40000000, 37);
		assertEquals("[no.mp4 | 75% | 37 KB/s]", rows(ing).toString());
	}

	// r1's first byte is changed on disk while paused: only a Range resume keeps it
	@Test
	public void pausedAndFailedTasksResumeFromTheirBytes() throws Exception {
		open(new Intent());
		add("r1.mp4");
		pauseMid(0);
		add("r2.mp4");
		pauseMid(1);
		// Nothing listens on port + 2 yet (8767 by default), so r3 fails until the server below
		// starts.
		DownloadHelper.addDownload(H + (ApiUrls.port + 2) + "/files/r3.mp4", dm);
		waitFor(() -> dm.downloadingTasks.get(2).getStatus() == TaskStatus.FAILED);
		RandomAccessFile r1 = new RandomAccessFile(file("r1.mp4"), "rw");
		r1.write(7);
		r1.close();
		ApiServer back = ApiServer.start(ApiUrls.port + 2);
		// Taps each row in turn: the two paused tasks and the failed one all resume with the same
		// toast.
		for (int i = 0; i < 3; i++) {
			ing.performItemClick(null, i, 0);
			assertEquals("Continue downloading:\nr" + (i + 1) + ".mp4", toast());
		}
		byte[] kept = get("r1.mp4");
		kept[0] = 7;
		assertArrayEquals(kept, done("r1.mp4"));
		same("r2.mp4", "r3.mp4");
		back.stop();
	}

	@Test
	public void tasksSurviveARestartAndUnfinishedOnesResume() throws Exception {
		open(new Intent());
		add("s1.mp4");
		pauseMid(0);
		add("s2.mp4");
		pauseMid(1);
		add("s3.mp4");
		same("s3.mp4");
		long s1 = file("s1.mp4").length();
		// The store is read back after restart(): s1 and s2 are still in progress and s3 is
		// finished, and s1's size equals the bytes that were on disk.
		restart();
		List<DownloadTask> ing = store().getDownloadingTasks();
		assertEquals("[s1.mp4, s2.mp4][s3.mp4]", names(ing) + names(store().getDownloadedTasks()));
		assertEquals(TaskStatus.PAUSE, ing.get(1).getStatus());
		assertEquals(s1, ing.get(0).getDownloadedSize());
		open(new Intent());
		same("s1.mp4", "s2.mp4");
	}

	/** A real long press on row 0: only the delete dialog shows, and no tap runs when it lifts. */
	void delete(ListView list, int which) {
		dm.findViewById(list == ed ? R.id.buttonDownloaded : R.id.buttonDownloading).performClick();
		rows(list);
		String before = toast();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
		// Idles past the tap and long-press timeouts plus 100 ms, so the press becomes a long
		// press before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
		// Requires that no new toast appeared and that the dialog has exactly 2 items; e.g. a
		// previous toast of "Task deleted" must give "Task deleted2".
		assertEquals(before + 2, toast() + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		meanwhile.run();
		dialog(which);
	}

	@Test
	public void deleteForgetsTheTaskAndMayDeleteItsFile() throws Exception {
		open(F + "d1.mp4");
		same("d1.mp4");
		add("d2.mp4");
		same("d2.mp4");
		waitFor(() -> dm.downloadedTasks.size() == 2);
		add("d3.mp4");
		pauseMid(0);
		add("d4.mp4");
		pauseMid(1);
		// which is the dialog item, not the row (row 0 is always pressed): item 0 forgets only the
		// task, so d1 stays on disk, while item 1 also deletes the file, so d2 goes.
		delete(ed, 0);
		assertEquals("Task deleted", toast());
		delete(ed, 1);
		assertEquals("Task and file deleted", toast());
		// each task finishes while its dialog is open
		meanwhile = () -> dm.new DownloadCallback(dm.downloadingTasks.get(0)).onFinished("");
		// d3, then d4, finishes while its dialog is open, yet each is still removed; d3 loses its
		// file and d4 keeps it.
		delete(ing, 1);
		delete(ing, 0);
		assertEquals("[][]", rows(ing) + "" + rows(ed));
		assertTrue(file("d1.mp4").exists() && file("d4.mp4").exists());
		assertFalse(file("d2.mp4").exists() || file("d3.mp4").exists());
		restart();
		assertEquals("[][]", names(store().getDownloadingTasks()) + names(store().getDownloadedTasks()));
	}

	/**
	 * Taps a finished row and picks an option: 0 opens the file, 1 shares it, 2 opens its folder
	 * and 3 shows the save path.
	 */
	void option(int row, int which) {
		ed.performItemClick(null, row, 0);
		dialog(which);
	}

	@Test
	public void finishedTaskOpensSharesBrowsesAndTellsItsPath() throws Exception {
		open(F + "o.mp4");
		add("o.mp3");
		same("o.mp4", "o.mp3");
		waitFor(() -> dm.downloadedTasks.size() == 2);
		option(0, 0);
		Intent view = started();
		option(1, 0);
		// Each open intent carries the file uri and a type from the extension: video/mp4 for o.mp4
		// and audio/mpeg for o.mp3.
		assertEquals(Uri.fromFile(file("o.mp4")) + " video/mp4 audio/mpeg",
				view.getData() + " " + view.getType() + " " + started().getType());
		option(0, 1);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
		option(0, 2);
		ONETASKF fm = Robolectric.buildActivity(ONETASKF.class, started()).setup().get();
		assertEquals("[.., o.mp3, o.mp4]", rows((ListView) fm.findViewById(R.id.ddmmc_fm_list)).toString());
		option(0, 3);
		assertEquals("File Save Path is :" + file("o.mp4"), toast());
		file("o.mp4").delete();
		option(0, 0);
		assertEquals("The file does not exist", toast());
	}

	void tab(boolean downloaded) {
		// Downloaded tab means the finished list is visible, the in-progress list is gone and the
		// two button backgrounds show the matching selected drawables.
		assertEquals(downloaded, ed.getVisibility() == View.VISIBLE && ing.getVisibility() == View.GONE);
		assertEquals(downloaded ? R.drawable.ddmmcright_tab_selected : R.drawable.ddmmcright_tab,
				shadowOf(dm.findViewById(R.id.buttonDownloaded).getBackground()).getCreatedFromResId());
		assertEquals(downloaded ? R.drawable.ddmmcleft_tab : R.drawable.ddmmcleft_tab_selected,
				shadowOf(dm.findViewById(R.id.buttonDownloading).getBackground()).getCreatedFromResId());
	}

	void swipe(float from, float to) {
		dm.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 0, 0));
		dm.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 0, 0));
	}

	@Test
	public void buttonsSwipesAndIntentsSwitchTabs() {
		open(new Intent().putExtra("isDownloaded", true));
		tab(true);
		dm.findViewById(R.id.buttonDownloading).performClick();
		tab(false);
		dm.findViewById(R.id.buttonDownloaded).performClick();
		tab(true);
		swipe(100, 300);
		tab(false);
		swipe(300, 100);
		tab(true);
		// A new intent without isDownloaded switches back to the in-progress tab.
		c.newIntent(new Intent());
		tab(false);
	}

	@Test
	public void menuGoesHomeSetsTheAgentRefreshesAndTellsThePath() throws Exception {
		open(new Intent());
		shadowOf(dm).clickMenuItem(R.id.menu_home);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
		shadowOf(dm).clickMenuItem(R.id.menu_user);
		dialog(1);
		String agent = dm.getResources().getStringArray(R.array.useragents)[1];
		assertEquals(agent, PrefsStore.readString(dm, "agent", null));
		List<String> agents = new ArrayList<>();
		// A server on a free port records each request's User-Agent and answers 404 with no body.
		HttpServer rec = HttpServer.create(new InetSocketAddress(ApiUrls.host, 0), 0);
		rec.createContext("/", ex -> {
			agents.add(ex.getRequestHeaders().getFirst("User-Agent"));
			ex.sendResponseHeaders(404, -1);
		});
		rec.start();
		DownloadHelper.download(H + rec.getAddress().getPort() + "/u", dm);
		waitFor(() -> agents.size() == 1);
		rec.stop(0);
		assertEquals(agent, agents.get(0));
		shadowOf(dm).clickMenuItem(R.id.menu_dload);
		assertEquals("Refreshing…", toast());
		Intent again = started();
		assertFalse(again.getBooleanExtra("isDownloaded", true));
		shadowOf(dm).clickMenuItem(R.id.menu_link);
		assertEquals("Save Location Path : SDCARD/Download", toast());
		// No interstitial is logged before the refreshed screen opens; opening it must log a
		// successful one.
		assertFalse(ShadowLog.getLogsForTag("AppTracker").toString().contains("INTERSTITIAL"));
		open(again);
		waitFor(() -> ShadowLog.getLogsForTag("AppTracker").toString().contains("ADS / INTERSTITIAL / SUCCESS"));
	}
}
