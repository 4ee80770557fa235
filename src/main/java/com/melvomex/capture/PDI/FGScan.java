/*
 * Collects barcode scans for one WIP sticker and three FG stickers, or for the three FG stickers
 * alone when the distribution box is ticked, records the device location, and posts them to the
 * server for validation. Location work starts in onResume, which connects a Google API client;
 * onConnected runs checkLocationPermission, which leads to checkGPSSetting and then either a
 * settings dialog or location updates that fill user_latitude and user_longitude. Each scan button
 * stores a target in scan_type before the scanner opens, and onActivityResult routes the scanned
 * text to that field. Save validates the fields and hands a post map to ValidateFGCoilAsyncTask,
 * which clears the fields when the user confirms success.
 */
package com.melvomex.capture.PDI;

import android.Manifest;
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
import android.widget.Toast;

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

public class FGScan extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = FGScan.class.getSimpleName();
    /**
     * Request code for the location permission pair, matched again in onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    /**
     * Providers-changed broadcast, sent when location providers such as GPS are switched on or
     * off.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult to resume the
     * pending scan.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Filled from preferences in onCreate; checkGPSSetting reads only index 0, so the list needs
     * at least one entry.
     */
    List<PlantMaster> plantArray = new ArrayList<>();
    TextInputEditText txtWipSticker1, txtFGSticker1, txtFGSticker2, txtFGSticker3;
    Button btnScanWIP1, btnScanFG1, btnScanFG2, btnScanFG3, btnSave, btnCancel;
    CheckBox chkDistribution;
    LinearLayout llWipSticker, llFGSticker;
    /**
     * Set to "0.0" when the plant needs no GPS, or to each new fix by the location listener; they
     * stay null until one of these runs and are posted as they are.
     */
    String user_latitude, user_longitude;
    String loc_id = "", batch_no = "", batch_log = "";
    AlertDialog gpsDailog;
    SharedPreferences mPrefs;
    /**
     * "T" with the WIP row shown, "D" with it hidden; the checkbox sets it, and it picks the
     * validation set, whether wip1 is posted, and the posted "type".
     */
    String is_distribution = "T";
    /********
     * location
     ********/
    ProgressDialog pDialogForLocation;
    /**
     * Which field receives the next scan: 1 is WIP, 2 to 4 are FG 1 to 3. With 0 no case of the
     * switch in onActivityResult matches, so a result is dropped.
     */
    int scan_type = 0;
    private String codeFormat;
    private String codeContent;
    Context mContext;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Restarts the activity with its own intent when location providers change, so the location
     * steps run again against the new GPS state.
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                finish();
                Intent i = getIntent();
                startActivity(i);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fg_scan);
        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("FG SCAN");
        Gson gson = new Gson();
        // Plant list stored as JSON under Constant.PLANT_LIST; the TypeToken keeps the
        // List<PlantMaster> element type for Gson.
        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {
        }.getType());
        txtWipSticker1 = findViewById(R.id.txtWipSticker1);
        txtFGSticker1 = findViewById(R.id.txtFGSticker1);
        txtFGSticker2 = findViewById(R.id.txtFGSticker2);
        txtFGSticker3 = findViewById(R.id.txtFGSticker3);
        btnScanWIP1 = findViewById(R.id.btnScanWIP1);
        btnScanFG1 = findViewById(R.id.btnScanFG1);
        btnScanFG2 = findViewById(R.id.btnScanFG2);
        btnScanFG3 = findViewById(R.id.btnScanFG3);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);
        llWipSticker = findViewById(R.id.llWipSticker);
        llFGSticker = findViewById(R.id.llFGSticker);
        chkDistribution = findViewById(R.id.chkDistribution);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnScanWIP1.setOnClickListener(this);
        btnScanFG1.setOnClickListener(this);
        btnScanFG2.setOnClickListener(this);
        btnScanFG3.setOnClickListener(this);
        // Unchecked means mode "T" with the WIP row shown; checked means "D" with the WIP row
        // hidden and left out of validation and of the post.
        chkDistribution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_distribution = "D";
                    llWipSticker.setVisibility(View.GONE);
                } else {
                    is_distribution = "T";
                    llWipSticker.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initGoogleAPIClient();
        // The client connects asynchronously, so onConnected, which may show this dialog, runs
        // only after onResume has built it. One already shown by a permission answer or by the
        // return from settings is closed first, as the new client runs the checks again.
        if (pDialogForLocation != null) pDialogForLocation.dismiss();
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);
        // Registered on every resume and unregistered only in onDestroy.
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    /**
     * Built with the location API only; connect() returns at once and the result arrives through
     * onConnected or onConnectionFailed.
     */
    private void initGoogleAPIClient() {
        // The client of the last resume is let go, with its location updates, before it is
        // replaced.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Google Api Client Connected");
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google Connection Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Connection Failed:" + connectionResult.getErrorMessage());
    }

    /**
     * A request is made only when both fine and coarse location are missing; either one granted
     * goes straight to checkGPSSetting. Below Android M, permissions are granted at install, so no
     * check is needed.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestLocationPermission();
            } else {
                // Permission already granted
                checkGPSSetting();
            }
        } else {
            checkGPSSetting();
        }
    }

    private void requestLocationPermission() {
        // Both branches ask for the same pair with no rationale shown; the answer comes back
        // through onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    /**
     * Location is used only when the first plant's gps_enabled is "1", compared
     * case-insensitively. If GPSTracker reports no location source, a non-cancelable dialog opens
     * the location settings with request code 400, and onActivityResult runs this method again on
     * return. Otherwise the progress dialog blocks the screen until the first fix arrives.
     */
    private void checkGPSSetting() {
        if (plantArray.get(0).gps_enabled.equalsIgnoreCase("1")) {
            GPSTracker gps = new GPSTracker(mContext);
            if (!gps.canGetLocation()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("Warning!!!");
                builder1.setMessage(R.string.gps_enable);
                builder1.setCancelable(false);
                builder1.setPositiveButton("Go to Settings",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                            }
                        });
                gpsDailog = builder1.create();
                builder1.show();
            } else {
                pDialogForLocation.show();
                startLocationUpdate();
            }
        } else {
            // Plants without GPS post fixed zero coordinates and never start location updates.
            user_latitude = "0.0";
            user_longitude = "0.0";
        }
    }

    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");
        // Asks for a high-accuracy fix about every 5 seconds, accepting updates as often as every
        // 2.5 seconds.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000L)//5 seconds
                .setFastestInterval(2500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                            pDialogForLocation.dismiss();
                            user_latitude = String.valueOf(location.getLatitude());
                            user_longitude = String.valueOf(location.getLongitude());
                        }
                    }
            );
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
            // Without permission no fix will come to close the dialog.
            pDialogForLocation.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        // Location updates end with the client disconnect here, since they were requested on that
        // client.
        super.onDestroy();
        if (gpsLocationReceiver != null)
            unregisterReceiver(gpsLocationReceiver);
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(View v) {
        // Saving needs an internet connection and passing checkValidation; otherwise nothing is
        // sent.
        if (v == btnSave) {
            if (Utility.checkInternetConnection(mContext)) {
                if (checkValidation()) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    postData.put("type", is_distribution);
                    postData.put("scan", "fg");
                    // The WIP sticker is posted only in transfer mode "T"; in mode "D" the key
                    // wip1 is left out.
                    if (is_distribution.equalsIgnoreCase("T"))
                        postData.put("wip1", txtWipSticker1.getText().toString().trim());
                    postData.put("fg1", txtFGSticker1.getText().toString().trim());
                    postData.put("fg2", txtFGSticker2.getText().toString().trim());
                    postData.put("fg3", txtFGSticker3.getText().toString().trim());
                    postData.put("latitude", user_latitude);
                    postData.put("longitude", user_longitude);
                    postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                    // ANDROID_ID identifies the device, next to the stored device type.
                    postData.put("deviceID", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                    new ValidateFGCoilAsyncTask(postData).execute();
                }
            }
        }
        if (v == btnCancel) {
            finish();
        }
        // Each scan button sets scan_type before commonOpenCamera, so that a camera permission
        // granted later still knows which field to fill.
        if (v == btnScanWIP1) {
            scan_type = 1;
            commonOpenCamera();
        }
        if (v == btnScanFG1) {
            scan_type = 2;
            commonOpenCamera();
        }
        if (v == btnScanFG2) {
            scan_type = 3;
            commonOpenCamera();
        }
        if (v == btnScanFG3) {
            scan_type = 4;
            commonOpenCamera();
        }
    }

    /**
     * Without the camera permission it only asks; onRequestPermissionsResult then calls openCamera
     * with the stored scan_type if it is granted.
     */
    public void commonOpenCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] permission = {Manifest.permission.CAMERA};
                requestPermissions(permission, MY_CAMERA_REQUEST_CODE);
            } else {
                openCamera(scan_type);
            }
        } else {
            openCamera(scan_type);
        }
    }

    /**
     * Checks fields in screen order and stops at the first empty one with a toast naming it.
     * Values are trimmed, so a field with only spaces counts as empty. Example: in mode "D" with
     * FG 1 filled and FG 2 blank, the WIP field is skipped and "Please scan FG Sticker 2" is
     * shown.
     */
    public boolean checkValidation() {
        if (is_distribution.equalsIgnoreCase("T")) {
            if (txtWipSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan WIP Sticker", Toast.LENGTH_LONG).show();
                return false;
            }
            else if (txtFGSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 1", Toast.LENGTH_LONG).show();
                return false;
            }
            else if (txtFGSticker2.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 2", Toast.LENGTH_LONG).show();
                return false;
            }
            else if (txtFGSticker3.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 3", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            if (txtFGSticker1.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 1", Toast.LENGTH_LONG).show();
                return false;
            }
            else if (txtFGSticker2.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 2", Toast.LENGTH_LONG).show();
                return false;
            }
            else if (txtFGSticker3.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please scan FG Sticker 3", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;

    }

    /**
     * Starts a ZXing scan in the portrait capture activity with camera 0, locked orientation and a
     * beep; the result returns through onActivityResult.
     */
    public void openCamera(int scanType) {
        scan_type = scanType;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);  // Use a specific camera of the device
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 400 is the return from location settings, so the GPS state is checked
        // again.
        if (requestCode == 400) {
            checkGPSSetting();
        } else {
            //get the extras that are returned from the intent
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();
                // Null contents mean the scanner closed without reading a code.
                if (codeContent == null) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Scan cancelled!", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // The scanned text replaces whatever the target field held; with no matching
                    // scan_type nothing changes.
                    switch (scan_type)
                    {
                        case 1:
                            txtWipSticker1.setText(codeContent);
                            break;
                        case 2:
                            txtFGSticker1.setText(codeContent);
                            break;
                        case 3:
                            txtFGSticker2.setText(codeContent);
                            break;
                        case 4:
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
        switch (requestCode) {
            // Only the first result, for fine location, decides. The answer is stored as "1" or
            // "0" under the "permission" preference, and the GPS check runs either way.
            case ACCESS_FINE_LOCATION_INTENT_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.setDefaults("permission", "1", mContext);
                    // The client is built in onResume, so it is null only before the first
                    // initGoogleAPIClient call.
                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        checkGPSSetting();
                    } else {
                        checkGPSSetting();
                    }
                } else {
                    Utility.setDefaults("permission", "0", mContext);
                    Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    checkGPSSetting();
                }
                break;
            }

            // A grant resumes the scan the user asked for, using the scan_type stored before the
            // request.
            case MY_CAMERA_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCamera(scan_type);
                else
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Runs the validation call off the main thread while a blocking progress dialog is shown. It
     * clears the activity's fields once the user confirms a success.
     */
    public class ValidateFGCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Both fields are set only when postData is non-null; onPreExecute builds its dialog from
         * mContex.
         */
        Context mContex;
        JSONObject response;
        ProgressDialog pDialog;
        HashMap<String, String> postData;

        public ValidateFGCoilAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                this.mContex = mContext;
            }
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on a background thread; a null result is treated as failure in onPostExecute.
            response = RestCallManager.getInstance().ValidateSaddleCoils(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The blocking dialog is closed before any branch, so every outcome gives the screen
            // back to the user.
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // fails with JSONException when the response has no status. A refusal shows
                    // the server's message and keeps the stickers for another try.
                    if (!result.getBoolean("status")) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The success dialog is cancelable: closing it with back skips the OK handler
                    // and leaves the scanned values in place.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK clears all four fields and returns focus to the WIP field, ready
                            // for the next set of stickers.
                            txtWipSticker1.getText().clear();
                            txtFGSticker1.getText().clear();
                            txtFGSticker2.getText().clear();
                            txtFGSticker3.getText().clear();
                            txtWipSticker1.requestFocus();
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
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, the same as the Cancel button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
