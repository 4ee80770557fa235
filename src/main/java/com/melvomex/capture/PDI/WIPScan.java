/*
 * Collects three barcode scans (a WIP sticker and two stickers) with the ZXing camera scanner and
 * posts them for validation, along with the user and plant ids, the device id and a location fix.
 * Each resume builds a Google API client. Its connection callback runs the permission check, then
 * the GPS check, which either sends the user to location settings or shows a progress dialog until
 * the fused provider delivers coordinates. Each scan button stores a scan_type, and the scan
 * result is routed by it into one of the three fields. Save checks the fields and runs an
 * AsyncTask that calls the REST manager and shows the server's answer.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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
 * The activity itself is the click listener for all buttons and the connection and failure
 * callback for the Google API client, so those events all arrive at methods of this class.
 */
public class WIPScan extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = WIPScan.class.getSimpleName();
    /**
     * Request codes keep the two permission answers apart in onRequestPermissionsResult; return
     * from location settings uses the literal 400 instead.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    /**
     * Broadcast sent when location providers change; gpsLocationReceiver listens for it and
     * restarts the activity.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    Context mContext;
    Button btnScanWIP1, btnScanFG1, btnScanFG2, btnCancel, btnSave;
    SharedPreferences mPrefs;
    TextInputEditText txtWipSticker1, txtSticker1, txtSticker2;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled from preferences in onCreate; checkGPSSetting reads only the gps_enabled flag of
     * element 0.
     */
    List<PlantMaster> plantArray = new ArrayList<>();
    /**
     * Null until a location fix arrives or GPS use is off for the plant, which sets both to "0.0";
     * they are posted exactly as held.
     */
    String user_latitude, user_longitude;
    AlertDialog gpsDailog;
    ProgressDialog pDialogForLocation;
    String loc_id = "", batch_no = "", batch_log = "", is_distribution = "0";
    /**
     * Set to 1, 2 or 3 by the scan buttons before the scanner opens and read when the result
     * returns, so it must survive a camera permission round trip.
     */
    int scan_type = 0;
    /**
     * Hold the content and format name of the most recent scan result.
     */
    private String codeContent, codeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wip_scan);
        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("WIP Scan");

        Gson gson = new Gson();
        // The plant list is stored as a JSON string, and the TypeToken lets Gson build a generic
        // List<PlantMaster> from it.
        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {
        }.getType());
        txtWipSticker1 = (TextInputEditText) findViewById(R.id.txtWipSticker1);
        txtSticker1 = (TextInputEditText) findViewById(R.id.txtSticker1);
        txtSticker2 = (TextInputEditText) findViewById(R.id.txtSticker2);
        btnScanWIP1 = (Button) findViewById(R.id.btnScanWIP1);
        btnScanFG1 = (Button) findViewById(R.id.btnScanFG1);
        btnScanFG2 = (Button) findViewById(R.id.btnScanFG2);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // All five buttons share one listener; onClick tells them apart by comparing the view
        // reference.
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnScanWIP1.setOnClickListener(this);
        btnScanFG1.setOnClickListener(this);
        btnScanFG2.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // connect() is asynchronous, and its success runs onConnected, so the permission and GPS
        // checks run again on every resume.
        initGoogleAPIClient();//Init Google API Client
        // The dialog is recreated on each resume and shown while waiting for the first location
        // fix. One already shown by a permission answer or by the return from settings is closed
        // first, as the new client runs the checks again.
        if (pDialogForLocation != null) pDialogForLocation.dismiss();
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        // Registered on each resume and unregistered only in onDestroy.
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    /**
     * Builds a client with only the location API and this activity as both callback listeners.
     * Connecting reports back through onConnected or onConnectionFailed, and the client is later
     * passed to requestLocationUpdates.
     */
    private void initGoogleAPIClient() {
        // The client of the last resume is let go, with its location updates, before it is
        // replaced.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Entry point of the location flow: a permission check, then the GPS check.
        Log.d(TAG, "Google Api Client Connected");
        //Request Location Permission
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google Connection Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Connection Failed:" + connectionResult.getErrorMessage());
    }

    /**
     * From API 23 on, the request is made only when neither fine nor coarse location is granted,
     * so either one is enough to go on to the GPS check. Below API 23 permissions come with the
     * install, so the code goes straight to that check.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestLocationPermission();
            } else
                checkGPSSetting();
        } else
            checkGPSSetting();
    }

    private void requestLocationPermission() {
        // Either branch asks for fine and coarse together under ACCESS_FINE_LOCATION_INTENT_ID;
        // the answer comes in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    private void checkGPSSetting() {
        // The plant flag is compared case-insensitively to "1". With any other value no fix is
        // sought and the coordinates become "0.0", so the post still carries values.
        if (plantArray.get(0).gps_enabled.equalsIgnoreCase("1")) {
            //Check whether GPS tracking is enabled//
            GPSTracker objGPS = new GPSTracker(mContext);
            // When GPSTracker reports that no location can be had, a non-cancelable dialog sends
            // the user to system location settings. Returning from there arrives in
            // onActivityResult with code 400, which runs this check again.
            if (!objGPS.canGetLocation()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Warning!!!");
                builder.setMessage(R.string.gps_enable);
                builder.setCancelable(false);
                builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                    }
                });
                gpsDailog = builder.create();
                builder.show();
            } else {
                // The non-cancelable progress dialog blocks input until the first fix closes it in
                // onLocationChanged.
                pDialogForLocation.show();
                startLocationUpdate();
            }
        } else {
            this.user_latitude = "0.0";
            this.user_longitude = "0.0";
        }
    }

    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");
        // Updates come every 5000 ms, or as often as every 2500 ms, at high accuracy. They keep
        // arriving after the first fix, each one overwriting the coordinates, until the client is
        // disconnected.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(2500)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // requestLocationUpdates throws SecurityException when location permission is not held; it
        // is logged and the dialog closed, as no fix will come.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                    pDialogForLocation.dismiss();
                    // Coordinates are kept as decimal strings; a latitude of 19.07 becomes
                    // "19.07".
                    user_latitude = String.valueOf(location.getLatitude());
                    user_longitude = String.valueOf(location.getLongitude());
                }
            });
        } catch (SecurityException se) {
            Log.d(TAG, se.getMessage());
            pDialogForLocation.dismiss();
        }
    }

    /**
     * A change of location providers, such as GPS being switched on or off, finishes the activity
     * and starts it again with the same intent. The whole flow then reruns from onCreate and the
     * scanned fields start empty.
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
    protected void onDestroy() {
        // Unregistering the receiver and disconnecting the client here also ends the location
        // updates tied to that client.
        super.onDestroy();
        if (gpsLocationReceiver != null)
            unregisterReceiver(gpsLocationReceiver);
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(View view) {
        // A save goes ahead only when Utility.checkInternetConnection returns true and
        // checkValidation finds all three fields filled.
        if (view == btnSave) {
            if (Utility.checkInternetConnection(mContext)) {
                if (checkValidation()) {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    // The user and plant ids come from values saved through Utility. The keys, and
                    // the fixed values "wip" and "T", form the request the validation call
                    // receives.
                    postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    postData.put("wip1", txtWipSticker1.getText().toString().trim());
                    postData.put("h1", txtSticker1.getText().toString().trim());
                    postData.put("h2", txtSticker2.getText().toString().trim());
                    postData.put("latitude", this.user_latitude);
                    postData.put("longitude", this.user_longitude);
                    postData.put("scan", "wip");
                    postData.put("type", "T");
                    postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                    // The device is identified by its ANDROID_ID secure setting.
                    postData.put("deviceID", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
                    // The network call runs on the task's worker thread; results come back on the
                    // UI thread in onPostExecute.
                    new ValidateWIPCoilAsyncTask(postData).execute();
                }
            }
        }
        if (view == btnCancel) {
            finish();
        }
        if (view == btnScanWIP1) {
            // Scan type 1 routes the result into txtWipSticker1, 2 into txtSticker1 and 3 into
            // txtSticker2.
            scan_type = 1;
            commonOpenCamera();
        }
        if (view == btnScanFG1) {
            scan_type = 2;
            commonOpenCamera();
        }
        if (view == btnScanFG2) {
            scan_type = 3;
            commonOpenCamera();
        }
    }

    /**
     * From API 23 on, a missing CAMERA permission is requested first. A grant then opens the
     * scanner from onRequestPermissionsResult, using the scan_type stored before the request.
     */
    public void commonOpenCamera() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                openCamera(scan_type);
            }
        } else {
            openCamera(scan_type);
        }
    }
    /**
     * Fields are checked in screen order and only the first empty one is reported. Because of
     * trim, a field holding only spaces counts as empty.
     */
    public boolean checkValidation() {
        if (txtWipSticker1.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan WIP Sticker", Toast.LENGTH_LONG).show();
            return false;
        } else if (txtSticker1.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan Sticker 1", Toast.LENGTH_LONG).show();
            return false;
        } else if (txtSticker2.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan Sticker 2", Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }

    /**
     * Sets up the ZXing scanner with the portrait capture activity, camera 0, locked orientation
     * and a beep on success. The result comes back through onActivityResult.
     */
    public void openCamera(int scan_type) {
        this.scan_type = scan_type;
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setPrompt("Scan a barcode");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setOrientationLocked(true);
        scanIntegrator.setBeepEnabled(true);
        scanIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
        scanIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 400 marks the return from location settings, so the GPS check runs again with the
        // possibly changed setting.
        if (requestCode == 400) {
            checkGPSSetting();
        } else {
            // parseActivityResult returns null when the request code is not the scanner's, and
            // null contents means the user left the scanner without a scan.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();
                if (codeContent != null) {
                    // Any scan_type other than 1, 2 or 3 leaves every field unchanged.
                    switch (scan_type) {
                        case 1:
                            txtWipSticker1.setText(codeContent);
                            break;
                        case 2:
                            txtSticker1.setText(codeContent);
                            break;
                        case 3:
                            txtSticker2.setText(codeContent);
                            break;
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Scan cancelled!", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //We have 2 permission request
            case ACCESS_FINE_LOCATION_INTENT_ID:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission Granted
                    Utility.setDefaults("permission", "1", mContext);
                    // mGoogleApiClient is built in onResume, so it is null only before the first.
                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        checkGPSSetting();
                    } else
                        checkGPSSetting();
                } else {
                    //Permission Denied
                    Utility.setDefaults("permission", "0", mContext);
                    Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    // Denial still runs the GPS check. With the plant flag at "1" and GPS on,
                    // requestLocationUpdates then throws SecurityException, which
                    // startLocationUpdate catches before closing the dialog.
                    checkGPSSetting();
                }
                break;
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reuses the scan_type stored by the button press that triggered the
                    // permission request.
                    openCamera(scan_type);
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes the activity, like Cancel.
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs in three steps: a progress dialog is shown before the call, ValidateSaddleCoils runs
     * off the UI thread, and the progress is closed and the outcome shown after it. The urls
     * varargs are not read.
     */
    public class ValidateWIPCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {
        JSONObject response;
        ProgressDialog pDialog;
        HashMap<String, String> postData;
        Context mContex;

        public ValidateWIPCoilAsyncTask(HashMap<String, String> postData) {
            // The fields are set only for a non-null map.
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            // A null return is taken as a failed call and handled in onPostExecute.
            response = RestCallManager.getInstance().ValidateSaddleCoils(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The progress dialog closes before the result is inspected, so it goes away on every
            // outcome.
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                //on getting null show user
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                //If we get data that time show data
                try {
                    // A refusal shows the server's message and keeps the stickers for another
                    // try; any other parsed response gets the success dialog. A missing "status"
                    // or "message" key throws JSONException, and then only the stack trace is
                    // printed and no dialog appears.
                    if (!result.getBoolean("status")) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Back or an outside touch can close this cancelable dialog, and then the
                    // fields keep their values; only OK clears them.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing all three fields and focusing the first gets the screen
                            // ready for the next set of scans.
                            txtWipSticker1.getText().clear();
                            txtSticker1.getText().clear();
                            txtSticker2.getText().clear();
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

        //If Async class fetch data then we will show progress bar to user
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity context captured in the constructor.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }
}
