/*
 * Collects StreamAdapter.Extension entries in a Guava ImmutableList builder, each tying a stream
 * data class to a presenter factory and a view holder factory. Every method except
 * createExtensions adds one or more entries and returns the same builder, so calls chain, and
 * createExtensions returns the entries in the order they were added. Several methods register more
 * than one entry for the same data class, differing only in a flag such as wide or condensed
 * passed to the factories, so one data type can map to several layouts. Calling a method twice
 * adds its entries twice, because nothing here removes duplicates.
 */
package com.obdaro.android.mln.app.ui.stream.util;

import android.content.SharedPreferences;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdPresenter;
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdViewHolder;
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData;
import com.obdaro.android.mln.ads.networks.gam.stream.GamAdStreamData;
import com.obdaro.android.mln.ads.networks.gam.stream.GamAdStreamDisplayData;
import com.obdaro.android.mln.ads.networks.gam.stream.GamBoxAdPresenter;
import com.obdaro.android.mln.ads.networks.gam.stream.GamBoxAdViewHolder;
import com.obdaro.android.mln.ads.networks.gam.stream.GamStreamAdViewHolder;
import com.obdaro.android.mln.ads.networks.gam.stream.GamStreamDisplayAdPresenter;
import com.obdaro.android.mln.ads.networks.gam.stream.GamStreamDisplayAdViewHolder;
import com.obdaro.android.mln.ads.networks.mln.stream.MlnBoxAdPresenter;
import com.obdaro.android.mln.ads.networks.mln.stream.MlnBoxAdViewHolder;
import com.obdaro.android.mln.ads.networks.mln.stream.MlnFeedAdPresenter;
import com.obdaro.android.mln.ads.networks.mln.stream.MlnFeedAdViewHolder;
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData;
import com.obdaro.android.mln.ads.networks.nativo.NativoStreamData;
import com.obdaro.android.mln.ads.networks.nativo.stream.NativoStreamAdPresenter;
import com.obdaro.android.mln.ads.networks.nativo.stream.NativoStreamAdViewHolder;
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData;
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonPresenter;
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder;
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleStreamData;
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleTeasePresenter;
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleTeaseViewHolder;
import com.obdaro.android.mln.app.ui.stream.content.article.NotificationTeasePresenter;
import com.obdaro.android.mln.app.ui.stream.content.article.NotificationTeaseViewHolder;
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeasePresenter;
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseStreamData;
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseViewHolder;
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData;
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData;
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData;
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData;
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListPresenter;
import com.obdaro.android.mln.app.ui.stream.presenters.CategoryTilePresenter;
import com.obdaro.android.mln.app.ui.stream.presenters.alerts.ContentAlertPresenter;
import com.obdaro.android.mln.app.ui.stream.presenters.alerts.LiveTilePresenter;
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperData;
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperPresenter;
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperViewHolder;
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData;
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicPresenter;
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicViewHolder;
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData;
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollablePresenter;
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableViewHolder;
import com.obdaro.android.mln.app.ui.stream.video.VideoData;
import com.obdaro.android.mln.app.ui.stream.video.VideoPresenter;
import com.obdaro.android.mln.app.ui.stream.video.VideoViewHolder;
import com.obdaro.android.mln.app.ui.stream.viewholders.AppAlertViewHolder;
import com.obdaro.android.mln.app.ui.stream.viewholders.CategoryViewHolder;
import com.obdaro.android.mln.features.gallery.presenter.GalleryCellPresenter;
import com.obdaro.android.mln.features.gallery.presenter.GalleryHeaderCellPresenter;
import com.obdaro.android.mln.features.gallery.presenter.model.GalleryHeaderCellData;
import com.obdaro.android.mln.features.gallery.presenter.model.GalleryImageData;
import com.obdaro.android.mln.features.gallery.view.viewholders.GalleryCellViewHolder;
import com.obdaro.android.mln.features.gallery.view.viewholders.GalleryHeaderCellViewHolder;
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerData;
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerPresenter;
import com.obdaro.android.mln.features.homescreen.views.viewholders.HomeScreenDividerViewHolder;
import com.obdaro.android.mln.features.homescreen.views.viewholders.NewsListViewHolder;
import com.obdaro.android.mln.features.notifications.presenter.NotificationsSectionHeaderPresenter;
import com.obdaro.android.mln.features.notifications.views.NotificationsSectionHeaderViewHolder;
import com.obdaro.android.mln.features.subscription.SubscriptionPresenter;
import com.obdaro.android.mln.features.subscription.SubscriptionViewHolder;
import com.obdaro.android.mln.weather.data.ObservableWeatherState;
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData;
import com.obdaro.android.mln.weather.homescreen.WeatherStreamPresenter;
import com.obdaro.android.mln.weather.homescreen.WeatherViewHolder;
import com.obdaro.android.mln.weather.location.items.TutorialPresenter;
import com.obdaro.android.mln.weather.location.items.TutorialStreamData;
import com.obdaro.android.mln.weather.location.items.TutorialViewHolder;
import com.obdaro.android.mln.weather.location.items.WeatherLocationPresenter;
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData;
import com.obdaro.android.mln.weather.location.items.WeatherLocationViewHolder;
import com.obdaro.android.mln.weather.location.items.WeatherUnitPresenter;
import com.obdaro.android.mln.weather.location.items.WeatherUnitStreamData;
import com.obdaro.android.mln.weather.location.items.WeatherUnitViewHolder;
import com.obdaro.mlndata.alerts.AppAlertService;
import com.obdaro.mlndata.alerts.ContentAlertService;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.collect.ImmutableList;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;
import com.ixrotor.android.mln.streams.adapter.StreamRouter;

import java.util.List;

import rx.Observable;

public class StreamExtensionBuilder {
    /**
     * Uses the raw Extension type so that entries with different generic parameters can share one
     * list; the list grows only through add and is read only in createExtensions.
     */
    private ImmutableList.Builder<StreamAdapter.Extension>builder = new ImmutableList.Builder<>();

    public StreamExtensionBuilder contentAlert(
            ContentAlertService contentAlertService,
            Observable<String> refreshTrigger,
            SharedPreferences preferences
    ) {
        // contentAlert and liveTileAlert both pair their own data class and presenter factory with
        // the same AppAlertViewHolder.FACTORY, so both alert kinds are shown by one view holder
        // factory.
        builder.add(new StreamAdapter.Extension<>(
                ContentAlertStreamData.class,
                new ContentAlertPresenter.Factory( contentAlertService, refreshTrigger, preferences ),
                AppAlertViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder liveTileAlert( AppAlertService alertService, Observable<String> refreshTrigger) {
        // The refresh trigger goes only to the presenter factory; the view holder factory receives
        // no arguments here.
        builder.add(new StreamAdapter.Extension<>(
                LiveTileStreamData.class,
                new LiveTilePresenter.Factory( alertService, refreshTrigger ),
                AppAlertViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder categoryTile() {
        // Adds the wide entry first, then the narrow one. Because the two CategoryTilePresenter
        // factories accept opposite values of isWide(), every CategoryTileData item is accepted by
        // exactly one of them.
        return categoryTile( true ).categoryTile( false );
    }

    public StreamExtensionBuilder categoryTile(boolean wide) {
        // On its own this registers only the factory for one value of wide, so items with the
        // other value get no CategoryTilePresenter factory unless the overload is called again
        // with the other flag.
        builder.add(new StreamAdapter.Extension<>(
                CategoryTileData.class,
                new CategoryTilePresenter.Factory( wide ),
                CategoryViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder weatherTile(WeatherModule weatherModule, ChannelManager.Mutable<WeatherContentChannel> channelManager) {
        // Takes the Mutable channel manager, while weatherLocationList takes the plain
        // ChannelManager type.
        builder.add(new StreamAdapter.Extension<>(
                WeatherStreamData.class,
                new WeatherStreamPresenter.Factory( weatherModule, channelManager ),
                WeatherViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder homeScreenDivider() {
        builder.add(new StreamAdapter.Extension<>(
                HomeScreenDividerData.class,
                new HomeScreenDividerPresenter.Factory(),
                HomeScreenDividerViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder newsList( ContentRetriever contentRetriever ) {
        // Adds two NewsListData entries with the true entry first. Each passes the same flag to
        // its presenter factory and its view holder factory, so both sides of an entry are built
        // for the same variant.
        builder.add(new StreamAdapter.Extension<>(
                NewsListData.class,
                new NewsListPresenter.Factory( contentRetriever, true ),
                new NewsListViewHolder.Factory( true )
        ));
        builder.add(new StreamAdapter.Extension<>(
                NewsListData.class,
                new NewsListPresenter.Factory( contentRetriever, false ),
                new NewsListViewHolder.Factory( false )
        ));
        return this;
    }

    public StreamExtensionBuilder homescreenBoxAd() {
        // Adds six entries: two for GamAdStreamData (presenter flag false with TILE_FACTORY, then
        // true with FULL_SPAN_FACTORY), one for MlnStreamData.Box, one for display ads, and two
        // for FacebookStreamData. Both Facebook entries use factory(false) for the view holder and
        // differ only in the presenter flag.
        builder.add(new StreamAdapter.Extension<>(
                GamAdStreamData.class,
                new GamBoxAdPresenter.Factory(false),
                GamBoxAdViewHolder.TILE_FACTORY
        ));
        builder.add(new StreamAdapter.Extension<>(
                GamAdStreamData.class,
                new GamBoxAdPresenter.Factory(true),
                GamBoxAdViewHolder.FULL_SPAN_FACTORY
        ));
        builder.add(new StreamAdapter.Extension<>(
                MlnStreamData.Box.class,
                MlnBoxAdPresenter.FACTORY.INSTANCE,
                MlnBoxAdViewHolder.FACTORY.INSTANCE
        ));
        builder.add(new StreamAdapter.Extension<>(
                GamAdStreamDisplayData.class,
                new GamStreamDisplayAdPresenter.Factory( true ),
                GamStreamDisplayAdViewHolder.factory(false,true)
        ));
        builder.add(new StreamAdapter.Extension<>(
                FacebookStreamData.class,
                new FacebookStreamAdPresenter.Factory( false ),
                FacebookStreamAdViewHolder.factory(false)
        ));
        builder.add(new StreamAdapter.Extension<>(
                FacebookStreamData.class,
                new FacebookStreamAdPresenter.Factory( true ),
                FacebookStreamAdViewHolder.factory(false)
        ));
        return this;
    }

    public StreamExtensionBuilder streamAds(boolean wide) {
        // The wide argument goes only to the view holder factories; the presenter factories get
        // fixed values. GamAdStreamData is paired with GamBoxAdPresenter.Factory(true), as in
        // homescreenBoxAd, so calling both methods gives that class entries with the same
        // presenter flag but different view holder factories.
        builder.add(new StreamAdapter.Extension<>(
                MlnStreamData.Feed.class,
                MlnFeedAdPresenter.FACTORY.INSTANCE,
                new MlnFeedAdViewHolder.Factory(wide)
        ));
        builder.add(new StreamAdapter.Extension<>(
                GamAdStreamData.class,
                new GamBoxAdPresenter.Factory(true),
                GamStreamAdViewHolder.factory(wide)
        ));
        builder.add(new StreamAdapter.Extension<>(
                GamAdStreamDisplayData.class,
                new GamStreamDisplayAdPresenter.Factory( true ),
                GamStreamDisplayAdViewHolder.factory(wide,false)
        ));
        builder.add(new StreamAdapter.Extension<>(
                FacebookStreamData.class,
                new FacebookStreamAdPresenter.Factory( true ),
                FacebookStreamAdViewHolder.factory(wide)
        ));
        builder.add(new StreamAdapter.Extension<>(
                NativoStreamData.class,
                NativoStreamAdPresenter.FACTORY,
                NativoStreamAdViewHolder.factory( wide )
        ));
        return this;
    }

    public StreamExtensionBuilder imageTeaseCells() {
        // Iterates values() in declaration order and adds one entry for each DisplayFormat
        // constant, so a constant added to that enum is registered here with no change to this
        // method.
        for ( GalleryTeaseStreamData.DisplayFormat format : GalleryTeaseStreamData.DisplayFormat.values() ) {
            imageTeaseCell( format );
        }
        return this;
    }

    public StreamExtensionBuilder imageTeaseCell( GalleryTeaseStreamData.DisplayFormat format ) {
        builder.add(new StreamAdapter.Extension<>(
                GalleryTeaseStreamData.class,
                new GalleryTeasePresenter.Factory( format ),
                GalleryTeaseViewHolder.factory( format )
        ));
        return this;
    }

    /**
     * Covers every pairing of condensed and full with image, audio, video and no media type (null),
     * eight extensions in all. Condensed pairings are added before full ones, and the media order
     * differs between the two groups.
     */
    public StreamExtensionBuilder articleCells() {
        // Each call returns this, so the chain is the same as eight separate calls made in this
        // order on one builder.
        return articleTease( true, MediaItem.MediaType.IMAGE )
                .articleTease( true, MediaItem.MediaType.AUDIO )
                .articleTease( true, MediaItem.MediaType.VIDEO )
                .articleTease( true, null )
                .articleTease( false, MediaItem.MediaType.IMAGE )
                .articleTease( false, MediaItem.MediaType.VIDEO )
                .articleTease( false, MediaItem.MediaType.AUDIO )
                .articleTease( false, null );
    }

    /**
     * The same condensed flag and media type go to the presenter and view holder factories, so an item
     * accepted by this presenter is shown by the matching layout; null stands for no media type.
     */
    public StreamExtensionBuilder articleTease( boolean condensed, MediaItem.MediaType mediaType ) {
        builder.add(new StreamAdapter.Extension<>(
                ArticleStreamData.class,
                new ArticleTeasePresenter.Factory( condensed, mediaType ),
                new ArticleTeaseViewHolder.Factory( condensed, mediaType )
        ));
        return this;
    }

    public StreamExtensionBuilder notificationsSectionHeader() {
        // Entries are paired by the data class named in each entry, not by class names: this
        // method maps DateTopperData to the notifications section header factories, while textCell
        // maps TextData to the DateTopper presenter and view holder factories.
        builder.add(new StreamAdapter.Extension<>(
                DateTopperData.class,
                new NotificationsSectionHeaderPresenter.DateFactory(),
                new NotificationsSectionHeaderViewHolder.Factory()
        ));
        return this;
    }

    public StreamExtensionBuilder textCell() {
        builder.add(new StreamAdapter.Extension<>(
                TextData.class,
                new DateTopperPresenter.TextFactory(),
                new DateTopperViewHolder.Factory()
        ));
        return this;
    }

    public StreamExtensionBuilder buttonCell() {
        builder.add(new StreamAdapter.Extension<>(
                ButtonData.class,
                new ButtonPresenter.Factory(),
                new ButtonViewHolder.Factory()
        ));
        return this;
    }

    public StreamExtensionBuilder subscriptionCell( Boolean useLongText ) {
        // subscriptionCell and pushTopicCard both register PushTopicData with different presenter
        // factories, so calling both puts two entries for that class in the list, in call order.
        // The Boolean argument goes only to the view holder factory.
        builder.add(new StreamAdapter.Extension<>(
                PushTopicData.class,
                new SubscriptionPresenter.Factory(),
                new SubscriptionViewHolder.Factory(useLongText)
        ));
        return this;
    }

    /**
     * The weather flag goes only to the presenter factory and hasChannels only to the view holder factory;
     * ArticleStreamData is also the data class used by articleTease.
     */
    public StreamExtensionBuilder notificationTeaseCell( Boolean hasChannels, Boolean isWeatherEnabled ) {
        builder.add(new StreamAdapter.Extension<>(
                ArticleStreamData.class,
                new NotificationTeasePresenter.Factory(isWeatherEnabled),
                new NotificationTeaseViewHolder.Factory(hasChannels)
        ));
        return this;
    }

    public StreamExtensionBuilder scrollableCell() {
        // The scrollable cell, button cell and gallery cells below take no arguments, so repeated
        // calls add equal-looking entries built from fresh factory objects.
        builder.add(new StreamAdapter.Extension<>(
                ScrollableData.class,
                new ScrollablePresenter.Factory(),
                new ScrollableViewHolder.Factory()
        ));
        return this;
    }

    public StreamExtensionBuilder pushTopicCard( Boolean isCard ) {
        builder.add(new StreamAdapter.Extension<>(
                PushTopicData.class,
                new PushTopicPresenter.Factory(),
                new PushTopicViewHolder.Factory(isCard)
        ));
        return this;
    }

    public StreamExtensionBuilder imageCell(){
        builder.add(new StreamAdapter.Extension<>(
                GalleryImageData.class,
                new GalleryCellPresenter.Factory(),
                GalleryCellViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder headerCell(){
        builder.add(new StreamAdapter.Extension<>(
                GalleryHeaderCellData.class,
                new GalleryHeaderCellPresenter.Factory(),
                GalleryHeaderCellViewHolder.FACTORY
        ));
        return this;
    }

    public StreamExtensionBuilder videoCell(){
        builder.add(new StreamAdapter.Extension<>(
                VideoData.class,
                new VideoPresenter.Factory(),
                VideoViewHolder.getFACTORY()
        ));
        return this;
    }

    public StreamExtensionBuilder weatherLocationList(
            WeatherLocationViewHolder.OnSelectedListener listener,
            ObservableWeatherState state,
            ChannelManager<WeatherContentChannel> channelManager,
            WeatherService weatherService,
            WeatherUnitPresenter.LocationAdder locationAdder
    ) {
        // The same ObservableWeatherState object goes to both presenter factories, so location
        // rows and unit rows are built against one state. The build-time TEST_MODE flag reaches
        // only the location view holder factory.
        builder.add(new StreamAdapter.Extension<>(
                WeatherLocationStreamData.class,
                new WeatherLocationPresenter.Factory( state, channelManager, weatherService ),
                new WeatherLocationViewHolder.Factory( listener, BuildConfig.TEST_MODE )
        ));
        builder.add(new StreamAdapter.Extension<>(
                WeatherUnitStreamData.class,
                new WeatherUnitPresenter.Factory(state,locationAdder),
                new WeatherUnitViewHolder.Factory()
        ));
        return this;
    }

    public StreamExtensionBuilder tutorials(
            StreamRouter.Acceptor acceptor
    ) {
        // Adds two TutorialStreamData entries, INFORM_ALERTS first, then REQUEST_LOCATION. They
        // differ only in the constant given to the presenter factory, and each gets its own view
        // holder factory built with the same acceptor.
        builder.add(new StreamAdapter.Extension<>(
                TutorialStreamData.class,
                new TutorialPresenter.Factory(TutorialStreamData.INFORM_ALERTS),
                new TutorialViewHolder.Factory(acceptor)
        ));
        builder.add(new StreamAdapter.Extension<>(
                TutorialStreamData.class,
                new TutorialPresenter.Factory(TutorialStreamData.REQUEST_LOCATION),
                new TutorialViewHolder.Factory(acceptor)
        ));
        return this;
    }

    public List<StreamAdapter.Extension> createExtensions() {
        // Guava's build returns an immutable list of the entries added so far and leaves the
        // builder usable, so calling this again after more additions returns a longer list that
        // also holds the earlier entries.
        return builder.build();
    }
}
