/*
 * Binds the activity's rvLocations field to the view with that id, and clears it again on unbind.
 * The one-argument constructor searches the window's decor view. Unbind works once; a second call
 * throws IllegalStateException.
 */
package com.norvolin.transportation.locationlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvolin.transportation.R;

public class LocationListActivity_ViewBinding implements Unbinder {
  private LocationListActivity target;

  public LocationListActivity_ViewBinding(LocationListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationListActivity_ViewBinding(LocationListActivity target, View source) {
    this.target = target;

    // The quoted field description is used in the error raised when the view is missing or has the
    // wrong type.
    target.rvLocations = Utils.findRequiredViewAsType(source, R.id.rvLocations, "field 'rvLocations'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LocationListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvLocations = null;
  }
}
