package com.seldedex.ma2.shop

/**
 * The order in which the favourite shop list comes back; orderKey is sent as the request's sort
 * order and is also the config value of favoriteListSortOrder.
 */
enum class NautilusFavoriteShopSortOrder(val orderKey: String) {
    /**
     * お気に入り登録日時の新しい順
     */
    REGISTERED_DATETIME_DESC("regist_datetime_desc"),

    /**
     * お気に入り登録日時の古い順
     */
    REGISTERED_DATETIME_ASC("regist_datetime_asc"),
    ;

    companion object {
        /**
         * Returns null when orderKey is null or matches no entry.
         */
        fun fromOrderKey(orderKey: String?) = values().firstOrNull { it.orderKey == orderKey }
    }
}
