package com.norvolin.android.core.views.recycler.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.android.core.DeletableListPresenter;
import com.norvolin.android.core.views.recycler.viewholder.BaseViewHolder;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * RecyclerView adapter over the items of its presenter. The adapter is also the list it shows:
 * every list method works on the presenter's live list, so a change through either is what the
 * next refresh shows.
 *
 * @param <T>  type of the listed items
 * @param <P>  type of the presenter that holds the items
 * @param <VH> type of the row view holders
 */
public abstract class AbstractAdapter<T, P extends DeletableListPresenter, VH extends BaseViewHolder<T, P>>
        extends RecyclerView.Adapter<VH> implements List<T> {

    private final P presenter;

    /**
     * @param presenter presenter that holds the items and handles the rows' clicks
     */
    public AbstractAdapter(P presenter) {
        this.presenter = presenter;
    }

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    private List<T> items() {
        return (List<T>) presenter.getItems();
    }

    @Override
    public int getItemCount() {
        return size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.onBind(get(position));
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public boolean isEmpty() {
        return items().isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items().contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return items().iterator();
    }

    @Override
    public Object[] toArray() {
        return items().toArray();
    }

    @Override
    public <A> A[] toArray(A[] a) {
        return items().toArray(a);
    }

    @Override
    public boolean add(T t) {
        return items().add(t);
    }

    @Override
    public boolean remove(Object o) {
        return items().remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return items().containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        return items().addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        return items().addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return items().removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return items().retainAll(c);
    }

    @Override
    public void clear() {
        items().clear();
    }

    @Override
    public T get(int index) {
        return items().get(index);
    }

    @Override
    public T set(int index, T element) {
        return items().set(index, element);
    }

    @Override
    public void add(int index, T element) {
        items().add(index, element);
    }

    @Override
    public T remove(int index) {
        return items().remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return items().indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return items().lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return items().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return items().listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return items().subList(fromIndex, toIndex);
    }
}
