/*
 * Runs the PDI validation of one DO number. The user types a DO number, and a search loads that
 * DO's batches from the server. Picking a batch shows either the sticker scan section or the
 * loading checklist, depending on the batch's status. Each sticker field is filled by a ZXing
 * scan, and onActivityResult uses scan_type to decide which field gets the result. Save and Submit
 * each post the form, with the device's coordinates, through an AsyncTask; on success it clears
 * the form and runs the search again. Coordinates come from a chain restarted on every resume: the
 * client connects, permission and the plant's GPS flag are checked, and fused location updates
 * fill user_latitude and user_longitude.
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
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.melvomex.capture.adapter.BatchAdapter;
import com.melvomex.capture.classtypes.BatchMaster;
import com.melvomex.capture.classtypes.CheckListMaster;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own Google API client callback target. onClick
 * therefore tells the buttons apart by comparing the clicked view with each button field, and
 * onConnected is where the location permission check starts.
 */
public class PDIValidation extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = PDIValidation.class.getSimpleName();
    Context mContext;
    /**
     * Action string that gpsLocationReceiver listens for; any change to the location providers
     * restarts this screen.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    private GoogleApiClient mGoogleApiClient;
    ProgressDialog pDialogForLocation;
    /**
     * Coordinates as strings, sent with every save and submit. They are null until the first fix
     * arrives, and they are set to "0.0" when the plant does not require GPS.
     */
    String user_latitude, user_longitude;
    /**
     * Request code for the location permission dialog; onRequestPermissionsResult matches on it.
     */
    private final static int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    AlertDialog gpsDailog;
    LinearLayout linearBody, linearCheckList, linearBatchList, llBatchDetails;
    /**
     * Every dropdown here has its input type set to TYPE_NULL, so the soft keyboard does not open
     * for it and the user can only pick from its list.
     */
    AutoCompleteTextView autoComTxtBatchList, autoComTxtCheckList1, autoComTxtCheckList2, autoComTxtCheckList3, autoComTxtCheckList4, autoComTxtCheckList5, autoComTxtCheckList6, autoComTxtCheckList7;
    TextView tvCheckList1, tvCheckList2, tvCheckList3, tvCheckList4, tvCheckList5, tvCheckList6, tvCheckList7;
    /**
     * txtChecklist2 and txtChecklist5 hold the free-text details that follow the answers to
     * checklist items 2 and 5. txtDONo holds the DO number that search, save and submit all send.
     */
    TextInputEditText txtChecklist1, txtChecklist2, txtChecklist3, txtChecklist4, txtChecklist5, txtChecklist6, txtChecklist7, txtDONo;
    /**
     * Both lists are replaced in onCreate by JSON read from shared preferences. checkGPSSetting
     * reads the first plant, and the checklist is filtered into filteredCheckList.
     */
    List<PlantMaster> plantArray = new ArrayList<>();
    List<CheckListMaster> checkListArray = new ArrayList<>();
    ArrayAdapter<BatchMaster> batchAdapter;
    /**
     * Option lists for the checklist dropdowns; chklstOpt2 feeds five of the seven.
     */
    List<String> chklstOpt1;
    List<String> chklstOpt2;
    List<String> chklstOpt3;
    LinearLayout llPalletSticker, llWipSticker, llFGSticker;
    TextInputEditText txtPalletSticker, txtWipSticker1, txtWipSticker2, txtFGSticker1, txtFGSticker2, txtFGSticker3;
    Button btnScanPallet, btnScanWIP1, btnScanWIP2, btnScanFG1, btnScanFG2, btnScanFG3, btnSearch, btnSave, btnSubmit, btnCancel, btnCheckList;
    /**
     * Tells onActivityResult which sticker field a scan fills: 1 is the pallet, 2 and 3 are WIP 1
     * and 2, and 4 to 6 are FG 1 to 3. It keeps its value across the camera permission request, so
     * a scan that starts after the grant still lands in the field whose button was tapped. At 0,
     * before any scan button is tapped, no field matches.
     */
    int scan_type=0;
    private String codeContent, codeFormat;
    /**
     * selected_batch_no and update_record_id are set when a batch is picked from the dropdown, and
     * they are posted as batch_no and id. checklist_value is rebuilt on each Submit.
     */
    String selected_batch_no, checklist_value, update_record_id;
    SharedPreferences mPrefs;
    TextView tvDOBatch, tvNtGrWt, tvStatus;
    /**
     * Request code for the camera permission; onRequestPermissionsResult matches on it and reopens
     * the scanner.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    final String SEARCH_TYPE[] = {"Yes", "No"};

    /**
     * The checklist entries whose type contains "loading", in stored order. Indexes 0 to 6 map one
     * to one onto the seven checklist rows, both for their labels and for the ids in
     * checklist_value.
     */
    List<CheckListMaster> filteredCheckList;
    View view_border;

    /**
     * Layouts that wrap the second WIP sticker row and the third FG sticker row.
     */
    RelativeLayout rlWIP2, rlFG3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdi_validation);

        mContext = this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("PDI Validation");

        Gson gson = new Gson();
        String jsonPlant = mPrefs.getString(Constant.PLANT_LIST, "");
        // Expects the plant list stored earlier under Constant.PLANT_LIST; checkGPSSetting reads
        // its first entry to decide whether GPS is required.
        plantArray = gson.fromJson(jsonPlant, new TypeToken<List<PlantMaster>>() {}.getType());

        autoComTxtBatchList = (AutoCompleteTextView) findViewById(R.id.autoComTxtBatchList);
        // TYPE_NULL keeps the keyboard away, so the batch can only be chosen from the list that a
        // search fills.
        autoComTxtBatchList.setInputType(InputType.TYPE_NULL);

        autoComTxtCheckList1 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList1);
        autoComTxtCheckList1.setInputType(InputType.TYPE_NULL);
        autoComTxtCheckList2 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList2);
        autoComTxtCheckList2.setInputType(InputType.TYPE_NULL);
        autoComTxtCheckList3 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList3);
        autoComTxtCheckList3.setInputType(InputType.TYPE_NULL);
        autoComTxtCheckList4 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList4);
        autoComTxtCheckList4.setInputType(InputType.TYPE_NULL);
        autoComTxtCheckList5 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList5);
        autoComTxtCheckList5.setInputType(InputType.TYPE_NULL);
        autoComTxtCheckList6 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList6);
        autoComTxtCheckList6.setInputType(InputType.TYPE_NULL);
        autoComTxtCheckList7 = (AutoCompleteTextView) findViewById(R.id.autoComTxtCheckList7);
        autoComTxtCheckList7.setInputType(InputType.TYPE_NULL);

        tvCheckList1 = (TextView) findViewById(R.id.tvCheckList1);
        tvCheckList2 = (TextView) findViewById(R.id.tvCheckList2);
        tvCheckList3 = (TextView) findViewById(R.id.tvCheckList3);
        tvCheckList4 = (TextView) findViewById(R.id.tvCheckList4);
        tvCheckList5 = (TextView) findViewById(R.id.tvCheckList5);
        tvCheckList6 = (TextView) findViewById(R.id.tvCheckList6);
        tvCheckList7 = (TextView) findViewById(R.id.tvCheckList7);

        txtChecklist1 = (TextInputEditText) findViewById(R.id.txtChecklist1);
        txtChecklist2 = (TextInputEditText) findViewById(R.id.txtChecklist2);
        txtChecklist3 = (TextInputEditText) findViewById(R.id.txtChecklist3);
        txtChecklist4 = (TextInputEditText) findViewById(R.id.txtChecklist4);
        txtChecklist5 = (TextInputEditText) findViewById(R.id.txtChecklist5);
        txtChecklist6 = (TextInputEditText) findViewById(R.id.txtChecklist6);
        txtChecklist7 = (TextInputEditText) findViewById(R.id.txtChecklist7);

        txtDONo = (TextInputEditText) findViewById(R.id.txtDONo);

        linearBatchList = (LinearLayout) findViewById(R.id.linearBatchList);
        llBatchDetails = (LinearLayout) findViewById(R.id.llBatchDetails);
        linearBody = (LinearLayout) findViewById(R.id.linearBody);
        linearCheckList = (LinearLayout) findViewById(R.id.linearCheckList);

        txtPalletSticker = (TextInputEditText) findViewById(R.id.txtPalletSticker);
        txtWipSticker1 = (TextInputEditText) findViewById(R.id.txtWipSticker1);
        txtWipSticker2 = (TextInputEditText) findViewById(R.id.txtWipSticker2);
        txtFGSticker1 = (TextInputEditText) findViewById(R.id.txtFGSticker1);
        txtFGSticker2 = (TextInputEditText) findViewById(R.id.txtFGSticker2);
        txtFGSticker3 = (TextInputEditText) findViewById(R.id.txtFGSticker3);

        btnScanPallet = (Button) findViewById(R.id.btnScanPallet);
        btnScanWIP1 = (Button) findViewById(R.id.btnScanWIP1);
        btnScanWIP2 = (Button) findViewById(R.id.btnScanWIP2);
        btnScanFG1 = (Button) findViewById(R.id.btnScanFG1);
        btnScanFG2 = (Button) findViewById(R.id.btnScanFG2);
        btnScanFG3 = (Button) findViewById(R.id.btnScanFG3);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCheckList = (Button) findViewById(R.id.btnCheckList);

        llPalletSticker = (LinearLayout) findViewById(R.id.llPalletSticker);
        llWipSticker = (LinearLayout) findViewById(R.id.llWipSticker);
        llFGSticker = (LinearLayout) findViewById(R.id.llFGSticker);

        tvDOBatch = (TextView) findViewById(R.id.tvDOBatch);
        tvNtGrWt = (TextView) findViewById(R.id.tvNtGrWt);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        rlWIP2 = (RelativeLayout) findViewById(R.id.rlWIP2);
        rlFG3 = (RelativeLayout) findViewById(R.id.rlFG3);

        view_border = (View) findViewById(R.id.view_border);

        // btnCheckList gets no listener here; it is only shown or hidden by batch status.
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnScanPallet.setOnClickListener(this);
        btnScanWIP1.setOnClickListener(this);
        btnScanWIP2.setOnClickListener(this);
        btnScanFG1.setOnClickListener(this);
        btnScanFG2.setOnClickListener(this);
        btnScanFG3.setOnClickListener(this);

        // Pallet sticker text is forced to black.
        txtPalletSticker.setTextColor(getResources().getColor(android.R.color.black));

        // The body, the checklist, the batch dropdown, the border and the batch details all start
        // hidden. The search reveals the dropdown, and picking a batch reveals the rest according
        // to its status.
        linearBody.setVisibility(View.GONE);
        linearCheckList.setVisibility(View.GONE);
        linearBatchList.setVisibility(View.GONE);
        view_border.setVisibility(View.GONE);
        llBatchDetails.setVisibility(View.GONE);



        String jsonCheckList = mPrefs.getString(Constant.CHECK_LIST, "");
        // The stored checklist comes from shared preferences under Constant.CHECK_LIST, like the
        // plant list.
        checkListArray = gson.fromJson(jsonCheckList, new TypeToken<List<CheckListMaster>>() {}.getType());

        // contains is a case-sensitive substring test: a type of "loading" is kept, while
        // "Loading" is dropped. The order of the stored list is kept, and it decides which entry
        // labels which row.
        filteredCheckList = checkListArray.stream().filter(checklistObj -> checklistObj.type.contains("loading")).collect(Collectors.toList());

        // Labels come from the first seven filtered entries. With fewer than seven, get throws
        // IndexOutOfBoundsException here and the screen fails to open.
        tvCheckList1.setText(filteredCheckList.get(0).checklist);
        tvCheckList2.setText(filteredCheckList.get(1).checklist);
        tvCheckList3.setText(filteredCheckList.get(2).checklist);
        tvCheckList4.setText(filteredCheckList.get(3).checklist);
        tvCheckList5.setText(filteredCheckList.get(4).checklist);
        tvCheckList6.setText(filteredCheckList.get(5).checklist);
        tvCheckList7.setText(filteredCheckList.get(6).checklist);

        // Item 1 takes Ok or Damage, item 4 a stacking height, and items 2, 3, 5, 6 and 7 Yes or
        // No. The exact text chosen is what ends up in checklist_value.
        chklstOpt1 = new ArrayList<>(Arrays.asList("Ok", "Damage"));
        chklstOpt2 = new ArrayList<>(Arrays.asList("Yes", "No"));
        chklstOpt3 = new ArrayList<>(Arrays.asList("Single High", "Double High","Triple High"));

        ArrayAdapter<String> chklstAdapter1 = new ArrayAdapter(this, R.layout.dropdown_menu_popup_item2, chklstOpt1);
        autoComTxtCheckList1.setAdapter(chklstAdapter1);

        // One adapter instance backs five dropdowns, because their option lists are identical.
        ArrayAdapter<String> chklstAdapter2 = new ArrayAdapter(this, R.layout.dropdown_menu_popup_item2, chklstOpt2);
        autoComTxtCheckList2.setAdapter(chklstAdapter2);
        autoComTxtCheckList3.setAdapter(chklstAdapter2);
        autoComTxtCheckList5.setAdapter(chklstAdapter2);
        autoComTxtCheckList6.setAdapter(chklstAdapter2);
        autoComTxtCheckList7.setAdapter(chklstAdapter2);

        ArrayAdapter<String> chklstAdapter3 = new ArrayAdapter(this, R.layout.dropdown_menu_popup_item2, chklstOpt3);
        autoComTxtCheckList4.setAdapter(chklstAdapter3);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The client and progress dialog are rebuilt on every resume, and each connection runs the
        // permission and GPS checks again. A dialog already shown by a permission answer or by the
        // return from settings is closed first.
        initGoogleAPIClient();
        if (pDialogForLocation != null) pDialogForLocation.dismiss();
        pDialogForLocation = new ProgressDialog(mContext);
        pDialogForLocation.setMessage("Fetch Location Please Wait...");
        pDialogForLocation.setCancelable(false);
        pDialogForLocation.setCanceledOnTouchOutside(false);

        registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));

    }

    /**
     * Connecting is asynchronous; the result arrives later in onConnected or onConnectionFailed.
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
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Google Api Client Connected");
        // Once connected, the chain continues: permission check, then GPS setting check, then
        // location updates.
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is only logged. The chain is not restarted here, only by the next resume.
        Log.d(TAG, "Google Connection Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // On failure onConnected never runs, so no location updates start and the coordinates keep
        // whatever values they already had.
        Log.e(TAG, "Connection Failed:" + connectionResult.getErrorMessage());
    }

    /**
     * Either fine or coarse location counts as granted, and a request is made only when both are
     * missing. Below API 23 permissions are granted at install, so the GPS check runs at once.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                checkGPSSetting();
            }
        } else {
            checkGPSSetting();
        }
    }

    /**
     * Both branches request fine and coarse location together. The answer arrives in
     * onRequestPermissionsResult under ACCESS_FINE_LOCATION_INTENT_ID.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(PDIValidation.this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(PDIValidation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(PDIValidation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }


    /**
     * GPS is required only when the first plant's gps_enabled equals "1", ignoring case. If it is
     * required but GPSTracker reports that it cannot get a location, the user is sent to the
     * location settings with request code 400, and onActivityResult runs this check again when
     * they return. Any other gps_enabled value skips location entirely.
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
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), 400);
                            }
                        });
                gpsDailog = builder1.create();
                builder1.show();
            } else {
                // The non-cancelable progress dialog stays up until the first fix arrives in
                // onLocationChanged.
                pDialogForLocation.show();
                startLocationUpdate();
            }
        } else {
            // Stored as the text "0.0", which is what save and submit then post.
            user_latitude = "0.0";
            user_longitude = "0.0";
        }
    }

    /**
     * Asks for high-accuracy fixes about every 5000 ms, and never faster than every 2500 ms. Each
     * fix overwrites both coordinates, so a post always carries the most recent one received.
     */
    private void startLocationUpdate() {
        Log.d(TAG, "start location monitor");
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(2500) // fastest updates
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                    // Dismissed on each fix; only the first call actually closes the dialog that
                    // checkGPSSetting opened.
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

    /**
     * matches treats BROADCAST_ACTION as a regular expression; its dots match any character, and
     * the exact action string matches it.
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //If Action is Location
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                // Finishing and then starting the same intent rebuilds the screen from onCreate,
                // so a typed DO number, a chosen batch, scanned stickers and checklist answers are
                // all lost.
                finish();
                Intent in = getIntent();
                startActivity(in);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsLocationReceiver != null)
            unregisterReceiver(gpsLocationReceiver);
        // Disconnecting releases the client and its location updates when the screen is destroyed.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(View v) {
        // The search sends the plant id from stored defaults and the trimmed DO number. An empty
        // DO number is sent as an empty string. Nothing is sent when the connectivity check fails.
        if (v == btnSearch) {
            if (Utility.checkInternetConnection(mContext)) {
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                postData.put("do_no", txtDONo.getText().toString().trim());

                new GetBatchListAsyncTask(postData).execute();
            }
        }

        if (v == btnSave) {
            // The && stops at the first false, so when offline checkValidation never runs and none
            // of its messages appear.
            if (Utility.checkInternetConnection(mContext) && checkValidation()) {
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                // update_record_id and selected_batch_no hold the values of the last batch picked
                // in the dropdown.
                postData.put("id", update_record_id);
                postData.put("batch_no", selected_batch_no);
                postData.put("do_no", txtDONo.getText().toString().trim());
                postData.put("pallet", txtPalletSticker.getText().toString().trim());
                postData.put("wip1", txtWipSticker1.getText().toString().trim());
                postData.put("wip2", txtWipSticker2.getText().toString().trim());
                postData.put("fg1", txtFGSticker1.getText().toString().trim());
                postData.put("fg2", txtFGSticker2.getText().toString().trim());
                postData.put("fg3", txtFGSticker3.getText().toString().trim());
                // The coordinates are null when GPS is required and no fix has arrived yet;
                // HashMap accepts a null value.
                postData.put("latitude", user_latitude);
                postData.put("longitude", user_longitude);
                postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                // ANDROID_ID is read fresh from the secure settings for each post.
                postData.put("deviceID", android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

                new PDIValidationAsyncTask(postData).execute();
            }
        }

        if (v == btnSubmit) {
            if (Utility.checkInternetConnection(mContext) && checkListValidation()) {
                // Items are joined with "|", and each item's id and answer are joined with "-".
                // Items 2 and 5 get a third "-" part with their detail text. With ids 1 to 7 and
                // the answers Ok, Yes with "sealed", No, Double High, Yes with "clean", No and
                // Yes, the result is "1-Ok|2-Yes-sealed|3-No|4-Double
                // High|5-Yes-clean|6-No|7-Yes". Any "-" or "|" typed into a detail field is placed
                // in the string as is.
                checklist_value = filteredCheckList.get(0).id+"-"+autoComTxtCheckList1.getText().toString().trim()+"|"+filteredCheckList.get(1).id
                        +"-"+autoComTxtCheckList2.getText().toString().trim()+"-"+txtChecklist2.getText().toString().trim()+"|"+filteredCheckList.get(2).id+"-"+autoComTxtCheckList3.getText().toString().trim()
                        +"|"+filteredCheckList.get(3).id+"-"+autoComTxtCheckList4.getText().toString().trim()+"|"+filteredCheckList.get(4).id+"-"+autoComTxtCheckList5.getText().toString().trim()+"-"+txtChecklist5.getText().toString().trim()
                        +"|"+filteredCheckList.get(5).id+"-"+autoComTxtCheckList6.getText().toString().trim()+"|"+filteredCheckList.get(6).id+"-"+autoComTxtCheckList7.getText().toString().trim();

                Log.d(TAG, "onClick: "+checklist_value);

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("validate_by", Utility.getDefaults(Constant.USER_ID, mContext));
                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                postData.put("id", update_record_id);
                postData.put("batch_no", selected_batch_no);
                postData.put("do_no", txtDONo.getText().toString().trim());
                postData.put("checklist_value", checklist_value);
                postData.put("latitude", user_latitude);
                postData.put("longitude", user_longitude);
                postData.put("device_type", Utility.getDefaults(Constant.DEVICE_TYPE, mContext));
                postData.put("deviceID", android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

                new PDIChecklistAsyncTask(postData).execute();
            }
        }

        // Cancel simply closes the screen, and nothing is posted.
        if (v == btnCancel){
            finish();
        }

        // barcode scanner buttons
        if (v == btnScanPallet) {
            // Each scan button stores its own code in scan_type before the scanner opens, so the
            // result is written to that button's field.
            scan_type = 1;
            commonOpenCamera();
        }

        if (v == btnScanWIP1) {
            scan_type = 2;
            commonOpenCamera();
        }

        if (v == btnScanWIP2) {
            scan_type = 3;
            commonOpenCamera();
        }

        if (v == btnScanFG1) {
            scan_type = 4;
            commonOpenCamera();
        }

        if (v == btnScanFG2) {
            scan_type = 5;
            commonOpenCamera();
        }

        if (v == btnScanFG3) {
            scan_type = 6;
            commonOpenCamera();
        }

    }

    /**
     * Below API 23 camera permission is granted at install, so the scanner opens directly.
     * Otherwise the result of the request arrives in onRequestPermissionsResult under
     * MY_CAMERA_REQUEST_CODE.
     */
    public void commonOpenCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            } else {
                openCamera(scan_type);
            }
        } else {
            openCamera(scan_type);
        }
    }

    /**
     * Checks run in screen order and stop at the first problem, so the user sees one message at a
     * time. Only the DO number field takes focus; the scanned fields are filled by scanning, not
     * typing.
     */
    public boolean checkValidation(){
        if(txtDONo.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please enter DO Number", Toast.LENGTH_LONG).show();
            txtDONo.requestFocus();
            return false;
        }
        // The Tier message refers to the batch chosen in the dropdown.
        if(selected_batch_no==""){
            Toast.makeText(mContext, "Please choose Tier", Toast.LENGTH_LONG).show();
            return false;
        }

        if(txtPalletSticker.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan Pallet Sticker", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtWipSticker1.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan WIP Sticker 1", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtWipSticker2.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan WIP Sticker 2", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtFGSticker1.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan FG Sticker 1", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtFGSticker2.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan FG Sticker 2", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtFGSticker3.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please scan FG Sticker 3", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Follows checkValidation for the DO number and the batch, then requires all seven answers.
     * The detail fields for items 2 and 5 are checked right after their dropdowns, which are
     * exactly the fields that checklist_value reads.
     */
    public boolean checkListValidation(){
        if(txtDONo.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please enter DO Number", Toast.LENGTH_LONG).show();
            txtDONo.requestFocus();
            return false;
        }
        if(selected_batch_no==""){
            Toast.makeText(mContext, "Please choose Tier", Toast.LENGTH_LONG).show();
            return false;
        }

        if(autoComTxtCheckList1.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 1", Toast.LENGTH_LONG).show();
            return false;
        }

        if(autoComTxtCheckList2.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 2", Toast.LENGTH_LONG).show();
            return false;
        }

        if(txtChecklist2.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please enter checklist 2 details", Toast.LENGTH_LONG).show();
            txtChecklist2.requestFocus();
            return false;
        }

        if(autoComTxtCheckList3.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 3", Toast.LENGTH_LONG).show();
            return false;
        }

        if(autoComTxtCheckList4.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 4", Toast.LENGTH_LONG).show();
            return false;
        }

        if(autoComTxtCheckList5.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 5", Toast.LENGTH_LONG).show();
            return false;
        }

        if(txtChecklist5.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please enter checklist 5 details", Toast.LENGTH_LONG).show();
            txtChecklist5.requestFocus();
            return false;
        }

        if(autoComTxtCheckList6.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 6", Toast.LENGTH_LONG).show();
            return false;
        }

        if(autoComTxtCheckList7.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(mContext, "Please select checklist 7", Toast.LENGTH_LONG).show();
            return false;
        }


        return true;
    }

    /**
     * Fetches the batches of a DO number. onPreExecute shows a blocking dialog on the main thread,
     * doInBackground makes the REST call on a worker thread, and onPostExecute closes the dialog
     * and fills the batch dropdown back on the main thread.
     */
    public class GetBatchListAsyncTask extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pDialog;
        JSONObject response;
        Context mContex;
        HashMap<String, String> postData;

        /**
         * mContex is copied from the activity only when data is non-null; every caller here passes
         * a new map.
         */
        public GetBatchListAsyncTask(HashMap<String, String> data) {
            if (data != null) {
                this.postData = data;
                this.mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().getBatchList(postData);
            return response;
        }

        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any result check, so it closes on null results and on
            // parse errors as well.
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A reply without a "status" or "message" key makes getBoolean or getString throw
                // JSONException. That is only printed by the catch below, and the screen is left
                // as it was.
                Boolean status = result.getBoolean("status");
                if (!status) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The dropdown is enabled on any successful reply, even one with no batches.
                    autoComTxtBatchList.setEnabled(true);

                    JSONArray jsonBatchArray = result.getJSONArray("data");

                    final List<BatchMaster> batchArray = new ArrayList<>();

                    // An empty data array leaves the dropdown hidden, or showing the batches of an
                    // earlier search if it was already visible.
                    if(jsonBatchArray.length() == 0) {
                        Toast.makeText(mContext, "No DO number found.", Toast.LENGTH_SHORT).show();
                    } else {
                        linearBatchList.setVisibility(View.VISIBLE);

                        for (int i = 0; i < jsonBatchArray.length(); i++) {
                            JSONObject jsonObj = jsonBatchArray.getJSONObject(i);

                            // Each element needs id, batch_no, net_wt, gross_wt and wstatus. A
                            // missing key throws before the adapter is set, so the dropdown keeps
                            // the batches of an earlier search.
                            BatchMaster batchObj = new BatchMaster(jsonObj.getString("id"), jsonObj.getString("batch_no"), jsonObj.getString("net_wt"),
                                    jsonObj.getString("gross_wt"), jsonObj.getString("wstatus"));
                            batchArray.add(batchObj);

                        }

                        // A new adapter and a new listener replace the old ones on every search,
                        // and the listener captures this call's batchArray.
                        batchAdapter = new BatchAdapter(mContext, R.layout.dropdown_menu_popup_item, batchArray);
                        autoComTxtBatchList.setAdapter(batchAdapter);

                        autoComTxtBatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position is used as an index into the batchArray captured by
                                // this listener.
                                BatchMaster batchObj = batchArray.get(position);
                                autoComTxtBatchList.setText(batchObj.batch_no);

                                // These two values are what save and submit post for the chosen
                                // batch.
                                selected_batch_no = batchObj.batch_no;
                                update_record_id = batchObj.id;

                                llBatchDetails.setVisibility(View.VISIBLE);
                                // The DO number is read from the field at the moment of picking,
                                // not from the search that loaded the list.
                                tvDOBatch.setText("DO: "+txtDONo.getText().toString().trim()+" | Batch No: "+batchObj.batch_no);
                                tvNtGrWt.setText("Net Wt: "+batchObj.net_wt+" | Gross Wt: "+batchObj.gross_wt);

                                // The status is compared ignoring case: "hold" and "w" open the
                                // sticker section for scanning, and any other value counts as
                                // validated and opens the checklist. For example, "W" shows Ready
                                // for validation, while "done" or an empty string shows Validated.
                                if(batchObj.wstatus.equalsIgnoreCase("hold")) {
                                    tvStatus.setText("Validation Status: On Hold");
                                    btnCheckList.setVisibility(View.GONE);
                                    linearBody.setVisibility(View.VISIBLE);
                                    linearCheckList.setVisibility(View.GONE);
                                } else if(batchObj.wstatus.equalsIgnoreCase("w")) {
                                    tvStatus.setText("Validation Status: Ready for validation");
                                    btnCheckList.setVisibility(View.GONE);
                                    linearBody.setVisibility(View.VISIBLE);
                                    linearCheckList.setVisibility(View.GONE);
                                } else {
                                    tvStatus.setText("Validation Status: Validated");
                                    btnCheckList.setVisibility(View.VISIBLE);
                                    linearBody.setVisibility(View.GONE);
                                    linearCheckList.setVisibility(View.VISIBLE);
                                }

                                view_border.setVisibility(View.VISIBLE);

                            }
                        });

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mContex is the activity, so the dialog is attached to this screen.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

    }

    /**
     * Posts the scanned stickers for the chosen batch, with the same dialog, worker-thread call
     * and main-thread result handling as GetBatchListAsyncTask.
     */
    public class PDIValidationAsyncTask extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pDialog;
        JSONObject response;
        Context mContex;
        HashMap<String, String> postData;

        public PDIValidationAsyncTask(HashMap<String, String> data) {
            if (data != null) {
                this.postData = data;
                this.mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().ValidatePDI(postData);
            return response;
        }

        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Boolean status = result.getBoolean("status");

                // A refusal shows the server's message and keeps the stickers for another try.
                if (!status) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The success dialog can be closed with back. Doing so skips the positive button
                // handler, so the stickers stay filled and no new search runs.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Success");
                alertBuilder.setMessage(result.getString("message"));
                alertBuilder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                // The six sticker fields are cleared so the next batch starts
                                // empty.
                                txtPalletSticker.getText().clear();
                                txtWipSticker1.getText().clear();
                                txtWipSticker2.getText().clear();
                                txtFGSticker1.getText().clear();
                                txtFGSticker2.getText().clear();
                                txtFGSticker3.getText().clear();

                                linearBody.setVisibility(View.GONE);

                                // Clearing the dropdown text leaves selected_batch_no and
                                // update_record_id holding the old batch until a new one is
                                // picked.
                                autoComTxtBatchList.getText().clear();
                                autoComTxtBatchList.setInputType(InputType.TYPE_NULL);

                                // The search is run again for the same DO number, so the dropdown
                                // shows the statuses after this validation.
                                if (Utility.checkInternetConnection(mContext)) {
                                    HashMap<String, String> postData = new HashMap<String, String>();
                                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                                    postData.put("do_no", txtDONo.getText().toString().trim());

                                    new GetBatchListAsyncTask(postData).execute();
                                }
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();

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
     * Posts the checklist answers for the chosen batch, with the same structure as
     * PDIValidationAsyncTask.
     */
    public class PDIChecklistAsyncTask extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pDialog;
        JSONObject response;
        Context mContex;
        HashMap<String, String> postData;

        public PDIChecklistAsyncTask(HashMap<String, String> data) {
            if (data != null) {
                this.postData = data;
                this.mContex = mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            response = RestCallManager.getInstance().ValidatePDIChecklist(postData);
            return response;
        }

        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            pDialog = null;
            if (result == null) {
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A refusal shows the server's message and keeps the answers for another try.
                if (!result.getBoolean("status")) {
                    Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // As in PDIValidationAsyncTask, closing this dialog with back keeps the answers
                // and skips the new search.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Success");
                alertBuilder.setMessage(result.getString("message"));
                alertBuilder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                // All seven answers and both detail fields are cleared, and the
                                // dropdowns go back to TYPE_NULL.
                                autoComTxtCheckList1.getText().clear();
                                autoComTxtCheckList2.getText().clear();
                                autoComTxtCheckList3.getText().clear();
                                autoComTxtCheckList4.getText().clear();
                                autoComTxtCheckList5.getText().clear();
                                autoComTxtCheckList6.getText().clear();
                                autoComTxtCheckList7.getText().clear();

                                txtChecklist2.getText().clear();
                                txtChecklist5.getText().clear();

                                autoComTxtCheckList1.setInputType(InputType.TYPE_NULL);
                                autoComTxtCheckList2.setInputType(InputType.TYPE_NULL);
                                autoComTxtCheckList3.setInputType(InputType.TYPE_NULL);
                                autoComTxtCheckList4.setInputType(InputType.TYPE_NULL);
                                autoComTxtCheckList5.setInputType(InputType.TYPE_NULL);
                                autoComTxtCheckList6.setInputType(InputType.TYPE_NULL);
                                autoComTxtCheckList7.setInputType(InputType.TYPE_NULL);

                                // Both sections are hidden until a batch is picked from the
                                // refreshed list.
                                linearBody.setVisibility(View.GONE);
                                linearCheckList.setVisibility(View.GONE);

                                autoComTxtBatchList.getText().clear();
                                autoComTxtBatchList.setInputType(InputType.TYPE_NULL);

                                // The search is run again for the same DO number, so the dropdown
                                // shows the statuses after the checklist was submitted.
                                if (Utility.checkInternetConnection(mContext)) {
                                    HashMap<String, String> postData = new HashMap<String, String>();
                                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                                    postData.put("do_no", txtDONo.getText().toString().trim());

                                    new GetBatchListAsyncTask(postData).execute();
                                }
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();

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
     * Launches the ZXing scanner in the portrait capture activity, with camera id 0, locked
     * orientation and a beep. The result comes back through onActivityResult, which reads
     * scan_type set here.
     */
    public void openCamera(int scanType) {
        scan_type = scanType;

        IntentIntegrator integrator = new IntentIntegrator(PDIValidation.this);
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 400 marks the return from the location settings that checkGPSSetting opened, and
        // the GPS check runs again. Every other result is treated as a scan.
        if (requestCode == 400) {
            checkGPSSetting();
        } else {
            // parseActivityResult returns null when the request code is not the scanner's, which
            // produces the "No scan data received" message below.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanningResult != null) {
                //we have a result
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();

                // Null contents mean the scan was cancelled. Only the text before the first ";" is
                // kept: "P123;20;KG" becomes "P123". Content without ";" is kept whole, and empty
                // content gives an empty field.
                if (codeContent != null) {
                    String codeArray[] = codeContent.split(";");

                    // scan_type values outside 1 to 6 match no case, so the scan is dropped
                    // without a message.
                    switch (scan_type) {
                        case 1:
                            txtPalletSticker.setText(codeArray[0]);
                            break;
                        case 2:
                            txtWipSticker1.setText(codeArray[0]);
                            break;
                        case 3:
                            txtWipSticker2.setText(codeArray[0]);
                            break;
                        case 4:
                            txtFGSticker1.setText(codeArray[0]);
                            break;
                        case 5:
                            txtFGSticker2.setText(codeArray[0]);
                            break;
                        case 6:
                            txtFGSticker3.setText(codeArray[0]);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Scan cancelled!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant or a denial is stored under "permission" in the shared defaults, as "1" or "0".
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_INTENT_ID:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.setDefaults("permission", "1", mContext);
                    // The client can be null here only if this result arrives before onResume has
                    // built one. In that case a client is created first, and the GPS check runs in
                    // both branches.
                    if (mGoogleApiClient == null) {
                        initGoogleAPIClient();
                        checkGPSSetting();
                    } else {
                        checkGPSSetting();
                    }
                } else {
                    Utility.setDefaults("permission", "0", mContext);
                    Toast.makeText(PDIValidation.this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    // The GPS check runs after a denial too. If location is required, the update
                    // request then raises SecurityException, which startLocationUpdate logs before
                    // closing the location dialog.
                    checkGPSSetting();
                }
                break;

            // On a grant the scan resumes for the scan_type saved when the button was tapped.
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(scan_type);
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow closes the screen, and super still handles the item afterwards.
            case android.R.id.home: {
                finish();
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
