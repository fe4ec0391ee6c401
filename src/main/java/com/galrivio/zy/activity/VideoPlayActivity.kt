package com.galrivio.zy.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.galrivio.video.exo.GppPlayerView
import com.galrivio.zy.R
import com.galrivio.zy.bean.VideoBean
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

import java.io.File

/**
 * Plays the "url" extra (a local path or an http url) in a GppPlayerView titled with "name".
 * "size" is the size in bytes as text; when it is empty (the Completed tab passes "") the local
 * file's length is used.
 */
class VideoPlayActivity : AppCompatActivity() {

    private val playerView: GppPlayerView by lazy { findViewById(R.id.videoPlayerView) }
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)

        val url = intent.getStringExtra("url") ?: ""
        val name = intent.getStringExtra("name")
        val player = SimpleExoPlayer.Builder(this).build()
        this.player = player
        playerView.setPlayer(player)
        playerView.setTitle(name)
        playerView.setMediaInfo(VideoBean().apply {
            this.url = url
            fileName = name
            size = intent.getStringExtra("size")?.toLongOrNull() ?: File(url).length()
        })
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        playerView.setPlayer(null)
        player?.release()
        player = null
    }
}
