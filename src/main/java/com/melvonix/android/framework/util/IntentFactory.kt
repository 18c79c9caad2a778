/*
 * Builds ready-made Intents for common system actions: map lookups, sharing, calendar inserts,
 * email, dialing, SMS, gallery picking, app settings and camera capture. Each builder only creates
 * an Intent and none starts an activity, so the caller launches it and handles the case where no
 * app answers. Some builders consult the Context's package manager, content resolver or
 * FileProvider to set a target package, a MIME type or a content URI.
 */
package com.melvonix.android.framework.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.provider.MediaStore
import android.provider.Settings
import android.provider.Telephony
import android.support.v4.content.FileProvider

import com.google.android.gms.maps.model.LatLng

import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * IntentFactory is a collection of static utilities to help retrieve premade Intents
 * */
object IntentFactory {

    fun newNavigationIntent(latLng: LatLng, venueName: String?): Intent {
        // Coordinates go in the query, with an optional label in parentheses, for example
        // geo:0,0?q=51.5,-0.12(Cafe%20Rio).
        var uriString = "geo:0,0?q=${latLng.latitude},${latLng.longitude}"

        // Blank venue names are left out, so no empty parentheses are added.
        if (venueName != null && venueName.isNotBlank()) {
            uriString += "(${Uri.encode(venueName)})"
        }

        return Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
    }

    fun newNavigationIntent(address: String): Intent {
        val uriString = "geo:0,0?q=${Uri.encode(address)}"
        return Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
    }

    /**
     * providerType becomes the MIME type; without it the send intent carries no type. The chooser
     * title is fixed.
     */
    fun newSharingTextIntent(contentMessage: String, providerType: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, contentMessage)

        if (providerType != null) {
            intent.type = providerType
        }

        return Intent.createChooser(intent, "Share with")
    }

    fun newCalendarIntent(eventTitle: String, eventStartTime: Date, eventEndTime: Date?, venue: String?, eventDescription: String?): Intent {
        val intent = Intent(Intent.ACTION_INSERT)

        intent.data = CalendarContract.Events.CONTENT_URI
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.Events.TITLE, eventTitle)

        val startCalendar = Calendar.getInstance()
        startCalendar.time = eventStartTime

        // Times are passed as epoch milliseconds; the end time, venue and description are added
        // only when given.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCalendar.timeInMillis)

        if (eventEndTime != null) {
            val endCalendar = Calendar.getInstance()
            endCalendar.time = eventEndTime
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.timeInMillis)
        }

        if (venue != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, venue)
        }

        if (eventDescription != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription)
        }

        return intent
    }

    fun newEmailIntent(recipient: String, subject: String?, body: String?): Intent {
        val intent = Intent(Intent.ACTION_SENDTO)

        // SENDTO with a bare mailto: URI narrows handlers to email apps, and EXTRA_EMAIL takes a
        // String array.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))

        if (subject != null && subject.isNotBlank()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        if (body != null && body.isNotBlank()) {
            intent.putExtra(Intent.EXTRA_TEXT, body)
        }

        return intent
    }

    fun newGalleryIntent(): Intent {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        return intent
    }

    fun newDialIntent(phoneNumber: String): Intent {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")

        return intent
    }

    fun newApplicationSettingsIntent(context: Context): Intent {
        val uri = Uri.fromParts("package", context.packageName, null)
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
    }

    /**
     * On KitKat and later, a plain-text send is pinned to the default SMS app when one is set;
     * otherwise any app accepting text can answer. Older versions use the MMS-SMS view type with
     * an sms_body extra.
     */
    fun newDefaultSmsIntent(context: Context, stringPayload: String?): Intent {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, stringPayload)

            if (defaultSmsPackage != null) {
                intent.setPackage(defaultSmsPackage)
            }

            return intent
        }

        val sendIntent = Intent(Intent.ACTION_VIEW)
        sendIntent.type = "vnd.android-dir/mms-sms"
        sendIntent.putExtra("sms_body", stringPayload)
        return sendIntent
    }

    /**
     * The read-permission flag lets the receiver open the content URI; the MIME type comes from
     * the content resolver and may be null.
     */
    fun newFileUriSharingIntent(context: Context, fileUri: Uri, sharingSheetTitleText: String?): Intent? {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.data = fileUri
        shareIntent.type = context.contentResolver.getType(fileUri)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

        return Intent.createChooser(shareIntent, sharingSheetTitleText)
    }

    /**
     * Chooses by handler count: more than one gives a chooser, exactly one gives the bare intent,
     * and none gives null. A RuntimeException while parsing or querying is logged and also gives
     * null.
     */
    fun newThirdPartySharingIntent(context: Context, url: String, sharingSheetTitleText: String?): Intent? {
        try {
            val uri = Uri.parse(url)
            val share = Intent()
            share.action = Intent.ACTION_VIEW
            share.data = uri

            val resInfoList = context.packageManager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY)

            if (resInfoList != null) {
                return if (resInfoList.size > 1) {
                    Intent.createChooser(share, sharingSheetTitleText)
                } else if (resInfoList.size == 1) {
                    share
                } else {
                    null
                }
            }

        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * EXTRA_OUTPUT is attached only when some app resolves the capture action; otherwise the
     * intent goes back without it.
     */
    fun newCameraIntent(context: Context, outputFile: File): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (intent.resolveActivity(context.packageManager) != null) {
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when outputFile lies outside the provider's configured
            // paths.
            val photoUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", outputFile)

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        }

        return intent
    }
}
