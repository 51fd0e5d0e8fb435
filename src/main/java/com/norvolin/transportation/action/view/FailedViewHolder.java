/*
 * Holds the root view of a failed-item row, found once by id so an adapter can reach it through
 * getRootView.
 */
package com.norvolin.transportation.action.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.transportation.R;

public final class FailedViewHolder extends RecyclerView.ViewHolder {
   private final View rootView;

   public final View getRootView() {
      return this.rootView;
   }

   public FailedViewHolder(View itemView) {
      super(itemView);
      this.rootView = itemView.findViewById(R.id.rootView);
   }
}
