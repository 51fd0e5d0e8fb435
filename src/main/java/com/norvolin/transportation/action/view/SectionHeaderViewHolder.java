/*
 * Holds the single header text of a section row, looked up once by id so an adapter can set it
 * through getHeader.
 */
package com.norvolin.transportation.action.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.transportation.R;

public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
   private final TextView header;

   public final TextView getHeader() {
      return this.header;
   }

   public SectionHeaderViewHolder(View itemView) {
      super(itemView);
      this.header = itemView.findViewById(R.id.section_header);
   }
}
