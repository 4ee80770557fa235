/*
 * Fetches the entries of one saddle (tier, row, stack, status, weights, batch, date) from the
 * server and shows them in a two-column grid. onCreate builds a request from the stored plant id
 * and the saddle_id extra, then starts GetSaddleAsyncTask. The task shows a blocking progress
 * dialog and runs the REST call off the main thread. Back on the main thread it turns the JSON
 * "data" array into SaddleDetailsMaster objects sorted by numeric id and sets them on the
 * RecyclerView. The task's pDialog is state shared with the activity: it is set in onPreExecute,
 * cleared in onPostExecute and checked in onDestroy.
 */
package com.melvomex.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvomex.capture.adapter.SaddleDetailAdapter;
import com.melvomex.capture.classtypes.SaddleDetailsMaster;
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

public class SaddleDetailList extends AppCompatActivity {
    /**
     * The activity itself; the inner task also reads it for its dialog, toasts and adapter.
     */
    Context mContext;
    RecyclerView dataList;
    SaddleDetailAdapter saddleAdapter;
    /**
     * Kept so onDestroy can reach the running task's progress dialog.
     */
    GetSaddleAsyncTask saddleTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saddle_detail_list);
        mContext = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saddle List");

        dataList = findViewById(R.id.dataList);

        // p_id is the plant id from stored defaults and s_id is the saddle_id extra that
        // SaddleList puts on its intent, so this screen expects to be started with that extra.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
        postData.put("s_id", getIntent().getExtras().getString("saddle_id"));
        // Started once per onCreate, so a screen that is rebuilt, for example after rotation,
        // fetches again.
        saddleTask = new GetSaddleAsyncTask(postData);
        saddleTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running takes its progress dialog down with this screen.
        if (saddleTask.pDialog != null) saddleTask.pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, and the event still passes on to the default
        // handler.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class GetSaddleAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        Context mContex;
        /**
         * The outer activity is captured as the dialog's context only when postData is given.
         */
        public GetSaddleAsyncTask(HashMap<String, String> postData){
            if(postData!=null){
                this.postData = postData;
                mContex = mContext;
            }
        }
        JSONObject response;
        ProgressDialog pDialog;
        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on a background thread; the result is also kept in the response field.
            response = RestCallManager.getInstance().getSaddleListBySaddleID(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch and then nulled, so onDestroy does not
            // dismiss it a second time.
            pDialog.dismiss();
            pDialog = null;
            // A null result gets a generic retry toast and leaves the grid empty.
            if(result == null){
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    // The server reports failure with status false and puts the reason to show in
                    // message.
                    Boolean status = result.getBoolean("status");
                    if (!status) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        JSONArray jsonSearchArray = result.getJSONArray("data");
                        List<SaddleDetailsMaster> saddleArray = new ArrayList<>();
                        for (int i = 0; i < jsonSearchArray.length(); i++) {
                            String batch_no = "", net_wt = "", gross_wt = "", date_in = "";
                            // Entries with status "e" carry no weight, batch or date details
                            if(jsonSearchArray.getJSONObject(i).getString("wstatus").equalsIgnoreCase("e")){
                                batch_no = "";
                                net_wt = "";
                                gross_wt = "";
                                date_in = "";
                            }else {
                                 // Any other status must carry all four keys; if one is missing, a
                                 // JSONException is thrown and the whole list is dropped.
                                 batch_no = jsonSearchArray.getJSONObject(i).getString("batch_no");
                                 net_wt = jsonSearchArray.getJSONObject(i).getString("net_wt");
                                 gross_wt = jsonSearchArray.getJSONObject(i).getString("gross_wt");
                                 date_in = jsonSearchArray.getJSONObject(i).getString("date_in");
                            }
                            // The constructor takes the four detail values in the order gross,
                            // net, batch, date, which differs from the order they are read above.
                            SaddleDetailsMaster slObj = new SaddleDetailsMaster(jsonSearchArray.getJSONObject(i).getString("id")
                                    , jsonSearchArray.getJSONObject(i).getString("saddle_id")
                                    , jsonSearchArray.getJSONObject(i).getString("saddle_name")
                                    , jsonSearchArray.getJSONObject(i).getString("tier")
                                    , jsonSearchArray.getJSONObject(i).getString("row")
                                    , jsonSearchArray.getJSONObject(i).getString("stack")
                                    , jsonSearchArray.getJSONObject(i).getString("wstatus")
                                    , jsonSearchArray.getJSONObject(i).getString("type")
                                    , jsonSearchArray.getJSONObject(i).getString("pid")
                                    , jsonSearchArray.getJSONObject(i).getString("zone_id")
                                    , jsonSearchArray.getJSONObject(i).getString("status"), gross_wt, net_wt, batch_no, date_in);

                            saddleArray.add(slObj);
                        }
                        // Ids are parsed and compared as integers, so "9" sorts before "10", where
                        // a plain string comparison would put it after.
                        Collections.sort(saddleArray, new Comparator<SaddleDetailsMaster>() {
                            @Override
                            public int compare(SaddleDetailsMaster obj1, SaddleDetailsMaster obj2) {
                                return Integer.valueOf(obj1.id).compareTo(Integer.valueOf(obj2.id));
                            }
                        });

                        saddleAdapter =  new SaddleDetailAdapter(mContext, saddleArray);
                        // Two columns, scrolling vertically; a new layout manager and adapter are
                        // set on each successful fetch.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false);
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.setAdapter(saddleAdapter);
                    }
                } catch (JSONException e) {
                    // A parse error only reaches the log: the dialog is already gone, no toast is
                    // shown, and the grid stays as it was.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog ignores back presses and outside touches, so it stays until onPostExecute
            // or onDestroy removes it.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }
}
