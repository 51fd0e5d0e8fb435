/*
 * Adapts a list of Container items to RecyclerView cards built from card_container with
 * ContainerViewHolder. Every holder shares the adapter's DetailPresenter. The Container-typed
 * members all pass straight to AbstractAdapter. The final Object overloads narrow an argument to
 * Container before delegating and return a fixed not-found value otherwise.
 */
package com.norvolin.transportation.action.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.android.core.views.recycler.adapter.AbstractAdapter;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.data.entities.Container;

public final class ContainerAdapter extends AbstractAdapter<Container, ActionContract.DetailPresenter, ContainerViewHolder> {

    public ContainerAdapter(ActionContract.DetailPresenter presenter) {
        super(presenter);
    }

    public boolean contains(Container item) {
        return super.contains(item);
    }

    /**
     * Calls super.size() directly so that getSize and the final size() below don't call each other
     * in a loop.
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
     * removeAtPosition and removeAt both end at super.remove(int), the index overload, so they
     * return the removed element rather than a boolean.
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

    /**
     * The cast to Container makes the compiler pick the typed overload, so this doesn't recurse;
     * -1 matches List.indexOf's not-found result.
     */
    @Override
    public final int indexOf(Object item) {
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
    public ContainerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the card itself; parent is passed
        // only so the layout params are resolved.
        View cardView = inflater.inflate(R.layout.card_container, parent, false);

        ActionContract.DetailPresenter presenter = getPresenter();
        return new ContainerViewHolder(cardView, presenter);
    }

    @Override
    public final boolean remove(Object item) {
        // As in contains, a null argument is cast and delegated, so removing null goes to the base
        // class rather than returning false here.
        if (item == null || item instanceof Container) {
            return this.remove((Container) item);
        }
        return false;
    }
}
