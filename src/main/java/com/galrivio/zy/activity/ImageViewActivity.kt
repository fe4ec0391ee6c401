package com.galrivio.zy.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.galrivio.zy.R

/**
 * Shows one image full screen: a "url" (with an optional "thumbnail" shown first) from
 * Navigator.openImageViewer, or a local "path" from Navigator.openLocalImage, with "name" as title.
 */
class ImageViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)

        val source = intent.getStringExtra("url") ?: intent.getStringExtra("path")
        val thumbnail = intent.getStringExtra("thumbnail")
        findViewById<TextView>(R.id.tvImageViewName).text = intent.getStringExtra("name")
        Glide.with(this)
            .load(source)
            .thumbnail(thumbnail?.let { Glide.with(this).load(it) })
            .into(findViewById<ImageView>(R.id.ivImageView))
    }
}
