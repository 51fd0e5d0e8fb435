package com.norvolin.android.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvolin.transportation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: toasts, the soft keyboard, the one dialog a screen shows at a time, the
 * runtime permission check and the screen the app starts from.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * The screen the app starts from. Set by that screen; log out returns to it.
     */
    private static Class<? extends Activity> initialActivity;

    /**
     * The dialog this screen shows. Dismissed when the screen is destroyed, so it does not leak
     * the window.
     */
    protected AlertDialog alertDialog;

    /**
     * Request code of the permission request in progress, -1 when none.
     */
    private int permissionRequestCode = -1;

    /**
     * Warning shown when the request in progress is denied; null when none is to be shown.
     */
    private String permissionDenialWarning;

    /**
     * Sets the screen the app starts from.
     *
     * @param activity class of the initial screen
     */
    public static void setInitialActivity(Class<? extends Activity> activity) {
        initialActivity = activity;
    }

    /**
     * Asks for the given runtime permissions that are not granted yet. Nothing happens when all
     * are granted.
     *
     * @param requestCode       request code of the permission request
     * @param showIntroduction  whether the introduction is shown (and accepted) before the request
     * @param showDenialWarning whether the denial warning is shown when a permission is denied
     * @param introduction      text that tells why the permissions are needed
     * @param denialWarning     text that tells what does not work without them
     * @param permissions       the permissions the screen needs
     */
    public void checkRuntimePermissions(int requestCode, boolean showIntroduction, boolean showDenialWarning,
                                        String introduction, String denialWarning, String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.isEmpty()) {
            return;
        }

        final String[] requestedPermissions = missingPermissions.toArray(new String[0]);
        permissionRequestCode = requestCode;
        permissionDenialWarning = showDenialWarning ? denialWarning : null;
        if (showIntroduction) {
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(introduction)
                    .setPositiveButton(getString(R.string.base_accept), (dialog, which) ->
                            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode))
                    .create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    /**
     * Hides the soft keyboard from the focused view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows the denial warning when a permission of the request in progress was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode) {
            return;
        }
        permissionRequestCode = -1;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                if (permissionDenialWarning != null) {
                    alertDialog = new AlertDialog.Builder(this)
                            .setMessage(permissionDenialWarning)
                            .setPositiveButton(getString(R.string.base_accept), null)
                            .create();
                    alertDialog.show();
                }
                break;
            }
        }
    }

    /**
     * Shows a short toast.
     *
     * @param message text of the toast
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns to the initial screen, closing every screen above it (log out). Without an initial
     * screen only this screen is closed.
     */
    public void startInitialActivity() {
        if (initialActivity != null) {
            Intent intent = new Intent(this, initialActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
