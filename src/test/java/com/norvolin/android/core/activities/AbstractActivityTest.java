/*
 * Robolectric tests of the permission dialogs shown when the login screen starts, and of leaving
 * action selection for the initial screen. The first test grants storage only, so camera is
 * missing: an introduction comes before any request, its positive button makes the request, and a
 * denial brings a warning dialog. The second test grants both permissions, sees no dialog, then
 * starts action selection with a mock user and checks that it returns to login with CLEAR_TOP and
 * finishes.
 */
package com.norvolin.android.core.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvolin.transportation.R;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.actionselection.ActionSelectionActivity;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    /**
     * Reads the text the dialog shows in the platform's standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void introductionPrecedesARequestForTheMissingPermissionsAndADenialIsWarnedOf() {
        // Only storage is granted, so camera is the one missing permission and the only one the
        // request should carry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog introduction = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.general_permissions_introduction), message(introduction));
        // No request has been made yet, because the introduction dialog comes first.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        introduction.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work started by the click finish before the last request
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Robolectric only records permission requests, so the denial is delivered by calling the
        // result method directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.general_permission_denial_warning),
                message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void grantedPermissionsAskNothingAndLogOutReturnsToTheInitialScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With every permission already granted, neither the introduction nor the warning dialog
        // appears.
        assertNull(ShadowDialog.getLatestDialog());

        // Action selection reads the current user's name when it resumes, so a user must be set
        // before setup.
        TransportationApplicationHandler.INSTANCE.setCurrentUser(MobileUser.mock());
        ActionSelectionActivity actionSelection = Robolectric.buildActivity(ActionSelectionActivity.class).setup().get();
        actionSelection.startInitialActivity();
        Intent back = shadowOf(actionSelection).getNextStartedActivity();
        assertEquals(login.getComponentName(), back.getComponent());
        // Masking with CLEAR_TOP checks only that this flag is set, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(actionSelection.isFinishing());
        // Clears the singleton so that tests run afterwards do not start with this mock user.
        TransportationApplicationHandler.INSTANCE.clear();
    }
}
