/*
 * Keeps a set of permissions, the action they unlock and a request code. request either runs the
 * action at once or starts the system prompt. The activity that receives the answer must match the
 * request code and route the answer to onGranted or onDenied.
 */
package app.download.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs onGranted once the given permissions are held. request asks the system for the missing
 * ones with requestCode; the screen that receives the answer calls onGranted or onDenied.
 */
public class PermissionRequest {
    String[] permissions;
    Runnable onGranted;
    int requestCode;

    public PermissionRequest(String[] permissions, Runnable onGranted, int requestCode) {
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.requestCode = requestCode;
    }

    public void request(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // As soon as one permission is missing, the whole array is requested, not only the
                // missing ones. With an empty array the action runs straight away.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        onGranted.run();
    }

    public void onGranted(Activity activity) {
        onGranted.run();
    }

    public void onDenied(Activity activity) {
        Toast.makeText(activity, "Permission denied. Please allow it to continue.", Toast.LENGTH_LONG).show();
    }
}
