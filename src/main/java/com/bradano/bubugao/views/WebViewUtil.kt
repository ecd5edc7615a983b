/*
 * Applies common settings to a WebView and, when a progress bar is given, shows page load progress
 * on it.
 */
package com.bradano.bubugao.views

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * WebView 的通用设置，有进度条时显示加载进度
 */
class WebViewUtil(context: Context, private val webView: WebView, private val progressBar: ProgressBar? = null) {

    /**
     * Call this before loading content; it also replaces any web chrome client set earlier.
     */
    fun setWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        // Together with useWideViewPort, pages are zoomed out to fit the view width.
        settings.loadWithOverviewMode = true
        settings.defaultTextEncodingName = "utf-8"
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // HTTP resources on HTTPS pages are blocked.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar?.let {
                    it.progress = newProgress
                    // The bar is hidden once progress reaches 100 and shown again while a new load
                    // is below it.
                    it.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                }
            }
        }
    }
}
