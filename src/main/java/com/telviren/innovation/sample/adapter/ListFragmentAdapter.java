/*
 * Raw-typed concrete form of BaseFragmentStateAdapter that adds nothing and only passes its
 * activity and list up.
 */
package com.telviren.innovation.sample.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class ListFragmentAdapter extends BaseFragmentStateAdapter {

    public ListFragmentAdapter(@NonNull FragmentActivity activity, List fragments) {
        super(activity, fragments);
    }
}
