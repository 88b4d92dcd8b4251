/*
 * A closed set of five coupon publish triggers, each fixing its own publishTriggerType and
 * carrying at most one kind of data: a code text, a card number with card type, a coupon ID list,
 * or nothing. Every property is declared on the base type, so callers can read any of them without
 * a cast and get null where a variant has no such data. Callers can also match on the subclass.
 * The two variants with no data are plain classes, so two instances are equal only if they are the
 * same object. The three with data are data classes, compared by their constructor values.
 */
package com.seldedex.ma2.coupon

/**
 * ã‚¯ãƒ¼ãƒãƒ³ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼
 */
sealed class CouponPublishTrigger {
    /**
     * ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼ç¨®åˆ¥
     */
    abstract val publishTriggerType: CouponPublishTriggerType
    /**
     * ã‚¯ãƒ¼ãƒãƒ³ãƒªã‚¹ãƒˆID
     */
    abstract val couponIdList: List<Int>?
    /**
     * ä¼šå“¡ã‚«ãƒ¼ãƒ‰ç•ªå·
     */
    abstract val cardNumber: String?
    /**
     * ä¼šå“¡ã‚«ãƒ¼ãƒ‰ç¨®åˆ¥
     */
    abstract val cardType: Int?
    /**
     * ã‚¯ãƒ¼ãƒãƒ³ã‚³ãƒ¼ãƒ‰
     */
    abstract val codeText: String?

    /**
     * ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼ãŒã‚¯ãƒ¼ãƒãƒ³_ã‚¢ãƒ—ãƒªåˆå›ãƒ€ã‚¦ãƒ³ãƒ­ãƒ¼ãƒ‰ ã®å ´åˆ
     */
    class CouponPublishTriggerAppDownload() : CouponPublishTrigger() {
        // Carries no data, so all four data properties are null.
        override val publishTriggerType = CouponPublishTriggerType.APP_DOWNLOAD
        override val couponIdList: List<Int>? = null
        override val cardNumber: String? = null
        override val cardType: Int? = null
        override val codeText: String? = null
    }

    /**
     * ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼ãŒã‚¯ãƒ¼ãƒãƒ³_ã‚³ãƒ¼ãƒ‰ã®å ´åˆ
     */
    data class CouponPublishTriggerCouponCode(override val codeText: String) : CouponPublishTrigger() {
        /**
         * Only codeText comes from the constructor and is non-null here, while the other data
         * properties stay null.
         */
        override val publishTriggerType = CouponPublishTriggerType.COUPON_CODE
        override val couponIdList: List<Int>? = null
        override val cardNumber: String? = null
        override val cardType: Int? = null
    }

    /**
     * ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼ãŒã‚¯ãƒ¼ãƒãƒ³_ä¼šå“¡ã‚«ãƒ¼ãƒ‰ç™»éŒ²ã®å ´åˆ
     */
    data class CouponPublishTriggerMemberCardRegistration(override val cardNumber: String, override val cardType: Int) : CouponPublishTrigger() {
        /**
         * The card number and card type are always supplied together, and the coupon ID list and
         * code text are null.
         */
        override val publishTriggerType = CouponPublishTriggerType.MEMBER_CARD_REGISTRATION
        override val couponIdList: List<Int>? = null
        override val codeText: String? = null
    }

    /**
     * ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼ãŒã‚¯ãƒ¼ãƒãƒ³_æ©Ÿå™¨åˆæœŸä¼šå“¡ç™»éŒ²ã®å ´åˆ
     */
    class CouponPublishTriggerInitialMemberRegistration() : CouponPublishTrigger() {
        /**
         * Has the same all-null shape as the app download variant and differs only in its trigger
         * type.
         */
        override val publishTriggerType = CouponPublishTriggerType.INITIAL_MEMBER_REGISTRATION
        override val couponIdList: List<Int>? = null
        override val cardNumber: String? = null
        override val cardType: Int? = null
        override val codeText: String? = null
    }

    /**
     * ç™ºè¡Œãƒˆãƒªã‚¬ãƒ¼ãŒã‚¯ãƒ¼ãƒãƒ³_æ™¯å“ã®å ´åˆ
     */
    data class CouponPublishTriggerPrize(override val couponIdList: List<Int>) : CouponPublishTrigger() {
        /**
         * The ID list is non-null but may be empty, since the constructor does not check its size.
         */
        override val publishTriggerType = CouponPublishTriggerType.PRIZE
        override val cardNumber: String? = null
        override val cardType: Int? = null
        override val codeText: String? = null
    }
}
