/*
 * Supplies Product rows to a list view using the platform's single-line layout, showing each
 * product's name, and narrows them with its own Filter. The filter copies the full list on first
 * use and builds matches from that copy on the filtering thread. publishResults then swaps the
 * products field, so getCount, getItem and getView read whichever list was published last.
 */
package com.norvolin.transportation.manufacturing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvolin.transportation.data.entities.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductArrayAdapter extends ArrayAdapter<Product> {
    private static final int LAYOUT = android.R.layout.simple_list_item_1;

    /**
     * Starts as the list passed to the constructor and is replaced by each published filter
     * result.
     */
    private List<Product> products;
    private ListFilter listFilter = new ListFilter();

    public ProductArrayAdapter(Context context, List<Product> productList) {
        super(context, LAYOUT, productList);
        this.products = productList;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public android.widget.Filter getFilter() {
        return listFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only when it is absent.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LAYOUT, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        Product product = getItem(position);
        if (product != null) textView.setText(product.getName());
        return convertView;
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    public class ListFilter extends Filter {
        private final Object lock = new Object();
        /**
         * Copy of the full product list, made on the first filtering run and reused afterwards.
         */
        private List<Product> dataListAllItems;


        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults filterResults = new FilterResults();

            // Taken only once, so later filters start from this copy rather than from the already
            // narrowed list that is currently shown.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<Product>(products);
                }
            }
            // A null or empty prefix restores the whole copied list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    filterResults.values = dataListAllItems;
                    filterResults.count = dataListAllItems.size();
                }
            } else {
                // The typed text is lower-cased before it is passed to Product.matches, so "OAK"
                // is passed as "oak".
                final String pattern = prefix.toString().toLowerCase();
                List<Product> productList = new ArrayList<>();
                for (Product product : dataListAllItems) {
                    if (product.matches(pattern)) {
                        productList.add(product);
                    }
                }
                filterResults.values = productList;
                filterResults.count = productList.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(results.values != null)
            {
                products = (ArrayList<Product>) results.values;
            } else {
                products = null;
            }

            // Zero matches invalidates the data set instead of reporting a change.
            if(results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
