/*
 * Shows the list of currencies and lets the user pick one for their profile. When the view is
 * created, the adapter is attached and filled from CurrencyDataController's cache. If that cache
 * is empty, the currencies are loaded from the server first. A tap on a row comes back through
 * CurrencyListListener to onCurrencyClick, which sends the changed shared user profile to the
 * server while a progress bar is shown. On success it resets the video and offer controllers and
 * moves the check mark; a failure at either step shows an error dialog.
 */
package com.melvonix.android.vidi.currency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.CurrencyDataController
import com.melvonix.android.vidi.data.controller.OfferDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.Currency

class CurrencyListFragment : BaseFragment(), CurrencyListListener {

    /**
     * Set in setupLayouts from onViewCreated, so updateLayouts and the click callback must only
     * run after the view exists.
     */
    private lateinit var currencyAdapter: CurrencyRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayouts()
    }

    override fun onStart() {
        super.onStart()
        // updates the title of the toolbar
        (activity as BaseActivity).supportActionBar?.setTitle(getString(R.string.fragment_settings_list_title_change_currency))
    }

    private fun setupLayouts() {
        currencyAdapter = CurrencyRecyclerViewAdapter(this)
        val currencyRecyclerView = requireView().findViewById<BaseRecyclerView>(R.id.currencyRecyclerView)
        currencyRecyclerView.adapter = currencyAdapter

        // The server is asked only when the cached list is empty; a non-empty cache is shown as it
        // stands.
        if (CurrencyDataController.getCurrencies().isNotEmpty()) {
            updateLayouts()
        } else {
            refreshFromServer()
        }
    }

    private fun updateLayouts() {
        // Rows are sorted by name, so names "Euro" and "Dollar" appear as Dollar, then Euro.
        // Without a profile the code is null and no row is checked.
        val currencies = CurrencyDataController.getCurrencies().sortedBy { it.name }
        val currencyCode = VidiAccountController.userProfile?.currencyCode
        currencyAdapter.updateDataSet(currencies = currencies, selectedCurrencyCode = currencyCode)
    }

    private fun refreshFromServer() {
        // A detached fragment has no context, so nothing is loaded and the list stays empty.
        val context = this.context ?: return
        CurrencyDataController.loadCurrencies(context, listener = object : VidiRestClient.LoadListListener<Currency> {
            // The list passed here is not used: updateLayouts reads the currencies back from
            // CurrencyDataController, and the paging values are ignored.
            override fun onComplete(list: List<Currency>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                if (error != null) {
                    showErrorDialog(error)
                    return
                }

                updateLayouts()
            }
        })
    }

    override fun onCurrencyClick(currency: Currency) {
        // Without a context or a user profile the tap is ignored and nothing changes.
        val context = this.context ?: return

        // prepares the user profile
        val userProfile = VidiAccountController.userProfile ?: return
        // The new code is set on the shared profile before the request, so updateUserProfile sends
        // it to the server. The previous code is put back if the server refuses it.
        val previousCurrencyCode = userProfile.currencyCode
        userProfile.currencyCode = currency.code

        // shows the loading progress bar
        val loadingProgressView = requireView().findViewById<ProgressBar>(R.id.loadingProgressView)
        // The bar stays visible until the request's onComplete hides it.
        loadingProgressView.visibility = View.VISIBLE

        UserProfileDataController.updateUserProfile(context, userProfile, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                // Hidden before the error check, so it goes away on failure too. The view is gone
                // when the user has left the screen meanwhile.
                view?.findViewById<ProgressBar>(R.id.loadingProgressView)?.visibility = View.GONE

                if (error != null) {
                    userProfile.currencyCode = previousCurrencyCode
                    showErrorDialog(error)
                    return
                }

                // resets the controllers
                VideoDataController.resetController()
                OfferDataController.resetController()
                // No list is passed, so the adapter keeps its rows and only moves the check mark
                // to the chosen code.
                currencyAdapter.updateDataSet(selectedCurrencyCode = currency.code)
            }
        })
    }

    companion object {
        /**
         * Creates the fragment with no arguments; it needs none.
         */
        fun newInstance() = CurrencyListFragment()
    }
}
