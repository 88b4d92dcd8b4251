/*
 * Runs in-app messaging: after initialization it fetches messages from the messaging API, stores
 * them with their condition groups and items in a Room database, and counts events against those
 * conditions. Each event passed to sendNautilusEvent raises fired counts, picks the messages whose
 * conditions now hold for that trigger event, copies them into a display table and queues them in
 * NautilusInAppMessageController. When the controller reports it is ready, queued messages are
 * pulled and shown over the current resumed activity as a toast or modal dialog, and each display
 * or tap is reported through analytics and a log API call. Activity callbacks keep currentActivity
 * and viewStatus in step, and onResume and onPause restart or cancel the fetch.
 */
package com.seldedex.ma2.messaging

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.room.Room
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusEventSender
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.messaging.api.GetInAppMessageRequest
import com.seldedex.ma2.messaging.api.GetInAppMessageResponse
import com.seldedex.ma2.messaging.api.InAppMessage
import com.seldedex.ma2.messaging.api.MessagingApiClient
import com.seldedex.ma2.messaging.api.MessagingApiClientImpl
import com.seldedex.ma2.messaging.api.RegisterInAppMessageLogRequest
import com.seldedex.ma2.messaging.config.NautilusMessagingConfig
import com.seldedex.ma2.messaging.db.ConditionGroupEntity
import com.seldedex.ma2.messaging.db.ConditionGroupItemEntity
import com.seldedex.ma2.messaging.db.DisplayedInAppMessageEntity
import com.seldedex.ma2.messaging.db.IN_APP_MESSAGE_MIGRATE_1_2
import com.seldedex.ma2.messaging.db.InAppMessageDatabase
import com.seldedex.ma2.messaging.db.InAppMessageEntity
import com.seldedex.ma2.messaging.db.InAppMessageWithConditionAndConditionItems
import com.seldedex.ma2.messaging.view.NautilusInAppMessage
import com.seldedex.ma2.messaging.view.NautilusInAppMessageController
import com.seldedex.ma2.messaging.view.NautilusInAppMessageEvaluator
import com.seldedex.ma2.messaging.view.NautilusInAppMessageLookUp
import com.seldedex.ma2.messaging.view.NautilusInAppMessageViewType
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Calls to NautilusCore members are forwarded to NautilusApp and calls to NautilusIdentifyModule
 * members to NautilusIdentify; as an object, all state below is a single shared instance per
 * process.
 */
object NautilusMessaging : NautilusModule, NautilusCore by NautilusApp, NautilusIdentifyModule by NautilusIdentify,
    NautilusEventSender {

    /**
     * Set once in execInitialize under initializeMutex; reading any of these three lateinit fields
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var config: NautilusMessagingConfig
    private lateinit var apiClient: MessagingApiClient
    internal lateinit var inAppMessageDatabase: InAppMessageDatabase

    /**
     * Read once, at the first retry, from the app's resources. It is the delay before each retry
     * in fetchInAppMessageApi.
     */
    /** How often the first fetch looks whether the ids are known yet. */
    private const val WAITING_FOR_IDS = 500L

    /**
     * Resolved on first access, so applicationContext must be available by the first retry; the
     * resource is in milliseconds, e.g. 3000 gives a three second pause before each retried fetch.
     */
    private val waitingForRetry: Long by lazy {
        applicationContext.resources.getInteger(R.integer.messaging_api_timer_waiting_mils)
            .toLong()
    }

    /**
     * Receives the display, close and button callbacks; only one listener is kept, so a second
     * setEventListener call replaces the first.
     */
    private var eventListener: NautilusMessagingEventListener? = null

    /**
     * Lets the app take over URL taps when isAppHandlingTransactUrl returns true and handle
     * transition parameters; when null, URLs open in a custom tab and parameter taps do nothing
     * beyond logging and analytics.
     */
    @JvmStatic
    var transactionListener: NautilusTransactionListener? = null

    /**
     * Held weakly so a stored activity can still be garbage collected; set on resume and cleared
     * on pause, stop or destroy of that same activity.
     */
    internal var currentActivity: WeakReference<Activity>? = null

    /**
     * Job of the running fetch flow, kept so onPause can cancel it and onResume can cancel it and
     * wait for it before starting over.
     */
    private var fetchInAppMessageApiJob: Job? = null

    /**
     * Each area gets its own scope and Job, so cancelling work in one does not cancel the others.
     * A failed fetch or log leaves its scope usable for the next one.
     */
    private val inAppMessageControllerScope = CoroutineScope(Job() + Dispatchers.Main)
    private val showToastScope = CoroutineScope(Job() + Dispatchers.Main)
    private val showModalScope = CoroutineScope(Job() + Dispatchers.Main)
    private val inAppMessageLookUpScope = CoroutineScope(Job() + Dispatchers.IO)
    private val fetchInAppMessageApiScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val logDisplayedInAppMessageIdScope = CoroutineScope(Job() + Dispatchers.IO)
    private val deleteDisplayedMessageScope = CoroutineScope(Job() + Dispatchers.IO)
    private val registerInAppMessageLogScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val onInAppMessageReadyMutex = Mutex()

    /**
     * Gates display: a modal needs READY, both toast and modal set SHOWING, closing returns to
     * READY unless the app went to IN_BACKGROUND meanwhile, and activity callbacks set READY on
     * resume and IN_BACKGROUND on pause.
     */
    internal var viewStatus = ViewStatus.IN_BACKGROUND

    @JvmStatic
    fun setEventListener(listener: NautilusMessagingEventListener): Unit {
        this.eventListener = listener
    }

    @JvmStatic
    fun addInAppMessage(inAppMessage: NautilusInAppMessage) {
        NautilusInAppMessageController.addInAppMessage(inAppMessage)
    }

    private fun isInputMethodShowing(activity: Activity): Boolean {
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Counts the keyboard as showing only when the input method manager is active and
        // accepting text and the visible window frame stops short of the display bottom; e.g. a
        // visible bottom of 1500 against a display bottom of 2400 counts as showing, while equal
        // bottoms count as hidden even with a focused field.
        return when (inputMethodManager?.let { it.isAcceptingText && it.isActive }) {
            null, false -> false
            true -> {
                val rect = Rect()
                activity.window.decorView.getWindowVisibleDisplayFrame(rect)
                rect.bottom != getDisplayRect(activity).bottom
            }
        }
    }

    private fun getDisplayRect(activity: Activity): Rect {
        // API 31 and later read the window bounds from WindowManager metrics; older levels use the
        // default display size, which getRectSize writes into the new Rect.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics.bounds
        } else {
            Rect().also { activity.windowManager.defaultDisplay.getRectSize(it) }
        }
    }

    /**
     * Needs a live current activity; when the reference is null or already cleared nothing is
     * shown and the message is not put back here. With the keyboard up the message returns to the
     * front of the queue so it comes out first later.
     */
    internal fun showInAppMessage(inAppMessage: NautilusInAppMessage) {
        currentActivity?.get()?.let { activity ->
            if (isInputMethodShowing(activity)) {
                NautilusInAppMessageController.addFirstInAppMessage(inAppMessage)
            } else {
                when (inAppMessage.viewType) {
                    NautilusInAppMessageViewType.TOAST -> {
                        showToastInAppMessage(activity, inAppMessage)
                    }
                    NautilusInAppMessageViewType.MODAL -> {
                        showModalInAppMessage(activity, inAppMessage)
                    }
                    // UNKNOWN messages are only logged and then dropped.
                    NautilusInAppMessageViewType.UNKNOWN -> {
                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                            Timber.w("showInAppMessage abort:ViewType UNKNOWN")
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the id with the current time; saveToDatabase reads these ids to skip one-shot
     * messages that were already displayed when the next fetch arrives.
     */
    private fun logDisplayedInAppMessageId(messageId: Int) {
        logDisplayedInAppMessageIdScope.launch {
            inAppMessageDatabase.displayedInAppMessageDao().insert(
                DisplayedInAppMessageEntity(messageId, DatetimeProvider.nowEpochMilli())
            )
        }
    }

    /**
     * Removes the shown message from the display table, so triggerMessages will not queue it again
     * from there.
     */
    private fun deleteDisplayedMessage(messageId: Int) {
        deleteDisplayedMessageScope.launch {
            inAppMessageDatabase.inAppMessageForViewDao().deleteByMessageId(messageId)
        }
    }

    private fun showToastInAppMessage(
        activity: Activity,
        inAppMessage: NautilusInAppMessage
    ) {
        // A view with the toast parent id in the decor view means a toast is on screen; only one
        // toast is shown at a time, and a second one goes back to the front of the queue.
        val toastMessageContainer =
            activity.window.decorView.findViewById<ConstraintLayout>(R.id.nautilus_iam_toast_parent)
        if (toastMessageContainer == null) {
            // if toast message is not already displaying
            // show in app messaging in toast style
            eventListener?.beforeDisplayInAppMessage(inAppMessage.messageId)
            val parent = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
            // inflate with a parent attaches the layout to the content frame and returns that
            // frame, so view is the content FrameLayout and the container is looked up inside it.
            val view = activity.layoutInflater.inflate(R.layout.view_iam_toast, parent)
            val container = view.findViewById<ConstraintLayout>(R.id.nautilus_iam_toast_container)
            container.findViewById<TextView>(R.id.nautilus_iam_toast_message).text = inAppMessage.message
            // transitionUrl takes precedence over transitionParameter; with neither set, tapping
            // the toast does nothing. A URL goes to the transaction listener only when it claims
            // the URL, otherwise it opens in a custom tab.
            container.setOnClickListener {
                if (inAppMessage.transitionUrl != null) {
                    inAppMessage.messageId?.let { messageId ->
                        registerInAppMessageLog(messageId, LogType.CLICKED)
                    }
                    sendTapInAppMessageEvent(inAppMessage)
                    if (transactionListener?.isAppHandlingTransactUrl(requireNotNull(inAppMessage.transitionUrl)) == true) {
                        transactionListener?.transactUrl(requireNotNull(inAppMessage.transitionUrl))
                    } else {
                        transactUrl(activity, requireNotNull(inAppMessage.transitionUrl))
                    }
                } else if (inAppMessage.transitionParameter != null) {
                    inAppMessage.messageId?.let { messageId ->
                        registerInAppMessageLog(messageId, LogType.CLICKED)
                    }
                    sendTapInAppMessageEvent(inAppMessage)
                    transactionListener?.invokeInAppTransition(requireNotNull(inAppMessage.transitionParameter))
                }
            }
            // Unlike the modal path, the toast does not wait for READY; it is shown whenever no
            // other toast is present and marks the state SHOWING.
            viewStatus = ViewStatus.SHOWING
            // Runs on the main dispatcher so the view removal after the delay happens on the UI
            // thread; the launch is not tied to the activity, so removal and the close notice
            // still run after the delay.
            showToastScope.launch {
                sendShowInAppMessageEvent(inAppMessage)
                eventListener?.afterDisplayInAppMessage(inAppMessage.messageId)
                inAppMessage.messageId?.let { messageId ->
                    logDisplayedInAppMessageId(messageId)
                    deleteDisplayedMessage(messageId)
                    registerInAppMessageLog(messageId, LogType.SHOWED)
                }
                // Display length in milliseconds, e.g. a configured 5 becomes 5000.
                delay(inAppMessageToastDisplayDuration)
                // Removed from the content frame it was attached to, after looking it up again by
                // id at removal time.
                parent.removeView(activity.window.decorView.findViewById<View>(R.id.nautilus_iam_toast_parent))
                // A pause during the toast leaves IN_BACKGROUND in place, so no modal starts
                // before the next resume.
                if (viewStatus != ViewStatus.IN_BACKGROUND) {
                    viewStatus = ViewStatus.READY
                }
                // The controller is notified only after the view is removed and the state updated.
                NautilusInAppMessageController.tellInAppMessageClosed()
            }
        } else {
            // if toast message is already displaying
            // not show this in app messaging in toast
            // show later
            NautilusInAppMessageController.addFirstInAppMessage(inAppMessage)
        }
    }

    private fun showModalInAppMessage(
        activity: Activity,
        inAppMessage: NautilusInAppMessage
    ) {
        if (viewStatus != ViewStatus.READY) {
            // if another message is displaying
            // or the app is in background
            // don't show this in app messaging in modal
            // show later
            NautilusInAppMessageController.addFirstInAppMessage(inAppMessage)
            return
        }
        // Marked SHOWING before the dialog is built, so another modal reaching this method
        // meanwhile is sent back to the queue.
        viewStatus = ViewStatus.SHOWING
        val alertDialogBuilder = AlertDialog.Builder(activity)
            .setView(activity.layoutInflater.inflate(R.layout.view_iam_modal, null).apply {
                findViewById<TextView>(R.id.nautilus_iam_modal_message).text = inAppMessage.message
            })
        // The positive button is added only when a URL or a transitionParameter exists, URL first;
        // otherwise the dialog has just the close button.
        if (inAppMessage.transitionUrl != null) {
            alertDialogBuilder.setPositiveButton(config.modalDialogActionButtonText) { _, _ ->
                inAppMessage.messageId?.let { messageId ->
                    registerInAppMessageLog(messageId, LogType.CLICKED)
                }
                eventListener?.onClickActionButtonInAppMessage(
                    inAppMessage.messageId,
                    NautilusButtonType.ACTION.buttonId
                )
                sendTapInAppMessageEvent(inAppMessage)
                if (transactionListener?.isAppHandlingTransactUrl(requireNotNull(inAppMessage.transitionUrl)) == true) {
                    transactionListener?.transactUrl(requireNotNull(inAppMessage.transitionUrl))
                } else {
                    transactUrl(activity, requireNotNull(inAppMessage.transitionUrl))
                }
            }
        } else if (inAppMessage.transitionParameter != null) {
            alertDialogBuilder.setPositiveButton(config.modalDialogActionButtonText) { _, _ ->
                inAppMessage.messageId?.let { messageId ->
                    registerInAppMessageLog(messageId, LogType.CLICKED)
                }
                eventListener?.onClickActionButtonInAppMessage(
                    inAppMessage.messageId,
                    NautilusButtonType.ACTION.buttonId
                )
                sendTapInAppMessageEvent(inAppMessage)
                transactionListener?.invokeInAppTransition(requireNotNull(inAppMessage.transitionParameter))
            }
        }
        // The dismiss listener fires for each way the dialog closes, either button, a back press
        // on this cancelable dialog, the finishing check or the timed dismiss, so the state reset
        // and close notice sit there once.
        val alertDialog = alertDialogBuilder
            .setNegativeButton(R.string.nautilus_iam_modal_negative_button_text) { _, _ ->
                eventListener?.onClickCloseButtonInAppMessage(inAppMessage.messageId)
                sendCloseInAppMessageEvent(inAppMessage)
            }
            .setOnDismissListener {
                eventListener?.afterCloseInAppMessage(inAppMessage.messageId)
                if (viewStatus != ViewStatus.IN_BACKGROUND) {
                    viewStatus = ViewStatus.READY
                }
                NautilusInAppMessageController.tellInAppMessageClosed()
            }
            .setCancelable(true)
            .setOnCancelListener { }
            .create()
        // Dispatched to the main thread after the current work, so it runs once show() below has
        // returned; if the activity is finishing by then, the dialog is dismissed.
        showModalScope.launch {
            if (activity.isFinishing && alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }
        eventListener?.beforeDisplayInAppMessage(inAppMessage.messageId)
        alertDialog.show()
        // Show analytics, listener call, display log, display-table removal and SHOWED log follow
        // show() in the same order as in the toast path.
        sendShowInAppMessageEvent(inAppMessage)
        eventListener?.afterDisplayInAppMessage(inAppMessage.messageId)
        inAppMessage.messageId?.let { messageId ->
            logDisplayedInAppMessageId(messageId)
            deleteDisplayedMessage(messageId)
            registerInAppMessageLog(messageId, LogType.SHOWED)
        }
        // A duration of 0 or less leaves the dialog up until the user closes it; e.g. a configured
        // 10 dismisses it after 10000 ms if it is still showing.
        if (inAppMessageModalDialogDisplayDuration > 0) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(inAppMessageModalDialogDisplayDuration)
                if (alertDialog.isShowing) {
                    alertDialog.dismiss()
                }
            }
        }
    }

    /**
     * Opens the URL in Chrome Custom Tabs through NautilusWebHelper.
     */
    private fun transactUrl(activity: Activity, url: URL) {
        NautilusWebHelper.launchUrl(
            activity,
            Uri.parse(url.toString()),
            URLBrowseType.CHROME_CUSTOM_TABS
        )
    }

    private fun invokeDeepLink(activity: Activity, deepLink: String) {
        val uri = Uri.parse(deepLink)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no activity can handle the deep link
        }
    }

    /**
     * Adds one to the fired count of every condition item for eventId and writes them all back in
     * one update call; e.g. an item at 2 with eventCount 3 becomes 3 and then satisfies its group.
     * The Room builder here does not allow main-thread queries, so callers run this on an IO
     * scope, as sendNautilusEvent does.
     */
    internal fun incrementFiredCount(eventId: String) {
        inAppMessageDatabase.conditionGroupItemDao().run {
            selectByEventId(eventId).onEach {
                it.firedCount = it.firedCount + 1
            }.toTypedArray().let { update(*it) }
        }
    }

    /**
     * Gathers candidates from the interval-type queries, unwrapping the hour, day, week and month
     * results to the same type. A message whose only group has items at 1 of 2 and 3 of 3 passes,
     * and one with no groups passes too, since all on an empty list is true. Order: lowest
     * priority value first, then latest startDate, then highest messageId; e.g. priorities 2 and 1
     * put the 1 first.
     */
    internal fun getSatisfiedInAppMessages(): List<InAppMessageWithConditionAndConditionItems> {
        inAppMessageDatabase.inAppMessageDao().run {
            return listOf(
                listOf(
                    selectSatisfiedIntervalTypeNull(),
                    selectSatisfiedIntervalTypeNotNullLogNull()
                ).flatten(),
                listOf(
                    selectSatisfiedIntervalTypeHour(),
                    selectSatisfiedIntervalTypeDay(),
                    selectSatisfiedIntervalTypeWeek(),
                    selectSatisfiedIntervalTypeMonth()
                ).flatten().map { it.inAppMessageWithConditionAndConditionItems }
            ).flatten()
                // every condition group must have at least one item with firedCount >= eventCount
                .filter { message -> message.groups.all { group -> group.groupItems.any { it.firedCount >= it.eventCount } } }
                .sortedWith(
                    compareBy<InAppMessageWithConditionAndConditionItems> { it.inAppMessage.priority }
                        .thenByDescending { it.inAppMessage.startDate }
                        .thenByDescending { it.inAppMessage.messageId }
                )
        }
    }

    /**
     * Same merge and order as getSatisfiedInAppMessages, but the queries take triggerEventId and
     * the result is not filtered on fired counts.
     */
    internal fun getConditionItemsEmptyInAppMessagesByTriggerEventId(
        triggerEventId: String
    ): List<InAppMessageWithConditionAndConditionItems> {
        inAppMessageDatabase.inAppMessageDao().run {
            return listOf(
                listOf(
                    selectConditionItemsEmptyIntervalTypeNotNullLogNull(triggerEventId),
                    selectConditionItemsEmptyIntervalTypeNull(triggerEventId)
                ).flatten(),
                listOf(
                    selectConditionItemsEmptyIntervalTypeMonth(triggerEventId),
                    selectConditionItemsEmptyIntervalTypeWeek(triggerEventId),
                    selectConditionItemsEmptyIntervalTypeDay(triggerEventId),
                    selectConditionItemsEmptyIntervalTypeHour(triggerEventId)
                ).flatten().map { it.inAppMessageWithConditionAndConditionItems }
            ).flatten()
                .sortedWith(
                    compareBy<InAppMessageWithConditionAndConditionItems> { it.inAppMessage.priority }
                        .thenByDescending { it.inAppMessage.startDate }
                        .thenByDescending { it.inAppMessage.messageId }
                )
        }
    }

    /**
     * Copies each message into the display table and returns the receiver unchanged, so the
     * three-step chain in the evaluators can go on.
     */
    internal fun List<InAppMessageWithConditionAndConditionItems>.saveSatisfiedInAppMessagesForViewToDatabase(): List<InAppMessageWithConditionAndConditionItems> {
        this.map { DomainObjectConvertUtil.convertInAppMessageEntityToForViewEntity(it.inAppMessage) }.let {
            inAppMessageDatabase.inAppMessageForViewDao().insert(*it.toTypedArray())
        }
        return this
    }

    /**
     * Only non-repeat messages are queued, as NautilusInAppMessage objects, and then deleted from
     * both the message and display tables; repeat ones stay in both tables. Returns the receiver
     * unchanged, deleted entries included.
     */
    internal fun List<InAppMessageWithConditionAndConditionItems>.deleteOneShotSatisfiedInAppMessagesFromDatabase(): List<InAppMessageWithConditionAndConditionItems> {
        this.filterNot {
            it.inAppMessage.repeat
        }.run {
            this.map {
                DomainObjectConvertUtil.convertInAppMessageWithConditionEntityToNautilusDo(it)
            }
        }.run {
            NautilusInAppMessageController.addInAppMessages(*this.toTypedArray())
        }
        // The non-repeat filter is applied again because the chain above ends in the controller
        // call.
        filterNot { it.inAppMessage.repeat }.map { it.inAppMessage.messageId }.run {
            inAppMessageDatabase.inAppMessageDao().deleteByMessageId(*this.toIntArray())
            inAppMessageDatabase.inAppMessageForViewDao().deleteByMessageId(*this.toIntArray())
        }
        return this
    }

    /**
     * Reloads the repeat messages with their groups and resets the fired count of each distinct
     * item id they hold, so their conditions must be met again before the next show. It runs after
     * the one-shot deletion, which never removes repeat messages, so the lookup still finds them.
     */
    internal fun List<InAppMessageWithConditionAndConditionItems>.resetFiredCountRepeatable(): List<InAppMessageWithConditionAndConditionItems> {
        filter { it.inAppMessage.repeat }.map { it.inAppMessage.messageId }.run {
            inAppMessageDatabase.inAppMessageDao().selectByMessageId(*this.toIntArray()).flatMap {
                it.groups
            }.flatMap {
                it.groupItems
            }.map {
                it.groupItemId
            }.distinct().run {
                inAppMessageDatabase.conditionGroupItemDao().resetFiredCount(*this.toIntArray())
            }
        }
        return this
    }

    /**
     * Replaces the stored message set with the fetched list: every message, group and item row is
     * deleted and rebuilt, so fired counts held in the old item rows are lost.
     */
    internal fun List<InAppMessage>.saveToDatabase() {
        val displayedMessageIds =
            inAppMessageDatabase.displayedInAppMessageDao().selectAll().map { it.messageId }
        val insertInAppMessages: MutableList<InAppMessageEntity> = mutableListOf()
        val insertInAppMessageConditionGroups: MutableList<ConditionGroupEntity> =
            mutableListOf()
        val insertInAppMessageConditionGroupItems: MutableList<ConditionGroupItemEntity> =
            mutableListOf()
        // Group and item counters start at 0 for each call and run across all messages; e.g. two
        // messages with two groups each pass group counters 0 to 3, and each item takes the
        // groupId of the group entity it was converted under.
        var insertInAppMessageConditionGroupAutoIncrementCount = 0
        var insertInAppMessageConditionGroupItemsAutoIncrementCount = 0

        insertInAppMessages.addAll(
            map {
                // レスポンスのメッセージ情報を、データベースに入れるデータに詰める
                try {
                    // 一回だけのメッセージで表示済みならスキップ
                    if (it.repeat != true && displayedMessageIds.contains(it.messageId)) {
                        // A null repeat counts as one-shot here, since only true passes the test.
                        return@map null
                    }

                    DomainObjectConvertUtil.convertInAppMessageResponseToEntity(it).also { _ ->
                        // 条件グループ
                        insertInAppMessageConditionGroups.addAll(it.conditionGroupList.map { conditionGroup ->
                            DomainObjectConvertUtil.convertConditionGroupResponseToEntity(
                                insertInAppMessageConditionGroupAutoIncrementCount++,
                                it
                            ).also { conditionGroupEntity ->
                                // 条件項目
                                conditionGroup.conditionGroupItemList?.let { conditionGroupItemList ->
                                    insertInAppMessageConditionGroupItems.addAll(conditionGroupItemList.map { conditionGroupItem ->
                                        DomainObjectConvertUtil.convertConditionGroupItemResponseToEntity(
                                            insertInAppMessageConditionGroupItemsAutoIncrementCount++,
                                            conditionGroupEntity.groupId,
                                            conditionGroupItem
                                        )
                                    })
                                }
                            }
                        })
                    }
                } catch (throwable: Throwable) {
                    // 変換に失敗したメッセージはスキップ
                    null
                }
            }.filterNotNull()
        )

        // Deletes items, then groups, then messages, and inserts in the reverse order, so no item
        // row is left without its group and no group row without its message at any step.
        inAppMessageDatabase.let {
            // データベース一括削除
            it.conditionGroupItemDao().deleteAll()
            it.conditionGroupDao().deleteAll()
            it.inAppMessageDao().deleteAll()
            // データベース一括更新
            it.inAppMessageDao().insert(*insertInAppMessages.toTypedArray())
            it.conditionGroupDao().insert(*insertInAppMessageConditionGroups.toTypedArray())
            it.conditionGroupItemDao()
                .insert(*insertInAppMessageConditionGroupItems.toTypedArray())

            // 存在しなくなったメッセージを表示用データベースから削除
            it.inAppMessageForViewDao().let { inAppMessageForViewDao ->
                inAppMessageForViewDao.deleteExcludeMessageId(
                    *it.inAppMessageDao().selectAllMessageId().toIntArray()
                )
            }
        }
    }

    /**
     * eventProperties is not used. Evaluation runs to the end before the lookup is launched, so
     * triggerMessages reads the display rows that evaluation just wrote.
     */
    override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
        sendEventScope.launch {
            NautilusInAppMessageEvaluatorImpl.evaluateMessages(eventType)
            NautilusInAppMessageLookUpImpl.lookupMessages(eventType)
        }
    }

    /**
     * First queues messages from the condition-empty evaluator, then queues every display row for
     * eventId. Repeat messages stay in the display table after evaluation, so they reach the
     * controller through this query, while one-shot ones were queued directly and removed from it.
     */
    internal fun triggerMessages(eventId: String) {
        with(NautilusInAppMessageEvaluatorImplForConditionEmpty) {
            this.evaluateMessages(eventId)
        }

        inAppMessageDatabase.inAppMessageForViewDao()
            .selectByTriggerEventId(eventId)
            .map { DomainObjectConvertUtil.convertInAppMessageForViewEntityToNautilusDo(it) }
            .let {
                NautilusInAppMessageController.addInAppMessages(*it.toTypedArray())
            }
    }

    /**
     * Throws IllegalStateException when NautilusApp is not initialized. The quick check skips the
     * mutex, and the check under initializeMutex stops a second concurrent caller that passed the
     * first.
     */
    private suspend fun execInitialize() {
        // initializeWithoutLock
        if (NautilusApp.initialized.not()) {
            throw IllegalStateException(
                "${NautilusMessaging::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}"
            )
        }
        NautilusApp.modules.add(this)
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }
        initializeMutex.withLock {
            // initializeWithLock
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return
            }
            NetworkUtil.setLogLevel(nautilusLogLevel)
            apiClient = MessagingApiClientImpl(
                nautilusApiKey, nautilusConfig.environment, nautilusAppInfo,
                NetworkUtil.okHttpClient()
            )
            config = NautilusMessagingConfig(NautilusConfig)
            // Built with IN_APP_MESSAGE_MIGRATE_1_2 registered, so an existing version 1 database
            // file is migrated when opened.
            inAppMessageDatabase = Room.databaseBuilder(
                applicationContext,
                InAppMessageDatabase::class.java,
                "iam_database"
            ).addMigrations(IN_APP_MESSAGE_MIGRATE_1_2).build()
            // From here on, controller readiness calls OnInAppMessageReadyListenerImpl.onReady,
            // which drives display.
            NautilusInAppMessageController.setOnInAppMessageAddedListener(
                OnInAppMessageReadyListenerImpl
            )
            // Swallows any failure of the first fetch, so it neither crashes the process nor
            // reaches the initializing caller.
            val handler = CoroutineExceptionHandler { _, _ -> }
            // The first fetch, once NautilusIdentify (started beside this module) has the ids.
            fetchInAppMessageApiScope.launch(
                handler
            ) {
                // Polls every WAITING_FOR_IDS ms until both pId and cId are non-empty; without ids
                // it keeps waiting, on IO and outside the mutex.
                while (pId.isEmpty() || cId.orEmpty().isEmpty()) {
                    delay(WAITING_FOR_IDS)
                }
                fetchInAppMessageApi()
            }
            NautilusApp.senderList.add(this)
            // Set last, after every lateinit field is assigned, so a caller that sees true finds
            // them ready.
            initialized.set(true)
        }
    }

    override suspend fun initialize() {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize start")
        }
        // Runs execInitialize in a child of the caller's context on IO and waits for it, so the
        // caller resumes only after setup, and an exception fails the caller's Job as well.
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }.join()
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize end")
        }
    }

    /**
     * Returns without a request when either id is empty, e.g. when onResume fires before
     * identification has finished.
     */
    private suspend fun fetchInAppMessageApi() {
        if (pId.isEmpty()) {
            return
        }
        if (cId.orEmpty().isEmpty() == true) {
            return // Skipping loading message because cId is unknown
        }

        // One request per collection; each retry collects the flow again and so sends the request
        // again.
        flow<GetInAppMessageResponse> {
            emit(
                apiClient.getInAppMessage(
                    GetInAppMessageRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId
                    )
                )
            )
        }.retryWhen { throwable, _ ->
            return@retryWhen when (throwable) {
                is MaBaasApiInvalidStatusCodeException -> {
                    // Codes 101 and 906 end retrying; any other error code retries after
                    // waitingForRetry. There is no attempt limit, so retries go on until success,
                    // an error that is not retried, or cancellation.
                    when (throwable.errorResponse?.errorCode) {
                        "101", "906" -> {
                            false
                        }
                        else -> {
                            delay(waitingForRetry)
                            true
                        }
                    }
                }
                is JsonDataException -> {
                    false
                }
                is UnknownHostException -> {
                    // 接続先のホストが未定義
                    false
                }
                is IOException -> {
                    // 通信エラー（Offline状態など）
                    NetworkUtil.waitForNetworkAvailable(applicationContext)
                    // UnknownHostException is an IOException, so its branch must stay above this
                    // one; here the retry waits until the network is reported available and then
                    // waitingForRetry more.
                    delay(waitingForRetry)
                    true
                }
                else -> {
                    false
                }
            }
        }.onEach { inAppMessageResponse ->
            // データベースに保存
            saveInAppMessages(inAppMessageResponse)
        }.launchIn(CoroutineScope(coroutineContext)).also {
            // Launched in the caller's context and stored before join, so onPause and onResume can
            // cancel this collection; join keeps fetchInAppMessageApi suspended until the flow
            // ends.
            fetchInAppMessageApiJob = it
        }.join()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Replaces the weak reference with the resumed activity and marks READY, so modals may show
     * again.
     */
    override fun onActivityResumed(activity: Activity) {
        if (currentActivity?.get() != null)
                currentActivity?.clear()
        currentActivity = WeakReference(activity)
        viewStatus = ViewStatus.READY
    }

    /**
     * Pause marks IN_BACKGROUND even for another activity, while the reference is cleared only for
     * the stored one.
     */
    override fun onActivityPaused(activity: Activity) {
        if (currentActivity?.get() != null) {
            if (currentActivity?.get() == activity) {
                currentActivity?.clear()
            }
        }
        viewStatus = ViewStatus.IN_BACKGROUND
    }

    /**
     * Stop and destroy act only on the stored activity, so the old activity stopping after the
     * next one resumed does not undo that resume.
     */
    override fun onActivityStopped(activity: Activity) {
        if (currentActivity?.get() != null) {
            if (currentActivity?.get() == activity) {
                currentActivity?.clear()
                viewStatus = ViewStatus.IN_BACKGROUND
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity?.get() != null) {
            if (currentActivity?.get() == activity) {
                currentActivity?.clear()
                viewStatus = ViewStatus.IN_BACKGROUND
            }
        }
    }

    /**
     * An earlier fetch still running or still being cancelled is cancelled and joined, then the
     * fetch starts again, so only one fetch runs at a time.
     */
    override fun onResume() {
        // アプリ起動中にメッセージ取得で失敗してたら最初からRetryする
        val job = fetchInAppMessageApiJob
        // メッセージ受け取り
        fetchInAppMessageApiScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // job was read before this launch, so only the earlier fetch is cancelled; the new
            // fetch stores its own job once its flow starts.
            job?.cancelAndJoin()
            fetchInAppMessageApi()
        }
    }

    /**
     * Cancels only the tracked fetch flow; a first fetch still waiting for ids in execInitialize
     * is not held in this job.
     */
    override fun onPause() {
        fetchInAppMessageApiJob?.let {
            it.cancel()
        }
    }

    private val initialized: AtomicBoolean = AtomicBoolean(false)
    private val initializeMutex = Mutex()
    override val isInitialized: AtomicBoolean get() = initialized
    override val configFileName: String = "moduleapps-inappmessage.json"

    private val sendEventScope = CoroutineScope(Job() + Dispatchers.IO)

    internal object OnInAppMessageReadyListenerImpl :
        NautilusInAppMessageController.OnInAppMessageReadyListener {
        // Launched on the main dispatcher so display work runs on the UI thread.
        override fun onReady() {
            inAppMessageControllerScope.launch {
                // Activityに表示されている場合（ViewStatusがREADY）、メッセージを表示
                onReadyBody()
            }
        }

        // Pulls until a message is shown or the queue is empty: an available message is shown and
        // ends the call, an expired one with an id is passed on IO to the IntArray overload, and
        // any other unavailable one is skipped before the next pull. Each skipped message adds one
        // recursive call.
        internal suspend fun pullMessage() {
            val message = NautilusInAppMessageController.pullInAppMessage() ?: return
            val now = DatetimeProvider.now()
            if (message.isAvailable(now)) {
                // メッセージの表示可能性がOKの場合、メッセージを表示
                showInAppMessage(message)
                return
            }
            // メッセージが失効している場合はDBから削除
            if (message.endDate != null && DatetimeProvider.isAfter(now, message.endDate!!) && message.messageId != null) {
                val messageIds = intArrayOf(message.messageId!!)
                withContext(Dispatchers.IO) {
                    pullMessage(messageIds)
                }
            }
            pullMessage()
        }
    }

    internal object NautilusInAppMessageLookUpImpl : NautilusInAppMessageLookUp {
        /**
         * Reads the display table on the IO lookup scope, apart from the sender coroutine.
         */
        override fun lookupMessages(eventId: String) {
            inAppMessageLookUpScope.launch {
                triggerMessages(eventId)
            }
        }
    }

    internal object NautilusInAppMessageEvaluatorImpl : NautilusInAppMessageEvaluator {
        /**
         * Counts are raised before the satisfied query so the current event already counts toward
         * the conditions.
         */
        override fun evaluateMessages(eventId: String) {
            incrementFiredCount(eventId)
            getSatisfiedInAppMessages().filter {
                // 引数のTriggerEventIdで絞り込む
                it.inAppMessage.triggerEventId == eventId
            }.let { messages ->
                with(this@NautilusMessaging) {
                    // 1. 条件を満たしたメッセージを表示用データベースに保存
                    messages.saveSatisfiedInAppMessagesForViewToDatabase()
                        // 2. １回だけのメッセージはキューにいれて、データベースから削除
                        .deleteOneShotSatisfiedInAppMessagesFromDatabase()
                        // 3. 繰り返しのメッセージはfired_countを０に初期化
                        .resetFiredCountRepeatable()
                }
            }
        }
    }

    private object NautilusInAppMessageEvaluatorImplForConditionEmpty : NautilusInAppMessageEvaluator {
        /**
         * Same three steps as the evaluator above, applied to the condition-empty query, with no
         * fired-count increment before it.
         */
        override fun evaluateMessages(eventId: String) {
            getConditionItemsEmptyInAppMessagesByTriggerEventId(triggerEventId = eventId)
            with(this@NautilusMessaging) {
                getConditionItemsEmptyInAppMessagesByTriggerEventId(triggerEventId = eventId)
                    // 1. 条件を満たしたメッセージを表示用データベースに保存
                    .saveSatisfiedInAppMessagesForViewToDatabase()
                    // 2. １回だけのメッセージはキューにいれて、データベースから削除
                    .deleteOneShotSatisfiedInAppMessagesFromDatabase()
                    // 3. 繰り返しのメッセージはfired_countを０に初期化
                    .resetFiredCountRepeatable()
            }
        }
    }

    /**
     * Fire-and-forget: the empty handler and the SupervisorJob keep a failed log call from
     * crashing or cancelling other log calls. identifyInfo is always sent empty.
     */
    private fun registerInAppMessageLog(messageId: Int, logType: LogType) {
        registerInAppMessageLogScope.launch(
            context = CoroutineExceptionHandler { _, _ -> }
        ) {
            apiClient.registerInAppMessageLog(
                requestBody = RegisterInAppMessageLogRequest(
                    logType = logType.type,
                    applicationKey = nautilusApiKey,
                    shopAccountAppId = shopAccountAppId,
                    messageId = messageId,
                    pId = pId,
                    identifyInfo = listOf()
                )
            )
        }
    }

    /**
     * With a null messageId only a debug line is written and no event is sent; the tap and close
     * senders below work the same way.
     */
    private fun sendShowInAppMessageEvent(inAppMessage: NautilusInAppMessage) {
        inAppMessage.messageId?.let {
            NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent.ShowInAppMessage(
                    it,
                    inAppMessage.message,
                    getTransitionEventProperties(inAppMessage),
                    getViewTypeEventProperties(inAppMessage)
                )
            )
        } ?: run {
            if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                Timber.d("messageId is null")
            }
        }
    }

    private fun sendTapInAppMessageEvent(inAppMessage: NautilusInAppMessage) {
        inAppMessage.messageId?.let {
            NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent.TapInAppMessage(
                    it,
                    inAppMessage.message,
                    getTransitionEventProperties(inAppMessage),
                    getViewTypeEventProperties(inAppMessage)
                )
            )
        } ?: run {
            if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                Timber.d("messageId is null")
            }
        }
    }

    /**
     * Unlike show and tap, the close event carries no transition value.
     */
    private fun sendCloseInAppMessageEvent(inAppMessage: NautilusInAppMessage) {
        inAppMessage.messageId?.let {
            NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent.CloseInAppMessage(
                    it,
                    inAppMessage.message,
                    getViewTypeEventProperties(inAppMessage)
                )
            )
        } ?: run {
            if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                Timber.d("messageId is null")
            }
        }
    }

    /**
     * The URL string wins over transitionParameter; null when neither is set.
     */
    private fun getTransitionEventProperties(inAppMessage: NautilusInAppMessage): String? {
        return inAppMessage.transitionUrl?.toString() ?: inAppMessage.transitionParameter
    }

    /**
     * UNKNOWN maps to null.
     */
    private fun getViewTypeEventProperties(inAppMessage: NautilusInAppMessage): NautilusBasicAnalyticsEvent.InAppMessageViewType? {
        return when (inAppMessage.viewType) {
            NautilusInAppMessageViewType.TOAST -> NautilusBasicAnalyticsEvent.InAppMessageViewType.TOAST
            NautilusInAppMessageViewType.MODAL -> NautilusBasicAnalyticsEvent.InAppMessageViewType.MODAL
            else -> null
        }
    }

    internal enum class ViewStatus { READY, SHOWING, IN_BACKGROUND }

    private val inAppMessageToastDisplayDuration: Long
        get() =
            config.toastDisplayDuration * 1000L

    private val inAppMessageModalDialogDisplayDuration: Long
        get() =
            config.modalDialogDisplayDuration * 1000L

    /**
     * Numeric codes sent as logType in the log request.
     */
    private enum class LogType(val type: Int) {
        SHOWED(1),
        CLICKED(2)
    }
}
