/*
 * Checks an EditText's text against ordered predicate and message pairs and shows the first
 * failing message as the TextInputLayout's error. The layout is held weakly; once it is gone the
 * text reads as empty and error updates do nothing.
 */
package com.melvonix.android.framework.ui

import android.support.design.widget.TextInputLayout
import android.widget.EditText

import java.lang.ref.WeakReference

class TextInputValidator {
    constructor(textInputLayout: TextInputLayout) {
        textInputLayoutReference = WeakReference(textInputLayout)
    }

    private var textInputLayoutReference: WeakReference<TextInputLayout>
    val editText: EditText?
        get() = textInputLayoutReference.get()?.editText

    private val rules = ArrayList<Pair<((String) -> Boolean), String>>()

    private val currentText: String
        get() = editText?.text?.toString() ?: ""

    /**
     * True only when every rule accepts the text, so no rules means valid.
     */
    fun isValid() = rules
            .count { !it.first(currentText) } == 0

    /**
     * Returns this so calls chain; rules run in the order added.
     */
    fun addRule(rule: ((String) -> Boolean), errorMessage: String): TextInputValidator {
        rules.add(rule to errorMessage)
        return this
    }

    /**
     * Stops at the first failing rule and shows its message; each passing rule before it clears
     * the error and disables error display, so when all pass no error remains.
     */
    fun showErrorIfNotValid() {
        rules.forEach {
            if (it.first(currentText)) {
                textInputLayoutReference.get()?.error = null
                textInputLayoutReference.get()?.isErrorEnabled = false
            } else {
                textInputLayoutReference.get()?.error = it.second
                return
            }
        }
    }
}
