/*
 * Starts HomeActivity against the test server and checks that a title from the home feed ends up
 * among the rows of the main list.
 */
package jalnetro.circl.donkx;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends ServerTestBase {

    @Test
    public void homeFeedFromTheServerReachesTheList() throws Exception {
        HomeActivity home = startHome();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        // The adapter is attached only once the asynchronous feed request has answered, so its
        // presence marks the point where rows can be read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<String> rows = rows(list);
        System.out.println(rows);
        assertTrue(rows.toString(), rows.toString().contains("Sunrise Over the Hills"));
    }
}
