/*
 * Runs a ZXing barcode scan screen driven by a CaptureManager bound to the layout's
 * DecoratedBarcodeView. onCreate asks for camera permission on API 23 and later when it is not yet
 * held, then builds the manager from the launching Intent and the saved state and starts decoding.
 * The lifecycle callbacks forward pause, resume, destroy and state saving to that manager.
 * handleCameraPermission either builds and starts a manager or, when refused, shows a toast and
 * closes the screen.
 */
package com.fenvozo.smartlink.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.fenvozo.smartlink.R;

public class QRcodeScanActivity extends AppCompatActivity {
    public DecoratedBarcodeView barcodeView;

    public CaptureManager scanner;

    @Override 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.qr_code_scan_activity);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }
        // Below API 23 the camera permission is granted at install time, so handleCameraPermission
        // is called with granted set to true directly.
        if ((Build.VERSION.SDK_INT >= 23 ? 1 : 0) != 0) {
            if (((Build.VERSION.SDK_INT >= 23 ? 1 : 0) == 0 || checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED ? 1 : 0) == 0) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, 123);
            } else {
                handleCameraPermission(new String[]{"android.permission.CAMERA"}, true);
            }
        } else {
            handleCameraPermission(new String[]{"android.permission.CAMERA"}, true);
        }
        this.barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // This manager replaces any one created by handleCameraPermission just above and, unlike
        // that one, receives the saved state bundle.
        this.scanner = new CaptureManager(this, this.barcodeView);
        this.scanner.initializeFromIntent(getIntent(), bundle);
        this.scanner.decode();
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        CaptureManager captureManager = this.scanner;
        captureManager.onDestroy();
    }

    @Override 
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        this.scanner.onSaveInstanceState(out);
    }

    public void handleCameraPermission(String[] permissions, boolean granted) {
        if (granted) {
            this.barcodeView = findViewById(R.id.zxing_barcode_scanner);
            this.scanner = new CaptureManager(this, this.barcodeView);
            this.scanner.initializeFromIntent(getIntent(), null);
            this.scanner.decode();
            return;
        }
        Toast.makeText(getApplicationContext(), "CAMERA Permission Denied!", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override 
    public void onPause() {
        super.onPause();
        // scanner is assigned in onCreate before any pause or resume, so these forwards always
        // have a manager to call.
        this.scanner.onPause();
    }

    @Override 
    public void onResume() {
        super.onResume();
        this.scanner.onResume();
    }
}
