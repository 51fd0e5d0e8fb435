/*
 * Shows the presenter's filtered locations in a RecyclerView and narrows them by a text query. The
 * adapter holds no list of its own: the item count and row binding both go to the presenter, which
 * writes a code and a name into each ViewHolder through the row interface. Typed text passes
 * through LocationFilter, which hands the query to the presenter on the UI thread and then redraws
 * every row. A tap on a row reports its adapter position back to the presenter.
 */
package com.norvolin.transportation.locationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.transportation.R;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> implements Filterable {

    private LocationListContract.Presenter presenter;
    private LocationFilter filter;

    public LocationAdapter(LocationListContract.Presenter presenter) {
        this.presenter = presenter;
        filter = new LocationFilter();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        // The count is read fresh on each call, so it follows whatever list filterLocations last
        // produced.
        return presenter.getFilteredLocations().size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The presenter looks up the location at this position and calls setCode and setName on
        // the holder.
        presenter.onBindLocationViewHolderRow(viewHolder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_location_list_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, LocationListContract.LocationViewHolderRow {
        LinearLayout layout;
        TextView code;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.transportation_location_list_item);
            // The listener is set on the row layout, so a tap anywhere in the row reaches onClick.
            layout.setOnClickListener(this);
            code = itemView.findViewById(R.id.transportation_location_code);
            name = itemView.findViewById(R.id.transportation_location_name);
        }

        @Override
        public void onClick(View v) {
            // The position is an index into the filtered list, the same list getItemCount
            // measures.
            presenter.onLocationSelected(getAdapterPosition());
        }

        @Override
        public void setCode(String code) {
            this.code.setText(code);
        }

        @Override
        public void setName(String name) {
            this.name.setText(name);
        }
    }

    private class LocationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // The query is lowercased before it reaches the presenter; for example "ABC" becomes
            // "abc".
            String filterString = query.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // The filtered list is stored in the presenter and read by the UI thread, so
            // publishResults refills it there with this query.
            results.values = filterString;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the presenter's list changes there, before
            // the redraw on the next line.
            presenter.filterLocations((String) results.values);
            // The whole list is redrawn because any number of rows may have appeared or
            // disappeared.
            LocationAdapter.this.notifyDataSetChanged();
        }
    }
}
