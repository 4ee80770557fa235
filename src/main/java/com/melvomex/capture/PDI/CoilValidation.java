/*
 * Shows two buttons that open the scan screens: the WIP button starts WIPScan and the FG button
 * starts FGScan. The action bar's Up arrow finishes this screen.
 */
package com.melvomex.capture.PDI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvomex.capture.R;

public class CoilValidation extends AppCompatActivity implements View.OnClickListener {

	Button btnWIPScan, btnFGScan;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coil_validation);
		mContext = this;
		// These two calls turn on the Up arrow, which onOptionsItemSelected receives as
		// android.R.id.home.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Coil Validation");
		btnWIPScan = (Button) findViewById(R.id.btnWIPScan);
		btnFGScan = (Button) findViewById(R.id.btnFGScan);
		btnWIPScan.setOnClickListener(this);
		btnFGScan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference because one listener serves both buttons; a click comes
		// from a single view, so at most one screen starts.
		if(v == btnWIPScan){
			Intent intent = new Intent(this, WIPScan.class);
			startActivity(intent);
		}
		if(v==btnFGScan){
			Intent intent = new Intent(this, FGScan.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
