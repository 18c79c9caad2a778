package com.melvonix.android.framework.firebase

import android.app.Application
import android.content.Context
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException

/**
 * Keeps the received notifications in memory and mirrors them to a private JSON file. The list is
 * loaded at application start, or on the first received message if it is still empty, and every
 * change rewrites the whole file from the list. allMessages hands out the live list itself, so
 * callers share and can alter that state.
 */
object GcmRemoteMessagesController {
    /* Filename */
    private const val FILENAME = "gcm_notifications.json"

    /* Internal Parameters */
    private val messages =  arrayListOf<GcmRemoteMessage>()

    /* Thread Pool */
    private val threadPool: ExecutorService = Executors.newCachedThreadPool()

    /* Register */
    fun onCreateApplication(application: Application) {
        loadRemoteMessages(application.applicationContext)
    }

    /* Remote Messages */
    fun receiveMessage(context: Context, message: GcmRemoteMessage) {
        // An empty list may only mean nothing was loaded yet, so the file is read first and the
        // message is appended in the completion; appending before loading would be wiped by the
        // clear inside the load.
        if (messages.isEmpty()) loadRemoteMessages(context) {
            messages.add(message)
            save(context)
        }
        else {
            messages.add(message)
            save(context)
        }
    }

    fun allMessages(): ArrayList<GcmRemoteMessage> {
        return messages
    }

    fun markAsRead(context: Context, message: GcmRemoteMessage) {
        // Matching is by UUID, so the argument must be an instance taken from this list; the file
        // is saved even when nothing matches.
        messages.find { it.uuid == message.uuid }?.let { message ->
            message.readAt = Date()
        }

        save(context)
    }

    fun markAllMessagesRead(context: Context) {
        messages.forEach { message ->
            message.readAt = Date()
        }

        save(context)
    }

    /* File Read/Write */
    fun save(context: Context) {
        // Uses the application context for file access, so any context passed in works.
        val applicationContext = context.applicationContext

        val jsonMessages = JSONArray()
        messages.map { it.toJson() }.forEach { jsonMessageRef -> jsonMessages.put(jsonMessageRef) }

        try {
            // MODE_PRIVATE replaces the earlier file contents, so each save leaves exactly the
            // current list on disk.
            applicationContext.openFileOutput(FILENAME, Context.MODE_PRIVATE).let {
                it.flush()
                it.write(jsonMessages.toString().toByteArray())
                it.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun loadRemoteMessages(context: Context, completion: (() -> Unit)? = null) {
        try {
            context.openFileInput(FILENAME).let { fis ->
                BufferedInputStream(fis).let { bis ->
                    val buffer = ByteArray(bis.available())
                    bis.read(buffer)
                    bis.close()
                    val contentsJsonString = String(buffer)

                    // The list is cleared only after the content parses as a JSON array, so a
                    // missing or unparseable file leaves the existing messages in place.
                    JSONArray(contentsJsonString).let { jsonMessages ->
                        messages.clear()

                        // For an empty array the range 0..-1 is empty and the list stays empty.
                        for (i in 0..jsonMessages.length()-1) {
                            val messageJson = jsonMessages.getJSONObject(i)
                            messages.add(GcmRemoteMessage(messageJson))
                        }
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // Runs in finally, so receiveMessage still adds and saves its message when the file is
            // missing or unreadable.
            completion?.invoke()
        }
    }
}
