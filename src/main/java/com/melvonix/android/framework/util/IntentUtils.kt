package com.melvonix.android.framework.util

import android.content.Context
import android.content.Intent

/**
 * Older name for intents that IntentFactory builds; it delegates there.
 */
object IntentUtils {

    fun getApplicationSettingsIntent(context: Context): Intent = IntentFactory.newApplicationSettingsIntent(context)
}
