/*
 * Drives the inventory search screen end to end: it logs in through the real Login screen, opens
 * home tile 5 and acts only through views, dialogs and screen callbacks, with the stub server from
 * AppTestBase behind every request. User "ravi" lands on the camera screen SearchInventory and
 * "sunil" on the device screen SearchInventoryDevice, and the first test of each asserts which one
 * opened. After each action a test checks both the screen and what the server stored, using record
 * and scans, which read the "inventory" and "inventory_scans" arrays of server.data(). search, row
 * and confirm wrap the waits that the AsyncTask requests and the dialog listeners need.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.melvomex.capture.webmethod.RestCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM. startServer from the base class gives each test a
 * fresh server and points BASE_URL at it.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends AppTestBase {

    /**
     * Both permissions are granted before onConnected is called directly, so the screen's location
     * steps run. The scan is then stored with latitude "0.0", as asserted below.
     */
    @Test
    public void cameraScanFindsBatchAndOkRowIsVerified() throws Exception {
        Activity screen = openInventory("ravi", "1234");
        assertTrue(screen instanceof SearchInventory);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ((SearchInventory) screen).onConnected(null);
        // With the camera allowed, the tap starts the zxing capture for a result. Checking its
        // request code proves the camera was launched, and scanned then supplies the result in its
        // place.
        screen.findViewById(R.id.btnScan).performClick();
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // A "batch;net;gross" code fills all three fields, as the next three asserts show.
        scanned(screen, "B24001;6.150;6.230", "CODE_128");
        assertEquals("B24001", text(screen, R.id.txtBatchNo));
        assertEquals("6.150", text(screen, R.id.txtNetWt));
        assertEquals("6.230", text(screen, R.id.txtGrossWt));

        // The stub holds two inventory rows for B24001: the first still Pending and the second
        // already Verified Ok.
        ListView list = search(screen);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pending", text(row(list, 0), R.id.txtServerStatus));
        assertEquals("Verified Ok", text(row(list, 1), R.id.txtServerStatus));

        // Ok opens the comments dialog with the remark field hidden, while Not Ok shows it (see
        // the device test).
        row(list, 0).findViewById(R.id.btnOk).performClick();
        android.app.AlertDialog comments = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, comments.findViewById(R.id.textRemark).getVisibility());
        ((TextView) comments.findViewById(R.id.txtStickerID)).setText("ST-8001");
        comments.findViewById(R.id.btnSave).performClick();
        AlertDialog done = dialog();
        // The camera screen titles its dialog "Success - Scan ID: 1" and the device screen uses
        // "Success. Scan ID: 1", and these tests tell the two screens apart by that title.
        assertEquals("Success - Scan ID: 1", title(done));
        assertEquals("Batch B24001 verified OK", text(done, android.R.id.message));

        // An OK save sets validate to "1" on inventory record 1, keeps the sticker ID, and sets
        // validate_by to "1" for this login.
        JsonObject record = record("1");
        assertEquals("1", record.get("validate").getAsString());
        assertEquals("ST-8001", record.get("sticker_id").getAsString());
        assertEquals("1", record.get("validate_by").getAsString());
        JsonObject scan = scans().get(0).getAsJsonObject();
        assertEquals("1", scan.get("inventory_id").getAsString());
        assertEquals("0.0", scan.get("latitude").getAsString());

        // On the camera screen, confirming clears the form and hides the results. The device
        // screen instead finishes and starts itself again, as shown at the end of the next test.
        confirm(done);
        assertEquals("", text(screen, R.id.txtBatchNo));
        assertEquals(View.GONE, screen.findViewById(R.id.linearServerResult).getVisibility());
    }

    /**
     * read() passes the code through the reader that Homapage holds, so no camera or permission
     * step is involved.
     */
    @Test
    public void deviceReadFindsBatchAndNotOkRowKeepsRemark() throws Exception {
        Activity screen = openInventory("sunil", "2345");
        assertTrue(screen instanceof SearchInventoryDevice);
        read("B24001;6.150;6.230");
        assertEquals("B24001", text(screen, R.id.txtBatchNo));
        assertEquals("6.230", text(screen, R.id.txtGrossWt));

        ListView list = search(screen);
        assertEquals(2, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.btnNotOk).performClick();
        android.app.AlertDialog comments = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.textRemark).getVisibility());
        ((TextView) comments.findViewById(R.id.txtRemark)).setText("Dent on edge ");
        ((TextView) comments.findViewById(R.id.txtStickerID)).setText("ST-9001");
        comments.findViewById(R.id.btnSave).performClick();
        AlertDialog done = dialog();
        assertEquals("Success. Scan ID: 1", title(done));

        JsonObject record = record("1");
        // Not OK stores validate "2". An OK save stores "1", and a new record from the not-found
        // form stores "3".
        assertEquals("2", record.get("validate").getAsString());
        // The remark was typed with a trailing space and is stored without it.
        assertEquals("Dent on edge", record.get("validate_comment").getAsString());
        assertEquals("ST-9001", record.get("sticker_id").getAsString());
        // A scan saved from the device screen carries device_type "1".
        assertEquals("1", scans().get(0).getAsJsonObject().get("device_type").getAsString());

        confirm(done);
        assertTrue(screen.isFinishing());
        assertEquals(SearchInventoryDevice.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * For an unknown batch the not-found form replaces the results list. Save checks net and then
     * gross weight before sending anything, and the empty scans array proves no request went out.
     */
    @Test
    public void unknownBatchNeedsWeightsAndIsRecordedAtPickedLocation() throws Exception {
        Activity screen = openInventory("ravi", "1234");
        type(screen, R.id.txtBatchNo, "B99001");
        screen.findViewById(R.id.btnSearch).performClick();
        waitForToast("No Record found!!!.");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearRecordNotFound).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linearServerResult).getVisibility());

        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter Net Wt.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txtNetWt, "7.500");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter Gross Wt.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, scans().size());

        type(screen, R.id.txtGrossWt, "7.620");
        AutoCompleteTextView location = screen.findViewById(R.id.autoComTxtLocation);
        // Picking position 1 shows "Cold Mill Store" and stores location "2". The device test
        // picks position 0 and stores "1".
        location.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Cold Mill Store", location.getText().toString());
        type(screen, R.id.txtThickness, "0.8");
        type(screen, R.id.txtRemark, "Found at bay end");
        type(screen, R.id.txtStickerID, "ST-8100");
        screen.findViewById(R.id.btnSave).performClick();
        AlertDialog done = dialog();
        assertEquals("Success - Scan ID: 1", title(done));

        // The added record is found by id "5", the id the stub gives it.
        JsonObject added = record("5");
        assertEquals("B99001", added.get("batch_no").getAsString());
        assertEquals("2", added.get("location").getAsString());
        assertEquals("7.500", added.get("net_wt").getAsString());
        assertEquals("7.620", added.get("gross_wt").getAsString());
        assertEquals("0.8", added.get("thickness").getAsString());
        assertEquals("Found at bay end", added.get("validate_comment").getAsString());
        assertEquals("3", scans().get(0).getAsJsonObject().get("validate").getAsString());

        confirm(done);
        assertEquals("", text(screen, R.id.txtNetWt));
        assertEquals(View.GONE, screen.findViewById(R.id.linearRecordNotFound).getVisibility());
    }

    @Test
    public void deviceReadOfUnknownBatchIsRecordedOnceWeightsAreTyped() throws Exception {
        Activity screen = openInventory("sunil", "2345");
        // A comma code fills the batch from its first part and sets net weight to "0.0". The plain
        // read that follows replaces the batch and leaves net weight empty, so each read
        // overwrites the previous one's fields.
        read("B24003,LOT7");
        assertEquals("B24003", text(screen, R.id.txtBatchNo));
        assertEquals("0.0", text(screen, R.id.txtNetWt));
        read("B99002");
        assertEquals("B99002", text(screen, R.id.txtBatchNo));
        assertEquals("", text(screen, R.id.txtNetWt));

        screen.findViewById(R.id.btnSearch).performClick();
        waitForToast("No Record found!!!.");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearRecordNotFound).getVisibility());
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter Net Wt.", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.txtNetWt, "8.100");
        type(screen, R.id.txtGrossWt, "8.240");
        ((AutoCompleteTextView) screen.findViewById(R.id.autoComTxtLocation))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Success. Scan ID: 1", title(dialog()));
        JsonObject added = record("5");
        assertEquals("B99002", added.get("batch_no").getAsString());
        assertEquals("1", added.get("location").getAsString());
        assertEquals("8.240", added.get("gross_wt").getAsString());
    }

    @Test
    public void qrScanShowsNotOkRowAndBlankBatchIsRefusedBeforeAnyRequest() throws Exception {
        Activity screen = openInventory("ravi", "1234");
        // With no permission granted, the tap only asks for it. The denial is then fed in with
        // request code 100.
        screen.findViewById(R.id.btnScan).performClick(); // asks for the camera; the answer is no
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please scan/enter Batch No./ Coil ID", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.linearServerResult).getVisibility());

        // A QR code of comma parts fills only the batch, and gross weight reads "0.0".
        scanned(screen, "B24003,PL-9001,120", "QR_CODE");
        assertEquals("B24003", text(screen, R.id.txtBatchNo));
        assertEquals("0.0", text(screen, R.id.txtGrossWt));
        ListView list = search(screen);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Not OK", text(row, R.id.txtServerStatus));
        // This stub row has no coil number, and the row shows "N/A" in its place.
        assertEquals("N/A", text(row, R.id.txtServerCoilNo));
        assertEquals("Edge damage on outer wrap", text(row, R.id.txtRemarks));

        // A batch made of a single space counts as blank, and the row dialog's save is refused
        // just as Search was.
        type(screen, R.id.txtBatchNo, " ");
        // Cleared because the same refusal text was already shown at the earlier Search tap;
        // without this, the assert could pass on that old toast.
        ShadowToast.reset();
        row.findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSave).performClick();
        assertEquals("Please scan/enter Batch No./ Coil ID", ShadowToast.getTextOfLatestToast());
        assertEquals(0, scans().size());
    }

    @Test
    public void refusedAndFailedRequestsShowTheirMessages() throws Exception {
        Activity screen = openInventory("ravi", "1234");
        type(screen, R.id.txtBatchNo, "B24001");
        ListView list = search(screen);
        // The list still holds B24001's rows while the field now says B24003. The server refuses
        // the save with its own message, and record 1 and the scans stay unchanged.
        type(screen, R.id.txtBatchNo, "B24003");
        row(list, 0).findViewById(R.id.btnNotOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSave).performClick();
        waitForToast("Inventory record 1 is not batch B24003");
        assertEquals("0", record("1").get("validate").getAsString());
        assertEquals(0, scans().size());

        // Port 1 cannot be reached, so the request fails in the client. BASE_URL is left there for
        // the rest of this test, and the next test's startServer sets it again.
        RestCallManager.BASE_URL = "http://127.0.0.1:1/";
        // The test waits for any new toast and not for a given text, so the assert after it checks
        // which message actually came.
        int shown = ShadowToast.shownToastCount();
        row(list, 0).findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Some problem during fetching data. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", record("1").get("validate").getAsString());

        ShadowToast.reset();
        screen.findViewById(R.id.btnSearch).performClick();
        waitForToast("Some problem during fetching data. Please try again.");
    }

    /**
     * Tile 5 of the home menu opens the inventory screen for both users used here.
     */
    private Activity openInventory(String user, String code) throws InterruptedException {
        return openTile(logIn(user, code), 5);
    }

    /**
     * Calls onActivityResult directly with zxing's request code and the two extras that
     * IntentResult reads. The cast means this works only for the camera screen.
     */
    private static void scanned(Activity screen, String data, String format) {
        ((SearchInventory) screen).onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", data).putExtra("SCAN_RESULT_FORMAT", format));
    }

    /**
     * The search runs on an AsyncTask thread, so the list's adapter stays null until the reply has
     * been handled.
     */
    private static ListView search(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btnSearch).performClick();
        ListView list = screen.findViewById(R.id.listViewInventory);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearServerResult).getVisibility());
        return list;
    }

    /**
     * Each call builds a new row view with no view to reuse, so a button on the view returned acts
     * on that row position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses the success dialog's button; its listener runs from the main looper. */
    private static void confirm(AlertDialog dialog) throws InterruptedException {
        // The listener runs from the main looper, so the wait idles the looper until the dialog
        // has closed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private static String title(AlertDialog dialog) {
        // dialog() returns the appcompat AlertDialog, whose title view has appcompat's own id.
        return text(dialog, androidx.appcompat.R.id.alertTitle);
    }

    /**
     * Takes android.app.Dialog so it works both for the framework dialog from ShadowAlertDialog
     * and for the appcompat one.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Compares each record's id as a string and fails the test when none matches.
     */
    private JsonObject record(String id) {
        for (JsonElement element : server.data().getAsJsonArray("inventory")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no inventory record " + id);
    }

    /**
     * Read from the server's live data, so its size counts the scans posted so far in this test.
     */
    private JsonArray scans() {
        return server.data().getAsJsonArray("inventory_scans");
    }
}
