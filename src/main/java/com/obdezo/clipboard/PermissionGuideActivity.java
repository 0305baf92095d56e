package com.obdezo.clipboard;

import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains the "display over other apps" permission that the floating panel needs and opens the
 * system screen for it. Finishes with RESULT_OK once the permission is granted, and with
 * RESULT_CANCELED when the user backs out or taps cancel.
 */
public class PermissionGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        findViewById(R.id.permission_guide_grant).setOnClickListener(
                new PermissionGuideClickListener(this, PermissionGuideClickListener.GRANT_OVERLAY));
        findViewById(R.id.permission_guide_cancel).setOnClickListener(
                new PermissionGuideClickListener(this, PermissionGuideClickListener.CONFIRM));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the system screen with the permission granted: report it and close.
        if (Settings.canDrawOverlays(this) && !isFinishing()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
