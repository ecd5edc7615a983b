/*
 * Gives every image on a loaded page a click handler that opens the image browser. bindWebView
 * enables JavaScript, registers this object under NAME and injects CLICK_SCRIPT after each page
 * finishes loading. The script then calls openImage with the clicked index and all image src
 * values as a JSON string.
 */
package com.bradano.bubugao.javascriptinterface

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bradano.bubugao.imagebrowser.ImageBrowserAcitvity
import org.json.JSONArray

/**
 * 网页加载完后给其中的图片加上点击事件，点击图片打开大图浏览
 */
class ImageViewerJavascriptInterface(private val context: Context) {

    fun bindWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, NAME)
        // Replaces any WebViewClient already set on the view, and the injection runs again on
        // every finished page, including reloads.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                view.loadUrl(CLICK_SCRIPT)
            }
        }
    }

    @JavascriptInterface
    fun openImage(position: Int, urls: String) {
        val array = JSONArray(urls)
        val intent = Intent(context, ImageBrowserAcitvity::class.java)
        intent.putExtra("item_position", position)
        // Converts the JSON array to a String array; for images a, b and c with the second one
        // clicked, item_position is 1 and imgUrl is [a, b, c].
        intent.putExtra("imgUrl", Array(array.length()) { array.getString(it) })
        context.startActivity(intent)
    }

    companion object {
        private const val NAME = "imageViewer"
        private const val CLICK_SCRIPT = "javascript:(function(){" +
                "var imgs=document.getElementsByTagName('img');var urls=[];" +
                "for(var i=0;i<imgs.length;i++){urls.push(imgs[i].src);}" +
                "for(var j=0;j<imgs.length;j++){(function(p){imgs[p].onclick=function(){" +
                "window.$NAME.openImage(p,JSON.stringify(urls));};})(j);}})()"
    }
}
