/*
 * Holds the icon and header views of one manifest cargo row, each looked up once by id and exposed
 * through getters for an adapter to fill.
 */
package com.norvolin.transportation.action.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.transportation.R;

public final class ManifestContainerViewHolder extends RecyclerView.ViewHolder {
   private final TextView header;
   private final IconTextView icon;

   public final IconTextView getIcon() {
      return this.icon;
   }

   public final TextView getHeader() {
      return this.header;
   }

   public ManifestContainerViewHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(R.id.cargo_item_icon);
      this.header = itemView.findViewById(R.id.cargo_item_text);
   }
}
