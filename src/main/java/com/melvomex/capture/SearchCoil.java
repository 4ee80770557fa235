/*
 * Lets the user look up coils by one of three criteria: a batch number (typed, read by the
 * built-in Honeywell reader, or scanned with the camera through ZXing), a location picked from the
 * workshop list cached as JSON in shared preferences, or a from/to date range. Choosing an entry
 * in the search-type dropdown sets search_type to 1, 2 or 3 and shows only the matching input
 * panel. The Search button runs callAPI, which checks the inputs with checkValidation, builds the
 * post map and starts SearchCoilAsyncTask; that task calls RestCallManager off the UI thread and
 * fills the list with SearchCoilAdapter. The hardware reader is claimed in onResume, released in
 * onPause and loses its listeners in onDestroy. A local "refresh_list" broadcast hides every input
 * panel and the result list.
 */
package com.melvomex.capture;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvomex.capture.adapter.SearchCoilAdapter;
import com.melvomex.capture.adapter.WorkshopAdapter;
import com.melvomex.capture.classtypes.SearchCoilMaster;
import com.melvomex.capture.classtypes.WorkshopMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects search criteria, runs the coil search and shows the results; it also
 * receives hardware barcode reads and trigger events directly through the two reader listener
 * interfaces.
 */
public class SearchCoil extends AppCompatActivity implements View.OnClickListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
    Context mContext;
    private BarcodeReader barcodeReader;
    SharedPreferences mPrefs;
    /**
     * Set to 1 by the from-date field and 2 by the to-date field just before the shared picker
     * opens, and read back in onDateSet to decide which field gets the picked date.
     */
    int date_mode;
    /**
     * One calendar serves both pickers, so the second picker opens on whatever date was picked
     * last rather than on today.
     */
    Calendar myCalendar;
    TextInputLayout textInputLocation, textInputBatchNo;
    LinearLayout linearDate;
    RelativeLayout relScan;
    ListView lstViewCoil;
    ArrayAdapter<WorkshopMaster> wsAdapter;
    ArrayAdapter<SearchCoilMaster> searchAdapter;
    List<WorkshopMaster> locArray = new ArrayList<>();
    List<SearchCoilMaster> searchCoilArray = new ArrayList<>();
    AutoCompleteTextView autoComTxtLocation, autoComTxtSearchType;
    TextInputEditText txtBatchNo, txtFromDate, txtToDate;
    Button btnSearch, btnScanCoil;
    /**
     * loc_id is written only by the location dropdown; batch_no is written by scans, but callAPI
     * reads the batch number from txtBatchNo rather than from this field.
     */
    String loc_id = "", batch_no = "", from_dt = "", to_date = "";
    /**
     * Stays 0 until a search type is chosen; both checkValidation and callAPI send any value other
     * than 1 or 2 down the date-range branch, so searching with no type chosen asks for dates.
     */
    int search_type = 0;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the camera permission reply.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private String codeContent, codeFormat;
    /**
     * The same action string registers the receiver in onCreate and is matched in its onReceive.
     */
    private static final String BROADCAST_REFRESH_LIST = "refresh_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coil);

        mContext = SearchCoil.this;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(SearchCoil.this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("SEARCH COIL");

        //WORKSHOP or LOCATION Array retrieving from shard preference
        Gson gson = new Gson();
        // Reads the workshop list saved elsewhere as a JSON string; the empty string is the
        // default when nothing is stored.
        String jsonWS = mPrefs.getString(Constant.WORKSHOP_LIST, "");
        locArray = gson.fromJson(jsonWS, new TypeToken<List<WorkshopMaster>>() {
        }.getType());

        textInputLocation = findViewById(R.id.textInputLocation);
        textInputBatchNo = findViewById(R.id.textInputBatchNo);

        autoComTxtSearchType = findViewById(R.id.autoComTxtSearchType);
        autoComTxtLocation = findViewById(R.id.autoComTxtLocation);
        lstViewCoil = findViewById(R.id.lstViewCoil);
        relScan = findViewById(R.id.relScan);
        linearDate = findViewById(R.id.linearDate);
        // TYPE_NULL keeps the soft keyboard from opening, so both fields act as pick lists and not
        // as text inputs.
        autoComTxtLocation.setInputType(InputType.TYPE_NULL);
        autoComTxtSearchType.setInputType(InputType.TYPE_NULL);

        txtBatchNo = findViewById(R.id.txtBatchNo);
        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        btnScanCoil = findViewById(R.id.btnScan);
        btnScanCoil.setOnClickListener(this);

        txtBatchNo.setTextColor(getResources().getColor(android.R.color.black));

        // Array order matters: position + 1 becomes search_type, so batch is 1, location is 2 and
        // dates are 3.
        final String SEARCH_TYPE[] = {"Coil ID/ Batch No.", "Location", "From/To Date"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_menu_popup_item2, SEARCH_TYPE);

        autoComTxtSearchType.setAdapter(adapter);
        autoComTxtSearchType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoComTxtSearchType.setText(SEARCH_TYPE[position]);
                // For example, tapping "Location" at position 1 stores search_type 2 and shows
                // only the location field.
                search_type = position + 1;
                //batchNo=1, location=2, date=3
                if (position == 0) {
                    textInputLocation.setVisibility(View.GONE);
                    relScan.setVisibility(View.VISIBLE);

                    // When the stored DEVICE_TYPE is "1", scans come from the hardware reader, so
                    // the camera scan button is hidden; on any other value it stays visible.
                    if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1")) {
                        btnScanCoil.setVisibility(View.GONE);
                    } else {
                        btnScanCoil.setVisibility(View.VISIBLE);
                    }
                    linearDate.setVisibility(View.GONE);
                } else if (position == 1) {
                    textInputLocation.setVisibility(View.VISIBLE);
                    relScan.setVisibility(View.GONE);
                    linearDate.setVisibility(View.GONE);
                } else {
                    textInputLocation.setVisibility(View.GONE);
                    relScan.setVisibility(View.GONE);
                    linearDate.setVisibility(View.VISIBLE);
                }
            }
        });

        wsAdapter = new WorkshopAdapter(mContext, R.layout.dropdown_menu_popup_item, locArray);
        autoComTxtLocation.setAdapter(wsAdapter);
        autoComTxtLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the zone name in the field but keeps the matching id in loc_id, which is
                // what the location search sends.
                autoComTxtLocation.setText(locArray.get(position).zone);
                loc_id = locArray.get(position).id;
            }
        });

        myCalendar = Calendar.getInstance();
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date_mode = 1; //involved from_date mode
                // The picker opens at myCalendar's current value, and the shared date listener
                // writes the result back into it.
                new DatePickerDialog(SearchCoil.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date_mode = 2;  //involved to_date mode
                new DatePickerDialog(SearchCoil.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Broadcast call back listener to register
        LocalBroadcastManager.getInstance(mContext).registerReceiver(listener, new IntentFilter(BROADCAST_REFRESH_LIST));

        // Devices whose model name starts with "VM1A" are locked to landscape; every other device
        // is locked to portrait.
        if (android.os.Build.MODEL.startsWith("VM1A")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1")) {
            // Start barcode scanner service on launching SearchCoil Activity
            barcodeReader = Homapage.getBarcodeObject();
            openBarcodeScanner();
        }

    }

    /**
     * Hooks this activity up to the shared reader as barcode and trigger listener and applies the
     * decoding settings; it does nothing when no reader was obtained.
     */
    public void openBarcodeScanner() {
        if (barcodeReader != null) {
            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to auto control
            try {
                // In auto-control mode the reader handles the trigger itself; if the property is
                // rejected, only a toast is shown and the remaining setup still runs.
                barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE, BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            // All symbology and decoder settings are gathered in one map and applied together with
            // setProperties below.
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
            // Set Window Mode
            properties.put("DEC_WINDOW_MODE", true);
            // Set Notification Mode
            properties.put(BarcodeReader.PROPERTY_NOTIFICATION_BAD_READ_ENABLED, true);
            // These two settings are given as raw property-name strings rather than library
            // constants.
            properties.put("DEC_DECODER_TIMEOUT", 400);

            // Apply the settings
            barcodeReader.setProperties(properties);
        }
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) {
        // Views may only be changed on the UI thread, so the reader's callback hands its work to
        // runOnUiThread before touching txtBatchNo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtBatchNo.setText("");
                List<String> list = new ArrayList<String>();
                list.add("Barcode data: " + barcodeReadEvent.getBarcodeData());
                list.add("Character Set: " + barcodeReadEvent.getCharset());
                list.add("Code ID: " + barcodeReadEvent.getCodeId());
                list.add("AIM ID: " + barcodeReadEvent.getAimId());
                list.add("Timestamp: " + barcodeReadEvent.getTimestamp());

                // The batch number is the text before the first ';', otherwise before the first
                // ',', otherwise the whole read; for example "B123;45" and "B123,45" both give
                // "B123".
                String batch_log = barcodeReadEvent.getBarcodeData();

                if (batch_log.contains(";")) {
                    String[] codeArray = batch_log.split(";");
                    batch_no = codeArray[0];
                    txtBatchNo.setText(codeArray[0]);
                } else {
                    if (batch_log.contains(",")) {
                        String[] codeArray = batch_log.split(",");
                        batch_no = codeArray[0];
                        txtBatchNo.setText(codeArray[0]);
                    } else {
                        batch_no = batch_log;
                        txtBatchNo.setText(batch_log);
                    }
                }
            }
        });
    }

    @Override
    public void onTriggerEvent(final TriggerStateChangeEvent triggerStateChangeEvent) {
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Claiming here and releasing in onPause keeps the reader owned only while this screen is
        // in the foreground; if claiming fails, the screen stays usable without hardware scans.
        if (barcodeReader != null) {
            // acquire the barcode reader hardware for use by this application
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
            // release the scanner claim so we don't get any scanner notifications while paused
            barcodeReader.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the reader listeners are removed here because the
        // reader object is shared and outlives this activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(listener);
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
    }

    /**
     * Shared by both date fields; it stores the picked day in myCalendar and then lets date_mode
     * choose the target field.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(date_mode);
        }

    };

    /**
     * Formats myCalendar as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the
     * device locale; the picker's zero-based month 2 appears as "03".
     */
    private void updateLabel(int date_mode) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        if (date_mode == 1) {
            txtFromDate.setText(sdf.format(myCalendar.getTime()));
        } else {
            txtToDate.setText(sdf.format(myCalendar.getTime()));
        }

    }

    @Override
    public void onClick(View view) {
        // The two checks are independent, and each button matches only one of them.
        if (view == btnSearch) {
            callAPI();
        }

        if (view == btnScanCoil) {
            // From Android M on, camera permission must be granted at runtime; when it is missing,
            // the scan resumes from onRequestPermissionsResult instead of here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    openCamera();
                }
            } else {
                openCamera();
            }
        }

    }

    /**
     * Sends a search only when Utility reports a connection and checkValidation passes; otherwise
     * nothing is sent, and this method has no else branch of its own.
     */
    public void callAPI() {
        if (Utility.checkInternetConnection(mContext)) {
            HashMap<String, String> postData = new HashMap<>();

            if (checkValidation(search_type)) {
                if (search_type == 1) {
                    // The stored plant id and the search type go out with every search type; each
                    // branch adds only the criteria for its own type.
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    // The batch number comes from the text field, so a typed value and a scanned
                    // value are treated the same.
                    postData.put("batch_no", txtBatchNo.getText().toString().trim());
                    postData.put("search_type", String.valueOf(search_type));
                } else if (search_type == 2) {
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    postData.put("loc_id", loc_id);
                    postData.put("search_type", String.valueOf(search_type));
                } else {
                    postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
                    postData.put("from_dt", txtFromDate.getText().toString().trim());
                    postData.put("to_dt", txtToDate.getText().toString().trim());
                    postData.put("search_type", String.valueOf(search_type));
                }

                // A new task object is needed for every search, because an AsyncTask instance can
                // be executed only once.
                new SearchCoilAsyncTask(postData).execute();
            }
        }
    }


    /**
     * Starts the ZXing scan using the portrait capture screen and the first camera; the result
     * comes back through onActivityResult.
     */
    public void openCamera() {
        IntentIntegrator integrator = new IntentIntegrator(this);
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
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            //we have a result
            codeContent = scanningResult.getContents();
            codeFormat = scanningResult.getFormatName();
            // process received data
            if (codeContent == null) {
                Toast.makeText(getApplicationContext(), "Scan cancelled!", Toast.LENGTH_SHORT).show();
            } else {
                // Code 128 and Code 39 contents are cut at the first ';' and QR contents at the
                // first ','; for example, a CODE_128 read of "C77;2" fills in "C77", and any other
                // format is rejected with a toast.
                if (codeFormat.equalsIgnoreCase("CODE_128") || codeFormat.equalsIgnoreCase("CODE_39")) {
                    String[] codeArray = codeContent.split(";");
                    batch_no = codeArray[0];
                    txtBatchNo.setText(codeArray[0]);
                } else if (codeFormat.equalsIgnoreCase("QR_CODE")) {
                    String[] codeArray = codeContent.split(",");
                    batch_no = codeArray[0];
                    txtBatchNo.setText(codeArray[0]);
                } else {
                    Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // grantResults can be empty when the permission request is interrupted, so the length
            // is checked before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the search request off the UI thread, shows a blocking progress dialog meanwhile and
     * turns the JSON reply into list rows.
     */
    public class SearchCoilAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex;

        public SearchCoilAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                // The activity context is kept here because onPreExecute needs it to build the
                // progress dialog.
                mContex = SearchCoil.this.mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Runs on a background thread; a null reply is reported to the user in onPostExecute.
            response = RestCallManager.getInstance().searchCoil(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            // The dialog created in onPreExecute is closed before any result check, so it goes
            // away on every outcome.
            pDialog.dismiss();
            pDialog = null;

            if (response == null) {
                Toast.makeText(SearchCoil.this.mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // The reply is expected to carry a boolean "status", a "message" to show when
                // status is false, and a "data" array when it is true.
                Boolean status = response.getBoolean("status");
                if (status == false) {
                    Toast.makeText(SearchCoil.this.mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray jsonSearchArray = response.getJSONArray("data");
                    // An empty result only shows a toast; any list from an earlier search stays on
                    // screen.
                    if (jsonSearchArray.length() == 0) {
                        Toast.makeText(SearchCoil.this.mContext, "No Coil found. Please try another one.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    List<SearchCoilMaster> searchArray = new ArrayList<>();
                    for (int i = 0; i < jsonSearchArray.length(); i++) {
                        // Each row needs all thirteen keys; a missing key throws JSONException,
                        // which drops the whole result list rather than just that row.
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
                                jsonSearchArray.getJSONObject(i).getString("wstatus"));

                        searchArray.add(slObj);
                    }

                    // A fresh adapter replaces the earlier results, and the list is made visible
                    // again, since the refresh broadcast may have hidden it.
                    searchAdapter = new SearchCoilAdapter(SearchCoil.this.mContext, R.layout.search_location_row, searchArray);
                    SearchCoil.this.lstViewCoil.setAdapter(searchAdapter);
                    SearchCoil.this.lstViewCoil.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Parse errors are only logged, so the user sees no message and the list is not
                // changed.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; a non-cancelable dialog blocks further
            // input until the reply arrives.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }
    }

    /**
     * Returns false and shows a toast naming the first missing input for the given search type;
     * type 1 needs a non-blank batch text, type 2 a chosen location, and every other type needs
     * both dates.
     */
    public boolean checkValidation(int search_type) {
        if (search_type == 1) {
            if (txtBatchNo.getText().toString().trim().isEmpty()) {
                Toast.makeText(mContext, "Please enter or scan Batch No./ Coil ID", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (search_type == 2) {
            if (loc_id == "") {
                Toast.makeText(mContext, "Please choose location", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            // The from-date is checked first, so when both dates are missing only the from-date
            // message appears.
            if (txtFromDate.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please choose from date", Toast.LENGTH_LONG).show();
                return false;
            } else if (txtToDate.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Please choose to date", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //Broadcast receiver for the refresh list call back
    private final BroadcastReceiver listener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action as a regular expression against the constant; the receiver is
            // registered only for this action.
            if (intent.getAction().matches(BROADCAST_REFRESH_LIST)) {
                // Logs the "message" extra sent with the broadcast.
                Log.d("Received data : ", intent.getStringExtra("message"));
                // Hides every criteria panel and the result list; search_type and the chosen
                // values are kept, so the next search still uses them.
                textInputLocation.setVisibility(View.GONE);
                relScan.setVisibility(View.GONE);
                linearDate.setVisibility(View.GONE);
                lstViewCoil.setVisibility(View.GONE);
            }
        }
    };
}
