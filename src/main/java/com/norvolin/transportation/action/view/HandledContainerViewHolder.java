/*
 * Wraps a handled-container card with a header text and a delete button. The constructor looks
 * both views up once and exposes them by getter so an adapter can fill them. A delete tap passes
 * the holder's current adapter position to the DeletableListPresenter callback.
 */
package com.norvolin.transportation.action.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.android.core.DeletableListPresenter;
import com.norvolin.transportation.R;
import com.norvolin.transportation.data.entities.Container;

public final class HandledContainerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   private final TextView header;
   private final IconButton deleteButton;
   private final DeletableListPresenter<Container> callback;

   public final IconButton getDeleteButton() {
      return this.deleteButton;
   }

   public final TextView getHeader() {
      return this.header;
   }

   public HandledContainerViewHolder(View itemView, DeletableListPresenter<Container> callback) {
      super(itemView);
      this.callback = callback;
      this.header = itemView.findViewById(R.id.transportation_item);
      this.deleteButton = itemView.findViewById(R.id.transportation_item_delete_button);
   }

   public void onClick(View view) {
      // Only the delete button's id is acted on; any other view passed to onClick is ignored.
      if (view.getId() == this.deleteButton.getId()) {
         this.callback.onDeleteButtonClicked(this.getAdapterPosition());
      }

   }
}
