/*
 * Starts WebViewActivity with extras under the keys WebViewActivity.url and WebViewActivity.title.
 * It checks that the title lands on the support action bar and that the url is the last one the
 * shadowed WebView was asked to load.
 */
package com.melvonix.android.framework.ui.web

import android.content.Intent
import android.webkit.WebView

import com.melvonix.android.framework.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun showsTheGivenUrlUnderTheGivenTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
                .putExtra("WebViewActivity.url", "https://example.com/terms")
                .putExtra("WebViewActivity.title", "Terms")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals("Terms", activity.supportActionBar!!.title)
        assertEquals("https://example.com/terms", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
