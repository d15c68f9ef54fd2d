/*
 * Stores a Menu and a callback, then forwards each add overload to the inherited form, passing the
 * stored menu as the target.
 */
package com.lorrizo.hurdlex.drawer;

import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

public class SimpleMenu extends SimpleAbstractMenu {
    public SimpleMenu(Menu menu, MenuItemCallback callback) {
        this.menu = menu;
        this.callback = callback;
    }

    /**
     * Leaves menu and callback as the superclass initialises them.
     */
    public SimpleMenu() { }

    /* Overloaded methods */

    public MenuItem add(String title, int icon, List<NavItem> navItems) {
        return add(menu, title, icon, navItems);
    }

    public MenuItem add(String title, int icon, List<NavItem> navItems, boolean makeItemCheckable) {
        return add(menu, title, icon, navItems, makeItemCheckable);
    }
}
