/*
 * Shows a dialog listing photo sources and reports the tapped one to a listener, or null for the
 * cancel row. newInstance stores the title and cancel string ids and any extra source types in the
 * fragment arguments. onCreate resolves the strings and builds SourceAdapter, which starts with
 * camera and gallery, appends the extra types and adds a final cancel row. onCreateDialog binds
 * that adapter to an AlertDialog whose click handler maps the row back to a type.
 */
package com.melvonix.android.framework.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.melvonix.android.framework.R

import java.io.Serializable

class PhotoSourceDialog : DialogFragment() {
    companion object {
        private const val ARG_TITLE_RES = "titleResource"
        private const val ARG_CANCEL_RES = "cancelResource"
        private const val ARG_CUSTOM_PHOTO_SOURCES = "photoSources"

        /**
         * The list goes through putSerializable, so the cast needs a list class that implements
         * Serializable, as the default ArrayList does; any other list makes it throw
         * ClassCastException.
         */
        fun newInstance (
                @StringRes titleResource: Int = R.string.apt__title_select_photo,
                @StringRes cancelResource: Int = R.string.apt__button_cancel,
                sourceTypes: List<PhotoSourceType> = arrayListOf())
                = PhotoSourceDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_TITLE_RES, titleResource)
                putInt(ARG_CANCEL_RES, cancelResource)
                putSerializable(ARG_CUSTOM_PHOTO_SOURCES, sourceTypes as Serializable)
            }
        }
    }

    private var dialogTitle: String? = null
    private var cancelButtonTitle: String? = null
    private lateinit var sourcesAdapter: SourceAdapter

    interface PhotoSourceType {
        @get:StringRes
        val titleResource: Int
    }

    private var onSelectPhotoSourceListener: OnSelectPhotoSourceListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns early without a context, so the adapter is built only when one is attached.
        val ctx = context ?: return

        @Suppress("UNCHECKED_CAST")
        val photoSourceList = arguments?.run {
            arguments?.run {
                // The arguments hold string resource ids
                dialogTitle = getInt(ARG_TITLE_RES, 0).takeIf { it != 0 }?.let { ctx.getString(it) }
                // An id of 0, whether stored or missing, leaves that title null instead of calling
                // getString.
                cancelButtonTitle = getInt(ARG_CANCEL_RES, 0).takeIf { it != 0 }?.let { ctx.getString(it) }
            }

            // The cast is unchecked: a stored object that is not a List gives null and adds no
            // sources, and element types are not verified.
            getSerializable(ARG_CUSTOM_PHOTO_SOURCES)
                    as? List<PhotoSourceType>
        }

        // Passing cancelButtonTitle explicitly, even as null, bypasses the constructor default, so
        // a 0 cancel id leaves the cancel row blank.
        sourcesAdapter = SourceAdapter(ctx, cancelButtonTitle)
        photoSourceList?.let {
            sourcesAdapter.addAll(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
                .setTitle(dialogTitle)
                .setAdapter(sourcesAdapter) { di, i ->
                    // The last row is the cancel button and selects no source
                    val type = if (i < sourcesAdapter.count - 1) sourcesAdapter.getItem(i) else null
                    // With the two defaults plus one custom type count is 4, so rows 0 to 2 pass
                    // their types and row 3 passes null; with no listener set the tap only
                    // dismisses.
                    onSelectPhotoSourceListener?.onSelect(type)
                    di.dismiss()
                }
                .create()
    }

    /**
     * Works only after onCreate, since reading the lateinit sourcesAdapter earlier throws
     * UninitializedPropertyAccessException; the new type lands just above the cancel row.
     */
    fun addCustomPhotoSource(photoSourceType: PhotoSourceType) {
        sourcesAdapter.add(photoSourceType)
    }

    fun setOnSelectPhotoSourceListener(listener: OnSelectPhotoSourceListener) {
        onSelectPhotoSourceListener = listener
    }

    /**
     * The cancel row is not an element but an extra position that getCount adds past the stored
     * types.
     */
    private class SourceAdapter(context: Context, private var cancelButtonTitle: String? = context.getString(R.string.apt__button_cancel))
        : ArrayAdapter<PhotoSourceType>(context, 0) {
        private val layoutInflater = LayoutInflater.from(context)

        init {
            add(DefaultPhotoSource.CAMERA)
            add(DefaultPhotoSource.GALLERY)
        }

        // One extra row for the cancel button
        override fun getCount() = super.getCount() + 1

        /**
         * Reuses convertView when given; the last position shows the cancel text and every other
         * position its item's title resource, set only if titleTextView exists and is a TextView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                (convertView
                        ?: layoutInflater.inflate(R.layout.apt__cell_photo_source, parent, false)).apply {
                    findViewById<View>(R.id.titleTextView)
                            ?.takeIf { it is TextView }
                            ?.let { it as TextView }
                            ?.apply {
                                if (position == count - 1) {
                                    text = cancelButtonTitle
                                } else {
                                    val item = getItem(position)
                                    setText(item.titleResource)
                                }
                            }
                }
    }

    enum class DefaultPhotoSource : PhotoSourceType {
        CAMERA {
            override val titleResource: Int
                get() = R.string.apt__photo_source_camera
        },
        GALLERY {
            override val titleResource: Int
                get() = R.string.apt__photo_source_gallery
        }
    }

    interface OnSelectPhotoSourceListener {
        fun onSelect(type: PhotoSourceType?)
    }
}
