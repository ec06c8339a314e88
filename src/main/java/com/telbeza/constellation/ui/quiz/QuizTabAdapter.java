/*
 * Keeps the pager's fragments in a list; addFragment appends one, and getItem and getCount read
 * that list by position.
 */
package com.telbeza.constellation.ui.quiz;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the quiz setup pager, in the order they were added.
 */
public class QuizTabAdapter extends FragmentPagerAdapter {
    /**
     * Positions index this list directly, so every page must be added before the pager reads it.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public QuizTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
