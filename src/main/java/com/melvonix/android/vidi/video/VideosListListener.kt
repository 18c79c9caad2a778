/*
 * Lets the video grid's adapter report a tapped video and its position.
 */
package com.melvonix.android.vidi.video

import com.melvonix.android.vidi.data.model.Video

interface VideosListListener {

    fun onVideoClick(video: Video, position: Int)

}
