/*
 * Unpacks the montage selection from its arguments and hosts a MontagesPlayerFragment that plays
 * it. newInstance packs the UUIDs as strings and the position and ids as Serializable values,
 * skipping any that are null. onCreate reads them back: a missing position becomes 0, while
 * missing ids stay null. onViewCreated then builds the player from the UUID list and position and,
 * on a fresh start only, swaps it into routingContainer through the host activity's fragment
 * manager. These argument keys are separate from MontageActivity's extra keys, even where they
 * carry the same value.
 */
package com.melvonix.android.vidi.montage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R
import kotlinx.android.synthetic.main.fragment_base_routing.*
import java.util.UUID

/**
 * Routing fragment for Montage package. This is a base fragment that is set in the MontageActivity.
 * It decides which Montages are shown based on the arguments passed.
 */
class MontageRoutingFragment: BaseFragment() {

    private var montageUuids: ArrayList<UUID> = ArrayList()
    /**
     * Not nullable, unlike the activity's copy, because onCreate falls back to 0 when no position
     * was passed.
     */
    private var montagePosition: Int = 0
    private var locationId: Int? = null
    private var offerId: Int? = null
    private var categoryId: Int? = null

    companion object {
        private val ARG_MONTAGE_UUIDS = "Montage.uuids"
        private val ARG_MONTAGE_POSITION = "Montage.currentPosition"

        private val ARG_BELONGS_TO_LOCATION_ID = "Montage.locationId"
        private val ARG_BELONGS_TO_OFFER_ID = "Montage.offerId"
        private val ARG_BELONGS_TO_CATEGORY_ID = "Montage.categoryId"

        fun newInstance(montageUuids: ArrayList<UUID>, montagePosition: Int? = null,
                        locationId: Int? = null, offerId: Int? = null, categoryId: Int? = null): MontageRoutingFragment {
            val fragment = MontageRoutingFragment()

            val args = Bundle()
            args.putStringArrayList(ARG_MONTAGE_UUIDS, ArrayList(montageUuids.map { it.toString() }))

            if (montagePosition != null) {
                args.putSerializable(ARG_MONTAGE_POSITION, montagePosition)
            }

            if (locationId != null) {
                args.putSerializable(ARG_BELONGS_TO_LOCATION_ID, locationId)
            }

            if (offerId != null) {
                args.putSerializable(ARG_BELONGS_TO_OFFER_ID, offerId)
            }

            if (categoryId != null) {
                args.putSerializable(ARG_BELONGS_TO_CATEGORY_ID, categoryId)
            }

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments Bundle or UUID list leaves montageUuids empty, and a malformed
        // string makes UUID.fromString throw.
        arguments?.getStringArrayList(ARG_MONTAGE_UUIDS)?.let {
            montageUuids.addAll(it.map { UUID.fromString(it) })
        }

        // The as? cast yields null for anything that is not an Int, so a wrong type falls back to
        // 0 just like a missing key.
        montagePosition = arguments?.getSerializable(ARG_MONTAGE_POSITION) as? Int ?: 0
        locationId = arguments?.getSerializable(ARG_BELONGS_TO_LOCATION_ID) as? Int
        offerId = arguments?.getSerializable(ARG_BELONGS_TO_OFFER_ID) as? Int
        categoryId = arguments?.getSerializable(ARG_BELONGS_TO_CATEGORY_ID) as? Int
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // add the fragment to the view
        val fragment = MontagesPlayerFragment.newInstance(montageUuids, montagePosition)

        // Skipped on restore because the manager re-adds the player fragment itself, and adding it
        // again would replace the restored one.
        if (savedInstanceState == null) {
            // Uses the activity's manager and looks up routingContainer on the activity, so
            // nothing is added if the fragment is no longer attached.
            activity?.let {
                it.supportFragmentManager
                        .beginTransaction()
                        .replace(it.routingContainer.id, fragment, fragment::class.java.simpleName)
                        .commit()
            }
        }
    }

}
