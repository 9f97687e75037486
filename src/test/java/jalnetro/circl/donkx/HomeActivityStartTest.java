/*
 * Builds HomeActivity with no intent and checks the toolbar title, that the drawer menu holds the
 * download manager item and that the main list is a RecyclerView.
 */
package jalnetro.circl.donkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityStartTest {

    @Test
    public void startsWithToolbarDrawerAndList() {
        // setup runs create, start and resume, so the toolbar, the drawer and the list all exist
        // before the assertions.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Donkx- Video Search, Download", home.getSupportActionBar().getTitle().toString());
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_dmanage));
        assertTrue(home.findViewById(R.id.recycler_view) instanceof RecyclerView);
    }
}
