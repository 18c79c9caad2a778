/*
 * Routing container for picking a place to record at. It inflates the shared fragment_base_routing
 * layout and, on first creation only, puts a RecordLocationFragment into its routingContainer.
 */
package com.melvonix.android.vidi.video.recordlocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R

/**
 * Shows the place list in routingContainer; RecordLocationFragment sets the activity's result.
 */
class RecordLocationRoutingFragment : BaseFragment() {

    companion object {
        fun newInstance(): RecordLocationRoutingFragment {
            return RecordLocationRoutingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the fragment manager restores the list itself.
        if (savedInstanceState != null) return
        val fragment = RecordLocationFragment.newInstance()
        // The transaction uses the activity's fragment manager with the container id found in this
        // fragment's view. When no activity is attached, nothing is shown.
        activity?.let {
            it.supportFragmentManager.beginTransaction()
                    .replace(view.findViewById<FrameLayout>(R.id.routingContainer).id, fragment, fragment.javaClass.simpleName)
                    .commit()
        }
    }
}
