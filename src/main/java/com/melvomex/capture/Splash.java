/*
 * Decides where the app goes at launch. With no connection, a banner built in code appears at the
 * bottom and nothing else happens. With a connection and no stored user ID, a timer opens Login
 * after two seconds. With a stored user ID, an AsyncTask posts the user and plant IDs to the
 * settings call. It stores the returned user fields and four master lists in shared preferences,
 * then opens the screen for the stored role. A failed or rejected response shows a toast and
 * leaves the splash open.
 */
package com.melvomex.capture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.classtypes.SaddleTypeMaster;
import com.melvomex.capture.classtypes.StatusMaster;
import com.melvomex.capture.classtypes.WorkshopMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.InternetConnectionDetector;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

	TextView lblNoInternetConnection;
	Boolean isInternetPresent = false;
	InternetConnectionDetector cd;
	Context mContext;
	/**
	 * Default shared preferences; the Gson-encoded master lists are written here under the
	 * Constant list keys.
	 */
	SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mContext = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The banner is full width, pinned to the bottom of the relMain layout, and starts
		// invisible, so checkInternetConnection only has to toggle its visibility.
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.relMain);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lblNoInternetConnection = new TextView(mContext);
		lblNoInternetConnection.setPadding(6, 6, 6, 6);
		lblNoInternetConnection.setLayoutParams(lay);
		lblNoInternetConnection.setGravity(Gravity.CENTER_HORIZONTAL);
		lblNoInternetConnection.setTextSize(13);
		lblNoInternetConnection.setText("Connectivity problem. Please check your internet connection.");
		lblNoInternetConnection.setBackgroundResource(R.color.black);
		lblNoInternetConnection.setTextColor(Color.parseColor("#ffffff"));
		rootView.addView(lblNoInternetConnection);
		lblNoInternetConnection.setVisibility(View.INVISIBLE);
		checkingFollow();

	}

	/**
	 * Called only from onCreate and never retried, so with no connection the user stays on the
	 * splash with the banner showing.
	 */
	private void checkingFollow(){
		if(checkInternetConnection()) {
			// No stored user ID is taken to mean no saved login, so Login opens instead of the
			// settings call.
			if (Utility.getDefaults(Constant.USER_ID, mContext) == null) {
				Timer timer = new Timer();
				// The task runs on the Timer's own thread 2000 ms after scheduling, not on the UI
				// thread.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						startActivity(new Intent(Splash.this, Login.class));
						finish();
						// The one-shot task is done, so the timer's thread ends too.
						timer.cancel();
					}
				}, 2000);
			} else {
				HashMap<String, String> postData = new HashMap<String, String>();
				// The server expects the keys user_id and p_id, both read from values stored by an
				// earlier run of onPostExecute.
				postData.put("user_id", Utility.getDefaults(Constant.USER_ID, mContext));
				postData.put("p_id", Utility.getDefaults(Constant.PLANT_ID, mContext));
				new getSettingAsyncTask(postData).execute();
			}
		}
	}

	public boolean checkInternetConnection(){
		cd = new InternetConnectionDetector(mContext);
		isInternetPresent = cd.isConnectingToInternet();
		// Only the Utility check decides the result. The banner is shown when it returns false and
		// hidden otherwise.
		if (!Utility.checkInternetConnection(mContext)) {
			lblNoInternetConnection.setVisibility(View.VISIBLE);
			return false;
		} else {
			lblNoInternetConnection.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}


	/**
	 * The String parameter type is unused; execute() is called with no arguments and the request
	 * data comes from postData.
	 */
	public class getSettingAsyncTask extends AsyncTask<String, Void, JSONObject> {
		HashMap<String, String> postData;
		Context mContex;
		JSONObject response;

		public getSettingAsyncTask(HashMap<String, String> postData) {
			// If postData is null, both fields stay null and the task still runs with a null
			// request map.
			if (postData != null) {
				this.postData = postData;
				mContex = mContext;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			//fetch user details and settings
			response = RestCallManager.getInstance().getSettings(postData);
			// The result is also kept in the response field, but onPostExecute works from its
			// parameter.
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result means the settings call produced nothing, so only a toast shows and
			// the splash remains.
			if(result == null){
				Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// A false status shows the server's message. A missing status key throws
					// JSONException, which is caught below.
					Boolean status = result.getBoolean("status");
					if(status){
						//"user_info":
						JSONObject userObj = result.getJSONObject("data").getJSONObject("user_info");
						// Each user_info field overwrites its stored default in turn. If a key is
						// missing, the JSONException stops the work at that point: fields already
						// written stay written, but no lists are saved and no screen opens.
						Utility.setDefaults(Constant.USER_ID, userObj.getString("id"), mContext);
						Utility.setDefaults(Constant.PLANT_ID, userObj.getString("plant_id"), mContext);
						Utility.setDefaults(Constant.MANAGER_ID, userObj.getString("manager_id"), mContext);
						Utility.setDefaults(Constant.USER_NAME, userObj.getString("user_name"), mContext);
						Utility.setDefaults(Constant.USER_ROLE, userObj.getString("role"), mContext);
						Utility.setDefaults(Constant.ADMIN_TYPE, userObj.getString("admin_type"), mContext);
						SharedPreferences.Editor prefsEditor = mPrefs.edit();
						Gson gson = new Gson();

						///Plant List
						JSONArray jsonPlantArray = result.getJSONObject("data").getJSONArray("plant_info");
						// Each plant_info object becomes one PlantMaster, with its string fields
						// passed in constructor order. For example, two objects give a two-element
						// list. An empty array gives an empty list, which is still stored.
						List<PlantMaster> plantArray = new ArrayList<PlantMaster>();
						for(int i=0; i<jsonPlantArray.length(); i++){
							PlantMaster plantObj = new PlantMaster(jsonPlantArray.getJSONObject(i).getString("id"),
									jsonPlantArray.getJSONObject(i).getString("plant_name"),
									jsonPlantArray.getJSONObject(i).getString("plant_code"),
									jsonPlantArray.getJSONObject(i).getString("latitude"),
									jsonPlantArray.getJSONObject(i).getString("longitude"),
									jsonPlantArray.getJSONObject(i).getString("gps_enabled"),
									jsonPlantArray.getJSONObject(i).getString("status")
							);
							plantArray.add(plantObj);
						}
						///Location List
						JSONArray jsonWSArray = result.getJSONObject("data").getJSONArray("location_info");
						// The location list is built from location_info but saved under
						// WORKSHOP_LIST, so readers must decode it as WorkshopMaster entries.
						List<WorkshopMaster> locArray = new ArrayList<WorkshopMaster>();
						for(int i=0 ; i<jsonWSArray.length();i++){
							WorkshopMaster workObj = new WorkshopMaster(jsonWSArray.getJSONObject(i).getString("id"),
									jsonWSArray.getJSONObject(i).getString("zone"),
									jsonWSArray.getJSONObject(i).getString("pid"),
									jsonWSArray.getJSONObject(i).getString("zcode"),
									jsonWSArray.getJSONObject(i).getString("status")
							);
							locArray.add(workObj);
						}

						///Saddle Type list
						JSONArray jsonSaddleArray = result.getJSONObject("data").getJSONArray("saddle_type");
						List<SaddleTypeMaster> saddleArray = new ArrayList<SaddleTypeMaster>();
						for(int i=0; i<jsonSaddleArray.length(); i++){
							SaddleTypeMaster saddleObj = new SaddleTypeMaster(jsonSaddleArray.getJSONObject(i).getString("id"),
									jsonSaddleArray.getJSONObject(i).getString("saddle_type"),
									jsonSaddleArray.getJSONObject(i).getString("color_code"),
									jsonSaddleArray.getJSONObject(i).getString("has_weight"),
									jsonSaddleArray.getJSONObject(i).getString("status")
							);
							saddleArray.add(saddleObj);
						}

						//Status list
						JSONArray jsonStatusArray = result.getJSONObject("data").getJSONArray("wstatus");
						List<StatusMaster> statusArray = new ArrayList<StatusMaster>();
						for(int i=0 ; i<jsonStatusArray.length();i++){
							StatusMaster statusObj = new StatusMaster(jsonStatusArray.getJSONObject(i).getString("id"),
									jsonStatusArray.getJSONObject(i).getString("wstatus"),
									jsonStatusArray.getJSONObject(i).getString("color_code")
							);
							statusArray.add(statusObj);
						}

						// Each list is Gson-encoded to a JSON string. Code reading these keys must
						// decode them with the same element type. Every put is followed by a
						// synchronous commit.
						String json_ws = gson.toJson(locArray);
						prefsEditor.putString(Constant.WORKSHOP_LIST, json_ws);
						prefsEditor.commit();

						String json_saddle = gson.toJson(saddleArray);
						prefsEditor.putString(Constant.SADDLE_TYPE_LIST, json_saddle);
						prefsEditor.commit();

						String json_status = gson.toJson(statusArray);
						prefsEditor.putString(Constant.STATUS_LIST, json_status);
						prefsEditor.commit();

						String json_plant = gson.toJson(plantArray);
						prefsEditor.putString(Constant.PLANT_LIST, json_plant);
						prefsEditor.commit();

						// The role is read back from the value just stored. The codes map to
						// screens as follows: 9 DTSManager, 10 SCMManager, 11 OperationManager, 12
						// MaintenanceManager, any other the home screen.
						if(Utility.getDefaults(Constant.USER_ROLE,mContext).equalsIgnoreCase("9")){
							startActivity(new Intent(Splash.this,DTSManager.class));
						}else if(Utility.getDefaults(Constant.USER_ROLE,mContext).equalsIgnoreCase("10")){
							startActivity(new Intent(Splash.this, SCMManager.class));
						}else if(Utility.getDefaults(Constant.USER_ROLE,mContext).equalsIgnoreCase("11")){
							startActivity(new Intent(Splash.this, OperationManager.class));
						} else if (Utility.getDefaults(Constant.USER_ROLE,mContext).equalsIgnoreCase("12")){
							startActivity(new Intent(Splash.this, MaintenanceManager.class));
						} else {
							startActivity(new Intent(Splash.this, Homapage.class));
						}
						// Finishing removes the splash from the back stack, so Back from the next
						// screen does not return here.
						finish();
					}else{
						Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// Any missing key or wrong type in the data sections ends here. Lists saved
					// before the failure stay saved, and no screen opens.
					e.printStackTrace();
					Toast.makeText(mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
