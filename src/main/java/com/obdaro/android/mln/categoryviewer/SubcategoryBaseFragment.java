/*
 * Base for fragments that show one subcategory of a category. createArguments resolves an MlnUri
 * to category and subcategory ids and packs them into a Bundle. onCreate reads the ids back from
 * saved state or arguments, and onSaveInstanceState writes them again. Resume and pause flip a
 * visibility flag. While the fragment is visible inside a ViewCategoryActivity, it registers
 * itself as that activity's visible fragment and, if both ids are known, records the subcategory's
 * last-access time.
 */
package com.obdaro.android.mln.categoryviewer;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;

import timber.log.Timber;

public abstract class SubcategoryBaseFragment extends Fragment {
    public static final String TAG = SubcategoryBaseFragment.class.getSimpleName();

    /**
     * These Bundle keys are shared by the arguments and the saved state, and are prefixed with the
     * canonical class name.
     */
    public static final String CAT_ID_KEY = SubcategoryBaseFragment.class.getCanonicalName() + ".CAT_ID";
    public static final String SUBCAT_ID_KEY = SubcategoryBaseFragment.class.getCanonicalName() + ".SUBCAT_ID";

    private String mCategoryId;
    private String mSubcategoryId;
    /**
     * True only when onCreate found both ids; it gates the last-accessed update.
     */
    private boolean mIsConfigured = false;
    /**
     * True between onResume and onPause.
     */
    private boolean mIsVisible = false;

    public static Bundle createArguments(MlnUri mlnUri){

        // Takes the first category that matches the uri's category filter, and throws
        // IllegalArgumentException if none matches.
        final Category cat = FluentIterable.from(MobileLocalNews.getContentRetriever().getCategories())
                .firstMatch(RxDataUtils.filterAsPredicate(mlnUri.getCategoryFilter())).orNull();
        if (cat == null){
            throw new IllegalArgumentException("Unable to find category from mln uri " + mlnUri.asStringUrl());
        }
        // The subcategory is searched for only within the matched category.
        final Subcategory subcat = FluentIterable.from(cat.getSubcategories())
                .firstMatch(RxDataUtils.filterAsPredicate(mlnUri.getSubcategoryFilter())).orNull();
        if (subcat == null){
            throw new IllegalArgumentException("Unable to find subcategory from mln uri " + mlnUri.asStringUrl());
        }

        final Bundle bundle = new Bundle();
        bundle.putString(CAT_ID_KEY, cat.getId());
        bundle.putString(SUBCAT_ID_KEY, subcat.getId());

        return bundle;
    }

    abstract protected SubcategoryType getSubcatType();

    protected String getCategoryId(){
        return mCategoryId;
    }

    protected String getSubcategoryId(){
        return mSubcategoryId;
    }

    protected boolean isVisibleToUser(){
        return mIsVisible;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty saved bundle is treated like no saved state, so the ids come from the
        // arguments.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mCategoryId = savedInstanceState.getString(CAT_ID_KEY);
            mSubcategoryId = savedInstanceState.getString(SUBCAT_ID_KEY);
        } else {
            final Bundle arguments = getArguments();
            // A fragment created without arguments fails here with NullPointerException.
            Preconditions.checkNotNull(arguments, "You must create this fragment with arguments");
            mCategoryId = arguments.getString(CAT_ID_KEY);
            mSubcategoryId = arguments.getString(SUBCAT_ID_KEY);
        }

        if (mCategoryId != null && mSubcategoryId != null) {
            mIsConfigured = true;
        } else {
            mIsConfigured = false;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Acts only if onResume has already set the flag.
        if (mIsVisible) {
            refreshVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;
        refreshVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After pause, refreshVisibility does nothing, since it acts only while the flag is true.
        mIsVisible = false;
        refreshVisibility();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(CAT_ID_KEY, mCategoryId);
        outState.putString(SUBCAT_ID_KEY, mSubcategoryId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Protected so subclasses can extend it. Stores the clock's current instant as the
     * subcategory's last-access time in shared preferences, and throws NullPointerException if the
     * fragment is detached from its activity.
     */
    protected void contentBecomesVisible(){
        Timber.d("contentBecomesVisible " +mCategoryId + " : " + mSubcategoryId + " -> " + mIsVisible);
        final SharedPreferences sp =
                MobileLocalNews.getSharedPreferences(
                        Preconditions.checkNotNull(getActivity(), TAG + "is visible without being connected to an Activity"));
        Persistence.setContentLastAccessed(sp, getSubcategoryId(), MobileLocalNews.getClock().instant());
    }

    private void refreshVisibility(){
        final FragmentActivity parent = getActivity();
        // Hosts other than ViewCategoryActivity get no visible-fragment registration and no access
        // stamp.
        if ( parent instanceof ViewCategoryActivity ){
            if (mIsVisible){
                ((ViewCategoryActivity) parent).setVisibleFragment(this);
                if (mIsConfigured){
                    contentBecomesVisible();
                }
            }
        }
    }
}
