/*
 * Base view model for a paged coupon list. It sends favorite add/delete, coupon use and view-log
 * requests in viewModelScope and reports their outcomes through requestResult. Each request method
 * first posts WARN with the loading message if that request is already in flight. Otherwise it
 * marks the request as in flight, resets requestResult to null and launches the call. Success and
 * the exception handler both clear the in-flight mark and then post SUCCEEDED or FAILED. The view
 * records position-to-ID pairs with addShownCouponId, which logCouponView later reads for a
 * visible range.
 */
package com.seldedex.ma2.coupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.api.CouponViewLog
import com.seldedex.ma2.coupon.view.CouponBrowseType
import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.coupon.view.CouponRequestType
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

abstract class AbstractCouponListViewModel: ViewModel() {

    /**
     * データリストのフロー
     */
    abstract val couponListFlow: Flow<PagingData<CouponForView>>
    /**
     * リロード時に先頭に表示するデータのindex
     */
    protected var prependOffset = 0
    /**
     * 表示したクーポンのポジションをキーにしたクーポンIDのマップ
     */
    private val shownCouponIdMap = mutableMapOf<Int, Int>()
    /**
     * 送信中のお気に入りクーポンのIDリスト
     */
    private val sendingFavoriteCouponIdList = mutableListOf<Int>()
    /**
     * クーポン情報のページサイズ
     */
    protected val pageSize = NautilusCoupon.config.listNumberOfCouponsPerLoad
    /**
     * クーポンの使用中かどうかのフラグ
     */
    internal var couponUsing = false

    /**
     * 一覧のデータ更新による結果通知のLiveData
     */
    val requestResult = MutableLiveData<RequestResult?>(null)

    companion object {
        private const val MESSAGE_LOADING = "処理中"
    }

    /**
     * 一覧のリフレッシュ前処理。
     * @param eventPosition 次のリロード時に先頭に表示するdata listのindex
     */
    fun onPreRefresh(eventPosition: Int) {
        // Negative positions are clamped to 0, so prependOffset is never negative; for example, -1
        // becomes 0 while 12 stays 12.
        prependOffset = if (eventPosition < 0) {
            0
        } else {
            eventPosition
        }
    }

    /**
     * お気に入りクーポン登録のリクエスト送信
     * @param couponId 登録するクーポンID
     * @param onCompletion 完了後に実行する処理
     */
    fun sendAddFavoriteCouponRequest(couponId: Int, onCompletion: Runnable) {
        // A coupon ID stays in this list until the success path or the exception handler removes
        // it. A second tap on the same coupon while its request runs posts WARN and sends nothing,
        // while different coupon IDs can be in flight at once.
        if (sendingFavoriteCouponIdList.contains(couponId)) {
            requestResult.postValue(RequestResult(CouponRequestType.SET_FAVORITE_COUPON.typeValue, ResultStatus.WARN, MESSAGE_LOADING))
            return
        } else {
            sendingFavoriteCouponIdList.add(couponId)
        }
        // Resets the result so observers see null until this request finishes.
        requestResult.postValue(null)
        // On failure the handler frees the ID and runs onCompletion before posting FAILED, whereas
        // the success path posts SUCCEEDED first and then runs onCompletion.
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            sendingFavoriteCouponIdList.remove(couponId)
            onCompletion.run()
            requestResult.postValue(RequestResult(CouponRequestType.SET_FAVORITE_COUPON.typeValue, ResultStatus.FAILED, e.message))
        }
        viewModelScope.launch (exceptionHandler) {
            NautilusCoupon.addFavoriteCoupon(listOf(couponId))
            requestResult.postValue(RequestResult(CouponRequestType.SET_FAVORITE_COUPON.typeValue, ResultStatus.SUCCEEDED))
            sendingFavoriteCouponIdList.remove(couponId)
            onCompletion.run()
        }
    }

    /**
     * お気に入りクーポン削除のリクエスト送信
     * @param couponId 削除するクーポンID
     * @param onCompletion 完了後に実行する処理
     */
    fun sendDeleteFavoriteCouponRequest(couponId: Int, onCompletion: Runnable) {
        // This shares sendingFavoriteCouponIdList with the add request, so an add and a delete for
        // the same coupon ID also block each other.
        if (sendingFavoriteCouponIdList.contains(couponId)) {
            requestResult.postValue(RequestResult(CouponRequestType.DELETE_FAVORITE_COUPON.typeValue, ResultStatus.WARN, MESSAGE_LOADING))
            return
        } else {
            sendingFavoriteCouponIdList.add(couponId)
        }
        requestResult.postValue(null)
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            sendingFavoriteCouponIdList.remove(couponId)
            onCompletion.run()
            requestResult.postValue(RequestResult(CouponRequestType.DELETE_FAVORITE_COUPON.typeValue, ResultStatus.FAILED, e.message))
        }
        viewModelScope.launch (exceptionHandler) {
            NautilusCoupon.deleteFavoriteCoupon(listOf(couponId))
            requestResult.postValue(RequestResult(CouponRequestType.DELETE_FAVORITE_COUPON.typeValue, ResultStatus.SUCCEEDED))
            sendingFavoriteCouponIdList.remove(couponId)
            onCompletion.run()
        }
    }

    /**
     * クーポン表示ログの送信
     *
     * @param firstPosition 最初に表示されたポジション
     * @param lastPosition 最後に表示されたポジション
     * @param onCreateDatetime データ作成日時
     */
    fun logCouponView(firstPosition: Int, lastPosition: Int, onCreateDatetime: String) {
        // 表示ログ送信の失敗は無視する
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        for (position in firstPosition..lastPosition) {
            shownCouponIdMap[position]
        }
        // Only IDs recorded for positions inside firstPosition..lastPosition are logged, each with
        // the DETAIL browse type and the same onCreateDatetime. For example, range 3..5 with
        // recorded positions 2, 4 and 5 yields two logs.
        val positions = (firstPosition..lastPosition).toList()
        val shownCouponIdMapInRange = shownCouponIdMap.filter {
            positions.contains(it.key)
        }
        val couponViewLogList = shownCouponIdMapInRange.map{
            CouponViewLog(it.value, onCreateDatetime, CouponBrowseType.DETAIL.typeValue)
        }
        // Returns without launching when no position in the range has a recorded ID, which
        // includes firstPosition greater than lastPosition, since that range is empty.
        if (couponViewLogList.isEmpty()) return

        // The handler swallows failures, so a failed view log changes nothing in requestResult.
        viewModelScope.launch(exceptionHandler) {
            withContext(exceptionHandler) {
                NautilusCoupon.logCouponView(couponViewLogList)
            }
        }
    }

    /**
     * クーポンの使用
     *
     * @param couponId クーポンID
     * @param couponType クーポンタイプ
     * @param optionParams オプションパラメータ
     * @param exchangeId 交換ID
     */
    fun useCoupon(couponId: Int, couponType: CouponType, optionParams: Map<String, String>? = null, exchangeId: Int?) {
        // Unlike the favorites list, one flag covers every coupon, so only one use request runs at
        // a time whatever the coupon ID.
        if (couponUsing) {
            requestResult.postValue(RequestResult(CouponRequestType.USE_COUPON.typeValue, ResultStatus.WARN, MESSAGE_LOADING))
            return
        } else {
            couponUsing = true
        }
        requestResult.postValue(null)
        // The warning is written only when the Plank log level allows Warn; the flag is then
        // released so a retry is accepted.
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w(e)
            }
            couponUsing = false
            requestResult.postValue(RequestResult(CouponRequestType.USE_COUPON.typeValue, ResultStatus.FAILED, e.message))
        }
        viewModelScope.launch(exceptionHandler) {
            NautilusCoupon.useCoupon(couponId, couponType, optionParams, exchangeId)
            couponUsing = false
            requestResult.postValue(RequestResult(CouponRequestType.USE_COUPON.typeValue,ResultStatus.SUCCEEDED))
        }
    }

    /**
     *  表示ログ送信用に、表示したクーポンのIDをポジションごとに記録する
     */
    fun addShownCouponId(position: Int, couponId: Int) {
        // A later call for the same position replaces the ID. Entries are only added or replaced,
        // never removed, so an old ID stays at its position until that position is recorded again.
        shownCouponIdMap[position] = couponId
    }
}
