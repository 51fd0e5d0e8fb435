/*
 * Follows the app's screens as a chain: each activity is built from the intent the previous one
 * started, the main looper is idled so its posted work runs, and its visible views and any newly
 * shown dialog are printed. The chain ends when a screen starts nothing. The backend and the
 * connection settings are prepared first, from one data file, so the screens talk to a server that
 * answers.
 */
package com.norvolin.transportation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.StandInBackend;

/**
 * Starts the app as its users do, with Robolectric as the Android host, and prints each screen
 * that comes to the front (README, "Run the app"): the stand-in backend of stubs/ is started on
 * port 8080 unless something listens there, the connection settings are pointed at it, and the
 * launcher screen that the manifest names is opened. Not part of the test suite (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final int PORT = 8080;

    @Test
    public void start() throws Exception {
        // Connecting is the probe: success means something is listening, and try-with-resources
        // closes the socket at once; a refused connection starts the backend instead.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            System.out.println("Backend already running on 127.0.0.1:" + PORT);
        } catch (java.io.IOException notRunning) {
            StandInBackend.start(PORT, Paths.get("stubs/backend-data.json"));
            System.out.println("Started the stand-in backend on 127.0.0.1:" + PORT);
        }
        // Reads the credentials object from the same data file, so the login uses the username and
        // password that file declares.
        JsonObject credentials = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/backend-data.json")), "UTF-8")).getAsJsonObject().getAsJsonObject("credentials");
        Application app = RuntimeEnvironment.getApplication();
        StandIn.connectTo("http://127.0.0.1:" + PORT + "/", credentials.get("username").getAsString(),
                credentials.get("password").getAsString());

        // The launcher intent is the one the manifest declares for this package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Holds the last dialog printed, because getLatestDialog keeps returning it on later
        // screens.
        Dialog printed = null;
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("\n=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is printed once, and only while it is showing.
            if (dialog != null && dialog != printed && dialog.isShowing()) {
                System.out.println("--- dialog over it");
                print(dialog.getWindow().getDecorView());
                printed = dialog;
            }
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }

    /**
     * Prints depth-first: an invisible view hides its whole subtree, and a leaf prints one line,
     * so a text view's children (if any) are never visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are checked before TextView because both extend it; the wrong order
        // would print fields and buttons as plain text.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[field] " + field.getText() + " (" + field.getHint() + ")");
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
