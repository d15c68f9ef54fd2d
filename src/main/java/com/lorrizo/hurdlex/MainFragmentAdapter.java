/*
 * Supplies MainActivity's pager with a new fragment for each tab position and reports five
 * positions, so the pager only asks for positions 0 through 4.
 */
package com.lorrizo.hurdlex;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrizo.hurdlex.main.HomeFragment;
import com.lorrizo.hurdlex.tools.ToolsFragment;
import com.lorrizo.hurdlex.tools.submit.SubmitFragment;
import com.priteza.unlimited.profile.CreatePostFragment;
import com.priteza.unlimited.providers.youtube.VideoCategoryFragment;

/**
 * The five tabs of MainActivity, in the order of its tab icons: home, videos, new post, submit and
 * the tools menu.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    public MainFragmentAdapter(FragmentManager fm, Context context) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the tab on screen reaches the resumed
        // state; the other tabs that are kept stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new VideoCategoryFragment();
            case 2:
                return new CreatePostFragment();
            case 3:
                return new SubmitFragment();
            // Position 4, and any position past 3, gets the tools menu, so a sixth tab would need
            // a new case as well as a larger getCount.
            default:
                return new ToolsFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
