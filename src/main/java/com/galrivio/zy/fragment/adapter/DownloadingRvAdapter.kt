/*
 * Shows a list of Downloading records as rows with a thumbnail, name, downloaded/total size, speed
 * and a progress bar, and passes row clicks, long clicks, checkbox clicks and option-button taps
 * to the fragment's listener. A full bind sets every view and listener. A bind with payloads
 * redraws only the progress text, speed and bar. Selection is stored as md5 strings in mSelectList
 * and is shown only while mSelectMode is true.
 */
package com.galrivio.zy.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galrivio.zy.R
import com.galrivio.zy.common.MediaType
import com.galrivio.util.CommonUtils
import com.galrivio.zy.fragment.DownloadingFragment
import com.galrivio.zy.greendao.model.Downloading

import kotlin.math.roundToInt

class DownloadingRvAdapter(private val mContext: Context, val mList: ArrayList<Downloading>, private val mListener: DownloadingFragment.OnItemInteractionListener) : RecyclerView.Adapter<DownloadingRvAdapter.ViewHolder>() {
    var mSelectMode: Boolean = false
    /**
     * Matched by md5 during bind, so any rows that share an md5 appear checked together.
     */
    var mSelectList = ArrayList<String>()

    fun setSelect(list: ArrayList<Downloading>?) {
        // A fresh list is made before the null check, so passing null empties the selection but
        // returns before notifyDataSetChanged.
        this.mSelectList = ArrayList()
        if (list == null) return
        list.mapTo(mSelectList) { it.md5 }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(newData: ArrayList<Downloading>) {
        // Edits the constructor's list in place and calls no notify method, so rows change only
        // after the caller notifies the adapter.
        mList.clear()
        mList.addAll(newData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_downloading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind is needed, so it falls through to the
        // two-argument bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Partial update: refresh only the progress-related views
        val item = mList[position]
        val sizeStr = CommonUtils.formatFileSize(item.size)
        holder.mTvProgress.text = CommonUtils.formatFileSize(item.downloaded) + "/" + sizeStr
        holder.mSpeed.text = CommonUtils.formatSpeed(Math.round(item.speed))
        // Percent of size, e.g. 512 of 2048 gives 25. A size of 0 (none supplied) shows 0.
        holder.mProgress.progress = if (item.size == 0L) 0 else (item.downloaded * 100.0 / item.size).roundToInt()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        Glide.with(mContext).load(item.thumbUrl).into(holder.mThumb)
        holder.mFileName.text = item.fileName
        val sizeStr = CommonUtils.formatFileSize(item.size)
        holder.mTvProgress.text = CommonUtils.formatFileSize(item.downloaded) + "/" + sizeStr
        holder.mSpeed.text = CommonUtils.formatSpeed(Math.round(item.speed))
        // Uses the same rounding and zero-size rule as the partial bind, so both paths show the
        // same value.
        holder.mProgress.progress = if (item.size == 0L) 0 else (item.downloaded * 100.0 / item.size).roundToInt()
        // A paused item shows the download icon and a running item shows the pause icon, so the
        // button shows the action a tap would trigger.
        if (item.paused) {
            holder.mOptionBtn.setImageResource(R.drawable.file_action_download)
        } else {
            holder.mOptionBtn.setImageResource(R.drawable.file_action_pause)
        }
        if (item.type == MediaType.VIDEO)
            holder.mVideoFlag.visibility = View.VISIBLE
        else
            holder.mVideoFlag.visibility = View.GONE

        if (mSelectMode) {
            holder.mCheckbox.visibility = View.VISIBLE
            holder.mCheckbox.isChecked = mSelectList.contains(item.md5)
            holder.mOptionBtn.visibility = View.GONE
        } else {
            // Unchecks the box outside select mode so that a recycled holder never keeps a check
            // from an earlier row.
            holder.mCheckbox.isChecked = false
            holder.mCheckbox.visibility = View.GONE
            holder.mOptionBtn.visibility = View.VISIBLE
        }

        holder.mView.setOnClickListener { mListener.onItemClick(item, holder.mCheckbox) }
        holder.mView.setOnLongClickListener {
            // Flips the checkbox first so the listener gets the new state, and returning true
            // consumes the long press so no plain click follows.
            holder.mCheckbox.isChecked = !holder.mCheckbox.isChecked
            mListener.onItemLongClick(item, holder.mCheckbox.isChecked)
            true
        }
        holder.mCheckbox.setOnClickListener { mListener.onCheckboxClick(item, holder.mCheckbox.isChecked) }
        // The position passed is the one captured at bind time.
        holder.mOptionBtn.setOnClickListener { mListener.onDownloadBtnClick(item, position) }
    }

    /**
     * Looks up every child view once per inflated row, so each bind can reuse the references.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mThumb: ImageView = mView.findViewById(R.id.ivDownloadingThumb)
        val mFileName: TextView = mView.findViewById(R.id.tvDownloadingItemTitle)
        val mTvProgress: TextView = mView.findViewById(R.id.tvDownloadingProgress)
        val mSpeed: TextView = mView.findViewById(R.id.tvDownloadingSpeed)
        val mCheckbox: AppCompatCheckBox = mView.findViewById(R.id.cbDownloading)
        val mVideoFlag: ImageView = mView.findViewById(R.id.ivDownloadVideoFlag)
        val mOptionBtn: ImageView = mView.findViewById(R.id.btnDownloadingOption)
        val mProgress: ProgressBar = mView.findViewById(R.id.progressDownload)
    }
}
