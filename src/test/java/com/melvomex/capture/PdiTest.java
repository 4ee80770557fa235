/*
 * Covers the Saddle / PDI menu on home tile 6 and the screens behind it: sheet validation, PDI
 * validation of a DO's batches with its checklist, and the WIP and FG scans under coil validation.
 * Each test fills sticker fields by camera or typing, taps Save or Submit, and checks the toast or
 * dialog text. It then checks the records the test server holds in sheet_scans, coil_scans,
 * pdi_scans, pdi_checklists and batches. Requests are made to fail by appending "down/" to
 * RestCallManager.BASE_URL. fillInOrder taps Save with fields still empty, so it also fixes the
 * order in which a screen checks its fields.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvomex.capture.PDI.CoilValidation;
import com.melvomex.capture.PDI.FGScan;
import com.melvomex.capture.PDI.PDIValidation;
import com.melvomex.capture.PDI.SheetValidation;
import com.melvomex.capture.PDI.WIPScan;
import com.melvomex.capture.webmethod.RestCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdiTest extends AppTestBase {

    /**
     * Each menu button starts its own screen, and next checks the class of the screen started from
     * the given one. The WIP and FG buttons sit on the coil validation screen, not on the first
     * menu.
     */
    @Test
    public void saddlePdiAndCoilValidationMenusOpenTheirScreens() throws Exception {
        Activity menu = openTile(logIn("ravi", "1234"), 6);
        assertTrue(menu instanceof SaddlePDIHomepage);
        menu.findViewById(R.id.btnSheetValidation).performClick();
        next(menu, SheetValidation.class);
        menu.findViewById(R.id.btnPDI).performClick();
        next(menu, PDIValidation.class);
        menu.findViewById(R.id.btnCoilValidation).performClick();
        CoilValidation coils = next(menu, CoilValidation.class);
        coils.findViewById(R.id.btnWIPScan).performClick();
        next(coils, WIPScan.class);
        coils.findViewById(R.id.btnFGScan).performClick();
        next(coils, FGScan.class);
    }

    @Test
    public void sheetValidationPostsScannedStickersAndShowsTheAnswer() throws Exception {
        Activity sheet = open(R.id.btnSheetValidation);
        // locate runs before the scans, and the logged record's latitude then reads "0.0".
        locate(sheet);
        camera(sheet, R.id.btnScanPallet, "PL-9001");
        // Only WIP sticker 1 carries two weights after semicolons. The other five stickers give
        // the plain batch, and all six agree on B24003, so the save is verified.
        camera(sheet, R.id.btnScanWIP1, "B24003;14.200;14.050");
        camera(sheet, R.id.btnScanWIP2, "B24003");
        camera(sheet, R.id.btnScanFG1, "B24003");
        camera(sheet, R.id.btnScanFG2, "B24003");
        camera(sheet, R.id.btnScanFG3, "B24003");
        sheet.findViewById(R.id.btnSave).performClick();
        assertEquals("Batch B24003 verified: pallet PL-9001 of 120 sheets", dialogMessage());
        JsonObject logged = only("sheet_scans");
        // Type "T" is logged while distribution is unticked; the distribution test below logs "D".
        assertEquals("T", logged.get("type").getAsString());
        assertEquals("PL-9001", logged.get("pallet_sticker").getAsString());
        assertEquals("ok", logged.get("result").getAsString());
        assertEquals("0.0", logged.get("latitude").getAsString());
        // Dismissing the dialog clears the form, which the empty last FG sticker shows.
        ok();
        assertEquals("", text(sheet, R.id.txtFGSticker3));
    }

    @Test
    public void sheetValidationAsksForStickersInOrderAndDistributionNeedsThree() throws Exception {
        Activity sheet = open(R.id.btnSheetValidation);
        // A scan with no content gives the cancelled toast.
        camera(sheet, R.id.btnScanPallet, null);
        assertEquals("Scan cancelled!", ShadowToast.getTextOfLatestToast());
        // Six prompts for six fields: every field, pallet first, must be filled before a save is
        // sent. Each field gets X only after its prompt has shown.
        fillInOrder(sheet, "X", new int[] {R.id.txtPalletSticker, R.id.txtWipSticker1, R.id.txtWipSticker2,
                        R.id.txtFGSticker1, R.id.txtFGSticker2, R.id.txtFGSticker3},
                "Please scan Pallet Sticker", "Please scan WIP Sticker 1", "Please scan WIP Sticker 2",
                "Please scan FG Sticker 1", "Please scan FG Sticker 2", "Please scan FG Sticker 3");

        // These three fields are cleared so that, once distribution is ticked, they are the only
        // empty ones. Pallet, WIP 2 and FG 3 still hold X but are hidden.
        for (int field : new int[] {R.id.txtWipSticker1, R.id.txtFGSticker1, R.id.txtFGSticker2}) {
            type(sheet, field, "");
        }
        ((CheckBox) sheet.findViewById(R.id.chkDistribution)).setChecked(true);
        assertEquals(View.GONE, sheet.findViewById(R.id.llPalletSticker).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rlWIP2).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rlFG3).getVisibility());
        // With distribution ticked, only WIP 1, FG 1 and FG 2 are prompted, so the hidden fields
        // are no longer required.
        fillInOrder(sheet, "B24101", new int[] {R.id.txtWipSticker1, R.id.txtFGSticker1, R.id.txtFGSticker2},
                "Please scan WIP Sticker 1", "Please scan FG Sticker 1", "Please scan FG Sticker 2");
        String base = RestCallManager.BASE_URL;
        // The added path makes the save request fail with the FAILED toast. The base URL is
        // restored right after, so the next save reaches the server.
        RestCallManager.BASE_URL = base + "down/";
        sheet.findViewById(R.id.btnSave).performClick();
        waitForToast(FAILED);
        RestCallManager.BASE_URL = base;
        // FG 2 now names another batch than WIP 1. The answer names only fg2, although the hidden
        // fields still hold X.
        type(sheet, R.id.txtFGSticker2, "B24002");
        sheet.findViewById(R.id.btnSave).performClick();
        waitForToast("Stickers do not match batch B24101: fg2 (B24002)"); // a refusal is no success
        // The failed save stored nothing, so the one sheet_scans record is the refused save,
        // logged as type D with result mismatch.
        JsonObject logged = only("sheet_scans");
        assertEquals("D", logged.get("type").getAsString());
        assertEquals("mismatch", logged.get("result").getAsString());
    }

    @Test
    public void wipScanChecksThreeStickersAgainstTheCoil() throws Exception {
        // open taps coil validation and then WIP scan, each on the screen the tap before it
        // started.
        Activity wip = open(R.id.btnCoilValidation, R.id.btnWIPScan);
        locate(wip);
        wip.findViewById(R.id.btnSave).performClick();
        // The WIP scan prompts for the WIP sticker, then Sticker 1, then Sticker 2. The buttons
        // that fill these are btnScanWIP1, btnScanFG1 and btnScanFG2.
        assertEquals("Please scan WIP Sticker", ShadowToast.getTextOfLatestToast());
        camera(wip, R.id.btnScanWIP1, "B24002;10.800;10.650");
        wip.findViewById(R.id.btnSave).performClick();
        assertEquals("Please scan Sticker 1", ShadowToast.getTextOfLatestToast());
        camera(wip, R.id.btnScanFG1, "B24002");
        wip.findViewById(R.id.btnSave).performClick();
        assertEquals("Please scan Sticker 2", ShadowToast.getTextOfLatestToast());
        camera(wip, R.id.btnScanFG2, "B24001");
        wip.findViewById(R.id.btnSave).performClick();
        // The server refuses Sticker 2 because it carries another batch, and names the field h2
        // and the batch it read.
        waitForToast("Stickers do not match batch B24002: h2 (B24001)");
        // A comma after the batch is accepted, and the whole text "B24002,H2" is stored as h2, as
        // checked below.
        camera(wip, R.id.btnScanFG2, "B24002,H2");
        String base = RestCallManager.BASE_URL;
        RestCallManager.BASE_URL = base + "down/";
        wip.findViewById(R.id.btnSave).performClick();
        waitForToast(FAILED);
        RestCallManager.BASE_URL = base;
        // The same inputs are sent again after the URL is restored, because the failed request did
        // not clear the form.
        wip.findViewById(R.id.btnSave).performClick();
        assertEquals("Batch B24002 verified: coil in saddle SD-A1, tier 1, row 1, stack 2, status WIP", dialogMessage());
        // The verified scan is read from index 1 of coil_scans, the second record.
        JsonObject logged = server.data().getAsJsonArray("coil_scans").get(1).getAsJsonObject();
        assertEquals("wip", logged.get("scan").getAsString());
        assertEquals("B24002,H2", logged.get("h2").getAsString());
        assertEquals("ok", logged.get("result").getAsString());
        assertEquals("0.0", logged.get("longitude").getAsString());
        ok();
        // Dismissing the dialog empties Sticker 2, whose field is txtSticker2.
        assertEquals("", text(wip, R.id.txtSticker2));
    }

    @Test
    public void fgScanWithAndWithoutDistribution() throws Exception {
        Activity fg = open(R.id.btnCoilValidation, R.id.btnFGScan);
        locate(fg);
        // Without distribution, the FG scan takes the WIP sticker and all three FG stickers.
        camera(fg, R.id.btnScanWIP1, "B24001;12.450;12.300");
        camera(fg, R.id.btnScanFG1, "B24001");
        camera(fg, R.id.btnScanFG2, "B24001");
        camera(fg, R.id.btnScanFG3, "B24001");
        fg.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogMessage().startsWith("Batch B24001 verified: coil in saddle"));
        ok();

        ((CheckBox) fg.findViewById(R.id.chkDistribution)).setChecked(true);
        // Ticking distribution hides the WIP sticker row, and the next save is accepted with only
        // FG 1 to 3 scanned.
        assertEquals(View.GONE, fg.findViewById(R.id.llWipSticker).getVisibility());
        camera(fg, R.id.btnScanFG1, "B24003");
        camera(fg, R.id.btnScanFG2, "B24003");
        camera(fg, R.id.btnScanFG3, "B24003");
        fg.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogMessage().startsWith("Batch B24003 verified: coil in saddle"));
        // Both saves are logged: index 0 as type T without distribution, and index 1 as D with it.
        JsonArray scans = server.data().getAsJsonArray("coil_scans");
        assertEquals(2, scans.size());
        assertEquals("T", scans.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("D", scans.get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void fgScanAsksForStickersInOrderForEachMode() throws Exception {
        Activity fg = open(R.id.btnCoilValidation, R.id.btnFGScan);
        // Three fields but four prompts: the last tap expects the FG 3 prompt, and nothing is
        // typed after it because i has passed the field count.
        fillInOrder(fg, "X", new int[] {R.id.txtWipSticker1, R.id.txtFGSticker1, R.id.txtFGSticker2},
                "Please scan WIP Sticker", "Please scan FG Sticker 1", "Please scan FG Sticker 2",
                "Please scan FG Sticker 3");
        for (int field : new int[] {R.id.txtWipSticker1, R.id.txtFGSticker1, R.id.txtFGSticker2}) {
            type(fg, field, "");
        }
        ((CheckBox) fg.findViewById(R.id.chkDistribution)).setChecked(true);
        // With distribution ticked, the prompts start at FG 1 and all three FG fields get X.
        fillInOrder(fg, "X", new int[] {R.id.txtFGSticker1, R.id.txtFGSticker2, R.id.txtFGSticker3},
                "Please scan FG Sticker 1", "Please scan FG Sticker 2", "Please scan FG Sticker 3");
        fg.findViewById(R.id.btnSave).performClick();
        // The server does not know X as a batch, and its message names fg1.
        waitForToast("fg1 X is not known in this plant");
        // The changed URL stays for the rest of this test. Unticking distribution below needs no
        // request.
        RestCallManager.BASE_URL += "down/";
        fg.findViewById(R.id.btnSave).performClick();
        waitForToast(FAILED);
        ((CheckBox) fg.findViewById(R.id.chkDistribution)).setChecked(false);
        // Unticking distribution shows the WIP sticker row again.
        assertEquals(View.VISIBLE, fg.findViewById(R.id.llWipSticker).getVisibility());
    }

    @Test
    public void pdiSearchesADoAndValidatesABatchsStickers() throws Exception {
        PDIValidation pdi = (PDIValidation) open(R.id.btnPDI);
        locate(pdi);
        // search types the DO number, taps Search and waits until the batch dropdown gets its
        // adapter.
        AutoCompleteTextView batches = search(pdi, "DO-5001");
        assertEquals(View.VISIBLE, pdi.findViewById(R.id.linearBatchList).getVisibility());
        ListAdapter rows = batches.getAdapter();
        assertEquals(3, rows.getCount());
        // Each row of the batch dropdown shows its batch number in the txtWorkShop view; row 0 is
        // B24001.
        assertEquals("B24001", ((TextView) rows.getView(0, null, null).findViewById(R.id.txtWorkShop)).getText().toString());
        pickBatch(batches, 0);
        assertEquals("DO: DO-5001 | Batch No: B24001", text(pdi, R.id.tvDOBatch));
        // The net and gross weights are shown as soon as the batch is picked, before any sticker
        // is scanned.
        assertEquals("Net Wt: 12.300 | Gross Wt: 12.450", text(pdi, R.id.tvNtGrWt));
        assertEquals("Validation Status: Ready for validation", text(pdi, R.id.tvStatus));
        assertEquals(View.VISIBLE, pdi.findViewById(R.id.linearBody).getVisibility());
        // A batch that is ready shows the scan body and hides the checklist. A validated batch
        // shows the reverse, as the later checks confirm.
        assertEquals(View.GONE, pdi.findViewById(R.id.linearCheckList).getVisibility());
        for (int button : new int[] {R.id.btnScanPallet, R.id.btnScanWIP1, R.id.btnScanWIP2, R.id.btnScanFG1, R.id.btnScanFG2, R.id.btnScanFG3}) {
            // All six sticker buttons get the same read with weights. The fields keep only the
            // batch part, as FG sticker 3 shows.
            camera(pdi, button, "B24001;12.450;12.300");
        }
        assertEquals("B24001", text(pdi, R.id.txtFGSticker3));
        pdi.findViewById(R.id.btnSave).performClick();
        assertEquals("Batch B24001 validated", dialogMessage());
        // The batch's wstatus becomes "v", and the single pdi_scans record carries the location.
        assertEquals("v", batch(1).get("wstatus").getAsString());
        assertEquals("0.0", only("pdi_scans").get("latitude").getAsString());

        ok();
        // Dismissing the dialog reloads the batch list. An adapter other than the one saved in
        // rows shows it was replaced, and the body stays hidden until a batch is picked.
        waitFor(() -> batches.getAdapter() != rows);
        assertEquals(View.GONE, pdi.findViewById(R.id.linearBody).getVisibility());
        pickBatch(batches, 0);
        // Picking the same batch again now shows Validated and the checklist section.
        assertEquals("Validation Status: Validated", text(pdi, R.id.tvStatus));
        assertEquals(View.VISIBLE, pdi.findViewById(R.id.linearCheckList).getVisibility());
    }

    @Test
    public void pdiChecklistAsksForEachAnswerAndSendsThemAsOneValue() throws Exception {
        PDIValidation pdi = (PDIValidation) open(R.id.btnPDI);
        locate(pdi);
        // The checklist labels are already set before any DO is searched.
        assertEquals("Coil condition", text(pdi, R.id.tvCheckList1));
        assertEquals("Loading photo taken", text(pdi, R.id.tvCheckList7));
        AutoCompleteTextView batches = search(pdi, "DO-5001");
        // The batch at position 2 is already validated, so the scan body stays hidden.
        pickBatch(batches, 2);
        assertEquals("Validation Status: Validated", text(pdi, R.id.tvStatus));
        assertEquals(View.GONE, pdi.findViewById(R.id.linearBody).getVisibility());

        // Submit checks the DO number first and then checklists 1 to 7 in order, stopping at the
        // first missing answer.
        type(pdi, R.id.txtDONo, "");
        submitExpecting(pdi, "Please enter DO Number");
        type(pdi, R.id.txtDONo, "DO-5001");
        submitExpecting(pdi, "Please select checklist 1");
        pick(pdi, R.id.autoComTxtCheckList1, "Damage");
        submitExpecting(pdi, "Please select checklist 2");
        pick(pdi, R.id.autoComTxtCheckList2, "Yes");
        // A Yes on checklist 2 needs details, and so does a Yes on 5. The Yes on 6 needs none.
        submitExpecting(pdi, "Please enter checklist 2 details");
        type(pdi, R.id.txtChecklist2, "four chains");
        submitExpecting(pdi, "Please select checklist 3");
        pick(pdi, R.id.autoComTxtCheckList3, "No");
        submitExpecting(pdi, "Please select checklist 4");
        pick(pdi, R.id.autoComTxtCheckList4, "Double High");
        submitExpecting(pdi, "Please select checklist 5");
        pick(pdi, R.id.autoComTxtCheckList5, "Yes");
        submitExpecting(pdi, "Please enter checklist 5 details");
        type(pdi, R.id.txtChecklist5, "blue sheet");
        submitExpecting(pdi, "Please select checklist 6");
        pick(pdi, R.id.autoComTxtCheckList6, "Yes");
        submitExpecting(pdi, "Please select checklist 7");
        pick(pdi, R.id.autoComTxtCheckList7, "No");
        pdi.findViewById(R.id.btnSubmit).performClick();

        assertEquals("Checklist saved for batch B24101 (7 answers)", dialogMessage());
        // Answers are joined by bars. Each is a number, 11 for checklist 1 up to 17 for checklist
        // 7, then a dash and the answer, with the details after a second dash when they were
        // needed, as in "12-Yes-four chains".
        assertEquals("11-Damage|12-Yes-four chains|13-No|14-Double High|15-Yes-blue sheet|16-Yes|17-No",
                only("pdi_checklists").get("checklist_value").getAsString());
        ok();
        // Dismissing the dialog clears the answers and hides the checklist section.
        assertEquals("", text(pdi, R.id.autoComTxtCheckList1));
        assertEquals(View.GONE, pdi.findViewById(R.id.linearCheckList).getVisibility());
    }

    @Test
    public void pdiHoldBatchMismatchUnknownDoAndFailedSearch() throws Exception {
        PDIValidation pdi = (PDIValidation) open(R.id.btnPDI);
        AutoCompleteTextView batches = search(pdi, "DO-5001");
        // The batch at position 1 is on hold, yet its scan body still shows, so it can be scanned
        // again.
        pickBatch(batches, 1);
        assertEquals("Validation Status: On Hold", text(pdi, R.id.tvStatus));
        assertEquals(View.VISIBLE, pdi.findViewById(R.id.linearBody).getVisibility());
        // Five fields for six prompts: the last tap only checks the FG 3 prompt. FG 3 is then
        // typed with another batch.
        fillInOrder(pdi, "B24003", new int[] {R.id.txtPalletSticker, R.id.txtWipSticker1, R.id.txtWipSticker2,
                        R.id.txtFGSticker1, R.id.txtFGSticker2},
                "Please scan Pallet Sticker", "Please scan WIP Sticker 1", "Please scan WIP Sticker 2",
                "Please scan FG Sticker 1", "Please scan FG Sticker 2", "Please scan FG Sticker 3");
        type(pdi, R.id.txtFGSticker3, "B24001");
        pdi.findViewById(R.id.btnSave).performClick();
        // The mismatch puts the batch on hold, and the toast names fg3. Record 2 in batches then
        // has wstatus "hold".
        waitForToast("Batch B24003 put on hold. Stickers do not match batch B24003: fg3 (B24001)");
        assertEquals("hold", batch(2).get("wstatus").getAsString());

        type(pdi, R.id.txtDONo, "DO-9999");
        pdi.findViewById(R.id.btnSearch).performClick();
        waitForToast("No DO number DO-9999 found");

        // The search fails at the changed URL with the FAILED toast.
        RestCallManager.BASE_URL += "down/";
        pdi.findViewById(R.id.btnSearch).performClick();
        waitForToast(FAILED);
    }

    /** Logs in as ravi, opens the Saddle / PDI tile, then taps each menu button in turn. */
    private static Activity open(int... buttons) throws InterruptedException {
        // Each tap's started screen becomes the one the next button is looked up on, so the
        // buttons must be passed in the order their screens open.
        Activity screen = openTile(logIn("ravi", "1234"), 6);
        for (int button : buttons) {
            screen.findViewById(button).performClick();
            screen = started(screen);
        }
        return screen;
    }

    /** Taps Save with each field still empty in turn, expecting its toast, then fills it. */
    private static void fillInOrder(Activity screen, String value, int[] fields, String... toasts) {
        // Each toast is read straight after its tap, so each check must toast without waiting for
        // a request. There may be one more prompt than fields; that last tap only checks its
        // toast.
        for (int i = 0; i < toasts.length; i++) {
            screen.findViewById(R.id.btnSave).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(screen, fields[i], value);
            }
        }
    }

    private static void submitExpecting(Activity pdi, String toast) {
        pdi.findViewById(R.id.btnSubmit).performClick();
        // The latest toast is read with no wait, so only checks made before any request can be
        // tested this way.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static AutoCompleteTextView search(Activity pdi, String order) throws InterruptedException {
        type(pdi, R.id.txtDONo, order);
        pdi.findViewById(R.id.btnSearch).performClick();
        AutoCompleteTextView batches = pdi.findViewById(R.id.autoComTxtBatchList);
        // The batch list is filled when the search returns, so the helper waits until the adapter
        // is set.
        waitFor(() -> batches.getAdapter() != null);
        return batches;
    }

    private static void pickBatch(AutoCompleteTextView batches, int position) {
        // The listener is called directly with a null parent and view, and the position is also
        // passed as the id, so only those two reach the screen's handler.
        batches.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** Chooses an option that the dropdown offers. */
    @SuppressWarnings("unchecked")
    private static void pick(Activity screen, int id, String option) {
        AutoCompleteTextView list = screen.findViewById(id);
        // The option doubles as the assertion message. getPosition returns -1 when the dropdown
        // does not offer the option.
        assertTrue(option, ((ArrayAdapter<String>) list.getAdapter()).getPosition(option) >= 0);
        // Passing false turns filtering off, so setting the text does not open the dropdown.
        list.setText(option, false);
    }

    /** Returns the one record that the server holds in the collection. */
    private JsonObject only(String collection) {
        JsonArray records = server.data().getAsJsonArray(collection);
        // The assertion makes the helper fail unless the collection holds exactly one record.
        assertEquals(1, records.size());
        return records.get(0).getAsJsonObject();
    }

    private JsonObject batch(int id) {
        // The id maps to array index id - 1, which relies on the array's order, not on any id
        // field.
        return server.data().getAsJsonArray("batches").get(id - 1).getAsJsonObject();
    }
}
