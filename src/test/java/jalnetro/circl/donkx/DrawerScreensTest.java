/*
 * Drives the screens reached from the HomeActivity navigation drawer under Robolectric, mostly
 * through open, which clicks a drawer item, checks that the started intent names the expected
 * class and builds that activity from the same intent. The settings test writes preferences
 * through the settings list, then restarts HomeActivity to see their effect on the feed request,
 * the list layout, the action bar and the web home. The other tests cover the in-app browser, the
 * file manager over the Download folder, the support message handed to a mail app and bookmark
 * deletion after a confirm dialog. startHome and waitFor are inherited from ServerTestBase.
 */
package jalnetro.circl.donkx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.*;
import android.webkit.WebView;
import android.widget.*;
import java.io.File;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.filemanager.ONETASKF;
import jalnetro.circl.donkx.mango.db.*;
import jalnetro.circl.donkx.mango.main.ShowSettingsActivity;
import jalnetro.circl.donkx.sheracooo.WebBrowserActivity;
import jalnetro.circl.donkx.support.MAN;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends ServerTestBase {
    /**
     * Typed into the text setting at row 6 by set(..., -2); the settings test later expects both
     * the web view and a fab click to load exactly this URL.
     */
    static final String WEB_HOME = "http://127.0.0.1/home";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned whenever a test restarts HomeActivity, and open reads the drawer and the started
     * intent from whichever instance is current.
     */
    HomeActivity home;

    @Before
    public void returningUser() {
        // Stored before the activity is built so that HomeActivity reads it during setup.
        PrefsStore.saveInt(app, "m_c", 1);
        home = startHome();
    }

    <T extends Activity> T open(Class<T> screen, int item) {
        // The drawer item must be visible, otherwise the assertion fails before the click;
        // performIdentifierAction fires the item's handler the way a tap would.
        var menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        // getNextStartedActivity consumes the intent, so each open sees only the launch it caused;
        // the same intent is then fed to buildActivity so extras such as a page URL reach the new
        // screen.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    // Taps a setting's row; choice picks a list entry, -1 a check box, -2 types WEB_HOME.
    static void set(PreferenceActivity s, int row, int choice) {
        // Clicking the row opens the preference's dialog, which the next line fetches as the
        // latest dialog shown.
        s.getListView().performItemClick(null, row, 0);
        var d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (choice >= 0) {
            d.getListView().performItemClick(null, choice, 0);
            d.dismiss(); // its own posted dismiss does not run here
        }
        // With -1 neither branch runs, because the row click alone toggles the check box.
        if (choice == -2) {
            ((EditText) d.findViewById(android.R.id.edit)).setText(WEB_HOME);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs what the clicks and the dismiss posted, so the setting takes effect before the
        // caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds each row through getView with no recycled view, so rows that are off screen are
     * included; a row that has a text2 view renders as title/subtitle, else as the title alone.
     * For example, a bookmark in category Food gives Baking Bread/Food, and one with no category
     * gives Night Drive/.
     */
    static String rows(ListView list) {
        var rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            var v = list.getAdapter().getView(i, null, list);
            TextView sub = v.findViewById(android.R.id.text2);
            rows.add(((TextView) v.findViewById(android.R.id.text1)).getText() + (sub != null ? "/" + sub.getText() : ""));
        }
        return rows.toString();
    }

    static String url(Activity a) {
        return ((WebView) a.findViewById(R.id.web_browser_view)).getUrl();
    }

    @Test
    public void settingsShapeHomesNextStarts() throws Exception {
        var s = open(ShowSettingsActivity.class, R.id.nav_setting);
        set(s, 0, 0);
        set(s, 1, 0);
        for (int box = 2; box < 5; box++) set(s, box, -1);
        set(s, 6, -2);
        // Restarting makes HomeActivity read the new settings during setup.
        home = startHome();
        var list = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Waiting for toplast as well as the adapter makes sure this start has stored its feed,
        // which the restart further down relies on.
        waitFor(() -> list.getAdapter() != null && PrefsStore.readString(app, "toplast", null) != null);
        // With the settings chosen above, the feed asks for 10 items, keeps a plain list instead
        // of a grid and hides the action bar.
        assertTrue(home.lastUrl, home.lastUrl.contains("?limit=10&"));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(home.getSupportActionBar().isShowing());
        set(open(ShowSettingsActivity.class, R.id.nav_setting), 1, 3);
        home = startHome(); // today's feed is stored now, so the web home stays up
        var grid = (GridLayoutManager) ((RecyclerView) home.findViewById(R.id.recycler_view)).getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        assertTrue(home.findViewById(R.id.webapp).isShown());
        assertEquals(WEB_HOME, HomeActivity.webView.getUrl());
        // Loading a blank page first proves that the fab click reloads WEB_HOME instead of leaving
        // the current page in place.
        HomeActivity.webView.loadUrl("about:blank");
        home.findViewById(R.id.fab).performClick();
        assertEquals(WEB_HOME, HomeActivity.webView.getUrl());
    }

    @Test
    public void browserOpensWebHomeOrGivenPageAndGoesBack() {
        // With no page given, the browser opens the bundled asset index.
        assertEquals("file:///android_asset/myasindex.html", url(open(WebBrowserActivity.class, R.id.online_browser)));
        // The stored faceb value becomes the page path of the nav_fb_like URL, while the plain
        // browser item still opens the asset index afterwards.
        PrefsStore.saveString(app, "faceb", "donkx");
        assertEquals("https://touch.facebook.com/donkx", url(open(WebBrowserActivity.class, R.id.nav_fb_like)));
        assertEquals("file:///android_asset/myasindex.html", url(open(WebBrowserActivity.class, R.id.online_browser)));
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("onetw://127.0.0.1/a"))).setup().get();
        var b = Robolectric.buildActivity(WebBrowserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1/a", url(b));
        // Two history entries let the first back press return to /a and keep the screen open; with
        // nothing left to go back to, the second press finishes the activity.
        var w = shadowOf((WebView) b.findViewById(R.id.web_browser_view));
        w.pushEntryToHistory(url(b));
        w.pushEntryToHistory("http://127.0.0.1/b");
        b.onBackPressed();
        assertEquals("http://127.0.0.1/a", url(b));
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void fileManagerBrowsesDownloadsAndOpensFiles() throws Exception {
        // Creates Download/clips/a.mp4 and Download/notes.txt on Robolectric's external storage
        // before the screen lists them.
        File dl = new File(Environment.getExternalStorageDirectory(), "Download"), clip = new File(dl, "clips/a.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        new File(dl, "notes.txt").createNewFile();
        var f = open(ONETASKF.class, R.id.nav_filemanager);
        ListView list = f.findViewById(R.id.ddmmc_fm_list);
        // The listing starts in Download, with .. first, folders shown with a trailing slash and
        // then files.
        assertEquals("[.., clips/, notes.txt]", rows(list));
        // Row 1 is clips/, so the click enters it; inside clips, row 1 is a.mp4, and clicking it
        // starts a viewer for the file's URI.
        list.performItemClick(null, 1, 0);
        assertEquals("[.., a.mp4]", rows(list));
        list.performItemClick(null, 1, 0);
        assertEquals(Uri.fromFile(clip), shadowOf(f).getNextStartedActivity().getData());
        // Once the file is deleted, clicking the same row shows a toast and starts nothing, and
        // row 0 (..) goes back up to Download.
        clip.delete();
        list.performItemClick(null, 1, 0);
        assertEquals("This file cannot be opened", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        assertEquals("[.., clips/, notes.txt]", rows(list));
    }

    @Test
    public void supportHandsTheMessageToAMailApp() {
        // The text typed into web_message is sent as the body of an ACTION_SENDTO mailto intent.
        var m = open(MAN.class, R.id.nav_supp);
        ((EditText) m.findViewById(R.id.web_message)).setText("It stops");
        m.findViewById(R.id.web_send).performClick();
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("It stops", mail.getStringExtra(Intent.EXTRA_TEXT));
        // checkActivities(true) makes Robolectric resolve every started intent; with no app able
        // to take mailto, the screen shows a toast instead.
        shadowOf(app).checkActivities(true);
        m.findViewById(R.id.web_send).performClick();
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkSettingsListAndDeleteAfterAsking() {
        // A single BMCAT row, category Food with count 1, matches the one bookmark added to Food
        // below.
        var db = new DatabaseHelper().open(app);
        db.execSQL("INSERT INTO BMCAT VALUES('Food',1)");
        var bm = new BookmarkDb(app).open();
        // A null category renders as an empty subtitle, and Food renders as /Food.
        bm.add("Night Drive", "m-drive", "", "", "music", null);
        bm.add("Baking Bread", "v-bread", "", "", "video", "Food");
        ListView list = open(view.class, R.id.nav_bm_set).findViewById(R.id.bm_list);
        assertEquals("[Night Drive/, Baking Bread/Food]", rows(list));
        // Clicking row 1 only asks first: the list stays unchanged until the dialog's positive
        // button is clicked, after which the bookmark is gone and Food's count drops from 1 to 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        assertEquals("[Night Drive/, Baking Bread/Food]", rows(list));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Night Drive/]", rows(list));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count FROM BMCAT", null));
    }
}
