/*
 * Binds a category tile in a stream: title, optional description, image, width, horizontal spacing
 * and tint, all set by a CategoryTilePresenter through the TileView methods. setWide picks the
 * image's aspect ratio and also decides whether setDescription has any effect, so it must be
 * called first for a wide tile to show its text. A tap calls the presenter's launchNavigation.
 * navigateToCategory then finds the category matching the URI's filter, records an open event in
 * the session, sends an analytics event and starts the category screen.
 */
package com.obdaro.android.mln.app.ui.stream.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper;
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData;
import com.obdaro.android.mln.app.ui.stream.presenters.CategoryTilePresenter;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder;
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory;
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook;
import com.ixrotor.android.mln.views.AspectFrameLayout;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;
import com.squareup.picasso.Picasso;

public class CategoryViewHolder extends PresentableViewHolder<CategoryTilePresenter.TileView, CategoryTilePresenter> implements CategoryTilePresenter.TileView,
		StreamTintHook.Tintable, View.OnClickListener {
	public static final ViewHolderFactory<CategoryViewHolder> FACTORY = new ViewHolderFactory<CategoryViewHolder>() {
		@Override
		public CategoryViewHolder createViewHolder(ViewGroup parent) {
			// Inflates category_tile_card with the parent's layout params but does not attach it.
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.category_tile_card, parent, false);
			return new CategoryViewHolder(view);
		}

		@Override
		public Class<CategoryViewHolder> getViewHolderType() {
			return CategoryViewHolder.class;
		}
	};

	private final TextView titleView;
	private final TextView descriptionView;
	private final ShapeableImageView imageView;
	private final AspectFrameLayout imageFrameView;
	private final ConstraintLayout view;
	/**
	 * Set by setWide and read by setDescription; it stays false until setWide runs, so until then
	 * descriptions are ignored.
	 */
	private boolean wide;

	public CategoryViewHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		descriptionView = itemView.findViewById(R.id.category_description);
		imageFrameView = itemView.findViewById(R.id.image_frame);
		imageView = itemView.findViewById(R.id.home_screen_generic_tile_image);
		view = itemView.findViewById(R.id.update_category_tile_view);
		// The whole tile is the click target; see onClick.
		itemView.setOnClickListener(this);
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
		// A null or empty title sets no new content description.
		if (title != null && !title.isEmpty())
			titleView.setContentDescription(itemView.getContext().getString(R.string.cd_section_with_title, title));
	}

	@Override
	public void setImage(String imageUrl) {
		// The placeholder shows while loading; fit and centerCrop fill the view's measured size
		// and crop what overflows.
		Picasso.get().load(imageUrl).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(imageView);
	}

	@Override
	public void setWide(boolean wide) {
		this.wide = wide;
		// The ratio is a float resource; getValue with resolveRefs true follows references so
		// getFloat reads the final value.
		int heightId = wide ? R.dimen.wide_image_ratio : R.dimen.standard_image_ratio;
		Resources res = itemView.getResources();
		TypedValue tv = new TypedValue();
		res.getValue(heightId, tv, true);
		imageFrameView.setRatio(tv.getFloat());
	}

	@Override
	public void setDescription(String description) {
		// Narrow tiles ignore the description entirely and leave both the text and the image
		// filter as they were.
		if (!wide)
			return;
		// A non-empty description darkens the image; a null or empty one removes the filter.
		if (Strings.isNullOrEmpty(description)) {
			imageView.setColorFilter(null);
		} else {
			imageView.setColorFilter(AppThemeTinter.darkenFilter());
		}
		descriptionView.setText(description);
		if (description != null && !description.isEmpty()) {
			descriptionView.setContentDescription(itemView.getContext().getString(R.string.cd_latest_story_with_title, description));
		}
	}

	@Override
	public void setWidth(int width) {
		// Writes into the view's existing layout params, so the view must already have them.
		view.getLayoutParams().width = width;
	}

	@Override
	public void navigateToCategory(MlnUri uri) {
		// Takes the first category from the content retriever that passes the URI's category
		// filter; with no match nothing is recorded and no screen opens.
		Optional<Category> categoryOption = FluentIterable.from(MobileLocalNews.getContentRetriever().getCategories()).firstMatch(RxDataUtils.filterAsPredicate(uri.getCategoryFilter()));
		if (categoryOption.isPresent()) {
			Category selectedCategory = categoryOption.get();
			Context context = itemView.getContext();
			MLNSession session = MLNSession.getExistingInstance(context);
			// The session event and the analytics event are both sent before the category screen
			// starts.
			session.recordEvent(session.getEventFactory().createCategoryOpenEvent(selectedCategory));
			TrackEventUseCase tracker = new TrackEventUseCase();
			tracker.invoke(CustomEventDataMapper.INSTANCE.mapCategorySelectedEvent(selectedCategory.getName()));
			context.startActivity(MlnUriIntents.forCategory(context, uri));
		}
	}

	@Override
	public void setPosition(int position) {
		int smallMargin = (int) view.getResources().getDimension(R.dimen.home_screen_card_small_horizontal_margin);
		int bigMargin = (int) view.getResources().getDimension(R.dimen.home_screen_card_big_horizontal_margin);
		// The right tile gets the small margin on its left and the left tile on its right, so two
		// adjacent tiles sit close together; any other position has big margins on both sides.
		int marginLeft = position == CategoryTileData.positionRight ? smallMargin : bigMargin;
		// These values are applied as padding. Example: with small 4 and big 16, the left tile
		// gets 16 on its left and 4 on its right.
		int marginRight = position == CategoryTileData.positionLeft ? smallMargin : bigMargin;
		view.setPadding(marginLeft, 0, marginRight, 0);
	}

	@Override
	public void setTint(int tintColor) {
		// Colours the title directly, then tints the rest of the item's foreground.
		titleView.setTextColor(tintColor);
		new AppThemeTinter(tintColor, false).tintForeground(itemView);
	}

	@Override
	public void onClick(View v) {
		// With no presenter bound, taps are ignored.
		CategoryTilePresenter presenter = getPresenter();
		if (presenter != null) {
			presenter.launchNavigation();
		}
	}
}
