/*
 * A login screen that checks an email and password, sends them to
 * VidiAccountController.loginWithEmail, and on success finishes the host activity with RESULT_OK.
 * While a request is running, the login and reset buttons are swapped for a progress bar, and they
 * come back when the callback arrives. Typing clears the validation error on whichever field has
 * focus. A reset-password dialog collects an email and passes it to performResetPassword. The
 * soft-keyboard resize listener is registered in onStart and removed in onStop, and async
 * callbacks do nothing once the fragment is no longer visible.
 */
package com.melvonix.android.vidi.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.extensions.isEmail
import com.melvonix.android.framework.getFirebaseAnalytics
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.logLoginEvent

import io.branch.referral.Branch

/**
 * A simple [BaseFragment] subclass.
 * This class handles the Login with email/password via [VidiAccountController]
 */
class LoginFragment : BaseFragment(), View.OnClickListener, TextWatcher {


    companion object {
        fun newInstance(): LoginFragment =
            LoginFragment().apply {
                // The empty Bundle makes arguments non-null, although no key in it is read by the
                // code shown here.
                arguments = Bundle()
            }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment is the single TextWatcher for both fields and the click listener for all
        // three buttons, so the callbacks below have to work out which view triggered them.
        requireView().findViewById<TextInputEditText>(R.id.emailTextInput).addTextChangedListener(this)
        requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).addTextChangedListener(this)

        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.resetPasswordButton).setOnClickListener(this)

        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Shrink the scroll view while the soft keyboard is shown
        softInputObserver.setOnSoftInputSizeChangeListener { _, screenSize, softInputSize ->
            requireView().findViewById<ScrollView>(R.id.scrollView).apply {
                layoutParams = layoutParams.apply {
                    // While the keyboard is showing, the height is the screen height minus the
                    // keyboard height and an extra 100 pixels; for example, with a 1920 screen and
                    // an 800 keyboard, 1920 - (800 + 100) = 1020. When the keyboard height is 0,
                    // the height goes back to MATCH_PARENT.
                    height = if (softInputSize.y > 0) screenSize.y - (softInputSize.y + 100) else ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // The listener calls requireView, which throws when the fragment has no view, so it is
        // detached here rather than left running past onStop.
        softInputObserver.setOnSoftInputSizeChangeListener(null)
    }

    /********** region :TextWatcher **********/

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * TextWatcher is not told which field changed, so the focused field is taken as the one being
     * edited. If neither field has focus, no error is cleared.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listOf(
            Pair<TextInputEditText, TextInputLayout>(
                requireView().findViewById<TextInputEditText>(R.id.emailTextInput),
                requireView().findViewById<TextInputLayout>(R.id.emailInputLayout)
            ),
            Pair<TextInputEditText, TextInputLayout>(
                requireView().findViewById<TextInputEditText>(R.id.passwordTextInput),
                requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout)
            )
        ).find { it.first.isFocused }?.apply {
            second.isErrorEnabled = false
            second.error = null
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /********** endregion :TextWatcher **********/

    /********** region :OnClickListener **********/

    override fun onClick(view: View?) {
        // Each branch looks up its button's id at click time. A null view gives a null id, which
        // matches no branch.
        when (view?.id) {

            //back arrow click
            requireView().findViewById<ImageButton>(R.id.backButton).id -> {
                activity?.supportFragmentManager?.popBackStack()
            }

            //Action Login
            requireView().findViewById<Button>(R.id.loginButton).id -> {
                performLogin()
            }

            //Action reset password
            requireView().findViewById<Button>(R.id.resetPasswordButton).id -> {
                // The layout is inflated with no parent because the dialog hosts it. Inside this
                // run block, findViewById searches the dialog's own layout, not the fragment's
                // email field.
                LayoutInflater.from(context).inflate(R.layout.view_reset_password, null)
                    .run {
                        val emailTextInput = findViewById<TextInputEditText>(R.id.emailTextInput)

                        // The email text is read only when Submit is pressed, after the user has
                        // typed it. Cancel just closes the dialog.
                        AlertDialog
                            .Builder(context)
                            .setTitle(R.string.title_dialog_reset_password)
                            .setView(this)
                            .setNegativeButton(R.string.button_cancel, null)
                            .setPositiveButton(R.string.button_submit) { dialog, _ ->
                                dialog.dismiss()
                                //Start reset password progress
                                performResetPassword(emailTextInput.text.toString())
                            }
                            .show()
                    }
            }
        }
    }

    /********** endregion :OnClickListener **********/

    /********** region :Login Functions **********/

    private fun performLogin() {
        // The keyboard is hidden before validation, even if validation then fails.
        hideSoftInputKeyboard()

        if (checkInputFields()) {
            // Both buttons are hidden while the request runs, so a second login or reset cannot
            // start. They are restored when the callback arrives.
            requireView().findViewById<Button>(R.id.loginButton).visibility = View.GONE
            requireView().findViewById<Button>(R.id.resetPasswordButton).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            VidiAccountController.loginWithEmail(
                requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).text.toString(),
                object : IdentityDelegate.LoginListener {
                    override fun onComplete(session: AuthSession?, error: AuthError?) {
                        // When the fragment is not visible, the result is dropped entirely. That
                        // means even a successful login neither sets the result, logs analytics
                        // nor finishes the activity.
                        if (!this@LoginFragment.isVisible) return

                        requireView().findViewById<Button>(R.id.loginButton).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.resetPasswordButton).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                        if (error != null) {
                            // On failure the email is kept, while the password is cleared and
                            // focused so it can be typed again.
                            requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).text?.clear()
                            requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).requestFocus()
                            showErrorDialog(error)
                        } else {
                            // The Branch identity is set only when both the profile and its
                            // touristlyId are non-null; otherwise this step is skipped.
                            VidiAccountController
                                .userProfile
                                ?.also { profile ->
                                    profile.touristlyId
                                        ?.toString()
                                        ?.also { Branch.getInstance().setIdentity(it) }
                                }

                            activity?.apply {
                                getFirebaseAnalytics(this)?.logLoginEvent()
                            }

                            // setResult must come before finish so the calling activity receives
                            // RESULT_OK.
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        }
                    }
                }
            )
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. A blank email returns false without checking the password, and a well-formed email
     * with a blank password marks only the password field. The !! throws if either field's text is
     * null.
     */
    private fun checkInputFields(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text!!.isBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).isErrorEnabled = true
            // The required-field message is filled in with the lowercased field hint, so email and
            // password share one string resource.
            requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).error =
                getString(R.string.message_error_login_required_field, getString(R.string.hint_email).toLowerCase())
            return false
        } else if (!requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text.toString().isEmail()) {
            requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).error = getString(R.string.message_error_invalid_email_format)
            return false
        }

        if (requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).text!!.isBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).error =
                getString(R.string.message_error_login_required_field, getString(R.string.hint_password).toLowerCase())
            return false
        }

        return true
    }

    /********** endregion :Login Functions **********/

    /********** region :Reset Password Functions **********/

    fun performResetPassword(emailInput: String) {
        // The email is checked locally before any network call. A value that fails isEmail goes
        // straight to the error dialog at the end of this method.
        if (emailInput.isEmail()) {
            hideSoftInputKeyboard()

            // The progress dialog stays up until the reset callback arrives.
            val progressDialog = createProgressDialog(
                title = null,
                message = getString(R.string.message_progress_reset_password)
            )
            progressDialog.show()

            VidiAccountController.resetPassword(
                emailInput,
                object : IdentityDelegate.CompletionListener {
                    override fun onComplete(error: AuthError?) {
                        // As with login, the result is ignored if the fragment is no longer
                        // visible.
                        if (!this@LoginFragment.isVisible) return
                        progressDialog.dismiss()

                        if (error != null) {
                            showErrorDialog(error)
                        } else {
                            // On success an informational dialog is shown, and its single button
                            // only closes it.
                            showSimpleDialog(
                                message = getString(R.string.message_reset_password_success),
                                buttonResId = R.string.button_ok,
                                listener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                            )
                        }
                    }
                }
            )
        } else {
            // The invalid-format message is wrapped in an Exception so it can go through the same
            // showErrorDialog call as failures from the service.
            showErrorDialog(
                error = Exception(getString(R.string.message_error_invalid_email_format))
            )
        }
    }

    /********** endregion :Reset Password Functions **********/

}
