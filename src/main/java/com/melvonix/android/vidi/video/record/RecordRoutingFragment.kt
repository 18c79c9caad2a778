package com.melvonix.android.vidi.video.record

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.LocationNavigationActivity
import com.melvonix.android.vidi.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * True only when every one of the permissions is granted.
 */
fun hasPermissionsGranted(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/**
 * Gets a video, recorded with the camera app or picked from the gallery, and shows it in
 * RecordPreviewFragment inside routingContainer.
 */
class RecordRoutingFragment : BaseFragment() {

    // The file the camera app is asked to record into; kept across recreation.
    private var captureFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        captureFile = savedInstanceState?.getString(STATE_CAPTURE_PATH)?.let { File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureFile?.let { outState.putString(STATE_CAPTURE_PATH, it.path) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_routing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the restored preview, or the pending capture result, takes over.
        if (savedInstanceState == null) {
            chooseVideoSource()
        }
    }

    private fun chooseVideoSource() {
        val activity = activity ?: return
        // A cancelled result with data makes the launcher ask for the permissions again.
        if (!hasPermissionsGranted(activity, LocationNavigationActivity.VIDEO_PERMISSIONS)) {
            activity.setResult(Activity.RESULT_CANCELED,
                    Intent().putExtra(LocationNavigationActivity.EXTRA_PERMISSION_MISSING, true))
            activity.finish()
            return
        }

        AlertDialog.Builder(activity)
                .setTitle(R.string.record_title_choose_video)
                .setItems(arrayOf(getString(R.string.record_source_camera), getString(R.string.record_source_gallery))) { _, which ->
                    if (which == 0) startCapture() else startGalleryPick()
                }
                // Backing out of the choice closes recording without a result.
                .setOnCancelListener { activity.finish() }
                .show()
    }

    private fun startCapture() {
        val ctx = context ?: return
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File.createTempFile("VID_${timeStamp}_", ".mp4", ctx.externalCacheDir)
        captureFile = file
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE)
    }

    private fun startGalleryPick() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val ctx = context ?: return
        val recorded = captureFile
        when {
            // The camera app writes into captureFile; an empty file means nothing was recorded.
            requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK && recorded != null && recorded.length() > 0 ->
                showPreview(recorded.path, false)
            // The picked video is copied to a local file, which is what the preview and the upload read.
            requestCode == REQUEST_GALLERY_PICK && resultCode == Activity.RESULT_OK && data?.data != null -> {
                val copy = File.createTempFile("VID_", ".mp4", ctx.cacheDir)
                ctx.contentResolver.openInputStream(data.data!!)?.use { input ->
                    copy.outputStream().use { input.copyTo(it) }
                }
                showPreview(copy.path, true)
            }
            requestCode == REQUEST_VIDEO_CAPTURE || requestCode == REQUEST_GALLERY_PICK -> {
                recorded?.delete()
                activity?.finish()
            }
        }
    }

    private fun showPreview(videoPath: String, isGalleryVideo: Boolean) {
        val contentFragment = RecordPreviewFragment.newInstance(videoPath, isGalleryVideo)
        val containerViewID = requireView().findViewById<FrameLayout>(R.id.routingContainer).id
        activity!!.supportFragmentManager.beginTransaction()
                .replace(containerViewID, contentFragment, contentFragment.javaClass.simpleName)
                .commit()
    }

    companion object {
        private const val STATE_CAPTURE_PATH = "Record.capturePath"
        private const val REQUEST_VIDEO_CAPTURE = 1
        private const val REQUEST_GALLERY_PICK = 2

        fun newInstance(): RecordRoutingFragment {
            return RecordRoutingFragment()
        }
    }
}
