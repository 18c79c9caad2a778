/*
 * Groups videos under a random UUID and keeps the last played position.
 */
package com.melvonix.android.vidi.data.model

import java.util.UUID

data class Montage(
    val videos: ArrayList<Video>,
    val uuid: UUID = UUID.randomUUID(),
    var lastPlayedPosition: Int = 0
)
