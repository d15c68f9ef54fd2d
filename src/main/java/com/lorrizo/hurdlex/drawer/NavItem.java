package com.lorrizo.hurdlex.drawer;

import androidx.fragment.app.Fragment;

/**
 * A menu entry's title, the fragment class that shows it and the data handed to that fragment.
 */
public class NavItem {
    private final String text;
    private final Class<? extends Fragment> fragment;
    private final String[] data;

    public NavItem(String text, Class<? extends Fragment> fragment, String[] data) {
        this.text = text;
        this.fragment = fragment;
        this.data = data;
    }

    public Class<? extends Fragment> getFragment() {
        return fragment;
    }
}
