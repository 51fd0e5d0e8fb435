package com.norvolin.transportation.action.dropoff.cargomanifest;

import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvolin.android.core.views.recycler.EmptyRecyclerView;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.AbstractActionActivity;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.view.HandledContainerSection;
import com.norvolin.transportation.action.view.ManifestContainerSection;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.ManifestItem;

import f.a.a.a.c_2;

import g.z.d.j_2;

import java.util.List;

/**
 * Drop-off screen that lists the cargo manifest above the containers scanned so far. It asks
 * before accepting a container that is not on the manifest.
 */
public final class CargoManifestActionActivity extends AbstractActionActivity<CargoManifestActionPresenter>
        implements ActionContract.CargoManifestDropOffView {
    private final c_2 adapter = new c_2();
    private ManifestContainerSection manifestSection;

    /**
     * Adds the manifest section first and the selected-containers section second. The manifest
     * starts as loading, and the presenter's callbacks later switch it to loaded or failed.
     */
    private c_2 buildAdapter() {
        String string = getString(R.string.manifest_section_header);
        j_2.a((Object) string, "getString(R.string.manifest_section_header)");
        List<ManifestItem> cargoManifest = getPresenter().getCargoManifest();
        ActionContract.CargoManifestReloadListener presenter = getPresenter();
        // The presenter is passed as reload listener, so the section's reload action reaches
        // onCargoManifestReloadButtonClicked.
        manifestSection = new ManifestContainerSection(string, cargoManifest, presenter);
        f.a.a.a.a manifestSection = this.manifestSection;
        if (manifestSection != null) {
            manifestSection.setState(f.a.a.a.a.b.LOADING);
            adapter.a(this.manifestSection);
            String selectedHeader = getString(R.string.selected_containers_section_header);
            j_2.a((Object) selectedHeader, "getString(R.string.selec…ontainers_section_header)");
            List<Container> containers = getPresenter().getContainers();
            ActionContract.Presenter actionPresenter = getPresenter();
            adapter.a(new HandledContainerSection(selectedHeader, containers, actionPresenter));
            adapter.notifyDataSetChanged();
            return adapter;
        }
        // Not reached, because the field was assigned just above.
        j_2.d("manifestSection");
        throw null;
    }

    /**
     * Shown for a scanned code with no manifest match. Only Accept hands the container to the
     * callback; Get back closes the dialog and changes nothing.
     */
    public void confirmDropOffOutOfManifest(final Container container, final ActionContract.ConfirmDropOffCallback callback) {
        j_2.b(container, "container");
        j_2.b(callback, "callback");
        androidx.appcompat.app.c_2.a builder = new androidx.appcompat.app.c_2.a(this);
        builder.a(false);
        builder.b(getString(R.string.not_on_manifest_header));
        builder.a(getString(R.string.not_on_manifest_text, new Object[]{container.getCode()}));
        builder.b(getString(R.string.accept), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                callback.onDropOff(container);
            }
        });
        builder.a(getString(R.string.get_back), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        alertDialog = builder.a();
        alertDialog.show();
    }

    /**
     * The presenter calls this on delete to turn the tapped list position into the index it
     * removes at and later restores to.
     */
    public int convertToSectionPosition(int position) {
        return adapter.a(position);
    }

    protected String getLocalizedActivitySubtitle() {
        String string = getString(R.string.main_drop_off);
        j_2.a((Object) string, "getString(R.string.main_drop_off)");
        return string;
    }

    protected String getLocalizedDialogMessage() {
        String string = getString(R.string.drop_off_collected_items);
        j_2.a((Object) string, "getString(R.string.drop_off_collected_items)");
        return string;
    }

    /**
     * refresh() runs last, once the layout manager, empty view and adapter are all set.
     */
    public void initializeRecyclerView() {
        EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView) findViewById(R.id.emptyRecyclerView);
        j_2.a((Object) emptyRecyclerView, "emptyRecyclerView");
        // 1 is LinearLayoutManager.VERTICAL, and false means the list is not reversed.
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        ((EmptyRecyclerView) findViewById(R.id.emptyRecyclerView)).setHasFixedSize(true);
        ((EmptyRecyclerView) findViewById(R.id.emptyRecyclerView)).setEmptyView(findViewById(R.id.emptyView));
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) findViewById(R.id.emptyRecyclerView);
        j_2.a((Object) recyclerView, "emptyRecyclerView");
        recyclerView.setAdapter(buildAdapter());
        refresh();
    }

    /**
     * Asks on every resume. The presenter's flag allows only one request until a reload clears it.
     */
    protected void onResume() {
        super.onResume();
        getPresenter().fetchCargoManifest();
    }

    public void sendData() {
        getPresenter().sendData("rest/v2/mobile/transportation/drop-offs");
    }

    /**
     * The whole list is redrawn because the state change can alter what the manifest section
     * shows.
     */
    public void setManifestStateLoadFailed() {
        f.a.a.a.a section = manifestSection;
        if (section != null) {
            section.setState(f.a.a.a.a.b.FAILED);
            adapter.notifyDataSetChanged();
            return;
        }
        j_2.d("manifestSection");
        throw null;
    }

    public void setManifestStateLoaded() {
        f.a.a.a.a section = manifestSection;
        if (section != null) {
            section.setState(f.a.a.a.a.b.LOADED);
            adapter.notifyDataSetChanged();
            return;
        }
        j_2.d("manifestSection");
        throw null;
    }

    public void setManifestStateLoading() {
        f.a.a.a.a section = manifestSection;
        if (section != null) {
            section.setState(f.a.a.a.a.b.LOADING);
            adapter.notifyDataSetChanged();
            return;
        }
        j_2.d("manifestSection");
        throw null;
    }

    public CargoManifestActionPresenter createPresenter() {
        return new CargoManifestActionPresenter(this, createRepository());
    }
}
