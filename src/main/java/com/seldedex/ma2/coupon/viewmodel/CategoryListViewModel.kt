/*
 * Loads the coupon category list in viewModelScope and publishes it through LiveData, together
 * with loading and requestResult, for the screen to observe. loading is set to true before the
 * request and back to false on both outcomes, and requestResult carries the GET_CATEGORY_LIST type
 * with SUCCEEDED or FAILED.
 */
package com.seldedex.ma2.coupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.coupon.view.CouponRequestType
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * クーポンカテゴリリスト画面用ViewModel
 */
class CategoryListViewModel: ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val categoryList = MutableLiveData<List<CategoryForView>>()
    val requestResult = MutableLiveData<RequestResult>(null)

    fun fetchCategoryList() {
        loading.postValue(true)
        // On failure an empty list is posted in place of the data, and the throwable's message is
        // passed on in the result.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            categoryList.postValue(listOf())
            loading.postValue(false)
            requestResult.postValue(RequestResult(CouponRequestType.GET_CATEGORY_LIST.typeValue, ResultStatus.FAILED, throwable.message))
        }
        viewModelScope.launch(context = exceptionHandler) {
            categoryList.postValue(NautilusCoupon.getCategoryList())
            loading.postValue(false)
            requestResult.postValue(RequestResult(CouponRequestType.GET_CATEGORY_LIST.typeValue, ResultStatus.SUCCEEDED))
        }
    }
}
