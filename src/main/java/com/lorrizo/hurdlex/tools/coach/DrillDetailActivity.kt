package com.lorrizo.hurdlex.tools.coach

import com.lorrizo.hurdlex.inherit.FragmentHostActivity

/**
 * Shows one drill: hosts DrillDetailFragment with the "drillid" extra as its argument.
 */
class DrillDetailActivity : FragmentHostActivity() {
    override fun createFragment() = DrillDetailFragment()
}
