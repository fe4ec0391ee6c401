/*
 * Keeps the downloading list and a selection in LiveData: initSelect or deselectAll reset the
 * selection to empty, selectItem and selectAll add to it, and deselectItem removes entries by md5.
 */
package com.galrivio.zy.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galrivio.zy.greendao.model.Downloading

class DownloadingViewModel : ViewModel() {

    val mDownloadingData: MutableLiveData<ArrayList<Downloading>> by lazy { MutableLiveData() }

    val mSelectMode: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val mSelectList: MutableLiveData<ArrayList<Downloading>> by lazy { MutableLiveData() }

    fun initSelect() {
        mSelectList.value = ArrayList()
    }

    fun selectItem(item: Downloading) {
        // Without an earlier initSelect this starts a new list; reassigning the same list still
        // notifies observers.
        val list = mSelectList.value ?: ArrayList()
        // Duplicates are not filtered, so selecting an item twice stores it twice.
        list.add(item)
        mSelectList.value = list
    }

    fun deselectAll() {
        mSelectMode.value = false
        mSelectList.value = ArrayList()
    }

    fun selectAll() {
        mDownloadingData.value?.let { data ->
            val selected = ArrayList<Downloading>()
            // Copying keeps later selection edits out of the downloading data.
            selected.addAll(data)
            mSelectList.value = selected
        }
    }

    fun deselectItem(item: Downloading) {
        mSelectList.value?.let {
            var needRemoveIndex = -1
            // Remove only the first entry with a matching md5
            for ((index, element) in it.withIndex()) {
                if (element.md5 == item.md5) {
                    needRemoveIndex = index
                    break
                }
            }
            if (needRemoveIndex >= 0) {
                it.removeAt(needRemoveIndex)
                // Observers hear nothing when no md5 matched.
                mSelectList.value = it
            }
        }
    }

    fun contains(md5: String): Boolean {
        // Throws if mDownloadingData was never given a value.
        val list = mDownloadingData.value!!
        list.forEach {
            if (it.md5 == md5) {
                return true
            }
        }
        return false
    }

}
