/*
 * Lets the user edit gender, birth year and month, and prefecture, and answer the surveys that are
 * currently shown, then uploads the result. onCreate fills the two attribute spinners and the
 * birthday picker from fixed lists. A main-thread coroutine then loads the stored attribute and
 * the surveys, builds one updater for each, preselects the stored values, and adds one spinner or
 * check-box group per single- or multiple-choice item, recording each generated view id in
 * enqueteViewMap. registerCurrentEdit reads the views back through those ids into the updaters and
 * stops if the attribute is unchanged or a required item is unanswered. After confirmation it
 * uploads the answers, sends analytics and uploads the attribute, which finishes the screen.
 */
package com.seldedex.ma2.app

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textview.MaterialTextView
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.databinding.ActivityUserAttributeBinding
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.userinfo.NautilusUserAttributeUpdater
import com.seldedex.ma2.userinfo.NautilusUserEnqueteUpdater
import com.seldedex.ma2.userinfo.NautilusUserInfo
import com.seldedex.ma2.userinfo.entity.NautilusUserAttribute
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswerType
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.util.AyahadioAnalyticsEvent
import com.seldedex.ma2.util.MonthYearPickerDialogFragment
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import com.seldedex.ma2.view.LinearLayoutOrientationType
import com.seldedex.ma2.view.NautilusCheckBoxGroup
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.NautilusSpinnerGroup
import com.seldedex.ma2.view.buildNautilusErrorDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import timber.log.Timber

class UserAttributeActivity : AppCompatActivity() {

    /**
     * Both option lists below are read by spinner position. onCreate fills each adapter from them
     * in the same order, and registerCurrentEdit indexes them with selectedItemPosition, so the
     * lists and the adapters must stay in step. Position 0 in each is the unset entry (blank
     * title, null value), which maps to removing that attribute.
     */
    companion object {
        /**
         * Format of the birthday held in NautilusZonedDateTime; the yyyy/MM/dd string from the
         * picker is converted to it, and converted back for analytics.
         */
        private const val PATTERN_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssXXX"
        /**
         * Day-precision format used both to parse the stored birthday and to format the picked
         * date, e.g. 1990/04/15.
         */
        private const val PATTERN_YEAR_MONTH_DAY = "yyyy/MM/dd"
        /**
         * Intent flag read in onCreate; when true the up arrow is hidden and a back press aborts
         * onboarding.
         */
        private const val EXTRA_IS_ON_BOARDING = "isOnBoarding"
        const val EDIT_USER_ATTRIBUTE_REQUEST_CODE = 89989

        /**
         * Opens the screen as an onboarding step, so a back press also calls
         * NautilusOnboardingNavigation.abortOnboaring.
         */
        fun createOnBoardingIntent(context: Context): Intent {
            val intent = Intent(context, UserAttributeActivity::class.java)
            intent.putExtra(EXTRA_IS_ON_BOARDING, true)
            return intent
        }

        /**
         * Opens the screen for ordinary editing, with the up arrow shown.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, UserAttributeActivity::class.java)
            intent.putExtra(EXTRA_IS_ON_BOARDING, false)
            return intent
        }

        //region genders
        private val genders: List<SelectableGender> = listOf(
            SelectableGender("", null),
            SelectableGender("男性", NautilusUserGenderType.MALE),
            SelectableGender("女性", NautilusUserGenderType.FEMALE),
            SelectableGender("その他", NautilusUserGenderType.OTHER)
        )
        //endregion

        private val prefectures: List<NautilusPrefectureCode?> = listOf(
            null,
            NautilusPrefectureCode.SHIGA,
            NautilusPrefectureCode.KYOTO,
            NautilusPrefectureCode.OSAKA,
            NautilusPrefectureCode.FUKUI,
            NautilusPrefectureCode.MIE,
            NautilusPrefectureCode.OTHER
        )

    }

    /**
     * Pairs a spinner title with the gender it stands for; a null genderType is the blank, unset
     * choice.
     */
    data class SelectableGender(
        val title: String,
        val genderType: NautilusUserGenderType?
    )

    //region layout

    lateinit var binding: ActivityUserAttributeBinding
    /**
     * Set once from the intent extra in onCreate.
     */
    private var isOnBoarding: Boolean = false
    /**
     * Date shown by the picker. It starts as the current time and is replaced by the stored
     * birthday when that loads, and by each pick. It is passed to MonthYearPickerDialogFragment
     * each time the picker opens. selectedBirthDay below stays null until one of those happens,
     * and a null value removes the birthday on register.
     */
    private var date = Calendar.getInstance().time
    //endregion

    //region user info
    private var selectedBirthDay: NautilusZonedDateTime? = null
    /**
     * Both updaters are created only after the loads in onCreate. Until then they are null, every
     * ?. call on them in registerCurrentEdit does nothing, and build() yields null.
     */
    private var userAttributeUpdater: NautilusUserAttributeUpdater? = null
    private var userEnqueteUpdater: NautilusUserEnqueteUpdater? = null
    //endregion

    private val enqueteViewMap: MutableMap<Int, Pair<Int?, Int?>> = mutableMapOf()
    /**
     * enqueteViewMap above maps each generated survey view id to its (enqueteId, enqueteItemId).
     * currentUserEnquetes holds the loaded survey groups sorted by enqueteId, and
     * registerCurrentEdit joins the two to find the item behind each view.
     */
    private val currentUserEnquetes: MutableList<NautilusUserEnqueteGroup> = mutableListOf()

    /**
     * Builds the static parts synchronously, then loads data in a coroutine. The survey views,
     * their ids and the updaters that registerCurrentEdit needs exist only after that coroutine
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserAttributeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        isOnBoarding = intent.getBooleanExtra(EXTRA_IS_ON_BOARDING, false)

        supportActionBar?.apply {
            title = resources.getString(R.string.title_user_attribute)
            // Up navigation is offered only outside onboarding.
            setDisplayHomeAsUpEnabled(!isOnBoarding)
        }

        binding.registerUserAttributeButton.setOnClickListener {
            registerCurrentEdit()
        }

        // Cancel logs its analytics event before closing.
        binding.cancelUserAttributeButton.setOnClickListener {
            sendTapMemberAttributeCancelEvent()
            setResult(RESULT_OK, Intent())
            finish()
        }

        val userGenderSpinnerGroup = binding.userGenderSpinnerGroup
        userGenderSpinnerGroup.adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Adapter positions match genders, so position 0 is the blank unset entry.
            addAll(genders.map { it.title })
        }

        /** 誕生日選択フォーム */
        binding.userBirthdayPickerGroup.also { birth ->
            birth.setOnClickListener {
                // The listener treats month as 1-based: it is shown unchanged and reduced by one
                // for Calendar, whose months start at 0. For year 1990, month 4, day 15, the
                // Calendar holds April 15, rawDate is 1990/04/15, and that is converted to the ISO
                // 8601 pattern for selectedBirthDay.
                val newFragment =
                    MonthYearPickerDialogFragment(date).apply {
                        this.setListener(
                            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                                this@apply.apply {
                                    birth.text =
                                        this@apply.getString(
                                            R.string.choice_birthday_picker_result,
                                            year,
                                            month
                                        )
                                    val calendar =
                                        Calendar.getInstance().apply { set(year, month - 1, day) }
                                    // Kept so that the next opening of the picker starts from this
                                    // pick.
                                    date = calendar.time

                                    val rawDate =
                                        SimpleDateFormat(PATTERN_YEAR_MONTH_DAY).format(date)
                                    val selectedDate = DatetimeProvider.changeFormat(
                                        rawDate,
                                        PATTERN_YEAR_MONTH_DAY,
                                        PATTERN_ISO_8601
                                    )

                                    // Only this field reaches the updater on register; the label
                                    // text and date are display state.
                                    selectedBirthDay = NautilusZonedDateTime(selectedDate)
                                }
                            }
                        )
                    }
                newFragment.show(supportFragmentManager, "MonthYearPickerDialog")
            }
        }

        val userPrefectureSpinnerGroup = binding.userPrefectureSpinnerGroup
        userPrefectureSpinnerGroup.adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // A null entry becomes a blank title, keeping adapter positions aligned with
            // prefectures.
            addAll(prefectures.map { it?.prefectureName ?: "" })
        }

        // Exceptions from the attribute load or from parsing the stored birthday go to this
        // handler. Failures of the survey load are caught locally below.
        val exceptionHandler = OnCreateExceptionHandler(this)
        CoroutineScope(Dispatchers.Main).launch(exceptionHandler) {
            //region 現在の会員属性の取得
            // Update ボタンは未ロード状態では押せないようにしておく
            binding.registerUserAttributeButton.isEnabled = false

            // If this throws, the coroutine stops here and no updater is created.
            val currentAttribute = NautilusUserInfo.loadUserAttribute()

            // Update ボタンを押下可能に
            binding.registerUserAttributeButton.isEnabled = true

            //region 現在のアンケートを取得
            currentUserEnquetes.clear()

            // 取得に失敗した場合はアンケートなしとして扱う
            val userEnqueteAll = try {
                NautilusUserInfo.loadUserEnquetes()
            } catch (exception: Throwable) {
                null
            }

            // Sorting by enqueteId fixes the order in which survey views are added below.
            userEnqueteAll?.enqueteGroupList?.sortedBy { it.enqueteId }?.let {
                currentUserEnquetes.addAll(it)
            }
            currentUserEnquetes.size.let {
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d("currentUserEnquetes:$it")
                }
            }
            //endregion

            userAttributeUpdater = NautilusUserAttributeUpdater(currentAttribute)
            // Built from the sorted groups; a failed survey load gives it an empty list.
            userEnqueteUpdater = NautilusUserEnqueteUpdater(currentUserEnquetes)

            // 性別
            currentAttribute.gender?.let { gender ->
                val genderIndex = genders.indexOfFirst { it.genderType == gender }
                // The stored gender is matched to its list position, e.g. FEMALE gives 2; with no
                // stored gender, the blank entry at 0 is selected.
                binding.userGenderSpinnerGroup.setSelection(genderIndex)
            } ?: run {
                binding.userGenderSpinnerGroup.setSelection(0)
            }

            // 誕生日
            val currentBirthday = currentAttribute.birthday
            // Stays null when no birthday is stored, leaving date and selectedBirthDay as they
            // were, so register removes the birthday unless the user picks one.
            var currentDate: Date? = null
            currentBirthday?.let { birthday ->
                currentDate = async {
                    // The SDK keeps the birthday as yyyy/MM/dd (NautilusUserAttributeUpdater). If
                    // it does not parse, the ParseException reaches exceptionHandler.
                    SimpleDateFormat(PATTERN_YEAR_MONTH_DAY).parse(birthday)
                }.await()
            }
            // The loaded birthday is normalized the same way a pick is. The label uses Calendar's
            // 0-based month plus one, and selectedBirthDay gets the ISO 8601 form, so an untouched
            // birthday is still passed to setBirthday on register.
            currentDate?.let {
                Calendar.getInstance().apply {
                    this.time = it
                    date = this.time
                    val birthdayPickerResultString = getString(
                        R.string.choice_birthday_picker_result,
                        this.get(Calendar.YEAR),
                        this.get(Calendar.MONTH) + 1
                    )
                    binding.userBirthdayPickerGroup.text = birthdayPickerResultString
                    val rawDate = SimpleDateFormat(PATTERN_YEAR_MONTH_DAY).format(date)
                    val selectedDate =
                        DatetimeProvider.changeFormat(
                            rawDate,
                            PATTERN_YEAR_MONTH_DAY,
                            PATTERN_ISO_8601
                        )
                    selectedBirthDay = NautilusZonedDateTime(selectedDate)
                }
            }

            // 都道府県
            currentAttribute.prefecture?.let { prefecture ->
                val prefectureIndex =
                    prefectures.indexOfFirst { it?.prefectureCode == prefecture.prefectureCode }
                // Matched by prefectureCode; with no stored prefecture, the blank entry at 0 is
                // selected.
                binding.userPrefectureSpinnerGroup.setSelection(prefectureIndex)
            } ?: run {
                binding.userPrefectureSpinnerGroup.setSelection(0)
            }

            //region アンケートをセット
            enqueteViewMap.clear()
            // Without a date from the survey load, no survey views are added and the rest of the
            // coroutine is skipped; the updaters above are already set.
            val now = userEnqueteAll?.date ?: return@launch
            currentUserEnquetes.forEach { userEnquete ->
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("now:$now userEnquete:${userEnquete.enqueteTitle} publishDate:${userEnquete.publishDate} expireDate:${userEnquete.expireDate}")
                }
                // A group is shown only when DatetimeProvider.isAfter(now, publishDate) holds and,
                // if the group has an expireDate, DatetimeProvider.isBefore(now, expireDate) also
                // holds. A group with no expireDate passes the second check.
                val isPublished = DatetimeProvider.isAfter(now, userEnquete.publishDate.dateTimeString)
                val isExpired = userEnquete.expireDate?.dateTimeString?.let { DatetimeProvider.isBefore(now, it)} ?: true
                if (isPublished && isExpired) {
                    // Items appear in enqueteItemId order within each group.
                    userEnquete.items.sortedWith(Comparator { item1, item2 ->
                        item1.enqueteItemId.compareTo(item2.enqueteItemId)
                    }).forEach{ enqueteItem ->
                        if (LogLevel.Error.canLogging(Plank.logLevel)) {
                            Timber.tag("BAE").e("item:${enqueteItem.enqueteItemTitle} enqueteAnswerType:${enqueteItem.enqueteAnswerType}")
                        }
                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                            Timber.w("item:${enqueteItem.enqueteItemTitle} enqueteAnswerType:${enqueteItem.selectedItems}")
                        }
                        // Only the two selection types get a view, so items of other types such as
                        // FREE_TEXT never enter enqueteViewMap and are not read back on register.
                        when (enqueteItem.enqueteAnswerType) {
                            NautilusUserEnqueteAnswerType.SINGLE_SELECTION -> this@UserAttributeActivity.addEnqueteSpinnerGroup(userEnquete, enqueteItem)
                            NautilusUserEnqueteAnswerType.MULTIPLE_SELECTION -> this@UserAttributeActivity.addEnqueteCheckBoxGroup(userEnquete, enqueteItem)
                            else -> {
                                // todo nothing
                            }
                        }
                    }
                }
            }
            //endregion
        }

    }

    /**
     * Back still closes the screen through super; during onboarding the onboarding flow is also
     * aborted.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isOnBoarding){
            NautilusOnboardingNavigation.abortOnboaring()
        }
    }

    /**
     * Finishes before delegating, so up closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Reads every form control back into the updaters, validates, and asks for confirmation before
     * anything is uploaded. It returns early in two cases: when the attribute is unchanged (build
     * gives null) and when required survey items are unanswered.
     */
    private fun registerCurrentEdit() {
        val genderSpinnerPosition = binding.userGenderSpinnerGroup.selectedItemPosition
        // Positions index the same lists the adapters were built from; position 0 yields null,
        // which removes the attribute below.
        val selectedGender: NautilusUserGenderType? = genders[genderSpinnerPosition].genderType

        val prefectureSpinnerPosition = binding.userPrefectureSpinnerGroup.selectedItemPosition
        val selectedPrefectureCode: NautilusPrefectureCode? = prefectures[prefectureSpinnerPosition]

        // Each attribute is either set or explicitly removed, so clearing a field in the form
        // clears it on upload.
        selectedBirthDay?.let { nautilusZonedDateTime ->
            userAttributeUpdater?.setBirthday(nautilusZonedDateTime)
        } ?: run {
            userAttributeUpdater?.removeBirthday()
        }

        selectedGender?.let { nautilusUserGenderType ->
            userAttributeUpdater?.setGender(nautilusUserGenderType)
        } ?: run {
            userAttributeUpdater?.removeGender()
        }

        selectedPrefectureCode?.let { nautilusPrefectureCode ->
            userAttributeUpdater?.setPrefecture(nautilusPrefectureCode)
        } ?: run {
            userAttributeUpdater?.removePrefecture()
        }

        // A null result leads to the no-edit alert; in that case survey answers are neither
        // checked nor sent.
        val updatedAttribute: NautilusUserAttribute? = userAttributeUpdater?.build()

        if (updatedAttribute == null) {
            showNoEditAlert()
            return
        }

        // アンケートの回答が充足しているかチェック
        val requiredTitles = mutableListOf<String>()
        // Entries whose group or item can no longer be found in currentUserEnquetes are skipped.
        enqueteViewMap.keys.forEach { viewId ->
            val enqueteId = enqueteViewMap[viewId]?.first ?: return@forEach
            val enqueteItemId = enqueteViewMap[viewId]?.second ?: return@forEach
            val enqueteGroup: NautilusUserEnqueteGroup? = enqueteViewMap[viewId]?.let {
                currentUserEnquetes.find { map -> map.enqueteId == enqueteId }
            }
            val enqueteItem = enqueteGroup?.items?.find { it.enqueteItemId == enqueteItemId } ?: return@forEach

            val required = enqueteItem.isRequired
            try {
                // The typed lookup throws when the view is a NautilusCheckBoxGroup, so the catch
                // below handles multiple-choice items; any failure inside that catch is ignored.
                val spinnerGroup = findViewById<NautilusSpinnerGroup>(viewId)
                val selectedIndex: Int = spinnerGroup.selectedIndex ?: -1
                // The selected title is matched back to an option by name. Placeholder titles
                // match no option, so selectedItemId is null; required items then add their title
                // to the error list, and optional ones are deselected. For entries [選択してください, A,
                // B] and selectedIndex 2, title B maps to B's id.
                val selectedTitle: String? = spinnerGroup.spinnerAdapter?.getItem(selectedIndex) as? String
                val selectedItemId: Int? = enqueteItem.selectionItems?.firstOrNull { it.name != null && it.name == selectedTitle }?.id
                if (selectedItemId != null) {
                    userEnqueteUpdater?.selectItem(enqueteItem, selectedItemId)
                } else {
                    if (required) {
                        requiredTitles.add(spinnerGroup.spinnerGroupTitle.toString())
                    } else {
                        userEnqueteUpdater?.deselectItem(enqueteItem)
                    }
                }
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("spinner:$viewId enqueteItem:$enqueteItem selectedIndex:$selectedIndex")
                }
            } catch (exception: Throwable) {
                try {
                    val multipleGroup = findViewById<NautilusCheckBoxGroup>(viewId)
                    // Check-box positions are used as indexes into selectionItems; e.g.
                    // selectedIndices [0, 2] with options A, B, C selects the ids of A and C.
                    val selectedIndices: List<Int> = multipleGroup.selectedIndices ?: listOf()
                    val selectedItemIds: List<Int> = enqueteItem.selectionItems?.filterIndexed { index, item ->
                        selectedIndices.contains(index)
                    }?.mapNotNull { it.id } ?: listOf()
                    if (selectedItemIds.isNotEmpty()) {
                        userEnqueteUpdater?.selectItems(enqueteItem, selectedItemIds)
                    } else {
                        if (required) {
                            requiredTitles.add(multipleGroup.checkBoxGroupTitle.toString())
                        } else {
                            userEnqueteUpdater?.deselectItems(enqueteItem)
                        }
                    }
                    if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                        Timber.w("checkBoxGroup:$viewId enqueteItem:$enqueteItem selectedIds:$selectedItemIds")
                    }
                } catch (exception: Throwable) {
                    // do nothing
                }
            }

        }
        // The dialog lists one unanswered title per line, and nothing is uploaded.
        if (requiredTitles.isNotEmpty()) {
            val message = "以下の項目は回答必須です\n${requiredTitles.joinToString("\n")}"
            buildNautilusErrorDialogFragment(NautilusErrorDialogFragment(), "未回答のアンケートがあります", message, "OK").show(
                supportFragmentManager,
                "ENQUETE_NOT_SATISFY"
            )
            return
        }

        // アンケートの回答内容を反映
        val updatedEnquetes: List<NautilusUserEnqueteAnswer>? = userEnqueteUpdater?.build()
        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
            Timber.w("updatedEnquetes:$updatedEnquetes")
        }
        // アナリティクス向け回答内容
        val updatedEnqueteForAnalyticsMap = mutableMapOf<String, Any>()
        // Builds a title-to-answer map for analytics from the answers that build returned.
        // FREE_TEXT maps to its text or "", SINGLE_SELECTION to the chosen option's name, and
        // MULTIPLE_SELECTION to a list of chosen names. A group with no answer is skipped whole. A
        // missing answer item, a null result or another type skips only that item, because the
        // inner return@forEach leaves only the inner lambda.
        currentUserEnquetes.forEach { userEnquete ->
            val userEnqueteAnswer =
                updatedEnquetes?.find { it.enqueteId == userEnquete.enqueteId } ?: return@forEach
            userEnquete.items.forEach { userEnqueteItem ->
                val answerItem =
                    userEnqueteAnswer.items.find { it.enqueteItemId == userEnqueteItem.enqueteItemId }
                        ?: return@forEach
                val answerString: Any = when (userEnqueteItem.enqueteAnswerType) {
                    NautilusUserEnqueteAnswerType.FREE_TEXT -> answerItem.inputText ?: "" // 未回答は空文字
                    NautilusUserEnqueteAnswerType.SINGLE_SELECTION ->
                        userEnqueteItem.selectionItems?.filter { it.id == answerItem.selectedOptionId }
                            ?.mapNotNull { it.name }
                            ?.firstOrNull()
                    NautilusUserEnqueteAnswerType.MULTIPLE_SELECTION ->
                        userEnqueteItem.selectionItems?.filter {
                            answerItem.selectedOptionIds?.contains(it.id) == true
                        }
                            ?.map { it.name }
                    else -> null
                } ?: return@forEach
                // Items that share a title overwrite earlier entries in the map.
                updatedEnqueteForAnalyticsMap[userEnqueteItem.enqueteItemTitle] = answerString
            }
        }
        if (LogLevel.Error.canLogging(Plank.logLevel)) {
            Timber.e("Update birthday : ${updatedAttribute.birthday} gender :  ${updatedAttribute.gender} prefecture : ${updatedAttribute.prefecture}")
        }

        // Confirmation gates all uploads. Cancelling or declining re-enables the register button;
        // the confirm path leaves the button to sendUserAttribute.
        AlertDialog.Builder(this)
            .setMessage("入力された内容でアンケートを回答しますか？")
            .setPositiveButton("回答する") { _, _ ->
                updatedEnquetes?.let { enquetes ->
                    CoroutineScope(Job() + Dispatchers.Main).launch {
                        try {
                            NautilusUserInfo.uploadUserEnquete(enquetes)
                        } catch (exception: Exception) {
                            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                Timber.w(exception, "uploadUserEnquete failed")
                            }
                        }
                    }
                }
                // Analytics are sent with the form values before either upload completes.
                sendTapMemberAttributeRegisterEvent(
                    selectedGender,
                    selectedBirthDay,
                    selectedPrefectureCode,
                    updatedEnqueteForAnalyticsMap
                )

                // Cancel, the no-edit exit and registration all return RESULT_OK with an empty
                // Intent; registration does so once the attribute is uploaded.
                sendUserAttribute(updatedAttribute)
            }
            .setNegativeButton("回答しない") { _, _ ->
                binding.registerUserAttributeButton.isEnabled = true
            }
            .setOnCancelListener {
                binding.registerUserAttributeButton.isEnabled = true
            }
            .create()
            .show()
    }

    /**
     * Logs the survey-cancel tap.
     */
    private fun sendTapMemberAttributeCancelEvent() {
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapSurveyCancel())
    }

    /**
     * Disables the button for the upload, then returns RESULT_OK and finishes only after
     * uploadUserAttribute returns. A thrown exception skips setResult and finish and goes to
     * SendUserAttributeExceptionHandler.
     */
    private fun sendUserAttribute(update: NautilusUserAttribute) {
        val exceptionHandler = SendUserAttributeExceptionHandler(this)
        CoroutineScope(Dispatchers.Main).launch(exceptionHandler) {
            binding.registerUserAttributeButton.isEnabled = false
            NautilusUserInfo.uploadUserAttribute(update)
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * 入力内容が未編集である旨のアラートを表示する。
     * 「編集する」を押すと編集に戻り、「編集を終了する」を押すと画面を閉じる。
     */
    private fun showNoEditAlert() {
        AlertDialog.Builder(this)
            .setMessage("会員属性が変更されていません。登録・変更を終了しますか？")
            .setPositiveButton("編集する") { _, _ ->
                // 編集ページに戻る
            }
            .setNegativeButton("編集を終了する") { _, _ ->
                setResult(RESULT_OK, Intent())
                finish()
            }
            .create()
            .show()
    }

    /**
     * アンケートの単一選択の選択肢を追加する
     */
    private fun addEnqueteSpinnerGroup(
        enqueteGroup: NautilusUserEnqueteGroup,
        enqueteItem: NautilusUserEnqueteItem
    ) {
        // Picks the spinner entries from two facts: whether an answer is required and whether one
        // is already stored. A placeholder heads the list only when nothing is stored, and a
        // decline entry ends it only for optional items. For example, options A and B on an
        // optional, unanswered item give [選択してください, A, B, 回答しない].
        val required = enqueteItem.isRequired
        val items = enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf()
        val spinnerItems = when {
            required && enqueteItem.selectedItem != null -> {
                items
            }
            enqueteItem.isRequired && enqueteItem.selectedItem == null -> {
                listOf("選択してください") + items
            }
            !required && enqueteItem.selectedItem != null -> {
                items + listOf("回答しない")
            }
            else -> {
                listOf("選択してください") + items + listOf("回答しない")
            }
        }
        val customSpinnerWrap = NautilusSpinnerGroup(this).apply {
            this.spinnerGroupTitle = enqueteItem.enqueteItemTitle
            this.spinnerGroupOrientation = LinearLayoutOrientationType.VERTICAL
            this.spinnerAdapter = ArrayAdapter<String>(
                this@UserAttributeActivity,
                android.R.layout.simple_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                this.addAll(spinnerItems)
            }
            // A fresh id per view is the key into enqueteViewMap and is how registerCurrentEdit
            // finds the view again.
            this.id = View.generateViewId()
            // Items that cannot be updated are shown but disabled.
            this.spinnerGroupEnabled = enqueteItem.isUpdatable
        }

        binding.enqueteContainer.addView(customSpinnerWrap)

        customSpinnerWrap.loadItems()

        (customSpinnerWrap.layoutParams as LinearLayout.LayoutParams).apply {
            // The cast relies on enqueteContainer being a LinearLayout, whose addView gives the
            // child LinearLayout.LayoutParams; reassigning them applies full width.
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            customSpinnerWrap.layoutParams = this
        }

        // 16 dp of top spacing converted to pixels, e.g. 32 px at density 2.0.
        customSpinnerWrap.setPadding(
            0,
            (16 * this@UserAttributeActivity.resources.displayMetrics.density).toInt(),
            0,
            0
        )

        enqueteViewMap[customSpinnerWrap.id] = Pair(enqueteGroup.enqueteId, enqueteItem.enqueteItemId)

        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
            Timber.w("viewId:${customSpinnerWrap.id} enqueteId:${enqueteGroup.enqueteId} enqueteItemId:${enqueteItem.enqueteItemId}")
        }

        // Finds the stored option's name and its position in spinnerItems, which accounts for the
        // placeholder offset: a stored B in [選択してください, A, B] gives 2. With nothing stored,
        // indexOf(null) gives -1.
        val selected = enqueteItem.selectionItems?.find { enqueteItem.selectedItem == it.id }?.name
        val selectedIndex = spinnerItems.indexOf(selected)
        customSpinnerWrap.setSelection(selectedIndex)
    }

    /**
     * アンケートの複数選択の選択肢を追加する
     */
    private fun addEnqueteCheckBoxGroup(
        enqueteGroup: NautilusUserEnqueteGroup,
        enqueteItem: NautilusUserEnqueteItem
    ) {
        // Unlike the spinner, this view gets its title as a MaterialTextView built here: 16 sp
        // bold text in attribute_black.
        val customSpinnerWrap = NautilusCheckBoxGroup(this).apply {
            this.setCheckBoxGroupTitleTextView(MaterialTextView(this.context).apply {
                text = enqueteItem.enqueteItemTitle
                setTextColor(
                    getColor(R.color.attribute_black)
                )
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTypeface(typeface, Typeface.BOLD)
            })
            this.setCheckBoxGroupOrientation(LinearLayoutOrientationType.VERTICAL)
            // Only named options become check boxes.
            this.setCheckBoxTextList(enqueteItem.selectionItems?.mapNotNull { it.name } ?: listOf())
            this.id = View.generateViewId()
            this.setCheckBoxGroupEnabled(enqueteItem.isUpdatable)
        }

        binding.enqueteContainer.addView(customSpinnerWrap)

        // Stored answers become positions in selectionItems; e.g. stored ids [7] with options of
        // ids 5 and 7 give [1]. A null selectionItems passes null.
        val selectedIndices = enqueteItem.selectionItems?.mapIndexedNotNull { index, item ->
            index.takeIf { enqueteItem.selectedItems?.contains(item.id) == true }
        }
        // Selection is set before loadItems here, while the spinner sets its selection after its
        // items are loaded.
        customSpinnerWrap.setSelectedIndices(selectedIndices)
        customSpinnerWrap.loadItems()

        (customSpinnerWrap.layoutParams as LinearLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            customSpinnerWrap.layoutParams = this
        }

        customSpinnerWrap.setPadding(
            0,
            (16 * this@UserAttributeActivity.resources.displayMetrics.density).toInt(),
            0,
            0
        )

        // Same key scheme as the spinner, so registerCurrentEdit can find this item by view id.
        enqueteViewMap[customSpinnerWrap.id] = Pair(enqueteGroup.enqueteId, enqueteItem.enqueteItemId)

        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
            Timber.w("viewId:${customSpinnerWrap.id} enqueteId:${enqueteGroup.enqueteId} enqueteItemId:${enqueteItem.enqueteItemId}")
        }
    }

    /**
     * Sends one answer event and mirrors gender, birth date and prefecture into user properties.
     * Each null or empty value removes its property instead, and sendUserProperty is called last.
     */
    private fun sendTapMemberAttributeRegisterEvent(
        gender: NautilusUserGenderType?,
        birthday: NautilusZonedDateTime?,
        prefecture: NautilusPrefectureCode?,
        surveyQA: Map<String, Any>
    ) {
        if (LogLevel.Error.canLogging(Plank.logLevel)) {
            Timber.tag("BAE").e("sendTapMemberAttributeRegisterEvent -> gender : ${gender?.name}, birthday : ${birthday}, pre : ${prefecture}, survey : ${surveyQA}")
        }
        // The birthday goes out in yyyy/MM/dd, e.g. an ISO value for 1990-04-15 becomes
        // 1990/04/15.
        NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapSurveyAnswer(
            gender?.name,
            birthday
                ?.let {
                    // An empty or missing birthday is sent as "". If the format change fails, the stored
                    // string is sent unchanged.
                    if (it.dateTimeString.isEmpty()) {
                        null
                    } else {
                        try {
                            DatetimeProvider.changeFormat(
                                it.dateTimeString,
                                PATTERN_ISO_8601,
                                PATTERN_YEAR_MONTH_DAY
                            )
                        } catch (t: Throwable) {
                            it.dateTimeString
                        }
                    }
                } ?: "",
            prefecture?.prefectureName ?: "",
            surveyQA
        ))
        // The gender property uses the same labels as the genders list.
        gender
            ?.let { gen ->
                when (gen) {
                    NautilusUserGenderType.MALE -> "男性"
                    NautilusUserGenderType.FEMALE -> "女性"
                    NautilusUserGenderType.OTHER -> "その他"
                }
            }
            ?.let {
                NautilusAnalytics.setUserProperty("性別",it)
            }
            ?: NautilusAnalytics.removeUserProperty("性別")
        // The birthday property follows the event's rule: it is converted when possible, kept as
        // the stored string when conversion fails, and removed when empty or null.
        birthday?.let {
            val birthdayStr = if (it.dateTimeString.isEmpty()) {
                null
            } else {
                try {
                    DatetimeProvider.changeFormat(
                        it.dateTimeString,
                        PATTERN_ISO_8601,
                        UserAttributeActivity.PATTERN_YEAR_MONTH_DAY
                    )
                } catch (t: Throwable) {
                    it.dateTimeString
                }
            }
            birthdayStr?.let{
                NautilusAnalytics.setUserProperty("生年月",it)
            }
                ?: NautilusAnalytics.removeUserProperty("生年月")
        } ?: NautilusAnalytics.removeUserProperty("生年月")
        prefecture?.let {
            NautilusAnalytics.setUserProperty("都道府県", prefecture.prefectureName)
        } ?: NautilusAnalytics.removeUserProperty("都道府県")
        NautilusAnalytics.sendUserProperty()
    }

    /**
     * Logs the show event on every resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowSurvey())
    }

    /**
     * The toolbar home button just closes the screen; no onboarding abort happens on this path.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
