package com.melvonix.android.vidi.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.vidi.R

/**
 * Hosts LoginFragment and SignUpFragment, which set RESULT_OK and finish this activity on success.
 * A landing offers both; the chosen one is pushed on the back stack, so its back button returns
 * to the landing. With showSignUp, sign-up is the first screen and its back button closes.
 */
class AuthenticationActivity : BaseActivity() {

    companion object {
        private const val EXTRA_SHOW_SIGN_UP = "AuthenticationActivity.showSignUp"

        fun newLaunchIntent(context: Context, showSignUp: Boolean = false): Intent {
            return Intent(context, AuthenticationActivity::class.java).apply {
                putExtra(EXTRA_SHOW_SIGN_UP, showSignUp)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        findViewById<Button>(R.id.landingLoginButton).setOnClickListener { show(LoginFragment.newInstance(), true) }
        findViewById<Button>(R.id.landingSignUpButton).setOnClickListener { show(SignUpFragment.newInstance(), true) }

        // After recreation the fragment manager restores the form already shown.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_SHOW_SIGN_UP, false)) {
            show(SignUpFragment.newInstance(), false)
        }
    }

    private fun show(fragment: BaseFragment, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction()
                .replace(findViewById<FrameLayout>(R.id.contentContainer).id, fragment, fragment.javaClass.simpleName)
                .apply { if (addToBackStack) addToBackStack(fragment.javaClass.simpleName) }
                .commit()
    }
}
