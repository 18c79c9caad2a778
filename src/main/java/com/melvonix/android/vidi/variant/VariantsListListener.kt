/*
 * Callbacks from a variant list; implementers must handle clicks, while the selection, swipe and
 * move hooks default to doing nothing.
 */
package com.melvonix.android.vidi.variant

import com.melvonix.android.vidi.data.model.Variant

interface VariantsListListener {

    fun onVariantSelected(variant: Variant) {}

    fun onVariantClick(variant: Variant)

    fun onVariantSwiped(variant: Variant) {}

    fun onVariantMoved(variant: Variant, prevIndex: Int, nextIndex: Int) {}
}
