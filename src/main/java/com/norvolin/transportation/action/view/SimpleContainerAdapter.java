/*
 * Shows Container items as deletable string cards. Each card is inflated from
 * card_deletable_string and wrapped in a SimpleContainerViewHolder that gets the adapter's
 * DeletableListPresenter.
 */
package com.norvolin.transportation.action.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.android.core.DeletableListPresenter;
import com.norvolin.android.core.views.recycler.adapter.AbstractAdapter;
import com.norvolin.transportation.R;
import com.norvolin.transportation.data.entities.Container;

public class SimpleContainerAdapter extends AbstractAdapter<Container, DeletableListPresenter, SimpleContainerViewHolder> {
   public SimpleContainerAdapter(DeletableListPresenter presenter) {
      super(presenter);
   }

   @Override
   public SimpleContainerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      // attachToRoot is false, as RecyclerView adds the view itself.
      View view = layoutInflater.inflate(R.layout.card_deletable_string, parent, false);
      return new SimpleContainerViewHolder(view, this.getPresenter());
   }
}
