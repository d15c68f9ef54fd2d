/*
 * Groups items under one titled sub menu: the constructor creates the SubMenu on the parent's
 * Menu, and each add forwards to the parent with that SubMenu as target.
 */
package com.lorrizo.hurdlex.drawer;

import android.view.MenuItem;
import android.view.SubMenu;

import java.util.List;

public class SimpleSubMenu {
    private SimpleMenu parent;
    private String subMenuTitle;
    private SubMenu subMenu;

    public SimpleSubMenu(SimpleMenu parent, String subMenuTitle) {
        this.parent = parent;
        this.subMenuTitle = subMenuTitle;
        // Requires the parent to already hold its Menu; each instance adds a new sub menu.
        this.subMenu = parent.getMenu().addSubMenu(subMenuTitle);
    }

    public MenuItem add(String title, int icon, List<NavItem> navItems) {
        return this.parent.add(this.subMenu, title, icon, navItems);
    }

    public MenuItem add(String title, int icon, List<NavItem> navItems, boolean makeItemCheckable) {
        return this.parent.add(this.subMenu, title, icon, navItems, makeItemCheckable);
    }

    public String getSubMenuTitle() {
        return subMenuTitle;
    }
}
