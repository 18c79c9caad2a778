/*
 * Routing fragment that takes optional video and location ids as Serializable arguments. Once its
 * view exists, it places a VideosListFragment, filtered by the location id, into the activity's
 * routing container.
 */
package com.melvonix.android.vidi.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R

import kotlinx.android.synthetic.main.fragment_base_routing.*

class VideoRoutingFragment : BaseFragment() {

    private var videoId: Int? = null
    private var locationId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The safe cast gives null when the key is missing or holds something other than an
            // Int, so absent ids stay null.
            videoId = arguments!!.getSerializable(ARG_VIDEO_ID) as? Int
            locationId = arguments!!.getSerializable(ARG_LOCATION_ID) as? Int
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragment = VideosListFragment.newInstance(locationId = locationId)
        // Uses the activity's fragment manager and runs on every onViewCreated, so the list
        // fragment is replaced each time this view is recreated.
        activity?.let {
            it.supportFragmentManager
                    .beginTransaction()
                    .replace(it.routingContainer.id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }

    companion object {
        const val ARG_VIDEO_ID = "Video.id"
        const val ARG_LOCATION_ID = "Video.location.id"

        fun newInstance(videoId: Int? = null, locationId: Int? = null) = VideoRoutingFragment().apply {
            arguments = Bundle().apply {
                // A null id is stored as a null entry, which onCreate reads back as null.
                putSerializable(ARG_VIDEO_ID, videoId)
                putSerializable(ARG_LOCATION_ID, locationId)
            }
        }
    }
}
