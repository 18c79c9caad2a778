/*
 * Gives activity subclasses shared helpers: the Up/home item closes the activity, the soft
 * keyboard can be toggled or hidden, and alert and progress dialogs are built in one place. The
 * string-resource overloads resolve their ids with getString and hand off to the string-based
 * versions, so each dialog's setup lives in a single method. Every dialog built here is
 * non-cancelable, so back presses and outside taps leave it open. Most helpers call show() right
 * away, but createErrorDialog returns an unshown builder and createProgressDialog returns an
 * unshown dialog for the caller to show.
 */
package com.melvonix.android.framework

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import com.melvonix.android.framework.util.IntentUtils

open class BaseActivity : AppCompatActivity() {

    /**
     * Treats the home item as a back action by finishing the activity and consuming the event. A
     * null item has a null id, so it falls through to the superclass like any other item.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun showSoftInputKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's current state, so calling this while the keyboard
        // is up hides it. SHOW_FORCED keeps it open until it is closed explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    protected fun hideSoftInputKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token stands for the whole window, so the keyboard is hidden whichever
        // view has focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * The dialog has no buttons and cannot be cancelled, so the caller must keep the returned
     * dialog and dismiss it in code.
     */
    protected fun getAlertDialog(@StringRes titleResource: Int, @StringRes messageResource: Int): AlertDialog {
        return AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .show()
    }

    /**
     * The only button is the negative one. With a null listener, tapping it just closes the
     * dialog.
     */
    protected fun showSimpleDialog(title: String, message: String, dismissMessage: String,
                                   listener: DialogInterface.OnClickListener? = null) {
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(dismissMessage, listener)
                .show()
    }

    protected fun showSimpleDialog(@StringRes titleResource: Int, @StringRes messageResource: Int,
                                   @StringRes dismissButtonTitleResource: Int,
                                   listener: DialogInterface.OnClickListener? = null) {
        val title = getString(titleResource)
        val message = getString(messageResource)
        val dismissMessage = getString(dismissButtonTitleResource)
        showSimpleDialog(title, message, dismissMessage, listener)
    }

    /**
     * Title and message are plain strings here, while the button labels stay resource ids. Only
     * the negative listener may be null.
     */
    protected fun showDialogWithActions(title: String, message: String, @StringRes positiveButtonTitleResource: Int,
                                        @StringRes negativeButtonTitleResource: Int,
                                        positiveButtonListener: DialogInterface.OnClickListener,
                                        negativeButtonListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeButtonTitleResource, negativeButtonListener)
                .setPositiveButton(positiveButtonTitleResource, positiveButtonListener)
                .show()
    }

    protected fun showDialogWithActions(@StringRes titleResource: Int, @StringRes messageResource: Int,
                                        @StringRes positiveButtonTitleResource: Int,
                                        @StringRes negativeButtonTitleResource: Int,
                                        positiveButtonListener: DialogInterface.OnClickListener,
                                        negativeButtonListener: DialogInterface.OnClickListener?) {
        val title = getString(titleResource)
        val message = getString(messageResource)
        showDialogWithActions(title, message, positiveButtonTitleResource, negativeButtonTitleResource,
                positiveButtonListener, negativeButtonListener)
    }

    /**
     * OK starts the activity from IntentUtils.getApplicationSettingsIntent, and "later" only
     * closes the dialog.
     */
    protected fun showDialogForNeverAskAgain(@StringRes titleResource: Int, @StringRes messageResource: Int) {
        AlertDialog.Builder(this)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .setCancelable(false)
                .setPositiveButton(R.string.apt__button_ok, { dialog, which ->
                    startActivity(IntentUtils.getApplicationSettingsIntent(this))
                    dialog.dismiss()
                })
                .setNegativeButton(R.string.apt__button_later, null)
                .show()
    }

    /**
     * Falls back to the generic message when the error is null or its message is null or empty.
     * For example, Exception("") gets the generic text. The builder is returned unshown so the
     * caller can add to it before calling show().
     */
    protected fun <T : Exception> createErrorDialog(error: T?): AlertDialog.Builder {
        return AlertDialog.Builder(this)
                .setTitle(R.string.apt__title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.apt__button_ok), null)
                .apply {
                    if (error?.message.isNullOrEmpty()) {
                        setMessage(R.string.apt__message_generic_message)
                    } else {
                        setMessage(error?.message)
                    }
                }
    }

    /**
     * Same message choice as createErrorDialog, but the dialog is shown at once. Unlike the other
     * helpers it is public, so it can be called from outside the activity.
     */
    fun showErrorDialog(error: Exception?): AlertDialog {
        return AlertDialog.Builder(this)
                .setTitle(R.string.apt__title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.apt__button_ok), null)
                .apply {
                    if (error?.message.isNullOrEmpty()) {
                        setMessage(R.string.apt__message_generic_message)
                    } else {
                        setMessage(error?.message)
                    }
                }.show()
    }

    protected fun createProgressDialog(title: String, message: String): ProgressDialog {
        // Indeterminate mode shows no progress value. The dialog is returned unshown, and the
        // caller must show it and dismiss it.
        return ProgressDialog(this).apply {
            isIndeterminate = true
            setTitle(title)
            setMessage(message)
            setCancelable(false)
        }
    }

    protected fun createProgressDialog(@StringRes titleResource: Int, @StringRes messageResource: Int): ProgressDialog {
        val title = getString(titleResource)
        val message = getString(messageResource)
        return createProgressDialog(title, message)
    }
}
