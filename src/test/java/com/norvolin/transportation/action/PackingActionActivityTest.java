/*
 * Tests packing against the real Room database. A container stored as not ready is loaded into the
 * list when the screen starts. A newly scanned container gets its item scan and is left
 * unfinished. Only the container marked ready is sent, and afterwards the database holds just the
 * unfinished one with its item. inBackground blocks until each DAO call finishes on its own
 * executor thread, so the test stays sequential.
 */
package com.norvolin.transportation.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.pack.PackingActionActivity;
import com.norvolin.transportation.action.pack.PackingActionPresenter;
import com.norvolin.transportation.data.db.AppDatabase;
import com.norvolin.transportation.data.db.ContainerDao;
import com.norvolin.transportation.data.entities.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PackingActionActivityTest extends AbstractActionActivityTest {

    /** Room refuses the main thread. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        // get() wraps any failure of the work in an ExecutionException, which callers pass on as
        // Exception.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void unfinishedContainersAreKeptAndReadyOnesPacked() throws Exception {
        ContainerDao dao = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).containerDao();
        Container kept = new Container("C-200");
        // A fixed id and packingReady false make this one of the unfinished containers the screen
        // loads on start.
        kept.setId(1);
        kept.setPackingReady(false);
        inBackground(() -> {
            dao.insertOrReplace(kept);
            return null;
        });
        PackingActionActivity activity = Robolectric.buildActivity(PackingActionActivity.class).setup().get();
        PackingActionPresenter presenter = (PackingActionPresenter) activity.getPresenter();
        await(() -> presenter.getContainers().size() == 1);

        // A scanned container opens the item scan for it, then the ready question: not yet.
        activity.findViewById(R.id.scanButton).performClick();
        // 234 is the item scan's request code. The negative answer to the ready question keeps
        // C-300 unfinished at the head of the list.
        scan(activity, 123, "C-300");
        scan(activity, 234, "I-5");
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(presenter.getContainers().get(0).getPackingReady());
        await(() -> presenter.getContainers().stream().noneMatch(Container::getLoading));
        // A container already on the list opens no item scan.
        activity.findViewById(R.id.scanButton).performClick();
        scan(activity, 123, "C-200");
        // No activity was started for a result, so the duplicate C-200 opened no item scan.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The kept one is finished with its pause icon.
        row(activity, 1).findViewById(R.id.pause_icon).performClick();

        JsonArray packed = sendAndPush(activity, "rest/v2/mobile/transportation/packing").get(0).getAsJsonArray("data");
        assertEquals(1, packed.size());
        assertEquals("C-200", packed.get(0).getAsJsonObject().get("code").getAsString());
        // The database is updated asynchronously after sending, so this polls until C-300 is the
        // only unfinished container, holding I-5. The lambda passed to await cannot throw checked
        // exceptions, so a DAO failure is rethrown as AssertionError.
        await(() -> {
            try {
                List<Container> unfinished = inBackground(dao::loadUnfinishedContainers);
                return unfinished.size() == 1 && unfinished.get(0).getCode().equals("C-300")
                        && unfinished.get(0).getContainers().get(0).getCode().equals("I-5");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
