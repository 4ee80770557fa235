/*
 * Drives the coil search screen under Robolectric through its three search types: batch number at
 * position 0, location at 1 and date range at 2. Each test logs in, opens the search tile and
 * picks a type through openSearch before entering any input. A batch can reach the field by
 * typing, by a camera result fed straight to onActivityResult, or by a hand-held read. Results are
 * checked by clicking Search and flattening each list row into a "batch|location|tier|status"
 * string.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchCoilTest extends AppTestBase {

    /** Job 7: search by a typed batch number lists the coil with its place and status. */
    @Test
    public void typedBatchListsCoil() throws Exception {
        // Type 0 is the batch search, so the scan row and its button show while the location and
        // date inputs stay hidden.
        SearchCoil screen = openSearch("ravi", "1234", 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relScan).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnScan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textInputLocation).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linearDate).getVisibility());
        ((EditText) screen.findViewById(R.id.txtBatchNo)).setText("B24003");
        // Exactly one row is expected, and the tier cell carries its "Tier: " label as part of the
        // text.
        assertEquals("B24003|Zone A|Tier: 11|FG", search(screen, 1)[0]);
    }

    /** Job 7: a camera read fills the batch (';' for CODE_128, ',' for QR); cancel, bad format. */
    @Test
    public void cameraReadFillsBatch() throws Exception {
        SearchCoil screen = openSearch("ravi", "1234", 0);
        // The permission is granted before the click, which is then expected to start the portrait
        // capture activity under the ZXing integrator's request code.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());

        TextView batch = screen.findViewById(R.id.txtBatchNo);
        // The batch is the text before the first separator, so the QR read "B24001,12.450,12.300"
        // leaves "B24001" and the CODE_128 read split on ';' leaves "B24002".
        camera(screen, "B24001,12.450,12.300", "QR_CODE");
        assertEquals("B24001", batch.getText().toString());
        camera(screen, "B24002;10.800;10.650", "CODE_128");
        assertEquals("B24002", batch.getText().toString());
        // An EAN_13 read gives this toast, and the field keeps "B24002" from the read before it.
        camera(screen, "B24009", "EAN_13");
        assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
        // A cancelled result only toasts, and the earlier batch stays in the field.
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Scan cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals("B24002", batch.getText().toString());
        assertEquals("B24002|Zone A|Tier: 11|WIP", search(screen, 1)[0]);
    }

    /** Job 7: a hand-held read (text before ';' or ',') fills the batch; needs Homapage's reader. */
    @Test
    public void handHeldReadFillsBatch() throws Exception {
        // This user has no camera button, so batches arrive only through read().
        SearchCoil screen = openSearch("sunil", "2345", 0);
        assertEquals(View.GONE, screen.findViewById(R.id.btnScan).getVisibility());
        TextView batch = screen.findViewById(R.id.txtBatchNo);
        // "A,B;C" gives "A,B": text before ';' wins even though ',' comes first, so ';' is looked
        // for before ','.
        read("A,B;C");
        assertEquals("A,B", batch.getText().toString());
        read("B24001,12.450");
        assertEquals("B24001", batch.getText().toString());
        read("B24004;9.950;9.800");
        assertEquals("B24004", batch.getText().toString());
        assertEquals("B24004|Zone B|Tier: 11|Hold", search(screen, 1)[0]);
    }

    /** Job 7: search by a picked location, then by a date range picked in the date dialogs. */
    @Test
    public void locationAndDateRangeListCoils() throws Exception {
        SearchCoil screen = openSearch("ravi", "1234", 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textInputLocation).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.relScan).getVisibility());
        AutoCompleteTextView location = screen.findViewById(R.id.autoComTxtLocation);
        // The listener is called directly with position and id both 1, and that entry is expected
        // to be "Zone B".
        location.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Zone B", location.getText().toString());
        assertEquals("B24004|Zone B|Tier: 11|Hold", search(screen, 1)[0]);

        pickType(screen, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearDate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textInputLocation).getVisibility());
        // DatePicker months are zero-based, so month 2 is March and day 2 shows as "2024-03-02".
        pickDate(screen, R.id.txtFromDate, 2024, 2, 2);
        pickDate(screen, R.id.txtToDate, 2024, 2, 10);
        assertEquals("2024-03-02", ((TextView) screen.findViewById(R.id.txtFromDate)).getText().toString());
        // The range 2 to 10 March is expected to give three coils, with B24002 first and B24004
        // last.
        String[] rows = search(screen, 3);
        assertEquals("B24002|Zone A|Tier: 11|WIP", rows[0]);
        assertEquals("B24004|Zone B|Tier: 11|Hold", rows[2]);
    }

    /** Job 7: validation messages, a refused search, no coil found, and a failed request. */
    @Test
    public void searchErrorsShowMessages() throws Exception {
        SearchCoil screen = openSearch("ravi", "1234", 0);
        View button = screen.findViewById(R.id.btnSearch);
        ((EditText) screen.findViewById(R.id.txtBatchNo)).setText("  ");
        button.performClick();
        assertEquals("Please enter or scan Batch No./ Coil ID", ShadowToast.getTextOfLatestToast());
        // Changing the type changes which field is checked: the location type asks for a location.
        pickType(screen, 1);
        button.performClick();
        assertEquals("Please choose location", ShadowToast.getTextOfLatestToast());
        pickType(screen, 2);
        EditText from = screen.findViewById(R.id.txtFromDate);
        EditText to = screen.findViewById(R.id.txtToDate);
        button.performClick();
        assertEquals("Please choose from date", ShadowToast.getTextOfLatestToast());
        from.setText("2024-03-09");
        button.performClick();
        assertEquals("Please choose to date", ShadowToast.getTextOfLatestToast());

        // A from date of 9 March after a to date of 1 March is refused. This message and the next
        // are awaited, not read at once like the input checks above.
        to.setText("2024-03-01");
        button.performClick();
        waitForToast("From date is after to date");
        // A one-day range with no coils gives the not-found toast, and the list adapter is never
        // set.
        to.setText("2024-03-09");
        button.performClick();
        waitForToast("No Coil found. Please try another one.");
        assertNull(((ListView) screen.findViewById(R.id.lstViewCoil)).getAdapter());
        tapWhileServerDown(button);
    }

    /**
     * Tile 2 on the home screen is expected to open SearchCoil for the users used here, and the
     * type is picked right after.
     */
    private SearchCoil openSearch(String user, String code, int type) throws Exception {
        SearchCoil screen = (SearchCoil) openTile(logIn(user, code), 2);
        pickType(screen, type);
        return screen;
    }

    /**
     * Calls the dropdown's item-click listener directly with the position as both position and id,
     * without opening the dropdown.
     */
    private static void pickType(SearchCoil screen, int position) {
        AutoCompleteTextView type = screen.findViewById(R.id.autoComTxtSearchType);
        type.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /**
     * Builds a result intent with SCAN_RESULT and SCAN_RESULT_FORMAT extras and hands it to
     * onActivityResult, so no scanner runs.
     */
    private static void camera(SearchCoil screen, String data, String format) {
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", data).putExtra("SCAN_RESULT_FORMAT", format));
    }

    /**
     * Clicking the field opens a DatePickerDialog. updateDate takes a zero-based month, the
     * positive button applies it, and idling the main looper lets the date callback run before the
     * field is read.
     */
    private static void pickDate(SearchCoil screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Search and returns the rows as "batch|location|tier|status". */
    private static String[] search(SearchCoil screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.lstViewCoil);
        // Clearing the adapter first makes the wait below detect this search's result. Without it,
        // an adapter left from an earlier search would end the wait at once.
        list.setAdapter(null);
        screen.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getAdapter() != null);
        // The count is checked before the rows are read, so a wrong count fails here and not with
        // an index error.
        assertEquals(count, list.getAdapter().getCount());
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = text(row, R.id.txtBatchNo) + "|" + text(row, R.id.txtLocation) + "|"
                    + text(row, R.id.txtTier) + "|" + text(row, R.id.txtwsstatus);
        }
        return rows;
    }

}
