package com.melvomex.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.honeywell.aidc.BarcodeReader;
import com.melvomex.capture.ui.home.HomeFragment;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;

/**
 * Home screen: HomeFragment's tile menu, and Change Password in the action bar menu. On a
 * hand-held device (device type "1") it obtains the reader that the device screens take through
 * getBarcodeObject(); elsewhere that stays null.
 */
public class Homapage extends AppCompatActivity {

    private static BarcodeReader barcodeReader;

    public static BarcodeReader getBarcodeObject() {
        return barcodeReader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homapage);
        barcodeReader = "1".equalsIgnoreCase(Utility.getDefaults(Constant.DEVICE_TYPE, this)) ? new BarcodeReader() : null;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homapage_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_password) {
            startActivity(new Intent(this, ChangePassword.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
