/*
 * Covers the session flow under Robolectric: splash start-up with a saved session, login and the
 * profile and lists it stores in preferences, role-dependent start screens, password change,
 * offline behaviour and the favourites store. Tests read and edit the test server's JSON data
 * through server.data(), for example changing a user's role, removing a user or reading a stored
 * code, so they can assert effects on both sides. The user helper finds a user object in that data
 * by id.
 */
package com.melvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvomex.capture.classtypes.Category;
import com.melvomex.capture.datastore.DataStore;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;
import com.mukesh.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 1-4, 19 and 20: start, log in, home menu, change password, start-up, favourites. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestBase {

    @Test
    public void splashRefreshesSavedSessionAndOpensTheRoleScreen() throws Exception {
        assertTrue(logIn("dinesh", "4567") instanceof DTSManager);
        // Raising user 4's role to 10 on the server makes the splash open SCMManager and store
        // role "10". So the splash refetches the saved user, which is user 4 after the dinesh
        // login, and does not reuse the stored role.
        user("4").addProperty("role", "10");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(splash::isFinishing);
        next(splash, SCMManager.class);
        assertEquals("10", Utility.getDefaults(Constant.USER_ROLE, splash));

        // Port 1 on localhost is expected to refuse connections, so the refresh fails with the
        // FAILED toast and the splash does not finish.
        RestCallManager.BASE_URL = "http://127.0.0.1:1/";
        Splash offline = Robolectric.buildActivity(Splash.class).setup().get();
        waitForToast(FAILED);
        assertFalse(offline.isFinishing());

        // Restores the server address before the last case. A user removed from the server data
        // then gets "Unknown user 4", and the splash again stays open.
        RestCallManager.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        server.data().getAsJsonArray("users").remove(user("4"));
        Splash removed = Robolectric.buildActivity(Splash.class).setup().get();
        waitForToast("Unknown user 4");
        assertFalse(removed.isFinishing());
    }

    @Test
    public void loginStoresProfileAndListsAndOpensEachRoleScreen() throws Exception {
        Activity home = logIn("ravi", "1234");
        assertTrue(home instanceof Homapage);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Utility.getDefaults(Constant.USER_ID, home));
        assertEquals("1", Utility.getDefaults(Constant.PLANT_ID, home));
        assertEquals("4", Utility.getDefaults(Constant.USER_ROLE, home));
        assertEquals("0", Utility.getDefaults(Constant.DEVICE_TYPE, home));
        // Lists fetched at login are kept as strings in default shared preferences, and each check
        // looks for one known name inside.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertTrue(prefs.getString(Constant.PLANT_LIST, "").contains("North Plant"));
        assertTrue(prefs.getString(Constant.WORKSHOP_LIST, "").contains("Zone B"));
        assertTrue(prefs.getString(Constant.INVENTORY_LOCATION_LIST, "").contains("Cold Mill Store"));
        assertTrue(prefs.getString(Constant.STATUS_LIST, "").contains("Dispatch"));
        assertTrue(prefs.getString(Constant.SADDLE_TYPE_LIST, "").contains("Wooden"));
        assertTrue(prefs.getString(Constant.CHECK_LIST, "").contains("Lashing done"));

        // Each login leads to the start screen for that user's role. Ravi, with role "4", lands on
        // Homapage.
        assertTrue(logIn("dinesh", "4567") instanceof DTSManager);
        assertTrue(logIn("anita", "5678") instanceof SCMManager);
        assertTrue(logIn("omkar", "6789") instanceof OperationManager);
        assertTrue(logIn("mohan", "7890") instanceof MaintenanceManager);
    }

    @Test
    public void loginRefusesEmptyNameShortCodeWrongCodeAndNoServer() throws Exception {
        // Each check needs the fields before it filled. A two-digit code is refused on the device,
        // while the four-digit wrong code reaches the server, so its message is awaited.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText name = login.findViewById(R.id.txtUserName);
        OtpView code = login.findViewById(R.id.otp_view);
        View proceed = login.findViewById(R.id.btnProceed);

        proceed.performClick();
        assertEquals("Please enter your username", ShadowToast.getTextOfLatestToast());
        name.setText("ravi");
        code.setText("12");
        proceed.performClick();
        assertEquals("Please enter your verification code", ShadowToast.getTextOfLatestToast());
        code.setText("9999");
        proceed.performClick();
        waitForToast("Invalid username or verification code");
        code.setText("1234");
        // After the tap with the server down, no user id is stored and the login screen stays
        // open.
        tapWhileServerDown(proceed);
        assertFalse(login.isFinishing());
        assertNull(Utility.getDefaults(Constant.USER_ID, login));
    }

    @Test
    public void roleOneDeviceUserGetsFourTilesOpeningTheDeviceScreens() throws Exception {
        // This user gets a barcode object on the home screen and four tiles in the order checked
        // below.
        Activity home = logIn("meena", "3456");
        assertNotNull(Homapage.getBarcodeObject());
        RecyclerView tiles = home.findViewById(R.id.dataList);
        assertEquals(4, tiles.getAdapter().getItemCount());
        assertTrue(openTile(home, 0) instanceof ScanCoilDevice);
        assertTrue(openTile(home, 1) instanceof SearchCoil);
        assertTrue(openTile(home, 2) instanceof SaddleList);
        assertTrue(openTile(home, 3) instanceof ShiftCoilDevice);
        // The fourth tile's label is read from its view holder.
        assertEquals("Shift Coil", ((TextView) tiles.findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void changePasswordFromHomeMenuThenLogInWithTheNewCode() throws Exception {
        Activity home = logIn("ravi", "1234");
        // The menu item starts ChangePassword, which next() is expected to return as the started
        // screen.
        shadowOf(home).clickMenuItem(R.id.action_change_password);
        ChangePassword screen = next(home, ChangePassword.class);
        ((OtpView) screen.findViewById(R.id.new_otp)).setText("4321");
        ((OtpView) screen.findViewById(R.id.confirm_otp)).setText("4321");
        screen.findViewById(R.id.btnProceed).performClick();
        // Success is shown in a dialog, not a toast, and confirming it with ok() finishes the
        // screen.
        assertEquals("Password changed successfully", dialogMessage());
        ok();
        assertTrue(screen.isFinishing());
        // The server now holds the new code, and logging in with it reaches the home screen.
        assertEquals("4321", user("1").get("code").getAsString());
        assertTrue(logIn("ravi", "4321") instanceof Homapage);
    }

    @Test
    public void changePasswordRefusesMissingAndUnequalCodesAndNoServer() throws Exception {
        logIn("ravi", "1234");
        // The screen is built directly after login, not opened from the menu.
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        View proceed = screen.findViewById(R.id.btnProceed);
        proceed.performClick();
        assertEquals("Please enter your new password", ShadowToast.getTextOfLatestToast());
        ((OtpView) screen.findViewById(R.id.new_otp)).setText("4321");
        proceed.performClick();
        assertEquals("Please enter your confirm password", ShadowToast.getTextOfLatestToast());
        ((OtpView) screen.findViewById(R.id.confirm_otp)).setText("4322");
        proceed.performClick();
        // Unlike the missing-field toasts, the mismatch message is awaited.
        waitForToast("New and confirm password do not match");
        tapWhileServerDown(proceed);
        assertFalse(screen.isFinishing());
        // After all refusals, including the server-down tap, the stored code is unchanged.
        assertEquals("1234", user("1").get("code").getAsString());
    }

    @Test
    public void startUpRunsKoinAndOfflineScreensSendNothing() throws Exception {
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network the ConnectivityManager reports is replaced with a disconnected one, so the
        // app sees no connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ViewGroup root = splash.findViewById(R.id.relMain);
        // The banner is taken as the last child of the splash's root layout.
        TextView banner = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Connectivity problem. Please check your internet connection.", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Sleeping 2.2 s of real time and then draining the main looper lets delayed work posted
        // by the splash run. The splash is still open afterwards.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText("ravi");
        ((OtpView) login.findViewById(R.id.otp_view)).setText("1234");
        login.findViewById(R.id.btnProceed).performClick();
        // Same wait-and-drain as above. Offline, the login neither finishes nor stores a user id.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(Utility.getDefaults(Constant.USER_ID, login));
    }

    @Test
    public void favouritesStoreKeepsOneEntryPerCategoryInOneSharedMap() {
        Gson gson = new Gson();
        Category first = gson.fromJson("{\"cat_id\":\"7\"}", Category.class);
        Category again = gson.fromJson("{\"cat_id\":\"7\"}", Category.class);
        Category other = gson.fromJson("{\"cat_id\":\"8\"}", Category.class);
        DataStore store = DataStore.getInstance();
        // Two categories with cat_id 7 and one with 8 leave two entries, and the second 7 is found
        // by contains.
        store.addFavoriteAlertMerchant(Arrays.asList(first, again, other));
        assertEquals(2, store.getFavoriteAlertMerchant().size());
        assertTrue(store.getFavoriteAlertMerchant().contains(again));
        // After the edit method adds only other, the plain getter lists just other, so both
        // methods act on the same entries.
        store.addFavoriteAlertMerchantEdit(Collections.singletonList(other));
        assertEquals(Collections.singletonList(other), store.getFavoriteAlertMerchant());
        // Passing null empties the entries, which the edit getter then shows as an empty list.
        store.addFavoriteAlertMerchant(null);
        assertTrue(store.getFavoriteAlertMerchantEdit().isEmpty());
    }

    /**
     * Walks the server's users array and compares ids as strings, so edits to the returned object
     * change the server data. An unknown id throws AssertionError, which fails the test.
     */
    private JsonObject user(String id) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

}
