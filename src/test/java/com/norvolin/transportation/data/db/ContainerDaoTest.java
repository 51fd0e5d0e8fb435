/*
 * Checks the Room container DAO, the sharing of one AppDatabase, and SharedPreferenceHelper. Every
 * DAO call goes through inBackground, which submits the work to a new single-thread executor and
 * blocks until it returns. The first test round-trips a container carrying contents, a nested
 * container, a destination and a sensor. The second clears the static INSTANCE and releases two
 * threads into getDatabase together. The third reads preference defaults and a written switch.
 */
package com.norvolin.transportation.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Item;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.settings.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ContainerDaoTest {

    /** Room refuses the main thread, as the app's repository does its work on executors. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        // get() blocks the test until the work is done. An exception thrown by the work reaches
        // the test wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void unfinishedContainersSurviveTheConvertersAndDeleteRemovesById() throws Exception {
        ContainerDao dao = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).containerDao();
        Container unfinished = new Container("C-1");
        // Fixed ids 1 to 3 make insertOrReplace overwrite any row that already has the same id,
        // instead of adding another.
        unfinished.setId(1);
        // Only C-1 is marked not ready. C-3 keeps its defaults and is not returned by
        // loadUnfinishedContainers, so a container at its defaults does not count as unfinished.
        unfinished.setPackingReady(false);
        unfinished.addContents(new Item("I-1"));
        Container nested = new Container("C-2");
        nested.setId(2);
        unfinished.addContainers(nested);
        Location destination = new Location(7, "Dock");
        destination.setCode("L-7");
        unfinished.setDestination(destination);
        unfinished.setSensor(new Sensor(5));
        Container ready = new Container("C-3");
        ready.setId(3);

        // Both inserts and the query run in one background task, so the query sees both rows.
        List<Container> loaded = inBackground(() -> {
            dao.insertOrReplace(unfinished);
            dao.insertOrReplace(ready);
            return dao.loadUnfinishedContainers();
        });

        assertEquals(1, loaded.size());
        Container back = loaded.get(0);
        assertEquals("C-1", back.getCode());
        // The contents, nested container, destination code, sensor id and packing flag all come
        // back with their values after being stored and loaded.
        assertEquals("I-1", back.getContents().get(0).getCode());
        assertEquals("C-2", back.getContainers().get(0).getCode());
        assertEquals("L-7", back.getDestination().getCode());
        assertEquals(Integer.valueOf(5), back.getSensor().getId());
        assertFalse(back.getPackingReady());

        // back is the loaded copy, not the inserted object, yet deleting it still empties the
        // result, so deletion matches the row by id.
        assertTrue(inBackground(() -> {
            dao.delete(back);
            return dao.loadUnfinishedContainers();
        }).isEmpty());
    }

    @Test
    public void firstCallsAtTheSameTimeShareOneDatabase() throws Exception {
        // Clearing the cached INSTANCE sends both threads down the first-creation path.
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        List<AppDatabase> built = Collections.synchronizedList(new ArrayList<>());
        // Each thread appends the database it got. The list is synchronized because both threads
        // add to it.
        Runnable open = () -> built.add(AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()));
        Thread one = new Thread(open);
        Thread two = new Thread(open);
        // Both find no database yet and wait for the lock.
        synchronized (AppDatabase.Companion) {
            one.start();
            two.start();
            // While this thread holds the Companion monitor, it waits up to 1500 × 5 ms (7.5 s)
            // until both threads report BLOCKED, so both are waiting at once when the lock is
            // released.
            for (int i = 0; i < 1500 && (one.getState() != Thread.State.BLOCKED || two.getState() != Thread.State.BLOCKED); i++) {
                Thread.sleep(5);
            }
        }
        one.join();
        two.join();
        // Both threads were released together, so getting the same object means the second thread
        // used the instance the first one built.
        assertSame(built.get(0), built.get(1));
    }

    @Test
    public void preferencesGiveResourceDefaultsAndReadBackWrittenSwitches() {
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        // Fresh preferences report a first run, and the packing switch starts at the
        // packing_switch_default_value boolean resource.
        assertTrue(preferences.isFirstRun());
        boolean packing = preferences.getPackingEnabled();
        assertEquals(RuntimeEnvironment.getApplication().getResources()
                .getBoolean(com.norvolin.transportation.R.bool.packing_switch_default_value), packing);

        preferences.setPackingEnabled(!packing);

        // A new helper reads back the flipped value, which shows it was persisted.
        // getPackingDisabled returns the original value, the opposite of the new enabled state.
        assertEquals(!packing, new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getPackingEnabled());
        assertEquals(packing, preferences.getPackingDisabled());
    }
}
