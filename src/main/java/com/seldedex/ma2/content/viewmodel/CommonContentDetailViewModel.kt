package com.seldedex.ma2.content.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.util.ContentUserPropertyManager
import com.seldedex.ma2.content.view.ContentBrowseType
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.content.view.ContentRequestType
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * CommonContentDetailViewModel
 * Represents common content detail's ViewModel.
 * @property loading `true` if this view model is not ready.
 * @property requestResult Represents [RequestResult] result status of this view model.
 * @property content Detail view data
 */
class CommonContentDetailViewModel : ViewModel() {

    /* Properties */

    val loading = MutableLiveData<Boolean>(false)
    val requestResult = MutableLiveData<RequestResult?>(null)
    val content = MutableLiveData<ContentForView>()

    /* Public Functions */

    /**
     * sendAddFavoriteContentRequest
     * Request add this content to favorite list and notify the responding `requestResult` to
     * subscribers.
     */
    fun sendAddFavoriteContentRequest() {
        // Nothing happens and no result is posted until a content has been loaded into content.
        val contentId = this.content.value?.contentId ?: return

        // If it is loading, it should be do nothing.
        if (this.loading.value == true) {
            Plank.w("In process AddFavoriteContentRequest!")
            // A busy call is answered with a WARN result carrying MESSAGE_LOADING, and loading is
            // left unchanged.
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.SET_FAVORITE_CONTENT.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }

        // Cleared to null before the request so observers do not act on a result left over from an
        // earlier call. loading stays true until the success path ends or a handler runs.
        this.loading.postValue(true)
        this.requestResult.postValue(null)

        // Set CoroutineExceptionHandler
        val exceptionHandlerAddFavoriteContent = CoroutineExceptionHandler { _, throwable ->
            Plank.w("Exception thrown in addFavoriteContentScope $throwable")
            this.loading.postValue(false)
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.SET_FAVORITE_CONTENT.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }
        val exceptionHandlerRefreshContentList = CoroutineExceptionHandler { _, throwable ->
            Plank.w("Exception thrown in refreshScope $throwable")
            this.loading.postValue(false)
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue,
                    ResultStatus.FAILED
                )
            )
        }

        // An exception thrown in the favorite child launch cancels this root coroutine. The lines
        // after that child's join then never run, and the exception reaches the handler installed
        // on this root coroutine. The refresh runs as its own coroutine and reports its own failure.
        viewModelScope.launch(exceptionHandlerAddFavoriteContent) {
            Plank.d("Add favorite start $contentId")
            // Call Nautilus
            val addFavoriteContentScope =
                launch(exceptionHandlerAddFavoriteContent) {
                    NautilusContent.addFavoriteContent(listOf(contentId))
                }
            // Wait the scope to complete
            addFavoriteContentScope.join()
            requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.SET_FAVORITE_CONTENT.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.d("Add favorite finished $contentId")

            Plank.d("Refresh start")
            // Adding a favorite changes this content's favorite flag, so reload it.
            val refreshScope =
                viewModelScope.launch(exceptionHandlerRefreshContentList) {
                    updateContent(contentId)
                }
            refreshScope.join()
            if (refreshScope.isCancelled) return@launch
            requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )
            Plank.d("Refresh finished")

            // Reached only when both the favorite change and the refresh completed without an
            // exception.
            loading.postValue(false)
        }
    }

    /**
     * sendDeleteFavoriteContentRequest
     * Request delete this content from favorite list and notify the responding `requestResult` to
     * subscribers.
     */
    fun sendDeleteFavoriteContentRequest() {
        // Nothing happens and no result is posted until a content has been loaded into content.
        val contentId = this.content.value?.contentId ?: return

        // If it is loading, it should be do nothing.
        if (this.loading.value == true) {
            Plank.w("In process AddFavoriteContentRequest!")
            // A busy call is answered with a WARN result carrying MESSAGE_LOADING, and loading is
            // left unchanged.
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.DELETE_FAVORITE_CONTENT.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }

        // Cleared to null before the request so observers do not act on a result left over from an
        // earlier call. loading stays true until the success path ends or a handler runs.
        this.loading.postValue(true)
        this.requestResult.postValue(null)

        // Set CoroutineExceptionHandler
        val exceptionHandlerDeleteFavoriteContent = CoroutineExceptionHandler { _, throwable ->
            Plank.w("Exception thrown in deleteFavoriteContentScope $throwable")
            this.loading.postValue(false)
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.DELETE_FAVORITE_CONTENT.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }
        val exceptionHandlerRefreshContentList = CoroutineExceptionHandler { _, throwable ->
            Plank.w("Exception thrown in refreshScope $throwable")
            this.loading.postValue(false)
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue,
                    ResultStatus.FAILED
                )
            )
        }

        // An exception thrown in the favorite child launch cancels this root coroutine. The lines
        // after that child's join then never run, and the exception reaches the handler installed
        // on this root coroutine. The refresh runs as its own coroutine and reports its own failure.
        viewModelScope.launch(exceptionHandlerDeleteFavoriteContent) {
            Plank.d("Delete favorite start $contentId")
            // Call Nautilus
            val deleteFavoriteContentScope =
                launch(exceptionHandlerDeleteFavoriteContent) {
                    NautilusContent.deleteFavoriteContent(listOf(contentId))
                }
            // Wait the scope to complete
            deleteFavoriteContentScope.join()
            requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.DELETE_FAVORITE_CONTENT.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.d("Delete favorite finished $contentId")

            Plank.d("Refresh start")
            // Deleting a favorite changes this content's favorite flag, so reload it.
            val refreshScope =
                viewModelScope.launch(exceptionHandlerRefreshContentList) {
                    updateContent(contentId)
                }
            refreshScope.join()
            if (refreshScope.isCancelled) return@launch
            requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )
            Plank.d("Refresh finished")

            // Reached only when both the favorite change and the refresh completed without an
            // exception.
            loading.postValue(false)
        }
    }

    /**
     * logContentView
     * Record content view log.
     * @param contentId Represents content's ID
     * @param contentBrowseType Represents [ContentBrowseType]
     * @param viewDatetime Represents view DATETIME
     */
    fun logContentView(
        contentId: Int,
        contentBrowseType: ContentBrowseType,
        viewDatetime: String = DatetimeProvider.now()
    ) {
        // Failures here are only logged. Neither loading nor requestResult changes, so the screen
        // is unaffected.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.w("Exception thrown in log scope $throwable")
        }
        viewModelScope.launch(exceptionHandler) {
            NautilusContent.logContentView(contentId, contentBrowseType, viewDatetime)
        }
    }

    /**
     * fetchContent
     * Fetch content to display it.
     * @param contentId Represents content's ID
     */
    fun fetchContent(contentId: Int) {
        // Unlike the favorite requests, this does not check loading first, so it starts even while
        // another request is running.
        this.loading.postValue(true)
        this.requestResult.postValue(null)

        // Set CoroutineExceptionHandler
        val exceptionHandlerRefreshContentList = CoroutineExceptionHandler { _, throwable ->
            Plank.w("Exception thrown in refreshScope $throwable")
            this.loading.postValue(false)
            this.requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue,
                    ResultStatus.FAILED
                )
            )
        }

        // The child launch below has no handler of its own, so an exception from updateContent
        // cancels this coroutine and is reported by exceptionHandlerRefreshContentList as a FAILED
        // list result.
        viewModelScope.launch(exceptionHandlerRefreshContentList) {
            Plank.d("Refresh start")

            // Get Content
            val refreshScope =
                launch {
                    updateContent(contentId)
                }

            // Wait the scope to complete
            refreshScope.join()
            requestResult.postValue(
                RequestResult(
                    requestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.d("fetchContent flagFavorite:${content.value?.flagFavorite}")
            loading.postValue(false)
            Plank.d("Refresh finished")
        }
    }

    /* Private Functions */

    /**
     * updateContent
     * Fetch the content with the given ID and set it.
     */
    private suspend fun updateContent(contentId: Int) {
        // Only one ID is requested. The result is still searched by ID so an unrelated entry is
        // never shown.
        val contentList =
            NautilusContent.getContentListForView(contentIdList = listOf(contentId))
        val newContent = contentList.find { it.contentId == contentId }
        var favoriteContents: List<ContentForView> = emptyList()

        // When the ID is not in the result, content keeps its previous value. The user property is
        // still set, with an empty list.
        if (newContent != null) {
            this.content.postValue(newContent)
            favoriteContents = listOf(newContent)
        }

        ContentUserPropertyManager.setFavoriteContentUserProperty(contentList = favoriteContents)
    }

    /* Private Static variables */

    companion object {
        /**
         * Sent as the message of the WARN result when a favorite request arrives while loading is
         * true.
         */
        private const val MESSAGE_LOADING = "処理中"
    }
}
