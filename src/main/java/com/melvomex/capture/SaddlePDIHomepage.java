/*
 * A menu screen whose three buttons open the sheet, coil and PDI validation screens, and whose up
 * arrow closes it. The activity is the click listener for all three buttons, and onClick picks the
 * target by comparing the clicked view with the stored button references.
 */
package com.melvomex.capture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvomex.capture.PDI.CoilValidation;
import com.melvomex.capture.PDI.PDIValidation;
import com.melvomex.capture.PDI.SheetValidation;

public class SaddlePDIHomepage extends AppCompatActivity implements View.OnClickListener {
    Context mContext;
    Button btnSheetValidation, btnCoilValidation, btnPDI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saddle_pdi_homepage);
        mContext = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saddle/PDI");

        btnSheetValidation = findViewById(R.id.btnSheetValidation);
        btnCoilValidation = findViewById(R.id.btnCoilValidation);
        btnPDI = findViewById(R.id.btnPDI);

        btnSheetValidation.setOnClickListener(this);
        btnCoilValidation.setOnClickListener(this);
        btnPDI.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so only the branch for the tapped button starts a
        // screen.
        if(v == btnSheetValidation){
            startActivity(new Intent(this, SheetValidation.class));
        }
        if(v == btnCoilValidation){
            startActivity(new Intent(this, CoilValidation.class));
        }
        if(v == btnPDI){
            startActivity(new Intent(this, PDIValidation.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to the one that opened it.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
