/*
 * Walks the app from splash to home under Robolectric: the splash must finish and lead to the
 * login screen, the login must land on Homapage, and its grid must hold seven tiles, with the one
 * at position 1 opening DTSManager.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginAndRoleFourSeesSevenTiles() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Thread.sleep(2200);
        waitFor(splash::isFinishing);
        next(splash, Login.class);
        Activity home = logIn("ravi", "1234");
        assertTrue(home instanceof Homapage);
        RecyclerView tiles = home.findViewById(R.id.dataList);
        // This counts the adapter's items rather than the views laid out on screen, so tiles
        // scrolled out of view still count.
        assertEquals(7, tiles.getAdapter().getItemCount());
        assertTrue(openTile(home, 1) instanceof DTSManager);
    }
}
