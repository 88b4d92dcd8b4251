/*
 * Drives a coupon detail screen by loading one coupon's view data and sending favorite-add,
 * favorite-remove and use requests, reporting progress through three observable LiveData values.
 * fetchCoupon must run first, because it stores the id and type that the private updateCoupon
 * refresh reads. Each of the three requests re-runs that refresh after it succeeds. All three
 * check and set the shared loading flag, which the final step or an error handler clears again, so
 * a second request while one is pending only gets a WARN result. requestResult is cleared to null
 * when a request starts, then receives SUCCEEDED or FAILED entries tagged with a request type,
 * first for the request itself and then for the refresh.
 */
package com.seldedex.ma2.coupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.util.CouponUserPropertyManager
import com.seldedex.ma2.coupon.view.CouponBrowseType
import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.coupon.view.CouponRequestType
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Every coroutine is launched in viewModelScope, so pending work is cancelled when the ViewModel
 * is cleared.
 */
internal class CouponDetailViewModel : ViewModel() {

    companion object {
        /**
         * Message sent with the WARN result when a request is rejected because the loading flag is
         * still set.
         */
        private const val MESSAGE_LOADING = "処理中"
    }

    /**
     * Set only by fetchCoupon and read by updateCoupon; while it is null, every refresh returns
     * without fetching anything.
     */
    private var couponId: Int? = null

    /**
     * Paired with couponId: both must be non-null for updateCoupon to fetch the detail.
     */
    private var couponType: CouponType? = null

    /**
     * クーポン詳細のリクエスト処理状態
     * * false: 実行可能
     * * true: 実行中
     */
    val loading = MutableLiveData(false)

    /**
     * クーポンリクエスト結果
     */
    val requestResult = MutableLiveData<RequestResult?>(null)

    /**
     * クーポン詳細に表示する情報
     */
    val coupon = MutableLiveData<CouponForView?>()

    /**
     * お気に入りクーポンリクエストを送信する
     */
    fun sendAddFavoriteCouponRequest() {
        // The id comes from the displayed coupon, not the stored couponId field; with no coupon
        // displayed the call returns silently, posting neither loading nor a result.
        val couponId = coupon.value?.couponId ?: return
        // Add, delete and use share this one flag, so a pending request of any of these kinds
        // blocks this one.
        if (loading.value == true) {
            Plank.i("Not exec 'sendAddFavoriteCouponRequest' (loading == true)")
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.SET_FAVORITE_COUPON.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }
        // Loading is raised before launching so that the error handlers or the final step can
        // lower it. The previous result is cleared so observers do not act on an old status.
        loading.postValue(true)
        requestResult.postValue(null)

        // Reports a failure of the add request itself. The inner launch is a child of the outer
        // coroutine, so its exception cancels the outer one and arrives here, tagged
        // SET_FAVORITE_COUPON with the exception message.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.SET_FAVORITE_COUPON.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }

        // Reports a failure of the refresh only. The add result already posted as SUCCEEDED stays,
        // and this adds a GET_COMMON_COUPON_LIST FAILED entry with no message.
        val updateCouponListErrorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.FAILED,
                    null
                )
            )
        }

        viewModelScope.launch(errorHandler) {
            // お気に入りクーポンへ登録リクエストを送信
            Plank.i("call addFavoriteCoupon")
            // join suspends until the request finishes, so the SUCCEEDED result below is posted
            // only when addFavoriteCoupon returned normally.
            launch(errorHandler) {
                NautilusCoupon.addFavoriteCoupon(listOf(couponId))
            }.join()

            requestResult.postValue(
                RequestResult(
                    CouponRequestType.SET_FAVORITE_COUPON.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.i("call addFavoriteCouponList was succeeded couponId: $couponId")

            // クーポン一覧を更新
            Plank.i("call getCouponListForView")
            // A refresh failure is reported by its own handler, and the list SUCCEEDED result and
            // the final loading reset below are skipped.
            val refreshJob = viewModelScope.launch(updateCouponListErrorHandler) {
                updateCoupon()
            }
            refreshJob.join()
            // Job.isCancelled is also true for a job that ended with an exception, which is how a
            // refresh failure is detected after join.
            if (refreshJob.isCancelled) return@launch

            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.i(
                "call getCouponListForView was succeeded couponId:${coupon.value?.couponId} flagFavorite:${coupon.value?.flagFavorite}"
            )
            // Loading is lowered only here or in a handler, so no new request can start until both
            // the write and the refresh have ended.
            loading.postValue(false)
        }
    }

    /**
     * お気に入りクーポン削除リクエストを送信する
     */
    fun sendDeleteFavoriteCouponRequest() {
        // Same flow as the add request with DELETE_FAVORITE_COUPON tags; with no displayed coupon
        // it returns without changing any state.
        val couponId = coupon.value?.couponId ?: return
        if (loading.value == true) {
            Plank.i("Not exec 'sendDeleteFavoriteCouponRequest' (loading == true)")
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.DELETE_FAVORITE_COUPON.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }
        loading.postValue(true)
        requestResult.postValue(null)

        // Receives a deleteFavoriteCoupon failure through the cancellation of the outer coroutine
        // by its failing child.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.DELETE_FAVORITE_COUPON.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }

        // Used only by the refresh job, so a refresh failure is reported as GET_COMMON_COUPON_LIST
        // FAILED after the delete has already been reported as SUCCEEDED.
        val updateCouponListErrorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.FAILED,
                    null
                )
            )
        }

        viewModelScope.launch(errorHandler) {
            // お気に入りクーポン削除リクエストを送信
            Plank.i("call deleteFavoriteCoupon")
            launch(errorHandler) {
                NautilusCoupon.deleteFavoriteCoupon(listOf(couponId))
            }.join()

            requestResult.postValue(
                RequestResult(
                    CouponRequestType.DELETE_FAVORITE_COUPON.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.i("call deleteFavoriteCouponList was succeeded couponId: $couponId")

            // クーポン一覧を更新
            Plank.i("call getCouponListForView")
            // Launched in viewModelScope rather than as a child, so a refresh failure does not
            // cancel this coroutine; it only shows through isCancelled after join, and by then the
            // handler has already reset loading and reported FAILED.
            val refreshJob = viewModelScope.launch(updateCouponListErrorHandler) {
                updateCoupon()
            }
            refreshJob.join()
            if (refreshJob.isCancelled) return@launch



            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.i(
                "call getCouponListForView was succeeded couponId:${coupon.value?.couponId} flagFavorite:${coupon.value?.flagFavorite}"
            )

            loading.postValue(false)
        }
    }

    /**
     * クーポン閲覧ログを記録
     */
    fun logCouponView(
        couponId: Int,
        couponBrowseType: CouponBrowseType,
        viewDatetime: String = DatetimeProvider.now()
    ) {
        // Failures are only logged, and loading and requestResult are never touched, so logging a
        // view can run alongside any other request.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
        }
        // The default viewDatetime is evaluated when logCouponView is called, not when this
        // coroutine runs.
        viewModelScope.launch(exceptionHandler) {
            NautilusCoupon.logCouponView(couponId, couponBrowseType, viewDatetime)
        }
    }

    /**
     * クーポン利用のリクエストを送信する
     */
    fun useCoupon(
        couponId: Int,
        couponType: CouponType,
        optionParams: Map<String, String>? = null,
        exchangeId: Int?
    ) {
        // The ids come from the caller, so this works before any coupon is displayed; only the
        // loading flag guards it.
        if (loading.value == true) {
            Plank.i("Not exec 'useCoupon' (loading == true)")
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.USE_COUPON.typeValue,
                    ResultStatus.WARN,
                    MESSAGE_LOADING
                )
            )
            return
        }
        loading.postValue(true)
        requestResult.postValue(null)

        // Reports a useCoupon failure as USE_COUPON FAILED with the exception message and lowers
        // loading.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.USE_COUPON.typeValue,
                    ResultStatus.FAILED,
                    throwable.message
                )
            )
        }

        val updateCouponListErrorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.FAILED,
                    null
                )
            )
        }

        viewModelScope.launch(errorHandler) {

            // クーポン利用リクエストを送信
            Plank.i("call useCoupon")
            // This inner launch has no handler of its own; a useCoupon failure propagates to the
            // outer coroutine, cancels it and reaches errorHandler.
            launch {
                NautilusCoupon.useCoupon(
                    couponId = couponId,
                    couponType = couponType,
                    optionParams = optionParams,
                    exchangeId = exchangeId
                )
            }.join()

            requestResult.postValue(
                RequestResult(
                    CouponRequestType.USE_COUPON.typeValue, ResultStatus.SUCCEEDED
                )
            )

            Plank.i("call useCoupon was succeeded couponId: $couponId")

            // クーポン一覧を更新
            Plank.i("call updateCouponList")
            // The refresh reloads the coupon stored by fetchCoupon, which is not necessarily the
            // couponId passed to this method.
            val refreshJob = viewModelScope.launch(updateCouponListErrorHandler) {
                updateCoupon()
            }
            refreshJob.join()
            if (refreshJob.isCancelled) return@launch

            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.i(
                "call updateCouponList was succeeded couponId:${coupon.value?.couponId} flagFavorite:${coupon.value?.flagFavorite}"
            )

            loading.postValue(false)
        }
    }

    // クーポンの詳細情報を取得する
    fun fetchCoupon(couponId: Int, couponType: CouponType) {
        // Stored before launching so that updateCoupon, here and in every later refresh, fetches
        // this coupon; a later call replaces both values.
        this.couponId = couponId
        this.couponType = couponType
        // There is no loading check here, so a fetch starts even while another request is pending.
        loading.postValue(true)
        requestResult.postValue(null)

        // The outer coroutine is the root here, so a failure inside updateCoupon cancels it and
        // ends in this handler, posting GET_COMMON_COUPON_LIST FAILED without a message.
        val updateCouponListErrorHandler = CoroutineExceptionHandler { _, throwable ->
            Plank.e("Exception: $throwable", throwable)
            loading.postValue(false)
            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.FAILED,
                    null
                )
            )
        }

        viewModelScope.launch(updateCouponListErrorHandler) {

            // クーポン一覧を更新
            Plank.i("call updateCouponList")
            // Joining makes the SUCCEEDED result wait until the detail has been fetched and
            // posted.
            launch {
                updateCoupon()
            }.join()

            requestResult.postValue(
                RequestResult(
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue,
                    ResultStatus.SUCCEEDED
                )
            )

            Plank.i("fetchCoupon flagFavorite:${coupon.value?.flagFavorite}")
            loading.postValue(false)

            Plank.i("call updateCouponList was succeeded")
        }
    }

    /**
     * クーポン情報の更新を行う
     */
    private suspend fun updateCoupon() {
        // Returns normally when fetchCoupon has not set both values, and callers then still post
        // SUCCEEDED for the refresh.
        val couponId = this.couponId ?: return
        val couponType = this.couponType ?: return

        // 選択しているクーポンの詳細を取得
        val couponForView = NautilusCoupon.getCouponDetailForView(couponId, couponType)
        // A null detail leaves the displayed coupon unchanged rather than clearing it.
        couponForView?.let {
            coupon.postValue(it)
        }
        // The user property is updated even when the detail is null: a null detail gives an empty
        // list, and a found coupon gives a one-element list.
        val list = couponForView?.let { listOf(it) } ?: listOf()
        CouponUserPropertyManager.setFavoriteCouponUserProperty(list)
    }
}
