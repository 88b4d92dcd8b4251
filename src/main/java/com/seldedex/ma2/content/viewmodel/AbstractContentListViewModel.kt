/*
 * Base ViewModel for content list screens: subclasses supply the paged content flow and a
 * request-type number, and this class handles favorite add/remove requests and view logging. The
 * add and remove calls share one list of content ids with a favorite request in flight, so a
 * second call for the same id is turned away with a WARN result until the first finishes. Each
 * request's outcome is posted to requestResult, and the caller's onCompletion runs whether the
 * request succeeds or fails.
 */
package com.seldedex.ma2.content.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.api.ContentViewLog
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.content.view.ContentRequestType
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * コンテンツ一覧向けの ViewModel
 */
abstract class AbstractContentListViewModel : ViewModel() {

    abstract val contentListFlow: Flow<PagingData<ContentForView>>

    // お気に入りの設定/解除の Request はコンテンツごとに開始/終了を管理する
    private val sendingFavoriteContentIdList = mutableListOf<Int>()

    /**
     * Holds the latest favorite request outcome, or null while a new request has just started;
     * postValue lets it be set from the coroutine and from the exception handler.
     */
    val requestResult = MutableLiveData<RequestResult?>(null)

    /**
     * お気に入り設定のリクエストを送信する
     */
    fun sendAddFavoriteContentRequest(contentId: Int, onCompletion: Runnable) {
        // The check covers both add and remove, so removing content 5 while adding 5 is still
        // pending is also rejected with WARN.
        if (sendingFavoriteContentIdList.contains(contentId)) {
            Plank.w("async request is running: $contentId")
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.SET_FAVORITE_CONTENT.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }
        sendingFavoriteContentIdList.add(contentId)
        // Clears any earlier result before this request runs.
        requestResult.postValue(null)

        // On failure the id is freed and onCompletion runs before FAILED is posted, while on
        // success SUCCEEDED is posted first; a thrown exception skips the rest of the coroutine,
        // so this handler is the only cleanup on that path.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.w(throwable)
            sendAddFavoriteContentRequestExecuted(contentId, onCompletion)
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.SET_FAVORITE_CONTENT.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }
        viewModelScope.launch(exceptionHandler) {
            NautilusContent.addFavoriteContent(listOf(contentId))
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.SET_FAVORITE_CONTENT.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )
            sendAddFavoriteContentRequestExecuted(contentId, onCompletion)
        }
    }

    /**
     * Freeing the id here is what lets a later request for the same content through; if it were
     * skipped, that id would get WARN forever.
     */
    private fun sendAddFavoriteContentRequestExecuted(contentId: Int, onCompletion: Runnable) {
        sendingFavoriteContentIdList.remove(contentId)
        onCompletion.run()
    }

    /**
     * お気に入り解除のリクエストを送信する
     */
    fun sendDeleteFavoriteContentRequest(contentId: Int, onCompletion: Runnable) {
        if (sendingFavoriteContentIdList.contains(contentId)) {
            Plank.w("async request is running: $contentId")
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.DELETE_FAVORITE_CONTENT.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }
        sendingFavoriteContentIdList.add(contentId)
        requestResult.postValue(null)

        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.w(throwable)
            sendDeleteFavoriteContentRequestExecuted(contentId, onCompletion)
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.DELETE_FAVORITE_CONTENT.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }
        viewModelScope.launch(exceptionHandler) {
            NautilusContent.deleteFavoriteContent(listOf(contentId))
            requestResult.postValue(
                RequestResult(
                    ContentRequestType.DELETE_FAVORITE_CONTENT.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )
            sendDeleteFavoriteContentRequestExecuted(contentId, onCompletion)
        }
    }

    /**
     * Mirrors the add cleanup for remove requests, sharing the same id list.
     */
    private fun sendDeleteFavoriteContentRequestExecuted(contentId: Int, onCompletion: Runnable) {
        sendingFavoriteContentIdList.remove(contentId)
        onCompletion.run()
    }

    /**
     * 表示したコンテンツ情報を送信する
     */
    fun logContentView(contentViewLogList: List<ContentViewLog>) {
        // Failures here are only logged, and nothing is posted to requestResult, so a failed view
        // log stays invisible to observers.
        val handler = CoroutineExceptionHandler { _, throwable ->
            Plank.w(throwable)
        }
        viewModelScope.launch(handler) {
            NautilusContent.logContentView(contentViewLogList)
        }
    }

    // コンテンツ一覧取得リクエストの種別
    abstract val contentListRequestType: Int

    companion object {
        /**
         * Sent as the message of the WARN result when a request for the same content is already
         * running.
         */
        private const val MESSAGE_LOADING = "処理中"
    }
}
