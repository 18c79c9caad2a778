package com.melvonix.android.vidi.offer

import com.melvonix.android.vidi.data.model.Offer

/**
 * Listener for user interaction with Offer list items.
 */
interface OffersListListener {

    /**
     * Respond to an Offer item having been tapped by the user.
     *
     * @param offer The tapped Offer instance.
     */
    fun onOfferClick(offer: Offer)

    /**
     * Respond to an Offer having been selected.
     *
     * The default implementation is no-op.
     *
     * @param offer The selected Offer instance.
     */
    fun onOfferSelected(offer: Offer) { /* no-op*/ }

    /**
     * Respond to an Offer item having been moved from one position to another.
     *
     * The default implementation is no-op.
     *
     * @param offer The moved Offer instance.
     * @param prevIndex The position it was in previously.
     * @param nextIndex The position it has been moved to.
     */
    fun onOfferMoved(offer: Offer, prevIndex: Int, nextIndex: Int) { /* no-op */ }

    /**
     * Respond to an Offer item having been swiped by the user.
     *
     * The default implementation is no-op.
     *
     * @param offer The swiped Offer instance.
     */
    fun onOfferSwiped(offer: Offer) { /* no-op */ }

}
