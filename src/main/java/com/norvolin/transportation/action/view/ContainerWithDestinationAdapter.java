/*
 * Adapts a list of Container items to RecyclerView cards that also show a destination. It inflates
 * the same card_container layout as ContainerAdapter but wraps each card in
 * ContainerWithDestinationViewHolder, sharing the adapter's DetailPresenter. The Container-typed
 * members delegate to AbstractAdapter. The final Object overloads narrow an argument to Container
 * first and otherwise return false or -1.
 */
package com.norvolin.transportation.action.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.android.core.views.recycler.adapter.AbstractAdapter;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.data.entities.Container;

public final class ContainerWithDestinationAdapter extends AbstractAdapter<Container, ActionContract.DetailPresenter, ContainerWithDestinationViewHolder> {


    public ContainerWithDestinationAdapter(ActionContract.DetailPresenter presenter) {
        super(presenter);
    }

    public boolean contains(Container item) {
        return super.contains(item);
    }

    /**
     * Goes straight to super.size() so that getSize and the final size() below can't call each
     * other in a loop.
     */
    public int getSize() {
        return super.size();
    }

    public int indexOf(Container item) {
        return super.indexOf(item);
    }

    public int lastIndexOf(Container item) {
        return super.lastIndexOf(item);
    }

    /**
     * removeAtPosition and removeAt both reach super.remove(int), the index overload, and return
     * the removed element; the Object overload further down returns a boolean instead.
     */
    public final Container removeAtPosition(int position) {
        return this.removeAt(position);
    }

    public Container removeAt(int index) {
        return super.remove(index);
    }

    public final int size() {
        return this.getSize();
    }

    // Only null or containers are delegated; anything else can't be in this list.
    @Override
    public final boolean contains(Object item) {
        if (item == null || item instanceof Container) {
            return this.contains((Container) item);
        }
        return false;
    }

    @Override
    public final int indexOf(Object item) {
        // The cast makes the compiler choose the Container overload, so this doesn't recurse. A
        // non-Container gives -1, as List.indexOf does for an absent element.
        if (item == null || item instanceof Container) {
            return this.indexOf((Container) item);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object item) {
        if (item == null || item instanceof Container) {
            return this.lastIndexOf((Container) item);
        }
        return -1;
    }

    public boolean remove(Container item) {
        return super.remove(item);
    }

    @Override
    public ContainerWithDestinationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Same layout as ContainerAdapter, so the destination views and the add-destination button
        // must exist in card_container for the holder's lookups.
        View cardView = inflater.inflate(R.layout.card_container, parent, false);

        ActionContract.DetailPresenter presenter = getPresenter();
        return new ContainerWithDestinationViewHolder(cardView, presenter);
    }

    @Override
    public final boolean remove(Object item) {
        // A null argument is cast and delegated too, so what happens on removing null is up to
        // AbstractAdapter.
        if (item == null || item instanceof Container) {
            return this.remove((Container) item);
        }
        return false;
    }
}
