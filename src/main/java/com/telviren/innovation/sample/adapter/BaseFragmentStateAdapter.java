/*
 * ViewPager2 adapter backed by a caller-supplied list of ready-made fragments. The page count is
 * the list size, and page n returns the list's n-th fragment.
 */
package com.telviren.innovation.sample.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public abstract class BaseFragmentStateAdapter<T extends Fragment>
        extends FragmentStateAdapter {

    /**
     * Stored by reference, so later changes to the caller's list change what the pager sees.
     */
    protected List<T> fragments;

    public BaseFragmentStateAdapter(@NonNull FragmentActivity activity, List<T> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public T createFragment(int position) {
        return fragments.get(position);
    }
}
