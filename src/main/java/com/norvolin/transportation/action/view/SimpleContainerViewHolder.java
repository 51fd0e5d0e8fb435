/*
 * Shows a container's code in a deletable string card and forwards delete taps. The constructor
 * finds the text and button, registers the click listener, and keeps the presenter. onClick passes
 * the adapter position of a delete tap to that presenter.
 */
package com.norvolin.transportation.action.view;

import android.view.View;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.android.core.DeletableListPresenter;
import com.norvolin.android.core.views.recycler.viewholder.BaseViewHolder;
import com.norvolin.transportation.R;
import com.norvolin.transportation.data.entities.Container;

public class SimpleContainerViewHolder extends BaseViewHolder<Container, DeletableListPresenter> implements View.OnClickListener {
   private TextView item;
   private IconButton deleteButton;
   private DeletableListPresenter presenter;

   public SimpleContainerViewHolder(View itemView, DeletableListPresenter presenter) {
      // Only the view goes to the base constructor, so the presenter is kept in this class's own
      // field and onClick uses that field.
      super(itemView);
      this.item = itemView.findViewById(R.id.deletable_string_item);
      this.deleteButton = itemView.findViewById(R.id.deletable_string_item_delete_button);
      deleteButton.setOnClickListener(this);
      this.presenter = presenter;
   }

   public void onClick(View view) {
      if (deleteButton.getId() == view.getId()) {
         presenter.onDeleteButtonClicked(getAdapterPosition());
      }
   }

   @Override
   public void onBind(Container container) {
      // Only the code is shown, and it is rewritten on every bind, so a recycled card never shows
      // the previous container.
      item.setText(container.getCode());
   }
}
