/*
 * Runs as a plain program: main runs the single JUnit test under Robolectric and exits with 0 or
 * 1. The test starts the home screen through the inherited startHome, waits until the list has an
 * adapter, prints the action bar title, the subtitle and each row, then waits until every visible
 * thumbnail has a drawable and draws the window into target/home.png.
 */
package jalnetro.circl.donkx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start outside the tests: serves the API server stand-in, starts HomeActivity under
 * Robolectric as its host does, lets the home feed arrive, prints what the screen shows and saves
 * it as target/home.png (a 1080x1920 phone screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends ServerTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Only the first failure's stack trace is printed, but the exit code reflects all
        // failures.
        if (!result.wasSuccessful()) result.getFailures().get(0).getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = startHome();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        ActionBar bar = home.getSupportActionBar();
        System.out.println("title:    " + bar.getTitle());
        System.out.println("subtitle: " + bar.getSubtitle());
        for (String row : rows(list)) System.out.println("row:      " + row);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only rows laid out on screen are checked, and a row without an item_thumb view
                // passes, so this ends once every shown thumbnail has loaded.
                for (int i = 0; i < list.getChildCount(); i++) {
                    ImageView thumb = (ImageView) list.getChildAt(i).findViewById(R.id.item_thumb);
                    if (thumb != null && thumb.getDrawable() == null) return false;
                }
                return true;
            }
        });
        View screen = home.getWindow().getDecorView();
        // Sized from the decor view: the xxhdpi qualifier gives 3 pixels per dp, so 360x640dp
        // becomes 1080x1920 and the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen:   " + png.getAbsolutePath());
    }
}
