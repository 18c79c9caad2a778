/*
 * Shows a list of montages as swipeable pages, resolved from UUIDs and optional location, offer
 * and category ids passed as fragment arguments. newInstance packs those values into a Bundle, and
 * onCreate unpacks them and looks each one up through the data controllers. onViewCreated then
 * attaches the pager adapter and opens the requested page. The adapter's pages call back through
 * PlaylistListener to move between montages and to toggle favourites. Favourites live in an
 * in-memory id list, loaded once in onCreate and written back in full to the installation on every
 * toggle.
 */
package com.melvonix.android.vidi.montage

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.performHapticContextClick
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.LocationDataController
import com.melvonix.android.vidi.data.controller.MontageDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.extension.getFavouritedVideoIds
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.Offer
import com.melvonix.android.vidi.data.model.Video
import org.json.JSONArray
import java.util.UUID

class MontagesPlayerFragment : BaseFragment(), PlaylistListener {
    private lateinit var montagesAdapter: MontagesViewPagerAdapter
    /**
     * Null means no starting page was requested, so the pager opens on the first item.
     */
    private var montagePosition: Int? = null
    private var location: Location? = null
    private var offer: Offer? = null
    private var category: CategoryVidi? = null

    private val montages = ArrayList<Montage>()
    /**
     * Mirrors the installation's stored favourites; toggling keeps it free of duplicates, because
     * an id is added only when it is absent.
     */
    private val favouriteVideoIds = ArrayList<Int>()

    companion object {
        private const val ARG_MONTAGE_UUIDS = "Montage.uuids"
        private const val ARG_MONTAGE_POSITION = "Montage.currentPosition"
        private const val ARG_BELONGS_TO_LOCATION_ID = "Montage.locationId"
        private const val ARG_BELONGS_TO_OFFER_ID = "Montage.offerId"
        private const val ARG_BELONGS_TO_CATEGORY_ID = "Montage.categoryId"

        fun newInstance(montageUuids: ArrayList<UUID>,
                        montagePosition: Int? = null,
                        locationId: Int? = null,
                        offerId: Int? = null,
                        categoryId: Int? = null) : MontagesPlayerFragment {
            val fragment = MontagesPlayerFragment()

            val args = Bundle()

            // Bundle has no UUID list type, so the ids travel as strings and onCreate parses them
            // back with UUID.fromString.
            val montageIDs = arrayListOf<String>()
            montageIDs.addAll(montageUuids.map { it.toString() })
            args.putStringArrayList(ARG_MONTAGE_UUIDS, montageIDs)
            // putSerializable accepts null, so a missing optional id is stored as null and read
            // back as null by the as? Int casts in onCreate.
            args.putSerializable(ARG_MONTAGE_POSITION, montagePosition)
            args.putSerializable(ARG_BELONGS_TO_LOCATION_ID, locationId)
            args.putSerializable(ARG_BELONGS_TO_OFFER_ID, offerId)
            args.putSerializable(ARG_BELONGS_TO_CATEGORY_ID, categoryId)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every lookup runs only when its argument is present; a missing argument leaves the field
        // null, or the montage list empty.
        arguments?.getStringArrayList(ARG_MONTAGE_UUIDS)?.let { ids ->
            montages.addAll(MontageDataController.getMontages(ids.map { id ->
                UUID.fromString(id)
            }))
        }
        (arguments?.getSerializable(ARG_MONTAGE_POSITION) as? Int)?.let { position ->
            montagePosition = position
        }
        (arguments?.getSerializable(ARG_BELONGS_TO_LOCATION_ID) as? Int)?.let { locationId ->
            location = LocationDataController.getLocationById(locationId)
        }
        (arguments?.getSerializable(ARG_BELONGS_TO_OFFER_ID) as? Int)?.let { offerId ->
            offer = OfferDataController.getOfferById(offerId)
        }
        (arguments?.getSerializable(ARG_BELONGS_TO_CATEGORY_ID) as? Int)?.let { categoryId ->
            category = CategoryVidiDataController.getCategoryVidiById(categoryId)
        }

        // Throws if the fragment is not attached, so this must stay inside a lifecycle callback
        // that runs after attachment.
        val context = this.context!!

        val installation = Installation.current(context)

        favouriteVideoIds.addAll(installation.getFavouritedVideoIds(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_montage_list_viewpager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Set up the ViewPager and its adapter */
        montagesAdapter = MontagesViewPagerAdapter(this.childFragmentManager, this)
        // A freshly built adapter reports zero pages, so the resolved montages are handed to it
        // before the pager is wired up.
        if (montagesAdapter.count == 0) {
            updateDataSet()
        }
        requireView().findViewById<ViewPager>(R.id.montagesViewPager).adapter = montagesAdapter
        // Keeps three pages on each side of the current one alive, so nearby montages are not torn
        // down while swiping.
        requireView().findViewById<ViewPager>(R.id.montagesViewPager).offscreenPageLimit = 3
        // The adapter is also registered as the page-change listener, so it learns which page
        // becomes current.
        requireView().findViewById<ViewPager>(R.id.montagesViewPager).addOnPageChangeListener(montagesAdapter)

        /**
         * Set the ViewPager to this given position. */
        requireView().findViewById<ViewPager>(R.id.montagesViewPager).setCurrentItem(montagePosition ?: 0, false)
    }

    override fun onMontagePrevious(montage: Montage) {
        with (requireView().findViewById<ViewPager>(R.id.montagesViewPager)) {
            // Clamps at the first page instead of going below zero.
            if (currentItem > 0)
                setCurrentItem(currentItem - 1)
            else
                setCurrentItem(0)
        }
    }

    override fun onMontageNext(montage: Montage) {
        with(requireView().findViewById<ViewPager>(R.id.montagesViewPager)) {
            // Advances one page, for example from 2 to 3 when there are 5 pages; on the last page
            // (index 4) the host activity is finished instead.
            if (currentItem < montagesAdapter.count - 1)
                setCurrentItem(currentItem + 1)
            else
                activity?.finish()
        }
    }

    override fun toggleVideoFavourited(video: Video, view: View) {
        val context = context ?: return

        val videoIsFavourite = isVideoFavourited(video)

        // When the video is already a favourite it is removed, and when it is not it is added;
        // only adding gives haptic feedback.
        if (videoIsFavourite) {
            favouriteVideoIds.remove(video.id)
        }
        else {
            favouriteVideoIds.add(video.id)

            view.performHapticContextClick()
        }

        // The whole list is saved on each toggle, so removing 9 from [4, 9] stores [4] under
        // "favouriteVideoIds".
        Installation.current(context).put(context, "favouriteVideoIds", JSONArray(favouriteVideoIds))
    }

    override fun isVideoFavourited(video: Video): Boolean {
        return favouriteVideoIds.contains(video.id)
    }

    /**
     * Pass the montage list to the adapter and move to the saved position, if any
     */
    private fun updateDataSet() {
        montagesAdapter.updateDataSet(montages)

        // Jumps to the requested page once the adapter holds the data; nothing happens when no
        // position was passed.
        montagePosition?.let {
            requireView().findViewById<ViewPager>(R.id.montagesViewPager).setCurrentItem(it)
        }
    }
}
