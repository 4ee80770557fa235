package com.melvomex.capture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scan Coil with the camera: the ScanCoilDevice form and flow, with its scan buttons shown and
 * reads taken by the camera. The saddle button fills the saddle code; the coil button, enabled
 * once a tier is picked, fills the batch and weights from a "batch;net;gross" code.
 */
public class DTSManager extends ScanCoilDevice {

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnScanSaddle.setVisibility(View.VISIBLE);
        btnScanCoil.setVisibility(View.VISIBLE);
        btnScanCoil.setEnabled(false);
        btnScanSaddle.setOnClickListener(this);
        btnScanCoil.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnScanSaddle) {
            // A new saddle has its own tiers, so the tier picked for the last one is cleared.
            autoComTxtTier.setText("Choose Tier");
            tier_primary_key = "";
            btnScanCoil.setEnabled(false);
            scan_type = 1;
            openCamera();
        }
        if (v == btnScanCoil) {
            scan_type = 2;
            openCamera();
        }
    }

    /**
     * Without the camera permission it is asked for, and the user taps the button again.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            return;
        }
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Scan a barcode");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult == null) {
            return;
        }
        if (scanningResult.getContents() == null) {
            Toast.makeText(mContext, "Scan cancelled!", Toast.LENGTH_SHORT).show();
        } else if (scan_type == 1) {
            txtSaddleCode.setText(scanningResult.getContents());
        } else {
            showBatch(scanningResult.getContents());
        }
    }
}
