/*
 * Opens the app's screens from a Context, passing each screen its inputs as string Intent extras.
 * Each method builds one explicit Intent and starts it at once, with no result expected back.
 */
package com.galrivio.util

import android.content.Context
import android.content.Intent

import com.galrivio.zy.activity.DownloadListActivity
import com.galrivio.zy.activity.ImageViewActivity
import com.galrivio.zy.activity.VideoPlayActivity

object Navigator {

    /**
     * Starting from a non-Activity context without FLAG_ACTIVITY_NEW_TASK can throw on Android, so
     * callers should pass an Activity.
     */
    fun openDownloadList(context: Context) {
        context.startActivity(
            Intent(context, DownloadListActivity::class.java)
        )
    }

    fun openVideoPlayer(context: Context, url: String?, name: String?, size: String?) {
        context.startActivity(
            Intent(context, VideoPlayActivity::class.java).apply {
                // Null arguments are still stored under their keys, so the extra is present but
                // null.
                putExtra("url", url)
                putExtra("name", name)
                putExtra("size", size)
            }
        )
    }

    fun openImageViewer(
        context: Context,
        url: String?,
        name: String?,
        thumbnail: String?
    ) {
        context.startActivity(
            Intent(context, ImageViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("name", name)
                putExtra("thumbnail", thumbnail)
            }
        )
    }

    fun openLocalImage(
        context: Context,
        path: String?,
        name: String?
    ) {
        // Targets the same screen as openImageViewer, but sets path where that method sets url and
        // thumbnail; name is shared by both.
        context.startActivity(
            Intent(context, ImageViewActivity::class.java).apply {
                putExtra("path", path)
                putExtra("name", name)
            }
        )
    }
}
