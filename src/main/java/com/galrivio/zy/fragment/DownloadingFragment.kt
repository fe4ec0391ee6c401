/*
 * Shows the active download list in a RecyclerView and lets the user pause or resume items and
 * multi-select them for cancelling. onCreateView sets up the list view and delete button first.
 * onActivityCreated then gets the view model, seeds an empty list, wires the adapter and three
 * LiveData observers, and binds DownloadService. Once connected, the service's downloadList is
 * pushed into mDownloadingData and the observer hands it to the adapter. Selection state lives in
 * the view model: mSelectMode toggles the toolbar and delete button, and mSelectList drives
 * checkboxes and the delete button's enabled state, while progress, pager and toolbar events
 * arrive through EventBus on the main thread between onStart and onStop.
 */
package com.galrivio.zy.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrivio.zy.R
import com.galrivio.zy.activity.DownloadListActivity
import com.galrivio.zy.download.DownloadEntry
import com.galrivio.zy.event.DownloadPagerChangedEvent
import com.galrivio.zy.event.DownloadToolbarEvent
import com.galrivio.zy.fragment.adapter.DownloadingRvAdapter
import com.galrivio.zy.greendao.model.Downloading
import com.galrivio.zy.service.DownloadService
import com.galrivio.util.DensityUtil
import com.galrivio.util.ViewAnimator
import com.galrivio.zy.viewmodel.DownloadingViewModel
import com.galrivio.zy.viewmodel.ViewModelFactory
import com.google.android.material.snackbar.Snackbar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A simple {@link Fragment} subclass.
 */
class DownloadingFragment : Fragment() {
    /**
     * One listener instance is shared with the adapter; as an inner class it reaches the
     * fragment's viewModel, adapter and service.
     */
    private val listener = ListenerImpl()
    private lateinit var mContext: Context //上下文的实例对象
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: DownloadingRvAdapter
    private lateinit var mBtnDelete: Button
    private lateinit var viewModel: DownloadingViewModel
    /**
     * Lets show and hide animate only on a real change; it starts true so the hideDeleteButton(0)
     * call in onCreateView actually runs and hides the button at once.
     */
    var mDeleteButtonVisible = true

    companion object {
        fun newInstance() = DownloadingFragment()
    }


    /**
     * 绑定下载服务
     */
    lateinit var mConnection: ServiceConnection
    /**
     * Assigned only in onServiceConnected; the delete button, the download toggle and the success
     * and failure events all read it, so they need the binding to have completed first.
     */
    lateinit var downloadService: DownloadService
    /**
     * Each call builds a fresh ServiceConnection and stores it in mConnection, which onDestroyView
     * passes to unbindService.
     */
    private fun bindDownloadService() {
        val intent = Intent(mContext, DownloadService::class.java)
        mConnection = object : ServiceConnection {
            override fun onServiceConnected(p0: ComponentName?, binder: IBinder?) {
                downloadService = (binder as DownloadService.MyBinder).service
                // Replacing the placeholder empty list with the service's list fires the data
                // observer, which loads it into the adapter.
                viewModel.mDownloadingData.value = downloadService.downloadList
            }

            override fun onServiceDisconnected(p0: ComponentName?) {
            }

        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    //活动创建完毕
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireContext()
        viewModel = ViewModelProviders.of(this).get(DownloadingViewModel::class.java)
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(DownloadingViewModel::class.java)

        viewModel.deselectAll()

        // The adapter below is built from this same list instance, and the observer unwraps value
        // with !!, so a non-null value must be in place before either runs.
        viewModel.mDownloadingData.value = ArrayList() //防止空指针
        //绑定适配器
        mAdapter = DownloadingRvAdapter(requireContext(), viewModel.mDownloadingData.value!!, listener)
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecyclerView.adapter = mAdapter

        //观察 数据
        viewModel.mDownloadingData.observe(this, Observer {
            // Each new value replaces the adapter's data wholesale and redraws every row; the
            // empty-state image is shown only while the list is null or empty.
            Log.d(javaClass.name, "data size:" + viewModel.mDownloadingData.value!!.size)
            mAdapter.setData(viewModel.mDownloadingData.value!!)
            mAdapter.notifyDataSetChanged()
            if (viewModel.mDownloadingData.value.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.ivDownloadingEmpty).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivDownloadingEmpty).visibility = View.GONE
            }
        })

        //观察选中模式
        viewModel.mSelectMode.observe(this, Observer {
            Log.d(DownloadingFragment.javaClass.name, "selectMode:$it")
            // True shows the toolbar (250 ms) and the delete button (120 ms); false first calls
            // initSelect, so leaving selection mode also resets the selection, then hides both.
            if (it!!) {
                (activity as DownloadListActivity).showToolbar(250)
                showDeleteButton(120)
            } else {
                viewModel.initSelect()
                (activity as DownloadListActivity).hideToolbar(250)
                hideDeleteButton(120)
            }
            mAdapter.mSelectMode = it
        })
        //选中的列表发生改变
        viewModel.mSelectList.observe(this, Observer {
            mAdapter.setSelect(viewModel.mSelectList.value)
            // While the selection is null or empty the button is disabled, so a click only reaches
            // cancelList with at least one selected item.
            mBtnDelete.isEnabled = !viewModel.mSelectList.value.isNullOrEmpty()
        })

        //绑定下载服务
        bindDownloadService()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.downloading_fragment, container, false)
        //初始化 RecyclerView
        mRecyclerView = rootView.findViewById(R.id.rvDownloading)
        val animator = mRecyclerView.itemAnimator
        animator?.run {
            // A zero change duration applies notifyItemChanged redraws, such as progress updates,
            // without the cross-fade animation.
            changeDuration = 0
        }
        //初始化 删除按钮
        mBtnDelete = rootView.findViewById(R.id.btnDownloadingDelete)
        hideDeleteButton(0)
        mBtnDelete.setOnClickListener(View.OnClickListener {
            // Cancels the selected downloads in the service and clears the selection, then reloads
            // the service's list so the cancelled rows disappear.
            downloadService.cancelList(viewModel.mSelectList.value!!)
            viewModel.deselectAll()
            //更新数据
            viewModel.mDownloadingData.value = downloadService.downloadList
        })
        return rootView
    }


    /**
     * Adapter callbacks; selection changes go through the view model so the mSelectList observer
     * updates checkboxes and the delete button.
     */
    inner class ListenerImpl : OnItemInteractionListener {
        override fun onDownloadBtnClick(downloading: Downloading, position: Int) {
            // Example: a paused item is passed to start and its flag becomes false; only the row
            // at position is redrawn.
            if (downloading.paused) {
                downloadService.start(downloading)
                downloading.paused = false
            } else {
                downloadService.pause(downloading)
                downloading.paused = true
            }
            mAdapter.notifyItemChanged(position)
        }


        /**
         * Outside selection mode a plain click does nothing here; inside it, the click flips the
         * checkbox itself and then mirrors the new state into the view model.
         */
        override fun onItemClick(downloading: Downloading, box: AppCompatCheckBox) {
            if (viewModel.mSelectMode.value!!) {
                box.isChecked = !box.isChecked
                if (box.isChecked) {
                    viewModel.selectItem(downloading)
                } else {
                    viewModel.deselectItem(downloading)
                }
            }
        }

        /**
         * Toggles selection mode. Entering it also selects the pressed item, and leaving it lets
         * the mSelectMode observer reset the selection through initSelect.
         */
        override fun onItemLongClick(downloading: Downloading, checked: Boolean) {
            val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(50) //震动50毫秒

            if (viewModel.mSelectMode.value!!) {
                viewModel.mSelectMode.value = false
            } else {
                viewModel.mSelectMode.value = true
                viewModel.selectItem(downloading)
            }
        }

        /**
         * The checkbox has already been changed by the user, so only the view model is updated
         * here.
         */
        override fun onCheckboxClick(downloading: Downloading, checked: Boolean) {
            if (checked) {
                viewModel.selectItem(downloading)
            } else {
                viewModel.deselectItem(downloading)
            }
        }


    }

    //UI更新下载进度 消息接收通道
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(downloadEntry: DownloadEntry) {
        // downloadEntry.state selects the event kind (20 add, 16 success, 17 failure); for kind
        // 20, downloadEntry.position is used as the adapter row index.
        when (downloadEntry.state) {
            //添加任务
            20 -> {
                //自定义刷新数据 还是自带刷新数据
                val md5 = downloadEntry.downloading.md5
                // An md5 the adapter holds redraws its row with payload 1; an unknown one is added
                // to the adapter's list and announced as a new row at the same index.
                if (mAdapter.mList.any { it.md5 == md5 }) {
                    //列表中已经存在 则状态改变
                    mAdapter.notifyItemChanged(downloadEntry.position, 1)
                } else {
                    //不存在 则自动添加
                    mAdapter.mList.add(downloadEntry.position, downloadEntry.downloading)
                    // Adding straight to mList and calling notifyItemInserted shifts later rows
                    // without a full redraw; position must lie between 0 and the list size or add
                    // throws.
                    mAdapter.notifyItemInserted(downloadEntry.position)
                }
            }
            //下载成功
            16 -> {
                //更新数据
                viewModel.mDownloadingData.value = downloadService.downloadList
                // Success and failure both reload the whole list from the service; success shows
                // the file name in a Snackbar lasting 3000 ms.
                Snackbar.make(mRecyclerView, downloadEntry.downloading.fileName + getString(R.string.download_succeed), 3000).show()

            }
            //下载失败
            17 -> {
                //更新数据
                viewModel.mDownloadingData.value = downloadService.downloadList
                // The failure Snackbar stays until dismissed; the "Ok" action has an empty
                // listener, so tapping it only dismisses the bar.
                Snackbar.make(mRecyclerView, downloadEntry.downloading.fileName + getString(R.string.down_failed_retry), Snackbar.LENGTH_INDEFINITE).setAction("Ok", EmptyClickListener).show()
            }
        }

    }

    //Viewpager变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPagerChangeEvent(event: DownloadPagerChangedEvent) {
        //页面切换 应该取消选取操作
        if (viewModel.mSelectMode.value == true) {
            // The mSelectMode observer then resets the selection and hides the toolbar and delete
            // button.
            viewModel.mSelectMode.value = false
        }
    }

    //ToolBar 接收 事件通道
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToolbarActionEvent(event: DownloadToolbarEvent) {
        // CANCEL leaves selection mode, SELECT selects every item, and any other action resets the
        // selection through initSelect.
        when (event.action) {
            DownloadToolbarEvent.SelectionAction.CANCEL -> {
                viewModel.mSelectMode.value = false
            }
            DownloadToolbarEvent.SelectionAction.SELECT -> {
                viewModel.selectAll()
            }
            else -> {
                viewModel.initSelect()
            }
        }
    }



    override fun onStart() {
        super.onStart()
        // Events are delivered only between this call and onStop; anything posted while the
        // fragment is stopped does not reach these handlers.
        EventBus.getDefault().register(this)
    }



    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shared no-op listener used as the failure Snackbar's action.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    //自定义方法
    private fun showDeleteButton(duration: Long) {
        if (!mDeleteButtonVisible) {
            // Passes 60dp (converted to pixels) as the start and 0 as the end to
            // ViewAnimator.animateVertical; hideDeleteButton passes them in reverse order with an
            // accelerating interpolator.
            ViewAnimator.animateVertical(mBtnDelete, DensityUtil.dpToPx(requireContext(), 60f).toInt(), 0, duration, AccelerateDecelerateInterpolator())
            mDeleteButtonVisible = true
        }
    }

    private fun hideDeleteButton(duration: Long) {
        if (mDeleteButtonVisible) {
            ViewAnimator.animateVertical(mBtnDelete, 0, DensityUtil.dpToPx(requireContext(), 60f).toInt(), duration, AccelerateInterpolator())
            mDeleteButtonVisible = false
        }
    }

    /**
     * Implemented by ListenerImpl and handed to the adapter, which reports row clicks, long
     * presses, checkbox taps and download button taps through it.
     */
    interface OnItemInteractionListener {
        //列表单击事件
        fun onItemClick(downloading: Downloading, box: AppCompatCheckBox)

        //长按事件
        fun onItemLongClick(downloading: Downloading, checked: Boolean)

        //多选框单击事件
        fun onCheckboxClick(downloading: Downloading, checked: Boolean)

        //下载 与 点击 事件
        fun onDownloadBtnClick(downloading: Downloading, position: Int)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with bindService in onActivityCreated, which runs again for each new view.
        mContext.unbindService(mConnection)
    }

}
