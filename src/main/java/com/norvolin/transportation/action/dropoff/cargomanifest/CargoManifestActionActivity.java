/*
 * Drop-off screen that checks scanned containers against a cargo manifest fetched from the
 * repository. The list has two sections on one adapter, manifest items first and then the selected
 * containers, built once by initializeRecyclerView. After that, the presenter moves the manifest
 * section through loading, loaded and failed via the setManifestState methods. A container missing
 * from the manifest goes through a confirmation dialog before it is added. Calling a state setter
 * before initializeRecyclerView hits the uninitialized manifestSection and throws.
 */
package com.norvolin.transportation.action.dropoff.cargomanifest;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvolin.android.core.views.recycler.EmptyRecyclerView;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.AbstractActionActivity;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.view.HandledContainerSection;
import com.norvolin.transportation.action.view.ManifestContainerSection;
import com.norvolin.transportation.data.entities.Container;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class CargoManifestActionActivity extends AbstractActionActivity<CargoManifestActionPresenter>
        implements ActionContract.CargoManifestDropOffView {
    /**
     * A single adapter holds both sections. Every state change ends with notifyDataSetChanged so
     * headers and rows redraw.
     */
    private final SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
    /**
     * Stays null until buildAdapter assigns it. Each state setter throws while it is null.
     */
    private ManifestContainerSection manifestSection;

    private SectionedRecyclerViewAdapter buildAdapter() {
        String string = getString(R.string.manifest_section_header);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.manifest_section_header)");
        // The section gets the presenter's own cargoManifest list object, and the presenter as its
        // callback. The presenter refills that list in place, so the section sees new data without
        // being rebuilt.
        manifestSection = new ManifestContainerSection(string, getPresenter().getCargoManifest(), getPresenter());
        Section manifestSection = this.manifestSection;
        if (manifestSection != null) {
            // Starts as LOADING until the presenter reports loaded or failed.
            manifestSection.setState(Section.State.LOADING);
            // Insertion order sets display order: manifest first, selected containers second.
            // Adapter positions count rows of earlier sections, which is why
            // convertToSectionPosition exists.
            adapter.addSection(this.manifestSection);
            String selectedHeader = getString(R.string.selected_containers_section_header);
            Intrinsics.checkNotNullExpressionValue(selectedHeader, "getString(R.string.selec…ontainers_section_header)");
            adapter.addSection(new HandledContainerSection(selectedHeader, getPresenter().getContainers(), getPresenter()));
            adapter.notifyDataSetChanged();
            return adapter;
        }
        // Reached only if manifestSection is null, which cannot happen right after the assignment
        // above.
        Intrinsics.throwUninitializedPropertyAccessException("manifestSection");
        throw null;
    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Accept passes the container to
     * the callback, and the presenter's callback inserts it at the top of the selected list. Get
     * back only cancels, so the container is never added. alertDialog is a field of the base
     * activity.
     */
    public void confirmDropOffOutOfManifest(final Container container, final ActionContract.ConfirmDropOffCallback callback) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(callback, "callback");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.not_on_manifest_header));
        builder.setMessage(getString(R.string.not_on_manifest_text, container.getCode()));
        builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                callback.onDropOff(container);
            }
        });
        builder.setNegativeButton(getString(R.string.get_back), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Maps an adapter-wide position, which includes rows of other sections, to an index inside its
     * own section. The presenter uses that index on its containers list.
     */
    public int convertToSectionPosition(int position) {
        return adapter.getPositionInSection(position);
    }

    protected String getLocalizedActivitySubtitle() {
        String string = getString(R.string.main_drop_off);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.main_drop_off)");
        return string;
    }

    protected String getLocalizedDialogMessage() {
        String string = getString(R.string.drop_off_collected_items);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.drop_off_collected_items)");
        return string;
    }

    /**
     * Sets up a vertical, non-reversed list that swaps to emptyView when it has no rows, then
     * attaches the adapter and refreshes.
     */
    public void initializeRecyclerView() {
        EmptyRecyclerView emptyRecyclerView = findViewById(R.id.emptyRecyclerView);
        Intrinsics.checkNotNullExpressionValue(emptyRecyclerView, "emptyRecyclerView");
        // false means the list is not reversed.
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((EmptyRecyclerView) findViewById(R.id.emptyRecyclerView)).setHasFixedSize(true);
        ((EmptyRecyclerView) findViewById(R.id.emptyRecyclerView)).setEmptyView(findViewById(R.id.emptyView));
        EmptyRecyclerView recyclerView = findViewById(R.id.emptyRecyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "emptyRecyclerView");
        // Each call to buildAdapter adds two more sections to the same adapter and replaces
        // manifestSection.
        recyclerView.setAdapter(buildAdapter());
        refresh();
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume. The presenter's fetched flag turns repeat calls into no-ops until
        // a reload resets it.
        getPresenter().fetchCargoManifest();
    }

    public void sendData() {
        getPresenter().sendData("rest/v2/mobile/transportation/drop-offs");
    }

    /**
     * Called by the presenter when the repository reports a failed manifest fetch.
     */
    public void setManifestStateLoadFailed() {
        Section section = manifestSection;
        if (section != null) {
            section.setState(Section.State.FAILED);
            adapter.notifyDataSetChanged();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("manifestSection");
        throw null;
    }

    public void setManifestStateLoaded() {
        Section section = manifestSection;
        if (section != null) {
            section.setState(Section.State.LOADED);
            adapter.notifyDataSetChanged();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("manifestSection");
        throw null;
    }

    public void setManifestStateLoading() {
        Section section = manifestSection;
        if (section != null) {
            section.setState(Section.State.LOADING);
            adapter.notifyDataSetChanged();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("manifestSection");
        throw null;
    }

    public CargoManifestActionPresenter createPresenter() {
        return new CargoManifestActionPresenter(this, createRepository());
    }
}
