/*
 * Binds one Container to a card and turns the card's taps into presenter calls. The constructor
 * looks up every view once and registers itself as the click listener for five controls. onBind
 * resets code, icons, spinner, contents, sensor and packed time on each bind, because a recycled
 * holder still shows the previous container. onClick identifies the tapped view by id and passes
 * the holder's current adapter position to the DetailPresenter.
 */
package com.norvolin.transportation.action.view;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.android.core.views.recycler.viewholder.BaseViewHolder;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.pack.PackingActionPresenter;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.utils.DateFormats;
import com.norvolin.transportation.utils.DateParser;

import timber.log.Timber;

import kotlin.text.StringsKt;

import java.text.DateFormat;
import java.util.Date;

public class ContainerViewHolder extends BaseViewHolder<Container, ActionContract.DetailPresenter> implements View.OnClickListener {
   private final TextView item;
   private final ConstraintLayout contentsLayout;
   private final TextView contents;
   private final ProgressBar progressBar;
   private final IconTextView sensor;
   private final TextView packed;
   private final IconTextView deleteButton;
   private final IconTextView pauseIcon;
   private final Button addContentsButton;
   private final Button addSensorButton;
   /**
    * Only one of finishIcon and pauseIcon is visible on the packing screen: finish when the
    * container is packing-ready, pause otherwise.
    */
   private final IconTextView finishIcon;
   /**
    * Shown only when the presenter is not a PackingActionPresenter; the packing screen shows the
    * pause or finish icon instead.
    */
   private final IconTextView containerIcon;

   public ContainerViewHolder(View itemView, ActionContract.DetailPresenter presenter) {
      super(itemView, presenter);

      this.item = itemView.findViewById(R.id.transportation_pick_up_item);
      this.contentsLayout = itemView.findViewById(R.id.contents_container);
      this.contents = itemView.findViewById(R.id.transportation_pick_up_item_contents);
      this.progressBar = itemView.findViewById(R.id.transportation_contents_loading_dialog);
      this.sensor = itemView.findViewById(R.id.transportation_pick_up_item_sensor);
      this.packed = itemView.findViewById(R.id.transportation_packed_timestamp);
      this.deleteButton = itemView.findViewById(R.id.pick_up_delete_button);
      this.pauseIcon = itemView.findViewById(R.id.pause_icon);
      this.addContentsButton = itemView.findViewById(R.id.add_contents_button);
      this.addSensorButton = itemView.findViewById(R.id.add_sensor_button);
      this.finishIcon = itemView.findViewById(R.id.finish_icon);
      this.containerIcon = itemView.findViewById(R.id.iconTextView);
      // Only these five controls route to onClick; the item text, contents, sensor, packed time
      // and container icon take no clicks here.
      this.deleteButton.setOnClickListener(this);
      this.addContentsButton.setOnClickListener(this);
      this.addSensorButton.setOnClickListener(this);
      this.pauseIcon.setOnClickListener(this);
      this.finishIcon.setOnClickListener(this);
   }

   /**
    * Parses the timestamp with DateParser and DateFormats.PATTERN, then formats it with the
    * device's date and time formats joined by a space. Any exception during parsing or formatting
    * is logged at debug level and yields "", so a bad timestamp leaves the packed view visible but
    * empty.
    */
   private String formatTimestamp(String timestamp) {
      String formattedTimestamp;
      try {
         DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.itemView.getContext());
         DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.itemView.getContext());
         DateParser dateParser = new DateParser(timestamp, DateFormats.PATTERN);
         Date parsedDate = dateParser.parse();
         formattedTimestamp = dateFormat.format(parsedDate) + " " + timeFormat.format(parsedDate);

      } catch (Exception e) {
         Timber.d(e.getLocalizedMessage());
         formattedTimestamp = "";
      }
      return formattedTimestamp;
   }

   private void setPackedText(String timestamp) {
      // A null or blank timestamp hides the view with GONE, so it takes no space in the card.
      if (timestamp != null && !StringsKt.isBlank(timestamp)) {
         this.packed.setVisibility(View.VISIBLE);
         this.packed.setText(this.formatTimestamp(timestamp));
      } else {
         this.packed.setVisibility(View.GONE);
      }

   }

   private void clearContentsText() {
      this.contentsLayout.setVisibility(View.GONE);
      this.contents.setVisibility(View.GONE);
      this.contents.setText("");
   }

   private void setContentsText(String value) {
      // A blank value changes nothing, so the contents views keep whatever visibility and text
      // they already had; onBind uses clearContentsText when a container has neither containers
      // nor contents.
      if (!StringsKt.isBlank(value)) {
         this.contentsLayout.setVisibility(View.VISIBLE);
         this.contents.setVisibility(View.VISIBLE);
         // The bullet-list span is HTML markup, so Html.fromHtml renders it as styled text.
         this.contents.setText(Html.fromHtml(value));
      }
   }

   private void setSensorText(int sensorAddress) {
      // The leading token is an Iconify icon name that IconTextView draws as a thermometer. The
      // address is written in lowercase hex with no padding or prefix, e.g. 4660 gives "1234"; a
      // negative int gives eight digits, e.g. -1 gives "ffffffff".
      String value = "{mdi-thermometer} " + Integer.toHexString(sensorAddress);
      this.sensor.setVisibility(View.VISIBLE);
      this.sensor.setText(value);
   }

   private void clearSensorText() {
      this.sensor.setVisibility(View.GONE);
      this.sensor.setText("");
   }

   private int getIconToggledVisibility(IconTextView icon) {
      // INVISIBLE becomes VISIBLE, and any other state, VISIBLE or GONE, becomes INVISIBLE.
      return icon.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE;
   }

   private void initContainerIconsVisibilities(Container container) {
      // The choice depends on the presenter's runtime type, so one holder class serves both the
      // packing screen and the other action screens. INVISIBLE keeps each icon's layout space.
      if (this.getPresenter() instanceof PackingActionPresenter) {
         this.containerIcon.setVisibility(View.INVISIBLE);

         if (container.getPackingReady()) {
            this.pauseIcon.setVisibility(View.INVISIBLE);
            this.finishIcon.setVisibility(View.VISIBLE);
         } else {
            this.pauseIcon.setVisibility(View.VISIBLE);
            this.finishIcon.setVisibility(View.INVISIBLE);
         }

      } else {
         this.pauseIcon.setVisibility(View.INVISIBLE);
         this.finishIcon.setVisibility(View.INVISIBLE);
         this.containerIcon.setVisibility(View.VISIBLE);
      }
   }

   private void togglePackingReadyState(int position) {
      // Flipping both icons keeps exactly one of them visible, as initContainerIconsVisibilities
      // set them, and the card updates without a rebind. The presenter is told afterwards so it
      // can record the new state for this position.
      this.pauseIcon.setVisibility(this.getIconToggledVisibility(this.pauseIcon));
      this.finishIcon.setVisibility(this.getIconToggledVisibility(this.finishIcon));
      this.getPresenter().onPauseToggled(position);
   }

   public void onClick(View view) {
      // Views are matched by id against the held references, and the first match wins. The pause
      // and finish icons share one action, the toggle.
      int id = view.getId();
      if (id == this.deleteButton.getId()) {
         this.getPresenter().onDeleteButtonClicked(this.getAdapterPosition());
      } else if (id == this.addContentsButton.getId()) {
         this.getPresenter().onAddDetailButtonClicked(this.getAdapterPosition());
      } else if (id == this.addSensorButton.getId()) {
         this.getPresenter().onAddSensorButtonClicked(this.getAdapterPosition());
      } else if (id == this.pauseIcon.getId()) {
         this.togglePackingReadyState(this.getAdapterPosition());
      } else if (id == this.finishIcon.getId()) {
         this.togglePackingReadyState(this.getAdapterPosition());
      }

   }

   public void onBind(Container container) {
      this.item.setText(container.getCode());
      this.initContainerIconsVisibilities(container);
      // The spinner shows while loading; the contents area always shows this container's.
      if (container.getLoading()) {
         this.progressBar.setVisibility(View.VISIBLE);
      } else {
         this.progressBar.setVisibility(View.GONE);
      }
      // Nested containers take precedence, and the contents list is shown only when there are
      // none.
      if (container.hasContainers()) {
         this.setContentsText(container.getContainersBulletListSpan());
      } else if (container.hasContent()) {
         this.setContentsText(container.getContentsBulletListSpan());
      } else {
         this.clearContentsText();
      }

      // Null means no sensor and hides the row; intValue drops any bits beyond an int before hex
      // formatting.
      Number sensorAddress = container.getSensorAddress();
      if (sensorAddress != null) {
         this.setSensorText(sensorAddress.intValue());
      } else {
         this.clearSensorText();
      }

      this.setPackedText(container.getPacked());
   }
}
