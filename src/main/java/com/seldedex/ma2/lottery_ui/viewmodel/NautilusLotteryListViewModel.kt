/*
 * Holds a list of lotteries for display and reports request progress through LiveData.
 * fetchLotteryList asks NautilusLottery for lotteries, maps each Lottery to a LotteryForView,
 * replaces the whole list and posts notifyListUpdate. updateLottery fetches one lottery already in
 * the list, swaps it in place and posts notifyItemUpdate. Both post a result tagged
 * GET_LOTTERY_LIST, and every failure goes through executeFailure, which empties the list.
 */
package com.seldedex.ma2.lottery_ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.seldedex.ma2.lottery.Lottery
import com.seldedex.ma2.lottery.LotteryApiError
import com.seldedex.ma2.lottery.NautilusLottery
import com.seldedex.ma2.lottery_ui.view.LotteryForView
import com.seldedex.ma2.lottery_ui.view.LotteryRequestType
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus

class NautilusLotteryListViewModel: ViewModel() {
    val loading = MutableLiveData<Boolean>()

    /**
     * Backing store shared by both request paths; it is changed in place and never reassigned.
     */
    private val _lotteryList: MutableList<LotteryForView> = mutableListOf()
    /**
     * The cast returns the same list object without copying, so readers see later clears and
     * replacements.
     */
    val lotteryList
        get() = _lotteryList as List<LotteryForView>

    /**
     * Null means no finished request since the last call, so observers can ignore it.
     */
    val requestResult = MutableLiveData<RequestResult>(null)
    /**
     * Carries the replaced item so the view can redraw one row instead of the whole list.
     */
    val notifyItemUpdate = MutableLiveData<LotteryForView>()
    val notifyListUpdate = MutableLiveData<Boolean>()

    /**
     * Lotteryの一覧を取得
     */
    fun fetchLotteryList(lotteryId: Int? = null, ignoreMissed: Boolean? = null) {
        loading.postValue(true)
        // Clearing requestResult keeps an old outcome from being read as this request's; with
        // postValue, a later post made before the main thread runs replaces this null.
        requestResult.postValue(null)

        NautilusLottery.getLotteryList(lotteryId, ignoreMissed, object : NautilusLottery.LotteryListResponseListener {
            override fun onSuccess(result: List<Lottery>) {
                // The list stays empty from here until addAll below.
                _lotteryList.clear()
                val lotteries: MutableList<LotteryForView> = ArrayList(result.size)
                result.forEach { lottery ->
                    lotteries.add(
                        LotteryForView(
                            lotteryId = lottery.lotteryId,
                            lotteryTitle = lottery.lotteryTitle,
                            alias = lottery.alias,
                            imagePath = lottery.imagePath,
                            imageAspectRatio = lottery.imageAspectRatio,
                            publishStartDatetime = lottery.publishStartDatetime.dateTimeString,
                            publishEndDatetime = lottery.publishEndDatetime?.dateTimeString,
                            lotteryType = lottery.lotteryType,
                            isRepeat = lottery.isRepeat,
                            isCompleted = lottery.isCompleted
                        )
                    )
                }
                // Items are added in the order of result, so three lotteries returned give exactly
                // those three rows.
                _lotteryList.addAll(lotteries)
                notifyListUpdate.postValue(true)

                loading.postValue(false)
                requestResult.postValue(RequestResult(LotteryRequestType.GET_LOTTERY_LIST.typeValue, ResultStatus.SUCCEEDED))
            }

            override fun onApiProcessFailure(error: LotteryApiError) {
                executeFailure()
            }

            override fun onFailure(exception: Exception) {
                executeFailure(exception)
            }
        })
    }

    /**
     * Lottery単体のデータを更新
     */
    fun updateLottery(lotteryId: Int, ignoreMissed: Boolean? = null) {
        // Ids not loaded by an earlier fetchLotteryList make the call return without a request or
        // any post.
        val targetItem = _lotteryList.find { it.lotteryId == lotteryId }

        if (targetItem == null) {
            return
        }

        // Unlike fetchLotteryList, loading is not set to true here.
        requestResult.postValue(null)
        NautilusLottery.getLotteryList(lotteryId, ignoreMissed, object : NautilusLottery.LotteryListResponseListener {
            override fun onSuccess(result: List<Lottery>) {
                // Exactly one lottery is expected for the id; zero or two or more results count as
                // a failure, which empties the whole list.
                if (result.isEmpty() || result.size > 1) {
                    executeFailure()
                } else {
                    val lottery = result.first()
                    replaceLottery(
                        LotteryForView(
                            lotteryId = lottery.lotteryId,
                            lotteryTitle = lottery.lotteryTitle,
                            alias = lottery.alias,
                            imagePath = lottery.imagePath,
                            imageAspectRatio = lottery.imageAspectRatio,
                            publishStartDatetime = lottery.publishStartDatetime.dateTimeString,
                            publishEndDatetime = lottery.publishEndDatetime?.dateTimeString,
                            lotteryType = lottery.lotteryType,
                            isRepeat = lottery.isRepeat,
                            isCompleted = lottery.isCompleted
                        )
                    )
                    // Uses the same request type as the full fetch, so observers cannot tell the
                    // two apart by type.
                    requestResult.postValue(RequestResult(LotteryRequestType.GET_LOTTERY_LIST.typeValue, ResultStatus.SUCCEEDED))
                }
            }
            override fun onApiProcessFailure(error: LotteryApiError) {
                executeFailure()
            }

            override fun onFailure(exception: Exception) {
                executeFailure(exception)
            }
        })
    }

    /**
     * Lottery単体のデータでリストのデータを更新
     */
    private fun replaceLottery(newLottery: LotteryForView) {
        // withIndex keeps the position for an in-place swap; the first item with a matching id
        // wins.
        val targetItem = _lotteryList.withIndex().find { it.value.lotteryId == newLottery.lotteryId }

        // If the item is gone by now, for example after a failure cleared the list, nothing is
        // replaced or posted.
        targetItem?.let {
            _lotteryList[it.index] = newLottery

            notifyItemUpdate.postValue(newLottery)
        }
    }

    /**
     * リクエストの失敗処理を実行
     */
    private fun executeFailure(exception: Exception? = null) {
        _lotteryList.clear()
        notifyListUpdate.postValue(true)

        loading.postValue(false)
        // An API process failure passes no exception, so the message is null; other failures carry
        // exception.message.
        requestResult.postValue(RequestResult(LotteryRequestType.GET_LOTTERY_LIST.typeValue, ResultStatus.FAILED, exception?.message))
    }
}
