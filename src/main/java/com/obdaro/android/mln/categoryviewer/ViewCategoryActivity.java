/*
 * Shows one category's subcategories as swipeable pages with tabs, working with a
 * ViewCategoryNavPresenter that is given the target URI from the intent or saved state and is
 * attached as this activity's CategoryView. configureForCategory builds the pager and adapter.
 * Every later page change, from the pager listener, the AdapterView callback or the first
 * configuration, goes through setSelectedSubcategory. That method updates the presenter's URI,
 * analytics, the paywall meter snackbar, toolbar scrolling, fullscreen handling, tinting and ad
 * targeting. The current subcategory is saved as a navigation URI, so the activity comes back on
 * the same page after recreation. Back presses, file-chooser results and video controls are passed
 * on to the theater fragment and to whichever fragment last registered itself as visible.
 */
package com.obdaro.android.mln.categoryviewer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obdaro.ads.config.constants.ContextId;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.mediation.AdTargeting;
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper;
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;
import com.obdaro.android.mln.app.fragment.TheaterFragment;
import com.obdaro.android.mln.app.presenter.ViewCategoryNavPresenter;
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment;
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity;
import com.obdaro.android.mln.application.InteractionWatchingActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.paywall.view.MeterStatusSnackBar;
import com.obdaro.android.mln.categoryviewer.webfragments.WebViewFragment;
import com.obdaro.android.mln.readerapp.navigator.ReaderAppNavigator;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.video.FullscreeningFragment;
import com.obdaro.android.mln.web.browser.DefaultChromeClient;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.paywall.PaywallStatus;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;
import com.ixrotor.android.mln.views.utils.FloatingSnackbar;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public class ViewCategoryActivity extends InteractionWatchingActivity implements
        ViewCategoryNavPresenter.CategoryView, AdapterView.OnItemSelectedListener, TheaterFragment.Listener,
        WebViewFragment.Host, DefaultChromeClient.WebChromeDefaultSupportCallback, PlayerActivity {

    /**
     * Key under which the target MlnUri is stored, both in the launch intent and in the saved
     * instance state; getTargetUri reads it from either place.
     */
    public static final String EXTRA_TARGET_URI = "ViewCategoryActivity" + ".EXTRA_TARGET_URI";
    private static final String TAG = "ViewCategoryActivity";

    /**
     * checkNotNull throws NullPointerException for a null URI, so an intent without a target is
     * never built here; the URI goes in as a serializable extra and getTargetUri reads it back.
     */
    public static Intent newIntent(Context context, MlnUri targetUri) {
        checkNotNull(targetUri, "Unable to create ViewCategoryActivity with a null MlnUri");
        Intent intent = new Intent(context, ViewCategoryActivity.class);
        intent.putExtra(EXTRA_TARGET_URI, targetUri);
        return intent;
    }

    private SubcategoryViewPager mContentViewPager = null;
    private SubcategoryPagerAdapter mSubcategoryContentAdapter = null;
    /**
     * Position of the last page passed to setSelectedSubcategory, starting at -1; a call for the
     * same position returns at once.
     */
    private int mExistingPosition = -1;
    /**
     * Stays absent until a fragment calls setVisibleFragment; back handling and the video
     * passthroughs only act on what is stored here.
     */
    private Optional<Fragment> mVisibleFragment = Optional.absent();
    private MlnUri initialUri = null;
    private boolean isToolbarlScrollable = false;
    /**
     * Pending file-chooser callback, kept between onPickFileRequested and onActivityResult and
     * cleared once it has been answered.
     */
    private ValueCallback<Uri[]> uploadMessage = null;

    public MlnUri getInitialUri() {
        return initialUri;
    }

    /**
     * Relays pager page changes to the activity through a WeakReference, so the listener held by
     * the pager does not keep the activity reachable; once the activity has been collected, every
     * callback does nothing.
     */
    private static class SubcategoryPagerChangeListener implements ViewPager.OnPageChangeListener {

        private WeakReference<ViewCategoryActivity> wActivity;

        public SubcategoryPagerChangeListener(ViewCategoryActivity viewCategoryActivity) {
            wActivity = new WeakReference<>(viewCategoryActivity);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Nothing to do here.
        }

        /**
         * Looks up the Subcategory for the new page in the current adapter and routes it through
         * setSelectedSubcategory, the same path the other selection sources use.
         */
        @Override
        public void onPageSelected(int position) {
            ViewCategoryActivity activity = wActivity.get();
            if (activity != null) {
                activity.setSelectedSubcategory(position, activity.mSubcategoryContentAdapter.getSubcategory(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            ViewCategoryActivity activity = wActivity.get();
            if (activity != null) {
                // Calls refreshDodging only when a swipe has fully settled, not while it is still
                // dragging or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    activity.refreshDodging();
                }
            }
        }
    }

    /**
     * Saved state takes priority over the launch intent: with a non-null bundle only that bundle
     * is read, otherwise the intent extras are used. The result is null when the chosen bundle is
     * null or has no EXTRA_TARGET_URI.
     */
    private MlnUri getTargetUri(Bundle bundle) {
        MlnUri targetUri = null;
        if (bundle != null) {
            Timber.d("Restoring category configuration from saved state");
        } else {
            Timber.d("No saved state found, Initializing configuration from intent extras");
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            targetUri = (MlnUri) bundle.getSerializable(EXTRA_TARGET_URI);
        }

        return targetUri;
    }

    //## BEGIN: View Overrides

    private ViewCategoryNavPresenter navPresenter;
    private Category mCategory;
    private Subcategory mSubcategory;
    private AppBarLayout appbarLayout;
    private Toolbar toolbar;
    private TextView title;
    private ViewGroup toolbarFrame;
    private TabLayout tabLayout;
    private CoordinatorLayout contentView;
    private TheaterFragment theaterFragment;
    private SubcategoryType mCurrentSubcategoryType;
    private int savedUiProperties;
    private FullscreenManager fullscreenManager;

    @Override
    public void configureForCategory(Category category, Subcategory subcategory) {
        // Returns without work when both the category and the subcategory equal what is already
        // shown. mSubcategory here is the value last set by setSelectedSubcategory.
        if (Objects.equal(this.mCategory, category) &&
                Objects.equal(this.mSubcategory, subcategory)) {
            return;
        }
        this.mCategory = checkNotNull(category);
        // Clears the action bar's own title so that only the custom title TextView shows the
        // category name.
        setTitle(null);
        title.setText(this.mCategory.getName());

        List<Subcategory> subcategories = category.getSubcategories();
        // checkState throws IllegalStateException on an empty list, because the pager, tabs and
        // selection below all need at least one page.
        checkState(!subcategories.isEmpty(), "Cannot start category viewer on category with no subcategories");

        // Must run before the selection below, because setSelectedSubcategory reads the new
        // adapter and moves the new pager.
        setupMainPanePager(subcategories);

        // indexOf returns -1 when subcategory is not in the list. That value never equals the
        // initial mExistingPosition of -1 only by chance, so the selection path still runs.
        setSelectedSubcategory(subcategories.indexOf(subcategory), subcategory);

        if (willDisplayMultipleSubcategories(subcategories)) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // Only resets the field; the toolbar scroll flags themselves were already set by
        // setSelectedSubcategory.
        if ((subcategory.getSubcategoryType() == SubcategoryType.SLIDESHOW ||
                subcategory.getSubcategoryType() == SubcategoryType.VIDEO) &&
                subcategories.size() <= 1) {
            isToolbarlScrollable = false;
        }

        // Runs after setSelectedSubcategory, so for PUSH subcategories this white-background tint
        // replaces whatever normalTint applied just before.
        if (subcategory.getSubcategoryType() == SubcategoryType.PUSH) {
            AppThemeTinter tinter = MobileLocalNews.getAppThemeTinter();
            tinter.tintActivityWithWhiteBackground(this, toolbar);
            tinter.tintAppBarWithWhiteBackground(this.appbarLayout, tabLayout);
        }

        configureAdRequest();
    }

    private boolean willDisplayMultipleSubcategories(List<Subcategory> subcategories) {
        return subcategories.size() > 1;
    }

    /**
     * Reuses the pager view but builds a fresh adapter on every call. Old page listeners are
     * cleared first, so repeated configuration never stacks several listeners that would each call
     * setSelectedSubcategory.
     */
    private void setupMainPanePager(List<Subcategory> subcategories) {
        if (mContentViewPager == null) {
            mContentViewPager = findViewById(R.id.pager);
        }
        mContentViewPager.clearOnPageChangeListeners();
        mContentViewPager.addOnPageChangeListener(new SubcategoryPagerChangeListener(this));

        mSubcategoryContentAdapter = new SubcategoryPagerAdapter(
                this,
                getSupportFragmentManager(), // Must be fragment manager not child fragment manager!
                mCategory.getId(),
                subcategories);
        mContentViewPager.setAdapter(mSubcategoryContentAdapter);

        // More than two pages use scrollable tabs and one or two use fixed tabs; for example,
        // three subcategories give MODE_SCROLLABLE and two give MODE_FIXED.
        int tabMode = subcategories.size() > 2 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED;
        tabLayout.setTabMode(tabMode);
        // Links the tabs to the pager's adapter so that tab titles and selection follow the pages.
        tabLayout.setupWithViewPager(mContentViewPager);
    }

    /**
     * Does nothing until a subcategory is selected; after that, ad targeting is built from the
     * current subcategory and the detected location.
     */
    void configureAdRequest() {
        if (mSubcategory != null) {
            AdTargeting adTargeting = AdTargeting.fromSubcategory(mSubcategory, MobileLocalNews.getDetectedLocation());
            configureAdRequest(ContextId.CATEGORY, adTargeting);
        }
    }

    @Override
    public CoordinatorLayout findAdContainerView() {
        return contentView;
    }


    @Override
    public Integer getAudioFrameId() {
        return R.id.audio_dash_frame;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns null when neither saved state nor intent extras hold a target; the activity then
        // finishes and the setup block below is skipped.
        final MlnUri target = getTargetUri(savedInstanceState);

        if (target == null) {
            finish();
        }

        // Finishing in onCreate is a little funny we skip the rest of the method but still
        // need to tear down the activity so we don't cause a mess.  Do nothing in the event
        // that the target uri is not set.
        if (!isFinishing() && !isExpiring()) {
            navPresenter = new ViewCategoryNavPresenter();
            initialUri = target;
            // Hands the target URI to the presenter, which resolves the category and subcategory
            // shown once this activity is attached as its view.
            navPresenter.setNavigation(target);

            setContentView(R.layout.categoryviewer_layout);

            AppThemeTinter tinter = MobileLocalNews.getAppThemeTinter();
            final ViewStub toolbar_stub = findViewById(R.id.toolbar_stub);
            // The toolbar is inflated with the theme tinter's inflater, so it has to be inflated
            // before the toolbar and title views below can be found.
            toolbar_stub.setLayoutInflater(tinter.inflater(this));
            toolbar_stub.inflate();

            appbarLayout = findViewById(R.id.appbar);
            toolbar = findViewById(R.id.toolbar);
            title = findViewById(R.id._title);
            toolbarFrame = findViewById(R.id.toolbar_frame);
            tabLayout = findViewById(R.id.navigation_tabs);
            contentView = findViewById(R.id.contentLayout);
            theaterFragment = (TheaterFragment) getSupportFragmentManager().findFragmentById(R.id.theater_fragment);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            View meterStatusFrame = findViewById(R.id.meter_status);
            // Tapping the meter snackbar opens the reader app.
            meterSnackbar = new FloatingSnackbar(meterStatusFrame, FloatingSnackbar.LENGTH_LONG, view -> ReaderAppNavigator.navigateToReaderApp(this));
            meterSnackbar.setColor(tinter.getColor());
            fullscreenManager = new FullscreenManager(this);
        }
    }

    private FloatingSnackbar meterSnackbar;

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the meter again whenever the activity returns to the foreground, so an
        // unauthorized user on a metered subcategory sees the snackbar again; this does nothing
        // before a subcategory has been selected.
        if (mSubcategory != null) {
            if(mSubcategory.isMetered()) {
                MLNSession session = MLNSession.getExistingInstance(this);
                final PaywallStatus paywallStatus = session.getPaywall().getStatus();
                boolean userAuthorized = paywallStatus.isUserAuthorized();

                if (!userAuthorized) {
                    MeterStatusSnackBar.show(this,meterSnackbar, paywallStatus.getMeterStatus());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the manager also makes getSystemService return null for its service
        // name after destruction.
        if (fullscreenManager != null) {
            fullscreenManager.clear();
            fullscreenManager = null;
        }
    }

    //## END: View Overrides
    @Override
    public DefaultChromeClient getChromeClient() {
        return theaterFragment.getChromeClient();
    }

    /**
     * Switches the theater into and out of immersive fullscreen. The current system UI flags are
     * captured before the immersive flags are set, and they are restored on hide; a hide with no
     * earlier show restores 0, the field's default.
     */
    @Override
    public void onShowStateChanged(final boolean isShowing) {
        final View view = checkNotNull(
                theaterFragment.getView(),
                "TheaterFragment needs to have a view or it won't be able to show content");

        if (isShowing) {
            view.setVisibility(View.VISIBLE);

            // While content is showing, orientation follows the sensor; hiding it forces the
            // activity back to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            savedUiProperties = getWindow().getDecorView().getWindowSystemUiVisibility();

            // immersive fullscreen: hide status and navigation bars
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN );
        } else {
            view.setVisibility(View.GONE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().getDecorView().setSystemUiVisibility(savedUiProperties);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the presenter for the visible lifetime of the activity, matched by detachView
        // in onStop.
        if (!isExpiring()) {
            navPresenter.attachView(this);
            fullscreenManager.restart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null checks here allow for onCreate having finished early without creating the presenter
        // or the fullscreen manager.
        if (null != navPresenter)
            navPresenter.detachView();

        if(null!=fullscreenManager) {
            fullscreenManager.stop();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        final String HINT = "FAKE_KEY";
        outState.putString(HINT,"FAKE_VALUE");
        super.onSaveInstanceState(outState);
        // Falls back to the launch URI when nothing has been selected yet. Otherwise it stores a
        // navigation URI built from the selected subcategory's parent and its own id, which
        // getTargetUri prefers on recreation.
        MlnUri target = initialUri;
        if (mSubcategory != null) {
            Subcategory childCategory = mSubcategory;
            Category parentCategory = childCategory.getParent();
            target = new MlnNavUri(parentCategory.getId(), childCategory.getId());
        }
        outState.putSerializable(EXTRA_TARGET_URI, target);
    }

    /**
     * Central selection path. It is called from the page listener, onItemSelected and
     * configureForCategory, and it skips repeat calls for the same position. It needs mCategory,
     * the adapter, the pager and the snackbar to be set up already.
     */
    public void setSelectedSubcategory(int position, Subcategory mSubcategory) {
        if (position == mExistingPosition) {
            return;
        }

        mExistingPosition = position;
        this.mSubcategory = mSubcategory;
        // Keeps the presenter's URI in step with the shown page.
        navPresenter.updateTargetUri(new MlnNavUri(mCategory.getId(), mSubcategory.getId()));

        final MLNSession session = MLNSession.getExistingInstance(this);

        session.recordEvent(
                session.getEventFactory().createSubcategoryViewEvent(mCategory, mSubcategory));

        new TrackEventUseCase().invoke(CustomEventDataMapper.INSTANCE.mapSubcategorySelectedEvent(mSubcategory.getName()));

        final PaywallStatus paywallStatus = session.getPaywall().getStatus();

        boolean userAuthorized = paywallStatus.isUserAuthorized();

        // Shows the meter status for metered content when the user is not authorized; in every
        // other case the snackbar is hidden, so it does not carry over from the page before.
        final boolean meteredAndNotAuthorized = mSubcategory.isMetered() && !userAuthorized;
        if ( meteredAndNotAuthorized ) {
            MeterStatusSnackBar.show(this,meterSnackbar, paywallStatus.getMeterStatus());
        } else {
            meterSnackbar.hide();
        }

        // Map, media, web, audio, slideshow, video and UGC pages pin the toolbar; every other type
        // lets it scroll away.
        switch(mSubcategory.getSubcategoryType()) {
            case RADAR:
            case TRAFFIC:
            case WEATHER:
            case WEB_VIEW:
            case AUDIO_STREAM:
            case SLIDESHOW:
            case VIDEO:
            case UGC:
                setToolbarScrollable(false);
                break;
            default:
                setToolbarScrollable(true);
        }
        // Whether the page's fragment allows rotation decides the two flags given to the
        // fullscreen manager, which is reset for the new subcategory id.
        boolean allowsRotation = FullscreenManagerService.Util.allowsRotation(mSubcategoryContentAdapter.getItem(position));

        fullscreenManager.reset(mSubcategory.getId(), !allowsRotation, allowsRotation);

        // Jumps without animation; when the call came from the page listener, the pager is already
        // on this position.
        mContentViewPager.setCurrentItem(position, false);

        mCurrentSubcategoryType = mSubcategory.getSubcategoryType();
        invalidateOptionsMenu();
        // Slideshow, video and live video pages get the dark theme; every other type gets the
        // normal tint.
        switch (mCurrentSubcategoryType) {
            case SLIDESHOW:
            case VIDEO:
            case LIVE_VIDEO_STREAM:
                darkTint();
                break;
            default:
                normalTint();
        }

        if(mSubcategory.getSubcategoryType()==SubcategoryType.WEB_VIEW)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Runs after mSubcategory has been updated, so ad targeting matches the new page.
        configureAdRequest();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setSelectedSubcategory(position, mSubcategoryContentAdapter.getSubcategory(position));
    }

    /**
     * Scrollable mode lets the toolbar frame scroll off and come back on any downward scroll.
     * Pinned mode clears all flags and expands the app bar so a collapsed toolbar reappears. The
     * params are set back on the view so the change takes effect.
     */
    private void setToolbarScrollable(boolean scrollable) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarFrame.getLayoutParams();
        if(scrollable) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            // Fragment back handling cannot override the theater result, so handled stays true
            // after the theater consumed the press.
            params.setScrollFlags(0);
            appbarLayout.setExpanded(true);
        }
        toolbarFrame.setLayoutParams(params);
        isToolbarlScrollable = scrollable;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do here.
    }

    @Override
    public void onCategoryNotFound(MlnUri uri) {
        finish();
    }

    @Override
    public void onSubcategoryNotFound(MlnUri uri) {
        finish();
    }

    /**
     * The theater is asked first, then the visible fragment if it is a FullscreeningFragment; the
     * fragment is asked even when the theater already consumed the press. The default back
     * behaviour runs only when neither one handled it.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        if(theaterFragment!=null&&theaterFragment.getShowIsRunning()) {
            theaterFragment.onHideCustomView();
            handled = true;
        }

        Optional<Fragment> fragmentMaybe = getVisibleFragment();
        if(fragmentMaybe.isPresent()
                &&fragmentMaybe.get() instanceof FullscreeningFragment) {
            handled |= ((FullscreeningFragment) fragmentMaybe.get()).backPressed();
        }

        if(!handled) {
            super.onBackPressed();
        }
    }

    /**
     * The home/up button finishes the activity; every other item returns false without calling the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            result = true;
        }
        return result;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public Object getSystemService(@NonNull String name) {
        if (FullscreenManagerService.Util.SERVICE_NAME.equals(name)) {
            return fullscreenManager;
        }

        return super.getSystemService(name);
    }

    @Override
    public void onHideCustomView() {
        // Required by the callback interface; nothing to do here.
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Required by the callback interface; nothing to do here.
    }

    @Override
    public void onPickFileRequested(final ValueCallback<Uri[]> filePathCallback, String[] acceptTypes) {
        Timber.e("setting upload message on activity");
        this.uploadMessage = filePathCallback;
    }

    /**
     * On Lollipop and later, only the file-chooser request code is handled: the result is parsed
     * into URIs, passed to the stored callback once, and the callback is cleared. Below Lollipop,
     * every result shows a failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != DefaultChromeClient.FILE_CHOOSER_REQUEST_CODE) {

            } else if (this.uploadMessage == null) {
                Timber.e("upload message is null on return from activity for result. exiting");
            } else {
                final Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                this.uploadMessage.onReceiveValue(uris);
                this.uploadMessage = null;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null fragment is stored as absent.
     */
    public void setVisibleFragment(Fragment fragment) {
        mVisibleFragment = Optional.fromNullable(fragment);
    }

    public Optional<Fragment> getVisibleFragment() {
        return mVisibleFragment;
    }

    /**
     * An inverted theme uses the tinter's normal colors; otherwise the white-background variant is
     * used. In both cases the navigation bar is white with dark icons and the window fits system
     * windows again.
     */
    private void normalTint() {

        AppThemeTinter tinter = MobileLocalNews.getAppThemeTinter();

        if(tinter.isInverted()) {
            tinter.tintActivity(this, toolbar);
            tinter.tintAppBar(appbarLayout, tabLayout);
        } else {
            tinter.tintActivityWithWhiteBackground(this, toolbar);
            tinter.tintAppBarWithWhiteBackground(appbarLayout, tabLayout);
        }

        getWindow().setNavigationBarColor( Color.WHITE );

        WindowCompat.setDecorFitsSystemWindows(getWindow(),true);
        WindowInsetsControllerCompat controllerCompat =
                                        new WindowInsetsControllerCompat(getWindow(),
                                                            getWindow().getDecorView());
        controllerCompat.setAppearanceLightNavigationBars(true);
        controllerCompat.setAppearanceLightNavigationBars(true);
        setDarkMode(false);
    }

    /**
     * Sets a fixed dark toolbar color, the dark background color resource for tabs, the status bar
     * and the navigation bar, and white text and menu icons; on Android Q and later, the system's
     * navigation bar contrast scrim is turned off.
     */
    private void darkTint() {
        int color = getResources().getColor(R.color.DarkBackgroundColor);
        AppThemeTinter.colorizeToolbar(toolbar, new ColorDrawable(-0xececed), Color.WHITE, Color.WHITE, this);
        AppThemeTinter.colorizeTabLayout(tabLayout, new ColorDrawable(color), getResources().getColor(R.color.DarkStatusBarUnselectedColor), Color.WHITE, Color.WHITE);
        AppThemeTinter.colorizeStatusBar(color, true, false, this);
        getWindow().setNavigationBarColor(color);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        AppThemeTinter.colorizeMenu(toolbar.getMenu(), Color.WHITE);
        setDarkMode(true);
    }

    //  video activity passthroughs
    @Override
    public void previous() {
        Optional<Fragment> vsfMaybe = getVisibleFragment();
        Fragment vsf;
        if(vsfMaybe.isPresent() && vsfMaybe.get().getClass()==VideoStreamFragment.class) {
            vsf = vsfMaybe.get();
            ((VideoStreamFragment) vsf).previous();
        }
    }

    @Override
    public void next() {
        Optional<Fragment> vsfMaybe = getVisibleFragment();
        Fragment vsf;
        if(vsfMaybe.isPresent() && vsfMaybe.get().getClass()==VideoStreamFragment.class) {
            vsf = vsfMaybe.get();
            ((VideoStreamFragment) vsf).next();
        }
    }

    @Override
    public void returnToStream(String subcat) {
        Optional<Fragment> vsfMaybe = getVisibleFragment();
        Fragment vsf;
        if(vsfMaybe.isPresent() && vsfMaybe.get().getClass()==VideoStreamFragment.class) {
            vsf = vsfMaybe.get();
            ((VideoStreamFragment) vsf).returnToStream(subcat);
        }
    }

    /**
     * Unlike the passthroughs above, this uses instanceof, so subclasses count. A
     * MixedStreamFragment asks the fullscreen manager about its subcategory id. Anything else, or
     * no visible fragment, gives false.
     */
    @Override
    public boolean getAutoPlay() {
        Optional<Fragment> vsfMaybe = getVisibleFragment();
        if(vsfMaybe.isPresent()) {
            if (vsfMaybe.get() instanceof VideoStreamFragment) {
                return ((VideoStreamFragment) vsfMaybe.get()).getAutoPlay();
            } else if(vsfMaybe.get() instanceof MixedStreamFragment && fullscreenManager!=null) {
                return fullscreenManager.canAutoPlay(((MixedStreamFragment) vsfMaybe.get()).getSubcategoryId());
            }
        }
        return false;
    }

    /**
     * Returns null, so no poster bitmap is supplied from here; the loading view below is null for
     * the same reason.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }
}
