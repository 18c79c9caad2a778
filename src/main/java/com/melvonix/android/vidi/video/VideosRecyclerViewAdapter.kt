/*
 * Shows videos as fixed-height cells, each with a Glide-loaded thumbnail and, when the
 * installation's debug setting is on, the video and location ids. The adapter keeps a read-only
 * list. updateDataSet either replaces it or appends a page to it, and prependVideo adds an item at
 * the front; each change ends in a notify call so RecyclerView rebinds. Clicks pass from the
 * holder to the listener with the bound video and its current adapter position.
 */
package com.melvonix.android.vidi.video

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.model.Video
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

class VideosRecyclerViewAdapter(
    private val cellHeight: Int,
    private val listener: VideosListListener
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each update assigns a new list rather than changing the stored one.
     */
    private var videos: List<Video> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellView =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_video, parent, false)
        // Every cell takes the height passed to the constructor, overriding the height in the
        // layout file; the layout params exist because inflate was given the parent with
        // attachToRoot false.
        cellView.layoutParams.height = cellHeight
        return VideoViewHolder(cellView, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position is in range because getItemCount reports this same list's size.
        val video = this.videos[position]

        when (holder) {
            is VideoViewHolder -> {
                holder.updateData(video)
            }
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    fun updateDataSet(isPaginated: Boolean, videos: List<Video>) {
        // With isPaginated true the page is appended, so 20 stored videos plus 10 loaded gives 30;
        // otherwise the list is replaced outright, as for a fresh first page.
        this.videos = if (isPaginated) this.videos.plus(videos) else videos
        notifyDataSetChanged()
    }

    /**
     * Puts the video at the top (index 0). The list is copied, so the
     * stored list is never changed in place.
     */
    fun prependVideo(video: Video) {
        val list = videos.toMutableList()
        list.add(0, video)
        videos = list.toList()
        // Only index 0 is announced, so existing cells shift down by one without a full rebind.
        notifyItemInserted(0)
    }

    class VideoViewHolder(itemView: View, listener: VideosListListener) :
            RecyclerView.ViewHolder(itemView) {
        /**
         * Set only in updateData, and the click listener reads it, so the cell must be bound
         * before a click can use it.
         */
        private lateinit var video: Video

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects later inserts such as
                // prependVideo rather than the position at bind time.
                listener.onVideoClick(this.video, adapterPosition)
            }
        }

        fun updateData(video: Video) {
            this.video = video

            val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
            // The thumbnail is nullable, so load receives null when a video has none; results are
            // disk-cached and center-cropped to fill the view.
            Glide.with(itemView.context)
                    .load(this.video.thumbnail?.url)
                    .apply(requestOptions)
                    .into(itemView.findViewById<ImageView>(R.id.thumbnailImageView))

            if (Installation.current(itemView.context).getShowDebugInfo(itemView.context)) {
                itemView.findViewById<LinearLayout>(R.id.debugViewGroup).visibility = View.VISIBLE

                itemView.findViewById<TextView>(R.id.debugVideoIdTextView).text = video.id.toString()
                itemView.findViewById<TextView>(R.id.debugLocationIdTextView).text =
                        video.locationId.toString()
            }
        }
    }
}
