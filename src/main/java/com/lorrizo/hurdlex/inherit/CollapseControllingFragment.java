package com.lorrizo.hurdlex.inherit;

/**
 * Fragments may implement this interface to control collapsing of the toolbar.
 */
public interface CollapseControllingFragment {

    /**
     * Return whether or not this fragment supports collapsing.
     */
    boolean supportsCollapse();

    /**
     * Return whether or not this fragment has dynamic toolbar elevation enabled.
     */
    boolean dynamicToolbarElevation();
}
