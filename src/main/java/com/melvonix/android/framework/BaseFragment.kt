/*
 * A base fragment that gives subclasses shared UI helpers: showing and hiding the soft keyboard,
 * alert, error and progress dialogs, and swapping a content container for an inflated placeholder
 * when a list is empty. softInputObserver is built in onViewCreated from the host activity's
 * window, so subclasses can read it only after that callback. The resource-id overloads resolve
 * their strings with getString and then delegate to the String overloads. Several dialog helpers
 * return without showing anything when the fragment has no context. The placeholder methods keep
 * the content container and the placeholder container visible one at a time.
 */
package com.melvonix.android.framework

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.melvonix.android.framework.ui.SoftInputObserver
import com.melvonix.android.framework.util.IntentUtils

import java.lang.ref.WeakReference

open class BaseFragment : Fragment() {

    /**
     * Assigned only when onViewCreated runs while an activity is attached, so reading it before
     * that throws UninitializedPropertyAccessException.
     */
    protected lateinit var softInputObserver: SoftInputObserver

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // The window is held through a WeakReference, so the observer alone does not keep the
            // window reachable.
            softInputObserver = SoftInputObserver(WeakReference(it.window))
        }
    }

    protected fun showSoftInputKeyboard() {
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is toggled rather than shown, so calling this while the keyboard is already
        // open closes it.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun hideSoftInputKeyboard() {
        // The window token comes from the fragment's view, so nothing is done before the view is
        // created or after it is destroyed.
        if(this.view == null) return
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(this.view!!.windowToken, 0)
    }

    /** The fragment's view, which must exist by now. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    /**
     * The dialog is shown at once, has no buttons and cannot be cancelled, so the caller must keep
     * the returned dialog and dismiss it.
     */
    protected fun getAlertDialog(@StringRes titleResource: Int, @StringRes messageResource: Int): AlertDialog {
        return AlertDialog.Builder(context!!)
                .setCancelable(false)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .show()
    }

    protected fun showSimpleDialog(@StringRes titleResource: Int, @StringRes messageResource: Int, @StringRes dismissButtonTitleResource: Int, listener: DialogInterface.OnClickListener? = null) {
        // getString needs the fragment to be attached, because it is called before the delegated
        // overload checks the context.
        showSimpleDialog(getString(titleResource), getString(messageResource), dismissButtonTitleResource, listener)
    }

    /**
     * The single button is set as the negative button and defaults to the dismiss text. With a
     * null listener, a click only closes the dialog.
     */
    protected fun showSimpleDialog(title: String? = null, message: String? = null, @StringRes buttonResId: Int = R.string.apt__button_dismiss, listener: DialogInterface.OnClickListener? = null) {
        context ?: return
        AlertDialog.Builder(context!!)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(buttonResId, listener)
                .show()
    }

    /**
     * Same as above with a positive button, and an optional negative one.
     */
    protected fun showSimpleDialog(title: String? = null, message: String? = null, @StringRes positiveButtonTextResId: Int, onPositiveButtonClicked: DialogInterface.OnClickListener?, @StringRes negativeButtonTextResId: Int? = null, onNegativeButtonClicked: DialogInterface.OnClickListener? = null) {
        // With no context the method returns quietly, so nothing is shown.
        context ?: return
        AlertDialog.Builder(context!!)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonTextResId, onPositiveButtonClicked)
                .apply { negativeButtonTextResId?.let { setNegativeButton(it, onNegativeButtonClicked) } }
                .show()
    }

    protected fun showDialogWithActions(title: String?, message: String?, @StringRes positiveButtonMessage: String, @StringRes negativeButtonMessage: String, positiveButtonListener: DialogInterface.OnClickListener, negativeButtonListener: DialogInterface.OnClickListener?) {
        context ?: return
        // Both buttons are set, so a null negative listener leaves that button just closing the
        // dialog.
        AlertDialog.Builder(context!!)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeButtonMessage, negativeButtonListener)
                .setPositiveButton(positiveButtonMessage, positiveButtonListener)
                .show()
    }

    protected fun showDialogWithActions(@StringRes titleResource: Int, @StringRes messageResource: Int, @StringRes positiveButtonTitleResource: Int, @StringRes negativeButtonTitleResource: Int, positiveButtonListener: DialogInterface.OnClickListener, negativeButtonListener: DialogInterface.OnClickListener?) {
        // All four strings are resolved before delegating, so a detached fragment fails here
        // rather than returning quietly.
        val title = getString(titleResource)
        val message = getString(messageResource)
        val positiveMessage = getString(positiveButtonTitleResource)
        val negativeMessage = getString(negativeButtonTitleResource)

        showDialogWithActions(title, message, positiveMessage, negativeMessage, positiveButtonListener, negativeButtonListener)
    }

    protected fun showDialogForNeverAskAgain(@StringRes titleResource: Int, @StringRes messageResource: Int) {
        // The strings are resolved from the context taken here, so a detached fragment shows
        // nothing and does not throw.
        val context = this.context ?: return
        val title = context.getString(titleResource)
        val message = context.getString(messageResource)

        showDialogForNeverAskAgain(title, message)
    }

    protected fun showDialogForNeverAskAgain(title: String, message: String) {
        val context = this.context ?: return
        // Build an alert dialog.
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.apt__button_ok) { dialog, _ ->
                    // Launch an app settings screen if the OK button clicked.
                    val intent = IntentUtils.getApplicationSettingsIntent(context)
                    // The settings screen is started from this fragment. The dialog is then
                    // dismissed, while "later" only closes it.
                    startActivity(intent)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.apt__button_later, null)
                .show()
    }

    protected fun showErrorDialog(error: Exception?) {
        context ?: return
        val dialog = AlertDialog.Builder(context!!)
                .setTitle(R.string.apt__title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.apt__button_ok),  null)

        // Update error message
        val errorMessage = error?.message
        // A null error, a null message or a blank one such as "  " all fall back to the generic
        // resource message. A message such as "Timeout" is shown as it is.
        if(errorMessage.isNullOrBlank()) {
            dialog.setMessage(R.string.apt__message_generic_message)
        } else {
            dialog.setMessage(errorMessage)
        }

        dialog.show()
    }

    /**
     * Builds the same dialog as showErrorDialog but returns the builder without showing it, so the
     * caller can add to it before calling show. It has no context guard.
     */
    protected fun <T: Exception> createErrorDialog(error: T?): AlertDialog.Builder {
        val dialog = AlertDialog.Builder(context!!)
                .setTitle(R.string.apt__title_error)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.apt__button_ok), null)

        // Update error message
        val errorMessage = error?.message
        if (errorMessage.isNullOrBlank()) {
            dialog.setMessage(R.string.apt__message_generic_message)
        } else {
            dialog.setMessage(errorMessage)
        }

        return dialog
    }

    /**
     * The dialog is indeterminate, cannot be cancelled and is not shown. Title and message are set
     * only when they are not null.
     */
    protected fun createProgressDialog(title: String? = null, message: String? = null): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.isIndeterminate = true
        title?.let { dialog.setTitle(it) }
        message?.let { dialog.setMessage(it) }
        dialog.setCancelable(false)

        return dialog
    }

    protected fun createProgressDialog(@StringRes titleResource: Int, @StringRes messageResource: Int): ProgressDialog {
        return createProgressDialog(getString(titleResource), getString(messageResource))
    }

    protected fun showGenericPlaceholder(viewToHide: ViewGroup, placeholderViewContainer: ViewGroup) {
        // Only when the placeholder is not yet visible is it made visible and a new layout
        // inflated into it.
        if(placeholderViewContainer.visibility != View.VISIBLE) {
            placeholderViewContainer.visibility = View.VISIBLE

            // This runs only on the change to visible, so repeated calls while the placeholder
            // shows add no second inflated copy.
            val inflater = this.activity?.layoutInflater
            // The layout is inflated with attachToRoot false and then added explicitly on the next
            // line.
            val rootView = inflater?.inflate(R.layout.aaf__cell_search_placeholder, placeholderViewContainer, false)
            placeholderViewContainer.addView(rootView)
        }

        if(viewToHide.visibility != View.GONE) {
            viewToHide.visibility = View.GONE
        }
    }

    /**
     * Applies the choice as well as making it: 0 items shows the placeholder, while 3 items
     * restore the content and hide the placeholder.
     */
    protected fun shouldShowPlaceholder(dataObjectViewContainer: ViewGroup, placeholderViewContainer: ViewGroup, dataObjects: List<*>) {
        if (dataObjects.isEmpty()) {
            // Show a placeholder
            showGenericPlaceholder(dataObjectViewContainer, placeholderViewContainer)
        } else {
            // Hide the placeholder
            hideGenericPlaceholder(dataObjectViewContainer, placeholderViewContainer)
        }
    }

    protected fun hideGenericPlaceholder(viewToDisplay: ViewGroup, placeholderViewContainer: ViewGroup) {
        if(viewToDisplay.visibility != View.VISIBLE) {
            viewToDisplay.visibility = View.VISIBLE
            // After showGenericPlaceholder the content is GONE, so this branch clears the inflated
            // placeholder, and the next show inflates a fresh one.
            placeholderViewContainer.removeAllViews()
        }

        if(placeholderViewContainer.visibility != View.GONE) {
            placeholderViewContainer.visibility = View.GONE
        }
    }
}
