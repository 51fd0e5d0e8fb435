/*
 * Connects the action selection activity's five buttons to their click handlers and keeps each
 * button so unbind can detach it later. The one-argument constructor passes the activity window's
 * decor view as the search root. The two-argument one finds each required button, stores it and
 * installs a listener that calls the activity's matching method. unbind clears the target first
 * and then each listener and view field, so it relies on the constructor having found every
 * button.
 */
package com.norvolin.transportation.actionselection;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvolin.transportation.R;

/**
 * Binds the five action buttons of ActionSelectionActivity to their click handlers; unbind may run
 * only once.
 */
public class ActionSelectionActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose handlers the listeners call; unbind sets it to null, and that null is how
     * a later unbind knows the bindings are gone.
     */
    private ActionSelectionActivity target;
    /**
     * Each button is kept only so that unbind can reach it again and remove its listener.
     */
    private View dropOffButtonView;
    private View manufacturingButtonView;
    private View packButtonView;
    private View pickUpButtonView;
    private View transferButtonView;

    public ActionSelectionActivity_ViewBinding(ActionSelectionActivity target) {
        // The search covers the activity's whole window, so the buttons must already be in its
        // content view when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ActionSelectionActivity_ViewBinding(final ActionSelectionActivity target, View source) {
        this.target = target;

        // A missing view throws, with the quoted text naming the method in the message.
        View view = Utils.findRequiredView(source, R.id.drop_off_button, "method 'onDropOffButtonClicked'");
        dropOffButtonView = view;
        // The debouncing listener drops clicks that come in quick succession, so a double tap
        // starts one screen rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDropOffButtonClicked();
            }
        });
        // The remaining buttons follow the same steps: find the view, keep it, give it a listener
        // for its own handler.
        view = Utils.findRequiredView(source, R.id.manufacturing_button, "method 'onManufacturingButtonClicked'");
        manufacturingButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onManufacturingButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.pack_button, "method 'onPackButtonClicked'");
        packButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPackButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.pick_up_button, "method 'onPickUpButtonClicked'");
        pickUpButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPickUpButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.transfer_button, "method 'onTransferButtonClicked'");
        transferButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTransferButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied into a local so the null check and the clearing below work on the same value.
        ActionSelectionActivity target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the views, so the binding counts as released as soon as
        // this line has run.
        this.target = null;

        // Removing the listeners drops the buttons' references to the activity.
        dropOffButtonView.setOnClickListener(null);
        dropOffButtonView = null;
        manufacturingButtonView.setOnClickListener(null);
        manufacturingButtonView = null;
        packButtonView.setOnClickListener(null);
        packButtonView = null;
        pickUpButtonView.setOnClickListener(null);
        pickUpButtonView = null;
        transferButtonView.setOnClickListener(null);
        transferButtonView = null;
    }
}
