/*
 * Extends the container card with a destination line and an add-destination button. Construction
 * and binding run the base class first and then handle the two extra views. The inherited click
 * handling is kept, with one more id check for the new button.
 */
package com.norvolin.transportation.action.view;

import android.view.View;
import android.widget.Button;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Location;

public final class ContainerWithDestinationViewHolder extends ContainerViewHolder {
   private final IconTextView destination;
   private final Button addDestinationButton;

   public ContainerWithDestinationViewHolder(View itemView, ActionContract.DetailPresenter presenter) {
      super(itemView, presenter);

      this.destination = itemView.findViewById(R.id.transportation_pick_up_item_destination);
      this.addDestinationButton = itemView.findViewById(R.id.add_destination_button);
      // The holder is already the listener for the base controls, so one onClick serves this
      // button as well.
      this.addDestinationButton.setOnClickListener(this);
   }

   private void clearDestinationText() {
      this.destination.setVisibility(View.GONE);
      this.destination.setText("");
   }

   private void setDestinationName(Location location) {
      // The leading token is an Iconify icon name drawn as a chequered flag before the location's
      // name.
      String value = "{fa-flag-checkered} " + location.getName();
      this.destination.setVisibility(View.VISIBLE);
      this.destination.setText(value);
   }

   public void onClick(View view) {
      // The base checks run first; a tap on the add-destination button matches none of their ids,
      // so it is handled only below.
      super.onClick(view);
      if (view.getId() == this.addDestinationButton.getId()) {
         this.getPresenter().onSetDestinationButtonClicked(this.getAdapterPosition());
      }

   }

   public void onBind(Container container) {
      super.onBind(container);
      // The button is made visible on every bind; a null destination hides only the text line with
      // GONE.
      this.addDestinationButton.setVisibility(View.VISIBLE);
      Location containerDestination = container.getDestination();
      if (containerDestination != null) {
         this.setDestinationName(containerDestination);
      } else {
         this.clearDestinationText();
      }
   }
}
