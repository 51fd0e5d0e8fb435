package com.norvolin.android.core;

import java.util.List;

/**
 * Presenter of a list whose rows can be deleted. The list's adapter shows {@link #getItems()} and
 * reports a delete button press by the row's adapter position.
 *
 * @param <T> type of the listed items
 */
public interface DeletableListPresenter<T> extends BaseContract.Presenter {

    /**
     * The listed items. The live list is returned, so the adapter shows every change after a
     * refresh.
     *
     * @return the items of the list
     */
    List<T> getItems();

    /**
     * Called when the delete button of a row is pressed.
     *
     * @param position adapter position of the row
     */
    void onDeleteButtonClicked(int position);
}
