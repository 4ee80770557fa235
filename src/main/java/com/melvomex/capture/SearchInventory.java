/*
 * Lets a user scan or type a coil batch number, look it up on a server, and post a validation
 * record carrying remarks, a sticker ID, weights and the device's coordinates. The Search button
 * runs FetchInventoryAsyncTask, which fills a list through InventoryAdapter. That adapter's row
 * buttons call back into onButtonClickListner, which sets isItOk and last_search_id and opens a
 * dialog that ends in validateAPI and ValidateCoilAsyncTask. An empty or failed search sets isItOk
 * to 3 instead, and the page's own Save button then posts with location and dimension fields. In
 * parallel, connecting the Google API client leads through the permission and GPS checks to
 * repeating location updates that keep user_latitude and user_longitude current. A
 * location-provider change broadcast restarts the activity.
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvomex.capture.adapter.InventoryAdapter;
import com.melvomex.capture.adapter.InventoryLocationAdapter;
import com.melvomex.capture.classtypes.InventoryLocationMaster;
import com.melvomex.capture.classtypes.InventoryMaster;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.customInterface.InventoryListener;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInventory extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, InventoryListener {

    private static final String TAG = SearchInventory.class.getSimpleName();
    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult matches it and
     * opens the scanner once the permission is granted.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    Context mContext;
    SharedPreferences mPrefs;

    /**
     * Both list initializers are replaced in onCreate by the lists decoded from shared
     * preferences.
     */
    List<PlantMaster> plantArray = new ArrayList<PlantMaster>();
    List<InventoryLocationMaster> locArray = new ArrayList<>();

    /**
     * Zone id chosen in the location dropdown; it is sent as "location" only when isItOk is 3, and
     * stays "" if nothing was picked.
     */
    String loc_id = "";

    TextInputEditText txtBatchNo;
    TextInputEditText txtNetWt;
    TextInputEditText txtGrossWt;
    TextInputEditText txtLength;
    TextInputEditText txtWidth;
    TextInputEditText txtThickness;
    LinearLayout linearServerResult;
    LinearLayout linearRecordNotFound;
    TextInputEditText txtRemark;
    TextInputEditText txtStickerID;
    Button btnSave;
    Button btnScanCoil;
    Button btnSearch;
    ListView lstViewInventory;
    AutoCompleteTextView autoComTxtLocation;

    /**
     * Request values copied from the form in validateAPI (batch and weights) or set just before
     * validateAPI is called (remarks and sticker_id).
     */
    String batch_no = "";
    String net_wt = "0.0";
    String gross_wt = "0.0";
    String batch_log = "";
    String remarks = "";
    String sticker_id = "";

    String coil_length = "";
    String coil_width = "";
    String coil_thickness = "";

    /**
     * Format name and raw contents of the most recent scan, set in onActivityResult.
     */
    private String codeFormat;
    private String codeContent;
    /**
     * Built in onCreate and let go in onDestroy, with its location updates.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Coordinates sent with every validation: null until the first fix arrives, "0.0" when the
     * plant has GPS capture off, otherwise the latest fix as text.
     */
    String user_latitude;
    String user_longitude;
    /**
     * Non-cancelable progress dialog shown while waiting for the first location fix; the fix
     * listener or the SecurityException handler closes it.
     */
    ProgressDialog pDialogForLocation;
    AlertDialog gpsDailog;
    /**
     * Row id passed by the adapter callback; it is sent as "id" when isItOk is 1 or 2.
     */
    private String last_search_id;

    /**
     * Request code used for the fine and coarse location permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    /**
     * Same action string as the platform's providers-changed broadcast; gpsLocationReceiver is
     * registered for it in onCreate.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Mode sent as "validate". It is 3 after a search with no rows or a false status, and
     * otherwise the value the adapter passes. It decides which extra fields validateAPI sends,
     * which checks checkOnValidate runs, and which fields the success dialog clears.
     */
    int isItOk = 0;

    /**
     * Rebuilt on every search that returns rows.
     */
    ArrayAdapter<InventoryMaster> inventoryAdapter;

    ArrayAdapter<InventoryLocationMaster> wsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_inventory);
        mContext=this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SEARCH INVENTORY");
        Gson gson = new Gson();
        // Plant list stored as JSON; checkGPSSetting reads its first element to decide whether
        // location is captured.
        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>(){}.getType());

        String jsonWS = mPrefs.getString(Constant.INVENTORY_LOCATION_LIST, "");
        // Location list that feeds the dropdown; the click listener below indexes into this same
        // list.
        locArray = gson.fromJson(jsonWS, new TypeToken<List<InventoryLocationMaster>>(){}.getType());

        txtBatchNo=(TextInputEditText) findViewById(R.id.txtBatchNo);
        txtNetWt=(TextInputEditText) findViewById(R.id.txtNetWt);
        txtGrossWt=(TextInputEditText) findViewById(R.id.txtGrossWt);
        txtLength=(TextInputEditText) findViewById(R.id.txtLength);
        txtWidth=(TextInputEditText) findViewById(R.id.txtWidth);
        txtThickness=(TextInputEditText) findViewById(R.id.txtThickness);
        linearServerResult=(LinearLayout) findViewById(R.id.linearServerResult);
        linearRecordNotFound=(LinearLayout) findViewById(R.id.linearRecordNotFound);
        txtRemark=(TextInputEditText) findViewById(R.id.txtRemark);
        txtStickerID=(TextInputEditText) findViewById(R.id.txtStickerID);
        btnSave=(Button) findViewById(R.id.btnSave);
        btnScanCoil=(Button) findViewById(R.id.btnScan);
        btnSearch=(Button) findViewById(R.id.btnSearch);
        lstViewInventory=(ListView) findViewById(R.id.listViewInventory);
        autoComTxtLocation = (AutoCompleteTextView) findViewById(R.id.autoComTxtLocation);
        btnSave.setOnClickListener(this);
        btnScanCoil.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a pick-only
        // dropdown.
        autoComTxtLocation.setInputType(InputType.TYPE_NULL);


        txtBatchNo.setTextColor(getResources().getColor(android.R.color.black));
        txtNetWt.setTextColor(getResources().getColor(android.R.color.black));
        txtGrossWt.setTextColor(getResources().getColor(android.R.color.black));

        // The result panel stays hidden until a search returns at least one row.
        linearServerResult.setVisibility(View.GONE);

        /**
         * Set Adapter in Autocompletetextview with above list
         */
        wsAdapter = new InventoryLocationAdapter(mContext, R.layout.dropdown_menu_popup_item, locArray);
        autoComTxtLocation.setAdapter(wsAdapter);
        autoComTxtLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is used as an index into locArray, the list given to the adapter, so
                // the shown zone and the stored id come from the same entry.
                autoComTxtLocation.setText(locArray.get(position).zone);
                loc_id = locArray.get(position).id;
            }
        });

        // init Google API Client
        initGoogleAPIClient();
        // Prepared here but only shown by checkGPSSetting once GPS is known to be available.
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);
        // Unregistered in onDestroy; any provider change restarts the screen through this
        // receiver.
        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));

    }

    /**
     * The activity is registered for both connection callbacks. connect() returns at once, and the
     * location chain continues in onConnected.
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
     * A request is made only when fine and coarse are both denied; if either one is granted, flow
     * goes straight to checkGPSSetting. Below API 23 permissions come with installation, so no
     * request is needed.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

                requestLocationPermission();
            } else {
                checkGPSSetting();

            }

        } else {
            checkGPSSetting();
        }
    }

    /**
     * Both branches make the same request for fine and coarse location, so the rationale check
     * does not change what happens; the answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);

        } else {
            // request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }


    /**
     * Decides how coordinates are obtained: fixed zeros when the first plant's gps_enabled is not
     * "1" (case ignored), a settings prompt when GPSTracker cannot get a location, and otherwise
     * live updates behind the progress dialog.
     */
    private void checkGPSSetting() {



        if (plantArray.get(0).gps_enabled.equalsIgnoreCase("1")) {

            GPSTracker gps = new GPSTracker(mContext);
            // The dialog cannot be cancelled, so its only way out is the settings screen.
            if (!gps.canGetLocation()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("Warning!!!");
                builder1.setMessage(R.string.gps_enable);
                builder1.setCancelable(false);

                builder1.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Request code 400 brings the return from settings into onActivityResult,
                        // which calls checkGPSSetting again, so the prompt repeats until a
                        // location can be obtained.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                    }
                });


                gpsDailog = builder1.create();

                builder1.show();
            } else {
                // The dialog stays up until the first fix arrives in startLocationUpdate's
                // listener.
                pDialogForLocation.show();
                startLocationUpdate();
            }


        } else {
            // Location Address Capture OFF
            user_latitude = "0.0";
            // With these zeros in place, validateAPI can send requests without waiting for any
            // fix.
            user_longitude = "0.0";

        }
    }


    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");
        // Asks for high-accuracy fixes every 5 seconds and accepts them as often as every 2.5
        // seconds. The listener overwrites the coordinates on each fix, so validateAPI sends
        // whatever arrived last.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000L)
                .setFastestInterval(2500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            Log.d(TAG, "Location Change Lat Lng "
                                    + location.getLatitude() + " "
                                    + location.getLongitude());
                            // This runs on every fix; after the first one the dialog is already
                            // closed.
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
        // Undoes the onCreate setup: removes the providers-changed receiver and disconnects the
        // location client.
        super.onDestroy();
        if (gpsLocationReceiver != null) {
            unregisterReceiver(gpsLocationReceiver);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(View v) {

        // Buttons are told apart by identity against the fields bound in onCreate.
        if(v==btnSave)
        {
            // This path reads remarks and sticker ID from the page's own fields and uses whatever
            // mode isItOk holds, which is 3 after a search with no rows.
            remarks = txtRemark.getText().toString().trim() ;
            sticker_id = txtStickerID.getText().toString().trim() ;
            validateAPI();
        }

        if(v==btnScanCoil)
        {
            // From API 23 the camera permission is checked at run time; a request that is granted
            // reaches openCamera through onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    openCamera();
                }
            } else {
                // Pre-Marshmallow
                openCamera();
            }
        }
        if(v==btnSearch)
        {
            // The search only goes out when Utility reports a connection and the batch field is
            // not blank.
            if(Utility.checkInternetConnection(mContext))
            {
                if(checkValidation()) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("batch_no", txtBatchNo.getText().toString().trim());
                    // The plant id comes from the stored defaults, not from plantArray.
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    new FetchInventoryAsyncTask(postData).execute();
                }

            }
        }
    }


    /**
     * Create validate capture API
     */

    public void validateAPI()
    {
        // The request is built only when connected and checkOnValidate passes; otherwise nothing
        // is sent.
        if(Utility.checkInternetConnection(mContext))
        {
            if(checkOnValidate()) {
                // Batch and weights are copied from the form at send time, so edits made after a
                // scan are the values posted.
                batch_no = txtBatchNo.getText().toString().trim() ;
                gross_wt = txtGrossWt.getText().toString().trim() ;
                net_wt = txtNetWt.getText().toString().trim() ;

                HashMap<String, String> postData = new HashMap<>();
                postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));

                // Modes 1 and 2 refer to the searched row by the id the adapter passed.
                if(isItOk==1 || isItOk==2)
                {
                    postData.put("id", last_search_id);
                }

                // Mode 3 adds the chosen zone id and the three dimension fields as typed, which
                // may be empty.
                if(isItOk==3)
                {
                    postData.put("location", loc_id);
                    postData.put("length", txtLength.getText().toString().trim());
                    postData.put("width", txtWidth.getText().toString().trim());
                    postData.put("thickness", txtThickness.getText().toString().trim());
                }

                postData.put("batch_no", batch_no);
                postData.put("gross_wt",  gross_wt);
                postData.put("net_wt", net_wt);
                // The mode travels as "validate", and the same remarks text is sent under both
                // "validate_comment" and "remarks".
                postData.put("validate", String.valueOf(isItOk));
                postData.put("validate_comment", remarks);
                postData.put("remarks", remarks);
                postData.put("sticker_id", sticker_id);
                postData.put("latitude", user_latitude);
                postData.put("longitude", user_longitude);
                postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                // The device is identified by its Settings.Secure ANDROID_ID.
                postData.put("deviceID", Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                new ValidateCoilAsyncTask(postData).execute();
            }



        }
    }


    /**
     * validation for search result
     * @return
     */
    public boolean checkValidation()
    {
        // Trimming first makes a field holding only spaces count as empty.
        if(txtBatchNo.getText().toString().trim().equalsIgnoreCase(""))
        {
            Toast.makeText(mContext,"Please scan/enter Batch No./ Coil ID",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     *  Validation on capture
     * @return
     */
    public boolean checkOnValidate()
    {
        if(txtBatchNo.getText().toString().trim().equalsIgnoreCase(""))
        {
            Toast.makeText(mContext,"Please scan/enter Batch No./ Coil ID",Toast.LENGTH_LONG).show();
            return false;
        }

        // Both weights are required only in mode 3. In other modes an empty weight field passes
        // and is sent as an empty string.
        if(isItOk==3)
        {

            if(txtNetWt.getText().toString().trim().equalsIgnoreCase(""))
            {
                Toast.makeText(mContext,"Please enter Net Wt.",Toast.LENGTH_LONG).show();
                txtNetWt.requestFocus();
                return false;
            }

            if(txtGrossWt.getText().toString().trim().equalsIgnoreCase(""))
            {
                Toast.makeText(mContext,"Please enter Gross Wt.",Toast.LENGTH_LONG).show();
                txtGrossWt.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Open camera for scan the code
     */
    public void openCamera()
    {
        // Fields are cleared before scanning, so a cancelled scan or an unsupported format leaves
        // them blank.
        txtBatchNo.setText("");
        txtNetWt.setText("");
        txtGrossWt.setText("");
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        // The scan runs in the portrait capture activity with the camera locked to its
        // orientation; the result comes back through onActivityResult.
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 400 is the return from the location settings screen started by checkGPSSetting.
        if (requestCode == 400) {
            checkGPSSetting();
        } else {

            // parseActivityResult returns null for request codes the scanner did not start, which
            // leads to the last else branch.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanningResult != null) {
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();

                // Null contents means the user left the scanner without a read.
                if (codeContent == null) {
                    Toast.makeText(getApplicationContext(), "Scan cancelled!", Toast.LENGTH_SHORT).show();
                } else {

                    batch_log = codeContent;

                    // Linear codes carry semicolon-separated fields in the order batch, net
                    // weight, gross weight. For example, "B1;450.5;470" gives batch B1, net 450.5
                    // and gross 470, while "B1" alone gives both weights as "0.0". Any parts after
                    // the third are ignored.
                    if (codeFormat.equalsIgnoreCase("CODE_128") || codeFormat.equalsIgnoreCase("CODE_39")) {

                        String[] codeArray = codeContent.split(";");
                        batch_no = codeArray[0];

                        if(codeArray.length==1)
                        {
                            txtBatchNo.setText(codeArray[0]);
                            txtNetWt.setText("0.0");
                            txtGrossWt.setText("0.0");
                        }
                        else if(codeArray.length==2)
                        {
                            txtBatchNo.setText(codeArray[0]);
                            txtNetWt.setText(codeArray[1]);
                            txtGrossWt.setText("0.0");
                        }
                        else if(codeArray.length==3)
                        {
                            txtBatchNo.setText(codeArray[0]);
                            txtNetWt.setText(codeArray[1]);
                            txtGrossWt.setText(codeArray[2]);
                        }
                        else
                        {
                            txtBatchNo.setText(codeArray[0]);
                            txtNetWt.setText(codeArray[1]);
                            txtGrossWt.setText(codeArray[2]);
                        }



                    } else if (codeFormat.equalsIgnoreCase("QR_CODE")) {

                        // For QR codes only the text before the first comma is used, as the batch
                        // number, and both weights reset to "0.0".
                        String[] codeArray = codeContent.split(",");
                        batch_no = codeArray[0];
                        txtBatchNo.setText(codeArray[0]);
                        txtNetWt.setText("0.0");
                        txtGrossWt.setText("0.0");
                    }

                    else {
                        // Other formats fill nothing; the fields stay as openCamera cleared them.
                        Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE : {
                // An empty grantResults array means the request was cancelled, which is treated as
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case ACCESS_FINE_LOCATION_INTENT_ID: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // checkGPSSetting runs whether the permission was granted or denied. A denial
                    // still leads to the GPS prompt or to location updates, and the location
                    // request's SecurityException is caught and logged, closing the dialog.
                    Utility.setDefaults("permission","1",mContext);
                    // If the client does not exist yet, it is built here; its connect() then leads
                    // back into checkLocationPermission through onConnected.
                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        checkGPSSetting();
                    } else {
                        checkGPSSetting();
                    }

                } else {
                    Utility.setDefaults("permission","0",mContext);
                    Toast.makeText(SearchInventory.this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    checkGPSSetting();
                }
                return;
            }
        }
    }

    /**
     * On any location-provider change the activity finishes and restarts with its own intent.
     * Preferences are reloaded, the client reconnects and the permission and GPS checks run again,
     * while typed fields and search results are lost.
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //If Action is Location
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                finish();
                startActivity(getIntent());
            }
        }
    };

    @Override
    public void onButtonClickListner(int position, int isValidate, String last_id) {
        isItOk=isValidate;
        last_search_id = last_id;
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.comments_inventory_alert, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptView);
        final android.app.AlertDialog alertD2 = alertDialogBuilder.create();
        TextInputLayout textRemark = (TextInputLayout) promptView.findViewById(R.id.textRemark);
        final TextInputEditText txtComments = (TextInputEditText) promptView.findViewById(R.id.txtRemark);
        // These locals shadow the activity's fields of the same names, so the dialog's own inputs
        // are the ones read.
        final TextInputEditText txtStickerID = (TextInputEditText) promptView.findViewById(R.id.txtStickerID);
        // Mode 1 hides the remark input, and its Save handler sends empty remarks.
        if(isItOk==1) {
            textRemark.setVisibility(View.GONE);
        }
        else {
            textRemark.setVisibility(View.VISIBLE);
        }
        Button btnSave = (Button) promptView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(isItOk==1)
                {
                    remarks = "";
                }
                else {
                    remarks = txtComments.getText().toString().trim() ;
                }

                sticker_id = txtStickerID.getText().toString().trim() ;
                // The dialog closes after validateAPI even when checkOnValidate rejects the input,
                // so the user must tap the row again.
                validateAPI();

                alertD2.dismiss();

            }
        });

        Button btnDismiss = (Button) promptView.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertD2.dismiss();
            }
        });


        // Outside touches are ignored, so the dialog closes only through its two buttons.
        alertD2.setCanceledOnTouchOutside(false);


        alertD2.show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes this screen.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetch Inventory API body
     */
    public class FetchInventoryAsyncTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Created in onPreExecute and dismissed at the start of onPostExecute, so it covers
         * exactly the network call.
         */
        ProgressDialog pDialog;

        Context mContex;
        JSONObject response;
        HashMap<String, String> postData;

        /**
         * Keeps the outer activity context for the progress dialog.
         */
        public FetchInventoryAsyncTask(HashMap<String, String> postData) {
            if (null != postData) {
                this.postData = postData;
                mContex = mContext;

            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread. A null response leads to the retry toast in onPostExecute.
            response = RestCallManager.getInstance().fetchInventoryDetails(postData);
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog closes before parsing, so a JSONException below still leaves the screen
            // usable.
            pDialog.dismiss();
            pDialog = null;
            if (null != result) {
                try {
                    // A missing "status" key throws JSONException, which is caught and printed,
                    // and the panels stay as they were.
                    Boolean status = result.getBoolean("status");

                    // A false status shows the not-found panel together with the server message,
                    // and sets the new-record mode as an empty result does.
                    if (!status) {
                        // Mode 3 makes the next save send location and dimensions, and requires
                        // both weights.
                        isItOk=3;
                        linearServerResult.setVisibility(View.GONE);
                        linearRecordNotFound.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext,result.getString("message"),Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonInventoryArray = result.getJSONArray("data");
                        if(jsonInventoryArray.length()==0)
                        {
                            isItOk=3;
                            linearServerResult.setVisibility(View.GONE);
                            linearRecordNotFound.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext,"No Record found!!!.",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            linearServerResult.setVisibility(View.VISIBLE);
                            linearRecordNotFound.setVisibility(View.GONE);


                            List<InventoryMaster> invArray = new ArrayList<>();
                            for (int i = 0; i < jsonInventoryArray.length(); i++) {
                                // Every key is read with getString, so one missing key in any row
                                // throws before the adapter is set and no rows are shown.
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
                                        jsonInventoryArray.getJSONObject(i).getString("validate_comment")
                                );
                                invArray.add(workObj);
                            }
                            inventoryAdapter = new InventoryAdapter(mContext, R.layout.inventory_row, invArray);
                            ((InventoryAdapter) inventoryAdapter).setCustomButtonListner(SearchInventory.this);
                            lstViewInventory.setAdapter(inventoryAdapter);
                            lstViewInventory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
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
     * Validate Capture API body
     */
    public class ValidateCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pDialog;

        Context mContex;
        JSONObject response;
        HashMap<String, String> postData;

        public ValidateCoilAsyncTask(HashMap<String, String> postData) {
            if (null != postData) {
                this.postData = postData;
                mContex = mContext;

            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread with the map built in validateAPI; a null result leads to the
            // retry toast.
            response = RestCallManager.getInstance().validateCoil(postData);
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (null != result) {
                try {
                    // A false status only shows the server message; the fields and the mode stay
                    // as they were, so the user can correct them and save again.
                    Boolean status = result.getBoolean("status");

                    if (!status) {
                        Toast.makeText(mContext,result.getString("message"),Toast.LENGTH_SHORT).show();
                    } else {

                        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                        alertBuilder.setCancelable(true);
                        // A missing "scan_id" or "message" throws before the dialog is built, so
                        // no success dialog appears.
                        alertBuilder.setTitle("Success - Scan ID: "+result.getString("scan_id"));
                        alertBuilder.setMessage(result.getString("message"));
                        alertBuilder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // isItOk is read when OK is tapped. Mode 3 clears batch
                                        // and both weights; other modes clear only the batch. Both
                                        // hide the panels so the next search starts from a blank
                                        // page.
                                        if(isItOk==3)
                                        {
                                            txtBatchNo.setText("");
                                            txtGrossWt.setText("");
                                            txtNetWt.setText("");
                                            linearServerResult.setVisibility(View.GONE);
                                            linearRecordNotFound.setVisibility(View.GONE);
                                        }
                                        else {
                                            txtBatchNo.setText("");
                                            linearServerResult.setVisibility(View.GONE);
                                            linearRecordNotFound.setVisibility(View.GONE);
                                        }
                                    }
                                });

                        androidx.appcompat.app.AlertDialog alert = alertBuilder.create();
                        alert.show();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the context captured in the constructor; the dialog cannot be cancelled, so
            // input is blocked until the response is handled.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }
}
