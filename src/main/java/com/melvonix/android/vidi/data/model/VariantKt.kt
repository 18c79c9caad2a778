/*
 * Rebuilds a variant's Date set from its availableDates map, joining each key with each
 * zero-padded day and parsing the result as yyyy-MM-dd.
 */
@file:JvmName("VariantKt")

package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.extensions.toDate

fun Variant.updateAvailability() {
        availableDateSet.clear()
        val availableDatesSequence = availableDates.keys.asSequence()
            .map { availableDatesKey ->
                val availableDatesValues = availableDates[availableDatesKey] ?: emptyList()
                // Day "7" becomes "07"; a non-numeric day makes toInt throw.
                availableDatesValues.asSequence().mapNotNull {
                    "$availableDatesKey-${"%02d".format(it.toInt())}".toDate("yyyy-MM-dd")
                }
            }.flatten()

        availableDateSet.addAll(availableDatesSequence)
    }
