package com.melvonix.android.framework.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.databinding.AafActivityWebViewBinding
import com.melvonix.android.framework.databinding.AafFragmentWebViewBinding

/**
 * In-app browser: the toolbar shows the title extra with an up arrow, and the page of the url
 * extra loads below it. Links open in the same view; back goes back in its history first.
 */
class WebViewActivity : BaseActivity() {
    companion object {
        const val EXTRA_URL = "WebViewActivity.url"
        const val EXTRA_TITLE = "WebViewActivity.title"
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AafActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(EXTRA_TITLE)

        webView = AafFragmentWebViewBinding.inflate(layoutInflater, binding.contentContainer, true).webView
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
