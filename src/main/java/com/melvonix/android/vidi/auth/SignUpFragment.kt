/*
 * Runs the sign-up screen. It collects first name, last name, email and password, checks them
 * locally, then passes them to VidiAccountController.signUp. On success it sets the Branch
 * identity and finishes the host activity with RESULT_OK. The fragment is itself the TextWatcher
 * for all four inputs, so typing clears the error that checkInputFields put on the focused field.
 * Between onStart and onStop it installs a softInputObserver listener that resizes the scroll view
 * around the keyboard.
 */
package com.melvonix.android.vidi.auth

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView

import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.extensions.isEmail
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.openWebUrl
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.UserProfile

import io.branch.referral.Branch

class SignUpFragment : BaseFragment(),
		TextWatcher
{
	companion object {
		/**
		 * Takes no arguments and sets no arguments Bundle, because the form starts empty.
		 */
		fun newInstance(): SignUpFragment {
			return SignUpFragment()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_sign_up, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// Clear error message as the user starts to make changes to the form
		requireView().findViewById<TextInputEditText>(R.id.firstNameTextInput).addTextChangedListener(this)
		requireView().findViewById<TextInputEditText>(R.id.lastNameTextInput).addTextChangedListener(this)
		requireView().findViewById<TextInputEditText>(R.id.emailTextInput).addTextChangedListener(this)
		requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).addTextChangedListener(this)

		requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View)
			{
				performSignUp()
			}
		})

		requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View)
			{
				// The back stack count is 0 when this fragment is the activity's root, and also
				// when the activity is null through the elvis default.
				val fragmentCount = activity?.supportFragmentManager?.backStackEntryCount ?: 0
				if (fragmentCount < 1) {
					// Finish Activity if this is initial Fragment
					activity?.finish()
				}
				else {
					activity?.supportFragmentManager?.popBackStack()
				}
			}
		})

		requireView().findViewById<Button>(R.id.viewTermsButton).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View)
			{
				this@SignUpFragment.openWebUrl(getString(R.string.url_terms), getString(R.string.title_terms_and_conditions), true)
			}
		})
	}

	override fun onStart()
	{
		// The listener below shrinks the scroll view to stay above the keyboard, keeping a
		// 100-pixel margin. For example, a 1920-pixel screen with an 800-pixel keyboard gives a
		// height of 1920 - (800 + 100) = 1020.
		super.onStart()

		// Refresh layout to fit in keyboard
		softInputObserver.onSoftInputSizeChangeListener = { window: Window?, screenSize: Point, estimatedKeyboardSize: Point ->
			val scrollView = requireView().findViewById<ScrollView>(R.id.scrollView)
			scrollView.layoutParams.also { scrollViewLayoutParams ->
				if (estimatedKeyboardSize.y > 0) {
					// Minus 100 value so that the content of view can still be visually distinguished
					scrollViewLayoutParams.height = screenSize.y - (estimatedKeyboardSize.y + 100)
				}
				else {
					// A keyboard height of zero or less is taken to mean the keyboard is closed,
					// so the view fills its parent again.
					scrollViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
				}
				// Only assigning layoutParams back makes the view lay itself out again; changing
				// the height field alone has no visible effect.
				requireView().findViewById<ScrollView>(R.id.scrollView).layoutParams = scrollViewLayoutParams
			}
		}
	}

	override fun onStop()
	{
		// The listener is cleared here so it cannot call requireView after the fragment stops,
		// when the view may already be gone.
		super.onStop()

		// Un-observe soft input window size change issuance
		softInputObserver.onSoftInputSizeChangeListener = null
	}

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
	{
	}

	override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int)
	{
		// The pairs are rebuilt on every keystroke, and only the first focused field's layout is
		// cleared. Text set while no field has focus clears nothing.
		arrayListOf<Pair<EditText, TextInputLayout>>(
				Pair(requireView().findViewById<TextInputEditText>(R.id.firstNameTextInput), requireView().findViewById<TextInputLayout>(R.id.firstNameInputLayout)),
				Pair(requireView().findViewById<TextInputEditText>(R.id.lastNameTextInput), requireView().findViewById<TextInputLayout>(R.id.lastNameInputLayout)),
				Pair(requireView().findViewById<TextInputEditText>(R.id.emailTextInput), requireView().findViewById<TextInputLayout>(R.id.emailInputLayout)),
				Pair(requireView().findViewById<TextInputEditText>(R.id.passwordTextInput), requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout))
		).firstOrNull { it.first.isFocused }?.apply {
			// Turning off isErrorEnabled as well as nulling the error also drops the space kept
			// for the error line.
			second.isErrorEnabled = false
			second.error = null
		}
	}

	override fun afterTextChanged(s: Editable?)
	{
	}

	// Private methods -----------------------------

	private fun performSignUp()
	{
		// The keyboard is hidden before validation, so any error shown is not covered by it.
		hideSoftInputKeyboard()

		// When validation fails, the button stays visible and no request is sent; checkInputFields
		// has already marked the failing field.
		if (checkInputFields()) {
			// Show progress
			requireView().findViewById<Button>(R.id.signUpButton).visibility = View.GONE
			requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

			// Send request
			val firstName = requireView().findViewById<TextInputEditText>(R.id.firstNameTextInput).text.toString()
			val lastName = requireView().findViewById<TextInputEditText>(R.id.lastNameTextInput).text.toString()
			val email = requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text.toString()
			val profile = UserProfile(firstName, lastName, email)

			// The username is the same email text that is read into the profile above.
			val username = requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text.toString()
			val password = requireView().findViewById<TextInputEditText>(R.id.passwordTextInput).text.toString()
			VidiAccountController.signUp(username, password, profile, object : IdentityDelegate.CompletionListener {
				override fun onComplete(e: AuthError?)
				{
					// If the fragment is no longer visible when the callback arrives, requireView
					// could throw, so the callback stops here and leaves the progress state as it
					// was.
					if (!isVisible) {
						return
					}

					// Hide progress
					requireView().findViewById<Button>(R.id.signUpButton).visibility = View.VISIBLE
					requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

					// On failure the button has already been restored above, so the user can retry
					// after the error dialog.
					if (e != null) {
						// Show error if authentication fails
						showErrorDialog(e)
						return
					}

					// Configure Branch User Identity
					val touristlyId: Int? = VidiAccountController.userProfile?.touristlyId?.toInt()
					if (touristlyId != null) {
						Branch.getInstance().setIdentity(touristlyId.toString())

						// Notify Branch of account signing up if opened using a Branch deep link
						val branch = Branch.getInstance()
						// optBoolean returns false when the referring params lack the key, so only
						// sessions opened from a Branch link report the signup action.
						if (branch.latestReferringParams.optBoolean("+clicked_branch_link")) {
							Branch.getInstance().userCompletedAction("signup")
						}
					}

					// RESULT_OK tells the caller of this activity that the account was created.
					activity?.setResult(Activity.RESULT_OK)
					activity?.finish()
				}
			})
		}
	}

	// Returns true only if all four fields are non-empty and the email passes isEmail. It marks at
	// most one field, checking in the order first name, last name, email, password.
	private fun checkInputFields(): Boolean
	{
		// Check if any field is incomplete
		val inputEditTextList = arrayListOf<EditText>().also { list ->
			list.add(requireView().findViewById<TextInputEditText>(R.id.firstNameTextInput))
			list.add(requireView().findViewById<TextInputEditText>(R.id.lastNameTextInput))
			list.add(requireView().findViewById<TextInputEditText>(R.id.emailTextInput))
			list.add(requireView().findViewById<TextInputEditText>(R.id.passwordTextInput))
		}
		// The empty count decides the branch: any empty field leads to the per-field loop,
		// otherwise only the email format is checked.
		val incompleteFieldsCount = inputEditTextList.count { it.text.isEmpty() }
		if (incompleteFieldsCount > 0) {
			// The entries follow the same order as inputEditTextList, so index links each field to
			// its hint and layout.
			val layoutList = arrayListOf(
					Pair(getString(R.string.hint_first_name), requireView().findViewById<TextInputLayout>(R.id.firstNameInputLayout)),
					Pair(getString(R.string.hint_last_name), requireView().findViewById<TextInputLayout>(R.id.lastNameInputLayout)),
					Pair(getString(R.string.hint_email), requireView().findViewById<TextInputLayout>(R.id.emailInputLayout)),
					Pair(getString(R.string.hint_password), requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout))
			)
			// The loop stops at the first failing field. For example, with first name filled, last
			// name empty and email "abc", only the last-name error is set and the result is false.
			inputEditTextList.forEachIndexed { index, inputEditText ->
				// Show error for field that is incomplete
				if (inputEditText.text.isBlank()) {
					// The field's hint, in lower case, is put into the required-field message.
					val errorMessage = getString(R.string.message_error_sign_up_required_field, layoutList[index].first.toLowerCase())
					layoutList[index].second.isErrorEnabled = true
					layoutList[index].second.error = errorMessage
					// forEachIndexed is inline, so this return leaves checkInputFields itself and
					// not just the lambda.
					return false
				}

				// Check if email is of valid format
				else if (inputEditText == requireView().findViewById<TextInputEditText>(R.id.emailTextInput) && !inputEditText.text.toString().isEmail()) {
					layoutList[index].second.isErrorEnabled = true
					layoutList[index].second.error = getString(R.string.message_error_invalid_email_format)
					return false
				}
			}
		}
		else {
			// Check if email is of valid format
			if (!requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text!!.isBlank() && !requireView().findViewById<TextInputEditText>(R.id.emailTextInput).text.toString().isEmail()) {
				// Here every field is non-empty, so the email format is the only check left.
				requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).isErrorEnabled = true
				requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).error = getString(R.string.message_error_invalid_email_format)
				return false
			}
		}

		// Reached only when no check above returned false.
		return true
	}
}
