/*
 * A presenter outlives the views it drives, so attachView may run again with a different view
 * after detach and must then restore everything that view shows.
 */
package com.ixrotor.android.mln.streams.adapter;

/**
 * Presents one stream cell. A presenter lives as long as its cell and pushes all of its state into
 * every view it is attached to, so recycled views are always fully rebound.
 *
 * @param <PV> the view interface the presenter drives
 */
public interface ListPresenter<PV> {
    void attachView(PV view);

    /**
     * Called when the view is released; also the place to release the presenter's resources.
     */
    void detach();

    /**
     * The view interface; {@link PresentableViewHolder} checks the holder against it.
     */
    Class<PV> getViewType();
}
