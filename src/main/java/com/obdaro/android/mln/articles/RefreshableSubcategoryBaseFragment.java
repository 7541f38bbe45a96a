/*
 * Base for subcategory screens that show articles in a RecyclerView under a pull-to-refresh layout
 * with an empty and error placeholder. Subclasses supply the list layout, configure the list and
 * bind article data, while this class owns the views, the refresh spinner and the error states.
 * Content updates can arrive before onCreateView. Two flags record whether content is loaded and
 * whether the views exist, so an early update is deferred and replayed once the view is built.
 * Pulling to refresh requests a subcategory update, and the completion or error callback stops the
 * spinner.
 */
package com.obdaro.android.mln.articles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.categoryviewer.SubcategoryContentBaseFragment;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.ixrotor.android.mln.streams.adapter.StreamData;
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter;
import com.ixrotor.android.mln.streams.util.EmptiableListContainer;
import com.ixrotor.android.mln.streams.util.EmptyRecyclerViewWatcher;

import java.util.List;

import timber.log.Timber;

public abstract class RefreshableSubcategoryBaseFragment extends SubcategoryContentBaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout mRefreshLayout;
	private EmptiableListContainer mEmptyListContainer;
	private RecyclerView mBaseRefreshableView;
	private EmptyRecyclerViewWatcher mEmptyWatcher;
	private ScrollMetric scrollMetric;
	/**
	 * Set by onContentUpdated even when it defers, so onCreateView knows to replay the content.
	 */
	private boolean isContentLoaded = false;
	private boolean isViewCreated = false;

	public abstract void setupRefreshableView(RecyclerView refreshableView);

	public abstract void updateRefreshableData(List<Article> subcategoryContent);

	public RecyclerView getRefreshableView() {
		return mBaseRefreshableView;
	}

	public abstract int getRefreshableViewLayoutId();

	public RefreshableSubcategoryBaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both flags start false on each creation, so a new instance has recorded neither content
		// nor views.
		isContentLoaded = false;
		isViewCreated = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.swipe_refresh_layout, container, false);
		mRefreshLayout = root.findViewById(R.id.refreshLayout);
		mEmptyListContainer = root.findViewById(R.id.emptyListContainer);
		mEmptyWatcher = new EmptyRecyclerViewWatcher(mEmptyListContainer);
		// The refresh layout is passed as parent only for layout params, not attached. The empty
		// container takes the list as its content view on the next line.
		mBaseRefreshableView = (RecyclerView) layoutInflater.inflate(getRefreshableViewLayoutId(), mRefreshLayout, false);
		mEmptyListContainer.setContentView(mBaseRefreshableView);
		// Starts in the empty state until data is bound.
		mEmptyListContainer.onEmpty(true);

		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorSchemeColors(MobileLocalNews.getAppThemeTinter().getColor());
		// The subclass is expected to set the adapter here. The empty watcher reads it on the next
		// line, so this order matters.
		setupRefreshableView(mBaseRefreshableView);
		mEmptyWatcher.setAdapter(mBaseRefreshableView.getAdapter());

		Subcategory subcategory = getSubcategory();
		if (subcategory != null) {
			// ScrollMetric exists only when a subcategory is known; onContentUpdated logs an error
			// if it is missing.
			this.scrollMetric = new ScrollMetric(subcategory, mBaseRefreshableView);
		}
		// Shows the spinner at once; it is cleared by onContentUpdateComplete,
		// onContentUpdateError or the replay of already loaded content below.
		startRefresh();
		isViewCreated = true;
		// Replays content that arrived while isViewCreated was false, then stops the spinner
		// started above.
		if (isContentLoaded) {
			Timber.i("Content loaded before the view was initialized... calling onContentUpdated manually to publish the content");
			onContentUpdated();
			completeRefresh();
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (scrollMetric != null) {
			scrollMetric.clear();
			scrollMetric = null;
		}
		// Removes items from the front one at a time and calls destroy on those that support it.
		// The loop ends only because each removeData(0) lowers getItemCount.
		RecyclerView.Adapter adapter = mBaseRefreshableView.getAdapter();
		if (adapter instanceof StreamDataListAdapter) {
			while (adapter.getItemCount() > 0) {
				StreamData data = ((StreamDataListAdapter) adapter).removeData(0);
				if (data instanceof StreamData.Destroyable) {
					((StreamData.Destroyable) data).destroy();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// The spinner shown by the layout is stopped later by onContentUpdateComplete or
		// onContentUpdateError.
		requestSubcategoryUpdate();
	}

	private void startRefresh() {
		mRefreshLayout.setRefreshing(true);
	}

	private void completeRefresh() {
		// Update callbacks can arrive before onCreateView has assigned the layout, and then there
		// is nothing to stop.
		if (mRefreshLayout == null) {
			return;
		}
		mRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onContentUpdated() {
		isContentLoaded = true;
		if (!isViewCreated) {
			Timber.i("Defer content update because the views aren't initialized yet");
			return;
		}
		// Runs only once the views exist; the metric is sent before the subclass binds the new
		// list.
		final List<Article> subcategoryContent = getContentArticles();
		if (this.scrollMetric != null) {
			scrollMetric.sendMetric();
		} else {
			Timber.e(new Throwable(), "ScrollMetric was null when content updated which can't happen unless subcategory is null");
		}
		updateRefreshableData(subcategoryContent);

		// An empty list shows the content error. The flag passed is true only for slideshow and
		// video subcategories, so an empty video subcategory gets setError(CONTENT, true).
		if (subcategoryContent.isEmpty()) {
			Boolean error = getSubcategory().getSubcategoryType() == SubcategoryType.SLIDESHOW ||
					getSubcategory().getSubcategoryType() == SubcategoryType.VIDEO;
			setError(EmptiableListContainer.ErrorType.CONTENT, error);
		}
	}

	@Override
	public void onContentUpdateComplete() {
		super.onContentUpdateComplete();
		completeRefresh();
	}

	@Override
	public void onContentUpdateError() {
		completeRefresh();
		// The spinner is stopped first; the error view is skipped when the views are not built
		// yet.
		if (mEmptyListContainer == null) {
			return;
		}
		Boolean error = getSubcategory().getSubcategoryType() == SubcategoryType.SLIDESHOW ||
				getSubcategory().getSubcategoryType() == SubcategoryType.VIDEO;
		// Same slideshow-or-video flag as the empty-content case, but with the INTERNET error
		// type.
		setError(EmptiableListContainer.ErrorType.INTERNET, error);
	}

	/**
	 * Requires onCreateView to have run, since the empty container is created there.
	 */
	protected void setStatusMessageTo(final String message) {
		mEmptyListContainer.setMessage(message);
	}

	public void setError(final EmptiableListContainer.ErrorType errorType, Boolean isVideoOrSlideshow) {
		mEmptyListContainer.setError(errorType, MobileLocalNews.getAppThemeTinter().getColor(), isVideoOrSlideshow);
	}

	public String getEmptyContentMessage() {
		// getString resolves the resource through the fragment's context, so this needs the
		// fragment to be attached.
		return getString(R.string.no_content_available_message);
	}
}
