/*
 * RecyclerView adapter that shows each Cache entry of mList as a row with its thumbnail, file name
 * and formatted size, and passes row clicks, long clicks and checkbox clicks on to the given
 * listener. In select mode every row shows a checkbox whose state comes from mSelectList, a set of
 * md5 keys, so ticks survive scrolling and view recycling. Both setSelectMode and setSelectedItems
 * redraw all rows.
 */
package com.galrivio.zy.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galrivio.zy.R
import com.galrivio.util.CommonUtils
import com.galrivio.zy.fragment.CompletedFragment
import com.galrivio.zy.greendao.model.Cache

class CompletedRvAdapter(private val mContext: Context, private val mList: ArrayList<Cache>, private val mListener: CompletedFragment.OnItemInteractionListener) : RecyclerView.Adapter<CompletedRvAdapter.ViewHolder>() {
    var mSelectMode: Boolean = false
    var mSelectList = HashSet<String>()

    fun setSelectMode(selectMode: Boolean) {
        mSelectMode = selectMode
        notifyDataSetChanged()
    }

    /**
     * Selection is kept by md5. A null set leaves the selection empty.
     */
    fun setSelectedItems(md5s: Set<String>?) {
        // A fresh set is built, so the caller's set is copied and later edits to it leave the
        // selection alone.
        mSelectList = HashSet()
        if (md5s != null) mSelectList.addAll(md5s)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_completed, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        Glide.with(mContext).load(item.thumbPath).into(holder.mThumb)
        holder.mFileName.text = item.fileName
        holder.mSize.text = CommonUtils.formatFileSize(item.size)

        if (mSelectMode) {
            holder.mCheckbox.visibility = View.VISIBLE
            holder.mCheckbox.isChecked = mSelectList.contains(item.md5)
        } else {
            // Holders are recycled, so the checked state is cleared.
            holder.mCheckbox.isChecked = false
            holder.mCheckbox.visibility = View.GONE
        }

        holder.mView.setOnClickListener { mListener.onItemClick(item, holder.mCheckbox) }
        holder.mView.setOnLongClickListener {
            // Passes true only while the adapter is not yet in select mode.
            mListener.onItemLongClick(item, !mSelectMode)
            true
        }
        // A checkbox toggles itself before its click listener runs, so isChecked here is already
        // the new state.
        holder.mCheckbox.setOnClickListener { mListener.onCheckboxClick(item, holder.mCheckbox.isChecked) }
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mThumb: ImageView = mView.findViewById(R.id.ivCompletedThumb)
        val mFileName: TextView = mView.findViewById(R.id.tvCompletedItemTitle)
        val mSize: TextView = mView.findViewById(R.id.tvCompletedSize)
        val mCheckbox: AppCompatCheckBox = mView.findViewById(R.id.cbCompleted)
    }
}
