/*
 * Loads the category list on demand and exposes the loading flag, the list and the call outcome as
 * LiveData. Nothing loads until fetchCategoryList is called. Each call raises loading, then takes
 * one of two paths: the success path posts the fetched list, clears loading and reports SUCCEEDED,
 * while the exception handler posts an empty list, clears loading and reports FAILED with the
 * exception message. requestResult stays null until the first call ends.
 */
package com.seldedex.ma2.content.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.content.view.ContentRequestType
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class CategoryListViewModel : ViewModel() {

    /**
     * オブジェクトのロード中か否か
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * 取得したカテゴリの一覧
     */
    val categoryList = MutableLiveData<List<CategoryForView>>()

    /**
     * API呼び出し結果。呼び出し前はnull
     */
    val requestResult = MutableLiveData<RequestResult>(null)

    /**
     * カテゴリ一覧取得APIを呼び出す。
     * コンストラクタ時に処理されない点に注意。
     */
    fun fetchCategoryList() {
        // postValue lets this be called from any thread, but observers see true only once the main
        // thread handles the update.
        loading.postValue(true)

        // Receives exceptions thrown inside the launched coroutine, including from
        // getCategoryList, so a failed fetch still clears loading.
        val handler = CoroutineExceptionHandler { _, exception ->
            Plank.e("API Failed!")
            categoryList.postValue(emptyList()) // エラー発生時は空のListをセットする
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.GET_CATEGORY_LIST.typeValue,
                    ResultStatus.FAILED, exception.message
                )
            )
        }
        viewModelScope.launch(handler) {
            // If this call throws, the lines below never run, and the handler posts the final
            // state instead.
            categoryList.postValue(NautilusContent.getCategoryList())
            loading.postValue(false)
            // Posted last, so observers reacting to the result already have the list and loading
            // values queued.
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.GET_CATEGORY_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )
        }
    }
}
