/*
 * Opens the montage screen in fullscreen and passes its launch data on to a
 * MontageRoutingFragment. Callers build the Intent with newLaunchIntent, which stores the UUID
 * list as strings and adds the position and the location, offer and category ids only when they
 * are non-null. onCreate reads the same keys back, turns the strings into UUIDs and leaves absent
 * numbers as null, then hands everything to MontageRoutingFragment.newInstance. The fragment goes
 * into contentContainer only on a fresh start, so a restored activity keeps the fragment that the
 * manager brings back.
 */
package com.melvonix.android.vidi.montage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.vidi.R
import kotlinx.android.synthetic.main.activity_montage.*
import java.util.UUID

class MontageActivity: BaseActivity() {

    /**
     * Filled once in onCreate from the launch extras, and stays empty if the Intent carries no
     * UUID list.
     */
    private var montageUuids: ArrayList<UUID> = ArrayList()
    private var montagePosition: Int? = null
    private var locationId: Int? = null
    private var offerId: Int? = null
    private var categoryId: Int? = null

    companion object {
        private val EXTRA_MONTAGE_UUIDS = "Montage.uuids"
        private val EXTRA_MONTAGE_POSITION = "Montage.position"

        private val EXTRA_BELONGS_TO_LOCATION_ID = "Montage.location.id"
        private val EXTRA_BELONGS_TO_OFFER_ID = "Montage.offer.id"
        private val EXTRA_BELONGS_TO_CATEGORY_ID = "Montage.category.id"

        val EXTRA_BELONGS_TO_MONTAGE_CURRENT_POSITION = "Montage.current.position"

        /**
         * Every argument except the UUID list is optional. A null is left out of the extras
         * instead of being stored, so onCreate can tell it apart from a real 0.
         */
        fun newLaunchIntent(context: Context, montageUuids: ArrayList<UUID>, montagePosition: Int? = null,
                            locationId: Int? = null, offerId: Int? = null, categoryId: Int? = null): Intent {
            val intent = Intent(context, MontageActivity::class.java)

            intent.action = Intent.ACTION_VIEW
            intent.putStringArrayListExtra(EXTRA_MONTAGE_UUIDS, ArrayList(montageUuids.map { it.toString() }))

            if (montagePosition != null) {
                intent.putExtra(EXTRA_MONTAGE_POSITION, montagePosition)
            }

            if (locationId != null) {
                intent.putExtra(EXTRA_BELONGS_TO_LOCATION_ID, locationId)
            }

            if (offerId != null) {
                intent.putExtra(EXTRA_BELONGS_TO_OFFER_ID, offerId)
            }

            if (categoryId != null) {
                intent.putExtra(EXTRA_BELONGS_TO_CATEGORY_ID, categoryId)
            }

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.setContentView(R.layout.activity_montage)

        if (intent.extras != null) {
            intent.extras.getStringArrayList(EXTRA_MONTAGE_UUIDS)?.let {
                // UUID.fromString throws IllegalArgumentException on a malformed string, which
                // would fail onCreate.
                montageUuids.addAll(it.map { UUID.fromString(it) })
            }

            // An omitted position or id arrives here as null, not as 0.
            montagePosition = intent.extras.get(EXTRA_MONTAGE_POSITION) as? Int
            locationId = intent.extras.get(EXTRA_BELONGS_TO_LOCATION_ID) as? Int
            offerId = intent.extras.get(EXTRA_BELONGS_TO_OFFER_ID) as? Int
            categoryId = intent.extras.get(EXTRA_BELONGS_TO_CATEGORY_ID) as? Int
        }

        // add the fragment to the view
        val fragment = MontageRoutingFragment.newInstance(montageUuids, montagePosition, locationId, offerId, categoryId)

        // After a restore, the fragment manager has already re-added its fragment, and replacing
        // it here would discard that state. The newly built fragment is then simply dropped.
        if (savedInstanceState == null) {
            this.supportFragmentManager
                    .beginTransaction()
                    .replace(this.contentContainer.id, fragment, fragment::class.java.simpleName)
                    .commit()
        }
    }

    override fun onBackPressed() {
        // The transition override must follow super.onBackPressed, which starts finishing the
        // activity, so that it applies to this exit.
        super.onBackPressed()

        // reverse the transition
        this.overridePendingTransition(R.anim.no_slide, R.anim.slide_out)
    }
}
