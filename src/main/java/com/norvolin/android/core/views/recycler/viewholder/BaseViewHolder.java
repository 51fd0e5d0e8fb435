package com.norvolin.android.core.views.recycler.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of an {@link com.norvolin.android.core.views.recycler.adapter.AbstractAdapter} row.
 * The adapter hands it the item of its position through {@link #onBind(Object)}.
 *
 * @param <T> type of the shown item
 * @param <P> type of the presenter that handles the row's clicks
 */
public abstract class BaseViewHolder<T, P> extends RecyclerView.ViewHolder {

    private final P presenter;

    /**
     * Holder without a presenter.
     *
     * @param itemView view of the row
     */
    public BaseViewHolder(View itemView) {
        this(itemView, null);
    }

    /**
     * @param itemView  view of the row
     * @param presenter presenter that handles the row's clicks
     */
    public BaseViewHolder(View itemView, P presenter) {
        super(itemView);
        this.presenter = presenter;
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * Shows the given item in the row's views.
     *
     * @param item item at the holder's position
     */
    public abstract void onBind(T item);
}
