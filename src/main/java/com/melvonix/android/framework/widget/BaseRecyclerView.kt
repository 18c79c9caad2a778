/*
 * Extends RecyclerView with a default vertical linear layout and an optional empty-state view that
 * takes the list's place when the adapter reports zero items. An observer attached to each adapter
 * set through setAdapter calls updateViewState on changes, inserts and removals. The same method
 * runs when the empty view is assigned, so list and empty view end up with opposite visibilities.
 */
package com.melvonix.android.framework.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class BaseRecyclerView : RecyclerView {

    var emptyStateView: View? = null
        /**
         * Renamed for the JVM because the generated setter would clash with the explicit
         * setEmptyStateView(View?) below; assigning refreshes visibility at once.
         */
        @JvmName("assignEmptyStateView") set(value) {
            field = value
            updateViewState()
        }

    // Keeps the empty state view in sync with the adapter's contents
    private var adapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateViewState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            updateViewState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateViewState()
        }
    }

    enum class Orientation(val linearLayoutManagerIndex: Int) {
        HORIZONTAL(LinearLayoutManager.HORIZONTAL),
        VERTICAL(LinearLayoutManager.VERTICAL)
    }

    /*
     * Constructor methods
     */

    constructor(context: Context) : super(context) {
        // The lookup always yields VERTICAL, so every constructor starts with a vertical,
        // non-reversed linear layout.
        val orientation = Orientation.values().first { it.linearLayoutManagerIndex == Orientation.VERTICAL.linearLayoutManagerIndex };
        layoutManager = LinearLayoutManager(context, orientation.linearLayoutManagerIndex, false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val orientation = Orientation.values().first { it.linearLayoutManagerIndex == Orientation.VERTICAL.linearLayoutManagerIndex };
        layoutManager = LinearLayoutManager(context, orientation.linearLayoutManagerIndex, false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val orientation = Orientation.values().first { it.linearLayoutManagerIndex == Orientation.VERTICAL.linearLayoutManagerIndex };
        layoutManager = LinearLayoutManager(context, orientation.linearLayoutManagerIndex, false)
    }

    /*
     * Override methods
     */

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // The observer moves from the old adapter to the new one before the swap, so the old
        // adapter no longer toggles this view's visibility.
        val oldAdapter = getAdapter()
        oldAdapter?.unregisterAdapterDataObserver(adapterDataObserver)
        adapter?.registerAdapterDataObserver(adapterDataObserver)
        super.setAdapter(adapter)
        updateViewState()
    }

    /*
     * Public methods
     */

    fun setEmptyStateView(view: View?) {
        emptyStateView = view
    }

    fun setScrollDirection(axis: Orientation) {
        val orientation = Orientation.values().first { it.linearLayoutManagerIndex == axis.linearLayoutManagerIndex };
        layoutManager = LinearLayoutManager(context, orientation.linearLayoutManagerIndex, false)
    }

    /*
     * Internal methods
     */

    internal fun updateViewState() {
        emptyStateView?.apply {
            // A null adapter compares unequal to zero, so with no adapter the list stays visible
            // and the empty view is hidden.
            val isEmpty = adapter?.itemCount == 0;
            this.visibility = if (isEmpty) View.VISIBLE else View.GONE;
            this@BaseRecyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE;
        }
    }
}
