/*
 * Lists the saddles for the plant id kept in stored defaults and opens the detail screen of the
 * saddle the user taps. onCreate sends the plant id through GetSaddleAsyncTask, which shows a
 * blocking dialog while the REST call runs off the main thread. It then builds SaddleMaster rows
 * in the server's order and binds them to a ListView. The row click listener is attached only
 * after a successful load. It passes the tapped saddle's saddle_id to SaddleDetailList.
 */
package com.melvomex.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvomex.capture.adapter.SaddleAdapter;
import com.melvomex.capture.classtypes.SaddleMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaddleList extends AppCompatActivity {
    Context mContext;
    ListView lstViewSaddle;
    ArrayAdapter<SaddleMaster> saddleAdapter;
    /**
     * Kept so onDestroy can reach the running task's progress dialog.
     */
    GetSaddleAsyncTask saddleTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saddle_list);
        mContext = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Manage Saddle");

        lstViewSaddle = findViewById(R.id.lstViewSaddle);

        // The request is scoped by the stored plant id alone; no saddle id is sent here.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));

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
        // The up arrow finishes this screen, and the event still goes on to the default handler.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class GetSaddleAsyncTask extends AsyncTask<String, Void, JSONObject> {
        HashMap<String, String> postData;
        Context mContex;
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
            response = RestCallManager.getInstance().getSaddleListByPlantID(postData);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed first and then nulled, so the check in onDestroy skips a dialog that is
            // already gone.
            pDialog.dismiss();
            pDialog = null;
            if(result == null){
                Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    // A status of false means the server refused the request, and its message is
                    // shown as a toast.
                    Boolean status = result.getBoolean("status");
                    if (!status) {
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        JSONArray jsonSearchArray = result.getJSONArray("data");
                        List<SaddleMaster> saddleArray = new ArrayList<>();
                        for (int i = 0; i < jsonSearchArray.length(); i++) {
                            // Each entry must contain all eight keys; one missing key throws
                            // JSONException and nothing is shown.
                            SaddleMaster slObj = new SaddleMaster(jsonSearchArray.getJSONObject(i).getString("id")
                                    , jsonSearchArray.getJSONObject(i).getString("saddle_id")
                                    , jsonSearchArray.getJSONObject(i).getString("pname")
                                    , jsonSearchArray.getJSONObject(i).getString("zname")
                                    , jsonSearchArray.getJSONObject(i).getString("stype")
                                    , jsonSearchArray.getJSONObject(i).getString("saddle_name")
                                    , jsonSearchArray.getJSONObject(i).getString("total_stack")
                                    , jsonSearchArray.getJSONObject(i).getString("in_use"));

                            saddleArray.add(slObj);
                        }
                        // Rows use R.layout.saddle_row and keep the server's order, since nothing
                        // here sorts them.
                        saddleAdapter =  new SaddleAdapter(mContext, R.layout.saddle_row, saddleArray);

                        lstViewSaddle.setAdapter(saddleAdapter);
                        // position indexes saddleArray, the same list the adapter was built from.
                        // That entry's saddle_id (not its id field) is sent under the "saddle_id"
                        // key that SaddleDetailList reads.
                        lstViewSaddle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(SaddleList.this, SaddleDetailList.class);
                                intent.putExtra("saddle_id", saddleArray.get(position).saddle_id);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and the list stays empty with no toast.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable by back press or outside touch, so it stays until onPostExecute or
            // onDestroy dismisses it.
            pDialog = new ProgressDialog(mContex);
            pDialog.setMessage("Loading please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }
}
