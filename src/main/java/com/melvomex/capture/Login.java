/*
 * Signs a user in with a username and a 4-character verification code and, on success, caches the
 * server's user details and lookup lists before opening a screen chosen by role. A click on the
 * proceed button checks connectivity and input, then starts UserLoginAsyncTask with the form data.
 * The task shows a blocking progress dialog, posts the data through RestCallManager off the UI
 * thread, and handles the JSON reply back on the UI thread. User fields go through
 * Utility.setDefaults, while six lists are stored as Gson JSON in the default SharedPreferences
 * under Constant keys.
 */
package com.melvomex.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.melvomex.capture.classtypes.CheckListMaster;
import com.melvomex.capture.classtypes.InventoryLocationMaster;
import com.melvomex.capture.classtypes.PlantMaster;
import com.melvomex.capture.classtypes.SaddleTypeMaster;
import com.melvomex.capture.classtypes.StatusMaster;
import com.melvomex.capture.classtypes.WorkshopMaster;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;
import com.mukesh.OtpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener {
	Context mContext;
	SharedPreferences mPrefs;
	EditText txtUserName;
	Button btnProceed;
	OtpView otpView;
	/**
	 * Holds the code only once the OtpView reports it complete, so it stays empty until every box
	 * has been filled.
	 */
	String verification_code;

	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		mContext = this;
		// Default preferences that receive the serialized lookup lists after a successful login.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);


		txtUserName=(EditText)findViewById(R.id.txtUserName);
		otpView=findViewById(R.id.otp_view);
		btnProceed=(Button)findViewById(R.id.btnProceed);
		btnProceed.setOnClickListener(this);

		txtUserName.requestFocus();

		// Starting from an empty string rather than null lets checkValidation call
		// equalsIgnoreCase without a null check.
		verification_code="";
		// Fires when the last box is filled, dismissing the keyboard and capturing the finished
		// code.
		otpView.setOtpCompletionListener(otp -> {
			hideSoftKeyBoard();
			verification_code=otp;
		});




	}
	/**
	 * Hides the soft keyboard from the currently focused view, but only while the input method
	 * reports it is accepting text.
	 */
	private void hideSoftKeyBoard() {
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(imm.isAcceptingText()){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes this activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Compares by reference, so only the proceed button starts a login.
		if(v==btnProceed){
			// When the connectivity check returns false, nothing further happens in this method.
			if(Utility.checkInternetConnection(mContext)){
				if(checkValidation()){
					HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("username", txtUserName.getText().toString().trim());
                    postData.put("pass", verification_code);
                    // Sends the platform's per-device ANDROID_ID along with the credentials.
                    postData.put("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    // Executed with no arguments; the form data reaches the task through its
                    // constructor, so doInBackground ignores its params.
                    new UserLoginAsyncTask(postData).execute();
				}
			}
		}

	}
	/**
	 * Username must be non-blank after trimming. The code must be exactly 4 characters and still
	 * stand in the field, so a partial entry is refused.
	 */
	public boolean checkValidation() {

		if(txtUserName.getText().toString().trim().equalsIgnoreCase("")){
			Toast.makeText(mContext,  "Please enter your username", Toast.LENGTH_SHORT).show();
			return false;
		} else if(verification_code.equalsIgnoreCase("") || (verification_code.length()!=4) || !verification_code.equals(otpView.getText().toString())){
			Toast.makeText(mContext,  "Please enter your verification code", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Runs one login request: onPreExecute shows the dialog, doInBackground makes the call,
	 * onPostExecute parses and stores the reply and then navigates.
	 */
	public class UserLoginAsyncTask extends AsyncTask<String, Void, JSONObject> {
		JSONObject response;
		HashMap<String,String> postData;
		ProgressDialog pDialog;
		Context mContex;
		/**
		 * The activity context is copied only when postData is non-null; onPreExecute builds the
		 * dialog from it.
		 */
		public UserLoginAsyncTask(HashMap<String,String> postData) {
			if (postData != null) {
				this.postData = postData;
				this.mContex = mContext;
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Runs on a worker thread; a null return is treated in onPostExecute as a failed
			// request.
			response = RestCallManager.getInstance().userLogin(postData);

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Dismissed before any other check, so the dialog closes on success, server refusal,
			// null reply and parse errors alike.
			pDialog.dismiss();
			pDialog = null;
			if(result==null){
				Toast.makeText(mContext,"Some problem during fetching data. Please try again.",Toast.LENGTH_SHORT).show();
				return;
			}

			try {

				// A false status skips all parsing and shows the server's message instead.
				Boolean status=result.getBoolean("status");

				if(status){

					// Identity fields come from data.user_info and are stored one by one before
					// any list is parsed.
					JSONObject userObj = result.getJSONObject("data").getJSONObject("user_info");


					Utility.setDefaults(Constant.USER_ID, userObj.getString("id"), mContext);
					Utility.setDefaults(Constant.PLANT_ID, userObj.getString("plant_id"), mContext);
					Utility.setDefaults(Constant.MANAGER_ID, userObj.getString("manager_id"), mContext);
					Utility.setDefaults(Constant.USER_NAME, userObj.getString("user_name"), mContext);

					Utility.setDefaults(Constant.USER_ROLE, userObj.getString("role"), mContext);
					Utility.setDefaults(Constant.ADMIN_TYPE, userObj.getString("admin_type"), mContext);


					//Check DEVICE TYPE
					Utility.setDefaults(Constant.DEVICE_TYPE,String.valueOf(result.getJSONObject("data").getInt("device_type")),mContext);

					// One editor is shared by all six lists; each commit writes synchronously
					// before the next put.
					SharedPreferences.Editor prefsEditor = mPrefs.edit();
					Gson gson = new Gson();

                    // Each element of data.plant_info becomes a PlantMaster from seven string
                    // fields, read in constructor order.
                    JSONArray jsonPlantArray = result.getJSONObject("data").getJSONArray("plant_info");
                    List<PlantMaster> plantArray = new ArrayList<PlantMaster>();
                    for(int i=0;i<jsonPlantArray.length();i++){
                        PlantMaster plantObj = new PlantMaster(
                                jsonPlantArray.getJSONObject(i).getString("id"),
                                jsonPlantArray.getJSONObject(i).getString("plant_name"),
                                jsonPlantArray.getJSONObject(i).getString("plant_code"),
                                jsonPlantArray.getJSONObject(i).getString("latitude"),
                                jsonPlantArray.getJSONObject(i).getString("longitude"),
                                jsonPlantArray.getJSONObject(i).getString("gps_enabled"),
                                jsonPlantArray.getJSONObject(i).getString("status")
                                );

                        plantArray.add(plantObj);
                    }

                    // The pdi_checklist entries map to CheckListMaster in the order id, type,
                    // checklist, p_id, status, comment.
                    JSONArray jsonCheckListArray = result.getJSONObject("data").getJSONArray("pdi_checklist");
                    List<CheckListMaster> checkListArray = new ArrayList<CheckListMaster>();
                    for (int i=0;i<jsonCheckListArray.length();i++){
                        CheckListMaster checkObj = new CheckListMaster(
                                jsonCheckListArray.getJSONObject(i).getString("id"),
                                jsonCheckListArray.getJSONObject(i).getString("type"),
                                jsonCheckListArray.getJSONObject(i).getString("checklist"),
                                jsonCheckListArray.getJSONObject(i).getString("p_id"),
                                jsonCheckListArray.getJSONObject(i).getString("status"),
                                jsonCheckListArray.getJSONObject(i).getString("comment")
                                );
                        checkListArray.add(checkObj);
                    }

					// location_info and location_stock use the same five fields but fill different
					// types and storage keys.
					JSONArray jsonWSArray = result.getJSONObject("data").getJSONArray("location_info");
					List<WorkshopMaster> locArray = new ArrayList<WorkshopMaster>();

					for(int i=0;i<jsonWSArray.length();i++){
						WorkshopMaster workObj = new WorkshopMaster(jsonWSArray.getJSONObject(i).getString("id"),
								jsonWSArray.getJSONObject(i).getString("zone"),
								jsonWSArray.getJSONObject(i).getString("pid"),
								jsonWSArray.getJSONObject(i).getString("zcode"),
								jsonWSArray.getJSONObject(i).getString("status")
						);
						locArray.add(workObj);
					}

					JSONArray jsonInvLocArray = result.getJSONObject("data").getJSONArray("location_stock");
					List<InventoryLocationMaster> invArray = new ArrayList<InventoryLocationMaster>();

					for (int i=0; i<jsonInvLocArray.length(); i++){
						InventoryLocationMaster invObj = new InventoryLocationMaster(jsonInvLocArray.getJSONObject(i).getString("id"),
								jsonInvLocArray.getJSONObject(i).getString("zone"),
								jsonInvLocArray.getJSONObject(i).getString("pid"),
								jsonInvLocArray.getJSONObject(i).getString("zcode"),
								jsonInvLocArray.getJSONObject(i).getString("status"));
						invArray.add(invObj);
					}

					//saddle type
					JSONArray jsonSaddleArray = result.getJSONObject("data").getJSONArray("saddle_type");
					// The saddle_type entries become SaddleTypeMaster objects in the order id,
					// saddle_type, color_code, has_weight, status.
					List<SaddleTypeMaster> saddleArray = new ArrayList<SaddleTypeMaster>();
					for(int i=0;i<jsonSaddleArray.length();i++){
						SaddleTypeMaster saddleObj = new SaddleTypeMaster(jsonSaddleArray.getJSONObject(i).getString("id"),
								jsonSaddleArray.getJSONObject(i).getString("saddle_type"),
								jsonSaddleArray.getJSONObject(i).getString("color_code"),
								jsonSaddleArray.getJSONObject(i).getString("has_weight"),
								jsonSaddleArray.getJSONObject(i).getString("status"));
						saddleArray.add(saddleObj);
					}

					//status
					JSONArray jsonStatusArray = result.getJSONObject("data").getJSONArray("wstatus");
					// The wstatus entries become StatusMaster objects built from id, wstatus and
					// color_code.
					List<StatusMaster> statusArray = new ArrayList<StatusMaster>();
					for (int i=0;i<jsonStatusArray.length();i++){
						StatusMaster statusObj = new StatusMaster(jsonStatusArray.getJSONObject(i).getString("id"),
								jsonStatusArray.getJSONObject(i).getString("wstatus"),
								jsonStatusArray.getJSONObject(i).getString("color_code"));
						statusArray.add(statusObj);
					}


					// Nothing is stored until all six arrays have parsed, so a missing array
					// leaves every list key unchanged.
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

                    String json_inv = gson.toJson(invArray);
                    prefsEditor.putString(Constant.INVENTORY_LOCATION_LIST, json_inv);
                    prefsEditor.commit();

                    String json_checklist = gson.toJson(checkListArray);
                    prefsEditor.putString(Constant.CHECK_LIST, json_checklist);
                    prefsEditor.commit();


					// The success toast is shown before the next screen starts.
					Toast.makeText(mContext, "Login successful", Toast.LENGTH_SHORT).show();


					// The role is read back from the stored defaults. Roles 9, 10, 11 and 12 each
					// open their own manager screen. Any other role opens the home screen.
					if(Utility.getDefaults(Constant.USER_ROLE, mContext).equalsIgnoreCase("9"))
						startActivity(new Intent(Login.this, DTSManager.class));
					else if(Utility.getDefaults(Constant.USER_ROLE, mContext).equalsIgnoreCase("10"))
						startActivity(new Intent(Login.this, SCMManager.class));
					else if(Utility.getDefaults(Constant.USER_ROLE, mContext).equalsIgnoreCase("11"))
						startActivity(new Intent(Login.this, OperationManager.class));
					else if(Utility.getDefaults(Constant.USER_ROLE, mContext).equalsIgnoreCase("12"))
						startActivity(new Intent(Login.this, MaintenanceManager.class));
					else
						startActivity(new Intent(Login.this, Homapage.class));
					// Finishing removes the login screen from the back stack, so back from the
					// next screen does not return here.
					finish();

                }
				else{
					// The refusal reason comes from the reply's message field; the form stays as
					// entered, so the user can try again.
					Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				// Any missing key or wrong type stops the handler here; user fields already passed
				// to setDefaults stay stored, and no screen change happens.
				e.printStackTrace();
			}


		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request starts.
			pDialog = new ProgressDialog(mContex);
			pDialog.setMessage("Checking please wait...");
			// Neither the back key nor a touch outside the dialog can close it, so the user waits
			// until the reply is handled.
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}
	}
}
