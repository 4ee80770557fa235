/*
 * Records a coil batch being placed on a saddle tier, using a hardware barcode reader, a server
 * lookup and an optional location fix. The first scan (scan_type 1) fills the saddle code. Get
 * Tier then posts that code and fills a tier dropdown, and picking a tier switches scan_type to 2
 * so later scans fill the batch and weight fields through showBatch. Save checks the required
 * picks, posts the tier, zone, status, batch, coordinates and scanner ids, and on success restarts
 * the screen for the next coil. Location runs alongside: client connect, then permission check,
 * then GPS check, then repeated fixes that overwrite the stored latitude and longitude.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.melvomex.capture.adapter.StatusAdapter;
import com.melvomex.capture.adapter.TierAdapter;
import com.melvomex.capture.classtypes.PlantMaster;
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

public class ScanCoilDevice extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BarcodeReader.BarcodeListener,
        BarcodeReader.TriggerListener {

    private static final String TAG = ScanCoilDevice.class.getSimpleName();

    Context mContext;
    SharedPreferences mPrefs;
    /**
     * The saddle code is filled by the first scan; the batch, net and gross fields are filled by
     * showBatch from later scans.
     */
    TextInputEditText txtSaddleCode, txtGrossWt, txtNetWt, txtBatchNo;
    AutoCompleteTextView autoComTxtTier, autoComTxtStatus;
    Button btnScanCoil, btnScanSaddle, btnSave, btnCancel, btnGetTier;
    LinearLayout linearBody, linearWeight;
    CheckBox chk_allow;

    /**
     * Rebuilt from the server response on every successful Get Tier, replacing the previous
     * dropdown contents.
     */
    ArrayAdapter<TierMaster> tierAdapter;
    ArrayAdapter<StatusMaster> statusAdapter;
    /**
     * Replaced in onCreate by the list decoded from preferences; dropdown positions index straight
     * into this list.
     */
    List<StatusMaster> statusArray = new ArrayList<>();
    /**
     * Only the first entry is ever read, for its gps_enabled flag in checkGPSSetting.
     */
    List<PlantMaster> plantArray = new ArrayList<>();

    /**
     * Form state sent on save: tier_primary_key, loc_id and s_type come from the tier pick,
     * ws_status from the status pick, batch_no and batch_log from showBatch, and allow_multiple
     * mirrors the checkbox as "1" or "0".
     */
    String loc_id = "", tier_primary_key = "", s_type = "", has_wt = "", s_id = "",
            ws_status = "", batch_no = "", batch_log = "", net_wt = "0.0", gross_wt = "0.0", allow_multiple = "0";

    /**
     * Routes each barcode read: 1 puts the data in the saddle code field, any other value treats
     * it as a batch scan. It starts at 1 in onCreate and becomes 2 once a tier is picked.
     */
    int scan_type = 0;

    //HONEYWELL SCANNER
    private BarcodeReader barcodeReader;
    /**
     * Taken from the latest batch scan and sent with the save request.
     */
    String aim_id, code_id;

    //GPS
    private GoogleApiClient mGoogleApiClient;
    /**
     * Written by each location fix, or set to "0.0" when the plant does not require GPS; they stay
     * null until one of these happens.
     */
    String user_longitude, user_latitude;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    private final static int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    AlertDialog gpsDailog;
    /**
     * The platform broadcast sent when location providers are switched on or off;
     * gpsLocationReceiver listens for it.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";

    /**
     * Modal dialog shown while waiting for the first fix; it is dismissed by every fix or when the
     * update request throws SecurityException.
     */
    ProgressDialog pDialogForLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_coil2);
        mContext = this;
        // The default preferences hold the status and plant lists as JSON, written elsewhere
        // before this screen opens.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SCAN COIL");
        Gson gson = new Gson();
        String jsonStatus = mPrefs.getString(Constant.STATUS_LIST, "");
        // The TypeToken keeps the generic element type, so Gson builds StatusMaster objects and
        // not plain maps.
        statusArray = gson.fromJson(jsonStatus, new TypeToken<List<StatusMaster>>() {
        }.getType());

        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {
        }.getType());

        autoComTxtTier = (AutoCompleteTextView) findViewById(R.id.autoComTxtTier);
        autoComTxtStatus = (AutoCompleteTextView) findViewById(R.id.autoComTxtStatus);
        // TYPE_NULL keeps the soft keyboard away, so tier and status can only be chosen from the
        // dropdowns.
        autoComTxtTier.setInputType(InputType.TYPE_NULL);
        autoComTxtStatus.setInputType(InputType.TYPE_NULL);

        txtBatchNo = (TextInputEditText) findViewById(R.id.txtBatchNo);
        txtSaddleCode = (TextInputEditText) findViewById(R.id.txtSaddleCode);
        txtNetWt = (TextInputEditText) findViewById(R.id.txtNetWt);
        txtGrossWt = (TextInputEditText) findViewById(R.id.txtGrossWt);

        chk_allow = (CheckBox) findViewById(R.id.chkAllow);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnScanCoil = (Button) findViewById(R.id.btnScan);
        btnScanSaddle = (Button) findViewById(R.id.btnScanSaddle);
        btnGetTier = (Button) findViewById(R.id.btnGetTier);

        linearWeight = (LinearLayout) findViewById(R.id.linearWeight);
        linearBody = (LinearLayout) findViewById(R.id.linearBody);
        // The body stays hidden until Get Tier returns at least one tier.
        linearBody.setVisibility(View.GONE);

        btnSave.setOnClickListener(this);
        btnGetTier.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Reads arrive through the barcode listener, so these buttons are not needed on screen.
        btnScanCoil.setVisibility(View.GONE);
        btnScanSaddle.setVisibility(View.GONE);

        txtBatchNo.setTextColor(getResources().getColor(android.R.color.black));
        txtNetWt.setTextColor(getResources().getColor(android.R.color.black));
        txtGrossWt.setTextColor(getResources().getColor(android.R.color.black));

        // Keeps allow_multiple in step with the checkbox; the string is posted as is on save.
        chk_allow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    allow_multiple = "1";
                }else {
                    allow_multiple = "0";
                }
            }
        });

        statusAdapter = new StatusAdapter(mContext, R.layout.dropdown_menu_popup_item, statusArray);
        autoComTxtStatus.setAdapter(statusAdapter);

        // The adapter is built from statusArray, so the clicked position selects the same
        // StatusMaster; its id becomes ws_status, which validation requires.
        autoComTxtStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoComTxtStatus.setText(statusArray.get(position).wstatus);
                ws_status = statusArray.get(position).id;
            }
        });

//--------------------------------------gps location Process---------------------------------------------
        initGoogleAPIClient();

        // Created here but shown only by checkGPSSetting, when the plant requires GPS and location
        // is available.
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        //register receiver for gps state change
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));

        // Devices whose model name starts with "VM1A" get landscape; every other model is locked
        // to portrait.
        if (Build.MODEL.startsWith("VM1A")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
//--------------------------------------end gps location Process---------------------------------------------


        scan_type = 1;
        // The reader is shared through Homapage; when it is null, opening, claiming and releasing
        // are all skipped and no scans arrive.
        barcodeReader = Homapage.getBarcodeObject();
        // With scan_type at 1, the first read after this goes to the saddle code field.
        openBarcodeScanner();
    }

    /**
     * Once connected, onConnected runs the permission check, which leads to the GPS check.
     */
    private void initGoogleAPIClient() {
        // This activity receives both connection callbacks. connect() returns at once, and
        // onConnected later starts the permission and GPS chain.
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
        // Runs on every connect, so a reconnect repeats the permission and GPS checks.
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension is only logged here; nothing reconnects the client or pauses updates.
        Log.d(TAG, "Google Connection Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is only logged, so the permission and GPS checks never run and the coordinates
        // stay unset.
        Log.e(TAG, "Connection Failed:" + connectionResult.getErrorMessage());
    }

    /**
     * Attaches this activity as the read and trigger listener and pushes the decoder settings. It
     * runs on open and again on each tier pick, before the reader is claimed.
     */
    public void openBarcodeScanner() {
        if (barcodeReader != null) {
            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to auto control
            try {
                // Auto control lets the hardware trigger start decoding without app calls; if the
                // property is unsupported, a toast is shown and setup continues.
                barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE,
                        BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            // All symbology settings are collected and applied in one setProperties call: Code
            // 128, GS1-128, QR, Code 39, Data Matrix and UPC-A are on, and the other listed types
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

            //ONLY READ THE BARCODE THAT IS WINDOWED, ELSE IGNORED.
            properties.put("DEC_WINDOW_MODE", true);
            // Lets the reader signal a bad read itself, since onFailureEvent does nothing.
            properties.put(BarcodeReader.PROPERTY_NOTIFICATION_BAD_READ_ENABLED, true);

            //Set BARCODE READING TIMEOUT.
            properties.put("DEC_DECODER_TIMEOUT", 400);

            // Applies the collected map in one call.
            barcodeReader.setProperties(properties);
        }
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        // The text views may only be touched on the UI thread, so the whole handler is posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A saddle scan releases the reader, so no further reads arrive until it is
                // claimed again on a tier pick or in onResume.
                if (scan_type == 1) {
                    txtSaddleCode.setText(event.getBarcodeData());
                    if (barcodeReader != null) {
                        barcodeReader.release();
                    }
                } else {
                    List<String> list = new ArrayList<String>();
                    list.add("Barcode data: " + event.getBarcodeData());
                    list.add("Character Set: " + event.getCharset());
                    list.add("Code ID: " + event.getCodeId());
                    list.add("AIM ID: " + event.getAimId());
                    list.add("Timestamp: " + event.getTimestamp());
                    // The scanner's symbology identifiers are kept so the save request can report
                    // how the batch was read.
                    aim_id = event.getAimId();
                    code_id = event.getCodeId();
                    showBatch(event.getBarcodeData());
                }
            }
        });
    }

    /**
     * Shows a batch read in the batch and weight fields, whether it came from the hand-held
     * reader or, in DTSManager, from the camera.
     */
    void showBatch(String barcodeData) {
        // Clearing first means no value from the previous scan survives when the new data has
        // fewer parts.
        txtBatchNo.setText("");
        txtGrossWt.setText("");
        txtNetWt.setText("");

        // The raw data is shown first and stays there when it has no ";" or ",". In that case
        // batch_no is not updated, but save reads the field text anyway.
        txtBatchNo.setText(barcodeData);
        // batch_log keeps the full raw string, separators included, and is sent unchanged on save.
        batch_log = barcodeData;
        // Parts go in order batch, net, gross. For example "B12;4.5;5.1" shows B12, 4.5 and 5.1.
        // "B12;" splits to one part because trailing empty strings are dropped, so both weights
        // show 0.0.
        if (batch_log.contains(";")) {
            String[] strArray = batch_log.split(";");
            batch_no = strArray[0];
            if (strArray.length == 1) {
                txtBatchNo.setText(strArray[0]);
                txtNetWt.setText("0.0");
                txtGrossWt.setText("0.0");
            } else if (strArray.length == 2) {
                txtBatchNo.setText(strArray[0]);
                txtNetWt.setText(strArray[1]);
                txtGrossWt.setText("0.0");
            } else if (strArray.length == 3) {
                txtBatchNo.setText(strArray[0]);
                txtNetWt.setText(strArray[1]);
                txtGrossWt.setText(strArray[2]);
            } else {
                txtBatchNo.setText(strArray[0]);
                txtNetWt.setText(strArray[1]);
                txtGrossWt.setText(strArray[2]);
            }
        } else if (batch_log.contains(",")) {
            String[] strArray = batch_log.split(",");
            batch_no = strArray[0];
            txtBatchNo.setText(strArray[0]);
            txtNetWt.setText("0.0");
            txtGrossWt.setText("0.0");
        }
    }

    /**
     * Trigger changes need no handling because the reader runs in auto trigger mode.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
    }

    /**
     * Failed reads are ignored here; the bad read notification is left to the reader.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
    }

    @Override
    public void onResume() {
        // Claiming is needed to receive events after a release in onPause or after the saddle
        // scan.
        super.onResume();
        // This will reclaim all the related barcode hardwares.
        if (barcodeReader != null) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                // Without a claim no reads arrive, so the user is told and the screen carries on.
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This will release all the related barcode hardwares.
        if (barcodeReader != null) {
            // The hardware is released whenever the screen leaves the foreground; onResume claims
            // it again.
            barcodeReader.release();
        }
    }
//---------------------------------------------end scanner process----------------------------------------------------------//

//---------------------------------------------start gps location process----------------------------------------------//

    public void checkLocationPermission() {
        // Below Android M, permissions are granted at install, so the check goes straight to GPS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when both fine and coarse are denied; holding either one
            // moves on to the GPS check.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestLocationPermission();
            } else {
                checkGPSSetting();
            }
        } else {
            checkGPSSetting();
        }
    }

    private void requestLocationPermission() {
        // Both branches make the same request, so the rationale check does not change what
        // happens; the answer arrives in onRequestPermissionsResult.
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
        // Only a flag of "1" on the first plant entry turns on tracking; any other value sets both
        // coordinates to "0.0".
        if (plantArray.get(0).gps_enabled.equalsIgnoreCase("1")) {
            final GPSTracker gps = new GPSTracker(mContext);
            // When GPSTracker reports no location, a non-cancelable dialog sends the user to
            // location settings with request code 400, and onActivityResult runs this check again
            // on return.
            if (!gps.canGetLocation()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setTitle("Warning!!!");
                alertBuilder.setMessage(R.string.gps_enable);
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                    }
                });

                gpsDailog = alertBuilder.create();
                alertBuilder.show();
            } else {
                // The dialog blocks the screen until the first fix arrives in the listener below.
                pDialogForLocation.show();
                startLocationUpdate();
            }
        } else {
            // These placeholder coordinates are what the save request carries for plants without
            // GPS.
            user_latitude = "0.0";
            user_longitude = "0.0";
        }
    }

    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");
        // A fix is asked for every 5 s and accepted no faster than every 2.5 s, at high accuracy.
        // Each fix overwrites the coordinates, so save sends the latest one.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(2500)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            // Needs a connected client; without a location permission the call throws
            // SecurityException.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                    pDialogForLocation.dismiss();
                    user_latitude = String.valueOf(location.getLatitude());
                    user_longitude = String.valueOf(location.getLongitude());
                }
            });
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
            // Without permission no fix will come to close the dialog.
            pDialogForLocation.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the receiver, the listeners on the shared reader, and the
        // location client.
        super.onDestroy();
        if (gpsLocationReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(gpsLocationReceiver);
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

    /**
     * Any provider change restarts the screen with the same intent. The whole connect, permission
     * and GPS flow runs again, and anything already scanned or picked is lost.
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                finish();
                Intent in = getIntent();
                startActivity(in);
            }
        }
    };

//---------------------------------------------end gps location process----------------------------------------------//

    @Override
    public void onClick(View v) {
        // Save needs connectivity and a passing validation before anything is posted.
        if (v == btnSave) {
            if (Utility.checkInternetConnection(mContext)) {
                if (checkValidation()) {
                    // The batch number comes from the field text, so a raw scan with no separator
                    // is used whole.
                    batch_no = txtBatchNo.getText().toString().trim();
                    // The weights shown from the scan are not sent; the form always carries "0.0"
                    // for both.
                    net_wt = "0.0";
                    gross_wt = "0.0";
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("u_id", Utility.getDefaults(Constant.USER_ID, mContext));
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    // The server key s_id carries the id of the picked tier row, and loc_id
                    // carries that tier's zone_id.
                    postData.put("s_id", tier_primary_key);
                    postData.put("loc_id", loc_id);
                    postData.put("s_type", s_type);
                    postData.put("batch_no", batch_no);
                    postData.put("batch_log", batch_log);
                    postData.put("gross_wt", gross_wt);
                    postData.put("net_wt", net_wt);
                    postData.put("wstatus", ws_status);
                    postData.put("latitude", user_latitude);
                    postData.put("longitude", user_longitude);
                    postData.put("code_id", code_id);
                    postData.put("aim_id", aim_id);
                    postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                    // ANDROID_ID identifies the device to the server along with the stored device
                    // type.
                    postData.put("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    postData.put("allow_multiple", allow_multiple);

                    // The post runs in the background; AddSaddleAsyncTask handles the reply.
                    new AddSaddleAsyncTask(postData).execute();
                }
            }
        }
        // Cancel leaves the screen without posting.
        if (v == btnCancel) {
            finish();
        }
        // The tier lookup is keyed by the stored plant id and the trimmed saddle code, and it runs
        // without validating the code.
        if (v == btnGetTier) {
            if (Utility.checkInternetConnection(mContext)) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("plant_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    postData.put("code", txtSaddleCode.getText().toString().trim());
                    new GetTierAsyncTask(postData).execute();
            }
        }
    }

    /**
     * Checks in a fixed order: saddle code, tier, batch, status. The first gap shows its own toast
     * and returns false, so only one message appears at a time.
     */
    public boolean checkValidation() {

        if (txtSaddleCode.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan Saddle Code.", Toast.LENGTH_LONG).show();
            return false;
        } else if (tier_primary_key == "") {
            Toast.makeText(mContext, "Please choose Tier", Toast.LENGTH_LONG).show();
            return false;
        } else if (txtBatchNo.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan Batch No./ Coil ID", Toast.LENGTH_LONG).show();
            return false;
        } else if (ws_status == "") {
            Toast.makeText(mContext, "Please choose status", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 400 is the settings screen opened from checkGPSSetting. Re-checking shows the dialog
            // again if location is still off.
            case 400:
                checkGPSSetting();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, which is the fine location entry of the request.
            case ACCESS_FINE_LOCATION_INTENT_ID: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The answer is also stored under "permission" as "1" or "0" through Utility.
                    Utility.setDefaults("permission", "1", mContext);
                    //Permission Granted
                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        checkGPSSetting();
                    } else {
                        checkGPSSetting();
                    }
                } else {
                    Utility.setDefaults("permission", "0", mContext);
                    Toast.makeText(ScanCoilDevice.this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    // Even after a denial, the GPS check runs. If tracking is required,
                    // startLocationUpdate then hits SecurityException, closes the dialog, and the
                    // coordinates stay null.
                    checkGPSSetting();
                }
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar up arrow just closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the tiers for the scanned saddle and fills the tier dropdown. The network call runs
     * off the UI thread, and the dialog and views are handled on it.
     */
    public class GetTierAsyncTask extends AsyncTask<String, Void, JSONObject> {
        Context mContex;
        JSONObject response;
        HashMap<String, String> postData;
        ProgressDialog pDialog;

        public GetTierAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                // The context is set only when postData is non-null; onPreExecute needs it to
                // build the dialog.
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null reply is treated as a failed fetch in onPostExecute.
            response = RestCallManager.getInstance().getTierList(postData);
            return response;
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

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is closed before any outcome is shown, so every path below leaves the
            // screen usable.
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A false status shows the server's message and leaves the dropdown unchanged.
                Boolean status = result.getBoolean("status");
                if (!status) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    autoComTxtTier.setEnabled(true);
                    JSONArray jsonTierArray = result.getJSONArray("data");
                    final List<TierMaster> tierArray = new ArrayList<>();
                    // An empty list keeps the body hidden, so save and status stay out of reach.
                    if (jsonTierArray.length() == 0) {
                        Toast.makeText(mContext, "No saddle is available here.", Toast.LENGTH_SHORT).show();
                    } else {
                        linearBody.setVisibility(View.VISIBLE);

                        for (int i = 0; i < jsonTierArray.length(); i++) {
                            // Each of these keys must be present. A missing one throws
                            // JSONException, which is caught below, so no new adapter is set even
                            // though the body is already visible.
                            TierMaster tierObj = new TierMaster(
                                    jsonTierArray.getJSONObject(i).getString("id")
                                    , jsonTierArray.getJSONObject(i).getString("saddle_id")
                                    , jsonTierArray.getJSONObject(i).getString("code")
                                    , jsonTierArray.getJSONObject(i).getString("saddle_name")
                                    , jsonTierArray.getJSONObject(i).getString("tier")
                                    , jsonTierArray.getJSONObject(i).getString("row")
                                    , jsonTierArray.getJSONObject(i).getString("stack")
                                    , jsonTierArray.getJSONObject(i).getString("wstatus")
                                    , jsonTierArray.getJSONObject(i).getString("type")
                                    , jsonTierArray.getJSONObject(i).getString("pid")
                                    , jsonTierArray.getJSONObject(i).getString("zone_id")
                                    , jsonTierArray.getJSONObject(i).getString("status")
                            );
                            tierArray.add(tierObj);
                        }
                        // Replaces any earlier adapter, so a second lookup fully replaces the
                        // choices.
                        tierAdapter = new TierAdapter(mContext, R.layout.dropdown_menu_popup_item, tierArray);
                        autoComTxtTier.setAdapter(tierAdapter);
                        autoComTxtTier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The pick shows as "Tier: " plus its tier value; for example,
                                // tier 3 shows "Tier: 3".
                                autoComTxtTier.setText("Tier: " + tierArray.get(position).tier);
                                // These three values are posted as s_id, loc_id and s_type on
                                // save.
                                tier_primary_key = tierArray.get(position).id;
                                loc_id = tierArray.get(position).zone_id;
                                s_type = tierArray.get(position).type;

                                btnScanCoil.setEnabled(true);
                                // From now on, every read goes through showBatch as a batch scan.
                                scan_type = 2;
                                // The saddle scan released the reader, so it is fetched,
                                // reconfigured and claimed again here; a failed claim is only
                                // logged.
                                barcodeReader = Homapage.getBarcodeObject();
                                openBarcodeScanner();
                                if (barcodeReader != null) {
                                    try {
                                        barcodeReader.claim();
                                    } catch (ScannerUnavailableException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the filled save form and reports the result. A success restarts the screen for the
     * next coil; a failure keeps the form for another try.
     */
    public class AddSaddleAsyncTask extends AsyncTask<String, Void, JSONObject> {
        Context mContex;
        JSONObject response;
        HashMap<String, String> postData;
        ProgressDialog pDialog;

        public AddSaddleAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null reply falls into the same retry toast as the tier fetch.
            response = RestCallManager.getInstance().addCoilToSaddle(postData);
            return response;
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
                // A false status shows the server's message and keeps every entered value.
                if (!status) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is cancelable, so closing it without pressing OK leaves the form
                    // filled. OK restarts the screen with the same intent, clearing it.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));

                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            Intent intent = getIntent();
                            startActivity(intent);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
