/*
 * Filter sections, each keyed by a string type value.
 */
package com.seldedex.ma2.shop.view

enum class NautilusTagFilteringSection(
    val typeValue: String
) {
    BUSINESS("business"),
    PREFECTURE("prefecture"),
    TAGS("tags");
    companion object {
        /**
         * Linear scan with an exact, case-sensitive match; unknown values return null.
         */
        fun fromTypeValue(typeValue: String): NautilusTagFilteringSection? {
            NautilusTagFilteringSection.values().forEach {
                if (it.typeValue == typeValue) return it
            }
            return null
        }
    }
}
