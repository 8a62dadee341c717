/*
 * Serves a caller-supplied list of fragments to a view pager, one page per list entry in list
 * order. The list is held as passed, not copied, so the caller can change it and then notify the
 * adapter; getItemPosition makes the pager drop and rebuild its pages on that notification.
 */
package com.zalrilio.hotel.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container,int position){
        return super.instantiateItem(container,position);
    }

    // -2 (POSITION_NONE): pages are recreated whenever the data changes
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }
}
