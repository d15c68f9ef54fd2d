package com.lorrizo.hurdlex.providers.youtube.player

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.lorrizo.hurdlex.R

/**
 * Plays the "video_id" extra, a YouTube id or a watch/short/embed URL, in YouTube's embed player.
 */
class YouTubePlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        // The embed player refuses to play without a Referer naming the app.
        webView.loadUrl("https://www.youtube.com/embed/" + videoId(intent.getStringExtra("video_id").orEmpty()),
            mapOf("Referer" to "https://$packageName"))
    }

    override fun onDestroy() {
        // Stops the sound with the screen.
        webView.destroy()
        super.onDestroy()
    }

    private fun videoId(video: String): String {
        val uri = Uri.parse(video.trim())
        if (uri.isHierarchical && uri.getQueryParameter("v") != null) {
            return uri.getQueryParameter("v")!!
        }
        return uri.lastPathSegment ?: video
    }
}
