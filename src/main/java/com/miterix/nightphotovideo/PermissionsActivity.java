/*
 * Requests the camera permission as soon as the screen opens and again whenever Allow is tapped. A
 * grant starts MainActivity and closes this screen, while a denial leaves it open for another try.
 */
package com.miterix.nightphotovideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Explains why the camera is needed and asks for it; once granted, the camera screen opens.
 */
public class PermissionsActivity extends AppCompatActivity {
    /**
     * Only identifies this request when its result comes back in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.btnAllow).setOnClickListener(view -> askPermission());
        askPermission();
    }

    private void askPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so index 0 is the camera; an empty result, which a
        // cancelled request can give, counts as not granted.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps this screen out of the back stack behind the camera.
            finish();
        }
    }
}
