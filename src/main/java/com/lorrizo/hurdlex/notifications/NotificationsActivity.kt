package com.lorrizo.hurdlex.notifications

import com.lorrizo.hurdlex.inherit.FragmentHostActivity

/**
 * Hosts NotificationsFragment under a toolbar that carries its title and menu.
 */
class NotificationsActivity : FragmentHostActivity() {
    override fun createFragment() = NotificationsFragment()
}
