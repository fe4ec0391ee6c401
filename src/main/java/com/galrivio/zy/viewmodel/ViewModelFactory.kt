/*
 * Creates the screen view models. A request for CompletedViewModel, or for a supertype of it, gets
 * one built on the repository, and every other class gets a DownloadingViewModel.
 */
package com.galrivio.zy.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val cacheRepository: CacheRepository? = null) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CompletedViewModel::class.java)) {
            // A factory built without a repository throws NullPointerException here.
            return CompletedViewModel(cacheRepository!!) as T
        }
        return DownloadingViewModel() as T
    }
}
