package com.melvonix.android.vidi.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.crashlytics.android.Crashlytics
import kotlinx.android.synthetic.main.activity_vidi_web.*
import java.net.URLEncoder
import java.nio.charset.IllegalCharsetNameException
import java.nio.charset.StandardCharsets

class VidiWebActivity : BaseActivity(), SwipeGesture {

    companion object {

        private val EXTRA_VIDI_WEB_ACTIVITY_WEB_URL: String = "VidiWebActivity.webUrl"

        fun newLaunchIntent(context: Context, webUrl: String) : Intent {
            val intent = Intent(context, VidiWebActivity::class.java)
            intent.putExtra(EXTRA_VIDI_WEB_ACTIVITY_WEB_URL, webUrl)
            return intent
        }

    }

    // private vars
    private var vidiUrl: String = ""

    private lateinit var gestureDetector: GestureDetector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        setContentView(R.layout.activity_vidi_web)
        this.vidiUrl = getIntent().let {
            if (it.extras != null) {
                getIntent().extras.getString(EXTRA_VIDI_WEB_ACTIVITY_WEB_URL)
            } else {
                ""
            }
        }
        // initialize gesture
        gestureDetector = GestureDetector(this, VidiGestureDetector(this, this))
        // initialize web view with javascript enabled
        this.webView.settings.javaScriptEnabled = true
        // update progressBar when loading
        this.webView.webChromeClient = object: WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                if (newProgress == 100) {
                    Handler().postDelayed({
                        progressBar.visibility = View.GONE
                    }, 3000)
                }
            }
        }
        this.webView.webViewClient = object: WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                url ?: return
                // anything to do with cookie?
                val cookie = CookieManager.getInstance().getCookie(url) ?: return
                // check if there is api-key inside
                val newApiKey = cookie.split("; ").find { it.contains("api-key") } ?: return
                // the token is the part after the last "="
                val apiToken = newApiKey.split("=").last()
                val session = AuthUser.current().session
                // if old token is not the same with new token, then create a new progress dialog and attempt to login
                if (session?.token != apiToken) {
                    val progress = createProgressDialog("", getString(R.string.web_activity_title_logging_in))
                    progress.show()
                    // create a new session with new token to replace old one
                    VidiAccountController.loadNewSession(apiToken, object: VidiRestClient.SimpleRequestListener {
                        override fun onComplete(error: VidiError?) {
                            progress.dismiss()
                        }
                    })
                }
            }
        }
        // if token isnt there / no session, remove all cookies / sign out
        if (AuthUser.current().session == null || AuthUser.current().session.token == null) {
            CookieManager.getInstance().removeAllCookies(null)
            // otherwise save the new api key as cookies
        } else {
            val apiKey = AuthUser.current().session.token
            val strApiKey = "api-key=$apiKey; path=/"
            CookieManager.getInstance().setCookie(vidiUrl, strApiKey)
        }
        // convert url
        val encoding = StandardCharsets.UTF_8.toString()
        val url = StringBuffer(vidiUrl)
        // the parameters start the address's query, or follow the query it already has
        if (!vidiUrl.endsWith("?") && !vidiUrl.endsWith("&")) url.append(if (vidiUrl.contains("?")) "&" else "?")
        try {
            // basically this field is the source of the request
            url.append("utm_source=${URLEncoder.encode("app", encoding)}")
        } catch (e: IllegalCharsetNameException) {
            Crashlytics.logException(e)
        }
        // basically this field is the medium of the request
        url.append("&utm_medium=${URLEncoder.encode("booknow_cta", encoding)}")
        // load the web page
        this.webView.loadUrl(url.toString())
        // initialize gesture view
        this.topViewGroup.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
        // only dismiss activity if there is interaction from user
        this.dismissImageView.setOnClickListener {
            this.onSwipeDown()
        }
    }

    override fun onSwipeDown() {
        finish()
    }

    override fun onSwipeUp() {

    }

}
