/*
 * Shows a form for creating a new user profile or editing an existing one, and saves the result
 * through UserProfileDataController. In onCreate the profile is looked up from a UUID in the
 * arguments. If it is found, setupLayouts fills the fields and saving updates that profile;
 * otherwise saving builds a new one. setupLayouts runs before setupListeners, so pre-filling the
 * fields does not fire the fragment's own TextWatcher. The Save menu item runs saveChanges, which
 * validates the form, copies the fields into the profile and reports success to fragmentListener;
 * logout is confirmed in a dialog and also passed to the listener.
 */
package com.melvonix.android.vidi.userprofile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.extensions.isEmail
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.model.Country
import com.melvonix.android.framework.ui.country.CountryCodesActivity
import com.melvonix.android.vidi.BuildConfig
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.common.coachmark.ArrowType
import com.melvonix.android.vidi.common.coachmark.CoachMarksCoordinator
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.extension.setShowDebugInfo
import com.melvonix.android.vidi.data.model.UserProfile

import java.util.UUID

/**
 * A fragment responsible for UI for creating a new or editing existing user profile.
 */
class UserProfileFormFragment : BaseFragment(), TextWatcher {

    /**
     * The profile being edited, set only in onCreate when the UUID argument resolves to a stored
     * profile; null means the form creates a new profile, and saveChanges checks this field to
     * choose update or create.
     */
    private var userProfile: UserProfile? = null

    /**
     * Receives save, cancel and logout events; newInstance keeps it on the instance, not in the
     * arguments bundle, and every call on it is null-safe.
     */
    var fragmentListener: UserProfileFormFragmentListener? = null

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface UserProfileFormFragmentListener {

        /**
         * Called when the user finish creating a new profile or updating an existing one.
         */
        fun onUserProfileUpdated(userProfile: UserProfile) {}

        /**
         * Called when the user cancels profile creation/updating process .
         */
        fun onUserProfileFormCancelled() {}

        /**
         * Called when the user logout from their account.
         */
        fun onUserProfileFormLogout() {}
    }

    companion object Key {
        private const val ARG_USER_PROFILE_UUID = "userProfile.uuid"
        /**
         * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
         * started activity is returning.
         */
        private const val REQUEST_COUNTRY_CODE = 2
        private const val REQUEST_CHANGE_PASSWORD = 1
        /**
         * Limit for the bio, used both by the input length filter and by the characters-left
         * counter.
         */
        private const val MAX_LENGTH_BIO = 140

        /**
         * Returns a new instance of [UserProfileFormFragment].
         *
         * @param userProfileUuid * UUID for the user profile that will be used for populating
         * the form. Pass null if you do not want to pre populate the form with string.
         *
         * @param fragmentListener * [UserProfileFormFragmentListener] that will respond to
         * different user events.
         */
        fun newInstance(userProfileUuid: UUID? = null,
                        fragmentListener: UserProfileFormFragmentListener? = null)
                : UserProfileFormFragment {

            val fragment = UserProfileFormFragment()
            val args = Bundle()
            // The UUID is put only when non-null, so a missing key in onCreate means create mode.
            userProfileUuid?.apply { args.putSerializable(ARG_USER_PROFILE_UUID, userProfileUuid) }
            fragment.arguments = args
            fragment.fragmentListener = fragmentListener
            return fragment
        }
    }

    private fun getBioCharacterCounterText(): String {
        val bio = view!!.findViewById<TextInputEditText>(R.id.bioEditText)
        // Characters left is the limit minus the current length; for example, 100 typed characters
        // give 140 - 100 = 40, and that count also picks the plural form.
        val bioCharacterLeft = MAX_LENGTH_BIO - bio.text!!.length
        return resources.getQuantityString(R.plurals.bio_character_counter,
                bioCharacterLeft, bioCharacterLeft)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the Save item appears.
        setHasOptionsMenu(true)

        // The safe cast gives null for a missing or non-UUID argument, and the profile stays null
        // if the store has no match, so both cases fall back to creating a new profile.
        val savedUserProfileUuid = arguments?.getSerializable(ARG_USER_PROFILE_UUID) as? UUID
        if (savedUserProfileUuid != null) {
            val profileFromDataStore = UserProfileDataController.getUserProfileByUuid(savedUserProfileUuid)
            if (profileFromDataStore != null) {
                userProfile = profileFromDataStore
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_form, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // The Save item is added in code, not from a menu resource; its listener returns true to
        // mark the click as handled.
        menu?.add(R.string.user_profile_form_button_save)?.also {
            it.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            it.setOnMenuItemClickListener {
                saveChanges()
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fields are filled before the watchers are attached, so pre-filled text raises no
        // validation errors.
        setupLayouts()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()

        // Set on every start, so the title is restored when returning from the country code or
        // change-password screens.
        activity?.title = getString(R.string.user_profile_form_title)
    }

    private fun setupLayouts() {
        // Without a context the method returns early, skipping the build label, the pre-fill and
        // the debug controls.
        val context = context ?: return

        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val buildVersionName = packageInfo.versionName
        val versionCode = packageInfo.versionCode

        view!!.findViewById<TextView>(R.id.buildNumberTextView).apply {
            // Shows the installed package's version name together with its version code.
            text = getString(R.string.message_build_version_name, buildVersionName, versionCode)
        }

        // Set user profile data to the form input.
        userProfile?.apply {
            view!!.findViewById<TextInputEditText>(R.id.firstNameEditText).setText(firstName)
            view!!.findViewById<TextInputEditText>(R.id.lastNameEditText).setText(lastName)
            view!!.findViewById<TextInputEditText>(R.id.emailEditText).setText(email)
            view!!.findViewById<TextInputEditText>(R.id.bioEditText).setText(bio)
            view!!.findViewById<TextInputEditText>(R.id.websiteEditText).setText(website)
            view!!.findViewById<TextInputEditText>(R.id.phoneNumberEditInput).setText(phoneNumber)
            view!!.findViewById<TextInputEditText>(R.id.countryCodeEditInput).setText(countryCode)
        }

        // The coach-mark reset button and the debug-info switch are made visible and wired only
        // for these two build types.
        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "staging") {
            // Show coach mark reset button. (Only in debug and staging builds)
            view!!.findViewById<Button>(R.id.resetCoachMarkButton).apply {
                visibility = View.VISIBLE
            }

            // Set on click listener for resetting coach mark.
            view!!.findViewById<Button>(R.id.resetCoachMarkButton).apply {
                setOnClickListener {
                    // Resetting each key to 0 pairs with the same keys passed to queueCoachMark
                    // below, so the three coach marks can be shown again.
                    Installation.current(context).put(context, "coachMarkSearchLocation", 0)
                    Installation.current(context).put(context, "coachMarkMontage", 0)
                    Installation.current(context).put(context, "coachMarkBookable", 0)

                    // queueCoachMark returns the coordinator, which lets the three marks be queued
                    // in a chain in the order search location, montage, bookable.
                    CoachMarksCoordinator
                            .queueCoachMark(co.vidi.android.R.id.searchViewGroup, ArrowType.HIGHLIGHT,
                                    getString(R.string.coachmark_message_search_location),
                                    "coachMarkSearchLocation")
                            .queueCoachMark(R.id.montageCellContainer, ArrowType.SWIPE_LEFT,
                                    getString(R.string.coachmark_message_montage),
                                    "coachMarkMontage")
                            .queueCoachMark(co.vidi.android.R.id.ticketImageView, ArrowType.HIGHLIGHT,
                                    getString(R.string.coachmark_message_bookable),
                                    "coachMarkBookable")

                    Toast.makeText(context, "Coach Marks Reset", Toast.LENGTH_SHORT).show()
                }
            }

            view!!.findViewById<LinearLayout>(R.id.showDebugInfoViewGroup).apply {
                visibility = View.VISIBLE
            }

            view!!.findViewById<Switch>(R.id.showDebugInfoSwitch).apply {
                val installation = Installation.current(requireContext())
                // The stored value is applied before the change listener is attached below, so
                // setting the initial state does not write it back.
                isChecked = installation.getShowDebugInfo(requireContext())
            }

            view!!.findViewById<Switch>(R.id.showDebugInfoSwitch).apply {
                setOnCheckedChangeListener { _, isChecked ->
                    val installation = Installation.current(requireContext())
                    installation.setShowDebugInfo(requireContext(), isChecked)
                }
            }
        }
    }

    private fun setupListeners() {
        view!!.findViewById<TextInputEditText>(R.id.firstNameEditText).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.lastNameEditText).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.emailEditText).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.bioEditText).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.websiteEditText).addTextChangedListener(this)
        // The bio layout's error slot is used as a character counter, so it gets its own text
        // appearance instead of the error style.
        view!!.findViewById<TextInputLayout>(R.id.bioTextInputLayout).setErrorTextAppearance(R.style.VidiBioCounter)

        view!!.findViewById<TextInputEditText>(R.id.bioEditText).apply {
            // The filter blocks edits past MAX_LENGTH_BIO characters, which keeps the counter from
            // going below zero while typing.
            this.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH_BIO))

            // The counter is shown only while the bio has focus; on focus loss the error is
            // cleared and disabled so that no empty error space is left.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                val bioTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.bioTextInputLayout)
                if (hasFocus) {
                    bioTextInputLayout.error = getBioCharacterCounterText()
                } else {
                    bioTextInputLayout?.error = null
                    bioTextInputLayout?.isErrorEnabled = false
                }
            }
        }

        // The country code field opens a picker instead of being typed into; the choice comes back
        // through onActivityResult.
        view!!.findViewById<TextInputEditText>(R.id.countryCodeEditInput).setOnClickListener {
            // Show activity for allowing user to select the country code.
            val intent = Intent(context, CountryCodesActivity::class.java)
            startActivityForResult(intent, REQUEST_COUNTRY_CODE)
        }

        view!!.findViewById<Button>(R.id.changePasswordButton).setOnClickListener {
            // Hide keyboard.
            hideSoftInputKeyboard()
            // Launch ChangePasswordActivity
            val intent = ChangePasswordActivity.newLaunchIntent(requireContext())
            // Only REQUEST_COUNTRY_CODE results are handled in onActivityResult, so nothing is
            // read back from this activity here.
            startActivityForResult(intent, REQUEST_CHANGE_PASSWORD)
        }

        view!!.findViewById<Button>(R.id.logoutButton).setOnClickListener {
            // Hide keyboard.
            hideSoftInputKeyboard()

            // Logout happens only after confirmation; the cancel button has no listener and just
            // closes the dialog.
            AlertDialog.Builder(requireContext())
                    .setTitle(R.string.user_profile_form_title_logout)
                    .setMessage(R.string.user_profile_form_message_logout_confirmation)
                    .setNegativeButton(R.string.user_profile_form_button_cancel, null)
                    .setPositiveButton(R.string.user_profile_form_button_logout) { _, _ ->
                        fragmentListener?.onUserProfileFormLogout()
                    }
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // If this is request for new country code and country code is selected.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedCountryCode = data.getParcelableExtra<Country>("SELECTED_COUNTRY_CODE")
            if (selectedCountryCode != null) {
                // The calling code gets a plus sign; for example, 44 is shown as "+44".
                view!!.findViewById<TextInputEditText>(R.id.countryCodeEditInput)
                        .setText("+${selectedCountryCode.callingCode}")
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Any edit in a watched field clears the errors on all four layouts, including errors set by
     * isFormValid, so a message goes away as soon as the user types.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        arrayOf(
                view!!.findViewById<TextInputLayout>(R.id.firstNameTextInputLayout),
                view!!.findViewById<TextInputLayout>(R.id.lastNameTextInputLayout),
                view!!.findViewById<TextInputLayout>(R.id.emailTextInputLayout),
                view!!.findViewById<TextInputLayout>(R.id.websiteTextInputLayout)
        ).forEach {
            it.error = null
            it.isErrorEnabled = false
        }

        val bio = view!!.findViewById<TextInputEditText>(R.id.bioEditText)
        val bioTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.bioTextInputLayout)
        // The bio counter is refreshed only while the bio has focus, matching the focus listener
        // that hides it otherwise.
        if (bio.isFocused) {
            bioTextInputLayout?.error = getBioCharacterCounterText()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        val firstNameTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.firstNameTextInputLayout)
        val lastNameTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.lastNameTextInputLayout)
        val emailTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.emailTextInputLayout)
        // Only the focused field among first name, last name and email is checked after an edit;
        // the website and bio are not checked here, and email gets only the blank check, not the
        // format check.
        val textInputLayout = arrayOf(firstNameTextInputLayout, lastNameTextInputLayout, emailTextInputLayout)
                .firstOrNull { it.editText?.isFocused == true }
        if (textInputLayout != null) {
            formInputUpdated(textInputLayout)
        }
    }

    /**
     * Updates the text input layout error.
     */
    private fun formInputUpdated(textInputLayout: TextInputLayout) {
        // Text made only of whitespace counts as blank, so "   " still shows the required-field
        // error.
        if (textInputLayout.editText?.text?.isBlank() == true) {
            textInputLayout.apply {
                error = getString(R.string.user_profile_form_error_required_field)
            }
        } else {
            textInputLayout.apply {
                isErrorEnabled = false
                error = null
            }
        }
    }

    /**
     * Returns true if a user has finished filling all the form correctly, false otherwise.
     *
     * A form is deemed as complete if
     * 1) All of the required inputs (first name and last name) are filled.
     * 2) The content of inputs is in a correct format. (Example: The content of email fields should
     * follow email format (name@example.com)).
     */
    private fun isFormValid(): Boolean {
        val requiredInputLayout = arrayOf(
                view!!.findViewById<TextInputLayout>(R.id.firstNameTextInputLayout),
                view!!.findViewById<TextInputLayout>(R.id.lastNameTextInputLayout)
        )
        // Checking stops at the first failure, so only one error is shown per save; for example, a
        // blank first name returns before the last name, email or website is checked.
        requiredInputLayout.forEach {
            val text = it.editText?.text
            if (text == null || text.isBlank()) {
                it.apply {
                    error = getString(R.string.user_profile_form_error_required_field)
                }
                return false
            }
        }

        // The whole email text is checked with isEmail, and only its layout gets the format error.
        if (!view!!.findViewById<TextInputEditText>(R.id.emailEditText).text.toString().isEmail()) {
            val emailTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.emailTextInputLayout)
            emailTextInputLayout.apply {
                error = getString(R.string.user_profile_form_error_invalid_email_format)
            }
            return false
        }

        // isWebUrl may rewrite the website field to add a scheme, and saveChanges reads the fields
        // only after this check, so the saved website includes that scheme.
        if (!isWebUrl(view!!.findViewById<TextInputEditText>(R.id.websiteEditText).text.toString())) {
            val websiteTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.websiteTextInputLayout)
            websiteTextInputLayout.apply {
                error = getString(R.string.user_profile_form_error_invalid_web_format)
            }
            return false
        }

        return true
    }

    private fun isWebUrl(url: String): Boolean {
        val webUrlRegex = Regex("^(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")

        // An empty website is accepted, so the field is optional.
        if (url.isEmpty()) {
            return true
        } else if (webUrlRegex.matches(url)) {
            return true
        } else if (webUrlRegex.matches("http://" + url)) {
            // This setText fires the text watcher, which clears any errors on the four watched
            // layouts.
            view!!.findViewById<TextInputEditText>(R.id.websiteEditText).setText("http://$url")
            return true
        } else if (webUrlRegex.matches("https://" + url)) {
            view!!.findViewById<TextInputEditText>(R.id.websiteEditText).setText("https://$url")
            return true
        }

        return false
    }

    /**
     * Processes user's request to save changes to the user profile.
     */
    private fun saveChanges() {
        // Hide keyboard
        hideSoftInputKeyboard()

        // Invalid input leaves the profile untouched and keeps the error shown by isFormValid on
        // screen.
        if (!isFormValid()) {
            return
        }

        // In create mode a new profile is built from the fields; in edit mode the stored instance
        // is changed in place, so its changes are visible to anyone holding the same object.
        val userProfile = this.userProfile
                ?: UserProfile(
                        view!!.findViewById<TextInputEditText>(R.id.firstNameEditText).text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.lastNameEditText).text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.emailEditText).text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.bioEditText).text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.websiteEditText).text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.countryCodeEditInput).text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.phoneNumberEditInput).text.toString()
                )

        // Dump input to user profile object
        userProfile.apply {
            // Every field is copied whether the profile is new or existing; for a new profile this
            // repeats the values it was just built with.
            firstName = view!!.findViewById<TextInputEditText>(R.id.firstNameEditText).text.toString()
            lastName = view!!.findViewById<TextInputEditText>(R.id.lastNameEditText).text.toString()
            email = view!!.findViewById<TextInputEditText>(R.id.emailEditText).text.toString()
            bio = view!!.findViewById<TextInputEditText>(R.id.bioEditText).text.toString()
            website = view!!.findViewById<TextInputEditText>(R.id.websiteEditText).text.toString()
            countryCode = view!!.findViewById<TextInputEditText>(R.id.countryCodeEditInput).text.toString()
            phoneNumber = view!!.findViewById<TextInputEditText>(R.id.phoneNumberEditInput).text.toString()
        }

        // The branch uses the field rather than the local variable, because the local is never
        // null at this point.
        if (this.userProfile != null) {
            updateUserProfile(userProfile)
        } else {
            createUserProfile(userProfile)
        }
    }

    private fun createUserProfile(userProfile: UserProfile) {
        val context = requireContext()
        // No progress dialog or visibility check here; completion goes straight to
        // onUpdateCompleted.
        UserProfileDataController.createUserProfile(context, userProfile, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                onUpdateCompleted(userProfile, error)
            }
        })
    }

    private fun updateUserProfile(userProfile: UserProfile) {
        // Show progress bar for updating profile.
        val progressDialog = createProgressDialog(null, getString(R.string.user_profile_form_message_updating_profile))
        // The dialog is dismissed only inside the visible branch of the callback below.
        progressDialog.show()

        // Update user profile.
        val context = requireContext()
        UserProfileDataController.updateUserProfile(context, userProfile, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                // If the fragment is no longer visible when the request finishes, the dialog is
                // not dismissed and neither the error nor the listener is handled.
                if (isVisible) {
                    // Dismiss progress dialog
                    progressDialog.dismiss()

                    // Process updated results.
                    onUpdateCompleted(userProfile, error)
                }
            }
        })
    }

    /**
     * The VidiError from the callbacks is passed in here as an Exception; when there is an error,
     * an error dialog is shown and the listener is not notified.
     */
    private fun onUpdateCompleted(userProfile: UserProfile, error: Exception?) {
        // Shows error dialog when necessary.
        if (error != null) {
            showErrorDialog(error)
        } else {
            fragmentListener?.apply { onUserProfileUpdated(userProfile) }
        }
    }
}
