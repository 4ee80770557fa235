package com.melvomex.capture;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.honeywell.aidc.BarcodeReadEvent;
import com.melvomex.capture.webmethod.RestCallManager;
import com.mukesh.OtpView;

import org.junit.After;
import org.junit.Before;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.YardServer;

/**
 * Starts the stub server in-process for each test and points the app at it.
 */
public abstract class AppTestBase {
    protected static final String FAILED = "Some problem during fetching data. Please try again.";
    protected YardServer server;

    @Before
    public void startServer() throws Exception {
        server = YardServer.start(0);
        RestCallManager.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Runs the main looper until the condition holds (AsyncTask work runs on real threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the button while the server can't be reached, waits for the failure toast, then reconnects. */
    protected void tapWhileServerDown(View button) throws InterruptedException {
        RestCallManager.BASE_URL = "http://127.0.0.1:1/";
        button.performClick();
        waitForToast(FAILED);
        RestCallManager.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    /**
     * Logs in through the Login screen as a person would and returns the screen it opens, with
     * the stored profile and lists that the login leaves.
     */
    protected static Activity logIn(String userName, String code) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText(userName);
        ((OtpView) login.findViewById(R.id.otp_view)).setText(code);
        login.findViewById(R.id.btnProceed).performClick();
        waitFor(login::isFinishing);
        return started(login);
    }

    /** The screen that the given one started last, created and resumed. */
    protected static Activity started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the home menu tile at the position and returns the screen it opens. */
    protected static Activity openTile(Activity home, int position) {
        RecyclerView tiles = home.findViewById(R.id.dataList);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        return started(home);
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but started " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** A read of the hand-held reader, as the device delivers it. */
    protected static void read(String data) {
        Homapage.getBarcodeObject().deliver(new BarcodeReadEvent(data, "j", "]C0"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a camera scan button and hands back the code read, or a cancelled scan for null. */
    protected static void camera(Activity screen, int button, String code) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        if (capture == null || capture.requestCode != IntentIntegrator.REQUEST_CODE) {
            throw new AssertionError("no camera scan started");
        }
        Intent result = new Intent();
        if (code != null) {
            result.putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        }
        shadowOf(screen).receiveResult(capture.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** Runs the screen's location steps as Play services would on connecting. */
    protected static void locate(Activity screen) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((GoogleApiClient.ConnectionCallbacks) screen).onConnected(null);
    }

    /** Runs them on a first start instead: the screen asks for location, and the user grants it. */
    protected static void locateAfterPrompt(Activity screen) {
        ((GoogleApiClient.ConnectionCallbacks) screen).onConnected(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Picks the item at the position in a dropdown. */
    protected static void pick(Activity screen, int dropdown, int position) {
        ((AutoCompleteTextView) screen.findViewById(dropdown)).getOnItemClickListener().onItemClick(null, null, position, position);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog showing now, once it shows. */
    protected static AlertDialog dialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() throws InterruptedException {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the positive button of the dialog showing now. */
    protected static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
