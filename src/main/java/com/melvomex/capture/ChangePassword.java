/*
 * Lets the signed-in user set a new password typed into two code-entry fields and sends it to the
 * server. Each field's completion listener stores its finished code in new_code or confirm_code.
 * The button click then checks connectivity and non-empty codes, builds the request with the
 * stored user id, and starts ChangePasswordAsyncTask. The task shows a blocking progress dialog,
 * makes the REST call on a worker thread, and reports the JSON reply by toast or, on success, by a
 * dialog whose button closes the screen.
 */
package com.melvomex.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;
import com.melvomex.capture.webmethod.RestCallManager;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    Button btnChangePassword;
    String confirm_code;
    OtpView confirm_otp;
    Context mContext;
    /**
     * Holds the last completed entry of new_otp; a field edited after completion keeps the earlier
     * full code until it is completed again.
     */
    String new_code;
    OtpView new_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        this.mContext = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        this.new_otp = (OtpView) findViewById(R.id.new_otp);
        this.confirm_otp = (OtpView) findViewById(R.id.confirm_otp);
        this.btnChangePassword = (Button) findViewById(R.id.btnProceed);
        this.new_otp.requestFocus();
        this.btnChangePassword.setOnClickListener(this);
        // Both codes start empty so that checkValidation rejects a submit made before either field
        // has been completed.
        this.new_code = "";
        this.confirm_code = "";
        this.new_otp.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                ChangePassword.this.hideSoftKeyBoard();
                ChangePassword.this.new_code = otp;
            }
        });
        this.confirm_otp.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                ChangePassword.this.hideSoftKeyBoard();
                ChangePassword.this.confirm_code = otp;
            }
        });
    }

    /**
     * Hides the keyboard only while an input method is accepting text, using the window token of
     * the view that currently has focus.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The conditions short-circuit in order, so validation toasts appear only for a button
        // click that passed the connection check.
        if (v == this.btnChangePassword && Utility.checkInternetConnection(this.mContext) && checkValidation()) {
            HashMap<String, String> postData = new HashMap<>();
            // The user id is read from stored defaults under Constant.USER_ID; both codes are sent
            // exactly as entered.
            postData.put("u_id", Utility.getDefaults(Constant.USER_ID, this.mContext));
            postData.put("new_pass", this.new_code);
            postData.put("confirm_pass", this.confirm_code);
            new ChangePasswordAsyncTask(postData).execute();
        }
    }

    /**
     * Only empty codes are rejected, the new one first.
     */
    public boolean checkValidation() {
        if (this.new_code.equalsIgnoreCase("")) {
            Toast.makeText(this.mContext, "Please enter your new password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (this.confirm_code.equalsIgnoreCase("")) {
            Toast.makeText(this.mContext, "Please enter your confirm password", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow arrives as android.R.id.home and closes this screen the same
        // way back does.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the change-password call: onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which does the network call on a worker thread.
     */
    public class ChangePasswordAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDialog;
        JSONObject response;
        HashMap<String, String> postData;
        Context mContex = null;

        public ChangePasswordAsyncTask(HashMap<String, String> postData) {
            // The progress dialog's context is taken from the activity only when a map is given.
            if (postData != null) {
                this.postData = postData;
                this.mContex = ChangePassword.this.mContext;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null return from the REST layer is treated in onPostExecute as a failed request.
            this.response = RestCallManager.getInstance().changePassword(this.postData);
            return this.response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any result check, so it closes whether the reply is
            // null, rejected or malformed.
            this.pDialog.dismiss();
            this.pDialog = null;
            if (result == null) {
                Toast.makeText(ChangePassword.this.mContext, "Some problem during fetching data. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A reply must carry a boolean status and a string message; if either is missing,
                // the JSONException is only logged and the user sees nothing after the dialog
                // closes.
                Boolean status = result.getBoolean("status");
                if (!status) {
                    Toast.makeText(ChangePassword.this.mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ChangePassword.this.mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Success");
                    alertBuilder.setMessage(result.getString("message"));
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Acknowledging the success dialog closes the whole activity,
                            // returning to the previous screen.
                            ChangePassword.this.finish();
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
            this.pDialog.setMessage("Checking please wait...");
            // Not cancelable by back or by an outside touch, so the user waits until the request
            // completes.
            this.pDialog.setCancelable(false);
            this.pDialog.setCanceledOnTouchOutside(false);
            this.pDialog.show();
        }
    }
}
