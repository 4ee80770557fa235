/*
 * Drives the location and saddle screens through the AppTestBase helpers: it logs in, opens a home
 * tile by index, touches views, and compares what the screens show with the records in the test
 * server's data. Tile 0 leads to the location list and its add form. Tile 3 leads to the saddle
 * list, whose rows open SaddleDetailList. Each error test points the static
 * RestCallManager.BASE_URL at an unreachable address for one load, then puts the saved URL back
 * before the next request needs the server. The row helper joins several columns of a list row
 * into one string, so one assertion checks them all.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvomex.capture.webmethod.RestCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSaddleTest extends AppTestBase {

    /** Job 5: add a location; after the success dialog the list reloads with it on top. */
    @Test
    public void addedLocationShowsOnTopAfterConfirm() throws Exception {
        // The list gets its adapter only when the load returns, so waitFor polls for it before the
        // rows are counted.
        Activity screen = openTile(logIn("ravi", "1234"), 0);
        ListView list = screen.findViewById(R.id.lstViewLocation);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Before the add, the top row is an inactive location. The later check that the new active
        // one sits at position 0 therefore shows that the list was reloaded.
        assertEquals("Old Bay|OB|Inactive", row(list, 0, R.id.txtLocation, R.id.txtcode, R.id.txtStatus));

        ((EditText) screen.findViewById(R.id.txtLocationName)).setText("Zone C");
        ((EditText) screen.findViewById(R.id.txtLocationCode)).setText("ZC");
        screen.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location Zone C added",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The new record is read at index 4 of the server's locations array, which makes it a
        // fifth record, although the list showed three rows before the add.
        JsonObject stored = server.data().getAsJsonArray("locations").get(4).getAsJsonObject();
        // Comparing the whole JSON text also fixes the key order. The status is stored as "y", and
        // the list later shows it as Active.
        assertEquals("{\"id\":\"5\",\"zone\":\"Zone C\",\"pid\":\"1\",\"zcode\":\"ZC\",\"status\":\"y\"}",
                stored.toString());

        // The list reloads only after the positive button is tapped, so the row count is polled
        // until it reaches four.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Zone C|ZC|Active", row(list, 0, R.id.txtLocation, R.id.txtcode, R.id.txtStatus));
    }

    /** Job 5: failed load, blank name, blank code, refused add, failed add. */
    @Test
    public void locationErrorsShowMessagesAndStoreNothing() throws Exception {
        Activity home = logIn("ravi", "1234");
        String url = RestCallManager.BASE_URL;
        // Port 1 on the loopback address makes the load fail, so the FAILED toast shows and the
        // list keeps no adapter. The URL is restored before the add steps that need the server.
        RestCallManager.BASE_URL = "http://127.0.0.1:1/";
        Activity screen = openTile(home, 0);
        waitForToast(FAILED);
        assertNull(((ListView) screen.findViewById(R.id.lstViewLocation)).getAdapter());
        RestCallManager.BASE_URL = url;

        EditText name = screen.findViewById(R.id.txtLocationName);
        EditText code = screen.findViewById(R.id.txtLocationCode);
        View add = screen.findViewById(R.id.btnAdd);
        // Text made only of spaces counts as empty, here in the name and below in the code. Each
        // gives its prompt toast at once, so it is read straight after the tap.
        name.setText("  ");
        code.setText("ZD");
        add.performClick();
        assertEquals("Please enter Location Name", ShadowToast.getTextOfLatestToast());
        name.setText("Zone D");
        code.setText(" ");
        add.performClick();
        assertEquals("Please enter Location Code", ShadowToast.getTextOfLatestToast());
        // ZB is already stored, so the server refuses it and the locations array still holds four
        // records.
        code.setText("ZB");
        add.performClick();
        waitForToast("Location code ZB already exists");
        assertEquals(4, server.data().getAsJsonArray("locations").size());

        code.setText("ZD");
        // With the server stopped, the add fails at the connection and gives the same FAILED toast
        // as a failed load.
        server.stop();
        add.performClick();
        waitForToast(FAILED);
    }

    /** Job 6: saddle rows with total, in use and free stacks; a row opens its slot grid. */
    @Test
    public void saddleRowsShowFreeStacksAndOpenSlotGrid() throws Exception {
        Activity screen = openTile(logIn("ravi", "1234"), 3);
        ListView list = screen.findViewById(R.id.lstViewSaddle);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // These view ids set the column order of the joined row. In "Saddle A1|Zone
        // A|Wooden|6|2|4", the free count 4 is the total 6 less the 2 in use; Saddle B1 gives 4 -
        // 1 = 3.
        int[] ids = {R.id.txtSaddleName, R.id.txtLocation, R.id.txtSType, R.id.txtTotalNo, R.id.txtInUse, R.id.txtAvailable};
        assertEquals("Saddle A1|Zone A|Wooden|6|2|4", row(list, 0, ids));
        assertEquals("Saddle B1|Zone B|Wooden|4|1|3", row(list, 2, ids));

        // The row at position 2 opens the detail screen with saddle_id "3", so the extra carries
        // the saddle's id, not its row position.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        SaddleDetailList detail = next(screen, SaddleDetailList.class);
        assertEquals("3", detail.getIntent().getStringExtra("saddle_id"));
        RecyclerView grid = detail.findViewById(R.id.dataList);
        waitFor(() -> grid.getAdapter() != null);
        // A RecyclerView creates its view holders only during layout. It is therefore measured and
        // laid out at 1080 by 1920 first; otherwise findViewHolderForAdapterPosition would return
        // null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(4, grid.getAdapter().getItemCount());
        TextView batch = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtBatchNo);
        assertEquals("B24004", batch.getText().toString());
        // The first slot shows batch B24004. The second slot's batch view is INVISIBLE, so it
        // still keeps its space in the grid item.
        assertEquals(View.VISIBLE, batch.getVisibility());
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.txtBatchNo).getVisibility());
    }

    /** Job 6: a failed saddle list load, and a saddle the server no longer has. */
    @Test
    public void saddleErrorsShowMessages() throws Exception {
        Activity home = logIn("ravi", "1234");
        String url = RestCallManager.BASE_URL;
        RestCallManager.BASE_URL = "http://127.0.0.1:1/";
        Activity failed = openTile(home, 3);
        waitForToast(FAILED);
        assertNull(((ListView) failed.findViewById(R.id.lstViewSaddle)).getAdapter());
        RestCallManager.BASE_URL = url;

        Activity screen = openTile(home, 3);
        ListView list = screen.findViewById(R.id.lstViewSaddle);
        waitFor(() -> list.getAdapter() != null);
        // The saddle is removed from the server after the list has loaded. Its row is still shown,
        // but the detail load gets a not-found message and the grid never gets an adapter.
        server.data().getAsJsonArray("saddles").remove(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SaddleDetailList detail = next(screen, SaddleDetailList.class);
        waitForToast("No saddle 1 in this plant");
        assertNull(((RecyclerView) detail.findViewById(R.id.dataList)).getAdapter());
    }

    /** The texts of the given views in a list row, joined by '|'. */
    private static String row(ListView list, int position, int... ids) {
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // A bar goes before every text except the first. The check looks at the builder's
            // length, so an empty first text leaves the second one with no bar in front.
            text.append(text.length() == 0 ? "" : "|").append(((TextView) view.findViewById(id)).getText());
        }
        return text.toString();
    }
}
