/*
 * Shows that ContainerAdapter works directly on the presenter's container list. Containers added
 * through the presenter before the adapter is built, and removals or a clear made through the
 * adapter, are seen on both sides. EmptyRecyclerView shows its empty view once the adapter has no
 * items. Both presenter collaborators are proxies that do nothing.
 */
package com.norvolin.transportation.action.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import com.norvolin.android.core.views.recycler.EmptyRecyclerView;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.pickup.PickUpActionPresenter;
import com.norvolin.transportation.data.entities.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContainerAdapterTest {

    private static <T> T inert(Class<T> type) {
        // Every call returns null, so calling a method with a primitive return type on these
        // proxies would throw.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null));
    }

    @Test
    public void adapterIsThePresentersLiveListAndTheEmptyViewFollowsIt() {
        PickUpActionPresenter presenter = new PickUpActionPresenter(inert(ActionContract.DetailView.class),
                inert(ActionContract.Repository.class));
        presenter.getContainers().addAll(Arrays.asList(new Container("A"), new Container("B"), new Container("C")));
        ContainerAdapter adapter = new ContainerAdapter(presenter);
        Context app = RuntimeEnvironment.getApplication();
        EmptyRecyclerView list = new EmptyRecyclerView(app);
        View emptyView = new View(app);
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);
        // With three containers, the empty view stays hidden as soon as the adapter is set.
        assertEquals(View.GONE, emptyView.getVisibility());

        // An int removes by position; an object that is no container is never found.
        assertEquals("B", adapter.removeAt(1).getCode());
        // Fresh instances compare equal to those in the list, so container equality here follows
        // the code.
        assertEquals(Arrays.asList(new Container("A"), new Container("C")), presenter.getContainers());
        assertFalse(adapter.contains((Object) "A"));
        // The equal fresh C is found at position 1 after B was removed.
        assertEquals(1, adapter.indexOf(new Container("C")));

        adapter.clear();
        // Once the change is notified, the empty view shows and the list hides.
        adapter.notifyDataSetChanged();
        assertEquals(0, presenter.getContainers().size());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
