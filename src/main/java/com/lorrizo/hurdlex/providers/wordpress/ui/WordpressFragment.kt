/*
 * Inflates the same WebView layout as the shop screen and loads the articles address from string
 * resources, with JavaScript on.
 */
package com.lorrizo.hurdlex.providers.wordpress.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.lorrizo.hurdlex.R

/**
 * Shows the site's articles (R.string.articles_url) in a WebView; links open in the same view.
 */
class WordpressFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast holds only while fragment_webview's root is a WebView; another root type fails
        // with ClassCastException.
        val webView = inflater.inflate(R.layout.fragment_webview, container, false) as WebView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // A fresh load on every view creation, since page history and scroll position are not
        // saved here.
        webView.loadUrl(getString(R.string.articles_url))
        return webView
    }
}
