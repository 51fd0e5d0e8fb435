/*
 * Stand-in for the sectioned RecyclerView adapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
 * which no registry here serves. Written from the app's calls only: a section with an optional
 * header and a state that shows its items, a loading row or a failed row.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One part of a {@link SectionedRecyclerViewAdapter}: a header row (when it has a header layout)
 * followed by its items while {@link State#LOADED}, or by one loading or failed row otherwise.
 */
public abstract class Section {

    /**
     * What the section shows below its header.
     */
    public enum State {
        LOADING,
        LOADED,
        FAILED
    }

    final SectionParameters parameters;
    private State state = State.LOADED;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public final void setState(State state) {
        this.state = state;
    }

    final State getState() {
        return state;
    }

    final boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    /**
     * Rows of the section: the header, then the items when loaded, or the one state row.
     */
    final int getSectionItemsTotal() {
        int rows = state == State.LOADED ? getContentItemsTotal() : 1;
        return hasHeader() ? rows + 1 : rows;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /**
     * @param holder   holder made by {@link #getItemViewHolder(View)}
     * @param position index of the item within this section's items
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFailedViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindFailedViewHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * Holder of a row that binds nothing.
     */
    private static final class PlainViewHolder extends RecyclerView.ViewHolder {

        PlainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
