/*
 * Lets the signed-in user set a new password from a two-field form and sends it through the
 * current AuthUser. The fragment is the TextWatcher for both fields. On each edit, errors are
 * first cleared on both layouts, and then only the focused field is re-checked for blank input.
 * The Save action item calls performPasswordChange, which validates the whole form, shows a
 * progress dialog and sends the change request. It then passes the outcome to
 * onChangePasswordComplete, where a confirmed success finishes the host activity with RESULT_OK.
 */
package com.melvonix.android.vidi.userprofile

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.orchestra.identity.OrchestraIdentity
import com.melvonix.android.vidi.R

class ChangePasswordFragment : BaseFragment(), TextWatcher {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called and the Save action does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeView()
    }

    override fun onStart() {
        super.onStart()

        activity?.setTitle(R.string.change_password_title)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Adds the Save action to the action bar in code and keeps it always visible; its click
        // returns true so the event counts as handled.
        menu?.add(R.string.change_password_button_save)?.apply {
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    performPasswordChange()
                    return true
                }
            })
        }
    }

    // MARK: - Layout Initialization
    // ///////////////////////////////////////////////////////////////////////

    private fun initializeView() {
        // The same watcher serves both fields, so the TextWatcher callbacks below cannot tell from
        // their arguments which field changed.
        view!!.findViewById<TextInputEditText>(R.id.newPasswordTextInput).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.confirmPasswordTextInput).addTextChangedListener(this)
    }

    // MARK: - TextWatcher Interface Methods
    // ///////////////////////////////////////////////////////////////////////

    override fun afterTextChanged(s: Editable?) {
        // Update to edit text that have the focus
        val textInputLayouts = arrayListOf<TextInputLayout>(
            view!!.findViewById(R.id.newPasswordInputLayout),
            view!!.findViewById(R.id.confirmPasswordInputLayout)
        )
        // The field is found by focus instead. This runs after onTextChanged has cleared both
        // layouts, so only the focused field can get its required-field error back. If neither
        // field has focus, nothing is re-checked.
        var textInputLayoutFocusHost: TextInputLayout? = null
        for (textInputLayout in textInputLayouts) {
            if (textInputLayout.editText?.isFocused == true) {
                textInputLayoutFocusHost = textInputLayout
                break
            }
        }
        textInputLayoutFocusHost?.let {
            formInputUpdated(it)
        }
    }

    /**
     * Left empty; TextWatcher requires it.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Clear any input field error messages when the text is being changed
        val textInputLayouts = arrayListOf<TextInputLayout>(
            view!!.findViewById(R.id.newPasswordInputLayout),
            view!!.findViewById(R.id.confirmPasswordInputLayout)
        )
        // Clears both layouts, not only the edited one, so a mismatch error on the confirm field
        // goes away as soon as either password is edited.
        for (textInputLayout in textInputLayouts) {
            textInputLayout.apply {
                isErrorEnabled = false
                error = null
            }
        }
    }

    // MARK: - Individual Form Input Validation
    // ///////////////////////////////////////////////////////////////////////

    private fun formInputUpdated(textInputLayout: TextInputLayout) {
        val currentText = textInputLayout.editText?.text
        // Blank means empty or whitespace only, so "   " counts as missing. A null editText gives
        // null text and falls through to the clearing branch.
        when {
            currentText?.isBlank() == true -> {
                // Required field
                textInputLayout.error = getString(R.string.change_password_error_required_field)
            }
            else -> {
                textInputLayout.apply {
                    isErrorEnabled = false
                    error = null
                }
            }
        }
    }

    // MARK: - Form Validation
    // ///////////////////////////////////////////////////////////////////////

    private fun isFormValid(): Boolean {
        val textInputLayouts = arrayListOf<TextInputLayout>(
            view!!.findViewById(R.id.newPasswordInputLayout),
            view!!.findViewById(R.id.confirmPasswordInputLayout)
        )
        // Returns at the first blank field, so at most one error shows. With both fields empty,
        // only the new-password field is flagged.
        for (textInputLayout in textInputLayouts) {
            val currentText = textInputLayout.editText?.text
            if (currentText == null || currentText.isBlank()) {
                textInputLayout.error = getString(R.string.change_password_error_required_field)
                return false
            }
        }
        val newPassword: String =
            view!!.findViewById<TextInputEditText>(R.id.newPasswordTextInput).text?.toString() ?: ""
        val confirmPassword: String =
            view!!.findViewById<TextInputEditText>(R.id.confirmPasswordTextInput).text?.toString() ?: ""
        // The comparison is exact and case-sensitive, and spaces are not trimmed: "Secret1"
        // against "secret1" puts the mismatch error on the confirm field.
        if (newPassword != confirmPassword) {
            view!!.findViewById<TextInputLayout>(R.id.confirmPasswordInputLayout).apply {
                error = getString(R.string.change_password_error_password_mismatch)
            }
            return false
        }
        return true
    }

    // MARK: - Password Update/Change
    // ///////////////////////////////////////////////////////////////////////

    private fun performPasswordChange() {
        // The keyboard is hidden first, even when validation then fails and the method returns.
        this@ChangePasswordFragment.hideSoftInputKeyboard()

        val validationFailed = !isFormValid()
        if (validationFailed) {
            return
        }

        // Shown before the asynchronous request. Each path below dismisses it, either in the
        // completion listener or in the fallback branch.
        val progressDialog = createProgressDialog(
            message = getString(R.string.change_password_message_changing_password)
        )
        progressDialog.show()

        // Only the new-password field is read, since isFormValid has already shown that both
        // fields are equal.
        val newPassword: String = view!!.findViewById<TextInputEditText>(R.id.newPasswordTextInput).text?.toString() ?: ""

        // Only the first username/password identity is used, and only if it is an
        // OrchestraIdentity. Otherwise no change request is made, and the progress gives way to
        // the generic error.
        val identities = AuthUser.current().getExistingIdentities(IdentityType.USERPASS)
        val identity = identities?.firstOrNull() as? OrchestraIdentity
        identity?.let {
            AuthUser.current().changeChallengeForIdentity(
                it,
                "",
                newPassword,
                false,
                object : IdentityDelegate.CompletionListener {
                    override fun onComplete(error: AuthError?) {
                        // The progress dialog is dismissed before the outcome dialog is shown.
                        progressDialog.dismiss()
                        onChangePasswordComplete(error)
                    }
                }
            )
        } ?: run {
            progressDialog.dismiss()
            showErrorDialog(null)
        }
    }

    private fun onChangePasswordComplete(error: AuthError?) {
        // Nothing is shown once the user has left the screen.
        context ?: return
        // A failure is wrapped in a new AuthError that carries only the original message before it
        // is shown.
        if (error != null) {
            showErrorDialog(
                AuthError(
                    error.message
                )
            )
        } else {
            // On success, only the dialog's positive button sets RESULT_OK and finishes the host
            // activity, so the caller sees the result only after the user confirms.
            showSimpleDialog(
                title = getString(R.string.change_password_title_password_updated),
                message = getString(R.string.change_password_message_password_updated),
                positiveButtonTextResId = R.string.apt__button_ok,
                onPositiveButtonClicked = DialogInterface.OnClickListener { _, _ ->
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            )
        }
    }

    companion object {

        /**
         * Takes no arguments; the fragment gets what it needs from its own views and from
         * AuthUser.current().
         */
        fun newInstance(): ChangePasswordFragment {
            return ChangePasswordFragment()
        }
    }
}
