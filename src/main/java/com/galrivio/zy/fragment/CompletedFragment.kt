/*
 * Lists completed downloads from the greenDAO cache table and lets the user select entries by md5
 * and delete them. onCreateView inflates the layout and captures the list and delete button, and
 * onActivityCreated then builds a CompletedViewModel over a CacheRepository and ties its three
 * LiveData values (cache list, select-mode flag, selected md5s) to the adapter, the activity
 * toolbar and the button. Row gestures reach the view model through ListenerImpl. While the
 * fragment is started, EventBus events on the main thread reload data, report deletions or leave
 * select mode.
 */
package com.galrivio.zy.fragment

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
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
import com.galrivio.zy.common.MyApplication
import com.galrivio.zy.common.MediaType
import com.galrivio.zy.event.CompletedDeleteEvent
import com.galrivio.zy.event.DownloadCompleteEvent
import com.galrivio.zy.event.DownloadPagerChangedEvent
import com.galrivio.zy.event.DownloadToolbarEvent
import com.galrivio.zy.fragment.adapter.CompletedRvAdapter
import com.galrivio.zy.greendao.model.Cache
import com.galrivio.util.DensityUtil
import com.galrivio.util.Navigator
import com.galrivio.util.ViewAnimator
import com.galrivio.zy.viewmodel.CacheRepository
import com.galrivio.zy.viewmodel.CompletedViewModel
import com.galrivio.zy.viewmodel.ViewModelFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.material.snackbar.Snackbar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompletedFragment : Fragment() {

    private lateinit var viewModel: CompletedViewModel
    private lateinit var mContext: Context

    private lateinit var mAdapter: CompletedRvAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mBtnCompletedDelete: Button

    private val listener : OnItemInteractionListener = ListenerImpl()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Kept for ListenerImpl, which needs a Context for the vibrator and the Navigator calls.
        mContext = requireContext()

        val cacheDao = MyApplication.getmDaoSession().cacheDao
        viewModel = ViewModelProviders
            .of(this, ViewModelFactory(CacheRepository(cacheDao)))
            .get(CompletedViewModel::class.java)
        // This must run before the adapter is built, because the next statement reads
        // mCacheData.value with !! and throws if it is still null.
        viewModel.loadCacheData()

        // The adapter receives the list instance held at this moment.
        mAdapter = CompletedRvAdapter(
            requireContext(),
            viewModel.mCacheData.value!!,
            listener
        )
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecyclerView.adapter = mAdapter

        // Only notifyDataSetChanged runs here and no new list is handed over, so rows change only
        // if that same instance is updated. A null or empty list shows the empty-state image, and
        // any other list hides it.
        viewModel.mCacheData.observe(this, Observer {
            Log.d("Completed", "data size:${viewModel.mCacheData.value?.size}")

            mAdapter.notifyDataSetChanged()
            if (viewModel.mCacheData.value == null || viewModel.mCacheData.value!!.isEmpty()) {
                requireView().findViewById<ImageView>(R.id.ivCompletedEmpty).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivCompletedEmpty).visibility = View.GONE
            }
        })


        // Entering select mode shows the toolbar over 250 ms and slides the delete button from 60
        // dp below its place up to 0 over 120 ms. Leaving it clears the selection, slides the
        // button back down and hides the toolbar. Both paths tell the adapter the new mode.
        viewModel.mSelectMode.observe(this, Observer { isInSelectMode ->
            if (isInSelectMode) {
                (activity as DownloadListActivity).showToolbar(250)
                (mBtnCompletedDelete)
                    .apply {
                        ViewAnimator.animateVertical(
                            this,
                            DensityUtil.dpToPx(requireContext(), 60f).toInt(),
                            0,120,
                            AccelerateDecelerateInterpolator()
                        )
                    }
            } else {
                // Clearing here means every way of leaving select mode (long press, cancel, page
                // change) drops the previous selection.
                viewModel.clearSelection()
                (mBtnCompletedDelete)
                    .apply {
                        ViewAnimator.animateVertical(
                            this,
                            0,
                            DensityUtil.dpToPx(requireContext(), 60f).toInt(),
                            120,
                            AccelerateInterpolator()
                        )
                    }
                (activity as DownloadListActivity).hideToolbar(250)
            }
            mAdapter.setSelectMode(isInSelectMode)
        })

        // The delete button is enabled only while at least one md5 is selected. A null set counts
        // as empty.
        viewModel.selectedMd5s.observe(this, Observer {
            mAdapter.setSelectedItems(viewModel.selectedMd5s.value)
            mBtnCompletedDelete.isEnabled = !(viewModel.selectedMd5s.value.isNullOrEmpty())
        })
    }


    companion object {
        fun newInstance() = CompletedFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.completed_fragment, container, false).apply {
            mRecyclerView = findViewById(R.id.rvCompleted)
            mBtnCompletedDelete = findViewById<Button>(R.id.btnCompletedDelete).apply {
                // With a duration of 0 the button is moved 60 dp down at once, so it starts hidden
                // until select mode animates it in.
                ViewAnimator.animateVertical(
                    this,
                    0,
                    DensityUtil.dpToPx(requireContext(), 60f).toInt(),0,
                    AccelerateInterpolator()
                )

                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The button is disabled right away and turns on again only when
                        // selectedMd5s next emits a non-empty set.
                        viewModel.deleteSelected()
                        mBtnCompletedDelete.isEnabled = false
                    }
                })
            }
        }
    }



    /**
     * After a deletion, the data is reloaded and refreshed, and the event's count is formatted
     * into a short snackbar message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event : CompletedDeleteEvent) {
        viewModel.loadCacheData()
        viewModel.refreshData()
        Snackbar.make(
            mRecyclerView,
            String.format(getString(R.string.files_have_been_deleted),event.count),
            Snackbar.LENGTH_SHORT
        )
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadCompleteEvent(event: DownloadCompleteEvent) {
        Log.d(CompletedFragment.javaClass.name, "event: complete")
        viewModel.refreshData()
    }

    /**
     * Leaving select mode on a page change goes through the mSelectMode observer, which clears the
     * selection and hides the toolbar and button. Nothing is written when the mode is already off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPagerChangeEvent(event : DownloadPagerChangedEvent) {
        if (viewModel.mSelectMode.value == true)
            viewModel.mSelectMode.value = false
    }

    override fun onStart() {
        super.onStart()
        // The fragment subscribes only between onStart and onStop, so it does not receive events
        // posted while it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * CANCEL ends select mode and SELECT selects every item. Any other action falls through to
     * clearSelection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToolbarActionEvent(event : DownloadToolbarEvent) {
        when (event.action) {
            DownloadToolbarEvent.SelectionAction.CANCEL -> {
                viewModel.mSelectMode.value = false
                return
            }
            DownloadToolbarEvent.SelectionAction.SELECT -> {
                viewModel.selectAll()
                return
            }
            else -> {}
        }
        viewModel.clearSelection()
    }





    interface OnItemInteractionListener {
        fun onCheckboxClick(data: Cache, isChecked: Boolean)
        fun onItemLongClick(data: Cache, selectable: Boolean)
        fun onItemClick(data: Cache, checkBox: AppCompatCheckBox)
    }

    inner class ListenerImpl : OnItemInteractionListener {
        override fun onCheckboxClick(data: Cache, isChecked: Boolean) {
            if (isChecked) {
                viewModel.selectItem(data.md5)
            } else {
                viewModel.deselectItem(data.md5)
            }
        }

        /**
         * The device vibrates for 50 ms. A long press turns select mode off if it is on. If it is
         * off, the press turns it on and selects the pressed item. The !! throws if mSelectMode
         * has no value yet.
         */
        override fun onItemLongClick(data: Cache, selectable: Boolean) {
            (mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50)
            if (viewModel.mSelectMode.value!!) {
                //cancel select mode
                viewModel.mSelectMode.value = false
            } else {
                viewModel.mSelectMode.value = true
                viewModel.selectItem(data.md5)
            }
        }

        /**
         * Outside select mode, a tap opens the file in the video player when its type is VIDEO and
         * in the local image viewer otherwise. Inside select mode, the tap flips the row's
         * checkbox and mirrors the new state into the md5 selection.
         */
        override fun onItemClick(data: Cache, checkBox: AppCompatCheckBox) {
            if (!(viewModel.mSelectMode.value!!)) {
                //open
                if (data.type == MediaType.VIDEO)
                    Navigator.openVideoPlayer(mContext, data.path, data.fileName, "")
                else
                    Navigator.openLocalImage(mContext, data.path, data.fileName)
            } else {
                //check
                checkBox.isChecked = !checkBox.isChecked
                if (checkBox.isChecked) {
                    viewModel.selectItem(data.md5)
                } else {
                    viewModel.deselectItem(data.md5)
                }
            }
        }
    }

}
