/*
 * Drives ManufacturingActivity, where a batch name and a product are entered, and checks that
 * continuing opens BatchListActivity and fills the current batch in the static
 * TransportationApplicationHandler.INSTANCE. Products are fetched once from a StandInBackend in
 * setup, and the backend is stopped before the screen opens, so the screen works only on the
 * products set on the handler. A product is chosen by scanning, by picking a suggestion or by
 * typing a name or code. In these tests, a failed check leaves a toast or a field error and starts
 * no screen.
 */
package com.norvolin.transportation.manufacturing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.batchlist.BatchListActivity;
import com.norvolin.transportation.data.entities.Batch;
import com.norvolin.transportation.data.source.remote.TransportationHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class ManufacturingActivityTest {

    private final TransportationApplicationHandler appHandler = TransportationApplicationHandler.INSTANCE;
    private ManufacturingActivity activity;
    private EditText batch;
    private AutoCompleteTextView product;

    /** The products come from the stand-in, as synchronizing brings them. */
    @Before
    public void openScreenWithProductsOfStandIn() throws Exception {
        StandInBackend backend = StandIn.start();
        // execute() makes the request synchronously, so the products are set before the backend is
        // stopped on the next line.
        appHandler.setProducts(TransportationHttpClient.getInstance().getProducts().execute().body());
        backend.stop();
        // A fresh Batch gives the screen a current batch whose name starts as null, which the
        // blank-batch test checks.
        appHandler.setCurrentBatch(new Batch());
        activity = Robolectric.buildActivity(ManufacturingActivity.class).setup().get();
        batch = activity.findViewById(R.id.batchEditText);
        product = activity.findViewById(R.id.productEditText);
    }

    /** Presses a scan button and answers the scan screen it opened with the code. */
    private void scan(int buttonId, String code) {
        activity.findViewById(buttonId).performClick();
        Intent scanIntent = shadowOf(activity).getNextStartedActivity();
        // The scan result carries the codes as a string list under BARCODE_SCAN_RESULT; one code
        // is sent.
        Intent result = new Intent().putStringArrayListExtra("BARCODE_SCAN_RESULT", new ArrayList<>(Collections.singletonList(code)));
        // receiveResult hands the result to the activity as the answer to the scan intent it
        // started, with RESULT_OK.
        shadowOf(activity).receiveResult(scanIntent, Activity.RESULT_OK, result);
    }

    private void pressContinue() {
        activity.findViewById(R.id.continueManufacturingButton).performClick();
    }

    private String startedScreen() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Null when the screen started nothing, so tests can assert that it stayed.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void scannedBatchAndProductPickedFromSuggestionsOpenTheBatchList() {
        scan(R.id.batchNumberScanButton, "B-17");
        product.requestFocus();
        product.setText("butter");
        // Filtering goes through the main looper, so the looper is idled before the list is shown
        // and again before picking.
        ShadowLooper.idleMainLooper();
        // Robolectric gives the window no focus, so the suggestions are opened as focus would.
        product.showDropDown();
        ShadowLooper.idleMainLooper();
        product.setListSelection(0);
        // The first suggestion for the lower-case text "butter" is the product with id 2, the same
        // one the code P-200 shows as "Butter 500 g".
        product.performCompletion();

        pressContinue();

        assertEquals(BatchListActivity.class.getName(), startedScreen());
        assertEquals("B-17", appHandler.getCurrentBatch().getName());
        assertEquals(Integer.valueOf(2), appHandler.getCurrentBatch().getProduct().getId());
    }

    @Test
    public void typedCodeIsLookedUpAndShownByName() {
        batch.setText("B-1");
        product.setText("P-100");

        pressContinue();

        // Continuing with a typed code replaces the code in the field with the product's name.
        assertEquals("Whole milk 1 l", product.getText().toString());
        assertEquals(BatchListActivity.class.getName(), startedScreen());
        assertEquals(Integer.valueOf(1), appHandler.getCurrentBatch().getProduct().getId());
    }

    @Test
    public void blankBatchShowsItsMessageBeforeAnyProductCheck() {
        batch.setText("  ");

        pressContinue();

        assertEquals("Enter the batch", ShadowToast.getTextOfLatestToast());
        // The batch check runs first, so the empty product field gets no error.
        assertNull(product.getError());
        assertNull(startedScreen());
        // A failed continue does not write the batch name.
        assertNull(appHandler.getCurrentBatch().getName());
    }

    @Test
    public void emptyAndUnknownProductsShowTheirErrorsAndStay() {
        batch.setText("B-1");

        pressContinue();
        assertEquals("Enter the product", product.getError().toString());

        product.setText("Cheese");
        pressContinue();
        assertEquals("Product not found", product.getError().toString());

        assertNull(startedScreen());
        // The screen stays open after both errors.
        assertFalse(activity.isFinishing());
    }

    /** An unknown scanned code keeps the product picked before; editing its name drops it. */
    @Test
    public void scannedCodeSelectsUntilTheNameIsEdited() {
        batch.setText("B-1");
        scan(R.id.infoScanButton, "P-200");
        assertEquals("Butter 500 g", product.getText().toString());

        scan(R.id.infoScanButton, "X-9");
        assertEquals("Product not found", product.getError().toString());
        pressContinue();
        // The product picked by P-200 is still used after X-9 failed.
        assertEquals(Integer.valueOf(2), appHandler.getCurrentBatch().getProduct().getId());

        // Editing the text to the partial name "Butter" drops the earlier pick, and that partial
        // name matches no product on continue.
        product.setText("Butter");
        pressContinue();
        assertEquals("Product not found", product.getError().toString());
    }
}
