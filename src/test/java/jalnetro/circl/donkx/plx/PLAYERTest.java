/*
 * Tests the full-screen video player and its floating service variant. Both take a playlist of
 * groups and links, either as a Base64 extra on the intent or through the service's static field.
 * state() folds the screen into one string: requested orientation, the group and link spinner
 * entries, the playing file and video state, the screen-button icon and two visibilities.
 * Assertions compare it after selections, button clicks, configuration changes and bad inputs,
 * which must finish the activity or stop the service.
 */
package jalnetro.circl.donkx.plx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.util.*;
import android.view.*;
import android.widget.*;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalnetro.circl.donkx.*;
import jalnetro.circl.donkx.mango.main.VideoDetailActivityTest;

@RunWith(RobolectricTestRunner.class)
public class PLAYERTest extends ServerTestBase {
	/** Orientation|groups|urls|playing file+state|screen icon+play button+player visibility. */
	static String state(Activity a, View r) {
		// The string begins with the requested orientation, for example 0 for landscape and 1 for
		// portrait.
		String s = a.getRequestedOrientation() + "|";
		for (int id : new int[] {R.id.palpr_groups, R.id.palpr_urls}) {
			SpinnerAdapter ad = ((Spinner) r.findViewById(id)).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) s += ad.getItem(i) + ",";
			s += "|";
		}
		var v = shadowOf((VideoView) r.findViewById(R.id.palpr_video));
		// Gives the file name and the shadow's numeric video state, followed by the icon name and
		// the play button and player visibilities (0 visible, 8 gone).
		return s + Uri.parse(v.getVideoURIString()).getLastPathSegment() + v.getCurrentVideoState() + "|"
				+ icon(r, R.id.palpr_screen)
				+ r.findViewById(R.id.play_btn).getVisibility() + r.findViewById(R.id.video_player_item_1).getVisibility();
	}

	static String state(Activity a) {
		return state(a, a.getWindow().getDecorView());
	}

	static String icon(View r, int id) {
		// Drops the first three characters of the icon's resource entry name.
		return r.getResources().getResourceEntryName(shadowOf(((ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId()).substring(3);
	}

	static ActivityController<PLAYER> player(Intent i) {
		return Robolectric.buildActivity(PLAYER.class, i).setup();
	}

	static Intent list(String json) {
		return new Intent().putExtra("videourl", Base64.encodeToString(json.getBytes(), 0));
	}

	static void select(Activity a, int id, int n) throws Exception {
		((Spinner) a.findViewById(id)).setSelection(n);
		// Selection callbacks arrive through the main looper, so one idle pass lets them run.
		waitFor(() -> true);
	}

	/**
	 * Expected group lists for feed row 1, a single video, and row 9, a playlist of three.
	 */
	static final String[] G = {"0|Sunrise Over the Hills,|", "0|Sunrise Over the Hills,Mountain River in Spring,Garden Birds at the Feeder,|"};

	@Test
	public void playsTheDetailPlaylistAndClosesOnABadOne() throws Exception {
		for (int i = 0; i < 2; i++) {
			Activity d = VideoDetailActivityTest.open(i * 8 + 1);
			d.findViewById(R.id.play).performClick();
			assertEquals(G[i] + "MP4,|v-sunrise.mp41|menu_revert80", state(player(shadowOf(d).getNextStartedActivity()).get()));
		}
		// A reply that is not a playlist, or an extra that is not valid Base64, must close the
		// player.
		assertTrue(player(list("<html>")).get().isFinishing());
		assertTrue(player(new Intent().putExtra("videourl", "A")).get().isFinishing());
	}

	@Test
	public void playsViewDataThenTheDeviceVideos() throws Exception {
		// A 2048-byte file in Movies must be listed as trip.mp4 with size "2.0 kB" once the device
		// group is chosen.
		var dir = new File(Environment.getExternalStorageDirectory(), "Movies");
		dir.mkdirs();
		new RandomAccessFile(new File(dir, "trip.mp4"), "rw").setLength(2048);
		// Both view URIs carry extra query, fragment or ampersand text, yet each must be listed as
		// clip.mp4.
		for (String name : new String[] {"http://h/v/clip.mp4?t=1#x", "file:///sdcard/clip.mp4&a=1"}) {
			var p = player(new Intent(Intent.ACTION_VIEW, Uri.parse(name))).get();
			assertEquals(name, shadowOf((VideoView) p.findViewById(R.id.palpr_video)).getVideoURIString());
			select(p, R.id.palpr_groups, 1);
			assertEquals("0|clip.mp4,trip.mp4,|2.0 kB,|trip.mp41|menu_revert80", state(p));
		}
		// With no playlist and no view data the player must finish.
		assertTrue(player(new Intent()).get().isFinishing());
		var e = player(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///e.mp4")).putExtra("k", 1)).get();
		assertEquals("file:///e.mp4", shadowOf((VideoView) e.findViewById(R.id.palpr_video)).getVideoURIString());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void controlsSwitchPlayResizeAndClose() throws Exception {
		var c = player(list("{result:[{name:A,player:[{name:a1,link:a1},{name:a2,link:a2}]},{name:B,player:[{name:b,link:b}]}]}"));
		PLAYER p = c.get();
		// Creating the player starts the DLNA service, and destroying it below must stop that
		// service.
		assertTrue(shadowOf(p).getNextStartedService().getComponent().getClassName().endsWith("DLNAService"));
		select(p, R.id.palpr_urls, 1);
		assertEquals("0|A,B,|a1,a2,|a21|menu_revert80", state(p));
		select(p, R.id.palpr_groups, 1);
		// The screen button switches to portrait orientation with the zoom icon; a second click
		// switches back.
		p.findViewById(R.id.palpr_screen).performClick();
		assertEquals("1|A,B,|b,|b1|menu_zoom80", state(p));
		p.findViewById(R.id.palpr_screen).performClick();
		assertEquals("0|A,B,|b,|b1|menu_revert80", state(p));
		View v = p.findViewById(R.id.video_player_item_1);
		for (String q : new String[] {"+land", "+port"}) {
			RuntimeEnvironment.setQualifiers(q);
			c.configurationChange();
			// Landscape must give a 940x640 player with FLAG_FULLSCREEN (1024) set; portrait must
			// give 640x400 with the flag cleared.
			assertEquals(q.equals("+land") ? "940x6401024" : "640x4000", v.getLayoutParams().width + "x" + v.getLayoutParams().height + (p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
		}
		shadowOf((VideoView) v.findViewById(R.id.palpr_video)).getOnCompletionListener().onCompletion(null);
		assertEquals("media_play", icon(v, R.id.palpr_play));
		p.findViewById(R.id.palpr_close).performClick();
		// Close must hide the player and finish the activity.
		assertEquals("1|A,B,|b,|b0|menu_zoom08true", state(p) + p.isFinishing());
		c.destroy();
		assertTrue(shadowOf(p).getNextStoppedService().getComponent().getClassName().endsWith("DLNAService"));
	}

	@Test
	public void floatingPlayerPlaysDragsSwitchesAndCloses() throws Exception {
		for (int i = 0; i < 2; i++) {
			Activity d = VideoDetailActivityTest.open(i * 8 + 1);
			d.findViewById(R.id.play_float).performClick();
			var c = Robolectric.buildService(VPLAYERW.class).create();
			VPLAYERW s = c.get();
			View r = s.rootView;
			waitFor(r::isAttachedToWindow);
			r.findViewById(R.id.play_btn).performClick();
			var drag = shadowOf(r).getOnTouchListener();
			drag.onTouch(r, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// The pointer moves by 20,40, and the window must end at 20,140.
			drag.onTouch(r, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 50, 0));
			var lp = (WindowManager.LayoutParams) r.getLayoutParams();
			r.findViewById(R.id.palpr_screen).performClick();
			// The close button must be gone (8) while the player is shown.
			assertEquals(G[i] + "MP4,|v-sunrise.mp41|menu_revert80 8 20,140", state(d, r) + " " + s.closeButton.getVisibility() + " " + lp.x + "," + lp.y);
			r.findViewById(R.id.palpr_close).performClick();
			assertEquals(G[i].replace("0|", "1|") + "MP4,|v-sunrise.mp40|menu_zoom08", state(d, r));
			assertTrue(shadowOf(s).isStoppedBySelf());
			s.closeButton.performClick();
			assertEquals(".plx.VPLAYERW", shadowOf(s).getNextStoppedService().getComponent().getShortClassName());
			c.destroy();
			waitFor(() -> !r.isAttachedToWindow());
			d.finish();
		}
		// Each of three bad playlist values, including null, must stop the service when play is
		// pressed.
		for (String bad : new String[] {"e30=", null, "A"}) {
			VPLAYERW.playlistData = bad;
			VPLAYERW s = Robolectric.buildService(VPLAYERW.class).create().get();
			s.rootView.findViewById(R.id.play_btn).performClick();
			assertTrue(shadowOf(s).isStoppedBySelf());
		}
	}
}
