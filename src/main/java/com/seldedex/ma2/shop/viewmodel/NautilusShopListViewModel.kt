/*
 * Loads shops from NautilusShop.findShop in the view-model scope and publishes the list, a loading
 * flag and any failure as LiveData for the screen to observe.
 */
package com.seldedex.ma2.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class NautilusShopListViewModel : ViewModel() {

    val shopList = MutableLiveData<List<ShopForView>>()
    val error = MutableLiveData<Throwable>()
    val isLoading = MutableLiveData<Boolean>()

    fun updateShopList() {
        val handler = CoroutineExceptionHandler { _, throwable ->
            Plank.e(throwable)
            error.value = throwable
            // The flag must be reset here because when findShop throws, the coroutine never
            // reaches its final assignment.
            isLoading.value = false
        }

        viewModelScope.launch(handler) {
            isLoading.value = true

            // Setting value directly needs the main thread, which viewModelScope's dispatcher
            // provides.
            shopList.value = NautilusShop.findShop()

            isLoading.value = false
        }
    }
}
