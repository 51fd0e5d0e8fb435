/*
 * Section of a sectioned RecyclerView list that shows a titled header and one row per handled
 * container. It has no loading or failed states. Each row shows the container's code and has a
 * delete button. That button's click listener is the row's view holder, which is built with the
 * presenter callback passed in.
 */
package com.norvolin.transportation.action.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.norvolin.android.core.DeletableListPresenter
import com.norvolin.transportation.R
import com.norvolin.transportation.data.entities.Container

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

internal class HandledContainerSection(private val title: String, private val items: List<Container>, private val callback: DeletableListPresenter<Container>) : StatelessSection(SectionParameters.builder()
        .itemResourceId(R.layout.card_simple_container)
        .headerResourceId(R.layout.card_simple_section)
        .build()) {

    override fun getContentItemsTotal(): Int {
        return items.size
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderViewHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return HandledContainerViewHolder(view, callback)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?) {
        val holder = viewHolder as SectionHeaderViewHolder

        holder.header.text = title
    }

    /**
     * Position is counted within this section's items, not the whole list, so items[position]
     * matches the row.
     */
    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as HandledContainerViewHolder

        holder.header.text = items[position].code
        holder.deleteButton.setOnClickListener(holder)
    }

}
