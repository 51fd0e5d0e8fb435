/*
 * Drives the cargo manifest drop-off screen through a whole session, using the inherited row,
 * await, scan, clickDialogButton and sendAndPush helpers. StandIn.connectTo switches the server
 * address mid-test, so the first manifest request fails and the reload succeeds. Scans then mark
 * manifest entries, and an unlisted code is added only after confirmation. Deleting and undoing a
 * selected row clears and restores its mark before the drop-off is sent.
 */
package com.norvolin.transportation.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.action.dropoff.cargomanifest.CargoManifestActionActivity;
import com.norvolin.transportation.action.dropoff.cargomanifest.CargoManifestActionPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CargoManifestActionActivityTest extends AbstractActionActivityTest {

    /** The check mark column of the manifest rows (positions 1 and 2: C-100 and C-300). */
    private static String marks(CargoManifestActionActivity activity) {
        // An icon column holds text only while its container is selected. Its length therefore
        // reads 1 or 0, giving for example "1,0" once C-100 is scanned.
        return ((TextView) row(activity, 1).findViewById(R.id.cargo_item_icon)).getText().length() + ","
                + ((TextView) row(activity, 2).findViewById(R.id.cargo_item_icon)).getText().length();
    }

    @Test
    public void manifestIsLoadedMarkedAndDroppedOff() throws Exception {
        // Nothing listens on port 1: the manifest fails, and a tap reloads it from the stand-in.
        StandIn.connectTo("http://127.0.0.1:1", "mobile", "transport");
        CargoManifestActionActivity activity = Robolectric.buildActivity(CargoManifestActionActivity.class).setup().get();
        CargoManifestActionPresenter presenter = activity.getPresenter();
        // Waits for the failure, when row 1 becomes the view with id rootView that takes the
        // reload tap.
        await(() -> row(activity, 1).getId() == R.id.rootView);

        StandIn.connectTo("http://127.0.0.1:" + backend.getPort(), "mobile", "transport");
        row(activity, 1).performClick();
        // The tap turns the row back into a progress bar at once, before any answer arrives.
        assertTrue(row(activity, 1) instanceof ProgressBar);
        await(() -> presenter.getCargoManifest().size() == 2);
        assertEquals("C-300", ((TextView) row(activity, 2).findViewById(R.id.cargo_item_text)).getText().toString());
        // A reload replaces the manifest rather than adding to it.
        presenter.onCargoManifestReloadButtonClicked();
        await(() -> !(row(activity, 1) instanceof ProgressBar));
        assertEquals(2, presenter.getCargoManifest().size());

        activity.findViewById(R.id.scanButton).performClick();
        // 123 is the request code of the container scan, as in the other action screens.
        scan(activity, 123, "C-100");
        assertEquals("1,0", marks(activity));
        activity.findViewById(R.id.scanButton).performClick();
        scan(activity, 123, "C-999");
        // C-999 is not in the manifest, so a dialog asks before adding it. The positive button
        // accepts it and puts it at the head of the selected list.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("C-999", presenter.getContainers().get(0).getCode());

        // Rows: manifest header, C-100, C-300, selected header, C-999, C-100.
        row(activity, 5).findViewById(R.id.transportation_item_delete_button).performClick();
        // Idling the main looper lets the deletion settle. Removing the selected C-100 clears its
        // mark, and the snackbar's undo action restores it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0,0", marks(activity));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("1,0", marks(activity));

        // Both selected containers go in one drop-off, newest first, so C-999 comes before C-100.
        JsonArray dropped = sendAndPush(activity, "rest/v2/mobile/transportation/drop-offs").get(0).getAsJsonArray("data");
        assertEquals(2, dropped.size());
        assertEquals("C-100", dropped.get(1).getAsJsonObject().get("code").getAsString());
    }
}
