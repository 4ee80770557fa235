/*
 * Runs as three users. sunil reaches the hand-held screens ScanCoilDevice and ShiftCoilDevice from
 * tiles 1 and 4; ravi reaches the camera screens DTSManager and ShiftCoil from the same tiles;
 * dinesh lands on DTSManager at login. Input comes from read for the reader and camera for scans.
 * tiers taps Get Tier and waits for the tier dropdown, and pick chooses dropdown rows by index.
 * After each save the test compares the dialog text with the coils the test server holds, looked
 * up by coil and held. Save prompts come in a set order, with saddle before tier and tier before
 * status.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8 to 11: scan a coil into a saddle tier (ScanCoilDevice, DTSManager) and shift it to another
 * tier (ShiftCoil, ShiftCoilDevice), with the hand-held reader and with the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanShiftCoilTest extends AppTestBase {

    @Test
    public void handHeldReadsPlaceCoilInPickedTier() throws Exception {
        Activity screen = openTile(logIn("sunil", "2345"), 1);
        assertTrue(screen instanceof ScanCoilDevice);
        // locate runs before the reads, so the stored coil's latitude is "0.0".
        locate(screen);
        // The first read fills the saddle code. Of the two saddle reads, only the first lands in
        // the field.
        read("SD-A2");
        read("SD-B1"); // the reader is released after the saddle read
        assertEquals("SD-A2", text(screen, R.id.txtSaddleCode));
        tiers(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearBody).getVisibility());
        // Tier row 1 on saddle SD-A2 shows "Tier: 1" and ends up in stack 2, slot 8.
        pick(screen, R.id.autoComTxtTier, 1);
        assertEquals("Tier: 1", text(screen, R.id.autoComTxtTier));
        // The batch read fills the batch, net and gross from its three semicolon parts.
        read("B30001;7.100;7.250");
        assertEquals("B30001", text(screen, R.id.txtBatchNo));
        assertEquals("7.100", text(screen, R.id.txtNetWt));
        assertEquals("7.250", text(screen, R.id.txtGrossWt));
        pick(screen, R.id.autoComTxtStatus, 0);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Coil B30001 added to saddle SD-A2, tier 1, row 1, stack 2", dialogMessage());
        JsonObject coil = coil("B30001");
        assertEquals("8", coil.get("slot_id").getAsString());
        // Status row 0 is stored as wstatus "1", and the raw read is stored as batch_log.
        assertEquals("1", coil.get("wstatus").getAsString());
        assertEquals("B30001;7.100;7.250", coil.get("batch_log").getAsString());
        assertEquals("0.0", coil.get("latitude").getAsString());
    }

    @Test
    public void saveChecksStepsInOrderAndTakesOccupiedTierOnlyWhenAllowed() throws Exception {
        Activity screen = openTile(logIn("sunil", "2345"), 1);
        View save = screen.findViewById(R.id.btnSave);
        // Save checks saddle, tier, batch and status in that order, and toasts the first one that
        // is missing.
        save.performClick();
        assertEquals("Please scan Saddle Code.", ShadowToast.getTextOfLatestToast());
        read("SD-A1");
        save.performClick();
        assertEquals("Please choose Tier", ShadowToast.getTextOfLatestToast());
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 0); // slot 1 holds B24001
        save.performClick();
        assertEquals("Please scan Batch No./ Coil ID", ShadowToast.getTextOfLatestToast());
        read("B30002;1.0;1.1");
        save.performClick();
        assertEquals("Please choose status", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.autoComTxtStatus, 1);
        save.performClick();
        // The server refuses the occupied tier and stores nothing. Ticking chkAllow lets the coil
        // join slot 1 in stack 1.
        waitForToast("Tier is occupied by batch B24001; tick allow multiple to stack another coil");
        assertNull(coil("B30002"));
        screen.findViewById(R.id.chkAllow).performClick();
        save.performClick();
        assertEquals("Coil B30002 added to saddle SD-A1, tier 1, row 1, stack 1", dialogMessage());
        assertEquals("1", coil("B30002").get("slot_id").getAsString());
    }

    @Test
    public void batchReadsOfEachFormFillBatchAndWeights() throws Exception {
        Activity screen = openTile(logIn("sunil", "2345"), 1);
        read("SD-B1");
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 1);
        // Each row gives a read followed by the batch, net and gross it should yield. A missing
        // weight after a semicolon becomes "0.0", and a fourth part is ignored. With commas, only
        // the text before the first comma becomes the batch and both weights are "0.0". A read
        // with no separator leaves both weights empty.
        String[][] reads = {
                {"B31;", "B31", "0.0", "0.0"},
                {"B32;4.5", "B32", "4.5", "0.0"},
                {"B33;4.5;4.6;X", "B33", "4.5", "4.6"},
                {"B34,4.5,4.6", "B34", "0.0", "0.0"},
                {"B35", "B35", "", ""}};
        for (String[] r : reads) {
            read(r[0]);
            // The read is the assertion message, so a failure names its case.
            assertEquals(r[0], r[1], text(screen, R.id.txtBatchNo));
            assertEquals(r[0], r[2], text(screen, R.id.txtNetWt));
            assertEquals(r[0], r[3], text(screen, R.id.txtGrossWt));
        }
    }

    @Test
    public void unknownSaddleShowsServerMessageAndFailedSaveKeepsForm() throws Exception {
        Activity screen = openTile(logIn("sunil", "2345"), 1);
        // An unknown saddle gets the server's own message, and the body stays hidden.
        read("SD-ZZ");
        screen.findViewById(R.id.btnGetTier).performClick();
        waitForToast("No saddle SD-ZZ in this plant");
        assertEquals(View.GONE, screen.findViewById(R.id.linearBody).getVisibility());
        // A typed saddle code also works for loading tiers.
        type(screen, R.id.txtSaddleCode, "SD-A2");
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 2);
        read("B30004;2.0;2.1");
        pick(screen, R.id.autoComTxtStatus, 0);
        // The failed save keeps the form filled and stores no coil.
        tapWhileServerDown(screen.findViewById(R.id.btnSave));
        assertEquals("B30004", text(screen, R.id.txtBatchNo));
        assertNull(coil("B30004"));
    }

    @Test
    public void cameraPlacesCoilThenSearchCoilFindsIt() throws Exception {
        Activity home = logIn("ravi", "1234");
        Activity screen = openTile(home, 1);
        assertTrue(screen instanceof DTSManager);
        // The coil scan button is enabled only while a tier is chosen.
        View coilButton = screen.findViewById(R.id.btnScan);
        assertFalse(coilButton.isEnabled());
        camera(screen, R.id.btnScanSaddle, "SD-B1");
        assertEquals("SD-B1", text(screen, R.id.txtSaddleCode));
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 1);
        assertTrue(coilButton.isEnabled());
        camera(screen, R.id.btnScanSaddle, "SD-B1"); // a new saddle clears the tier picked for the last one
        assertEquals("Choose Tier", text(screen, R.id.autoComTxtTier));
        assertFalse(coilButton.isEnabled());
        pick(screen, R.id.autoComTxtTier, 1);
        camera(screen, R.id.btnScan, "B30003;8.100;8.250");
        assertEquals("B30003", text(screen, R.id.txtBatchNo));
        assertEquals("8.100", text(screen, R.id.txtNetWt));
        assertEquals("8.250", text(screen, R.id.txtGrossWt));
        pick(screen, R.id.autoComTxtStatus, 1);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Coil B30003 added to saddle SD-B1, tier 1, row 1, stack 2", dialogMessage());
        // Tier row 1 on SD-B1 is slot 12, and net_wt holds the net weight from the scan.
        assertEquals("12", coil("B30003").get("slot_id").getAsString());
        assertEquals("8.100", coil("B30003").get("net_wt").getAsString());

        // Tile 2 on the same home screen is the coil search. Search type row 0 with batch B30003
        // finds one row, which shows Zone B.
        Activity search = openTile(home, 2);
        pick(search, R.id.autoComTxtSearchType, 0);
        type(search, R.id.txtBatchNo, "B30003");
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = search.findViewById(R.id.lstViewCoil);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("B30003", ((TextView) row.findViewById(R.id.txtBatchNo)).getText().toString());
        assertEquals("Zone B", ((TextView) row.findViewById(R.id.txtLocation)).getText().toString());
    }

    @Test
    public void roleNineScreenAsksForCameraAndShowsCancelledScan() throws Exception {
        // Logging in as dinesh opens DTSManager directly, with no tile.
        Activity screen = logIn("dinesh", "4567");
        assertTrue(screen instanceof DTSManager);
        // Without the camera permission, the tap requests CAMERA.
        screen.findViewById(R.id.btnScanSaddle).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(screen).getNextStartedActivityForResult().requestCode); // the prompt, not the camera
        // Once the permission is granted, the same tap starts the scan. Its cancelled result gives
        // the toast and leaves the saddle code empty.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btnScanSaddle).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Scan cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.txtSaddleCode));
    }

    // ---- Jobs 10 and 11: shift a coil (ShiftCoil, ShiftCoilDevice)

    @Test
    public void cameraShiftMovesCoilToPickedTier() throws Exception {
        Activity screen = openTile(logIn("ravi", "1234"), 4);
        assertTrue(screen instanceof ShiftCoil);
        locateAfterPrompt(screen);
        // The scan fills only the batch field. The weights and zone are checked after found has
        // searched for the coil.
        camera(screen, R.id.btnScan, "B24002;10.650;10.800");
        assertEquals("B24002", text(screen, R.id.txtBatchNo));
        found(screen);
        assertEquals("10.650", text(screen, R.id.txtNetWt));
        assertEquals("10.800", text(screen, R.id.txtGrossWt));
        assertEquals("Zone A", text(screen, R.id.txtLocation));
        camera(screen, R.id.btnScanSaddle, "SD-B1");
        assertEquals("SD-B1", text(screen, R.id.txtSaddleCode));
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 1);
        pick(screen, R.id.autoComTxtStatus, 0);
        // The vehicle number field stays hidden for status row 0.
        assertEquals(View.GONE, screen.findViewById(R.id.textInputVehicleNo).getVisibility());
        screen.findViewById(R.id.btnSave).performClick();
        // The message names both places. The coil moves to slot 12 with wstatus "1", and held("2")
        // shows that its old slot is left empty.
        assertEquals("Coil B24002 shifted from saddle SD-A1, tier 1, row 1, stack 2 to saddle SD-B1, tier 1, row 1, stack 2",
                dialogMessage());
        JsonObject coil = coil("B24002");
        assertEquals("12", coil.get("slot_id").getAsString());
        assertEquals("1", coil.get("wstatus").getAsString());
        assertEquals("0.0", coil.get("latitude").getAsString());
        assertFalse(held("2"));
    }

    @Test
    public void cameraShiftChecksInputsRefusesOccupiedTierAndSendsVehicleNumber() throws Exception {
        Activity screen = openTile(logIn("ravi", "1234"), 4);
        View search = screen.findViewById(R.id.btnSearch);
        View save = screen.findViewById(R.id.btnSave);
        search.performClick();
        // Search asks for a batch before sending anything.
        assertEquals("Please enter or scan Batch No./ Coil ID", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txtBatchNo, "B24001");
        tapWhileServerDown(search);
        type(screen, R.id.txtBatchNo, "B99999");
        search.performClick();
        waitForToast("No Coil found. Please try another one.");
        // An unknown batch hides the inner body.
        assertEquals(View.GONE, screen.findViewById(R.id.llInnerBody).getVisibility());
        type(screen, R.id.txtBatchNo, "B24001");
        found(screen);
        // Once the coil is found, Save prompts for saddle, tier and status in that order.
        save.performClick();
        assertEquals("Please scan Saddle Code.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txtSaddleCode, "SD-B1");
        save.performClick();
        assertEquals("Please choose Tier", ShadowToast.getTextOfLatestToast());
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 0); // slot 11 holds B24004
        save.performClick();
        assertEquals("Please choose status", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.autoComTxtStatus, 4); // Dispatch, id 11
        // Choosing Dispatch shows the vehicle number field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textInputVehicleNo).getVisibility());
        type(screen, R.id.txtVehicleNo, "CG04AB1234");
        save.performClick();
        // The occupied slot is refused until chkAllow is ticked.
        waitForToast("Tier is occupied by batch B24004; tick allow multiple to stack another coil");
        screen.findViewById(R.id.chkAllow).performClick();
        save.performClick();
        assertTrue(dialogMessage().startsWith("Coil B24001 shifted from saddle SD-A1"));
        JsonObject coil = coil("B24001");
        // The coil moves to slot 11 and stores the vehicle number, and date_out is set.
        assertEquals("11", coil.get("slot_id").getAsString());
        assertEquals("CG04AB1234", coil.get("vehicle_no").getAsString());
        assertFalse(coil.get("date_out").getAsString().isEmpty());
    }

    @Test
    public void handHeldShiftTakesBatchReadThenSaddleRead() throws Exception {
        Activity screen = openTile(logIn("sunil", "2345"), 4);
        assertTrue(screen instanceof ShiftCoilDevice);
        // On the hand-held shift screen the batch field is disabled, so the batch has to come from
        // the reader.
        assertFalse(screen.findViewById(R.id.txtBatchNo).isEnabled());
        locateAfterPrompt(screen);
        // The first read fills the batch and leaves the saddle code empty.
        read("B24003;14.050;14.200");
        assertEquals("B24003", text(screen, R.id.txtBatchNo));
        assertEquals("", text(screen, R.id.txtSaddleCode));
        found(screen);
        assertEquals("14.050", text(screen, R.id.txtNetWt));
        assertEquals("Zone A", text(screen, R.id.txtLocation));
        // After a found coil the next read is taken as the saddle. Only the part before ';' is
        // kept, and the batch stays unchanged.
        read("SD-B1;X");
        read("SD-A1"); // the reader is released after the saddle read
        assertEquals("SD-B1", text(screen, R.id.txtSaddleCode));
        assertEquals("B24003", text(screen, R.id.txtBatchNo));
        tiers(screen);
        // Tier row 2 on SD-B1 is tier 2, slot 13, and the coil's old slot 7 is left empty.
        pick(screen, R.id.autoComTxtTier, 2);
        pick(screen, R.id.autoComTxtStatus, 1);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Coil B24003 shifted from saddle SD-A2, tier 1, row 1, stack 1 to saddle SD-B1, tier 2, row 1, stack 1",
                dialogMessage());
        assertEquals("13", coil("B24003").get("slot_id").getAsString());
        assertEquals("0.0", coil("B24003").get("latitude").getAsString());
        assertFalse(held("7"));
    }

    @Test
    public void handHeldShiftReadsBatchUntilFoundAndSendsVehicleNumber() throws Exception {
        Activity screen = openTile(logIn("sunil", "2345"), 4);
        View search = screen.findViewById(R.id.btnSearch);
        search.performClick();
        assertEquals("Please enter or scan Batch No./ Coil ID", ShadowToast.getTextOfLatestToast());
        // After a failed search, the next read still goes to the batch field and replaces B99999.
        read("B99999");
        search.performClick();
        waitForToast("No Coil found. Please try another one.");
        read("B24004");
        assertEquals("B24004", text(screen, R.id.txtBatchNo));
        assertEquals("", text(screen, R.id.txtSaddleCode));
        found(screen);
        read("SD-A2");
        tiers(screen);
        pick(screen, R.id.autoComTxtTier, 1);
        pick(screen, R.id.autoComTxtStatus, 4); // Dispatch, id 11
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textInputVehicleNo).getVisibility());
        type(screen, R.id.txtVehicleNo, "MH12XY9876");
        // The failed save keeps the form, so the same Save is tapped again once the server is
        // back.
        tapWhileServerDown(screen.findViewById(R.id.btnSave));
        screen.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogMessage().startsWith("Coil B24004 shifted"));
        JsonObject coil = coil("B24004");
        assertEquals("8", coil.get("slot_id").getAsString());
        // Dispatch is stored as wstatus "11".
        assertEquals("11", coil.get("wstatus").getAsString());
        assertEquals("MH12XY9876", coil.get("vehicle_no").getAsString());
    }

    @Test
    public void handHeldShiftsTwoCoilsInARowOnRestartedScreen() throws Exception {
        Activity first = openTile(logIn("sunil", "2345"), 4);
        read("B24003");
        found(first);
        read("SD-B1");
        tiers(first);
        pick(first, R.id.autoComTxtTier, 2);
        pick(first, R.id.autoComTxtStatus, 1);
        first.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogMessage().startsWith("Coil B24003 shifted"));
        ok(); // the screen finishes and starts itself again, as Android then destroys the old one
        // The lifecycle calls follow Android's order: the old screen is paused, the new one
        // started, then the old one is stopped and destroyed. The reads after this must reach the
        // second screen.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(first);
        Activity second = next(first, ShiftCoilDevice.class);
        android.callActivityOnStop(first);
        android.callActivityOnDestroy(first);
        read("B24004");
        found(second);
        read("SD-A2");
        assertEquals("SD-A2", text(second, R.id.txtSaddleCode));
        tiers(second);
        pick(second, R.id.autoComTxtTier, 1);
        pick(second, R.id.autoComTxtStatus, 1);
        second.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogMessage().startsWith("Coil B24004 shifted"));
        // Both shifts are stored: B24003 in slot 13 and B24004 in slot 8.
        assertEquals("13", coil("B24003").get("slot_id").getAsString());
        assertEquals("8", coil("B24004").get("slot_id").getAsString());
    }

    /** Taps Search and waits for the found coil's details. */
    private static void found(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btnSearch).performClick();
        // Polls until the inner body is visible, which shows that the search has returned a coil.
        waitFor(() -> screen.findViewById(R.id.llInnerBody).getVisibility() == View.VISIBLE);
    }

    private static void tiers(Activity screen) throws InterruptedException {
        AutoCompleteTextView tier = screen.findViewById(R.id.autoComTxtTier);
        screen.findViewById(R.id.btnGetTier).performClick();
        // Polls until the tier dropdown gets its adapter, which is set when the load returns.
        waitFor(() -> tier.getAdapter() != null);
    }

    private JsonObject coil(String batch) {
        // Scans the coils in order and returns the first whose batch_no matches. It returns null
        // when the batch is not stored, which the assertNull checks rely on.
        for (JsonElement coil : server.data().getAsJsonArray("coils")) {
            if (coil.getAsJsonObject().get("batch_no").getAsString().equals(batch)) {
                return coil.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the server holds a coil in the slot. */
    private boolean held(String slot) {
        for (JsonElement coil : server.data().getAsJsonArray("coils")) {
            // Returns true on the first coil whose slot_id equals the slot, and false when none
            // does.
            if (coil.getAsJsonObject().get("slot_id").getAsString().equals(slot)) {
                return true;
            }
        }
        return false;
    }
}
