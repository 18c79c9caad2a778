/*
 * Each edit of the search field trims the text and replaces the adapter's list, which then redraws
 * the whole RecyclerView. The adapter holds no data source of its own: search() pushes each
 * filtered list into it, and a row tap runs the callback given at construction. Non-digit queries
 * go to CountryAndLocaleUtils.getCountriesByName.
 */
package com.melvonix.android.framework.ui.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.R
import com.melvonix.android.framework.databinding.AafActivityCountryCodesBinding
import com.melvonix.android.framework.databinding.AafCellCountryCodeBinding
import com.melvonix.android.framework.databinding.AafCellSearchPlaceholderBinding
import com.melvonix.android.framework.databinding.AafFragmentCountryCodesBinding
import com.melvonix.android.framework.model.Country
import com.melvonix.android.framework.util.CountryAndLocaleUtils

/**
 * Lists the countries with their calling codes, filtered by a search on the name (or on the start
 * of the calling code when the query is digits, with or without a "+"). A tap finishes with
 * RESULT_OK and the Country in the SELECTED_COUNTRY_CODE extra.
 */
class CountryCodesActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key under which the picked Country comes back as a Parcelable.
         */
        const val SELECTED_COUNTRY_CODE = "SELECTED_COUNTRY_CODE"
    }

    /**
     * Created with the activity, before onCreate; the callback calls setResult and finish on this
     * activity.
     */
    private val countriesAdapter = CountriesAdapter { country ->
        setResult(Activity.RESULT_OK, Intent().putExtra(SELECTED_COUNTRY_CODE, country))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AafActivityCountryCodesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.aaf__title_country_codes)

        // Attaches the content layout inside contentContainer, below the toolbar.
        val content = AafFragmentCountryCodesBinding.inflate(layoutInflater, binding.contentContainer, true)
        AafCellSearchPlaceholderBinding.inflate(layoutInflater, content.placeholderViewContainer, true)
        // The placeholder shows instead of the list whenever the list is empty.
        content.countriesRecyclerView.setEmptyStateView(content.placeholderViewContainer)
        content.countriesRecyclerView.adapter = countriesAdapter
        content.searchEditText.addTextChangedListener(object : TextWatcher {
            // Runs after every edit, so the list is rebuilt on each keystroke; a null Editable
            // counts as an empty query.
            override fun afterTextChanged(s: Editable?) = search(s?.toString()?.trim() ?: "")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Fills the list before the user types, by passing an empty query to the name search.
        search("")
    }

    private fun search(query: String) {
        // matches needs the whole query to fit. "+44" and "44" take the code branch, while "+"
        // alone or "4a" fall to the name search. With "+4", the "+" is dropped, so callingCode
        // "44" is kept and "14" is not.
        countriesAdapter.countries = if (query.matches(Regex("\\+?\\d+"))) {
            // Several countries share some codes (+1, +44, +7), so all that start with it are listed.
            CountryAndLocaleUtils.getCountries(this).filter { it.callingCode?.startsWith(query.removePrefix("+")) == true }
        } else {
            CountryAndLocaleUtils.getCountriesByName(this, query)
        }
    }

    private class CountriesAdapter(private val onSelect: (Country) -> Unit) : RecyclerView.Adapter<CountriesAdapter.ViewHolder>() {
        /**
         * Every assignment calls notifyDataSetChanged, so the whole list redraws even when little
         * has changed.
         */
        var countries: List<Country> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(val binding: AafCellCountryCodeBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = countries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(AafCellCountryCodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val country = countries[position]
            holder.binding.nameTextView.text = country.name
            // The stored calling code has no "+", so it is added here for display.
            holder.binding.callingCodeTextView.text = "+${country.callingCode}"
            // The listener is set again on each bind, so a recycled row selects the country it
            // shows now.
            holder.itemView.setOnClickListener { onSelect(country) }
        }
    }
}
