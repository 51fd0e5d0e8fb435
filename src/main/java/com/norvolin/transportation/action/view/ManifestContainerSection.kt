/*
 * Section that lists cargo manifest items under a titled header. It has loading and failed
 * layouts, which the section library shows according to the section's state. Each row shows an
 * item's code, plus a check icon when the item is handled. Tapping anywhere on the failed view
 * calls the reload listener's button-click method.
 */
package com.norvolin.transportation.action.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.norvolin.transportation.R
import com.norvolin.transportation.action.ActionContract
import com.norvolin.transportation.data.entities.ManifestItem

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

internal class ManifestContainerSection(private val title: String, private val items: List<ManifestItem>, private val cargoManifestReloadListener: ActionContract.CargoManifestReloadListener) : Section(SectionParameters.builder()
        .headerResourceId(R.layout.card_simple_section)
        .itemResourceId(R.layout.card_cargo_manifest)
        .loadingResourceId(R.layout.cargo_manifest_loading)
        .failedResourceId(R.layout.cargo_manifest_failed)
        .build()) {


    override fun getContentItemsTotal(): Int {
        return items.size
    }

    override fun getFailedViewHolder(view: View): RecyclerView.ViewHolder {
        return FailedViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderViewHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ManifestContainerViewHolder(view)
    }

    override fun onBindFailedViewHolder(viewHolder: RecyclerView.ViewHolder?) {
        val holder = viewHolder as FailedViewHolder

        // The whole failed layout is the tap target, not one button inside it.
        holder.rootView.setOnClickListener { cargoManifestReloadListener.onCargoManifestReloadButtonClicked() }
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?) {
        val holder = viewHolder as SectionHeaderViewHolder

        holder.header.text = title
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ManifestContainerViewHolder

        holder.header.text = items[position].code
        // The Iconify markup renders a check icon in the icon view. The empty string leaves the
        // icon blank for items that are not handled.
        holder.icon.text = if (items[position].handled) "{fa-check}" else ""
    }

}
