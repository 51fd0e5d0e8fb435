package com.norvolin.android.core;

/**
 * Base contract of the model-view-presenter screens: a view creates its presenter.
 */
public interface BaseContract {

    /**
     * A screen of the app.
     *
     * @param <P> the presenter type of the screen
     */
    interface View<P> {

        /**
         * Creates the presenter of this view.
         *
         * @return new presenter bound to this view
         */
        P createPresenter();
    }

    /**
     * The presenter of a screen.
     */
    interface Presenter {
    }
}
