/*
 * Tests four presenters directly, with no screens. Each test builds a presenter over dynamic
 * proxies that append every invocation as text to the shared calls list. The test then checks both
 * the list the presenter holds and the exact sequence of recorded calls. Repository results come
 * from the answers map, except that boolean methods always answer false and int methods 0. JUnit
 * creates a fresh instance for each test method, so calls and answers start empty every time.
 */
package com.norvolin.transportation.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.norvolin.transportation.action.dropoff.cargomanifest.CargoManifestActionPresenter;
import com.norvolin.transportation.action.pack.PackingActionPresenter;
import com.norvolin.transportation.action.pickup.PickUpActionPresenter;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Item;
import com.norvolin.transportation.data.entities.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list rules of the action presenters, with a view and a repository that record each call.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPresentersTest {

    /**
     * Each entry is the method name followed by its arguments as rendered by describe, for example
     * "showPackingUnfinishedToast[U]". Every expected list in the tests is written in this format.
     */
    private final List<String> calls = new ArrayList<>();
    /** Repository answers by method name and first argument. */
    private final Map<String, Object> answers = new HashMap<>();

    /** Containers and items by their code. */
    private static Object describe(Object value) {
        // Any Item is reduced to its code. The assertions that compare getContainers() with plain
        // codes rely on containers passing this check too.
        if (value instanceof Item) {
            return ((Item) value).getCode();
        }
        // Recurses element by element, so the arguments [234, [item I-1]] become [234, [I-1]]. The
        // new ArrayList's toString gives the bracketed text stored in calls.
        if (value instanceof List) {
            List<Object> described = new ArrayList<>();
            ((List<?>) value).forEach(element -> described.add(describe(element)));
            return described;
        }
        // Anything else, null included, passes through unchanged and is printed by its own
        // toString.
        return value;
    }

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call without arguments arrives with args null and is recorded as the bare name,
            // such as refresh.
            calls.add(method.getName() + (args == null ? "" : describe(Arrays.asList(args))));
            // The key holds only the first argument, so "parseAndValidateAddress(1A)" and "(FF)"
            // are separate entries. A method without arguments is looked up by name alone, like
            // getUnfinishedContainers.
            Object answer = answers.get(method.getName() + (args == null ? "" : "(" + args[0] + ")"));
            // A proxy that returned null for a primitive return type would throw, so boolean and
            // int are fixed to false and 0. Every other type gets the map entry or null, and the
            // result of a void method is ignored.
            return method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? 0 : answer;
        }));
    }

    private final ActionContract.Repository repository = recorder(ActionContract.Repository.class);

    private String lastCall() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void newCodesGoFirstAndDuplicatesOrAnEmptyListAreRefused() {
        // The first click, with an empty list, is refused. Of A, B, A, each new code goes to the
        // head, so B precedes A. The second A is refused with a toast, and a single refresh
        // follows.
        ActionPresenter presenter = new ActionPresenter(recorder(ActionContract.View.class), repository);
        presenter.onSendItemsClicked();
        presenter.onContainersRead(Arrays.asList("A", "B", "A"));
        assertEquals(Arrays.asList("B", "A"), describe(presenter.getContainers()));
        assertEquals(Arrays.asList("showNoItemsSelectedToast", "showItemAlreadyOnListToast", "refresh"), calls);
    }

    @Test
    public void pickUpRefusesUnfinishedContainersAndUnknownOrTakenSensors() {
        MutableLiveData<List<Container>> unfinished = new MutableLiveData<>(Collections.singletonList(new Container("U")));
        answers.put("getUnfinishedContainers", unfinished);
        answers.put("parseAndValidateAddress(1A)", new Sensor(26));
        PickUpActionPresenter presenter = new PickUpActionPresenter(recorder(ActionContract.DetailView.class), repository);
        // LiveData delivers only to an owner that is at least STARTED, so the registry is moved to
        // RESUMED before loading. The one-element array lets the lambda owner refer to the
        // registry that is built with it.
        LifecycleRegistry[] lifecycle = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> lifecycle[0];
        lifecycle[0] = new LifecycleRegistry(owner);
        lifecycle[0].setCurrentState(Lifecycle.State.RESUMED);
        presenter.loadUnfinishedContainers(owner);
        presenter.onContainersRead(Arrays.asList("U", "B", "A"));
        assertEquals(Arrays.asList("A", "B"), describe(presenter.getContainers()));
        // U is already among the repository's unfinished containers, so reading it raises the
        // packing-unfinished toast as the third recorded call.
        assertEquals("showPackingUnfinishedToast[U]", calls.get(2));

        // A fetch without an answer only ends the loading.
        presenter.onContainerFetched(presenter.getContainers().get(0), null);
        assertFalse(presenter.getContainers().get(0).getLoading());

        // Container 0 gets sensor 1A, which the repository answers with Sensor(26). Tapping add
        // again therefore opens the options dialog instead of the scanner.
        presenter.onAddSensorButtonClicked(0);
        presenter.pairSensor("1A");
        presenter.onAddSensorButtonClicked(0);
        assertEquals("showSensorOptionsDialog", lastCall());
        // The same address for container 1 is refused as in use, because container 0 holds it.
        presenter.onAddSensorButtonClicked(1);
        presenter.pairSensor("1A");
        assertEquals("showSensorInUseToast", lastCall());
        // No answer exists for FF, so the parse returns null and the sensor is reported as
        // unknown.
        presenter.pairSensor("FF");
        assertEquals("showNoSuchSensorToast", lastCall());
        // There is no answer for the destination either, so it is refused.
        presenter.setDestination("LOC-9");
        assertEquals("showNoSuchDestinationToast", lastCall());

        // The item scan starts with the contents the container has.
        presenter.getContainers().get(1).addContents(new Item("I-1"));
        // 234 is the request code the item scanner is started with, and the container's current
        // contents are passed along as codes.
        presenter.onAddDetailButtonClicked(1);
        assertEquals("startContinuousBarcodeScanner[234, [I-1]]", lastCall());
    }

    @Test
    public void packingKeepsEveryContainerButQueuesAndPushesOnlyReadyOnes() {
        PackingActionPresenter presenter = new PackingActionPresenter(recorder(ActionContract.PackingDetailView.class), repository);
        // Toggling the pause on both containers leaves neither ready. calls is cleared so that
        // only the calls made by sendData are compared.
        presenter.onContainersRead(Arrays.asList("A", "B"));
        presenter.onPauseToggled(0);
        presenter.onPauseToggled(1);
        calls.clear();
        presenter.sendData("");
        // Both containers are stored as unfinished in list order, and the packing data sent is
        // empty.
        assertEquals(Arrays.asList("updateUnfinishedContainers[[B, A]]", "sendPackingData[[]]"), calls);

        presenter.onDeleteButtonClicked(1);
        // Deleting position 1, container A, also deletes it from storage. It is call index 2
        // because the two sendData calls come first.
        assertEquals("deleteContainer[A]", calls.get(2));
    }

    @Test
    public void manifestIsRequestedOnceUntilAReload() {
        CargoManifestActionPresenter presenter = new CargoManifestActionPresenter(
                recorder(ActionContract.CargoManifestDropOffView.class), repository);
        // The second fetch, made while the first request is outstanding, records nothing. The
        // failure marks the state failed, and the reload sets it to loading and requests again.
        // The presenter passes itself as the callback, so its toString appears in the expected
        // text.
        presenter.fetchCargoManifest();
        presenter.fetchCargoManifest();
        presenter.onContainerFetchFailure();
        presenter.onCargoManifestReloadButtonClicked();
        assertEquals(Arrays.asList("getCargoManifest[" + presenter + "]", "setManifestStateLoadFailed",
                "setManifestStateLoading", "getCargoManifest[" + presenter + "]"), calls);
    }
}
