package com.melvonix.android.framework.util

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

object UIUtils {

    /**
     * A modal pop-up list of plain text rows anchored to the view. It is returned unshown, and the
     * caller sets the click listener.
     */
    fun getPlainListPopUpWindow(items: List<String>, context: Context, anchor: View): ListPopupWindow {
        return ListPopupWindow(context).apply {
            setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
            anchorView = anchor
            isModal = true
        }
    }
}
