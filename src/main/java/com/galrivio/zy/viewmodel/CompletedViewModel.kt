/*
 * Holds the completed-download rows and the multi-select state as LiveData that views observe.
 * Rows come from the repository into one ArrayList that is refilled in place. Selection is a set
 * of md5 keys that each select method edits and publishes again. deleteSelected walks the rows
 * whose md5 is selected, deletes each file and database row, clears the selection and posts the
 * number removed on EventBus.
 */
package com.galrivio.zy.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galrivio.zy.event.CompletedDeleteEvent
import com.galrivio.zy.greendao.model.Cache
import org.greenrobot.eventbus.EventBus
import java.io.File

class CompletedViewModel(private val cacheRepository: CacheRepository) : ViewModel() {

    val mCacheData: MutableLiveData<ArrayList<Cache>> by lazy { MutableLiveData() }

    val mSelectMode: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    val selectedMd5s: MutableLiveData<HashSet<String>> by lazy { MutableLiveData(HashSet()) }

    /**
     * Reads the rows into the list the adapter holds (made on the first call), keeping that list.
     */
    fun loadCacheData() {
        // value is set only while it is still null, so reloads after the first change the list
        // without notifying observers; refreshData adds that step.
        val list = mCacheData.value ?: ArrayList()
        list.clear()
        list.addAll(cacheRepository.cacheList)
        if (mCacheData.value == null) mCacheData.value = list
    }

    /**
     * Reads the rows again and notifies the observers.
     */
    fun refreshData() {
        loadCacheData()
        // Assigning the same instance again is what triggers observers, because loadCacheData
        // changed the list in place.
        mCacheData.value = mCacheData.value
    }

    fun clearSelection() {
        selectedMd5s.value = HashSet()
    }

    fun selectAll() {
        val selected = HashSet<String>()
        // With no rows loaded yet, this publishes an empty set.
        mCacheData.value?.mapTo(selected) { it.md5 }
        selectedMd5s.value = selected
    }

    fun selectItem(md5: String) {
        val selected = selectedMd5s.value ?: HashSet()
        selected.add(md5)
        selectedMd5s.value = selected
    }

    fun deselectItem(md5: String) {
        val selected = selectedMd5s.value ?: HashSet()
        selected.remove(md5)
        selectedMd5s.value = selected
    }

    /**
     * Deletes the selected rows and their files, then posts how many went.
     */
    fun deleteSelected() {
        val selected = selectedMd5s.value ?: HashSet()
        var count = 0
        mCacheData.value?.filter { selected.contains(it.md5) }?.forEach {
            File(it.path).delete()
            cacheRepository.delete(it)
            count++
        }
        clearSelection()
        EventBus.getDefault().post(CompletedDeleteEvent(count))
    }
}
