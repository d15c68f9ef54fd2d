/*
 * Single-method callback invoked when something is ready to refresh.
 */
package com.lorrizo.hurdlex.profile;

public interface ProfileRefreshListener {
    void onReadyToRefresh();
}
