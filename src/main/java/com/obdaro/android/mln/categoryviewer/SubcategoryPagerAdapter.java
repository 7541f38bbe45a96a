/*
 * Backs the category viewer's pager with a snapshot of the subcategory list taken at construction.
 * Every position-based method indexes that same snapshot, so the page count, page titles, page
 * fragments and getSubcategory always agree.
 */
package com.obdaro.android.mln.categoryviewer;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obdaro.mlndata.content.Subcategory;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One category viewer page per subcategory, titled with the subcategory's name; each page is the
 * fragment {@link SubcategoryFragmentFactory} makes for the subcategory's type.
 */
public class SubcategoryPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final String mCategoryId;
    private final List<Subcategory> mSubcategories;

    public SubcategoryPagerAdapter(Context context, FragmentManager fragmentManager, String categoryId,
                                   List<Subcategory> subcategories) {
        // Only the page on screen is moved to the resumed state, and neighbouring pages the pager
        // keeps alive stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mCategoryId = categoryId;
        // Because the list is copied, later changes to the caller's list cannot change the page
        // count behind the pager's back, and Guava's copy throws on a null element.
        mSubcategories = ImmutableList.copyOf(subcategories);
    }

    @Override
    public Fragment getItem(int position) {
        return SubcategoryFragmentFactory.createSubcategoryView(mContext, mCategoryId, mSubcategories.get(position));
    }

    public Subcategory getSubcategory(int position) {
        return mSubcategories.get(position);
    }

    @Override
    public int getCount() {
        return mSubcategories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mSubcategories.get(position).getName();
    }
}
