/*
 * Checks that TextInputValidator, built on a TextInputLayout holding one TextInputEditText, puts
 * the message of the first failing rule on the layout and clears it once every rule passes. Rules
 * are checked in the order added, so empty text shows Required rather than Too short.
 */
package com.melvonix.android.framework.ui

import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.ContextThemeWrapper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextInputValidatorTest {

    @Test
    fun firstFailingRuleShowsItsErrorUntilAllRulesPass() {
        // The design widgets are given an AppCompat theme through this wrapper around the
        // application context.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat_Light)
        val layout = TextInputLayout(context).apply { addView(TextInputEditText(context)) }
        val validator = TextInputValidator(layout)
                .addRule({ it.isNotEmpty() }, "Required")
                .addRule({ it.length >= 3 }, "Too short")

        validator.showErrorIfNotValid()
        assertFalse(validator.isValid())
        assertEquals("Required", layout.error)

        // Two characters pass the first rule and fail only the second, so its message replaces the
        // first.
        layout.editText!!.setText("ab")
        validator.showErrorIfNotValid()
        assertEquals("Too short", layout.error)

        layout.editText!!.setText("abc")
        validator.showErrorIfNotValid()
        assertTrue(validator.isValid())
        // With all rules passing, the layout's error goes back to null.
        assertNull(layout.error)
    }
}
