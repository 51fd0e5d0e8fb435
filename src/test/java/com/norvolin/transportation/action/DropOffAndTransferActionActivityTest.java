/*
 * Checks the two simplest scan screens. Containers scanned under request code 123 are listed
 * newest first and can be removed with their row button. sendAndPush then sends the list and
 * returns the JSON bodies posted to the given server path, which the tests inspect for codes and
 * ids.
 */
package com.norvolin.transportation.action;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.dropoff.DropOffActionActivity;
import com.norvolin.transportation.action.transfer.TransferActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropOffAndTransferActionActivityTest extends AbstractActionActivityTest {

    @Test
    public void scannedContainersAreDroppedOff() throws Exception {
        DropOffActionActivity activity = Robolectric.buildActivity(DropOffActionActivity.class).setup().get();
        activity.findViewById(R.id.scanButton).performClick();
        scan(activity, 123, "C-100", "C-200");
        // C-200 was scanned last and sits in row 0, so deleting that row leaves only C-100 to
        // send.
        assertEquals("C-200", ((TextView) row(activity, 0).findViewById(R.id.deletable_string_item)).getText().toString());
        row(activity, 0).findViewById(R.id.deletable_string_item_delete_button).performClick();

        List<JsonObject> dropOffs = sendAndPush(activity, "rest/v2/mobile/transportation/drop-offs");
        assertEquals(1, dropOffs.size());
        // A drop-off carries the current location id, while a transfer carries the vehicle id
        // instead, checked below.
        assertEquals(2, dropOffs.get(0).get("transportationLocation").getAsInt());
        assertEquals(1, dropOffs.get(0).getAsJsonArray("data").size());
        assertEquals("C-100", dropOffs.get(0).getAsJsonArray("data").get(0).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void scannedContainersAreTransferred() throws Exception {
        TransferActionActivity activity = Robolectric.buildActivity(TransferActionActivity.class).setup().get();
        activity.findViewById(R.id.scanButton).performClick();
        scan(activity, 123, "C-300");

        List<JsonObject> transfers = sendAndPush(activity, "rest/v2/mobile/transportation/transfers");
        assertEquals(1, transfers.size());
        assertEquals(7, transfers.get(0).get("vehicle").getAsInt());
        assertEquals("C-300", transfers.get(0).getAsJsonArray("data").get(0).getAsJsonObject().get("code").getAsString());
    }
}
