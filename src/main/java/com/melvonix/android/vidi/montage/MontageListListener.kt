package com.melvonix.android.vidi.montage

import com.melvonix.android.vidi.data.model.Montage

/**
 * Receives taps from the montage list: a selected item with its position, or the empty state.
 */
interface MontageListListener {
    /**
     * Called when user selects an montage.
     */
    fun onMontageClick(montage: Montage, montagePosition: Int)

    /**
     * Called when user taps on the empty state view.
     */
    fun onMontageEmptyStateClick()
}
