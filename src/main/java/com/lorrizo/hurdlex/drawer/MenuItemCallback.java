/*
 * Single callback taking a NavItem list, a position and a sub-menu flag.
 */
package com.lorrizo.hurdlex.drawer;

import java.util.List;

public interface MenuItemCallback {

    void menuItemClicked(List<NavItem> navItems, int position, boolean isSubMenu);
}
