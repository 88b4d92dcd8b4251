/*
 * Tracks edits to one user's attribute record against the record it started from and yields the
 * edited record only if something differs. Every setter or remover writes one underscore-prefixed
 * field on currentUserAttribute, then stores a per-field change flag. The flag comes from
 * comparing that field with originUserAttribute, so writing the original value back clears it.
 * build() ignores the stored flags and repeats all eight comparisons. A null origin makes every
 * non-null field count as changed.
 */
package com.seldedex.ma2.userinfo

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.userinfo.entity.NautilusUserAttribute
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.userinfo.entity.NautilusUserOptionalAttribute
import com.seldedex.ma2.userinfo.entity.NautilusUserOptionalAttributeKey
import com.seldedex.ma2.util.geo.NautilusPrefectureCode

/**
 * ユーザー属性情報のアップデートを管理するクラス.
 */
class NautilusUserAttributeUpdater(private val originUserAttribute: NautilusUserAttribute?) {

    companion object {
        /**
         * The birthday is stored as text in this pattern, and the file-level extension parses it
         * back from the same constant, so changing it affects both directions.
         */
        const val PATTERN_YEAR_MONTH_DAY: String = "yyyy/MM/dd"
    }

    /**
     * This is the working record that every setter and remover mutates. Change detection reads
     * originUserAttribute separately, so that record serves only as the baseline for comparison.
     */
    private var currentUserAttribute: NautilusUserAttribute = NautilusUserAttribute.copy(originUserAttribute)

    /**
     * ユーザー属性情報を生成する.
     * @return 更新項目がない場合はnull、それ以外は更新後のユーザーデータ
     */
    fun build(): NautilusUserAttribute? {
        // Recomputing every comparison here means build() does not depend on the flags the setters
        // stored. The method returns null when no field differs, for example when each setter call
        // was reverted by a matching remove or by re-setting the original value.
        if (!isUpdatedGender() &&
            !isUpdatedBirthday() &&
            !isUpdatedPrefecture() &&
            !isUpdatedMunicipalityId() &&
            !isUpdatedZipCode() &&
            !isUpdatedBrandId() &&
            !isUpdatedManageCode() &&
            !isUpdatedOption()
        ) {
            return null
        }
        return currentUserAttribute
    }

    /**
     * 性別を設定する.
     * @param gender 性別種別
     */
    fun setGender(gender: NautilusUserGenderType) {
        // Recomputing the flag after the write keeps it accurate. Setting the gender the origin
        // already had leaves isUpdatedGender false.
        currentUserAttribute._gender = gender
        currentUserAttribute.isUpdatedGender = isUpdatedGender()
    }

    /**
     * 性別を削除する.
     */
    fun removeGender() {
        // With a null origin the comparison is null against null, so removing leaves the flag
        // false rather than marking a change.
        currentUserAttribute._gender = null
        currentUserAttribute.isUpdatedGender = isUpdatedGender()
    }

    private fun isUpdatedGender(): Boolean {
        // The safe call makes a missing origin compare as null, so any non-null current gender
        // reports a change. The other scalar isUpdated methods follow the same rule.
        return originUserAttribute?.gender != currentUserAttribute.gender
    }

    /**
     * 誕生日を設定する.
     * @param birthday 誕生日
     */
    fun setBirthday(birthday: NautilusZonedDateTime) {
        // The input's dateTimeString is read with an offset-bearing ISO-8601 pattern and rewritten
        // as year/month/day. For example, 1990-04-01T00:00:00+09:00 should become 1990/04/01.
        currentUserAttribute._birthday = try {
            // ISO8601形式からyyyy/MM/dd形式に変換する
            DatetimeProvider.changeFormat(
                birthday.dateTimeString,
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                PATTERN_YEAR_MONTH_DAY
            )
        } catch (e: Throwable) {
            // Any failure in the conversion stores null. That makes an unparseable birthday behave
            // like removeBirthday, which counts as a change only if the origin had a birthday.
            null
        }
        currentUserAttribute.isUpdatedBirthday = isUpdatedBirthday()
    }

    /**
     * 誕生日を削除する.
     */
    fun removeBirthday() {
        currentUserAttribute._birthday = null
        currentUserAttribute.isUpdatedBirthday = isUpdatedBirthday()
    }

    private fun isUpdatedBirthday(): Boolean {
        return originUserAttribute?.birthday != currentUserAttribute.birthday
    }

    /**
     * 都道府県を設定する.
     * @param prefecture 都道府県コード
     */
    fun setPrefecture(prefecture: NautilusPrefectureCode) {
        currentUserAttribute._prefecture = prefecture
        currentUserAttribute.isUpdatedPrefecture = isUpdatedPrefecture()
    }

    /**
     * 都道府県を削除する.
     */
    fun removePrefecture() {
        currentUserAttribute._prefecture = null
        currentUserAttribute.isUpdatedPrefecture = isUpdatedPrefecture()
    }

    private fun isUpdatedPrefecture(): Boolean {
        return originUserAttribute?.prefecture != currentUserAttribute.prefecture
    }

    /**
     * 市区町村IDを設定する.
     * @param municipalityId 市区町村ID
     */
    fun setMunicipalityId(municipalityId: String) {
        currentUserAttribute._municipalityId = municipalityId
        currentUserAttribute.isUpdatedMunicipalityId = isUpdatedMunicipalityId()
    }

    /**
     * 市区町村IDを削除する.
     */
    fun removeMunicipalityId() {
        currentUserAttribute._municipalityId = null
        currentUserAttribute.isUpdatedMunicipalityId = isUpdatedMunicipalityId()
    }

    private fun isUpdatedMunicipalityId(): Boolean {
        return originUserAttribute?.municipalityId != currentUserAttribute.municipalityId
    }

    /**
     * 郵便番号を設定する.
     * @param zipCode 郵便番号
     */
    fun setZipCode(zipCode: String) {
        currentUserAttribute._zipCode = zipCode
        currentUserAttribute.isUpdatedZipCode = isUpdatedZipCode()
    }

    /**
     * 郵便番号を削除する.
     */
    fun removeZipCode() {
        currentUserAttribute._zipCode = null
        currentUserAttribute.isUpdatedZipCode = isUpdatedZipCode()
    }

    private fun isUpdatedZipCode(): Boolean {
        return originUserAttribute?.zipCode != currentUserAttribute.zipCode
    }

    /**
     * ブランドIDを設定する.
     * @param brandId ブランドID
     */
    fun setBrandId(brandId: Int) {
        currentUserAttribute._brandId = brandId
        currentUserAttribute.isUpdatedBrandId = isUpdatedBrandId()
    }

    /**
     * ブランドIDを削除する.
     */
    fun removeBrandId() {
        currentUserAttribute._brandId = null
        currentUserAttribute.isUpdatedBrandId = isUpdatedBrandId()
    }

    private fun isUpdatedBrandId(): Boolean {
        return originUserAttribute?.brandId != currentUserAttribute.brandId
    }

    /**
     * 顧客コードを設定する.
     * @param manageCode 顧客コード
     */
    fun setManageCode(manageCode: String) {
        currentUserAttribute._manageCode = manageCode
        currentUserAttribute.isUpdatedManageCode = isUpdatedManageCode()
    }

    /**
     * 顧客コードを削除する.
     */
    fun removeManageCode() {
        currentUserAttribute._manageCode = null
        currentUserAttribute.isUpdatedManageCode = isUpdatedManageCode()
    }

    private fun isUpdatedManageCode(): Boolean {
        return originUserAttribute?.manageCode != currentUserAttribute.manageCode
    }

    /**
     * ユーザーの拡張属性の値をセットする.
     * @param key 拡張属性のキー
     * @param value 拡張属性の値
     */
    fun setOption(key: NautilusUserOptionalAttributeKey, value: String) {
        // When no options object exists yet, an empty one is created so that a single key can be
        // set. Otherwise the existing object is modified in place.
        val options = currentUserAttribute.options ?: NautilusUserOptionalAttribute()
        when (key) {
            NautilusUserOptionalAttributeKey.OPTION1 -> options._option1 = value
            NautilusUserOptionalAttributeKey.OPTION2 -> options._option2 = value
            NautilusUserOptionalAttributeKey.OPTION3 -> options._option3 = value
            NautilusUserOptionalAttributeKey.OPTION4 -> options._option4 = value
            NautilusUserOptionalAttributeKey.OPTION5 -> options._option5 = value
            NautilusUserOptionalAttributeKey.OPTION6 -> options._option6 = value
            NautilusUserOptionalAttributeKey.OPTION7 -> options._option7 = value
            NautilusUserOptionalAttributeKey.OPTION8 -> options._option8 = value
            NautilusUserOptionalAttributeKey.OPTION9 -> options._option9 = value
            NautilusUserOptionalAttributeKey.OPTION10 -> options._option10 = value
        }
        // Writing the object back is needed in the case where it was just created, so it becomes
        // attached to the record.
        currentUserAttribute._options = options
        currentUserAttribute.isUpdatedOption = isUpdatedOption()
    }

    /**
     * ユーザーの拡張属性を削除する.
     */
    fun removeOption(key: NautilusUserOptionalAttributeKey) {
        // Removing a key from a record without options still creates an empty options object.
        // Because an empty object compares equal to a missing origin, this reports no change.
        val options = currentUserAttribute.options ?: NautilusUserOptionalAttribute()
        when (key) {
            NautilusUserOptionalAttributeKey.OPTION1 -> options._option1 = null
            NautilusUserOptionalAttributeKey.OPTION2 -> options._option2 = null
            NautilusUserOptionalAttributeKey.OPTION3 -> options._option3 = null
            NautilusUserOptionalAttributeKey.OPTION4 -> options._option4 = null
            NautilusUserOptionalAttributeKey.OPTION5 -> options._option5 = null
            NautilusUserOptionalAttributeKey.OPTION6 -> options._option6 = null
            NautilusUserOptionalAttributeKey.OPTION7 -> options._option7 = null
            NautilusUserOptionalAttributeKey.OPTION8 -> options._option8 = null
            NautilusUserOptionalAttributeKey.OPTION9 -> options._option9 = null
            NautilusUserOptionalAttributeKey.OPTION10 -> options._option10 = null
        }
        currentUserAttribute._options = options
        currentUserAttribute.isUpdatedOption = isUpdatedOption()
    }

    private fun isUpdatedOption(): Boolean {
        // A current record with no options reports no option change, whatever options the origin
        // holds.
        val currentOptions = currentUserAttribute.options?: return false
        // An origin without options compares as one whose options are all null.
        val originOptions = originUserAttribute?.options ?: NautilusUserOptionalAttribute()

        // All ten slots are compared by value, so the result depends only on their contents and
        // not on which options object is present.
        return originOptions.option1 != currentOptions.option1 ||
                originOptions.option2 != currentOptions.option2 ||
                originOptions.option3 != currentOptions.option3 ||
                originOptions.option4 != currentOptions.option4 ||
                originOptions.option5 != currentOptions.option5 ||
                originOptions.option6 != currentOptions.option6 ||
                originOptions.option7 != currentOptions.option7 ||
                originOptions.option8 != currentOptions.option8 ||
                originOptions.option9 != currentOptions.option9 ||
                originOptions.option10 != currentOptions.option10
    }
}
