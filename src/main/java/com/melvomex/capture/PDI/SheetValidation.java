/*
 * Collects barcode scans for one sheet (a pallet sticker, two WIP stickers and three FG stickers)
 * and posts them with the device location to a validation service. On each resume a Google API
 * client is built, and its connection callback checks location permission and then the GPS
 * setting. That check either sends the user to the location settings or starts fused location
 * updates that keep the latest fix in two string fields. Each scan button records a field number
 * in scan_type before the scanner opens, and the scan result is written to the field that number
 * names. Save checks the required fields, builds a map and hands it to an inner AsyncTask, which
 * calls RestCallManager off the main thread and reports the reply. The distribution checkbox
 * switches between modes "T" and "D", which decide the fields shown, required and sent.
 */
package com.melvomex.capture.PDI;

import android.Manifest.permission;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvomex.capture.CaptureActivityPortrait;
import com.melvomex.capture.GPSTracker;
import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from all eight buttons and the Google API client's connection callbacks, so the
 * location chain and the scan flow both start from methods in this class.
 */
public class SheetValidation extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * System broadcast sent when location providers are turned on or off; gpsLocationReceiver
     * matches it to restart the screen.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    private static final String TAG = SheetValidation.class.getSimpleName();
    /**
     * Request codes that tell the camera answer from the location answer in
     * onRequestPermissionsResult.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;

    /**
     * Filled from preferences in onCreate; checkGPSSetting reads only the first entry's
     * gps_enabled flag.
     */
    List<PlantMaster> plantArray = new ArrayList<>();

    private GoogleApiClient mGoogleApiClient;
    AlertDialog gpsDailog;

    //scanning vars
    private String codeContent, codeFormat;
    Context mContext;
    LinearLayout llPalletSticker, llWipSticker, llFGSticker;
    RelativeLayout rlWIP2, rlFG3;
    Button btnScanPallet, btnScanWIP1, btnScanWIP2, btnScanFG1, btnScanFG2, btnScanFG3, btnSave, btnCancel;
    TextInputEditText txtPalletSticker, txtWipSticker1, txtWipSticker2, txtFGSticker1, txtFGSticker2, txtFGSticker3;
    CheckBox chkDistribution;
    ProgressDialog pDialogForLocation;
    SharedPreferences mPrefs;

    /**
     * is_distribution is "T" while the checkbox is unchecked and "D" when it is checked; it is
     * sent as "type" and decides which stickers checkValidation requires and onClick posts.
     */
    String loc_id = "", batch_no = "", batch_log = "", is_distribution = "T";
    /**
     * These are null until the first location fix arrives, or until checkGPSSetting sets both to
     * "0.0" because the plant's GPS flag is not "1"; onClick sends whatever they hold at save
     * time.
     */
    String user_latitude, user_longitude;

    /**
     * Values 1 to 6 select the pallet, WIP1, WIP2, FG1, FG2 and FG3 field. The value set in
     * onClick is still in place when the scan result or the camera permission answer comes back.
     */
    int scan_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_validation);

        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sheet Validation");

        // The plant list is stored as JSON under Constant.PLANT_LIST, and the TypeToken gives Gson
        // the generic List<PlantMaster> type that a plain class literal cannot express.
        Gson gson = new Gson();
        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {
        }.getType());


        txtPalletSticker = findViewById(R.id.txtPalletSticker);
        txtWipSticker1 = findViewById(R.id.txtWipSticker1);
        txtWipSticker2 = findViewById(R.id.txtWipSticker2);
        txtFGSticker1 = findViewById(R.id.txtFGSticker1);
        txtFGSticker2 = findViewById(R.id.txtFGSticker2);
        txtFGSticker3 = findViewById(R.id.txtFGSticker3);

        btnScanPallet = findViewById(R.id.btnScanPallet);
        btnScanWIP1 = findViewById(R.id.btnScanWIP1);
        btnScanWIP2 = findViewById(R.id.btnScanWIP2);
        btnScanFG1 = findViewById(R.id.btnScanFG1);
        btnScanFG2 = findViewById(R.id.btnScanFG2);
        btnScanFG3 = findViewById(R.id.btnScanFG3);


        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);
        llPalletSticker = findViewById(R.id.llPalletSticker);
        llWipSticker = findViewById(R.id.llWipSticker);
        llFGSticker = findViewById(R.id.llFGSticker);

        rlWIP2 = findViewById(R.id.rlWIP2);
        rlFG3 = findViewById(R.id.rlFG3);
        chkDistribution = findViewById(R.id.chkDistribution);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        btnScanPallet.setOnClickListener(this);
        btnScanWIP1.setOnClickListener(this);
        btnScanWIP2.setOnClickListener(this);
        btnScanFG1.setOnClickListener(this);
        btnScanFG2.setOnClickListener(this);
        btnScanFG3.setOnClickListener(this);


        txtPalletSticker.setTextColor(getResources().getColor(android.R.color.black));

        // Checking the box hides the pallet block, the second WIP row and the third FG row.
        // checkValidation and onClick leave those three out in "D" mode. Text already scanned into
        // the hidden fields stays there, but it is not posted.
        chkDistribution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_distribution = "D";
                    llPalletSticker.setVisibility(View.GONE);
                    rlWIP2.setVisibility(View.GONE);
                    rlFG3.setVisibility(View.GONE);
                } else {
                    is_distribution = "T";
                    llPalletSticker.setVisibility(View.VISIBLE);
                    rlWIP2.setVisibility(View.VISIBLE);
                    rlFG3.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        initGoogleAPIClient();

        // connect() returns before the connection completes, and the callback runs later on the
        // main thread. This dialog therefore exists before checkGPSSetting can show it. One already
        // shown by a permission answer or by the return from settings is closed first, as the new
        // client runs the checks again.
        if (pDialogForLocation != null) pDialogForLocation.dismiss();
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        // Any change to the location providers while this screen is resumed reaches
        // gpsLocationReceiver, which restarts the activity.
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    //------------------------------------------ Code For Location Update Start From Here ---------------------------------------------------------
    private void initGoogleAPIClient() {
        // A new client is built on every resume. Its onConnected callback starts the permission
        // and GPS check, so that check repeats each time the screen comes back. The client it
        // replaces is let go first, with its location updates.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        // The client requests only the location API and reports back to this activity. onConnected
        // continues the chain, and onConnectionFailed only logs.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Runs on the main thread once connect() completes and is the only place that starts the
     * permission and GPS check after a resume.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Google Api Client Connected");

        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google Connection Suspended");
    }

    /**
     * A failed connection is only logged. No permission check or location request follows, so the
     * coordinates keep their previous values.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Connection Failed:" + connectionResult.getErrorMessage());
    }

    /**
     * On API 23 and above, the request is made only when neither fine nor coarse location is
     * granted, because either one is enough to continue. Below API 23, permissions are granted at
     * install, so the method goes straight to the GPS check.
     */
    public void checkLocationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                checkGPSSetting();
            }
        } else {
            checkGPSSetting();
        }
    }

    /**
     * Asks for fine and coarse location together. The answer arrives in onRequestPermissionsResult
     * under ACCESS_FINE_LOCATION_INTENT_ID.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    /**
     * Finishes this instance and starts a new one with the same intent. The new instance goes
     * through onCreate and onResume again, so the location chain reruns and any scanned text in
     * the fields is not carried over.
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //If Action is Location, restart the screen
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                finish();
                Intent i = getIntent();
                startActivity(i);
            }
        }
    };

    /**
     * Location is needed only when the first plant's gps_enabled flag is "1". In that case, if
     * GPSTracker reports no location, a dialog that cannot be cancelled offers only the settings
     * screen, and returning from it calls this method again. The user therefore returns to the
     * dialog until location is turned on. Any other flag value fixes both coordinates at "0.0"
     * without asking.
     */
    private void checkGPSSetting() {
        if (plantArray.get(0).gps_enabled.equalsIgnoreCase("1")) {

            GPSTracker gps = new GPSTracker(mContext);
            // check if GPS enabled
            if (!gps.canGetLocation()) {

                // Build an alert dialog here.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("Warning!!!");
                builder1.setMessage(R.string.gps_enable);
                builder1.setCancelable(false);
                builder1.setPositiveButton("Go to Settings",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Request code 400 routes the return from the settings screen
                                // through onActivityResult back to checkGPSSetting.
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                            }
                        });
                // create and show the alert dialog
                gpsDailog = builder1.create();
                builder1.show();

            } else {
                // The progress dialog cannot be cancelled, so it blocks the screen until the first
                // fix reaches onLocationChanged.
                pDialogForLocation.show();
                startLocationUpdate();
            }
        } else {
            user_latitude = "0.0";
            user_longitude = "0.0";
        }
    }

    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");

        // Asks for a high-accuracy fix about every 5 s and accepts updates as often as every 2.5
        // s. The listener overwrites the coordinates with each fix until the client is
        // disconnected on the next resume or in onDestroy, so a save sends the latest fix. For
        // example, a latitude of 19.0760 is stored by String.valueOf as "19.076".
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(2500)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                    pDialogForLocation.dismiss();
                    user_latitude = String.valueOf(location.getLatitude());
                    user_longitude = String.valueOf(location.getLongitude());
                }
            });
        } catch (SecurityException exception) {
            Log.d(TAG, exception.getMessage());
            // Without permission no fix will come to close the dialog.
            pDialogForLocation.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsLocationReceiver != null) {
            unregisterReceiver(gpsLocationReceiver);
        }
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();

    }

    /**
     * Buttons are matched by identity. For Save, checkValidation runs only after the internet
     * check passes, because && short-circuits, so an offline device gets no field messages.
     */
    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            if (Utility.checkInternetConnection(mContext) && checkValidation()) {

                batch_no = txtPalletSticker.getText().toString().trim();
                HashMap<String, String> postData = new HashMap<>();
                // User, plant and device type come from stored defaults through Utility, and
                // deviceID is the platform's ANDROID_ID for this app and user.
                postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                postData.put("type", is_distribution);
                // In "D" mode the pallet_sticker, wip2 and fg3 keys are left out of the map
                // entirely rather than sent empty.
                if (is_distribution.equalsIgnoreCase("T")) {
                    postData.put("pallet_sticker", txtPalletSticker.getText().toString().trim());
                    postData.put("wip2", txtWipSticker2.getText().toString().trim());
                    postData.put("fg3", txtFGSticker3.getText().toString().trim());
                }
                postData.put("wip1", txtWipSticker1.getText().toString().trim());
                postData.put("fg1", txtFGSticker1.getText().toString().trim());
                postData.put("fg2", txtFGSticker2.getText().toString().trim());
                postData.put("latitude", user_latitude);
                postData.put("longitude", user_longitude);
                postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                postData.put("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                // Each save creates a new task, because an AsyncTask instance can run only once.
                new SheetValidationAsyncTask(postData).execute();
            }
        }

        if (view == btnCancel) {
            finish();
        }

        if (view == btnScanPallet) {
            scan_type = 1;
            commonOpenCamera();
        }
        if (view == btnScanWIP1) {
            scan_type = 2;
            commonOpenCamera();
        }
        if (view == btnScanWIP2) {
            scan_type = 3;
            commonOpenCamera();
        }
        if (view == btnScanFG1) {
            scan_type = 4;
            commonOpenCamera();
        }
        if (view == btnScanFG2) {
            scan_type = 5;
            commonOpenCamera();
        }
        if (view == btnScanFG3) {
            scan_type = 6;
            commonOpenCamera();
        }
    }

    /**
     * When camera permission is missing on API 23 and above, the scanner is not opened here.
     * onRequestPermissionsResult opens it after a grant, using the scan_type set just before.
     */
    public void commonOpenCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                openCamera(scan_type);
            }
        } else
            openCamera(scan_type);
    }

    /**
     * Checks the fields in screen order and stops at the first one that is empty after trimming,
     * so the user sees one message at a time. For example, in "D" mode with WIP1 and FG2 both
     * empty, only "Please scan WIP Sticker 1" appears and the method returns false. A field
     * holding only spaces counts as empty.
     */
    public boolean checkValidation() {
        if (is_distribution.equalsIgnoreCase("T")) {
            if (txtPalletSticker.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan Pallet Sticker", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtWipSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan WIP Sticker 1", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtWipSticker2.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan WIP Sticker 2", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtFGSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 1", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtFGSticker2.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 2", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtFGSticker3.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 3", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            if (txtWipSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan WIP Sticker 1", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtFGSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 1", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtFGSticker2.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 2", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    //product qr code mode
    public void openCamera(int scantype) {
        // Configures the ZXing scanner for the first camera, locks the orientation, turns on the
        // beep and uses the portrait capture activity. The result comes back through
        // onActivityResult.
        scan_type = scantype;
        //qr scan
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    //retrieve scan result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 400 is the return from the location settings screen. Every other code is
        // tried as a scan result, and parseActivityResult returns null for codes that
        // IntentIntegrator did not issue, which shows "No scan data received!".
        if (requestCode == 400) {
            checkGPSSetting();
        } else {
            //retrieve scan result
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanningResult != null) {
                //we have a result
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();

                // Null contents mean the scanner was closed without reading a code. A scan_type
                // outside 1 to 6 writes nothing.
                if (codeContent == null) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Scan cancelled!", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    switch (scan_type) {
                        case 1:
                            txtPalletSticker.setText(codeContent);
                            break;
                        case 2:
                            txtWipSticker1.setText(codeContent);
                            break;
                        case 3:
                            txtWipSticker2.setText(codeContent);
                            break;
                        case 4:
                            txtFGSticker1.setText(codeContent);
                            break;
                        case 5:
                            txtFGSticker2.setText(codeContent);
                            break;
                        case 6:
                            txtFGSticker3.setText(codeContent);
                            break;
                    }
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "No scan data received!", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. For location, that entry is fine location,
        // because both permissions are requested in that order.
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(scan_type);
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;

            case ACCESS_FINE_LOCATION_INTENT_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Records the answer as "1" or "0" under "permission" in the shared defaults.
                    Utility.setDefaults("permission", "1", mContext);

                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        // If no client exists yet, one is built before the GPS check.
                        checkGPSSetting();
                    } else
                        checkGPSSetting();

                } else {
                    Utility.setDefaults("permission", "0", mContext);
                    Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    // The GPS check also runs after a denial. With the plant flag at "1",
                    // startLocationUpdate then meets a SecurityException and closes its dialog.
                    // With any other flag, both coordinates become "0.0".
                    checkGPSSetting();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes the screen, as Cancel does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-static inner class, so it can use the activity's mContext and sticker fields.
     * onPreExecute and onPostExecute run on the main thread, and the server call runs in
     * doInBackground. It is started with no arguments, so params is not used.
     */
    public class SheetValidationAsyncTask extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pDialog;
        Context mContex;
        HashMap<String, String> postData;
        JSONObject response;

        /**
         * onClick always passes a newly built, non-null map. The task keeps the activity context
         * for its progress dialog.
         */
        public SheetValidationAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on a background thread. A null reply becomes the generic "Some problem during
            // fetching data" toast in onPostExecute.
            response = RestCallManager.getInstance().ValidateSheet(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // A reply lacking "status" or "message" throws JSONException. That exception
                    // is only logged, so no dialog follows the progress dialog. A refusal shows
                    // the server's message and keeps the stickers for another try.
                    Boolean status = result.getBoolean("status");
                    if (!status) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The success dialog can be cancelled. Pressing back closes it without
                    // clearing the fields, while OK clears all six fields, hidden ones included,
                    // and puts focus on the pallet field for the next sheet.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    txtPalletSticker.getText().clear();
                                    txtWipSticker1.getText().clear();
                                    txtWipSticker2.getText().clear();
                                    txtFGSticker1.getText().clear();
                                    txtFGSticker2.getText().clear();
                                    txtFGSticker3.getText().clear();

                                    txtPalletSticker.requestFocus();

                                    dialog.dismiss();


                                }
                            });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built and shown on the main thread before doInBackground starts. onPostExecute
            // dismisses it and drops the reference.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }
}
