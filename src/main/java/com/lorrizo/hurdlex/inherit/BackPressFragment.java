package com.lorrizo.hurdlex.inherit;

/**
 * Fragments may implement this interface when they want to handle back-button press internally.
 */
public interface BackPressFragment {

    /**
     * Return true if you have acted on it, or false to leave the event for any other fragments.
     */
    boolean handleBackPress();
}
