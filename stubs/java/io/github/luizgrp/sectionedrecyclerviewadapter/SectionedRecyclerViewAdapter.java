/*
 * Stand-in for the sectioned RecyclerView adapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
 * which no registry here serves. Written from the app's calls only: one adapter showing its
 * sections one after another, and the position of a row within its section.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are the rows of its sections, in the order they were added.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int LOADING = 2;
    private static final int FAILED = 3;
    private static final int ROW_KINDS = 4;

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    /**
     * Index of the section that holds the given adapter position.
     */
    private int sectionIndexOf(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int end = start + sections.get(i).getSectionItemsTotal();
            if (position < end) {
                return i;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * Adapter position of the first row (header or first item) of the given section.
     */
    private int sectionStart(int sectionIndex) {
        int start = 0;
        for (int i = 0; i < sectionIndex; i++) {
            start += sections.get(i).getSectionItemsTotal();
        }
        return start;
    }

    /**
     * Turns an adapter position into the index of that item within its section's items.
     *
     * @param position adapter position of an item row
     * @return index of the item in its section
     */
    public int getPositionInSection(int position) {
        int sectionIndex = sectionIndexOf(position);
        Section section = sections.get(sectionIndex);
        return position - sectionStart(sectionIndex) - (section.hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /**
     * The view type holds the section index and the kind of row.
     */
    @Override
    public int getItemViewType(int position) {
        int sectionIndex = sectionIndexOf(position);
        Section section = sections.get(sectionIndex);
        int kind;
        if (section.hasHeader() && position == sectionStart(sectionIndex)) {
            kind = HEADER;
        } else if (section.getState() == Section.State.LOADING) {
            kind = LOADING;
        } else if (section.getState() == Section.State.FAILED) {
            kind = FAILED;
        } else {
            kind = ITEM;
        }
        return sectionIndex * ROW_KINDS + kind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / ROW_KINDS);
        SectionParameters parameters = section.parameters;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % ROW_KINDS) {
            case HEADER:
                return section.getHeaderViewHolder(inflate(inflater, parameters.headerResourceId, parent));
            case LOADING:
                return section.getLoadingViewHolder(inflate(inflater, parameters.loadingResourceId, parent));
            case FAILED:
                return section.getFailedViewHolder(inflate(inflater, parameters.failedResourceId, parent));
            default:
                return section.getItemViewHolder(inflate(inflater, parameters.itemResourceId, parent));
        }
    }

    private static View inflate(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sections.get(sectionIndexOf(position));
        switch (holder.getItemViewType() % ROW_KINDS) {
            case HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case LOADING:
                section.onBindLoadingViewHolder(holder);
                break;
            case FAILED:
                section.onBindFailedViewHolder(holder);
                break;
            default:
                section.onBindItemViewHolder(holder, getPositionInSection(position));
                break;
        }
    }
}
