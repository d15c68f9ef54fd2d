/*
 * Callback interface with one method, signalling that a refresh can run.
 */
package com.lorrizo.hurdlex.main;

public interface HomeRefreshListener {
    void onReadyToRefresh();
}
