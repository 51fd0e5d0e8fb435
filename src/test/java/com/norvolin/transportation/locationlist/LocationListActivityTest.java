/*
 * Drives LocationListActivity for two request codes: choosing a location for a drop-off, and
 * choosing a destination to return to the caller. setUp loads four locations into the shared
 * TransportationApplicationHandler, three with codes and Yard without one, and tearDown clears it.
 * open builds the activity from an intent with the request code and, if given, an action name.
 * laidOutList idles and lays the list out at 480 by 800 so its rows exist as children, and scanned
 * answers a scan intent with one code.
 */
package com.norvolin.transportation.locationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.android.core.barcodescan.BarcodeScanActivity;
import com.norvolin.transportation.R;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.actionselection.Action;
import com.norvolin.transportation.data.entities.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationListActivityTest {

    /**
     * This singleton is shared with the activity. tearDown clears it so a current location chosen
     * in one test does not reach the next.
     */
    private final TransportationApplicationHandler appHandler = TransportationApplicationHandler.INSTANCE;

    private static Location location(int id, String name, String code) {
        Location location = new Location(id, name);
        location.setCode(code);
        return location;
    }

    @Before
    public void setUp() {
        appHandler.setLocations(Arrays.asList(location(1, "Central warehouse", "LOC-1"),
                location(2, "North depot", "LOC-2"), location(3, "Harbour terminal", "LOC-3"), new Location(4, "Yard")));
    }

    @After
    public void tearDown() {
        appHandler.clear();
    }

    private static LocationListActivity open(int requestCode, Action action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationListActivity.class)
                .putExtra(LocationListContract.REQUEST_CODE, requestCode);
        // When no action is given the intent has none, as in the destination test.
        if (action != null) {
            intent.setAction(action.name());
        }
        return Robolectric.buildActivity(LocationListActivity.class, intent).setup().get();
    }

    private static RecyclerView laidOutList(LocationListActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rvLocations);
        // The RecyclerView has no child rows to read until it is measured and laid out, so that is
        // done here by hand.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void scanned(LocationListActivity activity, Intent scan, String code) {
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                BarcodeScanActivity.BARCODE_SCAN_RESULT, new ArrayList<>(Collections.singletonList(code))));
    }

    @Test
    public void filtersByTextAndReportsAnUnknownScannedCode() throws Exception {
        LocationListActivity activity = open(LocationListContract.LOCATION_SELECTION_REQUEST, Action.DROP_OFF);
        // Opening the screen starts a scan activity at once. Its intent is kept so it can be
        // answered later.
        Intent scan = shadowOf(activity).getNextStartedActivity();

        // "DEP" matches only North depot, so matching ignores case. The loop polls up to 250
        // times, 20 ms apart (5 s), until a single item remains.
        activity.onQueryTextChange("DEP");
        for (int i = 0; i < 250 && laidOutList(activity).getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
        }
        RecyclerView list = laidOutList(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("North depot", ((TextView) list.getChildAt(0).findViewById(R.id.transportation_location_name))
                .getText().toString());

        // Only the filtered list is searched for a scanned code.
        scanned(activity, scan, "LOC-1");
        // LOC-1 exists but is filtered out, so the scan gives the not-found toast, keeps the
        // screen open and leaves no current location.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_not_found_message),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(appHandler.getCurrentLocation());

        // The device scan key opens the scan screen, as the scanner without EMDK leaves it unconsumed.
        assertTrue(activity.onKeyDown(1015, new KeyEvent(KeyEvent.ACTION_DOWN, 1015)));
        Intent keyScan = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScanActivity.class.getName(), keyScan.getComponent().getClassName());

        // LOC-2 is in the filtered list. It becomes the current location, and the DROP_OFF action
        // starts the drop-off screen.
        scanned(activity, keyScan, "LOC-2");
        assertEquals("North depot", appHandler.getCurrentLocation().getName());
        assertEquals("com.norvolin.transportation.action.dropoff.DropOffActionActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destinationSelectionReturnsTheTappedCode() {
        LocationListActivity activity = open(LocationListContract.DESTINATION_SELECTION_REQUEST, null);
        // For a destination request, the scan screen is started for a result with the same request
        // code.
        assertEquals(LocationListContract.DESTINATION_SELECTION_REQUEST,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        RecyclerView list = laidOutList(activity);
        // Tapping child 1 returns LOC-3, Harbour terminal's code, so the rows are not shown in the
        // order setUp gave.
        list.getChildAt(1).performClick();

        // The choice goes back in the result intent under DESTINATION_RESULT and is not stored as
        // the current location.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("LOC-3", shadowOf(activity).getResultIntent()
                .getStringExtra(LocationListContract.DESTINATION_RESULT));
        assertNull(appHandler.getCurrentLocation());
    }
}
