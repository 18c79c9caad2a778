/*
 * Drives a horizontal list of montage cells followed by one trailing cell that shows either a
 * progress bar or an end-of-list card. The adapter holds the montage list and a loading flag,
 * which updateDataSet replaces together before rebinding every cell. The item count and view type
 * reserve the position just past the last montage for the trailing cell. Montage cells show a
 * thumbnail, up to three contributor avatars with a "+N" overflow count, the location name, a
 * ticket icon and optional debug text. Clicks go to the shared listener, with the montage and its
 * position or as an empty-state click.
 */
package com.melvonix.android.vidi.montage

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.extension.distanceFrom
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.extension.getUserProfileByTouristlyId
import com.melvonix.android.vidi.data.model.Montage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng

import de.hdodenhof.circleimageview.CircleImageView

/**
 * cellWidth and cellHeight are truncated with toInt and applied to every cell; latLng is the
 * reference point for the debug distance.
 */
open class MontagesRecyclerViewAdapter(private val cellWidth: Double,
                                       private val cellHeight: Double,
                                       private val latLng: LatLng,
                                       protected val listener: MontageListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 and no trailing cell is shown until data arrives.
     */
    private var montages: List<Montage> = kotlin.collections.ArrayList()
    /**
     * Starts true, so the first trailing cell shows the progress bar rather than the end card.
     */
    private var isLoading = true

    private enum class ViewType(val rawValue: Int) {
        MONTAGE_ITEM(0),
        MONTAGE_END(1)
    }

    /**
     * Only the position equal to montages.size is the trailing cell; with 4 montages, positions 0
     * to 3 are montage cells and position 4 is the end cell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position != montages.size) ViewType.MONTAGE_ITEM.rawValue else ViewType.MONTAGE_END.rawValue
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null

        // Both view types get the same fixed size, so the trailing cell lines up with the montage
        // cells.
        val layoutParams = LinearLayout.LayoutParams(cellWidth.toInt(), cellHeight.toInt())

        if (viewType == ViewType.MONTAGE_ITEM.rawValue) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_montage, parent, false)
            view.layoutParams = layoutParams
            viewHolder = MontageViewHolder(view, latLng, listener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_montage_ended, parent, false)
            view.layoutParams = layoutParams
            viewHolder = MontageEndViewHolder(view, listener)
        }

        return viewHolder
    }

    /**
     * Montage holders are created only for positions below montages.size, so the index lookup
     * stays within the list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MontageViewHolder) {
            val montage = montages[position]
            holder.updateData(montage)

        } else if (holder is MontageEndViewHolder) {
            holder.updateData(isLoading)
        }
    }

    /**
     * An empty list shows nothing, not even the spinner or end card; otherwise one extra slot is
     * added, so 4 montages give a count of 5.
     */
    override fun getItemCount(): Int {
        return if (this.montages.isEmpty()) {
            0
        } else {
            this.montages.size + 1
        }
    }

    fun updateDataSet(montages: List<Montage>, isLoading: Boolean) {
        this.montages = montages
        this.isLoading = isLoading
        this.notifyDataSetChanged()
    }

    /**
     * Rebinds all cells with unchanged data, so updateData reloads thumbnails and avatars, for
     * example after profiles become available.
     */
    fun updateMontageThumbnails() {
        this.notifyDataSetChanged()
    }

    // MONTAGE CELL VIEW HOLDER //
    open class MontageViewHolder(itemView: View,
                                 val latLng: LatLng,
                                 listener: MontageListListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by updateData and read by the click handler, so a cell must be bound before it can
         * be clicked.
         */
        private lateinit var montage: Montage
        /**
         * The slots follow the order of the distinct user ids: slot 0 gets the first contributor,
         * and so on.
         */
        private val avatarImageViewList: List<CircleImageView> = arrayListOf<CircleImageView>(
                itemView.findViewById(R.id.firstAvatarImageView),
                itemView.findViewById(R.id.secondAvatarImageView),
                itemView.findViewById(R.id.thirdAvatarImageView)
        )

        /**
         * The listener is captured once, but montage and adapterPosition are read at click time,
         * so a recycled cell reports its current binding.
         */
        init {
            itemView.setOnClickListener({
                listener.onMontageClick(montage, adapterPosition)
            })
        }

        fun updateData(montage: Montage) {
            this.montage = montage
            // distinct keeps the order of first appearance and at most one null; ids [a, b, a,
            // null, c] become [a, b, null, c].
            val touristlyUserIds = montage.videos.map { it.userId }.distinct()
            // An out-of-range lastPlayedPosition falls back to the first video; with no videos,
            // video is null and the cell's views are left as they were.
            val video = if (montage.lastPlayedPosition < montage.videos.size) montage.videos[montage.lastPlayedPosition] else montage.videos.firstOrNull()

            if (video != null) {
                val installation: Installation = Installation.current(itemView.context)
                val showDebugInfo = installation.getShowDebugInfo(itemView.context)

                if (showDebugInfo) {
                    val debugViewGroup: LinearLayout = itemView.findViewById(R.id.debugViewGroup)
                    debugViewGroup.visibility = View.VISIBLE

                    val videoCountTextView: TextView = itemView.findViewById(R.id.debugVideoCountTextView)
                    videoCountTextView.text = montage.videos.size.toString()

                    val debugVideoIdsTextView: TextView = itemView.findViewById(R.id.debugVideoIdsTextView)
                    debugVideoIdsTextView.text = montage.videos.map { it.id }.toString()

                    val debugLocationIdsTextView: TextView = itemView.findViewById(R.id.debugLocationIdsTextView)
                    debugLocationIdsTextView.text = montage.videos.map { it.locationId }.distinct().toString()

                    // The distance is treated as metres; 2345 becomes 2.345 and is shown as "2.35
                    // km", formatted in the default locale.
                    val distanceInKm = video.distanceFrom(latLng) / 1000
                    val debugDistanceTextView: TextView = itemView.findViewById(R.id.debugDistanceTextView)
                    debugDistanceTextView.text = "${String.format("%.2f", distanceInKm)} km"

                }

                val requestOptions = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()

                // load thumbnail
                val thumbnail = video.thumbnail
                Glide.with(itemView.context).load(thumbnail?.url).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.thumbnailImageView))

                // hide all avatars first.
                avatarImageViewList.forEach { it.visibility = View.GONE }

                // A null id still uses up a slot, which stays hidden; ids [a, null, c] make slots
                // 0 and 2 visible and leave slot 1 gone.
                touristlyUserIds.take(3).forEachIndexed { i, touristlyUserId ->
                    if (touristlyUserId != null) {
                        avatarImageViewList[i].visibility = View.VISIBLE

                        // A user not found by the controller gives a null URL and takes the
                        // placeholder branch.
                        val user = UserProfileDataController.getUserProfileByTouristlyId(touristlyUserId)
                        val profileImageUrl = user?.profilePicture
                        // With no profile picture, no image request is made for this avatar; it
                        // shows the placeholder instead of the previous binding's image.
                        if (!profileImageUrl.isNullOrBlank()) {
                            val userRequestOptions = RequestOptions()
                                    .placeholder(R.drawable.ic_profile_placeholder)
                                    .error(R.drawable.ic_profile_placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .centerCrop()
                            Glide.with(itemView.context).load(profileImageUrl).apply(userRequestOptions).into(avatarImageViewList[i])
                        } else {
                            // Clearing cancels any pending request on this recycled view, so an
                            // earlier load cannot replace the placeholder afterwards.
                            Glide.with(itemView.context).clear(avatarImageViewList[i])
                            avatarImageViewList[i].setImageResource(R.drawable.ic_profile_placeholder)
                        }
                    }
                }

                // The count includes a null id if there is one; 5 distinct ids show " + 2".
                if (touristlyUserIds.size > 3) {
                    val userSizeTextView: TextView = itemView.findViewById(R.id.userSizeTextView)
                    userSizeTextView.text = " + ${touristlyUserIds.size - 3}"

                    itemView.findViewById<TextView>(R.id.userSizeTextView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.userSizeTextView).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.nameTextView).text = video.location?.name
                // The ticket icon appears only when the video's offers list is non-null and not
                // empty.
                itemView.findViewById<ImageView>(R.id.ticketImageView).visibility = if (video.offers.isNullOrEmpty()) View.GONE else View.VISIBLE

            }
        }
    }


    // MONTAGE ENDED CELL VIEW HOLDER //
    open class MontageEndViewHolder(itemView: View, listener: MontageListListener) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener({
                listener.onMontageEmptyStateClick()
            })
        }

        /**
         * Exactly one of the end card and the progress bar is visible: the spinner while loading,
         * the card once loading is done.
         */
        fun updateData(isLoading: Boolean) {
            if (isLoading) {
                itemView.findViewById<CardView>(R.id.endMontageCardView).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CardView>(R.id.endMontageCardView).visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
    }
}
