/*
 * Runs a screen that moves one coil to a new saddle tier and posts the move with the device's
 * position. A search by batch number fills searchCoilObj and shows the form. A saddle code, typed
 * or scanned, fetches that saddle's tiers; choosing a tier sets tier_primary_key, loc_id and
 * s_type, and choosing a status sets ws_status. Save reads all of these activity fields together,
 * so a search and a tier choice must come first. Location runs on its own chain: client connect,
 * permission check, GPS check, then fused updates that fill user_latitude and user_longitude. A
 * successful save, or any location provider change, restarts the screen with its starting intent,
 * which clears the form.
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvomex.capture.adapter.StatusAdapter;
import com.melvomex.capture.adapter.TierAdapter;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.classtypes.SearchCoilMaster;
import com.melvomex.capture.classtypes.StatusMaster;
import com.melvomex.capture.classtypes.TierMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and as the Google API client's connection callbacks,
 * so the location chain starts from onConnected.
 */
public class ShiftCoil extends AppCompatActivity implements View.OnClickListener , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = ShiftCoil.class.getSimpleName();
    /**
     * Broadcast sent when location providers are switched on or off; gpsLocationReceiver restarts
     * the screen when it arrives.
     */
    private static final String BROADCAST_ACTION =
            "android.location.PROVIDERS_CHANGED";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;

    Context mContext;
    Button btnSave,btnCancel,btnGetTier,btnSearch,btnScan,btnScanSaddle;
    TextInputLayout textInputVehicleNo;
    AutoCompleteTextView autoComTxtTier, autoComTxtStatus;
    ArrayAdapter<TierMaster> tierAdapter;
    ArrayAdapter<StatusMaster> statusAdapter;
    LinearLayout linearWeight, linearShift, llInnerBody;
    TextInputEditText txtSaddleCode, txtVehicleNo;
    TextView txtNetWt, txtGrossWt, txtLocation;
    TextInputEditText txtBatchNo;
    AlertDialog gpsDailog;
    ProgressDialog pDialogForLocation;
    CheckBox chk_allow;

    SharedPreferences mPrefs;
    String user_latitude, user_longitude;
    /**
     * Both lists are decoded in onCreate from JSON kept in shared preferences; statusArray backs
     * the status dropdown, and only the first plantArray entry is read, for its GPS flag.
     */
    List<StatusMaster> statusArray = new ArrayList<>();
    List<PlantMaster> plantArray = new ArrayList<>();
    /**
     * Selection state that Save reads: loc_id, tier_primary_key and s_type come from the picked
     * tier, ws_status from the picked status, ws_vehicle_no from the vehicle field, and
     * allow_multiple is "1" or "0" from the checkbox.
     */
    String loc_id = "", tier_primary_key = "", s_type = "" , has_wt = "" , s_id = "" , ws_status = "", ws_vehicle_no="" , allow_multiple = "0";
    /**
     * Coil from the latest successful search; Save takes its cid, batch number and weights, so it
     * stays null until a search finds a coil.
     */
    SearchCoilMaster searchCoilObj;

    /**
     * Passed to requestPermissions when the camera permission is missing.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Content and format of the latest barcode scan, set in onActivityResult.
     */
    private String codeContent, codeFormat;
    /**
     * Which field a scan fills: 1 is the batch number, 2 is the saddle code.
     */
    int scan_type = 0;
    /**
     * Builds the screen in order: preference lists, views, listeners, adapters, then the location
     * client, progress dialog and provider receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_coil_new);
        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SHIFT COIL");

        /* GET STATUS LIST FROM SHARDPREFERENCE*/
        Gson gson = new Gson();
        String jsonStatus = mPrefs.getString(Constant.STATUS_LIST, "");
        // Decoded with a Gson TypeToken so the result is a typed List<StatusMaster> that
        // StatusAdapter can show directly.
        statusArray = gson.fromJson(jsonStatus, new TypeToken<List<StatusMaster>>(){}.getType());

        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>(){}.getType());

        autoComTxtTier = (AutoCompleteTextView) findViewById(R.id.autoComTxtTier);
        autoComTxtTier.setInputType(InputType.TYPE_NULL); //disable soft input
        autoComTxtStatus = (AutoCompleteTextView)findViewById(R.id.autoComTxtStatus);
        autoComTxtStatus.setInputType(InputType.TYPE_NULL); //disable soft input

        txtSaddleCode = (TextInputEditText)findViewById(R.id.txtSaddleCode);
        textInputVehicleNo = (TextInputLayout)findViewById(R.id.textInputVehicleNo);
        txtBatchNo = (TextInputEditText)findViewById(R.id.txtBatchNo);
        txtNetWt = (TextView)findViewById(R.id.txtNetWt);
        txtGrossWt = (TextView)findViewById(R.id.txtGrossWt);
        txtLocation = (TextView)findViewById(R.id.txtLocation);

        txtVehicleNo = (TextInputEditText)findViewById(R.id.txtVehicleNo);

        btnSave = (Button)findViewById(R.id.btnSave);
        chk_allow = (CheckBox)findViewById(R.id.chkAllow);
        btnScan = (Button)findViewById(R.id.btnScan);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnScanSaddle = (Button)findViewById(R.id.btnScanSaddle);
        btnGetTier = (Button)findViewById(R.id.btnGetTier);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        linearWeight = (LinearLayout) findViewById(R.id.linearWeight);
        linearShift  = (LinearLayout) findViewById(R.id.linearShift);
        llInnerBody = (LinearLayout) findViewById(R.id.llInnerBody);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnGetTier.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        txtBatchNo.setTextColor(getResources().getColor(android.R.color.black));
        btnScan.setOnClickListener(this);
        btnScanSaddle.setOnClickListener(this);
        // The coil details stay hidden until SearchCoilAsyncTask finds a coil.
        llInnerBody.setVisibility(View.GONE);

        /* FOR STATUS SPINNER SET*/
        statusAdapter = new StatusAdapter(mContext, R.layout.dropdown_menu_popup_item, statusArray);
        autoComTxtStatus.setAdapter(statusAdapter);
        autoComTxtStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoComTxtStatus.setText(statusArray.get(position).wstatus);
                // The status id, not its label, is what Save posts as wstatus.
                ws_status = statusArray.get(position).id;
                if(ws_status.equalsIgnoreCase("11")){
                    textInputVehicleNo.setVisibility(View.VISIBLE);
                    // The field shows only now; Save reads the vehicle number typed into it.
                }else{
                    textInputVehicleNo.setVisibility(View.GONE);
                    // Cleared so that a vehicle number from an earlier status 11 choice is not
                    // posted with a different status.
                    ws_vehicle_no = "";
                }
            }
        });

        // Mirrors the checkbox into allow_multiple, which Save posts as is.
        chk_allow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    allow_multiple = "1";
                }else{
                    allow_multiple = "0";
                }
            }
        });

        /*Start Location Listener Code for Check And get the Location */
        initGoogleAPIClient();
        // connect() returns before onConnected runs, so this dialog exists by the time
        // checkGPSSetting shows it.
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        // Registered here and unregistered in onDestroy; the receiver restarts the screen on each
        // provider change.
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));

    }


    /***
     * Check And get the Location
     * START
     * */

    private void initGoogleAPIClient() {
        // Builds a client for the fused location API with this activity as both callbacks; a
        // successful connect starts checkLocationPermission.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Start of the location chain; the fused API needs a connected client, so no location work
     * happens before this point.
     */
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
     * Asks for permission only when both fine and coarse location are denied; holding either one,
     * or running below Android M, goes straight to the GPS check.
     */
    public void checkLocationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }else {
                checkGPSSetting();
            }
        } else {
            checkGPSSetting();
        }
    }

    /**
     * Requests fine and coarse location together under request code 3; the answer comes back
     * through onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    /**
     * Needs at least one stored plant, since it reads the first entry's gps_enabled flag; any
     * value other than "1" skips location.
     */
    private void checkGPSSetting(){
        if(plantArray.get(0).gps_enabled.equalsIgnoreCase("1")){
            GPSTracker gps = new GPSTracker(mContext);
            // With GPS off, a dialog that cannot be dismissed sends the user to the location
            // settings screen.
            if (!gps.canGetLocation()) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("Warning!!!");
                builder1.setMessage(R.string.gps_enable);
                builder1.setCancelable(false);

                builder1.setPositiveButton("Go to Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Request code 400 brings the user back through onActivityResult,
                                // which runs this check again.
                                startActivityForResult(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        400);
                            }
                        }
                );

                gpsDailog = builder1.create();
                builder1.show();
            }else {
                // The non-cancelable dialog stays up until the first fix arrives in
                // startLocationUpdate's listener.
                pDialogForLocation.show();
                startLocationUpdate();
            }
        }else{
            // Save posts these strings as the coordinates when the plant does not use GPS.
            user_latitude = "0.0";
            user_longitude = "0.0";
        }
    }

    /**
     * Subscribes to high-accuracy fused updates on the connected client; each fix overwrites the
     * stored coordinates, so Save posts the latest one.
     */
    private void startLocationUpdate(){
        Log.d(TAG, "start location monitor");
        // An update is asked for every 5000 ms and accepted as often as every 2500 ms.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(2500)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // requestLocationUpdates throws SecurityException when location permission is not held. It
        // is logged and the fetch dialog closed, as no fix will come.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "Location Change Lat Lng "+location.getLatitude()+" "+location.getLongitude());
                    // Dismissing on every fix is harmless; only the first one closes the dialog.
                    pDialogForLocation.dismiss();
                    user_latitude = String.valueOf(location.getLatitude());
                    user_longitude = String.valueOf(location.getLongitude());
                }
            });
        }catch (SecurityException e){
            Log.d(TAG, e.getMessage());
            pDialogForLocation.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to requestLocationPermission. The GPS check runs whether it is granted or
        // denied, as on the other location screens.
        if (requestCode == ACCESS_FINE_LOCATION_INTENT_ID) {
            // An empty result array counts as a denial as well.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
            }
            checkGPSSetting();
        }
    }

    //Run on UI
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().matches(BROADCAST_ACTION)){
                // Restarts the screen with its starting intent, so the new activity runs the whole
                // location chain again.
                Intent refresh = getIntent();
                finish();
                startActivity(refresh);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here to match the registration in onCreate.
        if (gpsLocationReceiver != null)
            unregisterReceiver(gpsLocationReceiver);
        // The client goes with this screen, and its location updates with it.
        mGoogleApiClient.disconnect();
    }
    /***
     * Check And get the Location
     * END
     * */


    @Override
    public void onClick(View v) {
        // Each check stands alone, so a click runs only the branch of the button it came from.
        if(v == btnSearch){
            callAPI();
        }
        if(v == btnSave){
            if(Utility.checkInternetConnection(mContext)){
                // Save needs a network connection and passing checkValidation; otherwise nothing
                // is posted.
                if(checkValidation()){
                    HashMap<String, String> postData = new HashMap<String, String>();
                    // cid, batch number and weights come from the searched coil, not from the text
                    // fields.
                    postData.put("id", searchCoilObj.cid);
                    postData.put("u_id", Utility.getDefaults(Constant.USER_ID, mContext));
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    // The picked tier's id goes out as s_id and its zone_id as loc_id.
                    postData.put("s_id", tier_primary_key);
                    postData.put("loc_id", loc_id);
                    postData.put("s_type", s_type);
                    postData.put("batch_no", searchCoilObj.batch_no);
                    postData.put("gross_wt", searchCoilObj.gross_wt);
                    postData.put("net_wt", searchCoilObj.net_wt);
                    postData.put("change_type", "2");
                    postData.put("wstatus", ws_status);
                    // These hold the latest fix, or "0.0" when the plant does not use GPS.
                    postData.put("latitude", user_latitude);
                    postData.put("longitude", user_longitude);
                    // The vehicle number field shows only once status 11 is picked, so it is read here.
                    if (ws_status.equalsIgnoreCase("11")) {
                        ws_vehicle_no = txtVehicleNo.getText().toString().trim();
                    }
                    postData.put("vehicle_no", ws_vehicle_no);
                    postData.put("allow_multiple", allow_multiple);
                    new UpdateSaddleAsyncTask(postData).execute();
                }
            }
        }
        if(v == btnScan){
            scan_type = 1;
            commonOpenCamera();
        }
        if(v == btnScanSaddle){
            // A new saddle scan drops the earlier tier choice, since tiers are loaded per saddle
            // code.
            autoComTxtTier.setText("Choose Tier");
            tier_primary_key = "";
            scan_type = 2;
            commonOpenCamera();
        }
        if (v == btnCancel) {
            finish();
        } if(v == btnGetTier){
            if(Utility.checkInternetConnection(mContext)){
                // Hides the keyboard before the progress dialog opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSaddleCode.getWindowToken(), 0);
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("plant_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                // The saddle code is trimmed, so a scanned or typed code with stray spaces still
                // matches.
                postData.put("code", txtSaddleCode.getText().toString().trim());
                new GetTierAsyncTask(postData).execute();
            }
        }

    }

    /**
     * Searches only with a network connection and a non-empty batch number; the answer fills the
     * form in SearchCoilAsyncTask.
     */
    public void callAPI(){
        if(Utility.checkInternetConnection(mContext)){
            HashMap<String, String> postData = new HashMap<String, String>();
            if(checkBatchNoValidation()){
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                postData.put("batch_no", txtBatchNo.getText().toString().trim());
                postData.put("search_type", "1");
                new SearchCoilAsyncTask(postData).execute();
            }
        }
    }

    /**
     * The batch number counts as empty when it holds only spaces.
     */
    public boolean checkBatchNoValidation(){
        if (txtBatchNo.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "Please enter or scan Batch No./ Coil ID", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Below Android M, or once the camera permission is held, the scan opens at once; otherwise
     * only the permission prompt is shown.
     */
    public void commonOpenCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            }else {
                openCamera(scan_type);
            }
        }else{
            openCamera(scan_type);
        }
    }

    /**
     * Checked in order: saddle code, then tier, then status; the first one missing shows its own
     * toast and stops Save.
     */
    public boolean checkValidation(){
        if(txtSaddleCode.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan Saddle Code.", Toast.LENGTH_LONG).show();
            return false;
        }else if(tier_primary_key == ""){
            Toast.makeText(mContext, "Please choose Tier", Toast.LENGTH_LONG).show();
            return false;
        }else if(ws_status == ""){
            Toast.makeText(mContext, "Please choose status", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Stores scanType, because onActivityResult needs it to pick the field that the scan fills.
     */
    public void openCamera(int scanType) {
        scan_type = scanType;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Scan a barcode");
        // Camera 0 with a portrait capture activity and orientation locked, so the scanner does
        // not rotate.
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    /**
     * Request code 400 is the return from location settings; every other result goes to the
     * barcode parser, which returns null for results that are not its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 400){
            checkGPSSetting();
        }else {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();
                if (codeContent == null) {
                    Toast.makeText(getApplicationContext(), "Scan cancelled!", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the text before the first semicolon is used; a scan of "B1;X" gives
                    // "B1", and a scan with no semicolon is used whole.
                    String[] codeArray = codeContent.split(";");
                    if(scan_type == 1){
                        txtBatchNo.setText(codeArray[0]);
                    }else{
                        txtSaddleCode.setText(codeArray[0]);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The action bar's home arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************************************These class is for calling Update Saddle Code API Start **********************************/
    public class UpdateSaddleAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        Context mContex;
        JSONObject response;
        ProgressDialog pDialog;
        /**
         * Takes mContext from the activity, and the dialog in onPreExecute is built on it.
         */
        public UpdateSaddleAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                this.mContex = mContext;
            }
        }

        /**
         * Runs the update call off the UI thread; a null response means the call failed.
         */
        protected JSONObject doInBackground(String... urls) {
            response = RestCallManager.getInstance().updateCoil(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog closes whatever the outcome, then a null result, a false status and a
            // true status each get their own handling.
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // A JSONException thrown here or below, for a missing key for example, is only
                    // printed, so no message is shown.
                    Boolean status = result.getBoolean("status");
                    if (!status) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle("Success");
                        alertBuilder.setMessage(result.getString("message"));
                        alertBuilder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming success restarts the screen with its starting
                                        // intent, which clears it for the next coil.
                                        finish();
                                        Intent refresh = getIntent();
                                        startActivity(refresh);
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
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts and not cancelable, which keeps the user from
            // starting a second call while this one runs.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }
    /*****************************************These class is for calling Update Saddle Code API End **********************************/


    /*****************************************These class is for calling Get Tier List API Start **********************************/
    public class GetTierAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        Context mContex;
        JSONObject response;
        ProgressDialog pDialog;
        public GetTierAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                this.mContex = mContext;
            }
        }

        /**
         * Loads the tiers for the saddle code in postData; onPostExecute turns them into the
         * dropdown.
         */
        protected JSONObject doInBackground(String... urls) {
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
            } else {
                try {
                    Boolean status = result.getBoolean("status");
                    if (!status) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Re-enabled on each successful fetch so a tier can be picked from the
                        // list.
                        autoComTxtTier.setEnabled(true);
                        JSONArray jsonTierArray = result.getJSONArray("data");
                        final List<TierMaster> tierArray = new ArrayList<TierMaster>();
                        // An empty list still replaces the adapter below, which clears tiers
                        // loaded for an earlier saddle.
                        if (jsonTierArray.length() == 0) {
                            Toast.makeText(mContext, "No saddle is available here.", Toast.LENGTH_SHORT).show();
                        }else{
                            for (int i = 0; i < jsonTierArray.length(); i++) {
                                // Every object must have all twelve keys; getString throws on a
                                // missing key, which stops the loop and leaves the dropdown
                                // unchanged.
                                TierMaster tierObj = new TierMaster(
                                        jsonTierArray.getJSONObject(i).getString("id"),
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
                        // A new adapter and click listener on each fetch, so the listener reads
                        // from this fetch's tierArray.
                        tierAdapter = new TierAdapter(mContext, R.layout.dropdown_menu_popup_item, tierArray);
                        autoComTxtTier.setAdapter(tierAdapter);
                        autoComTxtTier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                autoComTxtTier.setText("Tier: "+ tierArray.get(position).tier);
                                // These three values are what Save posts as s_id, loc_id and
                                // s_type.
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
    /*****************************************These class is for calling Get Tier List API End **********************************/


    /*****************************************These class is for calling Get Search Coil API Start **********************************/
    public class SearchCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        Context mContex;
        JSONObject response;
        ProgressDialog pDialog;
        public SearchCoilAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                this.mContex = mContext;
            }
        }

        protected JSONObject doInBackground(String... urls) {
            // Looks up the coil by the batch number in postData for shifting.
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
            } else {
                try {
                    Boolean status = result.getBoolean("status");
                    if (!status) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonSearchArray = result.getJSONArray("data");
                        if (jsonSearchArray.length() == 0) {
                            Toast.makeText(mContext, "No Coil found. Please try another one.", Toast.LENGTH_LONG).show();
                        }else{
                            // The form opens only when at least one coil is returned.
                            llInnerBody.setVisibility(View.VISIBLE);
                            List<SearchCoilMaster> searchArray = new ArrayList<SearchCoilMaster>();
                            for (int i = 0; i < jsonSearchArray.length(); i++) {
                                SearchCoilMaster slObj = new SearchCoilMaster(
                                        jsonSearchArray.getJSONObject(i).getString("cid"),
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
                            // Only the first coil returned is used; any others are parsed and then
                            // ignored.
                            searchCoilObj = searchArray.get(0);
                            txtNetWt.setText(searchCoilObj.net_wt);
                            txtGrossWt.setText(searchCoilObj.gross_wt);
                            txtLocation.setText(searchCoilObj.zone);

                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails partway, searchCoilObj keeps its earlier value or stays
                    // null.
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
    /*****************************************These class is for calling Get Search Coil API End **********************************/


}
