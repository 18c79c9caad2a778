package com.melvonix.android.vidi.ageband

import com.melvonix.android.vidi.data.model.AgeBand

/**
 * Listener for user interaction with age band rows. Every callback defaults to a no-op, so
 * implementers override only what they need.
 */
interface AgeBandsListListener {

    fun onAgeBandClick(ageBand: AgeBand) {}

    fun onAgeBandSelected(ageBand: AgeBand) {}

    fun onAgeBandMoved(ageBand: AgeBand, fromPosition: Int, toPosition: Int) {}

    fun onAgeBandSwiped(ageBand: AgeBand) {}

    fun onAgeBandQuantityUpdate(ageBand: AgeBand, quantity: Int) {}
}
