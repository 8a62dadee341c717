package com.zalrilio.hotel.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.j;

import java.util.List;

public class FragmentListPagerAdapter extends j {

    private g fragmentManager;

    private List<Fragment> fragments;

    /**
     * The fragment list is kept by reference, so changes to it show up once the adapter's data is
     * reported as changed.
     */
    public FragmentListPagerAdapter(g fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }


    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public Fragment a(int i) {
        return fragments.get(i);
    }

    @Override
    public Object a(ViewGroup container,int position){
        return super.a(container,position);
    }

    // -2 (POSITION_NONE): pages are recreated whenever the data changes
    @Override
    public int a(Object object) {
        return -2;
    }
}
