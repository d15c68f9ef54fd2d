package com.lorrizo.hurdlex.util

import android.content.Context
import android.view.Menu
import android.view.MenuInflater

/**
 * Options-menu items for switching how a screen lays out its items. No screen of the app offers a
 * choice of layout, so there are no items to add.
 */
class ViewModeUtils(context: Context?, screen: Class<*>) {

    fun inflateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }
}
