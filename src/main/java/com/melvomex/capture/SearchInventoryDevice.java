/*
 * Runs a screen where a user looks up a coil by batch number and then posts a validation of it to
 * the server, along with remarks, sticker ID, weights and a GPS position. The batch field is
 * filled by the hardware scanner or by typing, and Search sends it with the plant ID through
 * FetchInventoryAsyncTask, which fills the result list and sets the mode held in isItOk. A row
 * button or Save leads to validateAPI, which builds the form for that mode and sends it through
 * ValidateCoilAsyncTask. Location flows from API client connection to permission check, GPS
 * setting check, and then position updates.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvomex.capture.adapter.InventoryAdapter;
import com.melvomex.capture.adapter.InventoryLocationAdapter;
import com.melvomex.capture.classtypes.InventoryLocationMaster;
import com.melvomex.capture.classtypes.InventoryMaster;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.customInterface.InventoryListener;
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
 * The activity is its own listener for button clicks, Play services connection callbacks,
 * inventory row buttons (InventoryListener) and scanner read and trigger events, so every one of
 * these lands in the methods below on this single instance.
 */
public class SearchInventoryDevice extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
        , InventoryListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    private static final String TAG = SearchInventoryDevice.class.getSimpleName();
    /**
     * Request code passed with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    /**
     * System broadcast sent when location providers are switched on or off; gpsLocationReceiver
     * listens for it.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    String aim_id, code_id;
    /**
     * Scanner handle taken from Homapage in onCreate; it may be null, and every scanner call below
     * checks for that first.
     */
    private BarcodeReader barcodeReader;
    /**
     * Blocking progress shown while waiting for the first location fix; startLocationUpdate's
     * listener dismisses it.
     */
    ProgressDialog pDialogForLocation;
    private GoogleApiClient mGoogleApiClient;

    Button btnSave, btnScanCoil, btnSearch;

    ListView lstViewInventory;
    ArrayAdapter<InventoryMaster> inventoryAdapter;
    TextInputEditText txtBatchNo, txtGrossWt, txtNetWt, txtRemark, txtStickerID, txtWidth, txtLength, txtThickness;
    LinearLayout linearServerResult, linearRecordNotFound;
    Context mContext;
    ArrayAdapter<InventoryLocationMaster> wsAdapter;
    List<PlantMaster> plantArray = new ArrayList<>();
    List<InventoryLocationMaster> locArray = new ArrayList<>();

    AutoCompleteTextView autoComTxtLocation;
    /**
     * Form values sent by validateAPI; the weights start at "0.0", and the coordinates stay unset
     * until checkGPSSetting or a location fix assigns them.
     */
    String loc_id = "", batch_no = "", net_wt = "0.0", gross_wt = "0.0", batch_log = "",
            remarks = "", coil_length = "", coil_width = "", coil_thickness = "",
            user_latitude, user_longitude, sticker_id = "";

    SharedPreferences mPrefs;
    /**
     * Validation mode sent as "validate": 1 or 2 comes from a row button and sends the row's id, 3
     * is set when a search finds nothing and sends location and dimensions, and 0 (the start
     * value) sends neither.
     */
    int isItOk = 0;
    /**
     * Row id passed by the row button, posted as "id" in modes 1 and 2.
     */
    private String last_search_id;

    private String codeContent;
    private String codeFormat;

    AlertDialog gpsDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_inventory);
        mContext = this;


        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SEARCH INVENTORY");

        // Plant and zone lists were stored in preferences as JSON and are read back into typed
        // lists here; the first plant's gps_enabled flag later decides whether location is
        // required.
        Gson gson = new Gson();
        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {
        }.getType());

        String jsonWS = mPrefs.getString(Constant.INVENTORY_LOCATION_LIST, "");
        locArray = gson.fromJson(jsonWS, new TypeToken<List<InventoryLocationMaster>>() {
        }.getType());

        txtBatchNo = findViewById(R.id.txtBatchNo);
        txtNetWt = findViewById(R.id.txtNetWt);
        txtGrossWt = findViewById(R.id.txtGrossWt);
        txtLength = findViewById(R.id.txtLength);
        txtWidth = findViewById(R.id.txtWidth);
        txtThickness = findViewById(R.id.txtThickness);
        linearServerResult = findViewById(R.id.linearServerResult);
        linearRecordNotFound = findViewById(R.id.linearRecordNotFound);
        txtRemark = findViewById(R.id.txtRemark);
        txtStickerID = findViewById(R.id.txtStickerID);
        btnSave = findViewById(R.id.btnSave);
        btnScanCoil = findViewById(R.id.btnScan);
        btnSearch = findViewById(R.id.btnSearch);
        lstViewInventory = findViewById(R.id.listViewInventory);

        autoComTxtLocation = findViewById(R.id.autoComTxtLocation);

        btnSave.setOnClickListener(this);
        btnScanCoil.setVisibility(View.GONE);
        btnSearch.setOnClickListener(this);

        // TYPE_NULL keeps the keyboard away, so a zone can only be chosen from the dropdown.
        autoComTxtLocation.setInputType(InputType.TYPE_NULL);
        txtBatchNo.setTextColor(getResources().getColor(android.R.color.black));
        txtNetWt.setTextColor(getResources().getColor(android.R.color.black));
        txtGrossWt.setTextColor(getResources().getColor(android.R.color.black));

        linearServerResult.setVisibility(View.GONE);
        wsAdapter = new InventoryLocationAdapter(mContext, R.layout.dropdown_menu_popup_item, locArray);
        autoComTxtLocation.setAdapter(wsAdapter);

        // Choosing a zone shows its name and keeps its id in loc_id, which validateAPI sends only
        // in mode 3; the position indexes locArray, the same list the adapter was given.
        autoComTxtLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoComTxtLocation.setText(locArray.get(position).zone);
                loc_id = locArray.get(position).id;
            }
        });
        // Connecting here starts the location chain: onConnected asks for permission, then checks
        // the GPS setting, then starts updates.
        initGoogleAPIClient();

        // Not cancelable, so the user waits on it until a fix arrives or the security exception
        // path dismisses it.
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        // Registered here and unregistered in onDestroy, so provider changes restart the screen
        // for as long as it exists.
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));

        // Devices whose model name starts with "VM1A" run in landscape; all others are locked to
        // portrait.
        if (Build.MODEL.startsWith("VM1A")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The reader is shared through Homapage rather than created here; openBarcodeScanner
        // attaches this activity's listeners and symbology settings to it.
        barcodeReader = Homapage.getBarcodeObject();
        openBarcodeScanner();
    }


    /**
     * Builds a client with only the location API and this activity as its connection and failure
     * callbacks; connect is asynchronous and reports back through onConnected or
     * onConnectionFailed.
     */
    private void initGoogleAPIClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Google Api Client Connected");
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
     * Attaches this activity as read and trigger listener and sets decoding options; does nothing
     * when no reader was handed over.
     */
    public void openBarcodeScanner() {
        if (barcodeReader != null) {

            // register bar code event listener
            barcodeReader.addBarcodeListener(SearchInventoryDevice.this);

            // set the trigger mode to auto control
            try {
                // With auto control the scanner hardware handles the trigger; if the property is
                // refused, a toast is shown and the rest of the setup still runs.
                barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE, BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }

            barcodeReader.addTriggerListener(SearchInventoryDevice.this);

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

            // Turn on window decoding mode
            properties.put("DEC_WINDOW_MODE", true);

            // Enable bad read notification
            properties.put(BarcodeReader.PROPERTY_NOTIFICATION_BAD_READ_ENABLED, true);

            // Set amount of time to scan when decode not found
            properties.put("DEC_DECODER_TIMEOUT", 400);

            // Apply the settings
            barcodeReader.setProperties(properties);

        }
    }


    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        SearchInventoryDevice.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Clearing first keeps weights from a previous scan from staying beside a new
                // batch number.
                txtBatchNo.setText("");
                txtGrossWt.setText("");
                txtNetWt.setText("");

                final List<String> list = new ArrayList<>();
                list.add("Barcode data: " + event.getBarcodeData());
                list.add("Character Set: " + event.getCharset());
                list.add("Code ID: " + event.getCodeId());
                list.add("AIM ID: " + event.getAimId());
                list.add("Timestamp: " + event.getTimestamp());

                aim_id = event.getAimId();
                code_id = event.getCodeId();
                txtBatchNo.setText(event.getBarcodeData());
                batch_log = event.getBarcodeData();

                String codeArray[];

                // scanned data may carry batch no., net wt. and gross wt. separated by ';'
                if (batch_log.contains(";")) {

                    // For "A1;12.5;13.0" the batch is A1, net 12.5 and gross 13.0; "A1;12.5" gives
                    // gross "0.0"; "A1;" splits to one part because split drops trailing empty
                    // strings, so both weights become "0.0"; parts after the third are ignored.
                    codeArray = batch_log.split(";");
                    batch_no = codeArray[0];

                    if (codeArray.length == 1) {
                        txtBatchNo.setText(codeArray[0]);
                        txtNetWt.setText("0.0");
                        txtGrossWt.setText("0.0");
                    } else if (codeArray.length == 2) {
                        txtBatchNo.setText(codeArray[0]);
                        txtNetWt.setText(codeArray[1]);
                        txtGrossWt.setText("0.0");
                    } else if (codeArray.length == 3) {
                        txtBatchNo.setText(codeArray[0]);
                        txtNetWt.setText(codeArray[1]);
                        txtGrossWt.setText(codeArray[2]);
                    } else {
                        txtBatchNo.setText(codeArray[0]);
                        txtNetWt.setText(codeArray[1]);
                        txtGrossWt.setText(codeArray[2]);
                    }

                } else if (batch_log.contains(",")) {

                    codeArray = batch_log.split(",");
                    batch_no = codeArray[0];
                    txtBatchNo.setText(codeArray[0]);
                    txtNetWt.setText("0.0");
                    txtGrossWt.setText("0.0");

                }
            }
        });

    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {

    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent arg0) {
    }


    /**
     * Claiming on resume gives this screen the scanner while it is in front; if another client
     * holds it, a toast is shown and no scans arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (barcodeReader != null) {
            // try to claim the scanner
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
        super.onPause();
        if (barcodeReader != null) {
            // release the scanner claim so we don't get any scanner
            // notifications while paused.
            barcodeReader.release();
        }
    }


    /**
     * Location permission is requested only when both fine and coarse are denied on API 23 and
     * above; holding either one goes straight to the GPS check, as do older versions where
     * install-time grants apply.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                checkGPSSetting();
            }
        } else {
            checkGPSSetting();
        }
    }


    /**
     * Both branches ask for fine and coarse together under ACCESS_FINE_LOCATION_INTENT_ID; the
     * answer comes back in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }


    /**
     * Reads only the first plant's gps_enabled flag. With "1", a disabled provider gets a blocking
     * dialog that opens system location settings, and an enabled one starts updates behind the
     * progress dialog; any other value sends "0.0" coordinates with no fix.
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
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Request code 400 brings control back to onActivityResult, which
                                // runs this check again after the user leaves settings.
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
            user_latitude = "0.0";
            user_longitude = "0.0";
        }

    }


    /**
     * Asks for high-accuracy fixes about every 5 s, and no more often than every 2.5 s; the
     * listener keeps overwriting the coordinates, so validateAPI sends the latest fix.
     */
    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000) // 5 seconds
                .setFastestInterval(2500) // 2.5 second
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                            // The first fix closes the progress dialog; later dismiss calls on the
                            // already closed dialog have no effect.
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
        super.onDestroy();

        if (gpsLocationReceiver != null) {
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



    // restarts the activity when the location providers change
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                finish();
                Intent intents = getIntent();
                startActivity(intents);
            }
        }
    };


    @Override
    public void onClick(View v) {

        if (v == btnSave) {
            if (Utility.checkInternetConnection(mContext)) {
                remarks = txtRemark.getText().toString().trim();
                sticker_id = txtStickerID.getText().toString().trim();
                validateAPI();
            }
        }

        if (v == btnSearch) {
            if (Utility.checkInternetConnection(mContext)) {
                if (checkValidation()) {
                    // The search sends the batch and the plant ID from saved defaults; the result
                    // arrives in FetchInventoryAsyncTask.onPostExecute.
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("batch_no", txtBatchNo.getText().toString().trim());
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    FetchInventoryAsyncTask fetchAsyncTask = new FetchInventoryAsyncTask(postData);
                    fetchAsyncTask.execute();
                }

            }
        }
    }


    /**
     * Builds the validation form from the current isItOk mode and sends it. Callers set remarks
     * and sticker_id first, because this method reads those fields and not the views. The batch
     * and weights are read from the views again here, so any typed edits after a scan are sent.
     */
    public void validateAPI() {

        if (Utility.checkInternetConnection(mContext)) {
            if (checkOnValidate()) {
                batch_no = txtBatchNo.getText().toString().trim();
                gross_wt = txtGrossWt.getText().toString().trim();
                net_wt = txtNetWt.getText().toString().trim();
                HashMap<String, String> postData = new HashMap<String, String>();

                postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));

                // Modes 1 and 2 refer to an existing row, so its id from the row button goes with
                // them.
                if (isItOk == 1 || isItOk == 2) {
                    postData.put("id", last_search_id);
                }

                // Mode 3 describes a coil the server did not return, so the chosen zone and the
                // typed dimensions go with it.
                if (isItOk == 3) {
                    // location and coil length, width, thickness
                    postData.put("location", loc_id);
                    postData.put("length", txtLength.getText().toString().trim());
                    postData.put("width", txtWidth.getText().toString().trim());
                    postData.put("thickness", txtThickness.getText().toString().trim());
                }
                postData.put("batch_no", batch_no);
                postData.put("gross_wt", gross_wt);
                postData.put("net_wt", net_wt);
                // The mode goes as a number string; remarks are sent under both comment keys.
                postData.put("validate", String.valueOf(isItOk));
                postData.put("validate_comment", remarks);
                postData.put("remarks", remarks);
                postData.put("sticker_id", sticker_id);
                postData.put("latitude", user_latitude);
                postData.put("longitude", user_longitude);
                postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                // ANDROID_ID identifies the device in each submission.
                postData.put("deviceID", Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID));

                ValidateCoilAsyncTask validateTask = new ValidateCoilAsyncTask(postData);
                validateTask.execute();
            }
        }
    }


    /**
     * Search only needs a non-empty batch number.
     */
    public boolean checkValidation() {

        if (txtBatchNo.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan/enter Batch No./ Coil ID", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Every mode needs a batch number; mode 3 also needs both weights, checked net before gross,
     * and focus moves to the first empty one.
     */
    public boolean checkOnValidate() {

        if (txtBatchNo.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(mContext, "Please scan/enter Batch No./ Coil ID", Toast.LENGTH_LONG).show();
            return false;
        }

        if (isItOk == 3) {
            if (txtNetWt.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please enter Net Wt.", Toast.LENGTH_LONG).show();
                txtNetWt.requestFocus();
                return false;
            } else if (txtGrossWt.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please enter Gross Wt.", Toast.LENGTH_LONG).show();
                txtGrossWt.requestFocus();
                return false;
            }
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 400, the return from location settings, is handled; it runs the GPS check again so
        // a newly enabled provider starts updates.
        switch (requestCode) {
            case 400:
                checkGPSSetting();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case ACCESS_FINE_LOCATION_INTENT_ID: {
                // Only the first grant result is checked, which matches fine location in the
                // request order. The saved "permission" flag records the outcome, and
                // checkGPSSetting runs either way, so plants without GPS still get "0.0"
                // coordinates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.setDefaults("permission", "1", mContext);
                    // The client is normally built in onCreate; a new one is built only if none
                    // exists.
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

            }

            break;

        }
    }


    @Override
    public void onButtonClickListner(final int position, final int isValidate, String last_id) {
        isItOk = isValidate;
        last_search_id = last_id;

        LayoutInflater li = LayoutInflater.from(mContext);
        View promptView = li.inflate(R.layout.comments_inventory_alert, null);
        // Uses the framework AlertDialog and not the AppCompat one imported at the top, so the
        // full class name is written out.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptView);

        final android.app.AlertDialog alertD2 = alertDialogBuilder.create();
        TextInputLayout textRemark = promptView.findViewById(R.id.textRemark);
        final TextInputEditText txtComments = promptView.findViewById(R.id.txtRemark);
        // These are the dialog's own fields, which hide the main form's fields of the same names
        // inside this method.
        final TextInputEditText txtStickerID = promptView.findViewById(R.id.txtStickerID);

        if (isItOk == 1) {
            textRemark.setVisibility(View.GONE);
        } else {
            textRemark.setVisibility(View.VISIBLE);
        }
        final Button btnSave = (Button) promptView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isItOk == 1) {
                    remarks = "";
                } else {
                    remarks = txtComments.getText().toString().trim();
                }
                sticker_id = txtStickerID.getText().toString().trim();
                validateAPI();
                alertD2.dismiss();
            }
        });

        final Button btnDismiss = (Button) promptView.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD2.dismiss();
            }
        });

        // Only the dialog's buttons close it, so a stray touch cannot drop the remarks typed in
        // it.
        alertD2.setCanceledOnTouchOutside(false);
        alertD2.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen; with no break, control then falls through to the
            // superclass call.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the search form off the UI thread and, on the UI thread, shows either the result list
     * or the not-found panel; both inner tasks take the activity's context when built.
     */
    public class FetchInventoryAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        JSONObject response;
        ProgressDialog pDialog;
        Context mContex;

        public FetchInventoryAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().fetchInventoryDetails(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The progress dialog is closed before any result checks, so every exit path,
            // including a JSON error, leaves the screen usable.
            pDialog.dismiss();
            pDialog = null;

            // A null response comes from RestCallManager when the call produced nothing usable;
            // only a toast is shown, and the panels and mode stay as they were.
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                Boolean status = result.getBoolean("status");
                // A false status shows the not-found panel and the server's message and, like an
                // empty list, sets the new-record mode, so no row picked for an earlier batch is
                // sent.
                if (!status) {
                    isItOk = 3;
                    linearServerResult.setVisibility(View.GONE);
                    linearRecordNotFound.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray jsonInventoryArray = result.getJSONArray("data");
                    if (jsonInventoryArray.length() == 0) {
                        isItOk = 3;
                        linearServerResult.setVisibility(View.GONE);
                        linearRecordNotFound.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "No Record found!!!.", Toast.LENGTH_SHORT).show();
                    } else {
                        linearServerResult.setVisibility(View.VISIBLE);
                        linearRecordNotFound.setVisibility(View.GONE);

                        List<InventoryMaster> invArray = new ArrayList<>();
                        int i = 0;
                        // Each row needs all twelve keys as strings; a missing key throws
                        // JSONException, which drops the whole list while the result panel is
                        // already visible.
                        while (i < jsonInventoryArray.length()) {
                            InventoryMaster workObj = new InventoryMaster(
                                    jsonInventoryArray.getJSONObject(i).getString("id"),
                                    jsonInventoryArray.getJSONObject(i).getString("inv_id"),
                                    jsonInventoryArray.getJSONObject(i).getString("batch_no"),
                                    jsonInventoryArray.getJSONObject(i).getString("coil_no"),
                                    jsonInventoryArray.getJSONObject(i).getString("type"),
                                    jsonInventoryArray.getJSONObject(i).getString("net_wt"),
                                    jsonInventoryArray.getJSONObject(i).getString("gross_wt"),
                                    jsonInventoryArray.getJSONObject(i).getString("status"),
                                    jsonInventoryArray.getJSONObject(i).getString("validate"),
                                    jsonInventoryArray.getJSONObject(i).getString("validate_by"),
                                    jsonInventoryArray.getJSONObject(i).getString("validate_dt"),
                                    jsonInventoryArray.getJSONObject(i).getString("validate_comment"));

                            invArray.add(workObj);
                            i++;
                        }

                        // This activity is set as the adapter's button listener, so row buttons
                        // reach onButtonClickListner with that row's mode and id.
                        inventoryAdapter = new InventoryAdapter(mContext, R.layout.inventory_row, invArray);
                        ((InventoryAdapter) inventoryAdapter).setCustomButtonListner(SearchInventoryDevice.this);
                        lstViewInventory.setAdapter(inventoryAdapter);

                        lstViewInventory.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                            }
                        });

                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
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
     * Posts the validation form built by validateAPI and reports the result; a successful save
     * restarts the screen for the next coil.
     */
    public class ValidateCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        JSONObject response;
        ProgressDialog pDialog;
        Context mContex;

        public ValidateCoilAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().validateCoil(postData);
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
                // A false status only shows the server's message, so the form and mode stay as
                // they are and can be sent again.
                if (!status) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    // Success shows the server's scan_id in the title. OK restarts the activity
                    // with its original intent, clearing the form and mode, while dismissing the
                    // dialog another way leaves the form unchanged.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success. Scan ID: " + result.getString("scan_id"));
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            Intent intents = getIntent();
                            startActivity(intents);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                }
            } catch (JSONException je) {
                je.printStackTrace();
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
