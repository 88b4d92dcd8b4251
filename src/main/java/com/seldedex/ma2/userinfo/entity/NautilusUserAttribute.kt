/*
 * Holds a user's attribute values. Each value is kept in an internal mutable field behind a public
 * read-only property, and is paired with an internal flag that marks whether it was updated. Code
 * in the same module sets values and flags directly, and the companion copy builds a detached
 * instance from another one or from nothing.
 */
package com.seldedex.ma2.userinfo.entity

import com.seldedex.ma2.util.geo.NautilusPrefectureCode

class NautilusUserAttribute {
    val gender: NautilusUserGenderType? get() = _gender
    internal var _gender: NautilusUserGenderType? = null
    /**
     * Flags are independent of values: assigning a field here never sets its flag.
     */
    internal var isUpdatedGender: Boolean = false

    val birthday: String? get() = _birthday
    internal var _birthday: String? = null
    internal var isUpdatedBirthday: Boolean = false

    val prefecture: NautilusPrefectureCode? get() = _prefecture
    internal var _prefecture: NautilusPrefectureCode? = null
    internal var isUpdatedPrefecture: Boolean = false

    val municipalityId: String? get() = _municipalityId
    internal var _municipalityId: String? = null
    internal var isUpdatedMunicipalityId: Boolean = false

    val zipCode: String? get() = _zipCode
    internal var _zipCode: String? = null
    internal var isUpdatedZipCode: Boolean = false

    val brandId: Int? get() = _brandId
    internal var _brandId: Int? = null
    internal var isUpdatedBrandId: Boolean = false

    val manageCode: String? get() = _manageCode
    internal var _manageCode: String? = null
    internal var isUpdatedManageCode: Boolean = false

    val options: NautilusUserOptionalAttribute? get() = _options
    internal var _options: NautilusUserOptionalAttribute? = null
    internal var isUpdatedOption: Boolean = false

    companion object {
        /** 属性値を複製します。`origin`が`null`の場合は値が空の属性を返します。 */
        internal fun copy(origin: NautilusUserAttribute?): NautilusUserAttribute {
            // The copy takes every value but leaves all update flags false, so nothing in it
            // starts out marked as updated.
            val attribute = NautilusUserAttribute()
            attribute._gender = origin?.gender
            attribute._birthday = origin?.birthday
            attribute._prefecture = origin?.prefecture
            attribute._municipalityId = origin?.municipalityId
            attribute._zipCode = origin?.zipCode
            attribute._brandId = origin?.brandId
            attribute._manageCode = origin?.manageCode

            // A new options object is made in every case. The copy therefore never shares its
            // options with the origin, and its options are non-null even when origin or
            // origin.options is null.
            val options = NautilusUserOptionalAttribute()
            origin?.options?.let {
                options._option1 = it._option1
                options._option2 = it._option2
                options._option3 = it._option3
                options._option4 = it._option4
                options._option5 = it._option5
                options._option6 = it._option6
                options._option7 = it._option7
                options._option8 = it._option8
                options._option9 = it._option9
                options._option10 = it._option10
            }
            attribute._options = options

            return attribute
        }
    }
}
