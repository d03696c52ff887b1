/*
 * Exposes navigation requests to observers through LiveData; subclasses post requests and the
 * observer clears them after handling.
 */
package com.pelmelin.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelmelin.core.utils.NavigationRequest

open class NavigableViewModel:ViewModel() {
    private val _navigation = MutableLiveData<NavigationRequest>()
    val navigation: LiveData<NavigationRequest> = _navigation

    fun markNavigationRequestHandled() {
        // Observers receive null here and must skip it.
        _navigation.value = null
    }

    protected fun navigateTo(navigationRequest: NavigationRequest) {
        _navigation.value = navigationRequest
    }
}
