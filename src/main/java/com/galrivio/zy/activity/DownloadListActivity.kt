/*
 * Hosts a two-page download pager (downloading, completed) with a bottom selection toolbar, and
 * reports user actions only by posting to the default EventBus. Page changes post
 * DownloadPagerChangedEvent, while the cancel button and the select-all box post
 * DownloadToolbarEvent. showToolbar and hideToolbar slide the toolbar and the app bar in opposite
 * directions. mToolbarVisible is the shared state that keeps both methods from running twice in a
 * row.
 */
package com.galrivio.zy.activity

import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.galrivio.util.DensityUtil
import com.galrivio.util.ViewAnimator
import com.galrivio.zy.R
import com.galrivio.zy.event.DownloadToolbarEvent
import com.galrivio.zy.event.DownloadPagerChangedEvent
import com.galrivio.zy.fragment.adapter.DownloadPagerAdapter

import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.EventBus

class DownloadListActivity : AppCompatActivity() {

    /**
     * Each view is looked up on its first access, which must come after setContentView in
     * onCreate, or the lookup finds nothing.
     */
    private val vpDownload: ViewPager by lazy { findViewById(R.id.vpDownload) }
    private val tabDownload: TabLayout by lazy { findViewById(R.id.tabDownload) }
    private val cbDownloadToolbarSelectAll: CheckBox by lazy { findViewById(R.id.cbDownloadToolbarSelectAll) }
    private val btnDownloadToolbarCancel: Button by lazy { findViewById(R.id.btnDownloadToolbarCancel) }
    private val downloadListToolbar: FrameLayout by lazy { findViewById(R.id.downloadListToolbar) }
    private val appbarDownload: AppBarLayout by lazy { findViewById(R.id.appbarDownload) }

    /**
     * True from showToolbar until hideToolbar; both methods return early when it already holds the
     * state they would set.
     */
    var mToolbarVisible = false

    /**
     * List order sets tab order: index 0 is downloading, index 1 is completed.
     */
    private fun getPageTitles(): ArrayList<String> {
        val pageTitle = ArrayList<String>()
        pageTitle.add(getString(R.string.downloading))
        pageTitle.add(getString(R.string.completed))
        return pageTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_list)

        val adapter = DownloadPagerAdapter(supportFragmentManager)

        adapter.setPageTitles(getPageTitles())
        vpDownload.adapter = adapter
        // Tabs are built from the pager's adapter, so the adapter is attached first.
        tabDownload.setupWithViewPager(vpDownload)
        // 设置checkbox的图片大小
        DensityUtil.run {
            val checkboxIcon =
                resources.getDrawable(R.drawable.checkbox_style, theme)
            val size = dpToPx(applicationContext, 16f).toInt()
            // setCompoundDrawables draws with the bounds as given, so they are set here to a
            // square of 16 dp converted to pixels.
            checkboxIcon.setBounds(0, 0, size, size)
            cbDownloadToolbarSelectAll.setCompoundDrawables(checkboxIcon, null, null, null)
        }
        vpDownload.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // An open toolbar is closed with a shorter 100 ms animation. The page-change event is
            // posted either way.
            override fun onPageSelected(position: Int) {
                // 若点击的时候底部的工具栏是打开的，自动关闭
                if (mToolbarVisible)
                    hideToolbar(100)
                EventBus.getDefault().post(DownloadPagerChangedEvent())
            }
        })
        // 取消选择并关闭工具栏
        btnDownloadToolbarCancel.setOnClickListener {
            // The event is posted even if the toolbar is already hidden, in which case hideToolbar
            // returns at once.
            EventBus.getDefault().post(DownloadToolbarEvent(DownloadToolbarEvent.SelectionAction.CANCEL))
            hideToolbar(250)
        }
        // 添加全选的监听
        cbDownloadToolbarSelectAll.setOnCheckedChangeListener { _, isChecked ->
            val action = if (isChecked) DownloadToolbarEvent.SelectionAction.SELECT else DownloadToolbarEvent.SelectionAction.DESELECT
            EventBus.getDefault().post(DownloadToolbarEvent(action))
        }
    }

    /**
     * Passes the toolbar 0 then -y and the app bar -y then 0, the reverse of showToolbar. Both use
     * the same 120 dp offset and the duration timeMill.
     */
    fun hideToolbar(timeMill: Long) {
        if (!mToolbarVisible) return
        // y 坐标终止位置
        val y = DensityUtil.dpToPx(applicationContext, 120f).toInt()
        ViewAnimator.animateVertical(
            downloadListToolbar,
            0,
            -y,
            timeMill,
            AccelerateInterpolator()
        )
        // 头部显示
        ViewAnimator.animateVertical(
            appbarDownload,
            -y,
            0,
            timeMill,
            AccelerateDecelerateInterpolator()
        )
        // Set as soon as the animations are started, so a second call made during them returns
        // early.
        mToolbarVisible = false
    }

    fun showToolbar(timeMill: Long) {

        if (mToolbarVisible) return
        // A new toolbar session starts unchecked. Through the checkbox listener, this posts
        // DESELECT only if the box was checked before.
        cbDownloadToolbarSelectAll.isChecked = false
        // y 坐标起始位置
        val y = DensityUtil.dpToPx(applicationContext, 120f).toInt()
        // 底部显示
        ViewAnimator.animateVertical(
            downloadListToolbar,
            -y,
            0,
            timeMill,
            AccelerateDecelerateInterpolator()
        )
        // 头部隐藏
        ViewAnimator.animateVertical(
            appbarDownload,
            0,
            -y,
            timeMill,
            AccelerateInterpolator()
        )
        // 打开了
        mToolbarVisible = true
    }
}
