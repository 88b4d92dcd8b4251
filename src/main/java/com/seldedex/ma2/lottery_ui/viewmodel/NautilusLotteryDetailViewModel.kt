/*
 * Holds the state of the lottery detail screen. fetchLottery loads the lottery list, picks the
 * entry with the requested id and publishes a view copy. For a completed lottery it then runs a
 * second request, the interval check. applyLottery submits an entry and publishes the rank and
 * prize. Every outcome ends by setting loading to false and posting a RequestResult tagged with
 * its request type, so observers learn which request finished. postValue is used so the listener
 * callbacks can come from any thread.
 */
package com.seldedex.ma2.lottery_ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.seldedex.ma2.lottery.Lottery
import com.seldedex.ma2.lottery.LotteryApiError
import com.seldedex.ma2.lottery.LotteryIntervalCheckResult
import com.seldedex.ma2.lottery.LotteryResult
import com.seldedex.ma2.lottery.NautilusLottery
import com.seldedex.ma2.lottery_ui.view.LotteryForView
import com.seldedex.ma2.lottery_ui.view.LotteryIntervalCheckResultForView
import com.seldedex.ma2.lottery_ui.view.LotteryRequestType
import com.seldedex.ma2.lottery_ui.view.LotteryResultForView
import com.seldedex.ma2.tools.livedata.RequestResult
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank

class NautilusLotteryDetailViewModel : ViewModel() {

    /**
     * Set to true when a request starts and to false at its final outcome. For a completed lottery
     * it stays true across both the list request and the interval check.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    // LotteryRequestType が含まれている
    val requestResult: MutableLiveData<RequestResult?> = MutableLiveData(null)

    /**
     * Has no initial value, so observers receive nothing until a matching lottery is found.
     */
    val lottery: MutableLiveData<LotteryForView> = MutableLiveData()

    /**
     * Filled only when a fetched lottery is completed and its interval check succeeds.
     */
    val lotteryIntervalCheckResult: MutableLiveData<LotteryIntervalCheckResultForView> = MutableLiveData()

    /**
     * Filled only by a successful applyLottery.
     */
    val lotteryResult: MutableLiveData<LotteryResultForView> = MutableLiveData()

    /**
     * ignoreMissed is passed unchanged to NautilusLottery.getLotteryList, and null is the default.
     */
    fun fetchLottery(lotteryId: Int, ignoreMissed: Boolean? = null) {
        Plank.d("call fetchLottery: id=$lotteryId, ignoreMissed=$ignoreMissed")
        loading.postValue(true)
        // Clears the previous outcome, so the next non-null value belongs to this request.
        requestResult.postValue(null)
        NautilusLottery.getLotteryList(lotteryId, ignoreMissed,
                object : NautilusLottery.LotteryListResponseListener {
                    // Called only from onSuccess for a completed lottery. Each of its outcomes is
                    // tagged CHECK_LOTTERY_INTERVAL, not GET_LOTTERY_LIST.
                    private fun checkLotteryInterval(lotteryId: Int) {
                        NautilusLottery.checkLotteryInterval(lotteryId,
                                object : NautilusLottery.IntervalCheckResponseListener {
                                    override fun onSuccess(result: LotteryIntervalCheckResult) {
                                        lotteryIntervalCheckResult.postValue(LotteryIntervalCheckResultForView(
                                                checkResult = result.checkResult,
                                                rank = result.rank,
                                                prize = result.prize
                                        ))
                                        // On this path the caller sees success typed as
                                        // CHECK_LOTTERY_INTERVAL, and no GET_LOTTERY_LIST success
                                        // is posted, even though lottery was already published.
                                        requestResult.postValue(RequestResult(LotteryRequestType.CHECK_LOTTERY_INTERVAL.typeValue, ResultStatus.SUCCEEDED))
                                        loading.postValue(false)
                                        Plank.d("NautilusLotteryDetailViewModel onSuccess(completed))")
                                    }

                                    override fun onApiProcessFailure(error: LotteryApiError) {
                                        Plank.d("NautilusLotteryDetailViewModel onApiProcessFailure: ${error.responseError}")
                                        // The lottery value posted earlier stays in place; only
                                        // the check is reported as failed, with no exception
                                        // message.
                                        executeFailure(LotteryRequestType.CHECK_LOTTERY_INTERVAL)
                                    }

                                    override fun onFailure(exception: Exception) {
                                        Plank.d("NautilusLotteryDetailViewModel onFailure: ${
                                        exception.stackTrace.joinToString(separator = "\n")
                                        }")
                                        executeFailure(LotteryRequestType.CHECK_LOTTERY_INTERVAL, exception)
                                    }
                                })
                    }

                    override fun onSuccess(result: List<Lottery>) {
                        // The response is a list, so the entry must match lotteryId. For example,
                        // with entries of ids 3 and 7 and lotteryId 7, the second entry is used.
                        // Date fields are flattened to their dateTimeString, and the end date may
                        // be null.
                        val lottery: LotteryForView? = result.firstOrNull { it.lotteryId == lotteryId }?.let {
                            LotteryForView(
                                    lotteryId = it.lotteryId,
                                    lotteryTitle = it.lotteryTitle,
                                    alias = it.alias,
                                    imagePath = it.imagePath,
                                    imageAspectRatio = it.imageAspectRatio,
                                    publishStartDatetime = it.publishStartDatetime.dateTimeString,
                                    publishEndDatetime = it.publishEndDatetime?.dateTimeString,
                                    lotteryType = it.lotteryType,
                                    isRepeat = it.isRepeat,
                                    isCompleted = it.isCompleted
                            )
                        }
                        lottery?.let {
                            this@NautilusLotteryDetailViewModel.lottery.postValue(it)
                            // A completed lottery needs its interval result, so loading stays true
                            // until that second request ends.
                            if (it.isCompleted) {
                                this.checkLotteryInterval(lotteryId)
                            } else {
                                requestResult.postValue(RequestResult(LotteryRequestType.GET_LOTTERY_LIST.typeValue, ResultStatus.SUCCEEDED))
                                loading.postValue(false)
                                Plank.d("fetchLottery onSuccess(completed)")
                            }
                        } ?: run {
                            // An empty list, or one with no matching id, counts as a
                            // GET_LOTTERY_LIST failure with a null exceptionLog.
                            Plank.d("fetchLottery onSuccess(null)")
                            executeFailure(LotteryRequestType.GET_LOTTERY_LIST)
                        }
                    }

                    override fun onApiProcessFailure(error: LotteryApiError) {
                        Plank.d("fetchLottery onApiProcessFailure: ${error.responseError}")
                        executeFailure(LotteryRequestType.GET_LOTTERY_LIST)
                    }

                    override fun onFailure(exception: Exception) {
                        Plank.d("fetchLottery onFailure: ${
                            exception.stackTrace.joinToString(separator = "\n")
                        }")
                        // Only the exception message reaches observers; the stack trace goes to
                        // the log only.
                        this@NautilusLotteryDetailViewModel.executeFailure(
                                LotteryRequestType.GET_LOTTERY_LIST,
                                exception
                        )
                    }
                })
    }

    /**
     * Follows the same pattern as fetchLottery with a single request: reset, call, then post one
     * typed outcome.
     */
    fun applyLottery(lotteryId: Int) {
        loading.postValue(true)
        requestResult.postValue(null)
        NautilusLottery.applyLottery(lotteryId, object : NautilusLottery.LotteryApplyResponseListener {
            override fun onSuccess(result: LotteryResult) {
                lotteryResult.postValue(LotteryResultForView(
                        rank = result.rank,
                        prize = result.prize
                ))
                // lotteryResult is posted before the SUCCEEDED status, so an observer reacting to
                // the status can read the result.
                requestResult.postValue(RequestResult(LotteryRequestType.APPLY_LOTTERY.typeValue, ResultStatus.SUCCEEDED))
                loading.postValue(false)
            }

            override fun onApiProcessFailure(error: LotteryApiError) {
                Plank.d("fetchLottery onApiProcessFailure: ${error.responseError}")
                executeFailure(LotteryRequestType.APPLY_LOTTERY)
            }

            override fun onFailure(exception: Exception) {
                Plank.d("fetchLottery onFailure: ${
                exception.stackTrace.joinToString(separator = "\n")
                }")
                executeFailure(LotteryRequestType.APPLY_LOTTERY, exception)

            }
        })
    }

    /**
     * Shared by every failure path. exceptionLog is the exception message, or null for API-process
     * failures and a missing lottery. For example, calling it with APPLY_LOTTERY and an exception
     * whose message is "timeout" posts FAILED with "timeout" under APPLY_LOTTERY's typeValue.
     */
    internal fun executeFailure(type: LotteryRequestType, exception: Exception? = null) {
        loading.postValue(false)
        requestResult.postValue(RequestResult(
                requestType = type.typeValue,
                resultStatus = ResultStatus.FAILED,
                exceptionLog = exception?.message
        ))
    }
}
