/*
 * Walks the pick-up screen through its full flow against the local server. Two containers are
 * scanned and fetched, then the newer one gets an item, a sensor and a destination, and the older
 * one loses its destination. That row is deleted and restored, a duplicate scan is refused, and
 * the result is sent. Rows are read by position with row 0 as the newest. Results are fed back
 * under their request codes: 123 containers, 234 items, 345 sensors and 125 destinations.
 */
package com.norvolin.transportation.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.pickup.PickUpActionActivity;
import com.norvolin.transportation.action.pickup.PickUpActionPresenter;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.settings.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickUpActionActivityTest extends AbstractActionActivityTest {

    /**
     * Assertions apply contains to this text, so they match only part of what a label shows.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedContainersAreFilledPairedRoutedAndPickedUp() throws Exception {
        // Set before the activity is built so that it is in effect when the screen starts.
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setCargoManifestEnabled(true);
        PickUpActionActivity activity = Robolectric.buildActivity(PickUpActionActivity.class).setup().get();
        PickUpActionPresenter presenter = (PickUpActionPresenter) activity.getPresenter();

        activity.findViewById(R.id.scanButton).performClick();
        scan(activity, 123, "C-100", "C-200");
        // Each scanned container is fetched from the server, so the test waits until none is still
        // loading.
        await(() -> presenter.getContainers().stream().noneMatch(Container::getLoading));
        // Newest first; C-100 comes with the server's contents and sensor 0x1a.
        assertTrue(text(row(activity, 1), R.id.transportation_pick_up_item_contents).contains("I-2"));
        assertTrue(text(row(activity, 1), R.id.transportation_pick_up_item_sensor).contains("1a"));
        assertTrue(text(row(activity, 1), R.id.transportation_packed_timestamp).contains("8:15"));

        row(activity, 0).findViewById(R.id.add_contents_button).performClick();
        scan(activity, 234, "I-9");
        assertTrue(text(row(activity, 0), R.id.transportation_pick_up_item_contents).contains("I-9"));

        row(activity, 0).findViewById(R.id.add_sensor_button).performClick();
        // 1A is the sensor C-100 already came with, so pairing it to C-200 is refused with a
        // toast.
        scan(activity, 345, "1A");
        assertEquals(activity.getString(R.string.sensor_already_paired), ShadowToast.getTextOfLatestToast());
        row(activity, 0).findViewById(R.id.add_sensor_button).performClick();
        scan(activity, 345, "1B");
        // 1B is free and is shown in lowercase. The id 27 sent below equals 0x1b.
        assertTrue(text(row(activity, 0), R.id.transportation_pick_up_item_sensor).contains("1b"));

        row(activity, 0).findViewById(R.id.add_destination_button).performClick();
        // The picker returns its code in the DESTINATION_RESULT extra. LOC-3 resolves to the
        // location named Harbour terminal, whose id 3 is sent.
        answer(activity, 125, new Intent().putExtra("DESTINATION_RESULT", "LOC-3"));
        assertTrue(text(row(activity, 0), R.id.transportation_pick_up_item_destination).contains("Harbour terminal"));
        // C-100 already has a destination, so the tap asks instead of opening the picker. The
        // positive answer removes the destination, which hides it in the row and leaves it out of
        // the sent data.
        row(activity, 1).findViewById(R.id.add_destination_button).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.transportation_pick_up_item_destination).getVisibility());

        // Deleting C-100 leaves one container, and the snackbar's undo puts it back at its former
        // position 1 rather than at the head.
        row(activity, 1).findViewById(R.id.pick_up_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, presenter.getContainers().size());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("C-100", presenter.getContainers().get(1).getCode());

        activity.findViewById(R.id.scanButton).performClick();
        // C-100 is on the list again, so a new scan of it is refused with a toast.
        scan(activity, 123, "C-100");
        assertEquals(activity.getString(R.string.item_already_on_list), ShadowToast.getTextOfLatestToast());

        List<JsonObject> pickUps = sendAndPush(activity, "rest/v2/mobile/transportation/pick-ups");
        assertEquals(1, pickUps.size());
        JsonObject pickUp = pickUps.get(0);
        assertEquals(2, pickUp.get("transportationLocation").getAsInt());
        assertEquals(7, pickUp.get("vehicle").getAsInt());
        // C-200 is first in data because the list is sent newest first.
        JsonObject c200 = pickUp.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("I-9", c200.getAsJsonArray("containers").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals(27, c200.getAsJsonObject("sensor").get("id").getAsInt());
        assertEquals(3, c200.getAsJsonObject("destination").get("id").getAsInt());
        assertFalse(pickUp.getAsJsonArray("data").get(1).getAsJsonObject().has("destination"));
    }
}
