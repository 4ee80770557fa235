/*
 * Runs a screen for moving one coil to a new saddle tier. A batch number comes from the scanner or
 * the field, and Search posts it; the first match fills the weight and location views and opens
 * the inner body. After that, each scan fills the saddle code. Get Tier then loads that saddle's
 * tiers into a dropdown, and the user picks a tier and a status. Save posts all picks, shared
 * through the activity's string fields, together with the current coordinates. Location runs as a
 * chain: client connect, permission, GPS setting, then updates, or fixed "0.0" values when the
 * plant does not use GPS.
 */
package com.melvomex.capture;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvomex.capture.adapter.StatusAdapter;
import com.melvomex.capture.adapter.TierAdapter;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.classtypes.SearchCoilMaster;
import com.melvomex.capture.classtypes.StatusMaster;
import com.melvomex.capture.classtypes.TierMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for its buttons, the location client callbacks and the
 * scanner's read and trigger events. Every callback lands here and is routed by the view or event
 * it carries.
 */
public class ShiftCoilDevice extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
    private static final String TAG = ShiftCoilDevice.class.getSimpleName();
    Button btnScan, btnSearch, btnScanSaddle, btnGetTier, btnCancel, btnSave;
    Context mContext;
    TextInputEditText txtBatchNo, txtSaddleCode, txtVehicleNo;
    ProgressDialog pDialogForLocation;
    String user_latitude;
    String user_longitude;
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    List<StatusMaster> statusArray = new ArrayList<>();
    List<PlantMaster> plantArray = new ArrayList<>();
    ArrayAdapter<StatusMaster> statusAdapter;
    ArrayAdapter<TierMaster> tierAdapter;
    SearchCoilMaster searchCoilObj;
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    AlertDialog gpsDailog;
    private GoogleApiClient mGoogleApiClient;
    AutoCompleteTextView autoComTxtTier, autoComTxtStatus;
    /**
     * loc_id, tier_primary_key and s_type are written together by a tier pick and sent on Save as
     * loc_id, s_id and s_type. An empty string means no tier has been picked yet.
     */
    String loc_id = "", tier_primary_key = "", s_type = "", has_wt = "", s_id = "";
    /**
     * ws_status holds the picked status id, not its label. ws_vehicle_no is filled on Save only
     * when that id is "11", and is cleared when another status is picked.
     */
    String ws_status = "", ws_vehicle_no = "";
    TextInputLayout textInputVehicleNo;
    LinearLayout linearWeight, llInnerBody, linearShift;
    TextView txtNetWt, txtGrossWt, txtLocation;
    /**
     * Holds "1" or "0" to mirror the check box, and goes to the server unchanged.
     */
    String allow_multiple = "0";
    CheckBox chk_allow;
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_coil_new);
        mContext = this;
        // The default preferences hold the status and plant lists as JSON, written elsewhere under
        // the Constant keys read below.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SHIFT COIL");

        Gson gson = new Gson();
        String jsonStatus = mPrefs.getString(Constant.STATUS_LIST, "");
        // statusArray backs the status dropdown, so the picker's positions index straight into it.
        statusArray = gson.fromJson(jsonStatus, new TypeToken<List<StatusMaster>>() {}.getType());

        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        // Only the first plant entry is consulted, in checkGPSSetting, to decide whether GPS
        // coordinates are collected.
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {}.getType());

        autoComTxtTier = (AutoCompleteTextView) findViewById(R.id.autoComTxtTier);
        // TYPE_NULL keeps the soft keyboard from opening, so the tier and status fields act only
        // as pick lists.
        autoComTxtTier.setInputType(InputType.TYPE_NULL);

        autoComTxtStatus = (AutoCompleteTextView) findViewById(R.id.autoComTxtStatus);
        autoComTxtStatus.setInputType(InputType.TYPE_NULL);

        txtSaddleCode = (TextInputEditText) findViewById(R.id.txtSaddleCode);

        textInputVehicleNo = (TextInputLayout) findViewById(R.id.textInputVehicleNo);

        txtBatchNo = (TextInputEditText) findViewById(R.id.txtBatchNo);
        txtNetWt = (TextView) findViewById(R.id.txtNetWt);
        txtGrossWt = (TextView) findViewById(R.id.txtGrossWt);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtVehicleNo = (TextInputEditText) findViewById(R.id.txtVehicleNo);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnScan = (Button) findViewById(R.id.btnScan);
        btnScanSaddle = (Button) findViewById(R.id.btnScanSaddle);
        btnGetTier = (Button) findViewById(R.id.btnGetTier);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnGetTier.setOnClickListener(this);

        linearWeight = (LinearLayout) findViewById(R.id.linearWeight);
        llInnerBody = (LinearLayout) findViewById(R.id.llInnerBody);
        chk_allow = (CheckBox) findViewById(R.id.chkAllow);

        linearShift = (LinearLayout) findViewById(R.id.linearShift);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        txtBatchNo.setTextColor(getResources().getColor(android.R.color.black));
        txtNetWt.setTextColor(getResources().getColor(android.R.color.black));
        txtGrossWt.setTextColor(getResources().getColor(android.R.color.black));

        // The batch field is disabled, so its value comes from a scan while no coil is loaded. The
        // scan buttons stay hidden because reads arrive through onBarcodeEvent. The inner body
        // stays hidden until a search returns a coil.
        txtBatchNo.setEnabled(false);
        btnScanSaddle.setVisibility(View.GONE);
        btnScan.setVisibility(View.GONE);
        llInnerBody.setVisibility(View.GONE);

        //Manage Status
        statusAdapter = new StatusAdapter(mContext, R.layout.dropdown_menu_popup_item, statusArray);
        // The adapter and the click handler share statusArray, so a clicked position maps to the
        // same StatusMaster whose label is shown.
        autoComTxtStatus.setAdapter(statusAdapter);
        autoComTxtStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoComTxtStatus.setText(statusArray.get(position).wstatus);
                ws_status = statusArray.get(position).id;

                // Status id "11" is the only one that asks for a vehicle number. Picking any other
                // status hides the field and drops any number saved earlier.
                if (ws_status.equalsIgnoreCase("11")) {
                    textInputVehicleNo.setVisibility(View.VISIBLE);
                    // The field shows only now; Save reads the vehicle number typed into it.
                } else {
                    textInputVehicleNo.setVisibility(View.GONE);
                    ws_vehicle_no = "";
                }
            }
        });

        chk_allow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    allow_multiple = "1";
                } else {
                    allow_multiple = "0";
                }
            }
        });

        // connect() returns before the client is ready. The permission and GPS checks start only
        // from onConnected, so no location work happens until then.
        initGoogleAPIClient();

        //location fetch
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        // Provider changes restart this screen through gpsLocationReceiver. The registration is
        // undone in onDestroy.
        this.registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));

        // Devices whose model name starts with "VM1A" are held in landscape; all others are held
        // in portrait.
        if (Build.MODEL.startsWith("VM1A") == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When Homapage.getBarcodeObject() returns null, every scanner step on this screen is
        // skipped, since each one checks barcodeReader first. Listeners are attached here, but the
        // claim that starts delivery happens in onResume, which runs after onCreate.
        barcodeReader = Homapage.getBarcodeObject();
        openBarcodeScanner();
    }

    private void initGoogleAPIClient() {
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

    //BARCODE WORKING FOR HONEYWELL START
    private BarcodeReader barcodeReader;
    private String codeContent, codeFormat;

    /**
     * Registers this activity for reads and trigger changes, then applies decoder settings. If the
     * trigger mode is refused, only a toast shows, and the listeners and the other properties are
     * still applied.
     */
    public void openBarcodeScanner() {
        if (barcodeReader != null) {
            barcodeReader.addBarcodeListener(this);

            try {
                // Auto control lets the scanner run decoding from the hardware trigger by itself,
                // so onTriggerEvent has no work to do.
                barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE, BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }

            barcodeReader.addTriggerListener(this);
            // All symbology and decoder settings are gathered in one map and applied by the single
            // setProperties call at the end. Code 128, GS1-128, QR, Code 39 (capped at length 10),
            // DataMatrix and UPC-A are on; EAN-13, Aztec, Codabar, Interleaved 2 of 5 and PDF417
            // are off.
            Map<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            properties.put(BarcodeReader.PROPERTY_CODE_128_ENABLED, true);
            properties.put(BarcodeReader.PROPERTY_GS1_128_ENABLED, true);
            properties.put(BarcodeReader.PROPERTY_QR_CODE_ENABLED, true);
            properties.put(BarcodeReader.PROPERTY_CODE_39_ENABLED, true);
            properties.put(BarcodeReader.PROPERTY_DATAMATRIX_ENABLED, true);
            properties.put(BarcodeReader.PROPERTY_UPC_A_ENABLE, true);
            properties.put(BarcodeReader.PROPERTY_EAN_13_ENABLED, false);
            properties.put(BarcodeReader.PROPERTY_AZTEC_ENABLED, false);
            properties.put(BarcodeReader.PROPERTY_CODABAR_ENABLED, false);
            properties.put(BarcodeReader.PROPERTY_INTERLEAVED_25_ENABLED, false);
            properties.put(BarcodeReader.PROPERTY_PDF_417_ENABLED, false);
            // Set Max Code 39 barcode length
            properties.put(BarcodeReader.PROPERTY_CODE_39_MAXIMUM_LENGTH, 10);
            // Turn on center decoding
            properties.put("DEC_WINDOW_MODE", true);
            // Enable bad read response
            properties.put(BarcodeReader.PROPERTY_NOTIFICATION_BAD_READ_ENABLED, true);
            properties.put("DEC_DECODER_TIMEOUT", 400);

            // Apply the settings
            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Each read changes views, so the work is posted to the UI thread with runOnUiThread.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text before the first ';' is used, e.g. "S12;T3" gives "S12". Data
                // without ';' is used whole. Until a coil is found the read is its batch number;
                // after that it is the saddle code.
                String[] codeArray = event.getBarcodeData().split(";");
                // searchCoilObj stays null until a search returns at least one coil. Before then,
                // every read is treated as a batch number and nothing else changes.
                if (searchCoilObj == null) {
                    txtBatchNo.setText(codeArray[0]);
                    return;
                }
                txtSaddleCode.setText(codeArray[0]);
                // The tier picked belongs to the last saddle; it is fetched and picked again.
                autoComTxtTier.setText("Choose Tier");
                tier_primary_key = "";

                // Releasing the claim after a saddle read stops further reads. They resume only
                // after onResume claims the reader again, for example when the screen is left and
                // reopened.
                if(barcodeReader != null) barcodeReader.release();
            }
        });
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent failureEvent) {
    }

    @Override
    public void onResume() {
        // Each resume claims the reader again, which also restores delivery after a saddle read
        // released it. If the claim fails, only a toast and a stack trace follow, and the screen
        // works without scans.
        super.onResume();

        if (barcodeReader != null) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onPause() {
        // Paired with the claim in onResume.
        super.onPause();

        if (barcodeReader != null) {
            // release the scanner claim so we don't get any scanner
            // notifications while paused.
            barcodeReader.release();
        }
    }
    //BARCODE WORKING FOR HONEYWELL END

    public void checkLocationPermission() {
        // On Android 6.0 and later, a request is made only when neither fine nor coarse location
        // is granted. Holding either one is enough to go straight on to the GPS check. Earlier
        // versions grant at install time, so they skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 run time permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // ask run time permission
                requestLocationPermission();
            } else {
                // already granted
                // check gps setting
                checkGPSSetting();
            }
        } else {
            // No need to ask run time permission
            // check gps setting
            checkGPSSetting();
        }
    }

    /**
     * Both branches send the same request for fine and coarse location under code 3, so a request
     * goes out whatever the rationale check returns. The answer comes back in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    private void checkGPSSetting() {
        // A gps_enabled value of "1" on the plant's first entry turns on coordinate collection;
        // any other value gives the fixed "0.0" pair below. GPSTracker.canGetLocation decides
        // between the settings prompt and the location updates.
        if (plantArray.get(0).gps_enabled.equalsIgnoreCase("1")) {
            GPSTracker gps = new GPSTracker(mContext);
            if (gps.canGetLocation() == false) {

                // The prompt can't be dismissed, so the only way out is the location settings
                // screen. Turning a provider on there fires PROVIDERS_CHANGED, which restarts this
                // screen and runs the check again.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("Warning!!!");
                builder1.setMessage(R.string.gps_enable);
                builder1.setCancelable(false);

                builder1.setPositiveButton("Go to Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                            }
                        });


                gpsDailog = builder1.create();
                builder1.show();

            } else {
                // show progress dialog
                pDialogForLocation.show();
                // gps is ON so start now
                startLocationUpdate();
            }
        } else {
            // Without GPS, Save still sends latitude and longitude, as the strings "0.0".
            user_latitude = "0.0";
            user_longitude = "0.0";
        }
    }

    /**
     * The request asks for high accuracy every 5000 ms, and no faster than every 2500 ms. Updates
     * keep coming for the life of the client, so Save always sends the latest fix received.
     */
    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");
        // create the location request to start receiving updates
        LocationRequest mLocationRequestHighAccuracy = LocationRequest.create();
        // 5 seconds interval
        mLocationRequestHighAccuracy.setInterval(5000);
        // 2.5 second interval
        mLocationRequestHighAccuracy.setFastestInterval(2500);
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // request the location update
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequestHighAccuracy, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each fix overwrites both coordinates. A latitude of 12.5, for example, is
                    // stored as "12.5" and sent that way on Save.
                    Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());

                    // stop the progress dialog
                    pDialogForLocation.dismiss();

                    user_latitude = String.valueOf(location.getLatitude());
                    user_longitude = String.valueOf(location.getLongitude());
                }
            });
        } catch (SecurityException e) {
            // Only logged; no coordinates are set on this path, and no fix will come to close the
            // dialog.
            Log.d(TAG, e.getMessage());
            pDialogForLocation.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which means the request was interrupted, counts as denied
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to requestLocationPermission. The GPS check runs whether it is granted or
        // denied, as on the other location screens.
        if (requestCode == ACCESS_FINE_LOCATION_INTENT_ID) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
            }
            checkGPSSetting();
        }
    }

    //this receiver using for checking gps onn off
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //If Action is Location
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                // Restart the activity to pick up the new provider state
                Intent intentold = getIntent();
                finish();
                startActivity(intentold);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsLocationReceiver != null) {
            // Undoes the registerReceiver call in onCreate; otherwise the finished activity would
            // stay registered.
            this.unregisterReceiver(gpsLocationReceiver);
        }
        if (barcodeReader != null) {
            // unregister barcode event listener honeywell
            barcodeReader.removeBarcodeListener(this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }
        // The client goes with this screen, and its location updates with it.
        mGoogleApiClient.disconnect();
    }


    @Override
    public void onClick(View v) {
        // Each branch tests a different view, so one click runs at most one branch.
        if (v == btnSearch) {
            callAPI();
        }

        // The conditions are tested in order. Offline, the Save click does nothing and no
        // validation toast appears. The coil fields come from searchCoilObj, the one set by the
        // last successful search.
        if (v == btnSave && Utility.checkInternetConnection(mContext) && checkValidation()) {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("id", searchCoilObj.cid);
            postData.put("u_id", Utility.getDefaults(Constant.USER_ID, mContext));
            postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
            // The picked tier's id goes under the key "s_id". The s_id field is not used for this.
            postData.put("s_id", tier_primary_key);
            postData.put("loc_id", loc_id);
            postData.put("s_type", s_type);
            postData.put("batch_no", searchCoilObj.batch_no);
            postData.put("gross_wt", searchCoilObj.gross_wt);
            postData.put("net_wt", searchCoilObj.net_wt);
            // change_type is fixed at "2" for every save from this screen.
            postData.put("change_type", "2");
            postData.put("wstatus", ws_status);
            postData.put("latitude", user_latitude);
            postData.put("longitude", user_longitude);
            // The vehicle number field shows only once status 11 is picked, so it is read here.
            if (ws_status.equalsIgnoreCase("11")) {
                // The vehicle number is read at save time, trimmed, so edits made after picking
                // the status are included.
                ws_vehicle_no = txtVehicleNo.getText().toString().trim();
            }
            postData.put("vehicle_no", ws_vehicle_no);
            postData.put("allow_multiple", allow_multiple);

            // A successful save restarts the screen; see UpdateSaddleAsyncTask.
            new UpdateSaddleAsyncTask(postData).execute();
        }

        if (v == btnCancel) {
            finish();
        }

        if (v == btnGetTier) {
            if (Utility.checkInternetConnection(mContext)) {
                // The keyboard is hidden before the progress dialog and the tier list appear.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSaddleCode.getWindowToken(), 0);

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("plant_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                // The saddle code is sent trimmed and is not checked here. An empty code is still
                // posted, and the server's reply decides the outcome.
                postData.put("code", txtSaddleCode.getText().toString().trim());

                new GetTierAsyncTask(postData).execute();
            }
        }
    }


    /**
     * Runs the batch search. With no connection nothing happens; with an empty batch field only
     * the validation toast shows. search_type is fixed at "1".
     */
    public void callAPI() {
        if (Utility.checkInternetConnection(mContext)) {
            HashMap<String, String> postData = new HashMap<String, String>();
            if (checkBatchNoValidation()) {
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                postData.put("batch_no", txtBatchNo.getText().toString().trim());
                postData.put("search_type", "1");

                new SearchCoilAsyncTask(postData).execute();
            }
        }
    }

    /**
     * Passes when the trimmed batch field holds at least one character; "  " fails the check.
     */
    public boolean checkBatchNoValidation() {
        if (txtBatchNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "Please enter or scan Batch No./ Coil ID", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: saddle code, then tier, then status. Only the first failure shows a
     * toast, and each returns false.
     */
    public boolean checkValidation() {
        if (txtSaddleCode.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan Saddle Code.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (tier_primary_key == "") {
            Toast.makeText(mContext, "Please choose Tier", Toast.LENGTH_LONG).show();
            return false;
        }

        if (ws_status == "") {
            Toast.makeText(mContext, "Please choose status", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a coil move. onPreExecute shows a blocking dialog, doInBackground calls
     * RestCallManager.updateCoil off the UI thread, and onPostExecute closes the dialog and
     * reports. A null reply shows a retry toast. A false status shows the server message. A true
     * status shows a success dialog whose button restarts the screen for the next coil.
     */
    public class UpdateSaddleAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex;

        public UpdateSaddleAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                // The dialog context is taken only when a map is passed; each caller in this class
                // passes a new map.
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().updateCoil(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A reply without "status" or "message" throws JSONException. The exception is
                // only printed, so the user sees nothing more.
                Boolean status = result.getBoolean("status");
                if (status == false) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Restarting with the same intent clears every field and pick,
                                // ready for the next coil.
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    Intent intent = getIntent();
                                    startActivity(intent);
                                }
                            }
                    );
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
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

    /**
     * Loads the tiers for a saddle code. The dialog steps match UpdateSaddleAsyncTask. On success,
     * each item of "data" becomes one TierMaster, and the list replaces the tier dropdown's
     * adapter and click handler.
     */
    public class GetTierAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex;

        public GetTierAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().getTierList(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                final Boolean status = result.getBoolean("status");
                if (status == false) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The field is enabled even when the list is empty. Earlier picks stay in
                    // tier_primary_key, loc_id and s_type until a new item is picked, or a new
                    // saddle read clears the tier.
                    autoComTxtTier.setEnabled(true);

                    // Store Tier array in JSON
                    JSONArray jsonTierArray = result.getJSONArray("data");

                    final List<TierMaster> tierArray = new ArrayList<>();
                    if (jsonTierArray.length() == 0) {
                        Toast.makeText(mContext, "No saddle is available here.", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < jsonTierArray.length(); i++) {
                            // All twelve keys are read as strings. If any item lacks one,
                            // JSONException skips the rest, and the dropdown keeps its earlier
                            // adapter while already enabled.
                            TierMaster tierObj = new TierMaster(jsonTierArray.getJSONObject(i).getString("id"),
                                    jsonTierArray.getJSONObject(i).getString("saddle_id"),
                                    jsonTierArray.getJSONObject(i).getString("code"),
                                    jsonTierArray.getJSONObject(i).getString("saddle_name"),
                                    jsonTierArray.getJSONObject(i).getString("tier"),
                                    jsonTierArray.getJSONObject(i).getString("row"),
                                    jsonTierArray.getJSONObject(i).getString("stack"),
                                    jsonTierArray.getJSONObject(i).getString("wstatus"),
                                    jsonTierArray.getJSONObject(i).getString("type"),
                                    jsonTierArray.getJSONObject(i).getString("pid"),
                                    jsonTierArray.getJSONObject(i).getString("zone_id"),
                                    jsonTierArray.getJSONObject(i).getString("status")
                            );
                            tierArray.add(tierObj);
                        }
                    }

                    // With an empty list, the dropdown still gets an adapter, but there is nothing
                    // to pick.
                    tierAdapter = new TierAdapter(mContext, R.layout.dropdown_menu_popup_item, tierArray);
                    autoComTxtTier.setAdapter(tierAdapter);

                    // The handler holds this call's tierArray, so positions index the same list
                    // that the adapter shows.
                    autoComTxtTier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only the tier value is shown; a tier of "3" reads "Tier: 3". The id,
                            // zone_id and type are kept for Save.
                            autoComTxtTier.setText("Tier: " + tierArray.get(position).tier);
                            tier_primary_key = tierArray.get(position).id;
                            loc_id = tierArray.get(position).zone_id;
                            s_type = tierArray.get(position).type;
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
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


    /**
     * Looks up a coil by batch number. The dialog steps match UpdateSaddleAsyncTask. Every item of
     * "data" is parsed, but only the first becomes searchCoilObj; with two matches, for example,
     * the second is dropped.
     */
    public class SearchCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex;

        public SearchCoilAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().SearchCoilForShifting(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                Boolean status = result.getBoolean("status");
                if (status == false) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {

                    //Store search result array in JSON
                    JSONArray jsonSearchArray = result.getJSONArray("data");

                    // With no match, the method returns here. The body keeps its current
                    // visibility, and any coil found earlier stays in searchCoilObj.
                    if (jsonSearchArray.length() == 0) {
                        Toast.makeText(mContext, "No Coil found. Please try another one.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        llInnerBody.setVisibility(View.VISIBLE);
                    }

                    final List<SearchCoilMaster> searchArray = new ArrayList<>();
                    for (int i = 0; i < jsonSearchArray.length(); i++) {
                        // Thirteen keys are read as strings. A missing key throws JSONException
                        // before searchCoilObj is set, so the earlier coil, if any, stays.
                        SearchCoilMaster slObj = new SearchCoilMaster(jsonSearchArray.getJSONObject(i).getString("cid"),
                                jsonSearchArray.getJSONObject(i).getString("batch_no"),
                                jsonSearchArray.getJSONObject(i).getString("gross_wt"),
                                jsonSearchArray.getJSONObject(i).getString("net_wt"),
                                jsonSearchArray.getJSONObject(i).getString("date_in"),
                                jsonSearchArray.getJSONObject(i).getString("date_out"),
                                jsonSearchArray.getJSONObject(i).getString("sval"),
                                jsonSearchArray.getJSONObject(i).getString("color_code"),
                                jsonSearchArray.getJSONObject(i).getString("row"),
                                jsonSearchArray.getJSONObject(i).getString("tier"),
                                jsonSearchArray.getJSONObject(i).getString("stack"),
                                jsonSearchArray.getJSONObject(i).getString("zone"),
                                jsonSearchArray.getJSONObject(i).getString("wstatus")
                        );
                        searchArray.add(slObj);
                    }

                    // Setting searchCoilObj sends later scans to the saddle field instead of the
                    // batch field, and gives Save the id, batch number and weights it posts.
                    searchCoilObj = searchArray.get(0);
                    txtNetWt.setText(searchCoilObj.net_wt);
                    txtGrossWt.setText(searchCoilObj.gross_wt);
                    txtLocation.setText(searchCoilObj.zone);

                }
            } catch (JSONException e) {
                e.printStackTrace();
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
}
