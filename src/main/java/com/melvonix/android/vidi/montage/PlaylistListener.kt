/*
 * Callbacks a montage detail page uses to move between montages and manage favourites; only
 * isVideoFavourited has no default body.
 */
package com.melvonix.android.vidi.montage

import android.view.View

import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.Video

interface PlaylistListener {
    fun onMontageNext(montage: Montage) {

    }

    fun onMontagePrevious(montage: Montage) {

    }

    fun toggleVideoFavourited(video: Video, view: View) {

    }

    fun isVideoFavourited(video: Video): Boolean
}
