/*
 * Wraps a CacheDao so callers get every stored Cache, freshly loaded on each read, as an ArrayList
 * or inside a new MutableLiveData, and can delete single records.
 */
package com.galrivio.zy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.galrivio.zy.greendao.CacheDao
import com.galrivio.zy.greendao.model.Cache

class CacheRepository(private val cacheDao: CacheDao) {

    /**
     * Each read builds a new LiveData, so observers of an earlier instance are not told of later
     * changes.
     */
    val allCacheData: MutableLiveData<ArrayList<Cache>>
        get() {
            val list = cacheDao.loadAll()
            val data: MutableLiveData<ArrayList<Cache>> = MutableLiveData()
            val liveData = ArrayList<Cache>()
            liveData.addAll(list)
            data.value = liveData
            return data
        }

    val cacheList: ArrayList<Cache>
        get() {
            val list = ArrayList<Cache>()
            list.addAll(cacheDao.loadAll())
            return list
        }

    fun delete(cache: Cache) {
        cacheDao.delete(cache)
    }
}
