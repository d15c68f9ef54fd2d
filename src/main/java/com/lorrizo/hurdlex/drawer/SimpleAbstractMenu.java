package com.lorrizo.hurdlex.drawer;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds items to a menu and reports a click on one to the callback, with the item's nav items, its
 * index among the added items and whether it sits in a submenu.
 */
public abstract class SimpleAbstractMenu {
    protected Menu menu;
    protected MenuItemCallback callback;
    private final List<MenuItem> items = new ArrayList<>();

    public Menu getMenu() {
        return menu;
    }

    public MenuItem add(Menu menu, String title, int icon, List<NavItem> navItems) {
        return add(menu, title, icon, navItems, true);
    }

    public MenuItem add(Menu menu, String title, int icon, List<NavItem> navItems, boolean makeItemCheckable) {
        boolean isSubMenu = menu != this.menu;
        MenuItem item = menu.add(Menu.NONE, items.size(), Menu.NONE, title).setCheckable(makeItemCheckable);
        if (icon != 0) {
            item.setIcon(icon);
        }
        items.add(item);
        item.setOnMenuItemClickListener(clicked -> {
            callback.menuItemClicked(navItems, items.indexOf(clicked), isSubMenu);
            return true;
        });
        return item;
    }
}
