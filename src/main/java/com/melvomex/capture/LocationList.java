/*
 * Shows the locations of the current plant and lets the user add one. onCreate starts
 * GetLocationAsyncTask with the stored plant id, and so does the success dialog's button after an
 * add. That task parses the reply into WorkshopMaster items, sorts them and installs a new
 * LocationAdapter on the list. The Add button runs callAPI, which checks connectivity and
 * non-empty name and code, then posts them through AddLocationAsyncTask. Both tasks show a
 * non-cancelable progress dialog while the REST call runs on a worker thread, and they report
 * failures by toast.
 */
package com.melvomex.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.melvomex.capture.adapter.LocationAdapter;
import com.melvomex.capture.classtypes.WorkshopMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationList extends AppCompatActivity implements View.OnClickListener {
    Button btnAdd;
    ListView lstViewLocation;
    Context mContext;
    TextInputEditText textLocationCode;
    TextInputEditText textLocationName;
    /**
     * Replaced by a fresh adapter on every successful fetch rather than updated in place.
     */
    ArrayAdapter<WorkshopMaster> wsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        this.mContext = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Manage Location");
        this.textLocationName = (TextInputEditText) findViewById(R.id.txtLocationName);
        this.textLocationCode = (TextInputEditText) findViewById(R.id.txtLocationCode);
        this.lstViewLocation = (ListView) findViewById(R.id.lstViewLocation);
        this.btnAdd = (Button) findViewById(R.id.btnAdd);
        this.btnAdd.setOnClickListener(this);
        // Without a connection no fetch is started here, so the list stays empty until a later
        // refresh.
        if (Utility.checkInternetConnection(this.mContext)) {
            HashMap<String, String> postData = new HashMap<>();
            // The fetch request sends the plant id under the key p_id, while the add request in
            // callAPI uses pid.
            postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, this.mContext));
            new GetLocationAsyncTask(postData).execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.btnAdd) {
            callAPI();
        }
    }

    public void callAPI() {
        if (Utility.checkInternetConnection(this.mContext)) {
            HashMap<String, String> postData = new HashMap<>();
            // The map is built before validation; when validation fails it is discarded and no
            // request starts.
            if (checkValidation()) {
                postData.put("pid", Utility.getDefaults(Constant.PLANT_ID, this.mContext));
                // Name and code are trimmed, matching the trimmed checks in checkValidation, so
                // surrounding spaces are not sent.
                postData.put("loc_name", this.textLocationName.getText().toString().trim());
                postData.put("loc_code", this.textLocationCode.getText().toString().trim());
                postData.put("u_id", Utility.getDefaults(Constant.USER_ID, this.mContext));
                // Every location added from this screen is sent with status y, together with the
                // user id from stored defaults.
                postData.put("status", "y");
                new AddLocationAsyncTask(postData).execute();
            }
        }
    }

    /**
     * Name is checked before code, so only the first blank field is reported.
     */
    public boolean checkValidation() {
        if (this.textLocationName.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(this.mContext, "Please enter Location Name", Toast.LENGTH_LONG).show();
            return false;
        } else if (this.textLocationCode.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(this.mContext, "Please enter Location Code", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a new location; on success its dialog button chains into GetLocationAsyncTask so that
     * the list is rebuilt from the server.
     */
    public class AddLocationAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex = null;

        public AddLocationAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                this.mContex = LocationList.this.mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            this.response = RestCallManager.getInstance().addLocation(this.postData);
            return this.response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed first so the dialog closes on every outcome, including a null reply.
            this.pDialog.dismiss();
            this.pDialog = null;
            if (result == null) {
                Toast.makeText(LocationList.this.mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A reply without a boolean status or a string message ends in the JSONException
                // handler, which only logs it.
                Boolean status = result.getBoolean("status");
                if (!status) {
                    Toast.makeText(LocationList.this.mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LocationList.this.mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The refresh runs only when the user taps the button. Because the
                            // dialog is cancelable, closing it by back or by an outside touch
                            // skips the refresh, and the new location stays hidden until the
                            // screen reloads.
                            if (Utility.checkInternetConnection(LocationList.this.mContext)) {
                                HashMap<String, String> postData = new HashMap<>();
                                postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, LocationList.this.mContext));
                                new GetLocationAsyncTask(postData).execute();
                            }
                        }
                    });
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
            this.pDialog = new ProgressDialog(this.mContex);
            this.pDialog.setMessage("Loading please wait...");
            this.pDialog.setCancelable(false);
            this.pDialog.setCanceledOnTouchOutside(false);
            this.pDialog.show();
        }
    }

    /**
     * Fetches the plant's locations and rebuilds the list; it is started from onCreate and again
     * after each confirmed add.
     */
    public class GetLocationAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex = null;

        public GetLocationAsyncTask(HashMap<String, String> postData) {
            if (postData != null) {
                this.postData = postData;
                this.mContex = LocationList.this.mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            this.response = RestCallManager.getInstance().getLocation(this.postData);
            return this.response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            this.pDialog.dismiss();
            this.pDialog = null;
            if (result == null) {
                Toast.makeText(LocationList.this.mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Boolean status = result.getBoolean("status");
                // A rejected fetch shows the server message and leaves the current adapter
                // unchanged.
                if (!status) {
                    Toast.makeText(LocationList.this.mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each element of data must have the string keys id, zone, pid, zcode and status;
                // one missing key aborts the whole parse, and the list is not updated.
                JSONArray jsonLocationArray = result.getJSONArray("data");
                List<WorkshopMaster> locArray = new ArrayList<>();
                for (int i = 0; i < jsonLocationArray.length(); i++) {
                    // Fields are passed in the order id, zone, pid, zcode, status; zone and zcode
                    // hold the location's name and code.
                    WorkshopMaster workObj = new WorkshopMaster(jsonLocationArray.getJSONObject(i).getString("id"), jsonLocationArray.getJSONObject(i).getString("zone"), jsonLocationArray.getJSONObject(i).getString("pid"), jsonLocationArray.getJSONObject(i).getString("zcode"), jsonLocationArray.getJSONObject(i).getString("status"));
                    locArray.add(workObj);
                }
                // Newest locations (highest id) first
                Collections.sort(locArray, new Comparator<WorkshopMaster>() {
                    @Override
                    public int compare(WorkshopMaster obj1, WorkshopMaster obj2) {
                        // Ids are compared as integers, not as text. For example, ids 3, 10 and 7
                        // are ordered 10, 7, 3, whereas text order would put 7 first. A
                        // non-numeric id throws NumberFormatException, which the JSONException
                        // handler below does not catch.
                        return Integer.valueOf(obj2.id).compareTo(Integer.valueOf(obj1.id));
                    }
                });
                // Each row uses the location_row layout; the sorted list becomes the adapter's
                // data.
                LocationList.this.wsAdapter = new LocationAdapter(LocationList.this.mContext, R.layout.location_row, locArray);
                LocationList.this.lstViewLocation.setAdapter(LocationList.this.wsAdapter);
                LocationList.this.lstViewLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
            } catch (JSONException e) {
                // Parse failures are only logged, so the progress dialog closes and the earlier
                // list stays visible.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pDialog = new ProgressDialog(this.mContex);
            this.pDialog.setMessage("Loading please wait...");
            // The fetch blocks the screen the same way as the add task, so a user cannot start an
            // add while the list is loading.
            this.pDialog.setCancelable(false);
            this.pDialog.setCanceledOnTouchOutside(false);
            this.pDialog.show();
        }
    }
}
