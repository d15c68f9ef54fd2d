package com.priteza.unlimited.profile

import com.lorrizo.hurdlex.inherit.FragmentHostActivity

/**
 * Hosts FollowersFragment, handing on the "profile_id" and "type" extras as its arguments.
 */
class FollowersActivity : FragmentHostActivity() {
    override fun createFragment() = FollowersFragment()
}
